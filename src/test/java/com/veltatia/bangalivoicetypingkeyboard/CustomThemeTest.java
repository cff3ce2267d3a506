/*
 * Robolectric tests for CustomThemeActivity against a local WallpaperHost. Each test starts the
 * host on a free port and points AppPreferences.baseUrl at it, so the adapter's downloads reach
 * it. Asynchronous work such as the HTTP callbacks and the progress thread is awaited by waitFor,
 * which alternates real sleeps with running the main looper. tap sends real touch events, so taps
 * go through the list's item touch listener exactly as a user's would.
 */
package com.veltatia.bangalivoicetypingkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;

import com.sun.net.httpserver.HttpServer;
import com.veltatia.bangalivoicetypingkeyboard.activity.CustomThemeActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wallpaperhost.WallpaperHost;

/** The wallpaper feed, applying a wallpaper, gallery and camera crops, back and next. */
@RunWith(RobolectricTestRunner.class)
public class CustomThemeTest {

    Application app;
    AppPreferences prefs;
    HttpServer host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        host = WallpaperHost.start(0);
        // baseUrl is static and the adapter appends image names to it directly, so it must be set
        // before any activity is built and must end with a slash.
        AppPreferences.baseUrl = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() throws InterruptedException {
        // A delay of 0 stops the host without waiting for open exchanges.
        host.stop(0);
        // The "applying" progress runs on its own thread for about 3.5 s: let it finish here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                waitFor(() -> !dialog.isShowing());
            }
        }
    }

    /**
     * Polls up to 400 times. Each round sleeps 25 ms of real time so background threads make
     * progress, then advances the main looper by 20 ms so posted callbacks run. That gives about
     * 10 s (400 × 25 ms) before the test fails.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 400) {
                fail("timed out");
            }
            Thread.sleep(25);
            // Runs work posted to the main looper, such as the download handlers and the
            // notifyItemChanged rebinds they trigger.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Returns only after the adapter exists and the first three tiles have decoded bitmaps.
     */
    CustomThemeActivity openWithTiles() throws InterruptedException {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        waitFor(() -> activity.backgroundAdapter != null && activity.backgroundAdapter.getBitmap(0) != null
                && activity.backgroundAdapter.getBitmap(1) != null && activity.backgroundAdapter.getBitmap(2) != null);
        return activity;
    }

    /**
     * Sends a down event and an up event 50 ms apart at the same point, with no movement, which a
     * GestureDetector reports as a single tap.
     */
    static void tap(RecyclerView list, int position) {
        View tile = list.getLayoutManager().findViewByPosition(position);
        // The centre of the tile, in the list's coordinates, so findChildViewUnder lands on this
        // tile.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void feedFillsTheGridFromTheWallpaperHost() throws Exception {
        CustomThemeActivity activity = openWithTiles();
        // The host's feed holds three wallpapers.
        assertEquals(3, activity.backgroundList.getAdapter().getItemCount());
        // Expects the decoded image from the host, which is 320 px wide.
        assertEquals(320, activity.backgroundAdapter.getBitmap(1).getWidth());
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(View.GONE, activity.noDataText.getVisibility());
    }

    @Test
    public void offlineShowsNoData() {
        // With no active network the activity shows its no-data text and never creates an adapter.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.noDataText.getVisibility());
        assertNull(activity.backgroundAdapter);
    }

    @Test
    public void tapAsksForStorageThenAppliesTheWallpaper() throws Exception {
        CustomThemeActivity activity = openWithTiles();
        // Without storage permission the first tap only asks for it and writes no file.
        tap(activity.backgroundList, 1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(new File(mApp.backgroundDir, "Image_1.jpg").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the tap saves the wallpaper as Image_<position>.jpg, so
        // position 1 becomes Image_1.jpg.
        tap(activity.backgroundList, 1);
        File saved = new File(mApp.backgroundDir, "Image_1.jpg");
        // The saved file holds the downloaded image, which is 240 px high.
        assertEquals(240, BitmapFactory.decodeFile(saved.getPath()).getHeight());
        assertEquals(saved.getAbsolutePath(), prefs.getSelectBackgroundImage());
        // KeyboardService reads "keyboard" as the sign to paint the saved wallpaper instead of a
        // colour.
        assertEquals("keyboard", prefs.getBackgroundColor());
        assertEquals("custom_theme", prefs.getSelectThemeType());
        assertEquals("#FFFFFF", prefs.getForegroundColor());
        assertEquals(View.VISIBLE, activity.keyboardPanel.getVisibility());
        // Lets the tile rebind so it picks up the newly stored selected position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View tile = activity.backgroundList.getLayoutManager().findViewByPosition(1);
        // After the rebind, the tapped tile carries the selection mark.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.img_selected).getVisibility());
    }

    @Test
    public void galleryPickIsCroppedAndAppliedAndAnEmptyPickShowsItsToast() throws Exception {
        // The gallery path does not need the feed, so the test does not wait for tiles.
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        activity.galleryButton.performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test feeds the permission result in by hand; 0 is PERMISSION_GRANTED, and once the
        // storage permissions are granted the activity opens an image chooser.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        // The user picks a square picture.
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap square = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns a picked file Uri to the chooser request, and the activity then starts a crop of
        // it.
        shadowOf(activity).receiveResult(picker.intent, CustomThemeActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // Runs the real crop activity on that intent; it finishes during setup and leaves its
        // result on its shadow.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(CustomThemeActivity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(UCrop.getOutput(result).getPath());
        assertEquals(320, cropped.getWidth());
        // The 320 × 320 source comes back as 320 × 200, so the crop keeps the full width and cuts
        // the height.
        assertEquals(200, cropped.getHeight());

        // Handing the crop result back applies it: the preview panel gets a bitmap background and
        // the image is saved as Image_0.jpg.
        shadowOf(activity).receiveResult(crop.intent, CustomThemeActivity.RESULT_OK, result);
        assertTrue(activity.keyboardPanel.getBackground() instanceof BitmapDrawable);
        assertEquals(new File(mApp.backgroundDir, "Image_0.jpg").getAbsolutePath(), prefs.getSelectBackgroundImage());
        assertTrue(new File(mApp.backgroundDir, "Image_0.jpg").length() > 0);
        assertEquals(View.VISIBLE, activity.keyboardPanel.getVisibility());

        // A chooser result with no data Uri only shows the cannot-retrieve toast.
        shadowOf(activity).receiveResult(picker.intent, CustomThemeActivity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());
        // A crop result that is not RESULT_OK shows the message of the error it carries.
        shadowOf(activity).receiveResult(crop.intent, 96, new Intent().putExtra(UCrop.EXTRA_ERROR, new IOException("broken")));
        assertEquals("broken", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCaptureGoesToTheCropAsAFileProviderUri() {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device's camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.cameraButton.performClick();
        // Runs the work that the click posted before the capture request is started.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra("output");
        // The "output" extra is a FileProvider Uri under the authority formed from the package
        // name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        // The camera returns no data intent, so the crop takes its source from the output Uri that
        // was passed in.
        shadowOf(activity).receiveResult(capture.intent, CustomThemeActivity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(output, crop.intent.getParcelableExtra(UCrop.EXTRA_SOURCE));
    }

    @Test
    public void backHidesThePreviewBeforeLeavingAndNextFinishes() {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        // Shows the preview panel, so the first Back has something to hide.
        activity.setupKeyboardPreview();
        activity.backImage.performClick();
        assertEquals(View.GONE, activity.keyboardPanel.getVisibility());
        assertFalse(activity.isFinishing());
        // With the panel hidden, Back leaves the screen.
        activity.backImage.performClick();
        assertTrue(activity.isFinishing());

        CustomThemeActivity other = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        other.nextButton.performClick();
        assertTrue(other.isFinishing());
    }
}
