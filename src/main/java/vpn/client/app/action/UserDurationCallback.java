/*
 * Handles the user/durations reply as a MainboardActivity.ServerCallback. A found duration is
 * stored in preferences, and every other outcome ends in an alert and a VPN stop. The callback
 * keeps the credentials, so a failed endpoint is retried at the next index of activity.apiUrls
 * with this same callback. The retries walk the list until an endpoint answers or none is left.
 */
package vpn.client.app.action;

import android.util.Log;
import app.prefs.PreferenceUtils;
import com.belteBex.apps.ui.MainboardActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to user/durations. An accepted account keeps its expiry date and access token; any other answer
 * is shown and stops the VPN. Failures go on to the next endpoint; when none is left the VPN stops too.
 */
public class UserDurationCallback implements MainboardActivity.ServerCallback {
    private final MainboardActivity activity;
    private final String username;
    private final String password;

    public UserDurationCallback(MainboardActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onSuccess(String responseString, int position) {
        String message;
        try {
            JSONObject answer = new JSONObject(responseString);
            message = answer.getString("message");
            // Only this exact message counts as accepted; if the expiry_date or access_token key
            // is missing, a JSONException turns the reply into the "Unable to check" alert.
            if (message.equals("Duration Found")) {
                PreferenceUtils.getPreferences().edit()
                        .putString("belteBex_user_expiry_date", answer.getString("expiry_date"))
                        .putString("belteBex_user_login_access_token", answer.getString("access_token")).apply();
                return;
            }
        } catch (JSONException e) {
            message = "Unable to check your account: " + e.getMessage();
        }
        MainboardActivity.showAlert(activity, "Account", message);
        MainboardActivity.requestStop(activity);
    }

    @Override
    public void onFailure(int position, int statusCode, Throwable throwable, boolean removable, String url) {
        Log.i(MainboardActivity.logTag, "userDurations: " + position + " => " + statusCode);
        // With two endpoints, a failure at 0 retries at 1; a failure at 1 ends here, since 2 is
        // not below 2.
        if (position + 1 < activity.apiUrls.length()) {
            try {
                activity.fetchUserDurations(position + 1, username, password, this);
                return;
            } catch (JSONException e) {
                Log.i(MainboardActivity.logTag, "userDurations: " + e.getMessage());
            }
        }
        MainboardActivity.showAlert(activity, "Account", "Unable to check your account. please try again");
        MainboardActivity.requestStop(activity);
    }
}
