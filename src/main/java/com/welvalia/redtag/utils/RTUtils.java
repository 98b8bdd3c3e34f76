/*
 * Static helpers used across the screens; the only state is one remembered captured-photo URI.
 * Most are thin wrappers over platform calls for views, dialogs, toasts, locale, connectivity,
 * intents, preferences and files. The date methods all go through a few private parsers. These
 * read server text strictly, first as a date-time and then as a date, and re-format it with fixed
 * English patterns. Text that cannot be read is mostly handed back unchanged rather than failing.
 * The helpers differ on null: some give "" and some give null.
 */
package com.welvalia.redtag.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTImageZoomActivity;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.app.RTPermissionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: views, dialogs, toasts, locale, dates, intents and files.
 *
 * Dates: the server sends "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (sometimes with a "T") and times
 * as "HH:mm:ss". Forms and lists show dates as "dd-MM-yyyy" (DISPLAY_DATE); the methods that read a
 * shown date back parse that same pattern, so a shown date always converts back to "yyyy-MM-dd".
 * All patterns use Locale.ENGLISH, so digits stay ASCII whatever the app language.
 */
public class RTUtils {

    private static final String DISPLAY_DATE = "dd-MM-yyyy";
    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_TIME = "HH:mm:ss";
    private static final String SERVER_TIME_SHORT = "HH:mm";
    /**
     * For example, the server time 14:05:00 shows as 02:05 PM.
     */
    private static final String DISPLAY_TIME = "hh:mm a";

    /**
     * Mean Earth radius, used by the haversine distance below.
     */
    private static final double EARTH_RADIUS_METRES = 6371000d;

    /** Picture taken by RTCameraPickActivity, handed to the screen that asked for it. */
    private static Uri capturedBitmapUri;

    // ---------------------------------------------------------------- views

    /**
     * Sets the text of a TextView (EditText included). A null text clears the view; a null view or
     * a view that shows no text is ignored.
     */
    public static void setValueToView(View view, String value) {
        // A null view fails instanceof, so it needs no separate check.
        if (view instanceof TextView) {
            ((TextView) view).setText(value != null ? value : "");
        }
    }

    /**
     * Returns the trimmed text of a TextView (EditText included), or null when it is empty or the
     * view shows no text.
     */
    public static String getValueFromView(View view) {
        if (!(view instanceof TextView)) {
            return null;
        }
        String value = ((TextView) view).getText().toString().trim();
        // Whitespace-only text trims to empty and so gives null, the same as an empty field.
        return value.length() > 0 ? value : null;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getImageDrawable(int drawableRes, Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static int getDeviceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The current display's size in pixels, so width and height swap when the screen rotates.
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Closes the drop-down of a spinner if it is open. Spinner has no public call for this; its
     * onDetachedFromWindow dismisses the popup. A failure leaves the drop-down as it is.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        if (spinner == null) {
            return;
        }
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            // The method is protected, so it must be made accessible before it is invoked; any
            // reflection failure is caught and only printed.
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- dialogs and toasts

    /**
     * Shows a plain spinner in a title-less, transparent, non-cancelable dialog and returns it.
     */
    public static Dialog showProgressDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog holds only an indeterminate spinner; the title feature is removed before the
        // content is set, as requestWindowFeature requires.
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Back presses and outside taps cannot close it, so the caller must keep the returned
        // dialog and dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showToastOnTop(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    public static void showSmallToastOnTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server's message in an alert with an OK button.
     */
    public static void showResponseDialog(Context context, String message) {
        // A null listener still lets the OK button close the alert, because AlertDialog dismisses
        // itself on any button.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Explains why a permission is needed (layout gps_dialog). "Yes" calls allowPermission, "No"
     * calls cancelPermission; both close the dialog. Returns the shown dialog.
     */
    public static Dialog permissionDialog(Activity activity, String message, final RTPermissionHandler handler) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gps_dialog);
        // The transparent background removes the default dialog frame behind the layout.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Same size as the app's other dialogs: the screen minus 20 by 80 pixels.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Example: on a 1080 by 1920 display the dialog is 1060 by 1840 pixels.
        layoutParams.width = metrics.widthPixels - 20;
        layoutParams.height = metrics.heightPixels - 80;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        setValueToView(dialog.findViewById(R.id.dialog_title), message);
        dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the handler runs, so the handler can open another
                // dialog or request the permission with this one gone.
                dialog.dismiss();
                handler.allowPermission();
            }
        });
        dialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.cancelPermission();
            }
        });
        return dialog;
    }

    // ---------------------------------------------------------------- language

    /**
     * Applies the stored language to the context's resources: "ar" for "Arabic", "en" otherwise
     * (also while no language is stored).
     */
    @SuppressWarnings("deprecation")
    public static void setLanguageLocate(Context context) {
        // Any stored value other than "Arabic", null included, selects English; calling equals on
        // the literal keeps a null value from throwing.
        Locale locale = new Locale("Arabic".equals(RTPreferenceUtils.getLanguage(context)) ? "ar" : "en");
        Resources resources = context.getResources();
        // A copy is changed and then passed to updateConfiguration, so later string lookups
        // through these resources use the new language.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The stored language, "English" while none is stored.
     */
    public static String getLanguageString(Context context) {
        String language = RTPreferenceUtils.getLanguage(context);
        // Unlike setLanguageLocate, this returns any stored value as it is, not only Arabic or
        // English.
        return language != null ? language : "English";
    }

    /**
     * Reads a string array in the given locale ("en", "ar"), whatever the current one is.
     */
    public static String[] getStringByLocal(Context context, int arrayRes, String locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(locale));
        // A separate configuration context supplies resources in the requested locale while the
        // caller's own resources keep theirs.
        return context.createConfigurationContext(configuration).getResources().getStringArray(arrayRes);
    }

    // ---------------------------------------------------------------- checks

    public static boolean isEmailValid(String email) {
        // Null gives false rather than an exception.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @SuppressWarnings("deprecation")
    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as off, and a missing connectivity service
        // also gives false.
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- intents

    /**
     * Opens the link in a browser. Throws ActivityNotFoundException when nothing can open it.
     */
    public static void openBrowser(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // An activity started from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the link of a notification; a link that nothing can open is ignored.
     */
    public static void loadUrl(Context context, String url) {
        try {
            openBrowser(context, url);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught; the failure is printed and nothing opens.
            e.printStackTrace();
        }
    }

    /**
     * Opens the image full screen in RTImageZoomActivity (extra "ImageUrl"); with withAnimation it
     * slides in from the right.
     */
    public static void showZoomedImage(Context context, String url, boolean withAnimation) {
        Intent intent = new Intent(context, RTImageZoomActivity.class);
        intent.putExtra("ImageUrl", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The transition applies only to an activity, and only right after its startActivity call.
        if (withAnimation && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.staystill);
        }
    }

    /**
     * Shares a text through the system chooser.
     */
    public static void shareData(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the target app every time, under the given title.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Shares a social wall post: its share page link, with the image link as subject.
     */
    public static void shareWallData(FragmentActivity activity, String url, String imageUrl) {
        // The image link goes in as the subject and the page link as the shared text.
        shareData(activity, imageUrl, url);
    }

    // ---------------------------------------------------------------- session

    /**
     * Forgets the signed-in member: the "Preference" values that identify the member. Language,
     * country and first-run state stay.
     */
    public static void logout(Activity activity) {
        // Only these keys are removed. apply writes to disk in the background, but reads of these
        // preferences right afterwards already see the keys gone.
        SharedPreferences.Editor editor = activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
        editor.remove("MOBILE_NUMBER");
        editor.remove("USER_ID");
        editor.remove("SESSION_ID");
        editor.remove("USER_NAME");
        editor.remove("EMAIL");
        editor.remove("PROFILE_PIC");
        editor.remove("REFERRAL_CODE");
        editor.remove("POINT");
        editor.remove("USER_SLAB");
        editor.apply();
    }

    /**
     * Logs the key hash of the package signature, as the Facebook console asks for it.
     */
    @SuppressWarnings("deprecation")
    public static void facebookHashKey(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // One line is logged for each signature the package reports.
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1 under Java's standard algorithm names; the digest is logged
                // as Base64 on a single line.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                RTLog.log("KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            RTLog.logError("KeyHash: " + e);
        }
    }

    // ---------------------------------------------------------------- dates

    /** A date as shown in forms and on the card, "dd-MM-yyyy". */
    public static String getFormattedDate(Date date) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat(DISPLAY_DATE, Locale.ENGLISH).format(date);
    }

    /** A server date-time ("yyyy-MM-dd HH:mm:ss", e.g. a billing time) as shown, "dd-MM-yyyy". */
    public static String getFormattedDate(String serverDateTime) {
        // A date-time loses its time part; only the day is shown.
        return serverToDisplay(serverDateTime);
    }

    /** A shown date ("dd-MM-yyyy") as "yyyy-MM-dd"; null stays null. */
    public static String getFormattedRegDate(String shownDate) {
        // The shown day-month-year order is read back and written year first; text not in that
        // pattern is returned untouched.
        return convert(shownDate, DISPLAY_DATE, SERVER_DATE);
    }

    /** A shown date as "yyyy-MM-dd" in English digits, the form the server takes. */
    public static String getFormattedRegDateEn(String shownDate) {
        // Gives the same result as getFormattedRegDate, since every pattern here already uses
        // English digits.
        return getFormattedRegDate(shownDate);
    }

    /** A profile date from the server ("yyyy-MM-dd") as shown; "" when there is none. */
    public static String getProfileDOB(String serverDate) {
        // Blank text gives "" here, where serverToDisplay would hand the whitespace back.
        if (serverDate == null || serverDate.trim().length() == 0) {
            return "";
        }
        return serverToDisplay(serverDate);
    }

    /** A shown profile date as "yyyy-MM-dd" for the server; "" when there is none. */
    public static String getDOB(String shownDate) {
        // Blank text gives "" here, where convert would give null for null and hand whitespace
        // back as it is.
        if (shownDate == null || shownDate.trim().length() == 0) {
            return "";
        }
        return convert(shownDate, DISPLAY_DATE, SERVER_DATE);
    }

    /** The date part of a server date or date-time, as shown. */
    public static String getDateOnly(String serverDate) {
        return serverToDisplay(serverDate);
    }

    /** A notification's sent time or a coupon's expiry, as a shown date. */
    public static String getNotificationDate(String serverDate) {
        return serverToDisplay(serverDate);
    }

    /**
     * A server time ("HH:mm:ss" or "HH:mm") as "hh:mm AM". Any other text comes back unchanged.
     */
    public static String getLocaltime(String time) {
        if (time == null) {
            return null;
        }
        String value = time.trim();
        // Parsing the whole text keeps a longer string from matching by its prefix alone.
        Date parsed = parseWhole(value, SERVER_TIME);
        if (parsed == null) {
            // Example: 14:05 fails the seconds pattern and fits this one, giving 02:05 PM;
            // 14:05:00Z fits neither pattern wholly and comes back as given.
            parsed = parseWhole(value, SERVER_TIME_SHORT);
        }
        if (parsed == null) {
            // The original, untrimmed text is returned.
            return time;
        }
        // With Locale.ENGLISH the marker is always AM or PM.
        return new SimpleDateFormat(DISPLAY_TIME, Locale.ENGLISH).format(parsed);
    }

    /**
     * True when the server date is today or later. A date that cannot be read counts as available.
     */
    public static boolean checkAvailable(String serverDate) {
        // Uses the shared server-date parser, so a date-time counts by its day alone.
        Date date = parseServerDate(serverDate);
        if (date == null) {
            return true;
        }
        // "yyyy-MM-dd" texts order as their days do.
        SimpleDateFormat day = new SimpleDateFormat(SERVER_DATE, Locale.ENGLISH);
        // Both sides are formatted in the default time zone, so the result flips at local
        // midnight; a date equal to today counts as available.
        return day.format(date).compareTo(day.format(new Date())) >= 0;
    }

    /** Server date or date-time to "dd-MM-yyyy"; null gives "", unreadable text comes back as is. */
    private static String serverToDisplay(String serverDate) {
        if (serverDate == null) {
            // Null gives "" here, while convert gives null.
            return "";
        }
        Date date = parseServerDate(serverDate);
        if (date == null) {
            return serverDate;
        }
        return new SimpleDateFormat(DISPLAY_DATE, Locale.ENGLISH).format(date);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" (a "T" separator allowed) or "yyyy-MM-dd"; null when neither fits. */
    private static Date parseServerDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        // Example: a date-time sent with a T separator reads the same as one with a space.
        String value = serverDate.trim().replace("T", " ");
        // The date-time pattern goes first because the date pattern would also fit its first ten
        // characters and drop the time. A plain date fails the date-time pattern because the time
        // part is missing.
        Date date = parsePrefix(value, SERVER_DATE_TIME);
        if (date == null) {
            date = parsePrefix(value, SERVER_DATE);
        }
        // Null here means neither pattern fits the start of the text.
        return date;
    }

    /** Re-formats a date from one pattern to another; null stays null, unreadable text is returned as is. */
    private static String convert(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return null;
        }
        // Only a prefix has to fit, so any text after the date is ignored.
        Date date = parsePrefix(value.trim(), fromPattern);
        if (date == null) {
            // The original, untrimmed value is returned.
            return value;
        }
        return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(date);
    }

    private static Date parsePrefix(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Strict parsing rejects impossible values such as month 13 or day 32 instead of rolling
        // them into the next month or year.
        format.setLenient(false);
        // Succeeds when the start of the text fits; whatever follows, such as fractional seconds,
        // is ignored.
        return format.parse(value, new ParsePosition(0));
    }

    private static Date parseWhole(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        // The date is accepted only when parsing consumed every character.
        return date != null && position.getIndex() == value.length() ? date : null;
    }

    // ---------------------------------------------------------------- numbers

    /**
     * Great-circle (haversine) distance in metres between two latitude/longitude points.
     */
    public static double meterDistanceBetweenPoints(double latA, double lngA, double latB, double lngB) {
        // Example: two points one degree of latitude apart on the same meridian give a central
        // angle of about 0.017453 radians, so the distance is about 6371000 × 0.017453 ≈ 111195
        // metres.
        double dLat = Math.toRadians(latB - latA);
        double dLng = Math.toRadians(lngB - lngA);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latA)) * Math.cos(Math.toRadians(latB))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Twice atan2 of the two roots gives the central angle in radians, which the radius turns
        // into metres.
        return EARTH_RADIUS_METRES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The money the points are worth, as text. worth is the points already converted to money
     * (RTBottomSliderAdapter divides the points by currency_to_points). It is shown floored to one
     * decimal, like the card screen; no points, or a rate that gives no number, show "0".
     */
    public static String getFormattedPointWorth(float points, float worth, Activity activity) {
        // Only points is checked for zero; worth is tested just for NaN and infinity, which
        // dividing by a zero rate would give.
        if (points == 0 || Float.isNaN(worth) || Float.isInfinite(worth)) {
            return "0";
        }
        // English symbols keep a dot as the decimal separator in every app language.
        DecimalFormat format = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // FLOOR drops extra digits downward: 12.39 shows as 12.3, and 12.0 as 12 because the
        // decimal place is optional.
        format.setRoundingMode(RoundingMode.FLOOR);
        return format.format(worth);
    }

    // ---------------------------------------------------------------- files

    /**
     * Writes the bitmap as a JPEG into the app's external files folder (the cache folder when
     * there is none) and returns the file, or null when it cannot be written.
     */
    public static File saveImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = RTApplication.getInstance();
        // getExternalFilesDir gives null when shared storage is unavailable, hence the cache
        // folder as a fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            // createTempFile adds random characters after the prefix, so two saves in the same
            // millisecond still get separate files.
            File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The file path behind a picked image's content URI; the URI's own path when the media store
     * does not know it.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // moveToFirst returns false when the media store has no row for the URI.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing column or a null path falls through to the URI's own path, as does any
                // exception.
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return.
                cursor.close();
            }
        }
        return contentUri.getPath();
    }

    public static void setCapturedBitmapUri(Uri uri) {
        // The URI is held in a static field, so it lasts only as long as the process and each new
        // picture replaces the last; nothing here clears it.
        capturedBitmapUri = uri;
    }

    public static Uri getCapturedBitmapUri() {
        return capturedBitmapUri;
    }
}
