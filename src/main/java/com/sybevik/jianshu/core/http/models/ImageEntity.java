package com.sybevik.jianshu.core.http.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture picked from the device (data is its file path) and, once uploaded, its key, URL and
 * token. Parcelable, so a picked list can travel between screens.
 */
public class ImageEntity implements Parcelable, Comparable<ImageEntity> {
    public String data;
    public long size;
    public long imageSize;
    public boolean isSelected;
    public int selectIndex;
    public int selectedIndex;
    public boolean isUseOriginal;
    public boolean canUpload = true;
    public boolean hasUploaded;
    public String key;
    public String url;
    public String token;

    public ImageEntity() {
    }

    protected ImageEntity(Parcel in) {
        data = in.readString();
        size = in.readLong();
        imageSize = in.readLong();
        isSelected = in.readByte() != 0;
        selectIndex = in.readInt();
        selectedIndex = in.readInt();
        isUseOriginal = in.readByte() != 0;
        canUpload = in.readByte() != 0;
        hasUploaded = in.readByte() != 0;
        key = in.readString();
        url = in.readString();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeLong(size);
        dest.writeLong(imageSize);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(selectIndex);
        dest.writeInt(selectedIndex);
        dest.writeByte((byte) (isUseOriginal ? 1 : 0));
        dest.writeByte((byte) (canUpload ? 1 : 0));
        dest.writeByte((byte) (hasUploaded ? 1 : 0));
        dest.writeString(key);
        dest.writeString(url);
        dest.writeString(token);
    }

    /**
     * By selection number, so a sorted selection ends with the highest number.
     */
    @Override
    public int compareTo(ImageEntity other) {
        return Integer.compare(selectedIndex, other.selectedIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
