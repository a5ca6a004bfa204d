/*
 * Checks MaklersList's phone lookup: nothing matches before loading, then after processJson stores
 * a versioned list, numbers written with spaces, dashes, brackets or +380 match their listed
 * entries.
 */
package com.fensarex.nomaklerslib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensarex.nomaklerslib.app.AppPreferences;
import com.google.gson.stream.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class MaklersListTest {

    @Test
    public void readsTheListAndTestPhoneNormalisesGivingSevenDigitEntriesTheCityCode() throws Exception {
        MaklersList maklers = new MaklersList();
        assertFalse(maklers.testPhone("0671234567"));

        maklers.processJson(new JsonReader(new StringReader(
                "{\"version\":\"v1\",\"data\":{\"0671234567\":1,\"2345678\":1,\"\":1}}")),
                RuntimeEnvironment.getApplication());
        // The data has three keys but the count is two, so the empty key is not counted.
        assertEquals(2, AppPreferences.getPhonesCount(RuntimeEnvironment.getApplication()));
        assertEquals("v1", AppPreferences.getPhonesDbVersion(RuntimeEnvironment.getApplication()));
        assertTrue(maklers.testPhone("067 123-45-67"));
        // Matching the listed 0671234567 shows that +380 is read as the leading 0.
        assertTrue(maklers.testPhone("+380 67 123 4567"));
        // The seven-digit entry 2345678 matches only with 032 in front; the bare number below
        // fails.
        assertTrue(maklers.testPhone("(032) 234-56-78"));
        assertFalse(maklers.testPhone("2345678"));
        assertFalse(maklers.testPhone("0501112233"));
        assertFalse(maklers.testPhone(""));
    }
}
