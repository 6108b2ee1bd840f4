/*
 * Holds one image reference, with its URL, pixel size, corner value, format and flags, in a form
 * that can pass through a Parcel. writeToParcel and the Parcel constructor handle the same fields
 * in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.jalmelio.photopickerlib.image;

import android.os.Parcel;
import android.os.Parcelable;

public class UniversalImagePOJO implements Parcelable{
    public String url;
    public int width;
    public int height;
    /**
     * writeToParcel casts this to Parcelable, so it must be null or a Parcelable, or writing
     * throws ClassCastException.
     */
    public Object corner;
    public String extra;
    public String format;
    public boolean autoPlay;
    /**
     * extra and type are parcelled but left out of toString.
     */
    public int type;

    public UniversalImagePOJO() {}

    @Override
    public String toString() {
        return "UniversalImagePOJO{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", corner=" + corner +
                ", format=" + format +
                ", autoPlay=" + autoPlay +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly.
        dest.writeString(this.url);
        dest.writeString(this.extra);
        dest.writeInt(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeParcelable((Parcelable)this.corner, flags);
        dest.writeString(this.format);
        // Parcel has no boolean writer here, so the flag travels as byte 1 or 0 and is read back
        // as nonzero.
        dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
    }

    protected UniversalImagePOJO(Parcel in) {
        this.url = in.readString();
        this.extra = in.readString();
        this.type = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        // This class's loader is used to resolve the class of the parcelled corner value.
        this.corner = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
        this.format = in.readString();
        this.autoPlay = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<UniversalImagePOJO> CREATOR = new Parcelable.Creator<UniversalImagePOJO>() {
        @Override
        public UniversalImagePOJO createFromParcel(Parcel source) {
            return new UniversalImagePOJO(source);
        }

        @Override
        public UniversalImagePOJO[] newArray(int size) {
            return new UniversalImagePOJO[size];
        }
    };
}
