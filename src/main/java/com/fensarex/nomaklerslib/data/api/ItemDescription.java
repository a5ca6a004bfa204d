/*
 * Wraps one Apartment with its contacts and pictures, and turns the apartment's raw codes into
 * display values: room count, house or room flags, prices, currency and a thumbnail. It parcels
 * the three parts as one unit, in a fixed order shared by its Parcel constructor and
 * writeToParcel.
 */
package com.fensarex.nomaklerslib.data.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDescription  implements Parcelable {
    Apartment apartment;
    Contact[] contacts;
    ApartmentPicture[] images;

    public enum Currency{USD,UAH};

    /**
     * images stays null here; getImagesCount and getThumbnailUrl treat null as no pictures.
     */
    public ItemDescription(){
        apartment = new Apartment();
        contacts = new Contact[0];
    }

    protected ItemDescription(Parcel in) {
        // Apartment's class loader lets readParcelable locate Apartment.CREATOR.
        apartment = in.readParcelable(Apartment.class.getClassLoader());
        contacts = in.createTypedArray(Contact.CREATOR);
        images = in.createTypedArray(ApartmentPicture.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(apartment, flags);
        out.writeTypedArray(contacts, flags);
        out.writeTypedArray(images, flags);

    }

    public static final Parcelable.Creator<ItemDescription> CREATOR = new Parcelable.Creator<ItemDescription>() {
        @Override
        public ItemDescription createFromParcel(Parcel in) {
            return new ItemDescription(in);
        }

        @Override
        public ItemDescription[] newArray(int size) {
            return new ItemDescription[size];
        }
    };

    public Apartment getApartment() {
        return apartment;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public Contact[] getContacts() {
        return contacts;
    }

    public void setContacts(Contact[] contacts) {
        this.contacts = contacts;
    }

    public ApartmentPicture[] getPictures() {
        return images;
    }

    public String getStreet() {
        return apartment.getStreet();
    }

    // Types 0..3 are flats with 1..4 rooms; other types have no room count.
    public int getKimnat() {
        return (apartment.type < 4) ? (apartment.type + 1) : 0;
    }

    public boolean isHouse() {
        // Type 4 is a house and type 5 a separate room; getKimnat returns 0 for both.
        return apartment.type == 4;
    }

    public boolean isSeparateRoom() {
        return apartment.type == 5;
    }

    public int getPriceHrv() {
        return apartment.price_uah;
    }

    public int getPriceUsd() {
        // Returns the raw price field, whatever getCurrency reports.
        return apartment.price;
    }

    public Currency getCurrency() {
        // Only code 1 maps to UAH. The default 0, and any other value, give USD.
        return (apartment.currency==1)?Currency.UAH:Currency.USD;
    }

    public String getNotice() {
        return apartment.description;
    }

    public int getId(){
        return apartment.getId();
    }


    public int getImagesCount() {
        return images!=null?images.length:0;
    }

    public String getThumbnailUrl() {
        // The first picture supplies the thumbnail; with no pictures the result is null.
        return (images!=null && images.length>0)?images[0].getThumb():null;
    }
}
