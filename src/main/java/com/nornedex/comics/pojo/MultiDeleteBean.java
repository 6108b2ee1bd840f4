/*
 * Gathers ids into a list of ComicBean wrappers, one per addBean call. The list is created lazily,
 * so ids stays null until the first add. ComicBean is Parcelable and writes and reads its single
 * id string.
 */
package com.nornedex.comics.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MultiDeleteBean{
    public List<ComicBean> ids;

    /**
     * Duplicates are kept: adding the same id twice yields two entries.
     */
    public void addBean(String id){
        if(ids == null){
            ids = new ArrayList<>();
        }
        ids.add(new ComicBean(id));
    }

    public static class  ComicBean implements Parcelable {
        public String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public ComicBean(String id){
            this.id = id;
        }

        /**
         * Reads back the one string writeToParcel writes; both must keep the same order if fields
         * are added.
         */
        public ComicBean(Parcel parcel){
            this.id = parcel.readString();
        }
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.id);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no special objects such as file descriptors.
            return 0;
        }

        /**
         * Android finds this static CREATOR field by name to rebuild ComicBean instances from a
         * Parcel.
         */
        public static final Creator<ComicBean> CREATOR = new Creator<ComicBean>() {
            @Override
            public ComicBean createFromParcel(Parcel parcel) {
                return new ComicBean(parcel);
            }

            @Override
            public ComicBean[] newArray(int i) {
                return new ComicBean[i];
            }
        };

    }
}
