/*
 * Hosts four tab fragments in one container, showing one and hiding the others, and routes
 * incoming links to tabs. The three lists are filled together by addTab, so index i in each is the
 * same tab. onCreate and onNewIntent both pass the intent's data to openLink; if nothing was
 * selected at start, the first tab is shown.
 */
package com.sysazo.knight.Base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brivazo.im.ui.fragment.ContactFragment;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.sysazo.knight.R;
import com.sysazo.knight.index.fragment.IndexHomeFragment;
import com.sysazo.knight.index.fragment.IndexMineFragment;
import com.sysazo.knight.index.fragment.IndexNearFragment;
import com.sysazo.knight.utils.KN2Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a bar of tabs, each a fragment under its own link (kksh://indexhome, ...).
 * Tapping the shown tab again refreshes it. A tab link selects its tab; a notification's
 * kksh://push?url=&lt;target&gt;&amp;id=&lt;id&gt; opens its target.
 */
public class KNMainAct extends KNBaseAct {
    private final List<View> mTabBtns = new ArrayList<>();
    private final List<String> mTabLinks = new ArrayList<>();
    private final List<Fragment> mTabs = new ArrayList<>();
    /**
     * A value of -1 means no tab is shown yet; onCreate checks it to fall back to tab 0, and
     * select compares against it to skip reselecting.
     */
    private int mCurrent = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addTab(R.id.tab_home, "kksh://indexhome", new IndexHomeFragment());
        addTab(R.id.tab_near, "kksh://indexnear", new IndexNearFragment());
        addTab(R.id.tab_im, "kksh://indexim", new ContactFragment());
        addTab(R.id.tab_mine, "kksh://indexmy", new IndexMineFragment());
        openLink(getIntent().getData());
        if (mCurrent < 0) {
            select(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent keeps getIntent() in step with the latest link delivered to the
        // running screen.
        setIntent(intent);
        openLink(intent.getData());
    }

    /**
     * Adds a tab: its button (shown from now on), its link and its fragment (the one the
     * FragmentManager restored under the link, if any).
     */
    private void addTab(int btnId, String link, Fragment fragment) {
        // After a restore, the FragmentManager already holds the fragment under its link tag;
        // reusing it keeps select from adding a second copy alongside it.
        Fragment restored = getFragmentManager().findFragmentByTag(link);
        final int index = mTabs.size();
        View btn = findViewById(btnId);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shown tab refreshes it: the home and near tabs start their
                // pull-to-refresh, and the other tabs ignore the tap.
                if (index == mCurrent) {
                    refresh(mTabs.get(index));
                } else {
                    select(index);
                }
            }
        });
        mTabBtns.add(btn);
        mTabLinks.add(link);
        mTabs.add(restored != null ? restored : fragment);
    }

    private void select(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mTabs.size(); i++) {
            Fragment tab = mTabs.get(i);
            // Only fragments already added can be hidden; fragments not yet added are left alone
            // until they are first selected.
            if (i != index && tab.isAdded()) {
                ft.hide(tab);
            }
            mTabBtns.get(i).setSelected(i == index);
        }
        Fragment shown = mTabs.get(index);
        if (shown.isAdded()) {
            ft.show(shown);
        } else {
            // The fragment is added under its link as its tag so that addTab finds it again after
            // the activity is recreated.
            ft.add(R.id.tab_content, shown, mTabLinks.get(index));
        }
        // commitAllowingStateLoss lets a link that arrives after state was saved still switch
        // tabs, at the cost of that switch not being restored.
        ft.commitAllowingStateLoss();
        mCurrent = index;
    }

    private void refresh(Fragment tab) {
        if (tab instanceof IndexHomeFragment) {
            ((IndexHomeFragment) tab).setRefreshing();
        } else if (tab instanceof IndexNearFragment) {
            ((IndexNearFragment) tab).setRefreshing();
        }
    }

    private void openLink(Uri uri) {
        if (uri == null) {
            return;
        }
        if ("push".equals(uri.getHost())) {
            String target = uri.getQueryParameter("url");
            if (!selectTab(target)) {
                KN2Uri.toUriAct(this, target);
            }
        } else {
            selectTab(uri.toString());
        }
    }

    /**
     * Selects the tab whose link has the given link's host; false if none has.
     */
    private boolean selectTab(String link) {
        if (link == null) {
            return false;
        }
        // A link without a host matches nothing, since equals with null is false.
        String host = Uri.parse(link).getHost();
        for (int i = 0; i < mTabLinks.size(); i++) {
            if (Uri.parse(mTabLinks.get(i)).getHost().equals(host)) {
                select(i);
                return true;
            }
        }
        return false;
    }
}
