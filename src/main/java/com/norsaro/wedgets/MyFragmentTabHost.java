package com.norsaro.wedgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost whose tabs are support fragments: the current tab's fragment is attached in the
 * container given to setup, the one it replaces is detached. The layout holds the usual
 * android:id/tabs and android:id/tabcontent, the latter only for the empty tab contents.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private TabInfo currentTab;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // After a restore the fragment manager already holds the tab's fragment.
        info.fragment = manager.findFragmentByTag(info.tag);
        tabs.add(info);
        // Adding the first tab makes it current, which shows its fragment; a TabHost that does
        // not report that change (Robolectric's) gets the first tab shown here.
        addTab(tabSpec);
        if (currentTab == null) onTabChanged(getCurrentTabTag());
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo next = null;
        for (TabInfo info : tabs) {
            if (info.tag.equals(tabId)) next = info;
        }
        if (next == null || next == currentTab) return;
        FragmentTransaction ft = manager.beginTransaction();
        if (currentTab != null && currentTab.fragment != null) {
            ft.detach(currentTab.fragment);
        }
        if (next.fragment == null) {
            next.fragment = Fragment.instantiate(context, next.clss.getName(), next.args);
            ft.add(containerId, next.fragment, next.tag);
        } else {
            ft.attach(next.fragment);
        }
        currentTab = next;
        ft.commitAllowingStateLoss();
    }
}
