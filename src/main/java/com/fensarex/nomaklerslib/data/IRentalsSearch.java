package com.fensarex.nomaklerslib.data;

import com.fensarex.nomaklerslib.data.api.FiltersSet;

/**
 * Filter change notifications. Clearing everything is reported separately from single edits.
 */
public interface IRentalsSearch {

    /**
     * This method will be invoked when a parameter of search criterias is changed
     * @param criterias
     */
    void onSearchParametersUpdated(FiltersSet criterias);

    /**
     * This method will be invoked when user intends to remove all criterias
     */
    void onRemoveAllFilters();

}
