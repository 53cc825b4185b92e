/*
 * A dialog button listener that finishes the activity given at construction, together with the
 * activities below it in the same task that share its affinity.
 */
package vpn.client.app.action;

import android.app.Activity;
import android.content.DialogInterface;

/** The exit dialog's yes: closes the app. */
public class CloseAppClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public CloseAppClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
    }
}
