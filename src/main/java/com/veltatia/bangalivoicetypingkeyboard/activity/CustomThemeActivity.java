/*
 * Lets the user choose a keyboard background from a remote wallpaper list, the gallery or the
 * camera, saves the chosen image as a JPEG and shows it behind a preview keyboard. onCreate opens
 * a loading dialog and, when online, fetches a JSON list that loadBackgroundImages turns into a
 * two-column grid; tapping a grid item scales the bitmap, saves it and passes fixed white colours
 * to the preference setters. Gallery and camera results arrive in onActivityResult, go through
 * startCrop to the UCrop cropper, and come back to handleCropResult, which saves and previews the
 * crop. State shared across these steps lives in public fields, notably loadingDialog,
 * backgroundImages and cameraImageName.
 */
package com.veltatia.bangalivoicetypingkeyboard.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BackgroundAdapter;
import app.input.core.util.KeyboardConstants;
import app.keyboard.ActionKeyboard;
import app.listener.ItemClickListener;
import app.model.BackgroundItem;
import app.prefs.AppPreferences;

import com.android.keyboard.LatinKeyboardView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.veltatia.bangalivoicetypingkeyboard.R;
import com.veltatia.bangalivoicetypingkeyboard.View.FontTextView;
import com.veltatia.bangalivoicetypingkeyboard.mApp;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its views and working state as public fields that the callbacks below read and replace.
 */
public class CustomThemeActivity extends AppCompatActivity {

    /**
     * Created by showLoadingDialog in onCreate and closed by dismissLoadingDialog when the list
     * loads, the request fails, the response is null or there is no network.
     */
    public Dialog loadingDialog;

    // UI Components
    public RecyclerView backgroundList;
    public LatinKeyboardView keyboardView;
    public LinearLayout keyboardPanel;
    public ImageView cameraButton;
    public ImageView galleryButton;
    public ImageView settingsButton;
    public ImageView themeButton;
    public ImageView speakButton;
    public TextView noDataText;
    public ImageView nextButton;
    public ImageView backImage;
    public FontTextView titleText;

    // Button for switching language
    public Button switchLanguageButton;
    public ScrollView scrollView;
    public TextView textView;
    public ImageView transliterationButton;

    // Helper classes and data structures
    public AppPreferences themeSettings;
    public AlertDialog rationaleDialog;
    public BackgroundAdapter backgroundAdapter;
    /**
     * Filled only by loadBackgroundImages, which appends to it. The grid tap checks its size, so
     * while it is empty a tap does nothing.
     */
    public ArrayList<BackgroundItem> backgroundImages = new ArrayList<>();

    // Variables to hold data
    public int pickImageRequestCode = 1;
    /**
     * Set by startCamera just before the capture starts. onActivityResult rebuilds the photo Uri
     * from this same name for request code 0, so it must still hold the last capture's name when
     * the result arrives.
     */
    public String cameraImageName;
    public String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_theme);

        // The dialog must exist before any path below can call dismissLoadingDialog, which reads
        // loadingDialog without a null check.
        showLoadingDialog();

        themeSettings = new AppPreferences(this);

        backgroundList = findViewById(R.id.rc_background_image);

        keyboardView = findViewById(R.id.keyboard);
        keyboardPanel = findViewById(R.id.keyboard_panel);

        cameraButton = findViewById(R.id.img_camera);
        galleryButton = findViewById(R.id.img_gallary);
        settingsButton = findViewById(R.id.btn_settings);
        themeButton = findViewById(R.id.btn_theme);
        speakButton = findViewById(R.id.btn_Speak);

        backImage  = findViewById(R.id.ImageBack);

        titleText = findViewById(R.id.txtTitle);
        noDataText = findViewById(R.id.nodata);

        nextButton = findViewById(R.id.txtNext);
        nextButton.setVisibility(View.VISIBLE);

        scrollView = findViewById(R.id.scrollView);

        switchLanguageButton = findViewById(R.id.btn_switch_language);
        transliterationButton = findViewById(R.id.btn_transliteration);
        textView = findViewById(R.id.tv_text);

        // Hidden until a background is chosen. setupKeyboardPreview shows it, and onBackPressed
        // hides it again.
        keyboardPanel.setVisibility(View.GONE);

        titleText.setText("Customise Themes");

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryPicker();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });

        // Offline, the grid never gets an adapter and backgroundImages stays empty, so grid taps
        // are ignored and only the gallery and camera paths work.
        if (AppPreferences.isNetworkAvailable(this)){
            fetchBackgroundImages(AppPreferences.baseUrl + AppPreferences.wallpaperJsonFile);
        }else {
            noDataText.setVisibility(View.VISIBLE);
            dismissLoadingDialog();
        }

        // Closes the screen without setting a result, unlike cancelAndFinish.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap first checks write permission. If it is missing, it requests it with code 5 and
        // drops the tap. onRequestPermissionsResult does not retry code 5, so the user must tap
        // again after granting.
        backgroundList.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(CustomThemeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 5);
                    } else if (backgroundImages.size() != 0) {
                        // The adapter supplies the bitmap for the tapped position. It is then
                        // scaled to its own width and a fixed height of 240 without filtering, so
                        // a 1080x1920 image becomes 1080x240. On OutOfMemoryError the tap returns
                        // before anything is saved or changed.
                        Bitmap wallPaper = backgroundAdapter.getBitmap(position);
                        try {
                            wallPaper = Bitmap.createScaledBitmap(
                                    wallPaper,
                                    wallPaper.getWidth(),
                                    240,
                                    false);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return;
                        }

                        // Saved before the preview is shown. The position becomes part of the file
                        // name, so tapping item 3 writes Image_3.jpg.
                        saveBackgroundImage(wallPaper, position);

                        keyboardPanel.setBackground(new BitmapDrawable(getResources(), wallPaper));
                        setupKeyboardPreview();
                        mode = "image";
                        // The theme type and the white foreground, top and transliteration colours
                        // are set only on this grid path; the crop path leaves them as they were.
                        themeSettings.setSelectThemeType("custom_theme");
                        keyboardView.invalidateAllKeys();
                        themeSettings.setBackgroundColor("keyboard");
                        themeSettings.setTopForegroundColor("#FFFFFF");
                        themeSettings.setTopBackground(0);
                        themeSettings.setForegroundColor("#FFFFFF");
                        themeSettings.setTransliterationOnColor("#FFFFFF");
                        themeSettings.setTransliterationOffColor("#FFFFFF");
                        // The preview's toolbar icons and text are tinted white to match the
                        // foreground colours just stored. The switch button gets #26ffffff, which
                        // is white with alpha 0x26 (38 of 255, about 15 percent opacity).
                        settingsButton.setColorFilter(Color.parseColor("#FFFFFF"));
                        themeButton.setColorFilter(Color.parseColor("#FFFFFF"));
                        speakButton.setColorFilter(Color.parseColor("#FFFFFF"));
                        transliterationButton.setColorFilter(Color.parseColor("#FFFFFF"));
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        switchLanguageButton.setBackgroundColor(Color.parseColor("#26ffffff"));
                        // Redraws the grid after the selection changed.
                        backgroundAdapter.refresh();

                    }
                } catch (Exception e) {
                    // Any exception in the tap handler is only logged, so a failure part-way
                    // through can leave some preferences set and others not.
                    e.printStackTrace();
                }

            }
        }));

    }

    /**
     * Sets RESULT_CANCELED with an empty intent and finishes; any exception from either call is
     * logged rather than thrown.
     */
    public final void cancelAndFinish() {

        try {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a FileProvider content Uri for a file in a camera subfolder of the external cache,
     * creating the folder if needed. The authority is the package name plus .fileprovider. Calling
     * it twice with the same name yields a Uri for the same file, which is how the camera result
     * is found again. Any exception, such as an undeclared authority, is logged and null is
     * returned.
     */
    public final Uri createCameraUri(String imageName) {

        try {

            File cameraImageDir = new File(getExternalCacheDir(), "camera");
            if (!cameraImageDir.exists()) {
                cameraImageDir.mkdirs();
            }

            File newFile = new File(cameraImageDir, imageName);

            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Closes the loading dialog only if it is still on screen, so calling it twice does no harm.
     */
    public final void dismissLoadingDialog() {

        // loadingDialog is set in showLoadingDialog, which onCreate calls first. This method
        // assumes that call has already happened.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Sends an asynchronous GET with empty parameters. A non-null body goes to
     * loadBackgroundImages, which dismisses the dialog itself on success. A null body or a failed
     * request only closes the dialog and leaves noDataText hidden.
     */
    public final void fetchBackgroundImages(String url) {

        new AsyncHttpClient().get(url, new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString == null) {
                    dismissLoadingDialog();
                } else {
                    loadBackgroundImages(responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Reads the Throwable that UCrop puts in the result intent and shows its message, or a generic
     * toast when the intent carries none.
     */
    public final void handleCropError(Intent intent) {

        try {
            Throwable throwable = UCrop.getError(intent);
            if (throwable != null) {
                Log.e("msg", "handleCropError: ", throwable);
                Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the cropped file's Uri from the UCrop result. It rechecks write permission with code
     * 5, so a missing grant drops this crop. Otherwise it decodes the image twice from the content
     * resolver, once for the panel and once for saving.
     */
    public final void handleCropResult(Intent intent) {

        try {
            Uri resultUri = UCrop.getOutput(intent);
            if (resultUri != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 5);
                } else {
                    keyboardPanel.setBackground(new BitmapDrawable(getResources(), MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri)));
                    // Position 0 gives the file name Image_0.jpg, the same name the first grid
                    // wallpaper uses, so either one overwrites the other.
                    saveBackgroundImage(MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri), 0);
                    setupKeyboardPreview();
                }

            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects a JSON array of objects that each have an image string;
     * [{"image":"a.jpg"},{"image":"b.jpg"}] yields two BackgroundItems. Items are appended to any
     * already in the list. The loading dialog is dismissed only after the adapter is set, so a
     * parse error leaves it showing.
     */
    public void loadBackgroundImages(String jsonString) {

        try {

            // Two columns, set before parsing so the layout manager is present even if parsing
            // fails.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

            backgroundList.setLayoutManager(gridLayoutManager);
            backgroundList.setItemAnimator(new DefaultItemAnimator());

            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws JSONException when a key is missing, which stops the loop and
                // skips the adapter for the whole list.
                String imageName = jsonObject.getString("image");
                backgroundImages.add(new BackgroundItem(imageName));
            }

            backgroundAdapter = new BackgroundAdapter(backgroundImages, this);

            backgroundList.setAdapter(backgroundAdapter);

            dismissLoadingDialog();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When Android says a rationale should be shown, a dialog explains it first and its OK button
     * sends the request. Its cancel button has no listener and only closes the dialog. Otherwise
     * the request goes out at once. Either way, the answer arrives in onRequestPermissionsResult
     * under requestCode.
     */
    public void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {

        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showRationaleDialog(getString(R.string.permission_title_rationale),
                        rationale,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                ActivityCompat.requestPermissions(CustomThemeActivity.this,
                                        new String[]{permission},
                                        requestCode);
                            }
                        },
                        getString(R.string.label_ok),
                        null,
                        getString(R.string.label_cancel));
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress animation starts before the write and runs on a timer, so it is not linked to
     * how long the save takes. The bitmap is written to mApp.backgroundDir under a name built from
     * position.
     */
    public final void saveBackgroundImage(Bitmap bitmap, int position) {
        try {
            animateProgress(0, 100);
            String item = "Image_" + position + ".jpg";
            File file = new File(mApp.backgroundDir, item);
            // mkdir creates only the last path segment, so this succeeds only when the parent of
            // mApp.backgroundDir already exists.
            if (!mApp.backgroundDir.exists()) {
                mApp.backgroundDir.mkdir();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // JPEG at quality 90. A failed write is only logged, and the preferences are set
                // to point at the file only once it is written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                themeSettings.setBackgroundColor("keyboard");
                themeSettings.setSelectBackgroundImage(file.getAbsolutePath());
                themeSettings.setSelectBackgroundImagePosition(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the panel and installs a fresh ActionKeyboard built from R.xml.qwerty on every call.
     * Key previews start disabled. The listener ignores every event except onPress, so the preview
     * cannot type anything.
     */
    public void setupKeyboardPreview() {
        try {
            keyboardPanel.setVisibility(View.VISIBLE);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setKeyboard(new ActionKeyboard(this, R.xml.qwerty, R.integer.keyboard_normal));
            if (keyboardView != null) {
                keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                    @Override
                    public void onKey(int primaryCode, int[] keyCodes) {
                    }

                    @Override
                    public void swipeLeft() {
                    }

                    @Override
                    public void swipeDown() {
                    }

                    @Override
                    public void swipeRight() {
                    }

                    @Override
                    public void onText(CharSequence charSequence) {
                    }

                    @Override
                    public void onRelease(int primaryCode) {
                    }

                    @Override
                    public void swipeUp() {
                    }

                    @Override
                    public void onPress(int primaryCode) {
                        // Scans every key for a first code equal to the pressed one. Modifier
                        // keys, and any key while the current keyboard is
                        // KeyboardConstants.MAIN_KEYBOARD, get no preview; otherwise the popup
                        // preference decides. If several keys share that code, the last one
                        // scanned decides.
                        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
                            if (key.codes[0] == primaryCode) {
                                if (key.modifier || KeyboardConstants.MAIN_KEYBOARD == keyboardView.getKeyboard()) {
                                    keyboardView.setPreviewEnabled(false);
                                } else {
                                    keyboardView.setPreviewEnabled(themeSettings.getPopup());
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal horizontal progress dialog. A background thread sleeps 35 ms per step and
     * posts each value to the main thread, so from 0 to 100 takes 101 steps, about 3.5 seconds.
     */
    public void animateProgress(final int from, final int to) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Wait While Image Applying ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            // This second call overrides the setCancelable(true) above, so the dialog cannot be
            // cancelled.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // A Handler built with no arguments binds to the calling thread's looper, the main
            // thread here, so dialog updates run on the UI thread and not on the worker.
            final Handler handler = new Handler();
            Runnable progressTask = new Runnable() {

                @Override
                public void run() {
                    for (int progress = from; progress <= to; progress++) {
                        try {
                            Thread.sleep(35);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final int current = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(current);
                                // The dialog closes only when the progress reaches 100, so a to
                                // value below 100 would leave it open.
                                if (progressDialog.getProgress() == 100) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            };
            new Thread(progressTask).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call makes a new dialog and replaces the field. Being cancelable, it can be closed with
     * back before loading ends.
     */
    public final void showLoadingDialog() {

        loadingDialog = new Dialog(this, R.style.CustomDialog);
        loadingDialog.setContentView(R.layout.wallpaper_custom_progress_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

    }

    /**
     * Keeps the shown dialog in rationaleDialog so onStop can close it.
     */
    public void showRationaleDialog(String title, String message, DialogInterface.OnClickListener onOkayButtonClicked, String okayButtonText, DialogInterface.OnClickListener onCancelButtonClicked, String cancelButtonText) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(okayButtonText, onOkayButtonClicked);
            builder.setNegativeButton(cancelButtonText, onCancelButtonClicked);
            rationaleDialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dexter asks for camera and both storage permissions together, and nothing happens unless all
     * three are granted. The rationale callback continues the request without showing any text.
     */
    public final void startCamera() {
        try {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                // A name such as 123456789.jpg, taken from the current millisecond
                                // count, so each capture gets a new file.
                                cameraImageName = System.currentTimeMillis() + ".jpg";
                                Intent startCaptureIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                startCaptureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        createCameraUri(cameraImageName));
                                // The capture starts with request code 0 only if some app can
                                // handle it; otherwise the tap does nothing.
                                if (startCaptureIntent
                                        .resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(startCaptureIntent, 0);
                                }
                            }

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes a 16:10 crop, so a crop 1600 pixels wide is 1000 tall. Returns the same cropper for
     * chaining.
     */
    public final UCrop setCropAspectRatio(UCrop imageCropper) {

        imageCropper.withAspectRatio(16.0F, 10.0F);

        return imageCropper;
    }

    /**
     * Sets JPEG output at quality 100, hides UCrop's bottom controls and turns off free-form
     * cropping, then returns the same cropper.
     */
    public final UCrop applyCropOptions(UCrop imageCropper) {

        try {
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setCompressionQuality(100);
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
            imageCropper.withOptions(options);

            return imageCropper;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * The crop always writes to one fixed file in the app's internal cache, so each crop
     * overwrites the last. start(this) sends the result back to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    public final void startCrop(Uri sourceUri) {

        try {

            UCrop imageCropper = UCrop.of(
                    sourceUri,
                    Uri.fromFile(new File(getCacheDir(), ".jpg")));

            setCropAspectRatio(imageCropper);
            applyCropOptions(imageCropper).start(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If read permission is missing, it requests it with code 101, and onRequestPermissionsResult
     * calls this method again once it is granted. On KitKat and later the picker offers only JPEG
     * and PNG.
     */
    public final void startGalleryPicker() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), 101);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                }
                startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), pickImageRequestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only RESULT_OK results are routed, by request code: gallery goes to the cropper,
     * REQUEST_CROP goes to handleCropResult, 0 (camera) goes to the cropper, and any other code is
     * ignored. A RESULT_ERROR result is passed to handleCropError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);

        try {

            if (resultCode == RESULT_OK) {

                Uri uri;
                if (requestCode == pickImageRequestCode) {
                    Uri uriData = intent.getData();
                    // A gallery result with no data Uri shows a toast and stops here.
                    if (uriData == null) {
                        Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        uri = uriData;
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    // cropping finished
                    handleCropResult(intent);
                    return;
                } else if (requestCode != 0) {
                    return;
                } else {
                    if (resultCode != RESULT_OK) {
                        cancelAndFinish();
                        return;
                    } else {
                        // The photo was written to the Uri given as EXTRA_OUTPUT, so the same Uri
                        // is rebuilt from cameraImageName and not read from the intent.
                        uri = createCameraUri(cameraImageName);
                    }
                }
                // Gallery and camera images both reach the cropper through this single call. The
                // cropped result comes back under UCrop.REQUEST_CROP.
                startCrop(uri);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // cropping failed
                handleCropError(intent);
            }

        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException is caught here; other exceptions pass to the
            // caller.
            e.printStackTrace();
        }

    }

    /**
     * The first back press closes an open preview and turns key previews back on; the next one
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if (keyboardPanel.getVisibility() == View.VISIBLE) {
            keyboardPanel.setVisibility(View.GONE);
            keyboardView.setPreviewEnabled(true);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Only code 101 from the gallery picker is handled, and on a grant it reopens the picker.
     * Other codes, including 5 for write access, go to the superclass. An empty grantResults, as
     * from an interrupted request, throws on index 0 and is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {
            if (requestCode != 101) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGalleryPicker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes a rationale dialog still showing when the activity stops, so it does not remain open
     * after the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
    }

}
