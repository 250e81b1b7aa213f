/*
 * Static helpers shared by the screens: blank-text checks, trimmed field text, soft keyboard
 * control, checks for email, URL, number and phone text, intents that pass a URL, email or number
 * to another app, view wiring, the app's external storage folders, unit conversion and snackbars.
 * Each method is stateless and works only on what it is passed, so no call order is needed.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obvalin.appdata.Constants;

import java.io.File;
import java.util.Collection;

public class Utils {

    public static boolean isEmpty(String text) {
        // Whitespace counts as empty: null, "" and "  " all give true, while " a " gives false.
        return text == null || text.trim().isEmpty();
    }

    public static boolean hasData(String text) {
        return !isEmpty(text);
    }

    public static boolean hasData(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * The field's text, trimmed.
     */
    public static String get(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        // Focus comes first so the input method has a focused view to attach to.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method is told which window to hide for by the view's window token; flag 0
        // sets no conditions on hiding.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The first of the texts that is not empty, else "".
     */
    public static String assign(String... texts) {
        for (String text : texts) {
            // The match is returned untrimmed: assign(null, "  ", " b") returns " b".
            if (!isEmpty(text)) return text;
        }
        return "";
    }

    /**
     * Puts the cursor after the text.
     */
    public static void adjustCursor(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * Keeps the cursor at the end whenever the field gains focus.
     */
    public static void bindFocusChangeListener(EditText editText) {
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) adjustCursor(editText);
        });
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNumeric(String text) {
        try {
            // Anything Double.parseDouble takes counts, so " 1.5 ", "1e3" and "NaN" are numeric
            // while "1,5" is not.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isUrlValid(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * A phone number of 7 to 15 digits, optionally with a leading + and spaces or dashes.
     */
    public static boolean isValidPhoneNumber(String number) {
        // Spaces and dashes are removed anywhere before the check: "+1 555-0100" becomes
        // "+15550100", a plus and eight digits, which matches.
        String digits = number.replaceAll("[ -]", "");
        return digits.matches("\\+?[0-9]{7,15}");
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openEmailApp(Activity activity, String subject, String email, String body) {
        // A mailto: URI with ACTION_SENDTO reaches only apps that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    public static void openCallDialer(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static String capitaliseWords(String text) {
        StringBuilder builder = new StringBuilder();
        // Splitting on single spaces keeps runs of spaces: "hELLO  world" splits into "hELLO", ""
        // and "world", and the loop rebuilds "Hello  World" because a space goes before each later
        // word, empty or not; trailing spaces are lost since split drops trailing empty strings.
        for (String word : text.split(" ")) {
            if (builder.length() > 0) builder.append(' ');
            if (!word.isEmpty()) {
                builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
            }
        }
        return builder.toString();
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Null views are skipped, so optional views can be passed as they are.
            if (view != null) view.setOnClickListener(listener);
        }
    }

    /**
     * The folder of the given file type under the app's folder on external storage, made if
     * missing.
     */
    public static File getDirectory(Constants.FileType fileType) {
        File directory = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Safe Pass" + File.separator + fileType.directory);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static long getFileSizeInKB(File file) {
        // Integer division rounds down: 1023 bytes give 0, and 4600 × 1024 bytes give 4600.
        return file.length() / 1024;
    }

    public static boolean deleteFile(File file) {
        return FileUtils.getInstance().deleteFile(file);
    }

    public static int dpToPx(Context context, int dp) {
        // Density is pixels per dp, so 10 dp at density 1.5 rounds to 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, Snackbar.LENGTH_SHORT);
    }

    public static void snackBar(Activity activity, String message, int duration) {
        snackBar(activity, message, activity.findViewById(android.R.id.content), duration);
    }

    public static void snackBar(Activity activity, String message, View view, int duration) {
        // A missing activity, anchor or message makes this a silent no-op instead of a crash.
        if (activity == null || view == null || message == null) return;
        Snackbar.make(view, message, duration).show();
    }
}
