package app.voice.keyboard.common;

import android.view.View;

import com.veltatia.bangalivoicetypingkeyboard.activity.TakePermission;

/**
 * The OK button of the "enable the keyboard" dialog: closes it and takes the enable step.
 */
public class PermissionOkClickListener implements View.OnClickListener {

    public TakePermission activity;

    public PermissionOkClickListener(TakePermission activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the dialog is not left showing when the user returns from settings.
        activity.permissionDialog.dismiss();
        new EnableContainerClickListener(activity).onClick(view);
    }
}
