/*
 * Checks that two models survive serialization. An AutoAssign written to an Android Parcel and
 * read back through its CREATOR must keep the three integers that were set and leave the unset
 * radius null. A curfew-pass Data object parsed by Gson must return its HTML, or null when the
 * JSON has no such key.
 */
package com.obvalin;

import android.os.Parcel;

import com.google.gson.Gson;
import com.obvalin.model.AutoAssign;
import com.obvalin.model.SafeCurfewPass.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void autoAssignSurvivesAParcelWithItsNulls() {
        AutoAssign autoAssign = new AutoAssign();
        autoAssign.setBroadcastType(3);
        autoAssign.setExpiresIn(60);
        autoAssign.setRideType(2);
        Parcel parcel = Parcel.obtain();
        autoAssign.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it is rewound before
        // reading; otherwise createFromParcel would start past the data.
        parcel.setDataPosition(0);

        AutoAssign copy = AutoAssign.CREATOR.createFromParcel(parcel);
        assertEquals(Integer.valueOf(3), copy.getBroadcastType());
        assertEquals(Integer.valueOf(60), copy.getExpiresIn());
        assertEquals(Integer.valueOf(2), copy.getRideType());
        // Radius was never set, so null here shows that the parcel code keeps nulls instead of
        // turning them into zero.
        assertNull(copy.getRadius());
    }

    @Test
    public void curfewPassDataReadsItsHtml() {
        Data data = new Gson().fromJson("{\"curfew_pass_url\":\"u\",\"curfew_pass_html\":\"<p>pass</p>\"}", Data.class);
        assertEquals("<p>pass</p>", data.getCurfewPassHtml());
        assertNull(new Gson().fromJson("{}", Data.class).getCurfewPassHtml());
    }
}
