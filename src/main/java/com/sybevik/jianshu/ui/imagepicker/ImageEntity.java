/*
 * A Parcelable record for one image: its file path, modification time, selection flag and list
 * position. Identity depends on the path alone, because equals and hashCode ignore the other
 * fields. Ordering through compareTo uses position. writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package com.sybevik.jianshu.ui.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageEntity implements Parcelable,Comparable {
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
    /**
     * equals and hashCode dereference path, so an entity with a null path throws
     * NullPointerException there.
     */
    public String path;
    public long dateModified;
    public boolean selected;
    public int position;
    @Override
    public int compareTo(Object o) {
        // The cast means comparing with anything other than an ImageEntity throws
        // ClassCastException.
        return compareByPosition((ImageEntity) o);
    }

    public ImageEntity() {
    }

    /**
     * Reads must follow writeToParcel's order: path, dateModified, selected, position.
     */
    protected ImageEntity(Parcel in) {
        this.path = in.readString();
        this.dateModified = in.readLong();
        // selected travels as a byte, with 1 for true and 0 for false.
        this.selected = in.readByte() != 0;
        this.position = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }
        // An exact class check, so a subclass instance never equals an ImageEntity.
        if (getClass() != o.getClass()) {
            return false;
        }

        ImageEntity entity = (ImageEntity) o;
        // Two entities with the same path are equal even if their selection or position differ, so
        // collection lookups match an image in either state.
        return this.path.equals(entity.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.dateModified);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
    }

    @Override
    public String toString() {
        return this.path;
    }

    public int compareByPosition(ImageEntity o) {
        // Ascending by position: positions 5 and 2 give 3, so the entity at 5 sorts after the one
        // at 2.
        return position-o.position;
    }
}
