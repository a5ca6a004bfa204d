/*
 * Requests to rerun, extend or replace a rental search, each naming the search by its category.
 */
package com.fensarex.nomaklerslib.data;

import com.fensarex.nomaklerslib.data.api.FiltersSet;

public interface IRefreshRentalData {
    void doRefreshLastSearch(int category);
    void loadNextPage(int category);
    void doNewSearch(FiltersSet filters);
}
