/*
 * Static helpers that store and read session and settings values through Prefs under fixed string
 * keys, and that derive device, version, locale and date/time-format details. Tokens, device type,
 * filters, flags and timestamps each use their own key. Login data is stored as a single object,
 * and fleet info lives inside it as a one-element list: saveFleetInfo rewrites that list and
 * getFleetInfo reads it back. The format helpers build on each other, so getDateAndTimeFormat and
 * is24HourFormat follow whatever getDateFormat and getTimeFormat return. The only state kept in
 * memory is a static Bundle, which lasts only as long as the process.
 */
package com.obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.obvalin.BuildConfig;
import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.model.Filters;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.userdata.RuleDefinationLocal;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Dependencies {

    public static final int ANDROID = BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE;
    /**
     * Serves as the default for isSignupEnabled when no "signup_enable" value has been saved yet.
     */
    public static final boolean isSignupAvailable = true;
    private static final String DEVICE_APP_CODE_NAME = "4.1.28";
    private static final int DEVICE_APP_CODE_VERSION = 4128;
    /**
     * Held only in this static field and never written to Prefs, so it is null again after the
     * process restarts until setFuguBundle is called.
     */
    private static Bundle fuguBundle;

    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString("obvalin_access_token", "");
    }

    public static int getDeviceType(Context context) {
        // Falls back to the build-time ANDROID type until saveDeviceType stores a value.
        return Prefs.with(context).getInt("device_type", ANDROID);
    }

    public static void saveDeviceType(Context context, int deviceType) {
        Prefs.with(context).save("device_type", deviceType);
    }

    /**
     * The parameter shadows the static constant, so the caller's value is the one saved.
     */
    public static void setSignupEnable(Context context, boolean isSignupAvailable) {
        Prefs.with(context).save("signup_enable", isSignupAvailable);
    }

    public static boolean isSignupEnabled(Context context) {
        return Prefs.with(context).getBoolean("signup_enable", isSignupAvailable);
    }

    public static long getLastRefreshTime(Context context) {
        return Prefs.with(context).getLong("last_time_in_millis", 0);
    }

    public static void saveLastRefreshTime(Context context, long lastRefreshTime) {
        Prefs.with(context).save("last_time_in_millis", lastRefreshTime);
    }

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    public static String getDeviceName() {
        // Appending "" makes a null manufacturer become the text "null" rather than failing inside
        // capitaliseWords.
        return Utils.capitaliseWords(Build.MANUFACTURER + "") + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Activity activity) {
        String deviceid = "";
        boolean permission = AppManager.getInstance().isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE);
        if (permission) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = telephonyManager.getDeviceId();
        } else {
            // Callers receive this literal text, not an empty string, when READ_PHONE_STATE is not
            // granted.
            deviceid = "Permission not granted";
        }
        return deviceid;
    }

    /**
     * Returns the installed versionCode only when it equals DEVICE_APP_CODE_VERSION. Otherwise it
     * shows a dialog whose button closes every activity in the task, and it returns 0.
     */
    public static long getAppVersionCode(Activity activity) {
        long versionCode = DEVICE_APP_CODE_VERSION;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionCode != DEVICE_APP_CODE_VERSION) {
            new AlertDialog.Builder(activity).message("Version Code is Invalid").listener((dialog, pos) -> activity.finishAffinity()).build().show();
            return 0;
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The built-in name is used only when the package itself cannot be found.
            versionName = DEVICE_APP_CODE_NAME;
        }
        return versionName;
    }

    /**
     * Gets the current UTC offset in minutes, including any daylight saving in effect now. For
     * example, an offset of 19,800,000 ms divided by 60000 gives 330 for UTC+5:30.
     */
    public static long getTimeZoneInMinutes() {
        TimeZone timeZone = TimeZone.getDefault();
        GregorianCalendar gregorianCalendar = new GregorianCalendar(timeZone);
        return timeZone.getOffset(gregorianCalendar.getTimeInMillis()) / 60000L;
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("obvalin_access_token", accessToken);
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("obvalin_device_token", deviceToken);
    }

    public static FleetInfo getFleetInfo(Context context) {
        // Returns null when there is no context or no stored login data. The stored fleet list
        // must hold at least one entry, because element 0 is read.
        if (context == null || getLoginData(context) == null) return null;
        return getLoginData(context).getFleetInfo().get(0);
    }

    /**
     * Needs login data that has already been saved, because it changes that object. Any earlier
     * fleet list is replaced by a list holding only the given entry.
     */
    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        LoginData loginData = getLoginData(context);
        ArrayList<FleetInfo> list = new ArrayList<>();
        list.add(fleetInfo);
        loginData.setFleetInfo(list);
        saveLoginData(context, loginData);
    }

    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).save("fleet_id", fleetId);
    }

    public static String getFleetId(Context context) {
        return Prefs.with(context).getString("fleet_id", null);
    }

    public static void saveLoginData(Context context, LoginData loginData) {
        Prefs.with(context).save("login_data", loginData);
    }

    public static LoginData getLoginData(Context context) {
        return Prefs.with(context).getObject("login_data", LoginData.class);
    }

    public static Bundle getFuguBundle() {
        return fuguBundle;
    }

    public static void setFuguBundle(Bundle fuguBundle) {
        Dependencies.fuguBundle = fuguBundle;
    }

    public static Filters getFilters(Context context) {
        return Prefs.with(context).getObject("filters_home", Filters.class);
    }

    public static void saveFilters(Context context, Filters filters) {
        Prefs.with(context).save("filters_home", filters);
    }

    public static void saveFreelanceFilters(Context context, Filters filters) {
        Prefs.with(context).save("filters_freelance", filters);
    }

    public static Filters getFreeLanceFilters(Context context) {
        return Prefs.with(context).getObject("filters_freelance", Filters.class);
    }

    public static Locale getLocale(Context context) {
        return new Locale(AppManager.getInstance().getLanguage(context));
    }

    public static String getStringLocale(Context context) {
        // Turns the Locale into text, so for a language code such as "en" the result is "en".
        return new Locale(AppManager.getInstance().getLanguage(context)) + "";
    }

    public static boolean isStripeConnectSkipped(Context context) {
        return Prefs.with(context).getBoolean("skip_stripe_connect", false);
    }

    public static void setStripeConnectSkipped(Context context, boolean skipStripeConnect) {
        Prefs.with(context).save("skip_stripe_connect", skipStripeConnect);
    }

    public static String getChannel(Context context) {
        // Spaces in the app name become underscores. For example, "My App" gives
        // "My_App_Android:com.jungle.safepas".
        String channel = context.getString(R.string.app_name) + " Android:com.jungle.safepas";
        return channel.replace(' ', '_');
    }

    public static String getDateFormat(Context context) {
        String dateFormat = AppManager.getInstance().getFleetInfo(context).getDate_format();
        // Upper-case D and Y are lowered to the day and year pattern letters used by Java's date
        // formats. For example, "DD-MM-YYYY" becomes "dd-MM-yyyy", with "dd-MMM-yy" passed to
        // Utils.assign as the alternative.
        return Utils.assign(dateFormat, "dd-MMM-yy").replace('D', 'd').replace('Y', 'y');
    }

    public static String getTimeFormat(Context context) {
        String timeFormat = AppManager.getInstance().getFleetInfo(context).getTime_format();
        return Utils.assign(timeFormat, "hh:mm aa");
    }

    public static String getDateAndTimeFormat(Context context) {
        // The date and time patterns are joined with a space, so the string passed to assign
        // always contains at least that space.
        String date = getDateFormat(context) + " " + getTimeFormat(context);
        return Utils.assign(date, "dd MMM, yyyy'T'hh:mm aa");
    }

    public static boolean is24HourFormat(Context context) {
        String timeFormat = getTimeFormat(context);
        // Checks for the 24-hour pattern letter H. For example, "HH:mm" gives true and "hh:mm aa"
        // gives false.
        return timeFormat.contains("H");
    }

    public static void saveActionType(Context context, RuleDefinationLocal ruleDefinationLocal) {
        Prefs.with(context).save("action_type", ruleDefinationLocal);
    }

    /**
     * Package-private, so only classes in com.obvalin.appdata can read the stored action type.
     */
    static RuleDefinationLocal getActionType(Context context) {
        return Prefs.with(context).getObject("action_type", RuleDefinationLocal.class);
    }

    public static void setLastLanguageUpdateTime(Context context, long time) {
        Prefs.with(context).save("last_restart_time", time);
    }

    public static long getLastLanguageUpdateTime(Context context) {
        return Prefs.with(context).getLong("last_restart_time", 0);
    }

    public static void setFirstLogin(Context context, boolean isFirstLogin) {
        Prefs.with(context).save("first_login_v2", isFirstLogin);
    }

    public static boolean isFirstLogin(Context context) {
        return Prefs.with(context).getBoolean("first_login_v2");
    }

    public static void saveActivityStillStatus(Context context, boolean isStill) {
        Prefs.with(context).save("user_activity_status", isStill);
    }

    public static boolean getActivityStillStatus(Context context) {
        return Prefs.with(context).getBoolean("user_activity_status", false);
    }

    public static long getLastLocationFilterTime(Context context) {
        // When nothing has been saved, the default is the current time, so a first read shows no
        // time elapsed since the last filter.
        return Prefs.with(context).getLong("location_filter_last_time", System.currentTimeMillis());
    }

    public static void saveLastLocationFilterTime(Context context, long lastLocationFilterTime) {
        Prefs.with(context).save("location_filter_last_time", lastLocationFilterTime);
    }

}
