/*
 * Walks the user through enabling this keyboard in system settings and then choosing it. Each time
 * the activity resumes, it reads the list of enabled input methods. If the package is on that
 * list, the hints switch to the "choose" step, and when AppState's screen state is "Enable" a
 * KeyboardEnabledTask is posted after 500 ms. Otherwise it shows a non-cancelable dialog whose OK
 * button goes to PermissionOkClickListener, and sets the screen state to "Splash". Every window
 * focus change posts a WindowFocusTask after 100 ms. The listeners and tasks all receive this
 * activity as their argument, and showInputMethodSettings and showInputMethodPicker open the
 * matching system screens.
 */
package com.veltatia.bangalivoicetypingkeyboard.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.voice.keyboard.common.AppState;
import app.voice.keyboard.common.EnableContainerClickListener;
import app.voice.keyboard.common.EnableRootClickListener;
import app.voice.keyboard.common.KeyboardEnabledTask;
import app.voice.keyboard.common.PermissionOkClickListener;
import app.voice.keyboard.common.WindowFocusTask;
import app.prefs.AppPreferences;

import com.veltatia.bangalivoicetypingkeyboard.R;

import java.util.Calendar;
import java.util.List;

public class TakePermission extends AppCompatActivity {

    public ImageView keyboardImage, chooseKeyboardImage, enableImage;
    public AppPreferences preferenceHelper;
    public boolean dialogShown = false;
    public TextView permissionText;
    public RelativeLayout enableRoot;
    public LinearLayout enableContainer;
    public Boolean cachedFlag;
    public Dialog permissionDialog;
    /**
     * onResume builds the dialog only while this is true; nothing in this class sets it to false.
     */
    public boolean showPermissionDialog = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_permission);
        preferenceHelper = new AppPreferences(this);
        enableRoot = findViewById(R.id.rl_Enable);

        chooseKeyboardImage = findViewById(R.id.imgChooseKeyBoard);
        enableImage = findViewById(R.id.imgEnableKeyBoard);
        enableContainer = findViewById(R.id.ll_enable);

        // Stores a timestamp the configured number of hours from now
        Calendar calendar = Calendar.getInstance();
        // For example, 24 hours gives 24 × 1000 × 3600 = 86,400,000 ms added to the current time.
        AppState.setNextTime(calendar.getTimeInMillis() + AppState.getIntervalHours() * 1000 * 3600);

        permissionText = findViewById(R.id.txtPermissionText);
        keyboardImage = findViewById(R.id.image_keyboard);

        enableContainer.setOnClickListener(new EnableContainerClickListener(this));

        enableRoot.setOnClickListener(new EnableRootClickListener(this));

    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> ims = imm.getEnabledInputMethodList();
        // Keyboard already enabled: switch the hint to choosing it
        if (ims.toString().contains(this.getPackageName())) {
            preferenceHelper.setTakePermission("Choose");
            permissionText.setText(getResources().getString(R.string.CHOOSE_HINDI_KEYBOARD));
            keyboardImage.setBackground(getResources().getDrawable(R.drawable.choose_keyboard));
            enableImage.setBackgroundResource(R.drawable.done);

            if (AppState.getScreenState().equals("Enable")) {
                // The Handler is created on the main thread, so KeyboardEnabledTask runs there
                // half a second later.
                new Handler().postDelayed(new KeyboardEnabledTask(this), 500);

            }


        } else {

            if (showPermissionDialog) {
                // A new Dialog is built on each resume where the keyboard is not enabled,
                // replacing the reference held in permissionDialog.
                permissionDialog = new Dialog(this);
                permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                permissionDialog.setContentView(R.layout.custom_permission_popup);
                // Because the dialog is not cancelable, Back and touches outside it do not close
                // it; only the OK button's listener can act.
                permissionDialog.setCancelable(false);

                Button btnOk = permissionDialog.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new PermissionOkClickListener(this));
                permissionDialog.show();
            }


            // Resets the screen state, so the "Enable" branch above runs only if something sets it
            // again before the next resume.
            AppState.setScreenState("Splash");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The task is posted on both gaining and losing focus, since hasFocus is not checked.
        new Handler().postDelayed(new WindowFocusTask(this), 100);


    }

    public boolean isDefaultKeyboard() {
        String defaultInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return defaultInputMethod != null && defaultInputMethod.contains(getPackageName());
    }

    public void showInputMethodSettings() {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // When the user comes back from settings, onResume runs again and rechecks the enabled
        // list.
        startActivityForResult(intent, 0);
    }


    public void showInputMethodPicker() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the picker is shown only when a manager was
        // returned.
        if (inputManager != null) {
            inputManager.showInputMethodPicker();
        }
    }
}
