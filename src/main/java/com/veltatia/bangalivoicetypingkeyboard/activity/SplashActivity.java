/*
 * Decides where the app goes at launch and holds the shared interstitial ads. onCreate first makes
 * sure the bundled dictionary sits in the app's databases folder, deleting an old copy under a
 * different name. It then sends the user to one of three screens, based on whether this keyboard
 * is the default input method and on two stored preference values. Finally it starts loading one
 * Facebook and one AdMob interstitial into static fields. The static loaders and
 * showInterstitialAndNavigate share those fields: showing prefers Facebook, falls back to AdMob,
 * and otherwise navigates at once; after an ad closes or fails, that network's ad is reloaded and
 * the target activity is started.
 */
package com.veltatia.bangalivoicetypingkeyboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.veltatia.bangalivoicetypingkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends AppCompatActivity {

    /**
     * prepareDictionary sets these paths and copyAssetToDatabases reads databaseDirectory, so
     * prepareDictionary has to run before any copy.
     */
    public String databaseDirectory, dictionaryFile, oldDictionaryFile;

    /**
     * Makes checkPermissionAndNavigate act at most once per activity instance; later calls return
     * without doing anything.
     */
    public boolean navigationStarted = false;
    public AppPreferences preferenceHelper;

    public static String logTag = "msg";
    /**
     * The two ad fields are static, so they outlive this activity and are shared by every caller
     * of the static methods; they stay null until the matching loader has run.
     */
    public static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * Each call builds a fresh ad object and replaces the previous one; it uses the application
     * context so the ad does not hold on to the calling activity.
     */
    public static void loadAdMobInterstitial(Context context) {
        try {
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
            adMobInterstitial.setAdUnitId(context.getString(R.string.admob_intertistial));
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // Registers one device ID with AdMob so that requests from that device are served as
            // test ads.
            requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            adMobInterstitial.loadAd(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadFacebookInterstitial(Context context) {
        try {
            interstitialAd = new InterstitialAd(context.getApplicationContext(), context.getString(R.string.fb_intertistial));
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When an ad is shown, navigation waits for the ad's close or error callback; otherwise it
     * happens right away. A null targetActivity shows or reloads ads without starting anything.
     */
    public static void showInterstitialAndNavigate(final Context context, final Class<?> targetActivity) {

        try {
            // Facebook is checked first, so the AdMob ad is shown only when no Facebook ad is
            // loaded.
            if (interstitialAd.isAdLoaded()) {
                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            Log.e(logTag, "Interstitial ad displayed.");
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            Log.e(logTag, "Interstitial ad dismissed.");
                            // Reloading as soon as the ad is dismissed gives the next call a fresh
                            // ad to show.
                            loadFacebookInterstitial(context);
                            if (targetActivity != null) {
                                context.startActivity(new Intent(context, targetActivity));
                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.e(logTag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                            loadFacebookInterstitial(context);
                            if (targetActivity != null) {
                                context.startActivity(new Intent(context, targetActivity));
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.d(logTag, "Interstitial ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.d(logTag, "Interstitial ad impression logged!");
                        }
                    });
                    interstitialAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (targetActivity != null) {
                        context.startActivity(new Intent(context, targetActivity));
                    }
                }
            } else if (adMobInterstitial.isLoaded()) {
                try {
                    adMobInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadAdMobInterstitial(context);
                            if (targetActivity != null) {
                                context.startActivity(new Intent(context, targetActivity));
                            }
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed AdMob ad is replaced with a new load and the user still
                            // moves on to the target screen.
                            loadAdMobInterstitial(context);
                            if (targetActivity != null) {
                                context.startActivity(new Intent(context, targetActivity));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (targetActivity != null) {
                        context.startActivity(new Intent(context, targetActivity));
                    }
                    // Returns here so show() is not called without the listener that would navigate
                    // afterwards.
                    return;
                }
                adMobInterstitial.show();
            } else {
                // Neither ad is ready: only the Facebook ad is reloaded here, and the user is not
                // kept waiting.
                loadFacebookInterstitial(context);
                if (targetActivity != null) {
                    context.startActivity(new Intent(context, targetActivity));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFacebookInterstitial(context);
            if (targetActivity != null) {
                context.startActivity(new Intent(context, targetActivity));
            }
        }
    }

    public static String getLogTag() {
        return logTag;
    }

    // Removes the outdated dictionary and copies the bundled one into the databases folder if missing
    public final void prepareDictionary() {
        // getFilesDir() is the app data directory's "files" folder, so its parent plus
        // "/databases/" gives, for example, <data>/files → <data>/databases/.
        databaseDirectory = getFilesDir().getParent() + "/databases/";
        oldDictionaryFile = "eng_dic1";
        dictionaryFile = "eng_dic";
        try {
            File oldFile = new File(databaseDirectory, oldDictionaryFile);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            File file = new File(databaseDirectory, dictionaryFile);
            // The copy runs only when the file is missing, so a dictionary already present is kept
            // as is on later launches.
            if (!file.exists()) {
                copyAssetToDatabases(dictionaryFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void copyAssetToDatabases(String assetName) {
        try {
            File dbDir = new File(databaseDirectory);
            if (!dbDir.exists()) {
                // mkdir creates only the last folder, which works because the app data directory
                // that contains it already exists.
                dbDir.mkdir();
            }
            String dbPath = databaseDirectory + assetName;
            // The copy goes to a temporary file that takes the real name only once it is whole,
            // so a copy that fails midway leaves no truncated dictionary behind.
            try (InputStream assetInputStream = getAssets().open(assetName);
                 OutputStream outputStream = new FileOutputStream(dbPath + ".tmp")) {
                byte[] buffer = new byte[1048];
                int length;
                // Copies in chunks of up to the buffer size until read returns -1 at the end of
                // the asset.
                while ((length = assetInputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
            // This rename is reached only if the copy block finished without an IOException,
            // because an exception jumps straight to the catch.
            new File(dbPath + ".tmp").renameTo(new File(dbPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routing: if this is the default keyboard and the stored permission value is non-empty, go to
     * MainActivity. If the permission value is empty and skip is empty, go to VoiceTypingActivity
     * with the extra "screen"="permission". If the permission value is empty and skip is set, go
     * to MainActivity. If this is not the default keyboard, go to TakePermission.
     */
    public void checkPermissionAndNavigate() {
        try {
            if (!navigationStarted) {
                // The flag is set before any routing, so a call made while navigation is already
                // under way cannot start a second screen.
                navigationStarted = true;
                if (isDefaultKeyboard()) {
                    if (!preferenceHelper.getPermission().equals("")) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        if (preferenceHelper.getSkip().equals("")) {
                            Intent intent = new Intent(SplashActivity.this, VoiceTypingActivity.class);
                            intent.putExtra("screen", "permission");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                    Log.w("msg", "True");
                } else {
                    Log.w("msg", "False");
                    Intent intent = new Intent(SplashActivity.this, TakePermission.class);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            // After an exception the splash stays open, and because navigationStarted is already
            // true, later calls do nothing.
            e.printStackTrace();
        }

    }

    /**
     * Whether this keyboard is the current default input method. Settings return null when no
     * default is set, which counts as not.
     */
    public boolean isDefaultKeyboard() {
        String defaultInputMethod = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        // DEFAULT_INPUT_METHOD holds a component id of the form "package/service", so a substring
        // match on the package name detects this keyboard.
        return defaultInputMethod != null && defaultInputMethod.contains(getPackageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The preferences object must exist before checkPermissionAndNavigate, which reads it.
        preferenceHelper = new AppPreferences(this);
        prepareDictionary();
        checkPermissionAndNavigate();
        // Ad loading still runs after navigation because finish() does not end onCreate early.
        loadFacebookInterstitial(SplashActivity.this);
        loadAdMobInterstitial(SplashActivity.this);

    }


}
