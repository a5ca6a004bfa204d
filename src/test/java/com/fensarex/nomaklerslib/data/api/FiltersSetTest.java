/*
 * Checks FiltersSet equality through compareTo, and a Gson round trip through
 * FiltersSetGsonTypeAdapter, building every set with the filters helper.
 */
package com.fensarex.nomaklerslib.data.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FiltersSetTest {

    /**
     * Boxed varargs let Arrays.asList produce a List<Integer> for setTypes.
     */
    private static FiltersSet filters(int category, String street, Integer... types) {
        FiltersSet set = new FiltersSet(category);
        set.setStreet(street);
        set.setTypes(Arrays.asList(types));
        return set;
    }

    @Test
    public void compareToIsZeroOnlyForTheSameCategoryStreetAndTypeSet() {
        FiltersSet set = filters(0, "Zelena", 1, 2);
        // Types are compared as a set, so {1,2} equals {2,1}; a null street equals an empty one.
        assertEquals(0, set.compareTo(filters(0, "Zelena", 2, 1)));
        assertEquals(0, filters(0, null, 1).compareTo(filters(0, "", 1)));
        // Every mismatch returns 1, even when the argument has the larger category, so the result
        // works as an equality flag rather than an order.
        assertEquals(1, set.compareTo(filters(1, "Zelena", 1, 2)));
        assertEquals(1, set.compareTo(filters(0, "Naukova", 1, 2)));
        assertEquals(1, set.compareTo(filters(0, "", 1, 2)));
        assertEquals(1, set.compareTo(filters(0, "Zelena", 1, 3)));
        // A subset of the types still counts as a mismatch.
        assertEquals(1, set.compareTo(filters(0, "Zelena", 1)));
    }

    @Test
    public void gsonAdapterRoundTripKeepsTheFiltersAndDropsRepeatedTypes() {
        Gson gson = new GsonBuilder().registerTypeAdapter(FiltersSet.class, new FiltersSetGsonTypeAdapter()).create();
        FiltersSet set = filters(1, "Zelena", 3, 0);
        FiltersSet back = gson.fromJson(gson.toJson(set, FiltersSet.class), FiltersSet.class);
        assertEquals(0, set.compareTo(back));
        assertEquals(1, back.getCategory());
        assertEquals("Zelena", back.getStreet());

        // A null street survives the round trip and still compares equal.
        FiltersSet noStreet = filters(0, null, 2);
        assertEquals(0, noStreet.compareTo(gson.fromJson(gson.toJson(noStreet, FiltersSet.class), FiltersSet.class)));

        // Repeated types in the JSON collapse to one each: [2,2,3] reads back as {2,3}.
        FiltersSet repeated = gson.fromJson("{\"category\":0,\"street\":\"\",\"types\":[2,2,3]}", FiltersSet.class);
        assertArrayEquals(new int[] {2, 3}, repeated.getTypes());
    }
}
