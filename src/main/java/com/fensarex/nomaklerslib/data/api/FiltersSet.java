/*
 * Describes a listing search: a category (rent 0, sale 1), an optional street and a list of
 * apartment type codes 0 to 5. The public constructor starts with an empty street and all six
 * codes, which isFiltersEnabled reads as no filtering, and the type setters then narrow the
 * search. Instances travel through an Android Parcel here and through Gson in
 * FiltersSetGsonTypeAdapter. compareTo serves only as an equality test.
 */
package com.fensarex.nomaklerslib.data.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fensarex.nomaklerslib.utils.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FiltersSet implements Comparable<FiltersSet> ,Parcelable {

    public static final int CATEGORY_FOR_SALE = 1;
    public static final int CATEGORY_RENT = 0;
    private int category;
    private String street;
    private List<Integer> types;

    /**
     * Reads category, street and types in the order writeToParcel writes them, copying the int
     * array into a fresh ArrayList.
     */
    protected FiltersSet(Parcel in) {
        category = in.readInt();
        street = in.readString();
        int[] tmp = in.createIntArray();
        types = new ArrayList<>();
        for(int id: tmp)types.add(id);
    }

    public FiltersSet(int category){
        this.category=category;
        removeAllFilters();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(category);
        out.writeString(street);
        out.writeIntArray(UiUtils.listToIntArray(types));
    }

    public static final Parcelable.Creator<FiltersSet> CREATOR = new Parcelable.Creator<FiltersSet>() {
        @Override
        public FiltersSet createFromParcel(Parcel in) {
            return new FiltersSet(in);
        }

        @Override
        public FiltersSet[] newArray(int size) {
            return new FiltersSet[size];
        }
    };

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Returns an unboxed copy, so changing the array leaves the filter untouched.
     */
    public int[] getTypes() {
        int[] rez = new int[types.size()];
        int i = 0;
        for(int val: types) {
            rez[i] = val;
            i++;
        }
        return rez;
    }

    /**
     * Stores the caller's list itself, so later changes to that list alter this filter.
     */
    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    /**
     * Appends without a duplicate check: after setSearchAllTypes, searchOneType(2) leaves seven
     * entries.
     */
    public void searchOneType(int val){
        if(types==null){
            types = new ArrayList<>();
        }
        types.add(val);
    }

    // Returns 0 only when both filter sets are equal, 1 otherwise.
    @Override
    public int compareTo(FiltersSet another) {
        if(category!=another.category){
            return 1;
        }
        // A null street and an empty one both count as no street, so they compare equal.
        if(TextUtils.isEmpty(street)!=TextUtils.isEmpty(another.street)){
            return 1;
        }
        if(street!=null && another.street!=null && street.compareTo(another.street)!=0){
            return 1;
        }
        // Type order is ignored: [1, 2] against [2, 1] passes the size check and the containment
        // loop, giving 0.
        if(types.size()!=another.types.size()){
            return 1;
        }
        for(int tp:another.types){
            if(!types.contains(tp)){
                return 1;
            }
        }
        return 0;
    }

    public void setSearchAllTypes() {
        types = new ArrayList<>();
        types.add(0);
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        types.add(5);
    }
    public void seachForType(int type) {
        types = new ArrayList<>();
        types.add(type);
    }

    public boolean isSeachingAllTypes() {
        return types.contains(0) && types.contains(1) && types.contains(2) && types.contains(3) && types.contains(4) && types.contains(5);
    }

    /**
     * With an empty street and types 0 to 5 this is false. Narrowing types to [2] or setting a
     * street makes it true.
     */
    public boolean isFiltersEnabled() {
        return !TextUtils.isEmpty(street) || !isSeachingAllTypes();
    }

    public boolean isUseStreetSearch() {
        return !TextUtils.isEmpty(street);
    }

    public void removeAllFilters() {
        // Using the empty string rather than null keeps street non-null after construction, since
        // the public constructor calls this method.
        street = "";
        setSearchAllTypes();
    }
}
