/*
 * Carries one picked image: its file path, modification time, selection flag and order index, and
 * can travel through Android Parcels. Equality and hashing look only at the path, so two entities
 * for the same file are equal in sets and maps whatever their flag or index. Natural ordering uses
 * the index instead.
 */
package com.sybevik.jianshu.ui.editor.widget.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageEntity implements Parcelable, Comparable {
    public String path;
    public long lastModified;
    public boolean selected;
    public int index;

    @Override
    public int compareTo(Object another) {
        // The argument is cast, so comparing against anything that is not an ImageEntity throws
        // ClassCastException.
        return compareByIndex((ImageEntity) another);
    }

    public ImageEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The boolean arrives as a byte,
     * where any non-zero value means true.
     */
    protected ImageEntity(Parcel in) {
        path = in.readString();
        lastModified = in.readLong();
        selected = in.readByte() != 0;
        index = in.readInt();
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

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // The identity case returns true straight away without looking at fields.
        if ((o != null) && (o == this)) {
            result = true;
        } else if ((o != null) && getClass() == o.getClass()) {
            ImageEntity obj = (ImageEntity) o;
            result = this.path.equals(obj.path);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the path to match equals, so entities that are equal land in the same bucket.
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(index);
    }

    @Override
    public String toString() {
        return this.path;
    }

    public int compareByIndex(ImageEntity entity) {
        // Sorts ascending by index. For example, index 2 compared with index 5 gives -3, so the
        // first entity sorts earlier.
        return this.index - entity.index;
    }
}
