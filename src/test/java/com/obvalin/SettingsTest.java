/*
 * Checks the Dependencies preference store and the Restring helper in the Robolectric application.
 * The tests cover defaults before anything is saved and each setter read back through its getter.
 * They also cover date and time patterns derived from the fleet info in saved login data, and the
 * version-code check that shows a dialog and finishes the activity. Login data comes from the
 * login helper, which fills in a date and a time format.
 */
package com.obvalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.LoginData;
import com.obvalin.model.Translation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everySavedValueReadsBackUnderItsKey() {
        // Defaults before anything is saved: an empty token, device type ANDROID, no fleet id and
        // not a first login.
        assertEquals("", Dependencies.getAccessToken(context));
        assertEquals(Dependencies.ANDROID, Dependencies.getDeviceType(context));
        assertNull(Dependencies.getFleetId(context));
        assertFalse(Dependencies.isFirstLogin(context));

        Dependencies.saveAccessToken(context, "token-1");
        Dependencies.saveDeviceToken(context, "device-1");
        Dependencies.saveDeviceType(context, 7);
        Dependencies.setSignupEnable(context, false);
        Dependencies.saveLastRefreshTime(context, 11L);
        Dependencies.saveFleetId(context, "42");
        Dependencies.setStripeConnectSkipped(context, true);
        Dependencies.setLastLanguageUpdateTime(context, 12L);
        Dependencies.setFirstLogin(context, true);
        Dependencies.saveActivityStillStatus(context, true);
        Dependencies.saveLastLocationFilterTime(context, 13L);
        Dependencies.saveFilters(context, new com.obvalin.model.Filters());
        // Saved last, so getFleetInfo reads the first fleet of this login data, whose time format
        // is HH:mm.
        Dependencies.saveLoginData(context, login("DD/MM/YYYY", "HH:mm"));

        assertEquals("token-1", Dependencies.getAccessToken(context));
        assertEquals("device-1", Dependencies.getDeviceToken(context));
        assertEquals(7, Dependencies.getDeviceType(context));
        assertFalse(Dependencies.isSignupEnabled(context));
        assertEquals(11L, Dependencies.getLastRefreshTime(context));
        assertEquals("42", Dependencies.getFleetId(context));
        assertTrue(Dependencies.isStripeConnectSkipped(context));
        assertEquals(12L, Dependencies.getLastLanguageUpdateTime(context));
        assertTrue(Dependencies.isFirstLogin(context));
        assertTrue(Dependencies.getActivityStillStatus(context));
        assertEquals(13L, Dependencies.getLastLocationFilterTime(context));
        assertNotNull(Dependencies.getFilters(context));
        // Only the normal filters were saved, so the freelance filters, kept under their own key,
        // stay null.
        assertNull(Dependencies.getFreeLanceFilters(context));
        assertEquals("HH:mm", Dependencies.getFleetInfo(context).getTime_format());
    }

    @Test
    public void formatsFollowTheFleetsSettings() {
        Dependencies.saveLoginData(context, login("DD-MM-YYYY", "HH:mm"));
        // The fleet's DD-MM-YYYY becomes the SimpleDateFormat pattern dd-MM-yyyy: day and year
        // letters are lower-cased and the month stays MM. The combined format joins the date and
        // time patterns with one space.
        assertEquals("dd-MM-yyyy", Dependencies.getDateFormat(context));
        assertEquals("dd-MM-yyyy HH:mm", Dependencies.getDateAndTimeFormat(context));
        // HH:mm uses the 24-hour hour letter, so the fleet counts as 24-hour.
        assertTrue(Dependencies.is24HourFormat(context));

        // A null date format and an empty time format fall back to dd-MMM-yy and the 12-hour hh:mm
        // aa, so is24HourFormat turns false.
        Dependencies.saveLoginData(context, login(null, ""));
        assertEquals("dd-MMM-yy", Dependencies.getDateFormat(context));
        assertEquals("hh:mm aa", Dependencies.getTimeFormat(context));
        assertFalse(Dependencies.is24HourFormat(context));

        assertEquals("Safe_Pass_Android:com.jungle.safepas", Dependencies.getChannel(context));
        assertEquals("en", Dependencies.getStringLocale(context));
    }

    @Test
    public void versionCheckPassesOnlyForTheExpectedVersionCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed version code is returned as is, with no alert shown.
        assertEquals(4128, Dependencies.getAppVersionCode(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Reinstalling the package info with a different code makes the check fail: it returns 0
        // and shows the invalid-version alert.
        info.versionCode = 4127;
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals(0, Dependencies.getAppVersionCode(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version Code is Invalid", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted, before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stringsComeFromTheAppsResourcesEvenWithACachedTranslation() {
        Restring.saveStrings(context, new Gson().fromJson("{\"messages\":{\"curfew_pass\":\"Pase\"}}", Translation.class));
        // Even with a cached translation "Pase" for curfew_pass, the app's own string resource is
        // what comes back.
        assertEquals("Curfew Pass", Restring.getString(context, R.string.curfew_pass));
        // A null context gives an empty string instead of an exception.
        assertEquals("", Restring.getString(null, R.string.curfew_pass));
    }

    /**
     * Gson.toJson writes a null date format as the literal null, so the parsed field is truly
     * null. The time format is quoted directly, so an empty one becomes an empty string.
     */
    private static LoginData login(String dateFormat, String timeFormat) {
        return new Gson().fromJson("{\"fleet_info\":[{\"date_format\":" + new Gson().toJson(dateFormat)
                + ",\"time_format\":\"" + timeFormat + "\"}]}", LoginData.class);
    }
}
