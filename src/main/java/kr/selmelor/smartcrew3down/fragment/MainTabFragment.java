package kr.selmelor.smartcrew3down.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.selmelor.smartcrew3down.R;

/**
 * The tab bar of the main screen: one button for each tab that MainTabActivity turns into a screen,
 * and the download and storage badges. Choosing a tab tells the listener, which swaps the content.
 */
public class MainTabFragment extends Fragment implements View.OnClickListener {

    /** MOBILE has no screen and no button. */
    public enum TabItem {
        STORAGE, DOWNLOAD, BUY_ITEM, DIS_ON_SOMETHING, WEB_BROWSER, MOBILE
    }

    public interface onTabChangeListener {
        void onTabChage(TabItem tag);
    }

    private static final int[] TAB_IDS = {R.id.tab_storage, R.id.tab_download, R.id.tab_buy, R.id.tab_dis_on, R.id.tab_web};

    private onTabChangeListener listener;
    private TabItem currentTab;
    private View root;
    private TextView downloadCnt, storageCnt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_maintab, container, false);
        for (int id : TAB_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
        downloadCnt = root.findViewById(R.id.download_cnt);
        storageCnt = root.findViewById(R.id.storage_cnt);
        return root;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                setCurrentTab(TabItem.values()[i]);
            }
        }
    }

    public void SetOnTabChangeListener(onTabChangeListener listener) {
        this.listener = listener;
    }

    /** Null until a tab has been chosen. */
    public TabItem getCurrentTab() {
        return currentTab;
    }

    /** Selects the tab and tells the listener, also when it is already current (that refreshes it). */
    public void setCurrentTab(TabItem tab) {
        changeTab(tab, true);
    }

    /** Selects the tab's button; the listener hears of it only when notify is set. */
    public void changeTab(TabItem tab, boolean notify) {
        currentTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            root.findViewById(TAB_IDS[i]).setSelected(TabItem.values()[i] == tab);
        }
        if (notify && listener != null) {
            listener.onTabChage(tab);
        }
    }

    /** Whether the main screen is in front. */
    public boolean isMainVisible() {
        return isResumed();
    }

    public void setDownLoadCnt(String cnt) {
        downloadCnt.setText(cnt);
    }

    public void setDownloadCntLayoutVisility(int visibility) {
        downloadCnt.setVisibility(visibility);
    }

    public void setStorageCnt(String cnt) {
        storageCnt.setText(cnt);
    }

    public void setStorageCntLayoutVisility(int visibility) {
        storageCnt.setVisibility(visibility);
    }
}
