/*
 * Shows activity_main, whose customise-themes button opens CustomThemeActivity through
 * SplashActivity's helper.
 */
package com.veltatia.bangalivoicetypingkeyboard.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veltatia.bangalivoicetypingkeyboard.R;

/**
 * The home screen once setup is done.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnCustomiseThemes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity and the target class are handed to the helper, which performs the
                // navigation itself.
                SplashActivity.showInterstitialAndNavigate(MainActivity.this, CustomThemeActivity.class);
            }
        });
    }
}
