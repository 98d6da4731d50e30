/*
 * Base fragment for screens hosted by BaseActivity. On creation it caches the host and shows the
 * toolbar. initTitleBar sets up the host's shared title bar from a packed type code and registers
 * the fragment as its click handler, so the right button opens settings and the storage button
 * opens a chooser. It also offers back-stack navigation, fragment replacement, alert dialogs, and
 * two helpers that format and store "last updated" labels in Prefs. Subclasses must implement
 * onNewIntent.
 */
package kr.selmelor.smartcrew3down.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.SettingActivity;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.common.TrackingManager;
import kr.selmelor.smartcrew3down.listener.onTitleBarButtonClickListener;

public abstract class BaseFragment extends Fragment implements
        View.OnClickListener {

    protected BaseActivity mParent;
    public int mPrevPosition;

    private onTitleBarButtonClickListener titleBarListener;

    /**
     * The low nibble of a type code sets the left button and the high nibble sets the right area;
     * callers OR one value from each group together.
     */
    public final static int TYPE_TITLE_LEFT_HIDDEN = 0x02, TYPE_TITLE_LEFT_DEFAULT = 0x01, TYPE_TITLE_LEFT_RIGHT = 0x03,

    TYPE_TITLE_RIGHT_HIDDEN = 0x30,
            TYPE_TITLE_RIGHT_DEFAULT = 0x10, TYPE_TITLE_RIGHT_SETTING = 0x20,TYPE_TITLE_RIGHT_STORAGE = 0x40;

    private String lastUpdatedFormat;

    private SimpleDateFormat dateFormat;

    protected abstract void onNewIntent(Intent data);

    protected void back() {
        // Pops the host activity's manager, not this fragment's own manager, so it works even from
        // nested fragments.
        mParent.getSupportFragmentManager().popBackStack();
    }

    protected void clearStack() {
        FragmentManager manager = getFragmentManager();
        // A null name together with the inclusive flag pops every entry on the stack, back to the
        // first screen.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public AlertDialog getAlertDialog(String msg, String title, boolean twoBtn,
                                      DialogInterface.OnClickListener listener) {
        // Same as the host's version, but built on mParent, so it needs onCreate to have run.
        AlertDialog.Builder buider = new AlertDialog.Builder(mParent);

        buider.setMessage(msg);
        buider.setTitle(title);
        buider.setNeutralButton("확인", listener);

        if (twoBtn)
            buider.setNegativeButton("취소", null);

        return buider.create();

    }

    public AlertDialog getStorageDialog(String msg, String title) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(mParent);

        builder1.setMessage(msg);
        builder1.setTitle(title);
        builder1.setNeutralButton("SDcard",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {


                    }
                });

        builder1.setNegativeButton("ExtCard",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {


                    }
                });
        return builder1.create();

    }

    /**
     * Example: type 0x41 (LEFT_DEFAULT | RIGHT_STORAGE) hides the settings button, shows the left
     * text and shows the storage button. A low nibble of 0x03 or any other value leaves the left
     * button as it was. The host's title bar must already be built.
     */
    public void initTitleBar(int type, String title) {

        TextView leftButton = mParent.getLeftButton();
        mParent.setRightVisibility((type & 0xF0) == TYPE_TITLE_RIGHT_SETTING ? View.VISIBLE : View.GONE);
        TextView storageRightButton = mParent.getStorageRightButton();
        // The host has a single listener slot, so whichever fragment called this last gets every
        // title bar click.
        mParent.setOnClickListener(this);

        switch (type & 0x0F) {

            case TYPE_TITLE_LEFT_HIDDEN:
                leftButton.setVisibility(View.GONE);
                break;

            case TYPE_TITLE_LEFT_DEFAULT:
                leftButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Reset on each call, so a fragment that does not ask for storage never inherits a button
        // left visible by the previous one.
        storageRightButton.setVisibility(View.GONE);

        if ((type & 0xF0) == TYPE_TITLE_RIGHT_STORAGE) {
            storageRightButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        // The custom listener runs first; the built-in actions for the settings and storage
        // buttons then run as well, not instead.
        if (titleBarListener != null)
            titleBarListener.onTitleBarButtonClick(v);

        if (v.getId() == R.id.right_btn_layout)
            startActivity(new Intent(mParent, SettingActivity.class));

        if (v.getId() == R.id.right_btn_storage) {
            Dialog dg = getStorageDialog("Sdcard 저장 할 곳은?", "역? ");
            dg.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mParent = (BaseActivity) getActivity();
        lastUpdatedFormat = getResources().getString(R.string.ptr_last_updated);
        // Uses the default locale, and the result is placed into the ptr_last_updated resource
        // format by both label helpers.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        TrackingManager.onEvent(getClass().getName());

        if (mParent.getToolbar() != null)
            mParent.getToolbar().setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingManager.onStart(getActivity().getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingManager.onStop(getActivity().getApplicationContext());
    }

    /**
     * Replaces the content of the given container in the host's manager; state loss is allowed so
     * it can run after onSaveInstanceState.
     */
    protected void replace(int id, Fragment target, boolean backstack) {
        FragmentTransaction ft = mParent.getSupportFragmentManager().beginTransaction();
        ft.replace(id, target);
        if (backstack)
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Always adds the change to the back stack, unlike the overload above.
     */
    protected void replace(int id, Fragment target, String tag) {
        FragmentTransaction ft = mParent.getSupportFragmentManager().beginTransaction();
        ft.replace(id, target, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    /**
     * Refreshes the label to the current time only if a value is already stored for the key; with
     * nothing stored it returns "" and stores nothing.
     */
    public String setLastUpdatedLabel(String type) {

        String last_updated = "";

        if (Prefs.getString(type) != null) {
            last_updated = String.format(lastUpdatedFormat,
                    dateFormat.format(new Date(System.currentTimeMillis())));

            Prefs.put(type, last_updated);

        }
        return last_updated;
    }

    public void setOnTitleBarButtonClickListener(
            onTitleBarButtonClickListener listener) {
        titleBarListener = listener;

    }


    /**
     * On first call stores and returns the current time; after that it returns the stored text
     * unchanged. Example: called today and tomorrow, it returns today's label both times.
     */
    public String setUpdatedLabel(String type) {

        String last_updated = "";

        if (Prefs.getString(type) == null) {
            last_updated = String.format(lastUpdatedFormat,
                    dateFormat.format(new Date(System.currentTimeMillis())));

            Prefs.put(type, last_updated);

        } else {
            last_updated = Prefs.getString(type);
        }
        return last_updated;
    }



}
