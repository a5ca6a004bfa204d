/*
 * Carries a listing picture's two paths between Android components as a Parcelable. writeToParcel
 * writes img then thumb, and CREATOR rebuilds the object through the protected constructor, which
 * reads them back in that same order.
 */
package com.fensarex.nomaklerslib.data.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a listing: paths of the full image and of its thumbnail on the picture host.
 */
public class ApartmentPicture implements Parcelable {
    String img;
    String thumb;

    /**
     * Reads in the order writeToParcel writes: img, then thumb.
     */
    protected ApartmentPicture(Parcel in) {
        img = in.readString();
        thumb = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(img);
        out.writeString(thumb);
    }

    /**
     * Android looks this static field up by name to unparcel the class. Changing the write order
     * without changing the constructor would swap img and thumb.
     */
    public static final Parcelable.Creator<ApartmentPicture> CREATOR = new Parcelable.Creator<ApartmentPicture>() {
        @Override
        public ApartmentPicture createFromParcel(Parcel in) {
            return new ApartmentPicture(in);
        }

        @Override
        public ApartmentPicture[] newArray(int size) {
            return new ApartmentPicture[size];
        }
    };

    public String getImg() {
        return img;
    }

    public String getThumb() {
        return thumb;
    }
}
