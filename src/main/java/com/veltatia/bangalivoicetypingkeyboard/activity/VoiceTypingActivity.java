/*
 * The permission button shows text read from the preferences and asks for RECORD_AUDIO through
 * AppPreferences.requestPermissionsCompat. The activity implements PermissionResultListener, so a
 * result delivered by the system and one replayed by PermissionRunnable both arrive at
 * onRequestPermissionsResult. That method stores "granted" or "denied", and the skip button stores
 * "skip". Both paths then go home.
 */
package com.veltatia.bangalivoicetypingkeyboard.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;

import com.veltatia.bangalivoicetypingkeyboard.R;

/**
 * The microphone step of setup (screen "permission"): asks for RECORD_AUDIO or lets the user
 * skip it, stores the outcome and goes home.
 */
public class VoiceTypingActivity extends AppCompatActivity implements AppPreferences.PermissionResultListener {

    /**
     * The only request code this screen acts on; results carrying any other code are ignored.
     */
    public static final int RECORD_AUDIO_REQUEST = 1;
    public AppPreferences preferenceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_typing);
        preferenceHelper = new AppPreferences(this);

        Button permissionButton = findViewById(R.id.btnPermission);
        permissionButton.setText(preferenceHelper.getPermissionText());
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.requestPermissionsCompat(VoiceTypingActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
            }
        });

        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceHelper.setSkip("skip");
                openHome();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, and the step stays open.
        if (requestCode == RECORD_AUDIO_REQUEST && grantResults.length > 0) {
            // One permission is requested, so only the first result is read.
            preferenceHelper.setPermission(grantResults[0] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
            openHome();
        }
    }

    /**
     * Finishing removes this step from the back stack, so Back from the home screen does not
     * return to it.
     */
    public void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
