/*
 * Collects IM monitoring records, keeps them as Gson JSON strings in a single SharedPreferences
 * file, and returns them for upload. monitorInit starts one worker HandlerThread, stamps a new
 * trans id for the run, restores the stored-record count and the last upload time, then saves a
 * begin record. savePactketData turns request, response and push actions into message records.
 * saveMonitorData queues each record onto the worker, which adds it to the string set for its kind
 * and asks IMLoginManager to upload when the interval rules allow. getAllMonitorDataList reads the
 * four sets back, clears the file, and resets the count and the upload time.
 */
package com.brivazo.im.libs.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.libs.statistics.model.MonitorIMBase;
import com.brivazo.im.libs.statistics.model.MonitorIMBegin;
import com.brivazo.im.libs.statistics.model.MonitorIMConn;
import com.brivazo.im.libs.statistics.model.MonitorIMEnd;
import com.brivazo.im.libs.statistics.model.MonitorIMMessage;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.action.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IMMonitorUtil {
    final static String TAG="MonitorUtil";
    public static final boolean pingOnOff=true;
    /**
     * A constant switch. When it is false, saveMonitorData neither stores nor uploads.
     */
    public static final boolean monitorOnOff=true;
    /**
     * One preference file holds all four record sets plus the last upload time, so clearing the
     * file drops both.
     */
    final static String monitor_data_sp_name="im_monitor_data";
    final static String monitor_data_im_begin="monitor_data_im_begin";
    final static String monitor_data_im_end="monitor_data_im_end";
    final static String monitor_data_im_message="monitor_data_im_message";
    final static String monitor_data_im_conn="monitor_data_im_conn";
    final static String monitor_data_im_last_update_time="monitor_data_im_last_update_time";//最后更新时间
    /**
     * Milliseconds since the epoch. It stays 0 until monitorInit loads the stored value, and any
     * value older than an hour makes the next save qualify for an upload by time.
     */
    public static long MONITOR_LAST_UPLOAD_TIME=0;// 上一次上传时间
    /**
     * Seconds since the epoch at the latest monitorInit. 0 means unset, and the no-arg
     * MonitorIMBase constructor then seeds it from the clock.
     */
    public static int CURRENT_TRANS_ID = 0;//本次启动的唯一标识
    /**
     * Total records across the four sets. monitorInit restores it, a newly stored string raises
     * it, and getAllMonitorDataList resets it to 0.
     */
    public static int CURRENT_STORE_NUM = 0;//当前存储数据的数量
    public static long CURRENT_CONN_START_TIME = 0;//当前连接开始的时间
    public static MonitorIMConn  CURRENT_MONITOR_IM_CONN=null;//当前的长链接连接数据
    final static int MIN_INYERVAL_TIME=60*10;//发送最小间隔，秒
    final static int MAX_INETRVAL_TIME = 60*60;//发送最大间隔，秒
    /**
     * Once the count reaches this limit, new records are dropped until getAllMonitorDataList
     * resets the count.
     */
    final static int MAX_STORE_SIZE=600;//最大存储数量
    /**
     * Created only by the first monitorInit and never replaced. While workHandler is null,
     * saveMonitorData drops records.
     */
    public static HandlerThread workThread=null;
    public static Handler workHandler=null;

    /**
     * value() gives the text that getNetworkClass and getNetworkDes return.
     */
    public enum NetState{
        NET_NO("没有网络"),NETWORK_UNKNOWN("未知"),NETWORK_2_G("2g"),
        NETWORK_3_G("3g"),NETWORK_4_G("4g"),NET_WIFI("wifi");
        private String netWorkDes;

        private NetState(String desc){
            netWorkDes=desc;
        }
        public String value(){
            return netWorkDes;
        }
    }

    /**
     * @param action
     * @param packetType
     */
    public static void savePactketData(Action action,PacketType packetType)  {
        // Any exception while reading the action's packet is printed, and that record is not
        // saved.
        try {
            MonitorIMMessage message = new MonitorIMMessage();
            // The no-arg MonitorIMMessage constructor has already set trans_id and a current
            // timestamp. Each case overwrites the timestamp.
            switch (packetType.value()) {
                case 1:
                    //默认动作，仅仅发送请求等待响应
                    message.timestamp = (int) (action.getTimeStamp() / 1000);
                    // A pdu type packs the service id into the high 16 bits and the command id
                    // into the low bits: sid 1 and cid 2 give 65536|2 = 65538. A send-only request
                    // uses the same value for both ends.
                    int from_pdu_type = (action.getPacket().getRequest().getHeader().getServiceId() << 16) |
                            action.getPacket().getRequest().getHeader().getCommandId();
                    message.from_pdu_type = from_pdu_type;
                    message.to_pdu_type = from_pdu_type;
                    saveMonitorData(message);
                    break;

                case 2:
                    //此处为收到一条请求包的响应包（原始包请求与返回数据包使用Action）
                    message.timestamp = (int) (action.getTimeStamp() / 1000);
                    int to_sid= action.getPacket().getResponse().getHeader().getServiceId();
                    int to_cid=  action.getPacket().getResponse().getHeader().getCommandId();
                    //request
                    from_pdu_type = (action.getPacket().getRequest().getHeader().getServiceId() << 16) |
                            action.getPacket().getRequest().getHeader().getCommandId();
                    //response
                    int toPduType =(to_sid<<16)|to_cid;

                    Logger.d(TAG, String.format("##MessageDispatchCenter## 数据可视化－>信息请求响应模式 sid:%d,cid%d",to_sid,to_cid));
                    message.from_pdu_type = from_pdu_type;
                    message.to_pdu_type = toPduType;
                    // Milliseconds from the action's stored timestamp to now. For example, sent at
                    // 1000 and handled at 1600 gives 600.
                    message.duration = (int) (System.currentTimeMillis() - action.getTimeStamp());
                    message.inner_srv_number=action.getPacket().getResponse().getHeader().getInnerServerNO();/*服务器内部序列号，用于服务器日志查找*/
                    message.srv_number=action.getPacket().getResponse().getHeader().getServerNO();/*服务器序列号，用于服务器日志查找*/
                    message.srv_timetick=action.getPacket().getResponse().getHeader().getServerTimestamp();/*服务器端时间缀，用于服务器日志查找*/
                    saveMonitorData(message);
                    break;
                case 3:
                    //此处为收到推送请求
                    message.timestamp = (int) (System.currentTimeMillis() / 1000);

                    int sid= action.getPacket().getResponse().getHeader().getServiceId();
                    int cid=  action.getPacket().getResponse().getHeader().getCommandId();
                     Logger.d(TAG, String.format("##MessageDispatchCenter## 数据可视化－>信息接收模式 sid:%d,cid%d",sid,cid));

                    toPduType = (sid << 16) | cid;
                    message.from_pdu_type = toPduType;
                    message.to_pdu_type = toPduType;
                    message.inner_srv_number=action.getPacket().getResponse().getHeader().getInnerServerNO();/*服务器内部序列号，用于服务器日志查找*/
                    message.srv_number=action.getPacket().getResponse().getHeader().getServerNO();/*服务器序列号，用于服务器日志查找*/
                    message.srv_timetick=action.getPacket().getResponse().getHeader().getServerTimestamp();/*服务器端时间缀，用于服务器日志查找*/
                    saveMonitorData(message);
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Keeps a record (as JSON, in the preference set of its kind) on the monitor thread, up to MAX_STORE_SIZE of
     * them; once the last upload is MAX_INETRVAL_TIME ago, or the store is full and it is MIN_INYERVAL_TIME ago,
     * the kept records are uploaded (9/3) while the IM is logged in. Nothing is kept before monitorInit.
     */
    public static void saveMonitorData(final MonitorIMBase monitorIMBase){
        final Context context = APPEntrance.getInstance().getContext();
        if (!monitorOnOff || monitorIMBase == null || context == null || workHandler == null) {
            return;
        }
        Runnable save = new Runnable() {
            @Override
            public void run() {
                // The kind is chosen by class: begin, end, conn, and anything else (including
                // MonitorIMMessage) goes to the message set.
                String key = monitorIMBase instanceof MonitorIMBegin ? monitor_data_im_begin
                        : monitorIMBase instanceof MonitorIMEnd ? monitor_data_im_end
                        : monitorIMBase instanceof MonitorIMConn ? monitor_data_im_conn : monitor_data_im_message;
                String json = serializeMonitorData(monitorIMBase);
                // A null JSON string or a full store skips storing, but the upload check below
                // still runs.
                if (json != null && CURRENT_STORE_NUM < MAX_STORE_SIZE) {
                    Set<String> stored = getMonitorSet(context, key);
                    // The stored set is copied before adding, because a set returned by
                    // getStringSet must not be changed in place. Putting a new set object also
                    // makes the edit take effect.
                    Set<String> set = stored == null ? new HashSet<String>() : new HashSet<String>(stored);
                    // A record whose JSON equals one already stored is neither added nor counted.
                    if (set.add(json)) {
                        saveMonitorSet(context, set, key);
                        CURRENT_STORE_NUM++;
                    }
                }
                // Seconds since the last upload. Example: with 600 records stored, an upload 700 s
                // ago meets the full-store rule, while 500 s ago does not until either 600 s or
                // 3600 s have passed.
                long sinceUpload = (System.currentTimeMillis() - MONITOR_LAST_UPLOAD_TIME) / 1000;
                // && binds tighter than ||, so the login check applies to both interval rules.
                if ((sinceUpload >= MAX_INETRVAL_TIME || CURRENT_STORE_NUM >= MAX_STORE_SIZE && sinceUpload >= MIN_INYERVAL_TIME)
                        && "LOGIN_OK".equals(IMLoginManager.getInstance().getCurrentStatus())) {
                    IMLoginManager.getInstance().uploadMonitorData();
                }
            }
        };
        // A record made on the monitor thread (monitorInit's begin) is kept at once, ahead of the records queued
        // meanwhile: an upload that one of those makes would leave it out.
        if (Looper.myLooper() == workHandler.getLooper()) {
            save.run();
        } else {
            // Posting keeps every set edit and every CURRENT_STORE_NUM update on the one worker
            // thread, in call order.
            workHandler.post(save);
        }
    }

    /**
     * Values 1 to 3 are the cases that savePactketData switches on.
     */
    public enum PacketType{
        SEND_N_ACK(1),//发包不需要ack
        SEND_Y_ACK(2),//发包需要ack
        RECEIVE_ONLY(3);//仅接收包
        private int type;

        private PacketType(int i){
            type=i;
        }
        public int value(){
            return type;
        }
    }

    /**
     * Reads begin, end, conn and message records in that order, then clears the file, records the
     * upload time and zeroes the count. The time must be saved after the clear, because the clear
     * would otherwise erase it. Returning from finally means callers always get a list, possibly
     * partial, and no exception escapes.
     */
    public static List<Object>getAllMonitorDataList(){
        List<Object> targetDataList=new ArrayList<Object>();
        try {
            Context context= APPEntrance.getInstance().getContext();
            if (context!=null) {
                List<MonitorIMBegin> beginDataList= getMonitorDataList(context,monitor_data_im_begin, MonitorIMBegin.class);
                List<MonitorIMEnd> endDataList= getMonitorDataList(context,monitor_data_im_end, MonitorIMEnd.class);
                List<MonitorIMConn> connDataList= getMonitorDataList(context, monitor_data_im_conn, MonitorIMConn.class);
                List<MonitorIMMessage> messageList= getMonitorDataList(context, monitor_data_im_message, MonitorIMMessage.class);
                targetDataList.addAll(beginDataList);
                targetDataList.addAll(endDataList);
                targetDataList.addAll(connDataList);
                targetDataList.addAll(messageList);
                clearMonitorData();
                saveMonitorLastUploadTime();
                CURRENT_STORE_NUM=0;
                Logger.d(TAG,String.format("Monitor upload size %d",targetDataList.size()));
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        } finally {
            return targetDataList;
        }
    }
    /**
     * Parses each stored string with Gson into classOfT. Set order is unspecified and null results
     * are skipped. A parse error ends the loop, returning the items read so far.
     */
    public static <T> List<T> getMonitorDataList(Context context,String key,Class<T> classOfT){
        List<T> dataList =  new ArrayList<T>();
        try {
            Set<String> monitorSet=getMonitorSet(context,key);
            Gson json=new Gson();
            if (monitorSet!=null) {
                for (Iterator iterator = monitorSet.iterator(); iterator.hasNext(); ) {
                    String monitorLogStr = iterator.next().toString();
                    T targetData=json.fromJson(monitorLogStr,classOfT);
                    if (targetData!=null)
                        dataList.add(targetData);
                }
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }finally {
            return dataList;
        }
    }
    /**
     * Returns null when Gson throws, and saveMonitorData then skips storing.
     */
    public static String serializeMonitorData(MonitorIMBase monitorIMBase){
        String obj = null;
        try {
            Gson json= new Gson();
            obj=json.toJson(monitorIMBase);
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
        return obj;
    }
    /**
     * Returns null when context is null, the key holds no set, or reading throws. Mode 0 opens the
     * file as private to the app.
     */
    public static Set<String> getMonitorSet(Context context,String monitor_data_sp_key){
        Set<String> dataSet=null;
        try {
            if (context!=null){
                SharedPreferences sp= context.getSharedPreferences(monitor_data_sp_name, 0);
                dataSet=sp.getStringSet(monitor_data_sp_key,null);
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }finally {
            return dataSet;
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk later.
     */
    public static void saveMonitorSet(Context context,Set<String> dataSet,String monitor_data_sp_key){
        try {
            if (context!=null){
                SharedPreferences sp=context.getSharedPreferences(monitor_data_sp_name, 0);
                sp.edit().putStringSet(monitor_data_sp_key,dataSet).apply();
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Both the stored key and the static field receive the current time.
     */
    public static void saveMonitorLastUploadTime(){
        try {
            Context context= APPEntrance.getInstance().getContext();
            if (context!=null) {
                SharedPreferences sp = context.getSharedPreferences(monitor_data_sp_name, 0);
                sp.edit().putLong(monitor_data_im_last_update_time, System.currentTimeMillis()).apply();
                MONITOR_LAST_UPLOAD_TIME=System.currentTimeMillis();
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * The worker is created on the first call only. Every call posts a fresh init, so each one
     * starts a new trans id and saves another begin record.
     */
    public static void monitorInit(){
        try {
            final Context context = APPEntrance.getInstance().getContext();
            if (context!=null) {
                if (workThread==null) {
                    workThread = new HandlerThread("save_monitor_thread", 3);
                    workThread.start();
                    workHandler = new Handler(workThread.getLooper());
                }
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the begin record is built, because the Context constructor of
                        // MonitorIMBase copies CURRENT_TRANS_ID without seeding it.
                        CURRENT_TRANS_ID = (int) (System.currentTimeMillis() / 1000);
                        SharedPreferences sp = context.getSharedPreferences(monitor_data_sp_name, 0);
                        MONITOR_LAST_UPLOAD_TIME = sp.getLong(monitor_data_im_last_update_time, 0);
                        //load storage counters immediately
                        List<MonitorIMBegin> beginDataList = getMonitorDataList(context, monitor_data_im_begin, MonitorIMBegin.class);
                        List<MonitorIMEnd> endDataList = getMonitorDataList(context, monitor_data_im_end, MonitorIMEnd.class);
                        List<MonitorIMConn> connDataList = getMonitorDataList(context, monitor_data_im_conn, MonitorIMConn.class);
                        List<MonitorIMMessage> messageList = getMonitorDataList(context, monitor_data_im_message, MonitorIMMessage.class);
                        // Restores the count from what is on disk, so MAX_STORE_SIZE holds across
                        // restarts.
                        CURRENT_STORE_NUM = beginDataList.size() + endDataList.size() + connDataList.size() + messageList.size();
                        MonitorIMBegin imBegin = new MonitorIMBegin(context);
                        saveMonitorData(imBegin);
                    }
                });

            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Clears every key in the file, including the last upload time.
     */
    private static void clearMonitorData(){
        if(APPEntrance.getInstance().getContext()!=null) {
            SharedPreferences sp = APPEntrance.getInstance().getContext().getSharedPreferences(monitor_data_sp_name, 0);
            sp.edit().clear().apply();
        }
    }

    //获得当前移动网络接入类型的描述
    public static String getNetworkClass(int networkType) {
        String mObservableNetwork="";
        switch (networkType) {
//            2g: GPRS EDGE CDMA 1xRTT IDEN
//            3g： UMTS EVDO HSDPA HSUPA HSPA EHRPD HSPAP
//            4g: LTE
            case TelephonyManager.NETWORK_TYPE_1xRTT:   mObservableNetwork=NetState.NETWORK_2_G.value();break;
            case TelephonyManager.NETWORK_TYPE_CDMA:    mObservableNetwork=NetState.NETWORK_2_G.value();break;
            case TelephonyManager.NETWORK_TYPE_EDGE:    mObservableNetwork=NetState.NETWORK_2_G.value();break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:  mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:   mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_HSPA:    mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:   mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_GPRS:    mObservableNetwork=NetState.NETWORK_2_G.value();break;
            case TelephonyManager.NETWORK_TYPE_UMTS:    mObservableNetwork=NetState.NETWORK_3_G.value();break;

            case TelephonyManager.NETWORK_TYPE_IDEN:    mObservableNetwork=NetState.NETWORK_2_G.value();break;
            case TelephonyManager.NETWORK_TYPE_LTE:     mObservableNetwork=NetState.NETWORK_4_G.value();break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:   mObservableNetwork=NetState.NETWORK_3_G.value();break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:   mObservableNetwork=NetState.NETWORK_3_G.value();break;
            default: mObservableNetwork=NetState.NETWORK_UNKNOWN.value();
        }
        return mObservableNetwork;
    }

    /**
     * Keeps NET_NO's text when there is no active network that is connected or connecting, when
     * the type is neither wifi nor mobile, or when anything throws.
     */
    public static String getNetworkDes(){
        String netWorkDes= NetState.NET_NO.value();//默认没网络
        try {
            Context context=APPEntrance.getInstance().getContext();
            if (context!=null) {
                ConnectivityManager cm = (ConnectivityManager) APPEntrance.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isConnectedOrConnecting()) {
                    switch (ni.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            netWorkDes = NetState.NET_WIFI.value();
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // Mobile networks are described by their subtype through
                            // getNetworkClass.
                            netWorkDes = getNetworkClass(ni.getSubtype());
                    }
                }
            }
        }catch (Exception e){
        }finally {
            return netWorkDes;
        }
    }


}
