/*
 * Runs the app's main tabbed screen, picking which tab to show and acting on deep-link and push
 * data carried by the launching intent. onCreate and onNewIntent read the extras host, board_idx,
 * file_idx and push_msg into fields, and onResume acts on them: it either sends one of three
 * server requests or picks a tab from saved login preferences. Download-list replies are merged
 * into the local database through DbControl, and the tab then switches to DOWNLOAD or STORAGE.
 * onTabChage, called back by the tab fragment, builds the matching fragment and resizes the
 * toolbar, and a runURL extra is stored in pushUrl until the web browser fragment is built.
 */
package kr.selmelor.smartcrew3down.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.base.EventDialog;
import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.fcm.FCMCheckModule;
import kr.selmelor.smartcrew3down.fragment.BuyDataTabFragment;
import kr.selmelor.smartcrew3down.fragment.DisOnSomethingTab;
import kr.selmelor.smartcrew3down.fragment.DonwListFragement;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;
import kr.selmelor.smartcrew3down.fragment.StorageTabFragment;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.BannerRequest;
import kr.selmelor.smartcrew3down.request.DownLoadListRequest;
import kr.selmelor.smartcrew3down.request.EventNewCountRequest;
import kr.selmelor.smartcrew3down.request.OriginDownloadListRequest;
import kr.selmelor.smartcrew3down.request.OriginPlayRequest;
import kr.selmelor.smartcrew3down.update.UpdateApk;

/**
 * The mainTab field used throughout comes from the base class and is set up by bindTab;
 * implementing the tab listener is what routes its tab changes into onTabChage.
 */
@SuppressWarnings("ALL")
public class MainTabActivity extends BaseActivity implements MainTabFragment.onTabChangeListener {

    private static final String logTag = "MainTabActivity";

    /**
     * Not held open: every method that uses it opens it, does a batch of work and closes it again.
     */
    public DbControl mDbControl;

    protected FCMCheckModule fcmCheckModule;
    private ProgressBar progressBar;
    /**
     * Lower-cased copy of the host extra, or empty when the extra is absent; onResume matches it
     * by substring.
     */
    private String host = "";
    /**
     * Both indexes use -1 for "not supplied", and onResume only routes a deep link when at least
     * one of them differs from -1.
     */
    private int boardIdx;
    private int fileIdx;
    private String userId;
    private String pushMsg;
    /**
     * Holds "0" until the web browser fragment is first built, then "1"; the value is passed to
     * replace for that fragment.
     */
    private String webBrowserShown;
    private UpdateApk updateApk;

    private Toolbar actionBarToolbar;
    private float screenDensity;
    private int toolbarHeight;
    /**
     * Set while a download list is merged and read afterwards on the UI thread to choose between
     * the DOWNLOAD and STORAGE tabs.
     */
    private boolean hasNewDownloads = false;
    /**
     * A runURL value waiting to be handed to the next web browser fragment; an empty string means
     * nothing is pending.
     */
    private String pushUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_maintab);
        bindTab(R.id.main_tab_fragment);
        progressBar = findViewById(R.id.maintap_progress_center);
        updateApk = new UpdateApk(MainTabActivity.this);
        mDbControl = new DbControl(this);
        mainTab.SetOnTabChangeListener(this);

        Log.d(logTag, "onCreate: " + getIntent().toString());
        // Lower-casing lets the substring checks in onResume match "webdown", "originplay" or
        // "origindown" whatever case the sender used.
        host = getIntent().hasExtra("host") ? getIntent().getStringExtra("host").toLowerCase() : "";
        boardIdx = getIntent().getIntExtra("board_idx", -1);
        fileIdx = getIntent().getIntExtra("file_idx", -1);
        userId = Prefs.getString("id");
        pushMsg = getIntent().getStringExtra("push_msg");

        Log.d("log_tag", "push_msg___:" + pushMsg);
        webBrowserShown = "0";


        // With a push message present, the banner is requested later instead, from the button of
        // the push dialog shown in onResume.
        if (TextUtils.isEmpty(pushMsg))
            RequestBanner();

        isNetworkConnected();
        fcmCheckModule = new FCMCheckModule(this);
        fcmCheckModule.FCMCheck();

        // The telecom check flag defaults to true when the preference has never been saved.
        Common.telecomDownClick = Prefs.getBoolean("telecom_check", true);

        // addShortcut stores the install flag itself, so this runs at most once unless that
        // preference is cleared.
        if (!hasShortcut() && !Prefs.getBoolean(Constants.KEY_SHORTCUT_INSTALL)) {
            addShortcut();
        }

        // Passing true only stores any runURL in pushUrl; the actual switch to the web browser tab
        // happens in the call at the end of onResume.
        handleRunUrlIntent(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets getIntent here and in handleRunUrlIntent see
        // the new extras; the fields reread below are acted on in the onResume that follows.
        setIntent(intent);

        host = getIntent().hasExtra("host") ? getIntent().getStringExtra("host").toLowerCase() : "";
        boardIdx = getIntent().getIntExtra("board_idx", -1);
        fileIdx = getIntent().getIntExtra("file_idx", -1);
        pushMsg = getIntent().getStringExtra("push_msg");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume()");

        Common.cancelNoti();

        // Runs before any tab is chosen, so database rows whose files were deleted outside the app
        // are gone before a list fragment loads.
        dataCheck();

        getNewCount();
        // Shows the cached mark at once; getNewCount updates it again when its reply arrives.
        setNew_top_mark(Prefs.getBoolean("event_new_mark") ? View.VISIBLE : View.INVISIBLE);

        if (!TextUtils.isEmpty(pushMsg)) {
            getAlertDialog(pushMsg, getResources().getString(kr.selmelor.smartcrew3down.R.string.app_name),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestBanner();
                        }

                    }).show();
            // Cleared so that a later resume does not show the same message again; onNewIntent can
            // set it anew.
            pushMsg = null;
        }

        // Cached here for hideToolbar, which turns the toolbar's 50 dp height into pixels.
        screenDensity = Common.getContext().getResources().getDisplayMetrics().density;

        // Deep link routing: "webdown" is tested first, then "originplay", then "origindown". For
        // example, host "originplay" with file_idx 5 and board_idx 12 calls requestOrginPlay(5,
        // 12); a host matching none of the three does nothing.
        if (boardIdx != -1 || fileIdx != -1) {
            Log.d(logTag, "onResume:  board Index " + boardIdx + "  file_index: " + fileIdx + "      protocol:" + host);
            if (host.contains("webdown")) {
                requestData(boardIdx);
            } else if (host.contains("originplay")) {
                Log.d(logTag, "onResume: play");
                requestOrginPlay(fileIdx, boardIdx);
            } else if (host.contains("origindown")) {
                requestOriginDownloadData(boardIdx);
            }
        } else {
            // With no deep link, the tab comes from saved credentials, unless the web login flag
            // is set or no tab is current yet, in which case the web browser tab is shown.
            if (mainTab.getCurrentTab() != null && !Prefs.getBoolean("webLogin")) {
                Log.d(logTag, "mainTab.getCurrentTab() != null");
                if (mainTab.getCurrentTab().equals(TabItem.MOBILE)) {
                    // From the MOBILE tab, either a saved id or a saved password is enough to go
                    // to DIS_ON_SOMETHING; the branch below needs both.
                    if (!TextUtils.isEmpty(Prefs.getString("id")) || !TextUtils.isEmpty(Prefs.getString("pw"))) {
                        Log.d(logTag, "DIS_ON_SOMETHING");
                        mainTab.setCurrentTab(TabItem.DIS_ON_SOMETHING);
                    } else {
                        Log.d(logTag, "STORAGE");
                        mainTab.setCurrentTab(TabItem.STORAGE);
                    }
                } else {
                    if (!TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw"))) {
                        Log.d(logTag, "Constants.IS_GOING_TO_LOGIN: " + Prefs.getString("is_going_to_login"));
                        // A non-empty is_going_to_login value sends the user to BUY_ITEM once and
                        // is then cleared, so later resumes reselect the current tab.
                        if (TextUtils.isEmpty(Prefs.getString("is_going_to_login"))) {
                            Log.d(logTag, "mainTab.getCurrentTab()");
                            mainTab.setCurrentTab(mainTab.getCurrentTab());
                        } else {
                            Log.d(logTag, "BUY_ITEM");
                            mainTab.setCurrentTab(TabItem.BUY_ITEM);
                            Prefs.put("is_going_to_login", "");
                        }

                    } else {
                        Log.d(logTag, "STORAGE");
                        mainTab.setCurrentTab(TabItem.STORAGE);
                    }
                }
            } else {
                Log.d(logTag, "mainTab.getCurrentTab() == null");
                mainTab.setCurrentTab(TabItem.WEB_BROWSER);
            }
        }

        // Runs after the tab choice above, so a pending runURL takes precedence and switches to
        // the web browser tab.
        handleRunUrlIntent(false);
    }

    /**
     * Time in milliseconds of the last player launch; starting at 0 lets the first launch through.
     */
    long lastPlayTime = 0;
    public void requestOrginPlay(int fileIdx, int boardIndex) {
        AbstractRequest request = new OriginPlayRequest(fileIdx, boardIndex);

        // The deep-link fields are cleared before the request is sent, so the next onResume does
        // not start playback again.
        boardIdx = -1;
        this.fileIdx = -1;
        host = "";

        request.request((resource) -> onOriginPlayResult(resource));
    }

    /**
     * Stops quietly on a failed request, a result code without "0000", or a null streaming info;
     * only a full success builds the player intent.
     */
    private void onOriginPlayResult(IResource resource) {
        if (!resource.isSuccessed()) {
            Log.d(logTag, "requestOrginPlay: data.isSuccessed() fail");
            return;
        }

        OriginPlayRequest result = (OriginPlayRequest) resource;
        if (!result.result_code.contains("0000")) {
            Log.d(logTag, "requestOrginPlay: result.result_code.contains(\"0000\") faild");
            return;
        }


        OriginPlayRequest.PlayInfo playInfo = ((OriginPlayRequest.PlayInfo) result.getData());
        SmartFileBaseApplication app = (SmartFileBaseApplication) getApplication();
        // startStreaming runs before the repeat check below, so it is still called for a request
        // whose player launch is then skipped.
        final StreamContentInfo sci = app.getGridControl().startStreaming(this, playInfo);

        if (sci == null)
            return;

        Intent playIntent = new Intent(this, BraraniaActivity.class);
        playIntent.putExtra("info", sci);
        Log.d(logTag, "requestOrginPlay: sci.toString()" + sci.toString());

        // Throttle example: with lastPlayTime 10000 and now 12500, elapsed is 2500 and nothing
        // launches; at now 13500 elapsed is 3500, so the player starts and lastPlayTime becomes
        // 13500. A negative elapsed value also gets through.
        long now = System.currentTimeMillis();
        long elapsed = now - lastPlayTime;

        // ignore repeated play requests within 3 seconds
        if (0 <= elapsed && 3000 >= elapsed)
            return;
        lastPlayTime = now;

        // The Handler is bound to the current thread's looper, and the player activity is started
        // 300 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(playIntent);
            }
        }, 300);
    }

    /**
     * Shows the event dialog when the reply carries an event URL. With banner_onoff set, it is
     * shown only when ecode differs from the stored one (for example stored 7 and received 7
     * returns early); with it unset, it is shown every time. In both cases the received ecode is
     * stored.
     */
    public void RequestBanner() {
        AbstractRequest request = new BannerRequest();

        request.request(new AbstractRequest.Callback() {
            @Override
            public void onResult(IResource resource) {
                if (resource.isSuccessed()) {
                    BannerRequest result = (BannerRequest) resource;
                    if (!TextUtils.isEmpty(result.event_url)) {
                        if (Prefs.getBoolean("banner_onoff")) {
                            if (Prefs.getInt("banner_ecode") == result.ecode) {
                                return;
                            }
                            Prefs.put("banner_ecode", result.ecode);
                        } else {
                            if (Prefs.getInt("banner_ecode") != result.ecode) {
                                Prefs.put("banner_ecode", result.ecode);
                            }
                        }

                        showEventDialog(result.event_url);
                    }
                }
            }
        });
    }

    public void requestData(int boardIndex) {
        // The spinner stays visible until the callback hides it, whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        AbstractRequest request = new DownLoadListRequest(boardIndex);
        request.request(new AbstractRequest.Callback() {
            @Override
            public void onResult(final IResource resource) {
                // Reset before merging, so only items inserted in this reply can select the
                // STORAGE tab.
                hasNewDownloads = false;
                progressBar.setVisibility(View.GONE);
                if (resource.isSuccessed()) {

                    DownLoadListRequest result = (DownLoadListRequest) resource;
                    if (result.result_code.equals("0000")) {

                        final int listSize = resource.getList().size();
                        if (mDbControl != null) {
                            mDbControl.open();
                            for (int i = 0; i < listSize; i++) {
                                DownItem item = (DownItem) resource.getList().get(i);
                                // Items with an encode hash of 10 characters or fewer, or with no
                                // size, are skipped entirely.
                                if (item.getEncode_hash().length() > 10 && item.getFileSize() > 0) {
                                    if (mDbControl.isExist(item.file_idx) == false) {
                                        // The stored name embeds the file index and category
                                        // before the extension; for example "movie.mp4" with
                                        // file_idx 42 and category 3 becomes "movie__42_0_3.mp4".
                                        int dot = item.realname.lastIndexOf(".");
                                        String base = item.realname.substring(0, dot);
                                        String ext = item.realname.substring(dot, item.realname.length());
                                        item.realname = base + "__" + item.file_idx + "_0_" + item.category + ext;
                                        item.filepath = new File(Common.getSdcardStorage() + "/" + item.realname).getAbsolutePath();
                                        // With the SD-card setting on, the item is recorded with
                                        // storage value 1; otherwise it keeps whatever value it
                                        // arrived with.
                                        if(Prefs.getBoolean("SETTING_SDCARD")){
                                            item.setFileStorage(1);
                                        }

                                        mDbControl.insertContent(item);

                                        // A new row whose file is already on disk is marked with
                                        // download state 2, and this sends the user to STORAGE
                                        // rather than DOWNLOAD.
                                        if(Common.isExistFile(item.file_idx)){
                                            mDbControl.updateDownLoadState(item.file_idx,2);
                                            hasNewDownloads = true;
                                        }

                                    } else {
                                        // Rows already present are only reassigned to the
                                        // currently saved id, compared without regard to case;
                                        // their names and paths are left unchanged.
                                        if(!mDbControl.getUserId(item.file_idx).equalsIgnoreCase(Prefs.getString("id"))){
                                            mDbControl.updateUserId(item.file_idx,Prefs.getString("id"));
                                        }
                                    }
                                }
                            }
                            mDbControl.close();
                            Common.isFirstLoading = false;

                            // The tab switch is posted to the UI thread because it changes
                            // fragments from inside the network callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!hasNewDownloads)
                                        mainTab.setCurrentTab(TabItem.DOWNLOAD);
                                    else
                                        mainTab.setCurrentTab(TabItem.STORAGE);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as requestData with a different request; the reply is merged by
     * onOriginDownloadResult.
     */
    public void requestOriginDownloadData(int boardIndex) {
        Log.d(logTag, "requestOriginDownloadData: requestOriginDownloadData");
        progressBar.setVisibility(View.VISIBLE);
        AbstractRequest request = new OriginDownloadListRequest(boardIndex);

        request.request((resource) -> onOriginDownloadResult(resource));
    }

    /**
     * Applies the same filter, renaming, insert and owner update rules as requestData, then
     * selects the tab from hasNewDownloads.
     */
    private void onOriginDownloadResult(IResource resource) {
        hasNewDownloads = false;
        progressBar.setVisibility(View.GONE);
        // Short-circuit evaluation means the cast only happens once isSuccessed has returned true.
        if(!resource.isSuccessed() || !((OriginDownloadListRequest) resource).result_code.equals("0000"))
            return;

        final int listSize = resource.getList().size();
        if (mDbControl == null)
            return;

        mDbControl.open();

        for (int i = 0; i < listSize; i++) {
            DownItem retItem = (DownItem) resource.getList().get(i);
            if (retItem.getEncode_hash().length() <=10 || retItem.getFileSize() <= 0)
                continue;

            if (!mDbControl.isExist(retItem.file_idx)) {
                int dot = retItem.realname.lastIndexOf(".");
                String base = retItem.realname.substring(0, dot);
                String ext = retItem.realname.substring(dot, retItem.realname.length());
                retItem.realname = base + "__" + retItem.file_idx + "_0_" + retItem.category + ext;
                retItem.filepath = new File(Common.getSdcardStorage() + "/" + retItem.realname).getAbsolutePath();
                if(Prefs.getBoolean("SETTING_SDCARD")){
                    retItem.setFileStorage(1);
                }

                mDbControl.insertContent(retItem);

                if(Common.isExistFile(retItem.file_idx)){
                    mDbControl.updateDownLoadState(retItem.file_idx,2);
                    hasNewDownloads = true;
                }

            } else {
                if (!mDbControl.getUserId(retItem.file_idx).equalsIgnoreCase(Prefs.getString("id"))) {
                    mDbControl.updateUserId(retItem.file_idx, Prefs.getString("id"));
                }
            }
        }

        mDbControl.close();
        Common.isFirstLoading = false;
        runOnUiThread(() -> selectTabFromDownloadFlag());
    }

    /**
     * DOWNLOAD when the merge found no new file already on disk, STORAGE otherwise.
     */
    private void selectTabFromDownloadFlag() {
        if (!hasNewDownloads)
            mainTab.setCurrentTab(TabItem.DOWNLOAD);
        else
            mainTab.setCurrentTab(TabItem.STORAGE);
    }

    /**
     * The log line prints the height saved by the previous call (0 on the first call), and the new
     * height is saved afterwards. The toolbar's layout params must be RelativeLayout params. At
     * density 2.0 a shown toolbar is 50 * 2.0 + 0.5 = 100.5, cut to 100 px; a hidden one gets
     * height 0.
     */
    public void hideToolbar(boolean hide) {
        Log.d("originToolbarHeight:", String.valueOf(toolbarHeight));
        actionBarToolbar = getActionBarToolbar();
        toolbarHeight = actionBarToolbar.getHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarToolbar.getLayoutParams();
        params.height = !hide ? (int) (50 * screenDensity + 0.5f) : 0;
        actionBarToolbar.setLayoutParams(params);
    }

    @Override
    public void onTabChage(TabItem tag) {
        // Ignores tab changes that arrive while the activity is closing, so no fragment
        // transaction is started then.
        if (isFinishing())
            return;

        BaseFragment fragment = null;
        String backStackName = "";
        switch (tag) {
            case STORAGE:
                hideToolbar(false);
                fragment = new StorageTabFragment();
                backStackName = "storage";
                break;
            case DOWNLOAD:
                hideToolbar(false);
                fragment = new DonwListFragement();
                backStackName = "download";
                break;
            case BUY_ITEM:
                hideToolbar(false);
                fragment = new BuyDataTabFragment();
                backStackName = "buy";
                break;
            case DIS_ON_SOMETHING:
                hideToolbar(false);
                fragment = new DisOnSomethingTab();
                backStackName = "dis_on_something";
                break;

            case WEB_BROWSER:
                hideToolbar(true);
                WebviewActivity.WebBrowserFragment webBrowserFragment = new WebviewActivity.WebBrowserFragment();
                if(!pushUrl.equals("")){
                    webBrowserFragment.setPushURL(pushUrl);
                    pushUrl = "";
                }
                replace(webBrowserFragment, "web_browser", false, webBrowserShown);
                webBrowserShown = "1";
                return;
            // Tags with no case here, such as MOBILE, return without replacing the fragment.
            default:
                return;
        }
        replace(fragment, backStackName, false);
    }

    @Override
    public void onBackPressed() {
        // Back goes to closeApplication instead of the default behaviour of finishing only this
        // activity.
        closeApplication(this);
    }




    /**
     * Queries the launcher's favorites provider for a row whose title equals the app name. From
     * FROYO on the launcher2 URI is used. A null or empty cursor yields false, and the cursor is
     * closed in both cases.
     */
    public boolean hasShortcut() {
        String contentUrl = "content://com.android.launcher.settings/favorites?notify=true";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            contentUrl = "content://com.android.launcher2.settings/favorites?notify=true";
        }

        final Uri CONTENT_URI = Uri.parse(contentUrl);
        final Cursor c = getContentResolver().query(CONTENT_URI, null, "title=?", new String[] { getString(R.string.app_name) }, null);

        boolean result = false;
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) c.close();

        LogUtils.vv("DEBUG15", "바탕화면에 런처 있는가? " + result);
        return result;
    }

    /**
     * The preference flag is stored before the broadcast is sent, so a failed install is not
     * retried by onCreate. The broadcast carries the launch intent, name and icon, and asks the
     * launcher not to duplicate the shortcut.
     */
    public void addShortcut() {

        LogUtils.vv("DEBUG15", "addShortcut");
        Prefs.put(Constants.KEY_SHORTCUT_INSTALL, true);

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_icon);

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        intent.putExtra("duplicate", false);

        sendBroadcast(intent);

    }

    /**
     * Sends the matching uninstall broadcast, identified by the same launch intent and app name.
     */
    public void delShortcut() {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        sendBroadcast(intent);
    }

    /**
     * Without a saved id and password the mark is cleared and no request is sent. Otherwise a
     * positive event or notice count sets the mark and posts message 0, and zero counts clear it
     * and post message 1.
     */
    public void getNewCount() {
        if (TextUtils.isEmpty(Prefs.getString("id")) || TextUtils.isEmpty(Prefs.getString("pw"))) {
            Prefs.put("event_new_mark", false);
            return;
        }

        EventNewCountRequest requestNewCount = new EventNewCountRequest(Prefs.getString("id"));
        requestNewCount.request(new AbstractRequest.Callback() {
            @Override
            public void onResult(IResource resource) {
                if (resource.isSuccessed()) {
                    EventNewCountRequest result = (EventNewCountRequest) resource;
                    if (result.result_code.equals("0000")) {

                        LogUtils.vv("DEBUG12", "request.event_count :" + result.event_count);

                        if (result.event_count > 0 || result.notice_count > 0) {
                            Prefs.put("event_new_mark", true);
                            uiHan.sendEmptyMessage(0);
                        } else {
                            Prefs.put("event_new_mark", false);
                            uiHan.sendEmptyMessage(1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Message 0 shows the top mark; any other value hides it with GONE, while onResume uses
     * INVISIBLE for the cached state.
     */
    public Handler uiHan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setNew_top_mark(View.VISIBLE);
            } else {
                setNew_top_mark(View.GONE);
            }
        }
    };

    public void showEventDialog(String url) {
        final Dialog eventDialog = new EventDialog(this, url);
        eventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eventDialog.show();
    }

    /**
     * Removes database rows for files that no longer exist under the storage folder at their
     * stored name. A preference keyed by the file index is also removed unless reading it returns
     * -1.
     */
    public void dataCheck() {
        if (mDbControl != null) {
            mDbControl.open();
            ArrayList<DownItem> checkList = mDbControl.fetchCategoryContent();

            for (int i = 0, size = checkList.size(); i < size; ++i) {
                final DownItem item = checkList.get(i);

                File f = new File(Common.getSdcardStorage() + "/" + item.realname);

                LogUtils.vv("DEBUG17", "MainTabActivity 데타 체크 : " + f.toString());

                if (!f.exists()) {
                    LogUtils.vv("DEBUG17", "MainTabActivity 데타 삭제 : " + f.toString());

                    mDbControl.deleteStorageContent(item.file_idx);

                    if (Prefs.getInt(String.valueOf(item.file_idx)) != -1)
                        Prefs.remove(String.valueOf(item.file_idx));
                }
            }
            mDbControl.close();
        }
    }

    /**
     * The extra is removed once read, so each runURL is acted on only once. parseOnly true only
     * stores it; false also switches mainTab to the web browser tab.
     */
    private void handleRunUrlIntent(Boolean parseOnly){
        Intent intent = getIntent();
        if (intent != null) {
            String run_url = intent.getStringExtra("runURL");
            if(run_url != null){
                getIntent().removeExtra("runURL");
                pushUrl = run_url;
                if(!parseOnly)
                    mainTab.changeTab(TabItem.WEB_BROWSER, true);
            }
        }
    }

    /**
     * Online when Wi-Fi is connected or connecting; otherwise the mobile network decides. A
     * NullPointerException, for example when getNetworkInfo returns null for a network type the
     * device lacks, counts as offline.
     */
    private boolean isNetworkConnected() {
        boolean isOnline = true;
        try {
            ConnectivityManager conMng = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = conMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if (wifiState != NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTING) {
                NetworkInfo.State mobileState = conMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
                    isOnline = true;
                } else {
                    isOnline = false;
                }
            } else {
                isOnline = true;
            }
        } catch (NullPointerException e) {
            isOnline = false;
        }

        return isOnline;
    }
}
