/*
 * Subclasses provide the loading. onCreate lays out kn_list_act, hands its title bar views to the
 * base activity's mLeftBtn and mTitleTxt, and binds the list's two listeners to the abstract
 * methods.
 */
package com.sysazo.knight.Base;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.R;

/**
 * A screen of one pull-to-refresh list under a title bar: a pull calls initData(), reaching the
 * last row calls moreData().
 */
public abstract class KNBaseListAct extends KNBaseAct {
    protected KNListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kn_list_act);
        // These are set before a subclass's onCreate continues past super.onCreate, so a subclass
        // can set its title right after that call.
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        mListView = (KNListView) findViewById(R.id.listview);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Runs on every pull gesture, so each subclass decides how a reload replaces what
                // the list shows.
                initData();
            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                moreData();
            }
        });
    }

    public abstract void initData();

    public abstract void moreData();
}
