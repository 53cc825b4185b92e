/*
 * Wraps MainboardActivity.showServerPicker in a Runnable and binds the activity given at
 * construction, for code that takes a Runnable.
 */
package vpn.client.app.action;

import com.belteBex.apps.ui.MainboardActivity;

/** Opens the server picker of the main board. */
public class ServerPickerRunnable implements Runnable {
    private final MainboardActivity activity;

    public ServerPickerRunnable(MainboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainboardActivity.showServerPicker(activity);
    }
}
