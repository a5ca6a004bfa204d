/*
 * Parcels a contact's name and int phone numbers so that a listing can be handed to another
 * activity. writeToParcel and the protected constructor must keep the same order, name then
 * phones, and CREATOR is how Android rebuilds an instance.
 */
package com.fensarex.nomaklerslib.data.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A listing's contact: a name, which may be empty, and its phone numbers as ints.
 */
public class Contact implements Parcelable {
    String name;
    int[] phones;

    /**
     * Reads in the order writeToParcel writes: name, then phones.
     */
    protected Contact(Parcel in) {
        name = in.readString();
        phones = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        // writeIntArray also accepts a null array, which createIntArray reads back as null, so
        // getPhones can return null.
        out.writeIntArray(phones);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String getName() {
        return name;
    }

    public int[] getPhones() {
        return phones;
    }
}
