/*
 * Converts a DataList to and from a JSON object with the keys lastUpdateTime, page, filters and
 * items. The filters and each item are passed back to the Gson context, so the FiltersSet adapter
 * registered beside this one handles the filters. DataList.saveToStream and restoreFromStream
 * register it. The REST client, listeners, pending call and last-page flag are not written, so a
 * restored list starts without them.
 */
package com.fensarex.nomaklerslib.data;

import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataListGsonTypeAdapter implements JsonSerializer<DataList>, JsonDeserializer<DataList>, InstanceCreator<DataList> {


    @Override
    public DataList createInstance(Type type) {
        return new DataList();
    }

    /**
     * All four keys must be present: JsonObject.get returns null for a missing key, and the getAs
     * call that follows then throws a NullPointerException.
     */
    @Override
    public DataList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DataList rezult = new DataList();
        // The cast throws ClassCastException if the stored value is not a JSON object.
        JsonObject jobject = (JsonObject)json;

        rezult.setLastUpdateTime( jobject.get("lastUpdateTime").getAsLong());
        rezult.setPage(jobject.get("page").getAsInt());
        FiltersSet filters = context.deserialize(jobject.get("filters"),FiltersSet.class);
        rezult.setFilters(filters);
        JsonArray arr = jobject.get("items").getAsJsonArray();
        ArrayList<ItemDescription> itemsList = new ArrayList<ItemDescription>();
        int sz = arr.size();
        for(int i=0;i<sz;i++)
        {
            ItemDescription item = context.deserialize(arr.get(i), ItemDescription.class);
            itemsList.add(item);
        }
        rezult.setItems( itemsList );

        return rezult;
    }

    @Override
    public JsonElement serialize(DataList src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject rezult = new JsonObject();
        rezult.add("lastUpdateTime",new JsonPrimitive(src.getLastUpdateTime()));
        rezult.add("page",new JsonPrimitive(src.getPage()));

        rezult.add("filters",context.serialize(src.getFilters(), FiltersSet.class));
        JsonArray itemsArr = new JsonArray();
        List<ItemDescription> items = src.getItems();
        // Items are written in list order, and deserialize rebuilds them in the same order.
        for(ItemDescription it: items) {
            itemsArr.add(context.serialize(it, ItemDescription.class));
        }
        rezult.add("items", itemsArr);

        return rezult;
    }
}
