/*
 * Shows the IM client's recent contacts in a pull-to-refresh list with swipe menus, and sends row
 * taps to a chat screen or a notification page. Two static Handlers link the parts. The message
 * handler gets packets from MessageDispatchCenter and hands them to ContactHelper or
 * MessageHelper, and ContactHelper reports back through the UI handler, which reacts to
 * network-state, refresh, progress and error codes. Each list refresh reloads contacts from
 * ContactHelper on a worker thread, stores them in mContactUserList and posts the view update back
 * through the UI handler. Handlers must exist before events are registered, so both onCreate and
 * onCreateView run initHandler before registEvents.
 */
package com.brivazo.im.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.brivazo.im.R;
import com.brivazo.im.adapter.ContactAdapter;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.conn.NetStateDispach;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.ContactNotice;
import com.brivazo.im.entity.PushMessage;
import com.brivazo.im.libs.statistics.model.MonitorIMEnd;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.im.libs.swipemenulist.SwipeMenu;
import com.brivazo.im.libs.swipemenulist.SwipeMenuCreator;
import com.brivazo.im.libs.swipemenulist.SwipeMenuItem;
import com.brivazo.im.libs.swipemenulist.SwipeMenuListView;
import com.brivazo.im.libs.swipemenulist.SwipeMenuPullToRefreshListView;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.ui.activity.MessageActivity;
import com.brivazo.im.ui.base.IMBaseFragment;
import com.brivazo.im.ui.tools.SwipeMenuManager;
import com.brivazo.im.utils.LinkUtil;
import com.brivazo.im.utils.ScreenUtil;
import com.brivazo.im.utils.StatisticsUtil;
import com.brivazo.im.widget.ContactNoticeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the contact list and is also that list's pull-to-refresh listener and
 * row-click listener. Because both handlers are static, all instances share them, and the instance
 * that last ran initHandler replaces the earlier handlers.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactFragment extends IMBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ContactFragment";

    public static final String KEY_TOGGLE_TITLE_RED_DOT = "key_toggle_tit_red_dot";

    private SwipeMenuPullToRefreshListView mContactListView;
    private ContactAdapter mContactAdapter;
    private View mCurView = null;
    private int mCurrentPositionOnTop = -1;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler binds to the main looper.
     * Worker threads in updateAdapter and updateAdapterByNet post their view updates through it,
     * and getUiHandler exposes it so other code can send the HandlerConstant codes handled in
     * initUiHandler.
     */
    private static Handler mUiHandler = null;
    /**
     * Registered with MessageDispatchCenter in registEvents and set to null by unRegistEvents;
     * onCreateView treats that null as the signal to rebuild both handlers and register again.
     */
    private static Handler mMsgHandler = null;


    // 是否显示左上角的upBtn
    private static boolean showLeftButton = false;

    /**
     * Static, so it applies to whichever instance is shown next; onDestroy resets it to false, so
     * callers must set it again for each new instance.
     */
    public static void needShowLeft(boolean showLeftButton) {
        ContactFragment.showLeftButton = showLeftButton;
    }

    public static Handler getUiHandler() {
        return mUiHandler;
    }

    public static Handler getMsgHandler() {
        return mMsgHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers are built first so that registEvents registers the new message handler
        // rather than null or an old one.
        initHandler();
        registEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            // mMsgHandler is null after unRegistEvents has run, so the view would otherwise be
            // built with no packet handler registered; both handlers are rebuilt and registered
            // here.
            if (mMsgHandler == null) {
                initHandler();
                registEvents();
            }
            // Detaches the view kept from an earlier onCreateView, so it is no longer attached to
            // its old parent when the layout is inflated again.
            if (mCurView != null && mCurView.getParent() != null) {
                ((ViewGroup) mCurView.getParent()).removeView(mCurView);
            }
            if (mTopContentView != null) {
                // With a non-null root, inflate attaches the layout to mTopContentView and returns
                // that root, so mCurView is the top content container itself; initContactListView
                // then searches it for the list view.
                mCurView = inflater.inflate(R.layout.im_fragment_contact, mTopContentView);
                initTopView();
                initContactListView();
                view = mCurView;
            } else {
                // With no top content container, or when any step throws, no view is returned.
                view = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }

        return view;
    }

    @Override
    public void onResume() {
        try {
            // 没查到在哪有用
            mCurrentPositionOnTop = -1;
            // The local reload runs first so cached contacts can appear; a server request follows
            // only if the user has logged in at least once.
            hideNoticeDot();
            updateAdapter();
            // With false, the dialog is shown only while no contacts are loaded, otherwise it is
            // hidden.
            showProgress(false);
            if (IMLoginManager.getInstance().isEverLogined()) {
                requestContacts(IMLoginManager.getInstance().isFirstLogin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideIMProgress();
    }

    @Override
    public void onDestroy() {
        // Resetting the static flag keeps the next instance from inheriting this one's left-button
        // setting.
        showLeftButton = false;
        unRegistEvents();

        // Saves a monitoring record marking the end of the IM session before the fragment is torn
        // down.
        MonitorIMEnd imEnd = new MonitorIMEnd();
        IMMonitorUtil.saveMonitorData(imEnd);

        super.onDestroy();
    }

    // Packet types delivered to mMsgHandler
    private void registEvents() {
        // Only these four packet types are registered here; the other cases in initMsgHandler are
        // not part of this registration.
        int chatMessage = 4001;
        int readSession = 4015;
        int sysPushMessage = 6003;
        int delSession = 3020;
        MessageDispatchCenter.getInstance().register(mMsgHandler, ContactFragment.class.getName(),
                readSession, sysPushMessage, chatMessage, delSession);
        // Network-state changes are registered under the hosting activity's class and reach the UI
        // handler as the HANDLER_NET_STATE codes.
        NetStateDispach.getInstance().register(getActivity().getClass(), mUiHandler);
    }

    public static void unRegistEvents() {
        MessageDispatchCenter.getInstance().unRegister(ContactFragment.class.getName());
        mMsgHandler = null;
    }

    private void initHandler() {
        // If initMsgHandler throws, initUiHandler is skipped as well, and the UI handler keeps its
        // previous value.
        try {
            initMsgHandler();
            initUiHandler();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles codes from network-state dispatch, ContactHelper and other senders; most branches
     * that touch views or the activity check isAdded first.
     */
    private void initUiHandler() throws Exception {
        mUiHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // On reconnect the history request map is cleared, the title is reset and the
                    // list is reloaded locally. If the list is still empty, the progress dialog is
                    // forced on and a server request is sent. The emptiness check reads the list
                    // as it was before the reload just started.
                    case HandlerConstant.HANDLER_NET_STATE_CONNECTED: {
                        if (isAdded()) {
                            DataModel.getInstance().clearHistoryRequestMap();
                            setTitle(getActivity().getString(R.string.contact_name), false);
                            updateAdapter();
                            if (mContactAdapter != null) {
                                if ((mContactUserList == null) || (mContactUserList.size() == 0)) {
                                    showProgress(true);
                                    ContactHelper.getInstance().reqRecentContact(mMsgHandler, mUiHandler);
                                }
                            }
                        }
                        break;
                    }
                    case HandlerConstant.HANDLER_NET_STATE_DISCONNECTED: {
                        if (isAdded()) {
                            hideIMProgress();
                        }
                        break;
                    }
                    case HandlerConstant.HANDLER_CONTACTS_TO_REFRESH_NOTICE: {
                        // obj carries the push counters as a map; they are applied only when the
                        // notice header was created.
                        Map<String, Integer> pushInfo = (Map<String, Integer>)msg.obj;
                        if(contactNoticeView != null){
                            contactNoticeView.updateView(pushInfo);
                        }
                        break;
                    }
                    case HandlerConstant.HANDLER_CONTACTS_TO_REFRESH: {
                        updateAdapter();
                        break;
                    }
                    case HandlerConstant.HANDLER_CONTACTS_REQUEST_TIMEOUT: {
                        if (isAdded()) {
                            hideIMProgress();
                            showPinkToast(getActivity().getString(R.string.load_contacts_timeout), false);
                        }
                        break;
                    }
                    case HandlerConstant.HANDLER_CONTACTS_REQUEST_FAILED: {
                        if (isAdded()) {
                            hideIMProgress();
                            showPinkToast(getActivity().getString(R.string.load_contacts_failed), false);
                        }
                        break;
                    }
                    case HandlerConstant.HANDLER_CONTACTS_HIDE_PROGRESS:
                        hideIMProgress();
                        break;
                    case HandlerConstant.HANDLER_CONTACTS_SHOW_PROGRESS:
                        // When present, obj is the forceUpdate Boolean for showProgress; without
                        // it the dialog follows the empty-list rule.
                        if (msg == null || msg.obj == null) {
                            showProgress(false);
                        } else {
                            showProgress((Boolean) msg.obj);
                        }
                        break;
                    case HandlerConstant.HANDLER_NOTIFY_GROUP_MODIFY:
                        updateAdapter();
                        break;
                    // Same reload as updateAdapter, except for how the list dividers are set.
                    case HandlerConstant.HANDLER_CONTACTS_TO_REFRESH_NET:
                        updateAdapterByNet();
                        break;
                    default:

                        break;
                }
            }
        };
    }

    /**
     * Entry point for packets from MessageDispatchCenter. Parsing goes to ContactHelper or
     * MessageHelper, and packets that change the list end in a local reload.
     */
    private void initMsgHandler() {
        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Contact-list packets are parsed by ContactHelper, which reports back through
                    // the UI handler codes handled above.
                    case HandlerConstant.HANDLER_RECV_CONTACTLIST:
                    case 3026: {
                        ContactHelper.getInstance().onReceiveContacts(msg.obj, mUiHandler);
                        break;
                    }
                    // isAdded decides the Context passed on: the activity while attached, the
                    // application context otherwise, so packets are still processed while the
                    // fragment is detached.
                    case 3018: {
                        if (isAdded()) {
                            ContactHelper.getInstance().onGetUserInfo(msg.obj, getActivity());
                        } else {
                            ContactHelper.getInstance().onGetUserInfo(msg.obj, APPEntrance.getInstance()
                                    .getContext());
                        }
                        break;
                    }
                    case 3020: {
                        if (isAdded()) {
                            ContactHelper.getInstance().onReceiveDeleteData(msg.obj, mUiHandler, getActivity());
                        } else {
                            ContactHelper.getInstance().onReceiveDeleteData(msg.obj, mUiHandler, APPEntrance
                                    .getInstance().getContext());
                        }
                        break;
                    }
                    case 3028: {
                        ContactHelper.getInstance().onReceiveForbiddenList(msg.obj);
                        break;
                    }
                    // The forbidden data is applied in both branches, but the list is reloaded
                    // only while attached.
                    case 3030: {
                        if (isAdded()) {
                            ContactHelper.getInstance().onReceiveUserForbiddenData(msg.obj, getActivity());
                            updateAdapter();
                        } else {
                            ContactHelper.getInstance().onReceiveUserForbiddenData(msg.obj, APPEntrance.getInstance()
                                    .getContext());
                        }
                        break;
                    }
                    // chatMessage and readSession packets only trigger a local reload of the list.
                    case 4001:
                    case 4015: {
                        updateAdapter();
                        break;
                    }
                    // System push messages are ignored while the fragment is not attached.
                    case 6003: {
                        if (isAdded()) {
                            MessageHelper.getInstance().onReceiveSysPushMessage(getActivity(), msg.obj);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Sets the top bar color, title and title color; the title is set again on reconnect.
     */
    private void initTopView() {
        setTopBarBg(R.color.im_contact_title_bar_color);
        setTitle(getActivity().getString(R.string.contact_name), false);
        setTitleColor(getActivity().getResources().getColor(R.color.im_contact_tile_bar_text_color));
    }

    private void initContactListView() {
        // The adapter starts with no list and is filled later by updateAdapter; the notice header
        // is added before the swipe menus are set up.
        mContactListView = (SwipeMenuPullToRefreshListView) mCurView.findViewById(R.id.im_contact_list_view);
        mContactListView.setOnRefreshListener(this);
        mContactListView.setOnItemClickListener(this);
        mContactAdapter = new ContactAdapter(getActivity(), null);
        mContactListView.setAdapter(mContactAdapter);
        initContactNoticeView();
        initSwipeMenuListView();
    }

    private ContactNoticeView contactNoticeView;
    private void initContactNoticeView() {
        // Built at most once. If ContactHelper returns no notices, no header is added and
        // contactNoticeView stays null, which changes the row offset in onItemClick and makes
        // notice-refresh messages do nothing.
        if(contactNoticeView == null) {
            List<ContactNotice> list = ContactHelper.getInstance().getContactNotice();
            if( list != null && !list.isEmpty()) {
                contactNoticeView = new ContactNoticeView(this.getActivity());
                contactNoticeView.setContactNotices(list);
                mContactListView.getRefreshableView().addHeaderView(contactNoticeView);
            }else{
                Logger.e(TAG, "ContactNoticeList is empty");
            }
        }
    }

    private static final String CONTACT_NOTICE_NOTIFY_URI = "http://www.baidu.com";
    private static final String CONTACT_NOTICE_COLLECT_URI = "http://www.qq.com";
    /**
     * 返回两个默认的列表
     * */
    private List<ContactNotice> getDefaultContactNotices() {
        // Builds two default notices keyed "order" and "favorite"; the icon field holds the
        // drawable resource id as a decimal string, and each entry is flagged as default.
        List<ContactNotice> list = new ArrayList();
        ContactNotice notice_order = new ContactNotice();
        notice_order.setIcon(R.drawable.im_contact_notice_notify + "");
        notice_order.setTitle(getString(R.string.im_contact_notice_notify_str));
        notice_order.setUri(CONTACT_NOTICE_NOTIFY_URI);
        notice_order.setKey("order");
        notice_order.setDefault(true);

        ContactNotice notice_fav = new ContactNotice();
        notice_fav.setIcon(R.drawable.im_contact_notice_collect + "");
        notice_fav.setTitle(getString(R.string.im_contact_notice_collect_str));
        notice_fav.setUri(CONTACT_NOTICE_COLLECT_URI);
        notice_fav.setKey("favorite");
        notice_fav.setDefault(true);

        list.add(notice_order);
        list.add(notice_fav);
        return list;
    }
    private void initSwipeMenuListView() {
        // The menu depends on the row view type. Types 1, 2 and 3 each get a single delete item,
        // because the first label passed is empty; other types get no items.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                getString(R.string.im_set_disturb_str);
                getString(R.string.im_cancel_disturb_str);
                String del = getString(R.string.im_del_str);
                int type = menu.getViewType();

                if (type == 1) {
                    createSwipeMenu(menu, "", del);
                } else if (type == 2) {
                    createSwipeMenu(menu, "", del);
                } else if (type == 3) {
                    createSwipeMenu(menu, "", del);
                }
            }

            // Adds up to two items in order and skips any empty label: a gray 85dp item for the
            // first label, then a red 65dp item for the second. The index seen in click callbacks
            // follows this order, so with an empty first label the delete item is index 0.
            private void createSwipeMenu(SwipeMenu menu, String disturbStr, String undisturbStr) {
                SwipeMenuItem disturbItem;
                if (!TextUtils.isEmpty(disturbStr)) {
                    disturbItem = new SwipeMenuItem(getActivity());
                    disturbItem.setBackground(new ColorDrawable(Color.rgb(200, 199, 204)));
                    disturbItem.setWidth(ScreenUtil.dp2px(85));
                    disturbItem.setTitle(disturbStr);
                    disturbItem.setTitleColor(Color.WHITE);
                    disturbItem.setTitleSize(16);
                    menu.addMenuItem(disturbItem);
                }

                if (!TextUtils.isEmpty(undisturbStr)) {
                    disturbItem = new SwipeMenuItem(getActivity());
                    disturbItem.setBackground(new ColorDrawable(Color.rgb(255, 59, 47)));
                    disturbItem.setWidth(ScreenUtil.dp2px(65));
                    disturbItem.setTitle(undisturbStr);
                    disturbItem.setTitleColor(Color.WHITE);
                    disturbItem.setTitleSize(16);
                    menu.addMenuItem(disturbItem);
                }
            }
        };

        SwipeMenuListView swipeMenuListView = ((SwipeMenuListView) mContactListView.getRefreshableView());
        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The item is looked up by the position the swipe list reports, without the header
                // offset that onItemClick applies.
                BaseUser user = mContactAdapter.getItem(position);
                if (user == null) {
                    Logger.d(TAG, "onMenuItemClick user is null");
                } else {
                    int type = menu.getViewType();
                    dealWithUserSwipeMenu(index, user, type);
                }
                return false;
            }
        });
    }

    /**
     * For view types 1 to 3, only index 0 acts, deleting the user through SwipeMenuManager; with
     * the menus built above, that index is the delete item.
     */
    private void dealWithUserSwipeMenu(int index, BaseUser user, int sessionType) {
        if (sessionType == 1) {
            if (index == 0) {
                SwipeMenuManager.doDelete(getActivity(), user);
            }
        } else if (sessionType == 2) {
            if (index == 0) {
                SwipeMenuManager.doDelete(getActivity(), user);
            }
        } else if (sessionType == 3) {
            if (index == 0) {
                SwipeMenuManager.doDelete(getActivity(), user);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // The request runs 200 ms later on the UI thread, and the refresh indicator closes right
        // after it is sent; results arrive later through the handlers, not within this call.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContactHelper.getInstance().reqRecentContact(mMsgHandler, mUiHandler);
                refreshView.onRefreshComplete();
            }
        }, 200L);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            BaseUser contactInfo = null;
            // The adapter index is the list position minus the header rows: 2 when the notice
            // header was added, 1 otherwise. For example, tapping position 3 with the notice
            // header shown reads adapter item 1.
            if(contactNoticeView != null) {
                contactInfo = mContactAdapter.getItem(position - 2);
            }else {
                contactInfo = mContactAdapter.getItem(position - 1);
            }
            if (contactInfo != null) {
                // Rows of type 3 open the notification page instead of a chat.
                if (contactInfo.getType() == 3) {
                    itemPushClick();
                } else {
                    itemClick(contactInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void itemClick(BaseUser contactInfo) throws Exception {
        // The chosen contact and its shop id are passed through the shared DataModel; the intent
        // itself carries only the IS_FROM_CONTACT_ACTIVITY flag.
        DataModel.getInstance().setTargetUser(contactInfo);
        DataModel.getInstance().setTargetShopId(contactInfo.getShopId());

        Intent i = new Intent(getActivity(), MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_CONTACT_ACTIVITY", true);
        i.putExtras(bundle);
        getActivity().startActivity(i);
    }

    private void itemPushClick() throws Exception {
        // A statistics event is recorded and the notification page is opened before the stored
        // counter is reset.
        StatisticsUtil.addStatistics("05001");
        LinkUtil.toPageByUri(getActivity(), "mgj://notification");

        // The "v" counter is set to 0 only if that key already exists. The stored push message is
        // replaced by clearing its session and adding it again, then the server is asked to reset
        // the same counter; success and failure are only logged.
        PushMessage pushMessage = DataModel.getInstance().getPushMessage();
        if(pushMessage != null){
            Map<String, Integer> pushMap = pushMessage.getPushInfo();
            if(pushMap != null) {
                if (pushMap.containsKey("v")) {
                    pushMap.put("v", 0);
                }
                pushMessage.setPushInfo(pushMap);

                DataModel.getInstance().setPushMessage(pushMessage);
                DatabaseHelper.getInstance().clearMessage(pushMessage.getSessionId());
                DatabaseHelper.getInstance().addMessage(pushMessage);

                //update to server
                HashMap<String, String> hmParams = new HashMap<String, String>();
                hmParams.put("_type", "v");
                BaseApi.getInstance().post("http://www.shop.example/nmapi/im/v1/push/modifyUserCounter", hmParams, MGBaseData.class, false, new UICallback<MGBaseData>() {
                    @Override
                    public void onSuccess(MGBaseData result) {
                        Logger.d(TAG, "CInfoMotifyCount#onSuccess");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Logger.e(TAG, "CInfoMotifyCount#onFailure(%d,%s)", code, msg);
                    }
                });


            }
        }


    }

    /**
     * The last list loaded from ContactHelper, null before the first load. It is written on the
     * worker threads of updateAdapter and updateAdapterByNet and read on the UI thread.
     */
    private List<BaseUser> mContactUserList = null;

    private void requestContacts(boolean isFirstLogin) {
        // The server is asked on first login, or when nothing has been loaded yet; otherwise the
        // loaded list is kept.
        if (isFirstLogin || mContactUserList == null || mContactUserList.size() == 0) {
            ContactHelper.getInstance().reqRecentContact(mMsgHandler, mUiHandler);
        }
    }

    private void showProgress(boolean forceUpdate) {
        // forceUpdate shows the dialog in every case; otherwise it is shown only while the list is
        // null or empty. For example, with 5 contacts loaded, showProgress(false) hides it.
        if (forceUpdate) {
            showProgressDialog();
        } else {
            if ((mContactUserList == null) || (mContactUserList.size() == 0)) {
                showProgressDialog();
            } else {
                hideProgressDialog();
            }
        }

    }

    private void hideIMProgress() {
        hideProgressDialog();
    }

    private void updateAdapterByNet() {
        // Loading runs off the UI thread; the view changes are posted to mUiHandler and skipped
        // once the fragment is no longer attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContactHelper.loadContactsList();
                    mContactUserList = ContactHelper.getContactsList();
                    mUiHandler.post(new Runnable() {
                        public void run() {
                            if (isAdded()) {
                                if ((mContactUserList != null) && (mContactUserList.size() != 0)) {
                                    mContactListView.setDivider();
                                } else {
                                    mContactListView.disableDivider();
                                }
                                if (mContactAdapter != null) {
                                    hideIMProgress();
                                    mContactAdapter.setContactList(mContactUserList);
                                    mContactAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void updateAdapter() {
        // Same flow as updateAdapterByNet. Dividers are disabled when the list is empty and
        // enabled when it has entries and the adapter exists, and the progress dialog is hidden
        // once the data is bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContactHelper.loadContactsList();
                    mContactUserList = ContactHelper.getContactsList();
                    mUiHandler.post(new Runnable() {
                        public void run() {
                            if (isAdded()) {
                                if ((mContactUserList == null) || (mContactUserList.size() == 0)) {
                                    mContactListView.disableDivider();
                                }

                                if (mContactAdapter != null) {
                                    if (mContactUserList != null && mContactUserList.size() > 0) {
                                        mContactListView.setDivider();
                                    }
                                    hideIMProgress();
                                    mContactAdapter.setContactList(mContactUserList);
                                    mContactAdapter.notifyDataSetChanged();

                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
