/*
 * Main screen of a VPN client: it keeps a local table of servers fetched from a list of API base
 * URLs, lets the user pick a server and sign in by PIN or by username and password, turns the
 * chosen server's Base64 config into an OpenVPN profile and launches it. Endpoints come from
 * Firestore into preferences and are parsed into apiUrls in onCreate and onResume; reloadServers
 * and the other POST helpers walk that array by index until one endpoint answers.
 * fetchLocationInfo stores geo data, including the ASN that drives automatic server choice.
 * Connecting runs onConnectClick, importConfig, startVpn, then LaunchVPN, and VPN state comes back
 * through updateState, which switches layouts, timer and form. State is split between fields and
 * SharedPreferences keys reached through PreferenceUtils.
 */
package com.belteBex.apps.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.ads.AdLog;
import com.google.android.gms.internal.ads.InterstitialAdManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.Store;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.prefs.PreferenceUtils;
import com.belteBex.apps.DeviceUtils;

import vpn.client.app.action.CloseAppClickListener;
import vpn.client.app.action.ServerPickerRunnable;
import vpn.client.app.action.UserDurationCallback;
import vpn.client.app.database.ServerDatabase;
import vpn.client.app.dialog.ServerSearchDialog;
import vpn.client.app.model.entity.BlockedApp;
import vpn.client.app.model.entity.ServerInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both VpnStatus listener interfaces so the VPN core can push state names and traffic
 * counts here; the listeners are registered in onResume and removed in onPause, so updates only
 * arrive while the screen is in the foreground.
 */
public class MainboardActivity extends AppCompatActivity implements VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * Used as the log tag by most Log calls in this class.
     */
    public static String logTag = MainboardActivity.class.getSimpleName();
    // Initialize data
    public String configText = null;
    /**
     * Set in onConnectClick from the chosen server row and set again in importConfig from its name
     * argument.
     */
    public String profileName = null;
    /**
     * Rebuilt on every importConfig call as a reader over the decoded config text, together with
     * configStream.
     */
    public BufferedReader configReader;
    public InputStream configStream;
    /**
     * Created in onCreate and closed in onDestroy; holds the Servers table that reloadServers
     * replaces and that selection and connect read by server id.
     */
    public ServerDatabase serverDatabase;
    /**
     * Posts only keepAliveRunnable, while timerHandler carries only the run-time timer, so
     * stopTimer can clear every message on timerHandler without touching the keep-alive loop.
     */
    public Handler handler;
    public Handler timerHandler;
    // Update progress
    public ProgressBar serverLoadingBar;
    // Buttons
    public Button connectButton;
    public Button disconnectButton;
    public LinearLayout connectingLayout;
    public LinearLayout vpnStatusLayout;
    public LinearLayout notConnectedLayout;
    public LinearLayout connectedStatsLayout;
    public LinearLayout processingLayout;
    /**
     * Decoded in onCreate from a stored JSON object's "packages" field; stays null when nothing is
     * stored or the JSON fails to parse, which importConfig treats like an empty list.
     */
    public List<BlockedApp> blockedApps;
    /**
     * Holds the last list decoded from a "server/list" response; only non-empty lists are copied
     * into serverDatabase.
     */
    public List<ServerInfo> serverList;
    // Timer
    public TextView runTimeText;
    /**
     * Bound proxy to the OpenVPN service; null until onServiceConnected runs and again after a
     * disconnect, so stopVpn checks it before calling stopVPN.
     */
    public IOpenVPNServiceInternal vpnService;
    public RelativeLayout mainBoardLayout;
    public TextView fetchServerButton;
    public TextView exitButton;
    // Authentication
    public LinearLayout pinTab;
    public LinearLayout authTab;
    public LinearLayout selectedServerLayout;
    // Textbox
    public EditText pinField;
    public EditText usernameField;
    public EditText passwordField;
    public RadioGroup authTypeGroup;
    // Global Instance
    public VpnProfile vpnProfile = null;
    // Advertise
    public InterstitialAd interstitialAd;
    /**
     * Base URLs of the server API, tried in index order starting at 0. Paths such as "server/list"
     * are appended by plain string concatenation, so each entry must already end where a path can
     * follow. Stays at its previous value (null at first) when the stored string does not parse.
     */
    public JSONArray apiUrls;
    /**
     * Shared by reloadServers and loadEndpointsFromFirestore; each finishing path checks isShowing
     * before dismissing, so a dismiss is never attempted on a hidden dialog.
     */
    public ProgressDialog progressDialog;
    public Random random;
    /**
     * Read by the timer runnable in startTimer; the chain reposts itself only while this is false.
     */
    public boolean timerStopped = false;
    /**
     * Delay in milliseconds both before the first timer tick and between ticks.
     */
    public int timerInterval = 1000;
    /**
     * Debounce timestamps in SystemClock.elapsedRealtime milliseconds, one per button; a click
     * within 1000 ms of the last accepted one is ignored. Starting at 0 lets the first click
     * through.
     */
    public long lastFetchClickTime = 0;
    public long lastConnectClickTime = 0;
    public long lastStopClickTime = 0;
    public long lastDisconnectClickTime = 0;


    //intent services
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface so stopVpn can call stopVPN across the
            // process boundary.
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so stopVpn skips the remote call instead of using a dead binder.
            vpnService = null;
        }
    };
    /**
     * Result channel shared by all POST helpers. position is the apiUrls index that was tried, so
     * a handler can move on to position + 1; removable and url are passed back so a failure
     * handler can resend the same request.
     */
    public interface ServerCallback {
        void onSuccess(String responseString, int position);
        void onFailure(int position, int statusCode, Throwable throwable, boolean removable, String url);
    }

    /**
     * Default Firestore instance, used only by loadEndpointsFromFirestore.
     */
    public FirebaseFirestore firestore;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars while letting the layout extend under them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(com.belteBex.v4vpn.R.layout.activity_main);

        // Default Firestore instance
        firestore = FirebaseFirestore.getInstance();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        random = new Random();

        // The blocked-app preference is a JSON object whose "packages" member holds a JSON array
        // as a string; org.json pulls that string out and Gson turns it into BlockedApp objects.
        if (PreferenceUtils.getPreferences().getString("belteBex_ALL_BLOCKED_APP_ID", null) != null) {
            try {
                JSONObject obj = new JSONObject(PreferenceUtils.getPreferences().getString("belteBex_ALL_BLOCKED_APP_ID", null));
                // The anonymous TypeToken subclass keeps the generic ArrayList<BlockedApp> type at
                // runtime so Gson can build the right element type.
                Type type = new TypeToken<ArrayList<BlockedApp>>() {
                }.getType();
                blockedApps = new Gson().fromJson(obj.getString("packages"), type);
            } catch (JSONException e) {
                Log.i(logTag, "onCreate:_packagesAppsBlock " + e.getMessage());
            }
        }

        serverDatabase = new ServerDatabase(getApplicationContext());
        handler = new Handler();
        timerHandler = new Handler();

        // Checks the Firebase instance ID: the stored token is read and a sync is started only
        // when tokenNeedsRefresh says so; the log line may print null when no token is stored yet.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        FirebaseInstanceId.checkRequiredOptions(instanceId.app);
        Store.Token iidToken = instanceId.getStoredToken();
        if (instanceId.tokenNeedsRefresh(iidToken)) {
            instanceId.startSync();
        }
        Log.i(logTag, "FirebaseInstanceId: " + Store.Token.getTokenOrNull(iidToken));

        ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtVersion)).setText("Version: 2.2.6");
        mainBoardLayout = (RelativeLayout) findViewById(com.belteBex.v4vpn.R.id.main_board);
        authTypeGroup = (RadioGroup) findViewById(com.belteBex.v4vpn.R.id.authTypeGroup);
        pinTab = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.pintTabFrom);
        authTab = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.authTabFrom);
        pinField = (EditText) findViewById(com.belteBex.v4vpn.R.id.txtPIN);
        usernameField = (EditText) findViewById(com.belteBex.v4vpn.R.id.txtUserName);
        passwordField = (EditText) findViewById(com.belteBex.v4vpn.R.id.txtPassword);
        selectedServerLayout = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.selectedSererChose);
        connectButton = (Button) findViewById(com.belteBex.v4vpn.R.id.btnConnect);
        disconnectButton = (Button) findViewById(com.belteBex.v4vpn.R.id.btnDisConnect);
        connectingLayout = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.connectingVPN);
        vpnStatusLayout = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.vpnStatusView);
        notConnectedLayout = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.connectStatsNotConnect);
        connectedStatsLayout = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.connectStatsConnect);
        processingLayout = (LinearLayout) findViewById(com.belteBex.v4vpn.R.id.connectStatsProcessing);
        serverLoadingBar = (ProgressBar) findViewById(com.belteBex.v4vpn.R.id.serverLoadingProgress);
        fetchServerButton = (TextView) findViewById(com.belteBex.v4vpn.R.id.btnServerFetch);
        exitButton = (TextView) findViewById(com.belteBex.v4vpn.R.id.btnExit);

        // LET SET PIN AUTH AND TAB OFF FIRST DEFAULT AND UPDATE ON-CREATE
        if (PreferenceUtils.getPreferences().getString("belteBex_last_tab_selected", "AUTH").equals("PIN")) {
            // Child order in authTypeGroup matters: index 0 is checked for the saved "PIN" tab and
            // index 1 otherwise, with "AUTH" as the default for first launch.
            RadioButton firstRadioButton = (RadioButton) authTypeGroup.getChildAt(0);
            firstRadioButton.setChecked(true);
        } else {
            RadioButton secondRadioButton = (RadioButton) authTypeGroup.getChildAt(1);
            secondRadioButton.setChecked(true);
        }

        // The tab shown follows the label of the checked button, upper-cased, not the saved
        // preference, so it stays consistent with what the radio group displays.
        if (((RadioButton) findViewById(authTypeGroup.getCheckedRadioButtonId())).getText().toString().toUpperCase().equals("PIN")) {
            setAuthTabVisible(true);
        } else {
            setAuthTabVisible(false);
        }

        //If click Exit
        exitButton.setOnClickListener(view -> {
            // Refreshing the last-count time keeps onResume from reloading servers if the user
            // returns within 9 seconds.
            PreferenceUtils.setOnResumeLastCountTime(SystemClock.elapsedRealtime());
            AlertDialog.Builder builder = new AlertDialog.Builder(MainboardActivity.this);
            // Confirmation dialog; only the positive button acts, through CloseAppClickListener,
            // while the negative button just closes the dialog.
            builder.setTitle("Closing " + (getResources().getString(com.belteBex.v4vpn.R.string.app))).setMessage("Are you sure you want to close this apps").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new CloseAppClickListener(this)).setNegativeButton(android.R.string.no, null).show();
        });

        // Registered after the initial setChecked call, so restoring the tab does not fire
        // onAuthTypeChanged and rewrite the saved preference.
        authTypeGroup.setOnCheckedChangeListener(this::onAuthTypeChanged);

        // API
        try {
            // The stored endpoints string must be a JSON array of base URLs; a parse failure is
            // logged and apiUrls keeps its earlier value.
            apiUrls = new JSONArray(PreferenceUtils.getAllApiEndpoints());
        } catch (JSONException e) {
            Log.i(logTag, "multiURLAPIArray: " + e.getMessage());
        }

        // LETS CHECK LAST SAVED SERVER SAVED..
        if (serverDatabase.getAllServers().size() > 0 && PreferenceUtils.getCurrentSelectServerPosition() > -1) {
            try {
                if (serverDatabase.getServersById(String.valueOf(PreferenceUtils.getCurrentSelectServerPosition())).size() > 0) {
                    ServerInfo server = serverDatabase.getServersById(String.valueOf(PreferenceUtils.getCurrentSelectServerPosition())).get(0);
                    //IMAGE
                    Bitmap flag = loadFlagBitmap(this, "flag/" + server.flag + ".png");
                    if (flag != null) {
                        ImageView flagView = (ImageView) findViewById(com.belteBex.v4vpn.R.id.flagCurrentServer);
                        flagView.setImageBitmap(flag);
                    }

                    ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtLabelName)).setText(server.name);
                    ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtCountryName)).setText(server.country);
                }
            } catch (Exception e) {
                Log.i(logTag, "onCreate: " + e.getMessage());
            }
        }

        selectedServerLayout.setOnClickListener(view -> {
                // Posted on a new Handler with a 100 ms delay rather than run inline in the click.
                new Handler().postDelayed(new ServerPickerRunnable(this), 100);
        });

        // Form
        if (PreferenceUtils.getUserUsername() != null) {
            usernameField.setText(PreferenceUtils.getUserUsername());
            passwordField.setText(PreferenceUtils.getPreferences().getString("belteBex_user_password", null));
        }

        if (PreferenceUtils.getUserPinNumber() != null) {
            pinField.setText(PreferenceUtils.getUserPinNumber());
        }

        fetchServerButton.setOnClickListener(view -> {
            // Counts as user activity for the 9 second reload window checked in onResume.
            PreferenceUtils.setOnResumeLastCountTime(SystemClock.elapsedRealtime());
            /*
             * DEBOUNCING
             * Preventing view is clicked multiple times
             * */
            if (SystemClock.elapsedRealtime() - lastFetchClickTime < 1000) {
                Toast.makeText(this, "reload configuration.", Toast.LENGTH_LONG).show();
                return;
            }
            lastFetchClickTime = SystemClock.elapsedRealtime();
            // reloadServers touches the progress dialog and views, so it is queued on the UI
            // thread.
            runOnUiThread(this::reloadServers);
        });

        // A long press loads the endpoint list from Firestore; returning false means the long
        // click is not reported as consumed.
        fetchServerButton.setOnLongClickListener(this::loadEndpointsFromFirestore);

        connectButton.setOnClickListener(this::onConnectClick);

        // DISCONNECT
        connectingLayout.setOnClickListener(v -> {
            // Tapping the connecting layout cancels an attempt in progress; it is debounced
            // separately from the other buttons.
            PreferenceUtils.setOnResumeLastCountTime(SystemClock.elapsedRealtime());
            /*
             * DEBOUNCING
             * Preventing view is clicked multiple times
             * */
            if (SystemClock.elapsedRealtime() - lastStopClickTime < 1000) {
                return;
            } else lastStopClickTime = SystemClock.elapsedRealtime(); // stop
            // LETS DISCONNECT
            // _disconnectVPN
            try {
                // If the first stopVpn throws, it is called once more and a second failure is only
                // logged.
                stopVpn();
            } catch (Exception e) {
                try {
                    stopVpn();
                } catch (Exception e1) {
                    Log.i(logTag, "onCreate:_disconnectVPN: " + e1.getMessage());
                }
            }
        });


        // Debounced disconnect; the interstitial is shown 1 second after stopVpn has been called.
        disconnectButton.setOnClickListener(v -> {
            /*
             * DEBOUNCING
             * Preventing view is clicked multiple times
             * */
            if (SystemClock.elapsedRealtime() - lastDisconnectClickTime < 1000) {
                return;
            } else lastDisconnectClickTime = SystemClock.elapsedRealtime(); // STOP

            stopVpn();

            new Handler().postDelayed(this::showInterstitialAd, 1000);
        });

        // The interstitial is requested once here; showInterstitialAd only displays it when the ad
        // reports ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads the API endpoints stored in Cloud Firestore and saves them.
     */
    public boolean loadEndpointsFromFirestore(View view) {

        progressDialog.setMessage("please wait.....");
        progressDialog.show();
        // Label firestore data
        String collectionPath = "serversEndpoint";
        // get collection firestore data, then its document
        DocumentReference document = firestore.collection(collectionPath).document("platinum");
        // Read the document once
        Task task = document.get();
        // Runs on the main thread after the read finishes, on success or failure; both branches
        // reach the dismiss at the end.
        OnCompleteListener onComplete = completedTask -> {
            if (completedTask.isSuccessful()) {
                Map<String, Object> data = ((DocumentSnapshot) completedTask.getResult()).getData();
                String endpoints = null;
                if (data.get("endpoint") != null) {
                    endpoints = new Gson().toJson(data.get("endpoint"));
                }
                PreferenceUtils.setAllApiEndpoints(endpoints);
                Toast.makeText(getApplicationContext(), "Successfully  collection stored. :)", Toast.LENGTH_LONG).show();
            } else {
                Log.w(logTag, "Error getting documents.", completedTask.getException());
            }
            // clean
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        };
        task.addOnCompleteListener(onComplete);
        // False leaves the long click unconsumed for the view system.
        return false;
    }

    /**
     * Locks or unlocks the sign-in form. The server row and the text fields are made non-focusable
     * and non-clickable rather than disabled, while the radio buttons are disabled outright.
     * updateState passes false while connecting and true once the VPN is down; refreshDuration
     * also passes false.
     */
    public final void setFormEnabled(boolean enabled) {

        if (enabled) {
            selectedServerLayout.setFocusable(true);
            selectedServerLayout.setClickable(true);

            pinField.setFocusable(true);
            pinField.setFocusableInTouchMode(true);
            pinField.setClickable(true);

            usernameField.setFocusable(true);
            usernameField.setFocusableInTouchMode(true);
            usernameField.setClickable(true);

            passwordField.setFocusable(true);
            passwordField.setFocusableInTouchMode(true);
            passwordField.setClickable(true);

            for (int i = 0; i < authTypeGroup.getChildCount(); i++) {
                authTypeGroup.getChildAt(i).setEnabled(true);
            }

        } else {
            selectedServerLayout.setFocusable(false);
            selectedServerLayout.setClickable(false);

            pinField.setFocusable(false);
            pinField.setFocusableInTouchMode(false);
            pinField.setClickable(false);

            usernameField.setFocusable(false);
            usernameField.setFocusableInTouchMode(false);
            usernameField.setClickable(false);

            passwordField.setFocusable(false);
            passwordField.setFocusableInTouchMode(false);
            passwordField.setClickable(false);


            for (int i = 0; i < authTypeGroup.getChildCount(); i++) {
                authTypeGroup.getChildAt(i).setEnabled(false);
            }
        }

    }


    /**
     * POSTs to apiUrls[position] + "server/list" with the stored access token, vpn_type "open_vpn"
     * and the stored MAC address. Timeouts are 2 seconds with one retry. Success and failure both
     * report the same position; failures always say removable true with a null url. An index
     * outside apiUrls makes JSONArray.get throw JSONException before any request is sent.
     */
    public void fetchServerList(int position, final ServerCallback callback) throws JSONException {
        // Marks activity so an onResume within the next 9 seconds does not start another reload.
        PreferenceUtils.setOnResumeLastCountTime(SystemClock.elapsedRealtime());
        String url = apiUrls.get(position) + "server/list";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(2000);
        asyncHttpClient.setConnectTimeout(2000);
        asyncHttpClient.setMaxRetriesAndTimeout(1, 2000);

        RequestParams requestParams = new RequestParams();
        requestParams.put("token", PreferenceUtils.getPreferences().getString("belteBex_user_login_access_token", null));
        requestParams.put("vpn_type", "open_vpn");
        requestParams.put("mac_address", PreferenceUtils.getMacAddressNetWifi());

        // Asks intermediaries not to answer from a cache, so every reload sees the server's
        // current list.
        asyncHttpClient.addHeader("Cache-Control", "no-cache");
        // Call Server List API
        asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                callback.onSuccess(res, position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                callback.onFailure(position, statusCode, t, true, null);
            }
        });
    }


    /**
     * With removable true, url is a path appended to apiUrls[position] and the access token is
     * sent; with false, url is used as a full address and the body is empty. Both flags and the
     * original url are handed to onFailure so the caller can resend. Timeouts are 3 seconds and
     * retries are off.
     */
    public final void postWithCallback(boolean removable, String url, int position, final ServerCallback callback) throws JSONException {
        String requestUrl = url;
        if (removable) {
            requestUrl = apiUrls.get(position) + url;
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(3000);
        asyncHttpClient.setConnectTimeout(3000);
        asyncHttpClient.setMaxRetriesAndTimeout(0, 3000);

        RequestParams requestParams = new RequestParams();

        if (removable) {
            requestParams.put("token", PreferenceUtils.getPreferences().getString("belteBex_user_login_access_token", null));
        }
        asyncHttpClient.addHeader("Cache-Control", "no-cache");
        asyncHttpClient.post(requestUrl, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                callback.onSuccess(res, position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                callback.onFailure(position, statusCode, t, removable, url);
            }
        });
    }


    /**
     * POSTs the VPN credentials and stored MAC address to apiUrls[position] + "user/durations"
     * with 3 second timeouts and no retries; as in fetchServerList, failures report removable true
     * and a null url.
     */
    public final void fetchUserDurations(int position, String username, String password, final
    ServerCallback callback) throws JSONException {
        String url = apiUrls.get(position) + "user/durations";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(3000);
        asyncHttpClient.setConnectTimeout(3000);
        asyncHttpClient.setMaxRetriesAndTimeout(0, 3000);

        RequestParams requestParams = new RequestParams();
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("mac_address", PreferenceUtils.getMacAddressNetWifi());

        asyncHttpClient.addHeader("Cache-Control", "no-cache");
        // Call User Durations API
        asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                callback.onSuccess(res, position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                callback.onFailure(position, statusCode, t, true, null);
            }
        });
    }

    /**
     * Picker callback. The server is taken from getAllServers by index, not from item, so the
     * index must match the order of that list. The server's id, not the index, is saved as the
     * current selection, and the dialog is dismissed even when lookup or display fails.
     */
    public void onServerPicked(j.a.a.c.b dialog, ServerInfo item, int index) {
        try {
            ServerInfo selectedServer = serverDatabase.getAllServers().get(index);
            // Saved new selected servers
            PreferenceUtils.setCurrentSelectServerPosition(selectedServer.id);

            //IMAGE
            Bitmap flag = loadFlagBitmap(this, "flag/" + selectedServer.flag + ".png");
            if (flag != null) {
                ImageView flagView = (ImageView) findViewById(com.belteBex.v4vpn.R.id.flagCurrentServer);
                flagView.setImageBitmap(flag);
            }
            ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtLabelName)).setText(selectedServer.name);
            ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtCountryName)).setText(selectedServer.country);

        } catch (Exception e) {
            Log.i(logTag, "getPopUpServers: " + e.getMessage());
        }
        dialog.dismiss();
    }

    /**
     * Runs after a CONNECTED state: locks the form and shows the expiry text stored under the user
     * expiry key, or clears it when nothing is stored.
     */
    public void refreshDuration() {
        setFormEnabled(false);
        ((TextView) findViewById(com.belteBex.v4vpn.R.id.textDuration)).setText(PreferenceUtils.getPreferences().getString("belteBex_user_expiry_date", null));
    }


    /**
     * Saves "PIN" or "AUTH" for onCreate to restore and switches the visible tab; the choice is
     * made from the checked button's upper-cased label.
     */
    public void onAuthTypeChanged(RadioGroup group, int checkedId) {
        RadioButton checkedRadioButton = findViewById(checkedId);
        String optionSelected = checkedRadioButton.getText().toString().toUpperCase();
        if (optionSelected.equals("PIN")) {
            PreferenceUtils.getPreferences().edit().putString("belteBex_last_tab_selected", "PIN").apply();
            setAuthTabVisible(true);
        } else {
            setAuthTabVisible(false);
            PreferenceUtils.getPreferences().edit().putString("belteBex_last_tab_selected", "AUTH").apply();
        }
    }

    /**
     * Reloads the server table from the first API endpoint that answers. Every exit path dismisses
     * the progress dialog shown at the start. A network check and a stored MAC address are
     * required before any request, because the request body carries the MAC.
     */
    public void reloadServers() {

        // show dialog
        progressDialog.setMessage("please wait.");
        progressDialog.show();

        // Without Wi-Fi or mobile data nothing is requested and the table is left unchanged.
        if (!isNetworkAvailable()) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.i(logTag, "serverCall: " + "networkLocationInfoAPI: " + "No Internet");
            Toast.makeText(getApplicationContext(), "No Internet. please check your data or internet connection", Toast.LENGTH_LONG).show();
            return;
        } else {
            if (PreferenceUtils.getMacAddressNetWifi() != null) {
                // Held in an array so the anonymous callback can change it; one counter covers
                // every endpoint tried during this reload.
                final int[] failureCount = {0};
                try {
                    // Starts at endpoint 0; moving on is done by calling fetchServerList again
                    // with this same callback and position + 1.
                    fetchServerList(0, new ServerCallback() {
                        @Override
                        public void onSuccess(String responseString, int position) {
                            try {
                                JSONObject answer = new JSONObject(responseString);
                                // A usable answer has "message" equal to "Server Found" and a
                                // "servers" string holding a JSON array of ServerInfo; any other
                                // message falls through to the failure toast below without
                                // touching the database.
                                if (answer.getString("message").equals("Server Found")) {
                                    Type type = new TypeToken<ArrayList<ServerInfo>>() {
                                    }.getType();
                                    serverList = new Gson().fromJson(answer.getString("servers"), type);
                                    // An empty list also falls through, so the existing table is
                                    // only replaced by a non-empty one.
                                    if (serverList.size() > 0) {
                                        // DATABASE CLEARED
                                        SQLiteDatabase db = serverDatabase.getWritableDatabase();
                                        try {
                                            db.delete("Servers", null, null);
                                            db.close();
                                        } catch (Exception e) {
                                            Log.w("App:", e);
                                        }
                                        Iterator<ServerInfo> iterator = serverList.iterator();

                                        while (iterator.hasNext()) {
                                            ServerInfo server = iterator.next();

                                            // Inserts new ids and updates known ones; if the check
                                            // or insert throws, an update is tried instead.
                                            try {
                                                if (!serverDatabase.hasServer(server.id)) {
                                                    serverDatabase.addServer(server);
                                                } else serverDatabase.updateServer(server.id, server);
                                            } catch (Exception e) {
                                                serverDatabase.updateServer(server.id, server);
                                            }
                                        }

                                        // Pick a server that suits the current network
                                        if (!VpnStatus.isVPNActive() && PreferenceUtils.getGeoAsnNumber() != null) {
                                            if (getNetworkType(MainboardActivity.this).equals("wifi")) {
                                                if (PreferenceUtils.getGeoAsnNumber().equals("15802")) {
                                                    try {
                                                        selectRandomServer("DU_W", "DU");
                                                    } catch (Exception e) {
                                                        Log.i(logTag, "onSuccess: 15802" + e.getMessage());
                                                    }
                                                } else if (PreferenceUtils.getGeoAsnNumber().equals("5384")) {
                                                    try {
                                                        selectRandomServer("ETIS_W", "ETIS");
                                                    } catch (Exception e) {
                                                        Log.i(logTag, "onSuccess: 5384" + e.getMessage());
                                                    }
                                                } else {
                                                    try {
                                                        selectRandomServer("no_country_code", "no_country_code");
                                                    } catch (Exception e) {
                                                        Log.i(logTag, "onSuccess: randomOne " + e.getMessage());
                                                    }
                                                }
                                            } else {
                                                if (PreferenceUtils.getGeoAsnNumber().equals("15802")) {
                                                    Log.i(logTag, "onSuccess: " + "DU");
                                                    try {
                                                        selectRandomServer("DU", "DU_W");
                                                    } catch (Exception e) {
                                                        Log.i(logTag, "onSuccess: " + e.getMessage());
                                                    }
                                                } else if (PreferenceUtils.getGeoAsnNumber().equals("5384")) {
                                                    Log.i(logTag, "onSuccess: " + "ETIS");
                                                    try {
                                                        selectRandomServer("ETIS", "ETIS_W");
                                                    } catch (Exception e) {
                                                        Log.i(logTag, "onSuccess: " + e.getMessage());
                                                    }
                                                } else {
                                                    try {
                                                        selectRandomServer("no_country_code", "no_country_code");
                                                    } catch (Exception e) {
                                                        Log.i(logTag, "onSuccess: " + e.getMessage());
                                                    }
                                                }
                                            }
                                        }

                                        Toast.makeText(getApplicationContext(), "Successfully  reloaded : ", Toast.LENGTH_LONG).show();

                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        // Returning here skips the "unable to servers" toast
                                        // reserved for bad answers.
                                        return;
                                    }
                                }

                                Toast.makeText(getApplicationContext(), "unable to servers: contact your services provider.", Toast.LENGTH_LONG).show();
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();

                            } catch (JSONException e) {
                                // A body that is not the expected JSON counts as a bad endpoint:
                                // the next index is tried while one remains, otherwise the user is
                                // told and the dialog closes.
                                if (position + 1 < apiUrls.length()) {
                                    try {
                                        fetchServerList((position + 1), this);
                                    } catch (JSONException e1) {
                                        Log.i(logTag, "onSuccess: JSONException" + e1.getMessage());
                                        if (progressDialog.isShowing()) {
                                            Toast.makeText(MainboardActivity.this, "JSONException: " + e1.getMessage(), Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                        }
                                    }
                                } else if (progressDialog.isShowing()) {
                                    Toast.makeText(getApplicationContext(), "unable to servers: contact your services provider.", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int position, int statusCode, Throwable throwable,
                                              boolean removable, String url) {
                            Log.i(logTag, "onFailure: " + "-> " + position + " => " + statusCode + " = " + new Gson().toJson(throwable));
                            // A status of 0 means no HTTP status was received. Each such failure
                            // raises the shared counter, and the third one ends the whole reload:
                            // with endpoints 0 and 1 failing with 0, the next two are still tried,
                            // and a third zero-status failure resets the counter, closes the
                            // dialog and stops.
                            if (statusCode == 0) {
                                //For first two iteration
                                failureCount[0]++;
                                if (statusCode == 0) {
                                    if (failureCount[0] > 2) {

                                        failureCount[0] = 0;
                                        Log.i(logTag, "onFailure: " + "Check your internet connection");
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(), " " + "Check your internet connection bandwidth.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                            // Check if Status code is not equals 302
                            if (statusCode != 302) {
                                // Check if After Click count position still we have API to call else break
                                if (position + 1 < apiUrls.length()) {
                                    try {
                                        fetchServerList((position + 1), this);
                                    } catch (JSONException e) {
                                        Log.i(logTag, "onFailure: JSONException " + e.getMessage());
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Unable to Server API: Please Contact your services provider.", Toast.LENGTH_LONG).show();
                                    // stop
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } else {
                                // A 302 ends the reload at once with no further endpoints tried.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), " " + "Check your internet connection bandwidth.", Toast.LENGTH_LONG).show();
                                Log.i(logTag, "onFailure: " + 302 + ":  Check your internet connection");
                            }
                        }

                    });
                } catch (JSONException e) {
                    // Reached only when the first call cannot read index 0, for example when
                    // apiUrls is empty.
                    Log.i(logTag, "serverCall: " + e.getMessage());
                    // stop dialog box
                    if (progressDialog.isShowing()) {
                        Toast.makeText(this, "serverFetch: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "MAC address is not define. please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Chooses a server at random: uniformly from preferredGroup if it has rows, otherwise from
     * fallbackGroup, otherwise from all servers; a group with 3 rows gives nextInt(3), so index 0,
     * 1 or 2. The chosen id is saved as the selection and the header is updated. An empty table
     * leaves everything unchanged, and each group size is queried again for every use.
     */
    public void selectRandomServer(String preferredGroup, String fallbackGroup) {
        Log.i(logTag, "randSelectedServer: " + preferredGroup + " => " + fallbackGroup);

        if (serverDatabase.getAllServers().size() > 0) {
            ServerInfo selectedServer;
            if (serverDatabase.getServersByGroup(preferredGroup).size() > 0) {
                selectedServer = serverDatabase.getServersByGroup(preferredGroup).get(new Random().nextInt(serverDatabase.getServersByGroup(preferredGroup).size()));
            } else if (serverDatabase.getServersByGroup(fallbackGroup).size() > 0) {
                selectedServer = serverDatabase.getServersByGroup(fallbackGroup).get(new Random().nextInt(serverDatabase.getServersByGroup(fallbackGroup).size()));
            } else {
                selectedServer = serverDatabase.getAllServers().get(new Random().nextInt(serverDatabase.getAllServers().size()));
            }
            // Saved IDs
            PreferenceUtils.setCurrentSelectServerPosition(selectedServer.id);
            Bitmap flag = loadFlagBitmap(getApplicationContext(), "flag/" + selectedServer.flag + ".png");
            if (flag != null) {
                ImageView flagView = (ImageView) MainboardActivity.this.findViewById(com.belteBex.v4vpn.R.id.flagCurrentServer);
                flagView.setImageBitmap(flag);
            }
            ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtLabelName)).setText(selectedServer.name);
            ((TextView) findViewById(com.belteBex.v4vpn.R.id.txtCountryName)).setText(selectedServer.country);
        }
    }


    /**
     * Shows "country, host, isp" with a leading space in the ISP line; fetchLocationInfo calls it
     * first with cached values and again after fresh ones arrive.
     */
    public void showIspInfo(String country, String host, String isp) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(country).append(", ").append(host).append(", ").append(isp);
        ((TextView) findViewById(com.belteBex.v4vpn.R.id.currentISPInfo)).setText(" " + stringBuilder.toString());
    }

    /**
     * Only an active Wi-Fi or mobile connection counts as available; any other type, or no active
     * network, gives false.
     */
    public final boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the user's location data. The progress bar is shown only while no VPN is active;
     * cached country, IP and ISP are shown before the request so the line is never blank, then an
     * absolute geolocation address is POSTed through postWithCallback with removable false.
     */
    public void fetchLocationInfo() {
        if (!VpnStatus.isVPNActive()) {
            serverLoadingBar.setVisibility(View.VISIBLE);
        }

        if (!isNetworkAvailable()) {
            Log.i(logTag, "networkLocationInfoAPI: " + "No Internet");
            return;
        } else {
            // LET FETCH FROM LAST FETCH
            // getting last update user geo in get shared preferences
            String lastCountryName = PreferenceUtils.getPreferences().getString("belteBex_geo_country_name",
                    "Country name");
            String lastHostName = PreferenceUtils.getPreferences().getString("belteBex_geo_host_name",
                    "IP");
            String lastIspName = PreferenceUtils.getPreferences().getString("belteBex_geo_isp_name", "ISP");
            showIspInfo(lastCountryName, lastHostName, lastIspName);

            // Counter shared by every resend of this lookup. Each non-302 failure raises it; the
            // first two resend the same url, and the third resets it, hides the bar and stops, so
            // at most three attempts are made.
            final int[] failureCount = {0};
            try {
                postWithCallback(false, "https://tools.keycdn.com/geo.json", 0, new ServerCallback() {
                    @Override
                    public void onFailure(int position, int statusCode, Throwable throwable,
                                          boolean removable, String url) {
                        Log.i(logTag, "onFailure: ==" + position + " " + statusCode + " " + throwable.getMessage() +
                                " == ");
                        String message = "onFailure: Check your internet connection";
                        if (statusCode != 302) {
                            //For first two iteration
                            failureCount[0]++;
                            if (failureCount[0] > 2) {
                                // Reset count
                                failureCount[0] = 0;

                                serverLoadingBar.setVisibility(View.GONE);
                                Log.i(logTag, message);
                                return;
                            }
                        }
                        // Check if Status code is not equals 302
                        if (statusCode != 302) {
                            try {
                                // Resends with the same callback and the url passed back in
                                // onFailure, which for removable false is the full address.
                                postWithCallback(false, url, 0, this);
                                return;
                            } catch (JSONException e) {
                                message = "onFailure: " + e.getMessage();
                            }
                        } else {
                            // A 302 hides the progress bar without another attempt.
                            serverLoadingBar.setVisibility(View.GONE);
                        }
                        Log.i(logTag, message);
                    }

                    @Override
                    public void onSuccess(String responseString, int position) {

                        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used on
                        // the failure paths.
                        serverLoadingBar.setVisibility(View.INVISIBLE);
                        try {
                            // The response must contain data.geo with country_name, ip, isp and
                            // asn; any missing key throws JSONException, which is only logged, and
                            // the values are saved before the screen is refreshed from
                            // preferences.
                            JSONObject geo = new JSONObject(responseString)
                                    .getJSONObject("data")
                                    .getJSONObject("geo");

                            String countryName = geo.getString("country_name");
                            PreferenceUtils.getPreferences().edit().putString("belteBex_geo_country_name", countryName).apply();
                            // Let updated after fetch also
                            String hostName = geo.getString("ip");
                            PreferenceUtils.getPreferences().edit().putString("belteBex_geo_host_name", hostName).apply();
                            String ispName = geo.getString("isp");
                            PreferenceUtils.getPreferences().edit().putString("belteBex_geo_isp_name", ispName).apply();
                            // set asn number
                            String asnNumber = geo.getString("asn");
                            // Saved before the choice below, which compares
                            // PreferenceUtils.getGeoAsnNumber() against "15802" and "5384".
                            PreferenceUtils.getPreferences().edit().putString("belteBex_geo_asn_number", asnNumber).apply();
                            //Saved after fetch
                            showIspInfo(PreferenceUtils.getPreferences().getString("belteBex_geo_country_name", "Country name"),
                                    PreferenceUtils.getPreferences().getString("belteBex_geo_host_name", "IP"),
                                    PreferenceUtils.getPreferences().getString("belteBex_geo_isp_name", "ISP"));
                            // While a VPN is active the new geo data is shown, but the last-sync
                            // ASN and the server selection are left alone.
                            if (VpnStatus.isVPNActive()) {
                                return;
                            }
                            //if not save asn number to compare last change
                            PreferenceUtils.getPreferences().edit().putString("belteBex_geo_asn_number_last_sync", asnNumber).apply();
                            //  Random one for wifi and mobile for d/u and etis
                            if (getNetworkType(MainboardActivity.this).equals("wifi")) {
                                if (PreferenceUtils.getGeoAsnNumber().equals("15802")) {
                                    try {
                                        selectRandomServer("DU_W", "DU");
                                    } catch (Exception e) {
                                        Log.i(logTag, "onSuccess: 15802" + e.getMessage());
                                    }
                                } else if (PreferenceUtils.getGeoAsnNumber().equals("5384")) {
                                    try {
                                        selectRandomServer("ETIS_W", "ETIS");
                                    } catch (Exception e) {
                                        Log.i(logTag, "onSuccess: 5384" + e.getMessage());
                                    }
                                } else {
                                    try {
                                        selectRandomServer("no_country_code", "no_country_code");
                                    } catch (Exception e) {
                                        Log.i(logTag, "onSuccess: randomOne " + e.getMessage());
                                    }
                                }
                            } else {
                                if (PreferenceUtils.getGeoAsnNumber().equals("15802")) {
                                    Log.i(logTag, "onSuccess: " + "DU");
                                    try {
                                        selectRandomServer("DU", "DU_W");
                                    } catch (Exception e) {
                                        Log.i(logTag, "onSuccess: " + e.getMessage());
                                    }

                                } else if (PreferenceUtils.getGeoAsnNumber().equals("5384")) {
                                    Log.i(logTag, "onSuccess: " + "ETIS");
                                    try {
                                        selectRandomServer("ETIS", "ETIS_W");
                                    } catch (Exception e) {
                                        Log.i(logTag, "onSuccess: " + e.getMessage());
                                    }
                                } else {
                                    try {
                                        selectRandomServer("no_country_code", "no_country_code");
                                    } catch (Exception e) {
                                        Log.i(logTag, "onSuccess: " + e.getMessage());
                                    }
                                }
                            } // Last else
                        } catch (JSONException e) {
                            Log.i(logTag, "onSuccess: " + e.getMessage());
                        }

                    } // Outer onSuccess
                });
            } catch (JSONException e) {
                serverLoadingBar.setVisibility(View.INVISIBLE);
                Log.i(logTag, "networkLocationInfoAPI: JSONException: " + e.getMessage());
            }
        }

    }


    /**
     * Static entry point that lets code holding an instance, such as a listener class, stop the
     * VPN.
     */
    public static void requestStop(MainboardActivity activity) {
        activity.stopVpn();
    }


    /**
     * Asks the ad's remote manager whether the interstitial is ready and shows it only then; if
     * there is no remote manager or the call fails, nothing is shown and the failure is logged.
     */
    public final void showInterstitialAd() {
        // Show the ad if it's ready.
        InterstitialAdManager adManager = interstitialAd.manager;
        boolean loaded = false;
        try {
            if (adManager.remoteManager != null) {
                loaded = adManager.remoteManager.isReady();
            }
        } catch (RemoteException ex) {
            AdLog.error("#007 Could not call remote method.", ex);
        }
        if (loaded) {
            interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh ALL SERVERS USER RESUME
        long sinceLastCount = SystemClock.elapsedRealtime() - PreferenceUtils.getPreferences().getLong("belteBex_on_resume_last_count_time", 0);
        // Check if last saved time exceeded 9 seconds and fetchServers exactly call.
        if (sinceLastCount < 9000) {
            // LETS STOP NOT RELOAD SERVER
        } else if (!VpnStatus.isVPNActive()) {
            // Call servers
            reloadServers();
        }
        // Now let try to bind the services
        Intent intent = new Intent(this, OpenVPNService.class);
        // The service binding is requested with this action and BIND_AUTO_CREATE, so the service
        // is created if it is not running.
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // Bind the service onResume();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        /*Update VPN state*/
        VpnStatus.addStateListener(this);
        // Together with addStateListener, these registrations are undone in onPause.
        VpnStatus.addByteCountListener(this);
        // Start the keep-alive runnable while in foreground
        handler.postDelayed(keepAliveRunnable, 3000);
        // New BASEURL API
        try {
            apiUrls = new JSONArray(PreferenceUtils.getAllApiEndpoints());
        } catch (JSONException e) {
            Log.i(logTag, "multiURLAPIArray: " + e.getMessage());
        }
    }


    @Override
    public void onStart() {
        // Stores a MAC address once, preferring interface wlan0 and falling back to eth0; when
        // neither gives one nothing is stored and requests that need it show a toast instead. The
        // location lookup then runs on every start.
        super.onStart();
        // STORE MAC ADDRESS TABLET OR ANDROID TV
        if (PreferenceUtils.getMacAddressNetWifi() == null) {
            String macAddress = null;
            if (DeviceUtils.getMacAddress("wlan0") == null) {
                if (DeviceUtils.getMacAddress("eth0") == null) {

                } else macAddress = DeviceUtils.getMacAddress("eth0");
            } else macAddress = DeviceUtils.getMacAddress("wlan0");

            if (macAddress != null) {
                PreferenceUtils.getPreferences().edit().putString("belteBex_mac_address_net_wifi", macAddress).apply();
            }

        }

        try {

            fetchLocationInfo();
        } catch (Exception e) {
            Log.i(logTag, "onStart:" + "networkLocationInfoAPI " + e.getMessage());
        }

    }


    /**
     * Reads credentials from the vpnProfile field set by importConfig, so it must run after a
     * profile has been imported. The duration-check flag is set before the request so startVpn
     * does not queue another check; nothing is sent when both credentials are null.
     */
    public void checkUserDuration() {
         String username = vpnProfile.mUsername;
         String password = vpnProfile.mPassword;

        PreferenceUtils.setUserDurationCheck(true);

        if (username == null && password == null) {

        } else {
            if (PreferenceUtils.getMacAddressNetWifi() == null) {
                Toast.makeText(getApplicationContext(), "MAC address is not define. please try again", Toast.LENGTH_LONG).show();
            } else {
                try {
                    fetchUserDurations(0, username, password, new UserDurationCallback(this, username, password));
                } catch (JSONException e) {
                    Log.i(logTag, "userDurationCall: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbind the service
        unbindService(serviceConnection);
        VpnStatus.removeStateListener(this);
        // Stop the keep-alive runnable
        handler.removeCallbacks(keepAliveRunnable);
        VpnStatus.removeByteCountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close Db
        serverDatabase.close();
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        Log.i(logTag, "updateState: " + "== " + state);
        this.runOnUiThread(() -> {
            switch (state) {
                case "EXITING":
                    serverLoadingBar.setVisibility(View.INVISIBLE);
                    fetchServerButton.setVisibility(View.VISIBLE);
                    PreferenceUtils.setSpeedTestCheck(true);
                    stopTimer();
                    PreferenceUtils.setUserDurationCheck(false);
                    connectButton.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authTab.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    notConnectedLayout.setVisibility(View.VISIBLE);
                    connectedStatsLayout.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.GONE);
                    // Already on the UI thread here, so runOnUiThread runs setFormEnabled at once.
                    runOnUiThread(() -> setFormEnabled(true));
                    break;


                case "CONNECTED":
                    serverLoadingBar.setVisibility(View.INVISIBLE);
                    fetchServerButton.setVisibility(View.GONE);
                    Log.i(logTag, "updateState: " + PreferenceUtils.getUserDurationCheck());
                    try {
                        // Refreshes the shown location once the tunnel is up; an exception is
                        // logged so the rest of the layout switch still runs.
                        fetchLocationInfo();
                    } catch (Exception e) {
                        Log.i(logTag, "updateState:" + "networkLocationInfoAPI " + e.getMessage());
                    }
                    startTimer();
                    connectButton.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.VISIBLE);
                    authTab.setVisibility(View.GONE);
                    connectingLayout.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                    // notVpnStatsLayouts
                    notConnectedLayout.setVisibility(View.GONE);
                    connectedStatsLayout.setVisibility(View.VISIBLE);
                    processingLayout.setVisibility(View.GONE);
                    Log.i(logTag, "updateState: " + PreferenceUtils.getSpeedTestCheck());
                    runOnUiThread(MainboardActivity.this::refreshDuration);
                    break;


                case "USER_VPN_PASSWORD_CANCELLED":
                    serverLoadingBar.setVisibility(View.INVISIBLE);
                    fetchServerButton.setVisibility(View.VISIBLE);
                    PreferenceUtils.setSpeedTestCheck(true);
                    PreferenceUtils.setUserDurationCheck(false);
                    connectButton.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authTab.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.GONE);
                    // vpnStatsLayout
                    notConnectedLayout.setVisibility(View.VISIBLE);
                    connectedStatsLayout.setVisibility(View.GONE);
                    runOnUiThread(() -> setFormEnabled(true));
                    break;

                case "NOPROCESS":
                    fetchServerButton.setVisibility(View.VISIBLE);
                    PreferenceUtils.setUserDurationCheck(false);
                        stopTimer();
                    connectButton.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authTab.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    notConnectedLayout.setVisibility(View.VISIBLE);
                    connectedStatsLayout.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.GONE);
                    runOnUiThread(() -> setFormEnabled(true));
                    break;


                // Any unlisted state shows the connecting and processing layouts, whose tap
                // handler cancels the attempt, and stops the timer.
                default:
                    serverLoadingBar.setVisibility(View.INVISIBLE);
                    fetchServerButton.setVisibility(View.GONE);
                    stopTimer();
                    connectButton.setVisibility(View.GONE);
                    connectingLayout.setVisibility(View.VISIBLE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authTab.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.VISIBLE);
                    // vpnStatsLayout
                    notConnectedLayout.setVisibility(View.GONE);
                    connectedStatsLayout.setVisibility(View.GONE);
                    runOnUiThread(() -> setFormEnabled(false));
                    break;
            }
        });
    }

    /**
     * Each tick updates the run-time text from the stored connect start time, then posts itself
     * again after timerInterval while timerStopped is false. Each call starts its own chain, and
     * stopTimer ends all of them.
     */
    public final void startTimer() {
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    runTimeText = (TextView) findViewById(com.belteBex.v4vpn.R.id.vpnRunTimers);
                    runTimeText.setText(OpenVPNService.formatElapsedTime(PreferenceUtils.getVpnConnectTimeStart()));
                });
                if (!timerStopped) {
                    timerHandler.postDelayed(this, timerInterval);
                }
            }
        }, timerInterval);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything posted to timerHandler, which ends the
     * self-posting timer chain; the display is then reset to 00:00:00.
     */
    public final void stopTimer() {
        Log.i(logTag, "run stopThreadTimer: ");
        timerStopped = false;
        try {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.removeCallbacks(null);
            timerHandler.removeMessages(0);
            runOnUiThread(() -> {
                runTimeText = (TextView) findViewById(com.belteBex.v4vpn.R.id.vpnRunTimers);
                runTimeText.setText("00:00:00");
            });
        } catch (Exception e) {
            Log.i(logTag, "stopThreadTimer: ");
        }
    }


    /**
     * Shows either the PIN tab or the username/password tab.
     *
     * @param visible true to show the PIN tab
     */
    public final void setAuthTabVisible(boolean visible) {
        // true shows the PIN tab and hides the username and password tab; false does the reverse.
        if (visible) {
            // show pin field, and hide other
            pinTab.setVisibility(View.VISIBLE);
            authTab.setVisibility(View.GONE);
        } else {
            pinTab.setVisibility(View.GONE);
            authTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the connected profile disconnected, clears the duration text and asks the bound
     * service to stop; when the service is not bound only the local changes happen. Location is
     * then fetched again so the shown network info changes back.
     */
    public final void stopVpn() {
        PreferenceUtils.setSpeedTestCheck(true);

        ProfileManager.setConnectedVpnProfileDisconnected(this);
        ((TextView) findViewById(com.belteBex.v4vpn.R.id.textDuration)).setText("");
        if (vpnService != null) {
            try {
                vpnService.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
        runOnUiThread(this::fetchLocationInfo);

    }

    /**
     * ProfileManager is obtained with the application context rather than the activity.
     */
    public final ProfileManager getVpnManager() {
        return ProfileManager.getInstance(this.getApplicationContext());
    }

    /**
     * Connect button handler. Form checks run first and save the entered PIN or credentials; then
     * network, server selection and the 1 second debounce are checked, so a rejected form does not
     * use up the debounce window. With a VPN already active the same button stops it.
     */
    public void onConnectClick(View view) {
        PreferenceUtils.setOnResumeLastCountTime(SystemClock.elapsedRealtime());
        // Get radio button and check pin authentication otherwise
        RadioButton radioButton = (RadioButton) findViewById(authTypeGroup.getCheckedRadioButtonId());
        String optionSelected = radioButton.getText().toString().toUpperCase();
        if (optionSelected.equals("PIN")) {
            // A PIN of only spaces is rejected, but the untrimmed text is what gets saved.
            if (pinField.getText().toString().trim().equalsIgnoreCase("")) {
                pinField.setError("PIN Required!");
                return;
            }

            String pin = pinField.getText().toString();
            PreferenceUtils.getPreferences().edit().putString("belteBex_user_pin_number", pin).apply();
        } else {
            if (usernameField.getText().toString().trim().equalsIgnoreCase("")) {
                usernameField.setError("Username Required!");
                return;
            }

            if (passwordField.getText().toString().trim().equalsIgnoreCase("")) {
                passwordField.setError("Password Required!");
                return;
            }
            String username = usernameField.getText().toString();
            PreferenceUtils.getPreferences().edit().putString("belteBex_user_username", username).apply();
            String password = passwordField.getText().toString();
            PreferenceUtils.getPreferences().edit().putString("belteBex_user_password", password).apply();
        }

        if (!isNetworkAvailable()) {
            Crouton.makeText(this, "Please check internet connection", Style.ALERT).show();
            return;
        }

        /*
         If press the Connect button, then check if server is not selected
         */

        if (PreferenceUtils.getCurrentSelectServerPosition() == -1) {
            Crouton.makeText(this, "Please select servers", Style.ALERT).show();
            return;
        }
        // Preventing view from multiple clicks
        if (SystemClock.elapsedRealtime() - lastConnectClickTime < 1000) {
            return;
        } else lastConnectClickTime = SystemClock.elapsedRealtime(); // STOP

        if (!VpnStatus.isVPNActive()) {
            // PRE_LOAD CONFIG DATA USING WTH SAVED ID
            ArrayList<ServerInfo> servers = serverDatabase.getServersById(String.valueOf(PreferenceUtils.getCurrentSelectServerPosition()));

            if (servers.size() > 0) {
                ServerInfo server = servers.get(0);
                String encodedConfig = server.config;
                profileName = server.profileName;
                configText = null;

                if (encodedConfig != null) {
                    // The server's config is stored Base64-encoded; the decoded bytes become a
                    // String with the platform default charset, and a null config leaves
                    // configText null for importConfig to reject.
                    configText = new String(Base64.decode(encodedConfig, Base64.DEFAULT));
                }

                try {
                    // IMPORT ALL CONFIG
                    VpnProfile vpnProfile = importConfig(configText, profileName);
                    // importConfig can return null; anything thrown while starting is caught and
                    // logged below.
                    startVpn(vpnProfile);
                } catch (Exception e) {
                    Log.i(logTag, "onCreate:_startOrStopVPN" + e.getMessage());
                }
            } else {
                // The saved id no longer exists in the table, so the selection is cleared and a
                // location lookup is run, which can pick a new server.
                PreferenceUtils.setCurrentSelectServerPosition(-1);
                runOnUiThread(this::fetchLocationInfo);
                Toast.makeText(this, "wait.. ", Toast.LENGTH_LONG).show();
            }
        }
      else stopVpn();
    }

    /**
     * Parses an OpenVPN config into a VpnProfile and fills in credentials from the checked auth
     * tab. Returns null when config is null, after showing an alert, and also when reading or
     * parsing fails. The profile is also kept in the vpnProfile field, which checkUserDuration
     * reads.
     */
    public final VpnProfile importConfig(String config, String name) {

        RadioButton radioButton = (RadioButton) findViewById(authTypeGroup.getCheckedRadioButtonId());
        String optionSelected = radioButton.getText().toString().toUpperCase();

        if (config == null) {
            Crouton.makeText(this, "Please Select Server", Style.ALERT).show();
            return null;
        }
        profileName = name;
        configStream = null;
        configReader = null;
        ConfigParser configParser = new ConfigParser();
        // Both branches build the same UTF-8 reader; before KitKat the charset is looked up by
        // name instead of StandardCharsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            configStream = new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8));
            configReader = new BufferedReader(new InputStreamReader(configStream));

        } else {
            configStream = new ByteArrayInputStream(config.getBytes(Charset.forName("UTF-8")));
            configReader = new BufferedReader(new InputStreamReader(configStream));
        }
        try {
            configParser.parseConfig(configReader);
            vpnProfile = new VpnProfile(getString(com.belteBex.v4vpn.R.string.app));
            // convertProfile returns the profile built from the parsed config and replaces the one
            // constructed just above.
            vpnProfile = configParser.convertProfile();
            // In PIN mode the saved PIN goes in as the username with the fixed password "Accept"
            // and a masked name; otherwise the saved username is used as both name and username,
            // with the saved password.
            if (optionSelected.equals("PIN")) {
                vpnProfile.mName = "*****";
                vpnProfile.mUsername = PreferenceUtils.getUserPinNumber();
                vpnProfile.mPassword = "Accept";
            } else {
                vpnProfile.mName = PreferenceUtils.getUserUsername();
                vpnProfile.mUsername = PreferenceUtils.getUserUsername();
                vpnProfile.mPassword = PreferenceUtils.getPreferences().getString("belteBex_user_password", null);
            }
            // CHECK IS THERE IS BLOCKED APPS
            try {
                // Package names from blockedApps go into a set stored as the profile's
                // allowed-apps list; with no entries that list is cleared. A failure here is only
                // logged and the profile is still returned.
                if (blockedApps != null && blockedApps.size() > 0) {
                    HashSet<String> list = new HashSet<>();
                    for (BlockedApp blockedApp : blockedApps) {
                        Log.i(logTag, "startConfigImportConverter: " + blockedApp.packageName);
                        list.add(blockedApp.packageName);
                    }
                    vpnProfile.mAllowedAppsVpn = list;
                } else vpnProfile.mAllowedAppsVpn.clear();

                vpnProfile.Y = true;
                vpnProfile.k = true;
                vpnProfile.Z = true;

            } catch (Exception ex) {
                Log.i(logTag, "startConfigImportConverter: " + ex.getMessage());
            }

            return vpnProfile;
        } catch (IOException e) {
            Log.i(logTag, "startConfigImportConverter: " + "IOException");
        } catch (ConfigParser.ConfigParseError configParseError) {
            Log.i(logTag, "startConfigImportConverter: " + "ConfigParseError");
        }
        return null;
    }



    /**
     * If the VPN is up with this same profile UUID, the disconnect screen opens instead. Otherwise
     * the duration check may start, the connect time is stored, the profile is registered as the
     * temporary profile and saved, and LaunchVPN is started with the profile's UUID.
     */
    public final void startVpn(VpnProfile vpnProfile) {
        if (VpnStatus.isVPNActive() && vpnProfile.getUUIDString().equals(VpnStatus.lastConnectedVpn)) {
            // Already connected to this profile: open the disconnect screen
            Intent intent = new Intent(this, DisconnectVPN.class);
            startActivity(intent);
            PreferenceUtils.setUserDurationCheck(false);
        } else {
            // Runs the duration check only while the stored flag is false; checkUserDuration sets
            // it true and the EXITING, NOPROCESS and cancelled states clear it.
            if (!PreferenceUtils.getPreferences().getBoolean("belteBex_user_duration_check", false)) {
                try {
                    runOnUiThread(() -> MainboardActivity.this.checkUserDuration());
                } catch (Exception e) {
                    Log.i(logTag, "updateState: " + e.getMessage());
                }
            }
            // CONNECT DURATION SAVE
            long connectTime = System.currentTimeMillis() + 4000;
            PreferenceUtils.getPreferences().edit().putLong("belteBex_vpn_connect_time_start", connectTime).apply();
            ProfileManager vpnManager = getVpnManager();
            vpnManager.addProfile(getApplicationContext(), vpnProfile);

            Context applicationContext = getApplicationContext();
            vpnProfile.mTemporaryProfile = true;
            ProfileManager.temporaryProfile = vpnProfile;
            ProfileManager.saveProfile(applicationContext, vpnProfile, true, true);

            // The profile list is saved through a fresh ProfileManager lookup after the profile
            // has been saved.
            vpnManager = getVpnManager();
            vpnManager.saveProfileList(this);

            Intent intent = new Intent(getApplicationContext(), LaunchVPN.class);
            // LaunchVPN finds the profile by the UUID passed in this extra, so the profile must be
            // added and saved before this point.
            intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", vpnProfile.mUuid.toString());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
    }

    /**
     * Toggles the PIN field between masked and plain text when the PIN eye icon is the clicked
     * view, swapping the icon to match; clicks from any other view are ignored.
     */
    public void ShowHidePIN(View view) {
        if (view.getId() == com.belteBex.v4vpn.R.id.show_pin_btn) {
            if (pinField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                ((ImageView) (view)).setImageResource(com.belteBex.v4vpn.R.drawable.ic_password_hide);
                //Show password
                pinField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((ImageView) (view)).setImageResource(com.belteBex.v4vpn.R.drawable.ic_password_show);
                //Hide password
                pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * Same toggle for the password field, reacting only to the password eye icon.
     */
    public void ShowHidePass(View view) {

        if (view.getId() == com.belteBex.v4vpn.R.id.show_pass_btn) {

            if (passwordField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                ((ImageView) (view)).setImageResource(com.belteBex.v4vpn.R.drawable.ic_password_hide);
                //Show password
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((ImageView) (view)).setImageResource(com.belteBex.v4vpn.R.drawable.ic_password_show);
                //Hide password
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        }
    }

    @Override
    public void updateByteCount(long totalIn, long totalOut, long diffIn, long diffOut) {
        String upload = "";
        if (diffOut < 1000) {
            upload = diffOut + " byte/s";
        } else if (diffOut >= 1000 && diffOut <= 1000000) {
            upload = (diffOut / 1000) + " kb/s";
        } else {
            upload = (diffOut / 1000000) + " mb/s";
        }

        String download = "";
        if (diffIn < 1000) {
            download = diffIn + " byte/s";
        } else if (diffIn >= 1000 && diffIn <= 1000000) {
            download = (diffIn / 1000) + " kb/s";
        } else {
            download = (diffIn / 1000000) + " mb/s";
        }
        // Effectively final copies so the lambda below can capture the formatted strings.
        String finalUpload = upload;
        String finalDownload = download;
        this.runOnUiThread(() -> {
            TextView vpnUpload = findViewById(com.belteBex.v4vpn.R.id.txtUpload);
            TextView vpnDownloads = findViewById(com.belteBex.v4vpn.R.id.txtDownload);

            vpnDownloads.setText(finalDownload);
            vpnUpload.setText(finalUpload);
        });
    }

    /**
     * Loads a PNG from the app assets; returns null when the asset cannot be opened, and
     * BitmapFactory can also return null for data it cannot decode, so callers check before use.
     */
    public static Bitmap loadFlagBitmap(Context context, String filename) {
        AssetManager assets = context.getResources().getAssets();
        InputStream stream = null;
        try {
            stream = assets.open(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Reposts itself every 3 seconds on handler and does nothing else; onResume starts the loop
     * and onPause removes it.
     */
    public Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(keepAliveRunnable, 3000);
        }
    };

    /**
     * Plain dialog with an OK button that only closes it.
     */
    public static void showAlert(MainboardActivity context, String title,
                                 String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setPositiveButton("OK", null);
        builder.create().show();
    }



    /**
     * Returns "wifi", "mobile" or null for any other or missing active network; callers compare
     * against "wifi" and treat everything else as mobile.
     */
    public static String getNetworkType(MainboardActivity context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }
        return null;
    }

    /**
     * Opens a searchable list of every stored server, with the count in the prompt; the selection
     * is handed to onServerPicked with its index in that same list.
     */
    public static void showServerPicker(MainboardActivity context) {
        new ServerSearchDialog<ServerInfo>(context, "Select Server", "What are you looking for...? ("
                + (context.serverDatabase.getAllServers().size()) + ")",
                null, context.serverDatabase.getAllServers(), (dialog, item, index) ->
                context.onServerPicked(dialog, item, index)).show();
    }
}
