/*
 * Carries an error code along with the message, so subscribers can tell server errors from local
 * ones.
 */
package com.jalmelio.exception;

/**
 * 账号异常: 错误码与错误信息 (服务器返回的code, 或 -1002 取消, -1003 拒绝, -1012 未安装, -1013 授权失败)
 */
public class AccountException extends RuntimeException {

    /**
     * 其他错误 (网络等)
     */
    private static final int CODE_UNKNOWN = -1001;

    private int code;

    public AccountException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AccountException(Throwable cause) {
        // Wrapping another throwable keeps its message and cause and sets the unknown code, -1001.
        super(cause.getMessage(), cause);
        this.code = CODE_UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
