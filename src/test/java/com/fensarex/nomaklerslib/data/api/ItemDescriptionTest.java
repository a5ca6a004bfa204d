/*
 * Builds an ItemDescription from JSON with Gson, writes it into an Android Parcel and reads it
 * back through CREATOR, checking that apartment fields, contacts and images all survive the trip.
 */
package com.fensarex.nomaklerslib.data.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDescriptionTest {

    @Test
    public void parcelRoundTripKeepsApartmentContactsAndPictures() {
        ItemDescription item = new Gson().fromJson("{\"apartment\":{\"id\":203,\"type\":1,\"street\":\"Zelena 12\","
                + "\"price_uah\":6000,\"region\":2,\"floor\":3,\"total_floors\":9,\"description\":\"flat\"},"
                + "\"contacts\":[{\"name\":\"Olena\",\"phones\":[671234567,0]},{\"name\":\"\",\"phones\":[]}],"
                + "\"images\":[{\"img\":\"/i/1.jpg\",\"thumb\":\"/t/1.jpg\"},{\"img\":\"/i/2.jpg\",\"thumb\":\"/t/2.jpg\"}]}",
                ItemDescription.class);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from the start; otherwise reading would begin after the
        // written data.
        parcel.setDataPosition(0);
        ItemDescription back = ItemDescription.CREATOR.createFromParcel(parcel);

        assertEquals(203, back.getApartment().id);
        assertEquals("Zelena 12", back.getStreet());
        // getKimnat gives 2, matching the JSON region rather than the type of 1; price_uah and
        // description come back through getPriceHrv and getNotice.
        assertEquals(2, back.getKimnat());
        assertEquals(6000, back.getPriceHrv());
        assertEquals("flat", back.getNotice());
        assertEquals(3, back.getApartment().getFloor());
        assertEquals(9, back.getApartment().getTotalFloors());
        assertEquals(2, back.getApartment().getRegion());
        assertEquals(2, back.getContacts().length);
        assertEquals("Olena", back.getContacts()[0].getName());
        // A zero phone, and a contact with an empty name and no phones, are both kept.
        assertArrayEquals(new int[] {671234567, 0}, back.getContacts()[0].getPhones());
        assertEquals("", back.getContacts()[1].getName());
        assertEquals(2, back.getImagesCount());
        // The thumbnail URL is the thumb of the first image.
        assertEquals("/t/1.jpg", back.getThumbnailUrl());
        assertEquals("/i/2.jpg", back.getPictures()[1].getImg());
    }
}
