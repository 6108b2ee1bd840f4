/*
 * Carries the picker's settings (image limit, selection mode, camera, preview and crop switches,
 * crop aspect ratio and compression rate) between components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order and types that writeToParcel writes them, with
 * each boolean sent as one byte.
 */
package com.jalmelio.photopickerlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PickerPhotoPOJO implements Parcelable {

    /**
     * 可选图片最大数
     */
    public int maxCount;
    /**
     * 是否支持多选
     */
    public boolean multiSelect;
    /**
     * 是否显示相机
     */
    public boolean showCamera;
    /**
     * 是否显示预览
     */
    public boolean showPreview;
    /**
     * 是否裁剪,在单选模式下生效
     */
    public boolean cropEnabled;
    public int autoClose;

    /**
     * Aspect ratio defaults to 1:1 and compression rate to 100 when the caller leaves them unset.
     */
    public int aspectX = 1; //比例
    public int aspectY = 1;
    public int compressRatio = 100; //压缩率

    public PickerPhotoPOJO() {
    }

    /**
     * Must mirror writeToParcel field by field; reordering or retyping one side shifts every later
     * value read back.
     */
    protected PickerPhotoPOJO(Parcel in) {
        maxCount = in.readInt();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        multiSelect = in.readByte() != 0;
        showCamera = in.readByte() != 0;
        showPreview = in.readByte() != 0;
        cropEnabled = in.readByte() != 0;
        autoClose = in.readInt();
        aspectX = in.readInt();
        aspectY = in.readInt();
        compressRatio = in.readInt();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxCount);
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeByte((byte) (showCamera ? 1 : 0));
        dest.writeByte((byte) (showPreview ? 1 : 0));
        dest.writeByte((byte) (cropEnabled ? 1 : 0));
        dest.writeInt(autoClose);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
        dest.writeInt(compressRatio);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, for example when
     * getParcelableExtra unpacks an intent extra.
     */
    public static final Creator<PickerPhotoPOJO> CREATOR = new Creator<PickerPhotoPOJO>() {
        @Override
        public PickerPhotoPOJO createFromParcel(Parcel in) {
            return new PickerPhotoPOJO(in);
        }

        @Override
        public PickerPhotoPOJO[] newArray(int size) {
            return new PickerPhotoPOJO[size];
        }
    };
}
