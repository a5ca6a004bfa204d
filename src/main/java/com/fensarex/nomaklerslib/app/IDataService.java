/*
 * Contract that DataService.LocalBinder gives bound clients: phone-list queries, asynchronous
 * phone checks, and rent and sale searches whose completion is broadcast and whose results are
 * read back through the DataList getters.
 */
package com.fensarex.nomaklerslib.app;

import com.fensarex.nomaklerslib.data.DataList;
import com.fensarex.nomaklerslib.data.MaklersList;
import com.fensarex.nomaklerslib.data.api.FiltersSet;

public interface IDataService{
	public MaklersList getMaklers();
	public int getPhonesCount();
	public String getLastUpdate();
	public void askToCheckPhone(String phone);
	
	public void doSearch(FiltersSet filters);
	
	public void doRentsSearch();
	public void doRentsSearchNext();
	public DataList getRentsData();
	
	public void doSaleSearch();
	public void doSaleSearchNext();
	public DataList getSalesData();
}
