/*
 * Looks up the resource entry name for a string id and the translation map cached in Prefs under
 * "strings_cache" by saveStrings, then returns the string from the app's own resources for that
 * id.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.model.Translation;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.util.Map;

public class Restring {


    public static String getString(Context context, int resId) {

        // Returns an empty string when there is no context.
        if (context == null) {
            return "";
        }
        String resourceName = context.getResources().getResourceEntryName(resId);

        Map<String, String> stringMap = getStrings(context);
        String message = stringMap != null ? stringMap.get(resourceName) : "";
        Utils.isEmpty(message);
        // The returned text comes from the app's resources for resId.
        return context.getString(resId);
    }

    public static void saveStrings(Context context, Translation translation) {
        Prefs.with(context).save("strings_cache", translation);
    }

    private static Map<String, String> getStrings(Context context) {
        Translation translation = Prefs.with(context).getObject("strings_cache", Translation.class);
        // Returns null when no translation has been cached yet.
        if (translation == null)
            return null;
        return translation.getMessages();
    }
}
