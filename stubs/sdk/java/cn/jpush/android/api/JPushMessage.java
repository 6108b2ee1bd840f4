package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

/**
 * Stand-in for the JPush SDK's JPushMessage (cn.jpush.android, served by no registry): the result
 * of a tag operation that the SDK hands to the app's JPushMessageReceiver.
 */
public class JPushMessage implements Serializable {

    private final int sequence;
    private final Set<String> tags;
    private final int errorCode;

    public JPushMessage(int sequence, Set<String> tags, int errorCode) {
        this.sequence = sequence;
        this.tags = tags;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", tags=" + tags + ", errorCode=" + errorCode + "}";
    }
}
