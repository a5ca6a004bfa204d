/*
 * Converts FiltersSet to and from a JSON object holding an integer category, a string street and
 * an integer array named types, and gives Gson a default instance to fill. Deserializing builds
 * the set through the public constructor, then replaces its street and types with the JSON values.
 */
package com.fensarex.nomaklerslib.data.api;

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

public class FiltersSetGsonTypeAdapter implements JsonSerializer<FiltersSet>, JsonDeserializer<FiltersSet>, InstanceCreator<FiltersSet> {

    @Override
    public FiltersSet deserialize(JsonElement json, Type typeofT,
                                  JsonDeserializationContext context) throws JsonParseException {
        JsonObject jobject = (JsonObject) json;
        // The JSON must be an object holding all three keys. A missing key makes get return null,
        // and the chained call then throws.
        int cat = jobject.get("category").getAsInt();
        FiltersSet rezult = new FiltersSet(cat);
        rezult.setStreet(jobject.get("street").getAsString());
        ArrayList<Integer> tps = new ArrayList<>();
        JsonArray arr = jobject.get("types").getAsJsonArray();
        int sz = arr.size();
        for(int i = 0; i<sz; i++){
            int tp = arr.get(i).getAsInt();
            // Duplicates are dropped while order is kept: [1, 1, 3] becomes [1, 3].
            if(!tps.contains(tp)){
                tps.add(tp);
            }
        }
        rezult.setTypes(tps);
        return rezult;
    }


    @Override
    public JsonElement serialize(FiltersSet src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        JsonObject rezult = new JsonObject();
        rezult.add("category",new JsonPrimitive(src.getCategory()));
        // A null street, like an empty one, means no street filter.
        rezult.add("street",new JsonPrimitive(src.getStreet() == null ? "" : src.getStreet()));
        JsonArray typesArr = new JsonArray();
        // getTypes returns the list in stored order, so any duplicates or ordering in the set
        // appear unchanged in the array.
        int[] types = src.getTypes();
        for(int tp: types){
            typesArr.add(new JsonPrimitive(tp));
        }
        rezult.add("types", typesArr);
        return rezult;
    }

    @Override
    public FiltersSet createInstance(Type arg0) {
        // Rent, with no street and all types selected.
        return new FiltersSet(FiltersSet.CATEGORY_RENT);
    }
}
