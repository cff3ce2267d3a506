package com.veltatia.bangalivoicetypingkeyboard;

import android.app.Application;

import java.io.File;

/**
 * The application: sets the folder where chosen keyboard backgrounds are saved.
 */
public class mApp extends Application {

    // Saved backgrounds; its parent, the app's files folder, always exists.
    public static File backgroundDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the path is set; the folder itself is not created here.
        backgroundDir = new File(getFilesDir(), "backgrounds");
    }
}
