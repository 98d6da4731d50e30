/*
 * Base activity for the app's screens. It builds a custom title bar inside the layout's toolbar
 * and routes clicks on that bar to one replaceable listener. It swaps fragments into the main
 * frame and shows alert and progress dialogs. It hands out the application's shared download
 * service and handles the in-app purchase result. A back press only exits if a second one follows
 * within 1.5 seconds; before the process is killed, running tasks are cancelled and the download
 * list order is saved to the database. A static map of per-class stacks lets code look up live
 * instances by class.
 */
package kr.selmelor.smartcrew3down.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.onestore.iap.api.PurchaseClient;

import java.io.File;
import java.util.Hashtable;
import java.util.Stack;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.TrackingManager;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.dialog.CustomProgressDialog;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment;
import kr.selmelor.smartcrew3down.service.DownLoadService;
import kr.selmelor.smartcrew3down.service.DownServiceManager;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;

    public MainTabFragment mainTab;

    // 백버튼 중복 방지
    private boolean exitPending;

    public static Context mContext;

    /**
     * Maps an activity class name to a stack of its live instances. It is not created in this
     * class, so it must be assigned before registerActivity or findActivity runs.
     */
    public static Hashtable<String, Stack<BaseActivity>> activityMap;

    /**
     * Delivers the delayed exit-reset message to handlerCallback. It is created in onCreate and
     * created again in initTitleBar.
     */
    private Handler handler;

    /**
     * Components
     */
    private RelativeLayout leftBtnLayout, rightBtnLayout;

    private TextView leftButton;
    private ImageView rightButton;
    private TextView storageRightButton;

    private ImageView titleImage;

    /**
     * Gets every click on the title bar views; fragments install themselves here through
     * setOnClickListener.
     */
    private View.OnClickListener clickListener;

    /**
     * Holds only the most recent dialog opened by showMessageProgressDialog, which is the one
     * dismissMessageProgressDialog closes.
     */
    public ProgressDialog dialog;

    private DbControl dbControl;

    /**
     * global Application
     */
    public SmartFileBaseApplication application;
    /**
     * down Manager
     */
    public DownServiceManager downManager;
    private CustomProgressDialog progressDialog;
    /**
     * Runs when the 1500 ms message posted by closeApplication arrives, so the next back press
     * shows the prompt again. Returning false lets the Handler's own handleMessage run as well.
     */
    private android.os.Handler.Callback handlerCallback = new android.os.Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            exitPending = false;
            return false;
        }
    };

    /**
     * Pushes this instance onto the stack for the given name, creating the stack on first use, so
     * several instances of one class can be held at once.
     */
    private void registerActivity(String name) {
        Stack<BaseActivity> st = activityMap.get(name);
        if (st == null) {
            st = new Stack<BaseActivity>();
        }
        st.push(this);
        activityMap.put(name, st);
    }

    /**
     * Removes this instance from the named stack by equality; if the name has no stack, nothing
     * happens.
     */
    private void unregisterActivity(String name) {
        Stack<BaseActivity> st = activityMap.get(name);
        if (st == null) {
            return;
        }
        for (BaseActivity activity : st) {
            // Stopping right after the removal matters: going on with the for-each over a stack
            // that was just changed would throw ConcurrentModificationException.
            if (equals(activity)) {
                st.remove(activity);
                if (st.size() == 0) {
                    // The emptied entry is removed under this object's own class name, not under
                    // the name argument.
                    activityMap.remove(getClass().getName());
                }
                break;
            }
        }
    }

    // 삭제
    public static void deleteDirectory(File path) {
        String[] fileList = path.list();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                File tempFile = new File(path, fileList[i]);
                if (tempFile.isDirectory()) {
                    deleteDirectory(tempFile);
                } else {
                    tempFile.delete();
                }
            }
        }
        path.delete();
    }

    /**
     * Scans the stack stored under the class name and returns the first entry whose runtime class
     * equals cls exactly, so subclasses don't match. Returns null when no stack exists.
     */
    public static BaseActivity findActivity(Class<?> cls) {
        Stack<BaseActivity> st = activityMap.get(cls.getName());
        if (st != null) {
            for (BaseActivity activity : st) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public void bindTab(int id) {

        // Gives null if no fragment has this id, and throws ClassCastException if the fragment
        // there is not a MainTabFragment.
        mainTab = (MainTabFragment) getSupportFragmentManager().findFragmentById(id);

    }

    /**
     * First call: posts a reset for 1.5 s later, shows the prompt and sets exitPending. A second
     * call before the reset exits. Example: presses at 0 s and 1.0 s exit; presses at 0 s and 2.0
     * s just show the prompt twice.
     */
    public void closeApplication(Context context) {
        if (!exitPending) {
            Message msg = handler.obtainMessage(0);
            // Drops any pending reset so only one timer runs and the 1.5 s window starts over from
            // this press.
            handler.removeMessages(0);
            handler.sendMessageDelayed(msg, 1500);
            Toast.makeText(context, getResources().getString(R.string.activity_main_onbackpress), Toast.LENGTH_SHORT).show();
            exitPending = true;
            return;
        }

        // Order matters: tasks are cancelled and the queue order saved first, because
        // killAllActivities ends the process and nothing after it runs.
        Common.excuteTasKCancel();
        downSeqSort();

        killAllActivities();

    }

    public void dismissMessageProgressDialog() {

        if (dialog == null)
            return;
        dialog.dismiss();
    }

    /**
     * Saves each item's queue position as a 1-based sequence, so a list [a, b, c] stores 1, 2, 3.
     * It does nothing when the list is empty or dbControl was never created.
     */
    public void downSeqSort() {

        int size = Common.downitemList.size();

        if (size > 0 && dbControl != null) {
            dbControl.open();

            for (int i = 0; i < size; i++) {
                dbControl.updateDownLoadSeq(Common.downitemList.get(i), i + 1);
            }
            dbControl.close();
        }

    }

    /**
     * find All Activities
     */
    public Stack<BaseActivity> findActivities(String tag) {
        return activityMap.get(tag);

    }

    /**
     * toolbar
     */
    protected Toolbar getActionBarToolbar() {
        // Looks up the view only once and caches it. It stays null for layouts that have no
        // toolbar id, and then setContentView skips initTitleBar.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);

        }
        return toolbar;
    }

    public AlertDialog getAlertDialog(String msg, String title, boolean twoBtn, DialogInterface.OnClickListener listener) {

        // The confirm button is neutral and gets the listener; the optional cancel button only
        // dismisses the dialog.
        AlertDialog.Builder buider = new AlertDialog.Builder(this);

        buider.setMessage(msg);
        buider.setTitle(title);
        buider.setNeutralButton("확인", listener);

        if (twoBtn)
            buider.setNegativeButton("취소", null);

        return buider.create();

    }

    public DownServiceManager getDownLoadManager() {
        // Reads the application's static manager. It may still be null until getDownLoadService
        // creates it, and it is a separate thing from the instance field downManager.
        return SmartFileBaseApplication.downManager;
    }

    /**
     * get Down Service All Code Handling
     */
    public DownLoadService getDownLoadService() {
        // Lazily caches the application. If the application has no service yet, the shared manager
        // is created if needed, and its service is fetched and stored in the static field before
        // being returned.
        if (application == null)
            application = (SmartFileBaseApplication) getApplication();


        if (application.getmDownLoadService() == null) {
            if (SmartFileBaseApplication.downManager == null) {
                SmartFileBaseApplication.downManager = DownServiceManager.newInstance(getApplicationContext());

            }
            SmartFileBaseApplication.mDownLoadService = SmartFileBaseApplication.downManager.getService();
            return SmartFileBaseApplication.mDownLoadService;
        } else {
            return application.getmDownLoadService();
        }

    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public CustomProgressDialog getProgressDialog() {
        // Created lazily and then reused; it cannot be cancelled, so code must dismiss it itself.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }



    public ImageView getRightButton() {
        return rightButton;
    }

    public TextView getStorageRightButton() {
        return storageRightButton;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Inflates the custom bar and adds it to the toolbar, so it needs a toolbar to exist;
     * setContentView calls it only in that case. All three clickable views report to onClick,
     * which forwards to clickListener.
     */
    public void initTitleBar() {

        View v = View.inflate(getApplicationContext(), R.layout.custom_title_bar, null);
        leftButton = v.findViewById(R.id.leftText);

        rightBtnLayout = v.findViewById(R.id.right_btn_layout);
        rightButton = v.findViewById(R.id.right_btn);
        storageRightButton = v.findViewById(R.id.right_btn_storage);

        leftBtnLayout = v.findViewById(R.id.left_btn_layout);
        leftBtnLayout.setOnClickListener(this);
        rightBtnLayout.setOnClickListener(this);
        storageRightButton.setOnClickListener(this);

        toolbar.addView(v);

        // Builds handler and dbControl again, as onCreate did, and caches the application, so
        // closeApplication and downSeqSort work once the bar is set up.
        handler = new Handler(handlerCallback);

        dbControl = new DbControl(this);

        application = (SmartFileBaseApplication) getApplication();


        LogUtils.v("DEBUG90", "leftText : " + leftButton);
    }

    /**
     * Kill All Running Activities
     */
    public void killAllActivities() {
        // Only the instance field is checked; the application's static manager is not unbound
        // here.
        if (downManager != null) {
            downManager.unBindService();
        }

        Common.isAppLive = false;
        // Ends the process at once, so finish() and onDestroy() never run for any activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // Request code 1000 is the purchase flow, and mPurchaseClient must have been set through
        // setPurchaseClient first. Cancelled or failed results are ignored without a message.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPurchaseClient.handlePurchaseData(intent)) {

                } else {
                    Log.d("InAppPay", requestCode + "false");
                    showAlert("데이터 오류입니다.");
                }
            }
        }
    }

    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * component Click Handling
     */
    public void onClick(View v) {

        // Clicks are dropped when no fragment has installed a listener.
        if (clickListener != null) {
            clickListener.onClick(v);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(handlerCallback);

        dbControl = new DbControl(this);

        // Every activity that is created marks the app as live again; killAllActivities clears the
        // flag.
        Common.isAppLive = true;

        TrackingManager.onEvent(getClass().getName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingManager.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingManager.onStop(this);
    }

    /**
     * Puts target into main_frame under the tag. If backstack is true, the Back button can undo
     * it. commitAllowingStateLoss lets this run even after the state has been saved.
     */
    protected void replace(Fragment target, String tag, boolean backstack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, target, tag);
        Log.d("log_tag", "sdsd   :" + target.getTag());
        if (backstack)
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    protected void replace(Fragment target, String tag, boolean backstack, String running) {

        // Replaces any arguments bundle the fragment already had with one that holds only the
        // running value.
        Bundle b = new Bundle();
        b.putString("running", running);
        target.setArguments(b);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.main_frame, target, tag);
        if (backstack)
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    protected void replace(Fragment target, boolean backstack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, target);
        if (backstack)
            ft.addToBackStack(null);
        // Unlike the other two overloads this uses commit(), which throws IllegalStateException if
        // called after the activity's state has been saved.
        ft.commit();
    }

    /**
     * setLayoutResource
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The title bar is built only for layouts that contain a toolbar; its getters return null
        // otherwise.
        if (getActionBarToolbar() != null) {
            initTitleBar();
        }
    }

    public void setLeftText(String text) {
        // initTitleBar must have run first, since leftButton is otherwise null.
        leftButton.setText(text);
    }

    public void setLeftVisibility(int visibility) {
        if (leftButton == null || leftBtnLayout == null)
            return;
        leftButton.setVisibility(visibility);
        leftBtnLayout.setVisibility(visibility);
    }

    public void setNew_top_mark(int visibility) {
        // Shows or hides the badge inside the right button's layout; it does nothing before the
        // title bar exists.
        if (rightBtnLayout != null)
            rightBtnLayout.findViewById(R.id.new_top_mark).setVisibility(visibility);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnlyTitle(boolean title) {
        // INVISIBLE keeps the left area's space in the bar, so the title does not shift.
        leftBtnLayout.setVisibility(title ? View.INVISIBLE : View.VISIBLE);
    }


    public PurchaseClient mPurchaseClient;

    public void setPurchaseClient(PurchaseClient mPurchaseClient) {
        this.mPurchaseClient = mPurchaseClient;
    }

    public void setRightVisibility(int visibility) {
        if (rightButton == null || rightBtnLayout == null)
            return;
        rightButton.setVisibility(visibility);
        rightBtnLayout.setVisibility(visibility);
    }

    public void showAlert(String message) {
        // Any exception while building or showing the dialog is printed and swallowed, so callers
        // are never interrupted.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showMessageProgressDialog(String message) {

        // Each call makes a new dialog and overwrites the field without dismissing the old one.
        // Only the newest one is tracked.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }
}
