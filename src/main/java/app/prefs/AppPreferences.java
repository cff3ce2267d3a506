/*
 * Wraps one private SharedPreferences file, keyboard_prefs, in typed getters and setters. Each
 * setter puts one value through the editor made in the constructor and calls apply, and each
 * getter reads straight from prefs with a fixed default, so a key that was never written returns
 * that default. Static members sit alongside: address fragments for remote wallpaper and search
 * data, a connectivity check, and requestPermissionsCompat. That method lets an optional static
 * PermissionInterceptor veto a request before it reaches the platform or, below API 23, a
 * PermissionRunnable posted to the main thread.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.permissions.PermissionRunnable;

public class AppPreferences {
    public SharedPreferences prefs;
    public static boolean defaultOn = true;
    public static boolean defaultOnSecondary = true;
    /**
     * The search address ends in an open query parameter and the suffix starts with "&", so the
     * two fit around a search term.
     */
    public static String baseUrl = "http://www.wallpaper-host.example/app/Best%20Natural%20Wallpaper/";
    public static String tenorSearchUrl = "https://api.tenor.com/v1/search?q=";
    public static String wallpaperJsonFile = "SunsetWallpaper.json";
    public static String tenorApiSuffix = "&key=YOUR_TENOR_API_KEY&limit=15";
    /**
     * Holds the last value read by getRemoveAds; it is null until that method runs, and false if
     * REMOVE_ADS was never stored.
     */
    public Boolean adsRemoved;
    public String removeAdsKey = "REMOVE_ADS";
    /**
     * Made once per instance and reused by every setter. apply after each put makes the change
     * visible in memory at once and writes it to disk in the background, so setters do not block.
     */
    public SharedPreferences.Editor editor;
    /**
     * Static, so one interceptor covers every caller of requestPermissionsCompat; while it is
     * null, every request goes through.
     */
    public static PermissionInterceptor permissionInterceptor;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which gives false; a
        // network that exists but is not connected also gives false.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else  {
            return false;
        }
    }

    /**
     * Interface for a custom permission interceptor.
     */
    public interface PermissionInterceptor {
        /**
         * Intercepts a permission request.
         * @return true - if the permission shouldn't be actually requested,
         *         false - if the usual permission request flow should be applied.
         */
        boolean interceptPermissionRequest(Activity activity, String[] permissions, int requestCode);
    }

    public AppPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app. Every instance opens the same file name, so a
        // value set through one instance is read back by any other.
        prefs = context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * On API 23 and above, the activity is told the request code just before the system request is
     * made.
     */
    public interface PermissionRequestCallback {
        void onPermissionRequested(int requestCode);
    }

    /**
     * Below API 23, only an activity that implements this gets any response:
     * requestPermissionsCompat posts a PermissionRunnable for it and otherwise does nothing.
     */
    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissionsCompat(final Activity activity, final String[] permissions,
                                                final int requestCode) {
        // True when no interceptor is set or the interceptor returns false. When it returns true,
        // nothing else happens, not even the callback.
        boolean requestPermissions =
                AppPreferences.permissionInterceptor == null ||
                        !AppPreferences.permissionInterceptor.interceptPermissionRequest(activity, permissions, requestCode);
        if (requestPermissions) {
            // Activity.requestPermissions exists only from API 23 (M) onward, hence this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity instanceof PermissionRequestCallback) {
                    ((PermissionRequestCallback) activity).onPermissionRequested(requestCode);
                }
                activity.requestPermissions(permissions, requestCode);
            } else if (activity instanceof PermissionResultListener) {
                // Posting to the main looper runs the PermissionRunnable on the main thread after
                // this call returns, whichever thread called it.
                new Handler(Looper.getMainLooper()).post(new PermissionRunnable(permissions, activity, requestCode));
            }
        }
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed for
     * putBoolean; the same holds for every Boolean setter here.
     */
    public void setAutoCapitalize(Boolean autoCapitalize) {
        editor.putBoolean("auto_capitalize", autoCapitalize);
        editor.apply();
    }

    public void setSelectBackgroundImage(String SelectBackgroundImage) {
        editor.putString("SelectBackgroundImage", SelectBackgroundImage);
        editor.apply();
    }

    /**
     * Reads REMOVE_ADS, defaulting to false, and also caches the result in adsRemoved.
     */
    public Boolean getRemoveAds() {
        adsRemoved = prefs.getBoolean(removeAdsKey, false);
        return adsRemoved;
    }

    public String getSelectBackgroundImage() {
        // Returns "noimage" until a background image name is stored.
        return prefs.getString("SelectBackgroundImage", "noimage");
    }

    public void setSelectBackgroundImagePosition(int position) {
        editor.putInt("SelectBackgroundImagePosition", position);
        editor.apply();
    }

    public int getSelectBackgroundImagePosition() {
        // -1 when no tile of the wallpaper grid has been chosen.
        return prefs.getInt("SelectBackgroundImagePosition", -1);
    }

    public void setTopBackground(int top_background) {
        editor.putInt("TopBackground", top_background);
        editor.apply();
    }

    public int getTopBackground() {
        return prefs.getInt("TopBackground", 0);
    }

    public void setBackgroundColor(String background_color) {
        editor.putString("background_color", background_color);
        editor.apply();
    }

    /**
     * Colours are stored exactly as given, with no format check, so a malformed value comes back
     * unchanged; the defaults are "#RRGGBB" strings.
     */
    public String getBackgroundColor() {
        return prefs.getString("background_color", "#E9EAEE");
    }

    public void setShowBorder(String border) {
        editor.putString("ShowBorder", border);
        editor.apply();
    }

    public String getShowBorder() {
        return prefs.getString("ShowBorder", "show");
    }

    // Auto Capitalize
    public Boolean getAutoCapitalize() {
        return prefs.getBoolean("auto_capitalize", true);
    }

    // Center Key Foreground
    public void setCenterForeground(String center_foreground) {
        editor.putString("Center_foreground", center_foreground);
        editor.apply();
    }

    public String getCenterForeground() {
        return prefs.getString("Center_foreground", "#e53935");
    }

    public String getKeyboardType() {
        // The default "Normal" has a capital N, while ActionKeyboard.updateActionKeyIcon stores
        // "special" or "normal" in lower case. The default is returned until that method first
        // runs on a keyboard that has an enter key.
        return prefs.getString("keyboard_type", "Normal");
    }

    public void setKeyboardType(String keyboard_type) {
        editor.putString("keyboard_type", keyboard_type);
        editor.apply();
    }

    // Open Count
    public void setOpenCount(int opencount) {
        editor.putInt("open_count", opencount);
        editor.apply();
    }

    public int getOpenCount() {
        return prefs.getInt("open_count", 0);
    }

    // Foreground Color
    public void setForegroundColor(String foreground_color) {
        editor.putString("foreground_color", foreground_color);
        editor.apply();
    }

    public String getForegroundColor() {
        return prefs.getString("foreground_color", "#000000");
    }

    public void setPermission(String permission) {
        editor.putString("Permission", permission);
        editor.apply();
    }

    public String getPermission() {
        return prefs.getString("Permission", "");
    }

    public void setPermissionText(String permission_text) {
        editor.putString("PermissionText", permission_text);
        editor.apply();
    }

    public String getPermissionText() {
        // Until a value is stored, Permission and Skip read as empty strings, TakePermission as
        // "Enable" and this one as "ENABLE VOICE TYPING".
        return prefs.getString("PermissionText", "ENABLE VOICE TYPING");
    }

    public void setPopup(Boolean popup) {
        editor.putBoolean("popup", popup);
        editor.apply();
    }

    public Boolean getPopup() {
        return prefs.getBoolean("popup", true);
    }

    public void setSelectThemeType(String selectthemetype) {
        editor.putString("SelectThemeType", selectthemetype);
        editor.apply();
    }

    public String getSelectThemeType() {
        return prefs.getString("SelectThemeType", "theme");
    }

    public void setSkip(String skip) {
        editor.putString("Skip", skip);
        editor.apply();
    }

    public String getSkip() {
        return prefs.getString("Skip", "");
    }

    public void setSound(Boolean sound) {
        editor.putBoolean("sound", sound);
        editor.apply();
    }

    public Boolean getSound() {
        return prefs.getBoolean("sound", true);
    }

    public Boolean getSuggestion() {
        return prefs.getBoolean("suggestion", true);
    }

    public void setTakePermission(String takepermission) {
        editor.putString("TakePermission", takepermission);
        editor.apply();
    }

    public String getTakePermission() {
        return prefs.getString("TakePermission", "Enable");
    }

    public void setThemeName(String themename) {
        editor.putString("THEME_NAME", themename);
        editor.apply();
    }

    public String getThemeName() {
        return prefs.getString("THEME_NAME", "Light_Gray");
    }

    public void setTopForegroundColor(String top_foreground_color) {
        editor.putString("top_foreground_color", top_foreground_color);
        editor.apply();
    }

    public String getTopForegroundColor() {
        return prefs.getString("top_foreground_color", "#000000");
    }

    public void setTransliteration(Boolean transliteration) {
        editor.putBoolean("transliteration", transliteration);
        editor.apply();
    }

    public Boolean getTransliteration() {
        // Transliteration and vibration are off by default; sound, popup, suggestion and auto
        // capitalize are on.
        return prefs.getBoolean("transliteration", false);
    }

    // Transliteration Colors
    public void setTransliterationOnColor(String TransliterationOnColor) {
        editor.putString("transliteration_on_color", TransliterationOnColor);
        editor.apply();
    }

    public String getTransliterationOnColor() {
        return prefs.getString("transliteration_on_color", "#464646");
    }

    public void setTransliterationOffColor(String TransliterationOffColor) {
        editor.putString("transliteration_off_color", TransliterationOffColor);
        editor.apply();
    }

    public String getTransliterationOffColor() {
        return prefs.getString("transliteration_off_color", "#e53935");
    }

    // Vibration
    public void setVibration(Boolean vibration) {
        editor.putBoolean("vibration", vibration);
        editor.apply();
    }

    public Boolean getVibration() {
        return prefs.getBoolean("vibration", false);
    }
}
