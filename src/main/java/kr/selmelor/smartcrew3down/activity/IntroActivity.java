/*
 * Runs the start screen. It keeps a push message and run URL from its launching intent, turns a
 * VIEW link into stored login data and extras, and asks for storage and phone-state permissions.
 * Once every permission is granted, introCheck either sends the stored id and password through
 * getRequsetAutoLogin or runs launchTask after 1.5 seconds. Both routes end by starting
 * PassWordActivity or MainTabActivity and finishing this activity. When a link arrives and an id
 * and password are stored, the request starts from onCreate and introCheck does nothing.
 */
package kr.selmelor.smartcrew3down.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.AutoLoginRequet;

public class IntroActivity extends BaseActivity {
    public final String TAG = IntroActivity.class.getSimpleName();
    private final int permissionRequestCode = 300;
    /**
     * Read from the "password_use" preference in introCheck; when true, the next screen is
     * PassWordActivity instead of MainTabActivity.
     */
    private boolean passwordEnabled;
    /**
     * The launching intent's "push_msg" extra, passed on under the same key to the next screen
     * when it is not empty.
     */
    private String pushMessage;
    /**
     * The launching intent's "runURL" extra; only the successful auto-login path forwards it.
     */
    private String runUrl;
    /**
     * Taken with userPw from the "userid" and "userpw" query parameters of a VIEW link; both must
     * be present to overwrite the stored login.
     */
    private String userId;
    private String userPw;
    /**
     * Created only on the delayed path in introCheck, so it stays null when the auto-login request
     * runs instead.
     */
    private Timer timer;
    /**
     * Leaves the intro for the next screen. It runs on the timer's thread after the delay, or
     * directly from the auto-login callback when the request fails.
     */
    private TimerTask launchTask = new TimerTask() {
        @Override
        public void run() {
            // Cancels the task itself so it cannot fire again; on the direct call from the
            // callback nothing was scheduled, so there is nothing to stop.
            cancel();
            if (timer != null) timer.cancel(); // ends the timer's thread
            synchronized(this) {
                Intent i;
                if(passwordEnabled) {
                    i = new Intent(IntroActivity.this, PassWordActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (!TextUtils.isEmpty(pushMessage)) {
                        i.putExtra("push_msg", pushMessage);
                    }
                    startActivity(i);
                } else {
                    i = new Intent(IntroActivity.this, MainTabActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (!TextUtils.isEmpty(pushMessage)) {
                        i.putExtra("push_msg", pushMessage);
                    }
                    Log.d("log_tag","5번");
                    startActivity(i);
                }
                // finish takes the intro off the back stack, so Back from the next screen does not
                // return here.
                finish();
            }
        }
    };
    /**
     * Returns false at the first denied result; an empty array has no denials and counts as
     * granted.
     */
    private boolean allPermissionsGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    // Checks Wi-Fi (type 1) first, then mobile (type 0)
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if(wifi != State.CONNECTED && wifi != State.CONNECTING) {
                State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                return mobile == State.CONNECTED || mobile == State.CONNECTING;
            } else {
                return true;
            }
        } catch (NullPointerException e) {
            // getNetworkInfo returns null for a network type the device lacks; calling getState on
            // that null lands here and reports no network.
            return false;
        }
    }
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("권한");
        alertBuilder.setMessage("저장소 & 전환 권한이 필요합니다.");
        alertBuilder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                IntroActivity.this.finish();
            }
        });
        alertBuilder.show();
    }
    /**
     * Sends the stored id and password to the server and routes by the answer; passIntent carries
     * link extras to merge into the next screen's intent and is null when called from introCheck.
     */
    public void getRequsetAutoLogin(final Intent passIntent) {
        // With either value missing, no request is sent and this method does nothing, so
        // navigation is left to introCheck's timer path.
        if(!TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw"))) {
            AutoLoginRequet request = new AutoLoginRequet(Prefs.getString("id"), Prefs.getString("pw"));
            request.request(new AbstractRequest.Callback() {

                public void onResult(IResource resource) {
                    Intent i;
                    if(resource.isSuccessed()) {
                        AutoLoginRequet request = (AutoLoginRequet)resource;
                        // Only the result code "0000" takes the branch that stores the new-item
                        // marks and honours passwordEnabled; every other code ends on
                        // MainTabActivity with a toast.
                        if(request.result.equals("0000")) {
                            // Positive counts set the marks and zero or negative counts clear
                            // them; for example, event_count 3 stores true and notice_count 0
                            // stores false.
                            if(request.event_count > 0) {
                                Prefs.put("event_new_mark", true);
                            } else {
                                Prefs.put("event_new_mark", false);
                            }

                            if(request.notice_count > 0) {
                                Prefs.put("notice_new_mark",true);
                            } else {
                                Prefs.put("notice_new_mark",false);
                            }

                            i = new Intent();
                            // Copies the link's host, board_idx and file_idx extras, when any were
                            // parsed, into the outgoing intent.
                            if(passIntent != null) {
                                i.putExtras(passIntent);
                            }

                            if(IntroActivity.this.runUrl != null) {
                                i.putExtra("runURL", IntroActivity.this.runUrl);
                            }

                            if(IntroActivity.this.passwordEnabled) {
                                i.setClass(IntroActivity.this, PassWordActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                if (!TextUtils.isEmpty(pushMessage)) {
                                    i.putExtra("push_msg", pushMessage);
                                }
                            } else {
                                i.setClass(IntroActivity.this, MainTabActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                if (!TextUtils.isEmpty(pushMessage)) {
                                    i.putExtra("push_msg", pushMessage);
                                }
                            }
                        } else {
                            // Codes other than the three listed keep this empty, so the toast
                            // shows an empty message.
                            String errorMessage = "";
                            if(request.result.equals("0100")) {
                                errorMessage = IntroActivity.this.getResources().getString(R.string.error_0100);
                            } else if(request.result.equals("0101")) {
                                errorMessage = IntroActivity.this.getResources().getString(R.string.error_0101);
                            } else if(request.result.equals("0102")) {
                                errorMessage = IntroActivity.this.getResources().getString(R.string.error_0102);
                            }

                            Toast.makeText(IntroActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            // This route ignores passwordEnabled and drops the link extras and
                            // runURL.
                            i = new Intent(IntroActivity.this, MainTabActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Prefs.putBoolean("webLogin", true);
                        }

                        IntroActivity.this.startActivity(i);
                        IntroActivity.this.finish();
                    } else {
                        launchTask.run(); // no answer: the app goes on as without a saved login
                    }

                }
            });
        }

    }

    /**
     * Reached only after every requested permission was granted; it decides between an auto-login
     * request and the delayed launch.
     */
    public void introCheck() {
        // a link's auto-login (onCreate) already goes on to the next screen
        if ("android.intent.action.VIEW".equals(getIntent().getAction()) && !TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw"))) return;
        passwordEnabled = Prefs.getBoolean("password_use");
        Common.auto_login = Prefs.getBoolean("autologin", true);
        // All four conditions must hold for the request; no network, auto-login turned off or a
        // missing credential falls through to the timer.
        if(isNetworkAvailable() && Common.auto_login && !TextUtils.isEmpty(Prefs.getString("id")) &&  !TextUtils.isEmpty(Prefs.getString("pw")) ) {
            getRequsetAutoLogin(null);
        } else {
            // No server count arrives on this path, so the event mark is cleared before launch.
            Prefs.put("event_new_mark", Boolean.FALSE);

            timer = new Timer();
            // Runs launchTask once after 1500 ms on the timer's own thread.
            timer.schedule(launchTask, 1500);


        }

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Intent intent = this.getIntent();
        // A bare intent used only to collect extras for getRequsetAutoLogin, which copies them
        // into the intent it starts.
        final Intent passIntent = new Intent();

        pushMessage = getIntent().getStringExtra("push_msg");
        runUrl = getIntent().getStringExtra("runURL");
        Log.d(this.TAG, "onCreate: " + getIntent().toString());

        // Only a VIEW intent carries a data URI to parse; other launches go straight to the
        // permission request.
        if("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri uri = intent.getData();
            userId = uri.getQueryParameter("userid");
            userPw = uri.getQueryParameter("userpw");
            Log.d(this.TAG, "uri Host " + uri.getHost());
            if(uri.getHost() != null) {
                passIntent.putExtra("host", uri.getHost());
            }

            try {
                // Parsing stops at the first non-numeric value, so later indices are skipped as
                // well: with board_idx=abc&file_idx=4, neither is stored.
                if(uri.getQueryParameter("board_idx") != null) {
                    passIntent.putExtra("board_idx", Integer.parseInt(uri.getQueryParameter("board_idx")));
                }

                if(uri.getQueryParameter("file_idx") != null) {
                    passIntent.putExtra("file_idx", Integer.parseInt(uri.getQueryParameter("file_idx")));
                }

                // Put after board_idx, so when both are present idx wins: board_idx=5&idx=7 yields
                // board_idx 7.
                if(uri.getQueryParameter("idx") != null) {
                    passIntent.putExtra("board_idx", Integer.parseInt(uri.getQueryParameter("idx")));
                }
            } catch (NumberFormatException e) {
                // an index that is not a number is left out of the link
            }

            Log.d(this.TAG, "onCreate: passIntent " + passIntent.getExtras());

            Common.auto_login = Prefs.getBoolean("autologin", true);
            if (userId != null && userPw != null) { // a link without a login keeps the saved one
                Prefs.put("id", userId);
                Prefs.put("pw", userPw);
            }
            // The request is sent without waiting for the permission result asked for below.
            getRequsetAutoLogin(passIntent);
        }

        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        }, permissionRequestCode);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (allPermissionsGranted(grantResults)) {
                introCheck();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }
}
