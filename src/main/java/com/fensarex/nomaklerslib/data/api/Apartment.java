/*
 * Holds one listing's attributes, mostly integer codes and measures plus description and street
 * text, with accessors. It converts them to and from an Android Parcel so instances can pass
 * between app components. The fields are package-private, and ItemDescription reads type, price,
 * price_uah, currency and description from them directly. The Parcel constructor and writeToParcel
 * must use one shared field sequence, and CREATOR is the entry point Android uses to rebuild an
 * instance.
 */
package com.fensarex.nomaklerslib.data.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Apartment implements Parcelable {
    private static final int CATEGORY_RENT = 0;
    private static final int CATEGORY_SELL = 1;

    int category;
    int kitchen_area;
    int celling_height;
    String description;
    int floor;
    int total_floors;
    int region;
    int material;
    int balconies;
    int full_area;
    int currency;
    int living_area;
    String street;
    int price_uah;
    int id;
    int type;
    int price;

    /**
     * Leaves every int at 0 and both strings null. ItemDescription's no-arg constructor starts
     * from this state, where type 0 reads as a one-room flat.
     */
    public Apartment() {

    }

    /**
     * Reads seventeen values, two of them strings, in exactly the order writeToParcel writes them.
     * Changing, adding or reordering a field on one side without the other shifts every later
     * value.
     */
    protected Apartment(Parcel in) {
        category = in.readInt();
        kitchen_area = in.readInt();
        celling_height = in.readInt();
        description = in.readString();
        floor = in.readInt();
        total_floors = in.readInt();
        region = in.readInt();
        material = in.readInt();
        balconies = in.readInt();
        full_area = in.readInt();
        currency = in.readInt();
        living_area = in.readInt();
        street = in.readString();
        price_uah = in.readInt();
        type = in.readInt();
        price = in.readInt();
        id = in.readInt();
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getKitchenArea() {
        return kitchen_area;
    }

    public void setKitchenArea(int kitchen_area) {
        this.kitchen_area = kitchen_area;
    }

    public int getCellingHeight() {
        return celling_height;
    }

    public void setCellingHeight(int celling_height) {
        this.celling_height = celling_height;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getTotalFloors() {
        return total_floors;
    }

    public void setTotalFloors(int total_floors) {
        this.total_floors = total_floors;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getMaterial() {
        return material;
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    public int getBalconies() {
        return balconies;
    }

    public void setBalconies(int balconies) {
        this.balconies = balconies;
    }

    public int getFullArea() {
        return full_area;
    }

    public void setFullArea(int full_area) {
        this.full_area = full_area;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getLivingArea() {
        return living_area;
    }

    public void setLivingArea(int living_area) {
        this.living_area = living_area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getPriceUah() {
        return price_uah;
    }

    public void setPriceUah(int price_uah) {
        this.price_uah = price_uah;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }


    /**
     * These underscore-named getters read the same fields as getKitchenArea, getCellingHeight,
     * getFullArea, getLivingArea and getPriceUah, so both forms always agree.
     */
    public int getKitchen_area() {
        return kitchen_area;
    }

    public int getCelling_height() {
        return celling_height;
    }

    public int getFull_area() {
        return full_area;
    }

    public int getLiving_area() {
        return living_area;
    }

    public int getPrice_uah() {
        return price_uah;
    }

    @Override
    public int describeContents() {
        // Zero flags tell Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence ends with type, price, id, not the declaration order in which id
        // comes before type. Reordering the field declarations changes nothing, but moving one of
        // these lines does.
        dest.writeInt(this.category);
        dest.writeInt(this.kitchen_area);
        dest.writeInt(this.celling_height);
        // writeString also records null, which readString gives back as null, so description and
        // street can round-trip unset.
        dest.writeString(this.description);
        dest.writeInt(this.floor);
        dest.writeInt(this.total_floors);
        dest.writeInt(this.region);
        dest.writeInt(this.material);
        dest.writeInt(this.balconies);
        dest.writeInt(this.full_area);
        dest.writeInt(this.currency);
        dest.writeInt(this.living_area);
        dest.writeString(this.street);
        dest.writeInt(this.price_uah);
        dest.writeInt(this.type);
        dest.writeInt(this.price);
        dest.writeInt(this.id);
    }

    /**
     * Android finds this static field by its name when rebuilding an Apartment, as
     * ItemDescription's readParcelable call does. createFromParcel hands the source to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Apartment> CREATOR = new Parcelable.Creator<Apartment>() {
        @Override
        public Apartment createFromParcel(Parcel source) {
            return new Apartment(source);
        }

        @Override
        public Apartment[] newArray(int size) {
            return new Apartment[size];
        }
    };

    /**
     * No setter exists for id. It is filled by the Parcel constructor or by direct field access
     * within the package.
     */
    public int getId(){
        return id;
    }
}
