/*
 * Holds an array of listings; size() treats a null array as empty.
 */
package com.fensarex.nomaklerslib.data.api;

public class SearchResult {

    ItemDescription[] items;

    public int size(){
        return items!=null ? items.length : 0;
    }

    public ItemDescription[] getItems() {
        return items;
    }

}
