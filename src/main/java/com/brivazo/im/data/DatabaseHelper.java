/*
 * Keeps one SQLite database, named by the current CommonUtil database name, holding a contacts
 * table, a messages table and a contacts_view that pairs each contact with its session's newest
 * message, and provides the reads and writes the chat code needs. getInstance opens the database
 * lazily and stores both the helper and the open SQLiteDatabase in static fields that every method
 * reads; closeDB clears them so the next getInstance reopens, possibly under a different name.
 * Messages are keyed by message_id together with session_id, and many queries split rows by
 * status, handling sending (1) and failed (3) rows apart from status 2 rows. Each write runs in
 * its own transaction, and errors are printed and swallowed, so callers get defaults such as
 * false, 0, null or an empty collection instead of exceptions.
 */
package com.brivazo.im.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.SearchEntity;
import com.brivazo.im.log.Logger;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Singleton: the constructor is private, and instances come only from getInstance, which is
 * synchronized on the class.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade, which rebuilds
     * the schema from scratch.
     */
    private static final int DB_VERSION = 1009;
    /**
     * Must be set before the constructor runs, because the super constructor takes it as the file
     * name; getInstance assigns it right before calling new.
     */
    private static String DB_NAME = null;
    /**
     * Shared by all methods. It stays null when neither a writable nor a readable open succeeded,
     * and then every method skips its SQL and returns its default.
     */
    private static SQLiteDatabase sqliteDatabase = null;
    public static DatabaseHelper databaseHelper = null;

    /**
     * session_id is NOT NULL UNIQUE, so an insert whose session_id is already held by another
     * contact row fails with a constraint error.
     */
    private static final String SQL_CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS contacts (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id VARCHAR(64), user_name VARCHAR(128) NOT NULL, shop_id VARCHAR(64), shop_name VARCHAR(128), update_time INTEGER NOT NULL DEFAULT 0, user_nick_name VARCHAR(128), user_avatar VARCHAR(256), user_type INTEGER NOT NULL DEFAULT 0,user_role INTEGER NOT NULL DEFAULT 0,session_id VARCHAR(260) NOT NULL UNIQUE,group_id VARCHAR(260),owner_id VARCHAR(260),admin  VARCHAR(1024),member  VARCHAR(1024),remark  VARCHAR(2048),source INTEGER NOT NULL DEFAULT 0,is_top INTEGER DEFAULT 0,is_forbid INTEGER DEFAULT 0);";
    /**
     * The msg_unique constraint makes (message_id, session_id) the row key: one message_id may
     * repeat across sessions, but a second insert of the same pair in one session fails.
     */
    private static final String SQL_CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS messages (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL DEFAULT 0, from_user_id VARCHAR(64) NOT NULL, to_user_id VARCHAR(64) NOT NULL,create_time INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 1, display_type INTEGER NOT NULL DEFAULT 7, read_status  INTEGER NOT NULL DEFAULT 0, status  INTEGER NOT NULL DEFAULT 0, render_type INTEGER NOT NULL DEFAULT 0, content VARCHAR(2048) NOT NULL, attach_content VARCHAR(1024), detail_info VARCHAR(1024), shop_id VARCHAR(256), group_id VARCHAR(256), session_id VARCHAR(260) NOT NULL,  CONSTRAINT msg_unique UNIQUE (message_id, session_id));";
    /**
     * Joins each contact with one row per session from messages; SQLite takes the bare columns
     * (status, content, create_time and so on) from the row holding MAX(message_id), so each
     * contact carries its newest message by id. The LEFT JOIN keeps contacts without messages,
     * with null message columns, and rows sort by that message's create_time, then by the
     * contact's update_time.
     */
    private static final String SQL_CREATE_CONTACTS_VIEW = "CREATE VIEW contacts_view AS SELECT DISTINCT contacts.id,contacts.user_id,contacts.user_name,contacts.shop_id,contacts.shop_name,contacts.update_time,contacts.user_nick_name,contacts.user_avatar,contacts.user_type,contacts.user_role,contacts.session_id contact_session,contacts.group_id,contacts.owner_id,contacts.admin,contacts.member,contacts.remark,contacts.source,contacts.is_top,contacts.is_forbid,messages_table.create_time,messages_table.status,messages_table.display_type,messages_table.content,messages_table.create_time,messages_table.detail_info,messages_table.message_id FROM contacts LEFT JOIN (SELECT  MAX(message_id) as message_id,status,display_type,content,detail_info,create_time,session_id  message_session FROM messages GROUP BY session_id) AS messages_table ON contact_session = message_session  ORDER BY messages_table.create_time DESC,contacts.update_time DESC ";
    /**
     * Fifteen placeholders in column order; both addMessage overloads fill them in exactly this
     * order, always writing group_id as an empty string.
     */
    private static final String SQL_INSERT_MESSAGE = "INSERT INTO messages(`message_id`,`from_user_id`,`to_user_id`,`create_time`,`type`,`display_type`,`read_status`,`status`,`render_type`,`content`,`attach_content`,`detail_info`,`shop_id`,`group_id`,`session_id`) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


    /**
     * Opens the database at once so the static handle is ready. If the writable open throws, a
     * read-only open is tried; if that throws too, the handle stays null and getInstance builds a
     * new helper on its next call.
     */
    private DatabaseHelper() throws SQLiteException {
        super(APPEntrance.getInstance().getContext(), DB_NAME, null, DB_VERSION);
        try {
            sqliteDatabase = this.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            try {
                Logger.d(TAG, "##DatabaseHelper## DatabaseHelper use getReadableDatabase");
                sqliteDatabase = this.getReadableDatabase();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

    }

    /**
     * Builds a new helper when either static is null: on first use, after closeDB, or after a
     * failed open. DB_NAME is read again each time, so a changed name opens its own file.
     */
    public synchronized static DatabaseHelper getInstance() {
        if (databaseHelper == null || sqliteDatabase == null) {
            DB_NAME = CommonUtil.getCurrentDBName();
            databaseHelper = new DatabaseHelper();
        }
        return databaseHelper;
    }

    /**
     * Runs once when the file is new; the view is created last because it reads from both tables.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_CONTACTS_TABLE);
            db.execSQL(SQL_CREATE_MESSAGE_TABLE);
            db.execSQL(SQL_CREATE_CONTACTS_VIEW);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ignores oldVersion and newVersion: any upgrade drops the view first, since it depends on
     * both tables, then drops and recreates the tables, discarding all stored contacts and
     * messages.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP VIEW IF EXISTS contacts_view");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL(SQL_CREATE_CONTACTS_TABLE);
            db.execSQL(SQL_CREATE_MESSAGE_TABLE);
            db.execSQL(SQL_CREATE_CONTACTS_VIEW);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the static helper before closing so a later getInstance builds a new one. Nulling
     * sqliteDatabase makes every method still called on this old instance fall back to its
     * default.
     */
    public void closeDB() {
        try {
            databaseHelper = null;
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
                sqliteDatabase = null;
            }
            close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole view in its own order (newest message first, then update_time), maps each
     * row with DBUtil and skips the row whose user_id equals the logged-in user's id. Any
     * exception, including one from the login-user lookup, ends the loop, and the contacts
     * gathered so far are returned.
     */
    public List<BaseUser> getContactList() {
        Cursor cursor = null;
        List<BaseUser> contactList = new ArrayList<>();
        BaseUser baseUser;
        try{
            if (sqliteDatabase != null) {
                String sql = "SELECT * FROM contacts_view";
                cursor = sqliteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    baseUser = DBUtil.getContactByCursor(cursor);
                    if(!TextUtils.isEmpty(baseUser.getUserId()) && baseUser.getUserId().equals(DataModel.getInstance().getLoginUser().getUserId())){
                        continue;
                    }
                    contactList.add(baseUser);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactList;
    }

    /**
     * Like the list above, but filtered by user_type and re-sorted by update_time, then
     * message_id, both newest first, which replaces the view's ordering. Each contact gets a
     * freshly reset SearchEntity, and the logged-in user's own row is skipped only when its type
     * is 0.
     */
    public List<BaseUser> getContactList(int userType) {
        Cursor cursor = null;
        List<BaseUser> contactList = new ArrayList<>();
        BaseUser baseUser;
        try{
            if (sqliteDatabase != null) {
                // userType is bound as text; the INTEGER affinity of user_type makes SQLite
                // compare it as a number.
                String sql = "SELECT * FROM contacts_view WHERE user_type = ? ORDER BY update_time desc,message_id desc";
                String[] args = {String.valueOf(userType)};
                cursor = sqliteDatabase.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    baseUser = DBUtil.getContactByCursor(cursor);
                    SearchEntity searchEntity = new SearchEntity();
                    searchEntity.resetSearchEntity();
                    baseUser.setSearchEntity(searchEntity);
                    if(baseUser.getType() == 0 && !TextUtils.isEmpty(baseUser.getUserId()) && baseUser.getUserId().equals(DataModel.getInstance().getLoginUser().getUserId())){
                        continue;
                    }
                    contactList.add(baseUser);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactList;
    }


    /**
     * Two-type version of the filter above: rows whose user_type is types1 or type2, with the same
     * ordering, SearchEntity reset and self-skip rule. Passing the same value twice behaves like
     * the single-type version.
     */
    public List<BaseUser> getContactList(int types1,int type2) {
        Cursor cursor = null;
        List<BaseUser> contactList = new ArrayList<>();
        BaseUser baseUser;
        try{
            if (sqliteDatabase != null) {
                String sql = "SELECT * FROM contacts_view WHERE user_type in(?,?) ORDER BY update_time desc,message_id desc";
                String[] args = {types1+"",type2+""};
                cursor = sqliteDatabase.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    baseUser = DBUtil.getContactByCursor(cursor);
                    SearchEntity searchEntity = new SearchEntity();
                    searchEntity.resetSearchEntity();
                    baseUser.setSearchEntity(searchEntity);
                    if(baseUser.getType() == 0 && !TextUtils.isEmpty(baseUser.getUserId()) && baseUser.getUserId().equals(DataModel.getInstance().getLoginUser().getUserId())){
                        continue;
                    }
                    contactList.add(baseUser);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactList;
    }

    /**
     * Inserts one message in its own transaction and returns true only after it is marked
     * successful. A duplicate (message_id, session_id) breaks msg_unique, the catch returns false,
     * and the finally block still ends the transaction, rolling it back. A null handle also gives
     * false.
     */
    public boolean addMessage(BaseMessage messageEntity) {
        if (messageEntity == null) {
            return false;
        }
        boolean ret = false;
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                // Called for its effect on the entity, since its result is unused, and before
                // getMsgDetailInfo is read for the detail_info column.
                DBUtil.getDetailInfoFromMessage(messageEntity);
                String sql = SQL_INSERT_MESSAGE;
                Object[] args = {Integer.valueOf(messageEntity.getMsgId()), messageEntity.getMsgFromUserId(), messageEntity.getTargetId(), messageEntity.getCreated(), messageEntity.getMsgType(),
                        messageEntity.getDisplayType(), messageEntity.getMsgReadStatus(), messageEntity.getMsgLoadState(), messageEntity.getMsgRenderType(), messageEntity.getMsgContent(),
                        messageEntity.getMsgAttachContent(), messageEntity.getMsgDetailInfo(), messageEntity.getShopID(), "" , messageEntity.getSessionId()};
                sqliteDatabase.execSQL(sql, args);
                sqliteDatabase.setTransactionSuccessful();
                ret = true;
            }
        } catch (Exception e){
            return false;
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Counts rows with this message_id and session_id. msg_unique allows at most one, so the count
     * is 0 or 1; an error or a missing handle leaves it at 0, which reads as false.
     */
    public boolean checkMessageHasExists(int msgid,String sessionId){

        Cursor cursor = null;
        int result = 0 ;
        try{
            if (sqliteDatabase != null) {
                String sql = "SELECT COUNT(*) FROM messages WHERE `message_id` = ? and `session_id`=?";
                String[] args = {String.valueOf(msgid),sessionId };
                cursor = sqliteDatabase.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if(result == 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Inserts a batch in one transaction, taking messages in the TreeSet's order. A constraint
     * error on a row, such as a duplicate (message_id, session_id), is caught for that message
     * only, so the others still go in and the batch commits. Any other exception skips
     * setTransactionSuccessful and rolls back every insert of the batch.
     */
    public void addMessage(TreeSet<BaseMessage> messageList) {
        if (messageList == null) {
            return;
        }
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                for (BaseMessage entity : messageList) {
                    DBUtil.getDetailInfoFromMessage(entity);
                    try {
                        String sql = SQL_INSERT_MESSAGE;
                        Object[] args = {Integer.valueOf(entity.getMsgId()), entity.getMsgFromUserId(), entity.getTargetId(), Long.valueOf(entity.getCreated()), Integer.valueOf(entity.getMsgType()),
                                entity.getDisplayType(), entity.getMsgReadStatus(), entity.getMsgLoadState(), entity.getMsgRenderType(), entity.getMsgContent(),
                                entity.getMsgAttachContent(), entity.getMsgDetailInfo(), entity.getShopID(), "", entity.getSessionId()};
                        sqliteDatabase.execSQL(sql, args);
                    } catch (SQLiteConstraintException e) {
                        e.printStackTrace();
                    }
                }
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Rewrites only detail_info and status for the row with this message_id and session_id. Other
     * columns keep their stored values, and a missing row updates nothing without error.
     */
    public void updateMessageInfo(BaseMessage messageEntity) {
        if (messageEntity == null) {
            return;
        }
        try {
            if (sqliteDatabase != null) {
                DBUtil.getDetailInfoFromMessage(messageEntity);
                sqliteDatabase.beginTransaction();
                String sql = "UPDATE messages SET `detail_info` = ?,`status` = ?  WHERE `message_id` = ?  and  `session_id` = ?";
                // All values are bound as strings; the INTEGER affinity of status and message_id
                // stores and compares them as numbers.
                String[] args = {messageEntity.getMsgDetailInfo(), String.valueOf( messageEntity.getMsgLoadState()),String.valueOf(messageEntity.getMsgId()),messageEntity.getSessionId() };
                sqliteDatabase.execSQL(sql, args);
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }
    
    /**
     * Sets create_time on the single row keyed by message_id and session_id; a missing row is not
     * an error.
     */
    public void updateMessageCreateTime(int msgid,int createTime,String sessionID){
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("create_time", createTime);
                sqliteDatabase.update("messages", values, "message_id = ? and session_id = ?", new String[]{String.valueOf(msgid),sessionID});
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }
    
    /**
     * Moves a stored message to a new id and time and sets its status. It returns false only when
     * both ids exist in the session and differ, because renaming oldId to msgId would then break
     * msg_unique. Every other case returns true, including a null handle, no matching row and a
     * caught error. Example: oldId 5 and msgId 9 both stored in one session give false and leave
     * both rows unchanged.
     */
    public boolean updateMsgIDTime(int oldId,int msgId ,int sendStatus,int serverTime,String sessionID){
        if(sqliteDatabase == null){
            return true;
        }
        int isUpdateSID = 0;
        try {
            sqliteDatabase.beginTransaction();
            // Both checks run inside the open transaction on the same handle, so they see the rows
            // as they stand just before the update.
            boolean checkNew = checkMessageHasExists(msgId, sessionID);
            boolean checkOld = checkMessageHasExists(oldId, sessionID);
            if(checkNew && checkOld && msgId != oldId){
                Logger.d("@#myresend", "updateMsgIDTime checkMessageHasExists  sessionID="+sessionID+" localMsgId="+oldId+" newMsgId="+msgId+" serverTime="+serverTime);
                // Returning inside try still runs finally, which ends the transaction without
                // marking it successful; nothing has been written at this point.
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("message_id", msgId);
            values.put("create_time", serverTime);
            values.put("status", sendStatus);
            // When msgId equals oldId this only refreshes create_time and status. When oldId has
            // no row, zero rows change, which is logged, and the method still returns true.
            isUpdateSID = sqliteDatabase.update("messages", values, "message_id = ? and session_id = ?", new String[]{String.valueOf(oldId),sessionID});
            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
        Logger.d("@#myresend", "updateMsgIDTime rowsAffected="+isUpdateSID);
        Logger.d("@#myresend", "updateMsgIDTime    true  sessionID="+sessionID+" localMsgId="+oldId+" newMsgId="+msgId+"  serverTime="+serverTime);
        return true;
    }
    
    /**
     * Changes only status, which decides which of the status-filtered queries below will return
     * the row.
     */
    public void updateMessageState(int msgid,String sessionId,int loadStatus){
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("status", loadStatus);
                sqliteDatabase.update("messages", values, "message_id = ? and session_id=?", new String[]{String.valueOf(msgid),sessionId});
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Returns a session's messages by descending message_id, paged by offset and limit when limit
     * is above 0 and unpaged otherwise, or null for an empty sessionId. Because the result is a
     * TreeSet, final order and removal of equal elements follow BaseMessage's own compareTo.
     */
    public TreeSet<BaseMessage> getChatList(String sessionId, int offset, int limit) {
        if (TextUtils.isEmpty(sessionId)) { return null; }
        
        Cursor cursor = null;
        TreeSet<BaseMessage> messageList = new TreeSet<>();
        BaseMessage entity;
        try{
            if (sqliteDatabase != null) {
                if(limit > 0){
                    String sql = "SELECT * FROM messages WHERE `session_id` = ? ORDER BY message_id desc,create_time desc limit ?,?";
                    cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId,String.valueOf(offset),String.valueOf(limit)});
                }else {
                    String sql = "SELECT * FROM messages WHERE `session_id` = ?  ORDER BY message_id desc,create_time desc ";
                    cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId});
                }
                // Starts at the row count and drops by one before each row, so earlier rows get
                // larger offsets. Example: 3 rows and localMax 1000 give 1002, 1001 and 1000 to
                // whichever of them are sending or failed, in cursor order.
                int offsetTime = cursor.getCount();
                // Taken over every status in the session, not only status 2; an empty session
                // gives 0.
                int localMax = getLocalMaxMessageTime(sessionId);
                while (cursor != null && cursor.moveToNext()) {
                	offsetTime--;
                    entity = DBUtil.getMessageByCursor(cursor);
                    // sending (1) and failed (3) messages are placed after the newest stored time
                    if(entity.getMsgLoadState() == 1 || entity.getMsgLoadState() == 3){
                    	entity.setCreated(localMax + offsetTime);
                    }

                    messageList.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * COUNT(*) always returns exactly one row, so the loop runs once. The result is 0 for an empty
     * session, a missing handle or an error.
     */
    public int getMessageCountBySession(String sessionId) {
        Cursor cursor = null;
        int msgCount = 0;
        try {
            if (sqliteDatabase != null){
                String sql = "SELECT COUNT(*) AS total FROM messages WHERE `session_id` = ?";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId});
                while (cursor.moveToNext()) {
                    msgCount = cursor.getInt(cursor.getColumnIndex("total"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgCount;
    }

    /**
     * Same single-row count as above, over all sessions.
     */
    public int getMessageCount() {
        Cursor cursor = null;
        int msgCount = 0;
        try {
            if (sqliteDatabase != null){
                String sql = "SELECT COUNT(*) AS total FROM messages";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{});
                while (cursor.moveToNext()) {
                    msgCount = cursor.getInt(cursor.getColumnIndex("total"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgCount;
    }

    /**
     * Smallest message_id among the session's status 2 rows; 0 is returned both when no such row
     * exists and when the query fails.
     */
    public int getMinMessageId(String session){
        Cursor cursor=null;
        int minMessageId = 0;
        try{
            if(sqliteDatabase!=null){
                String sql="select message_id from messages where status = 2 and  `session_id` = ?  order by message_id asc limit 1";
                cursor=sqliteDatabase.rawQuery(sql,new String[]{session});
                while(cursor.moveToNext()){
                    minMessageId=cursor.getInt(cursor.getColumnIndex("message_id"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return minMessageId;
    }
    
    /**
     * Unlike getMaxMessageId, this checks every status and adds 8000 to the largest message_id
     * found. Example: a session whose highest stored id is 120 gives 8120, while a session with no
     * messages gives 0, with no 8000 added.
     */
    public int getLocalMaxMessageId(String session){
        Cursor cursor=null;
        int msgId = 0;
        try{
            if(sqliteDatabase!=null){
                String sql="select message_id from messages where  `session_id` = ?  order by message_id desc limit 1";
                cursor=sqliteDatabase.rawQuery(sql,new String[]{session});
                while(cursor.moveToNext()){
                    msgId=cursor.getInt(cursor.getColumnIndex("message_id"))+8000;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgId;
    }

    /**
     * Largest message_id among status 2 rows only, so sending or failed rows with higher ids are
     * ignored; 0 when there are none.
     */
    public int getMaxMessageId(String session) {
        Cursor cursor=null;
        int maxMessageId = 0;
        try{
            if(sqliteDatabase!=null){
                String sql="select message_id from messages" +
                        " where status = 2 " +
                        "and  `session_id` = ? " +
                        " order by message_id desc limit 1";
                cursor=sqliteDatabase.rawQuery(sql,new String[]{session});
                while(cursor.moveToNext()){
                    maxMessageId=cursor.getInt(cursor.getColumnIndex("message_id"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxMessageId;
    }
    

    /**
     * Deletes every message of the session in one transaction. The contact row is untouched, and
     * an empty sessionId returns at once.
     */
    public void clearMessage(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) { return; }
        try{
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                String sql = "DELETE FROM messages WHERE `session_id` = ?";
                sqliteDatabase.execSQL(sql, new String[]{sessionId});
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }

    }
    
    /**
     * Removes at most one row, because message_id and session_id together are unique.
     */
    public void deleteMessage(String sessionId,int messageID) {
        if (TextUtils.isEmpty(sessionId)) { return; }
        try{
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                String sql = "DELETE FROM messages WHERE `session_id` = ?" +
                        " and `message_id` = ? ";
                sqliteDatabase.execSQL(sql, new String[]{sessionId,String.valueOf(messageID)});
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }

    }



    /**
     * Passes each contact to insertContact, so each runs in its own transaction and one failing
     * contact does not undo the others. insertContact catches its own errors, so the catches here
     * only cover the iteration.
     */
    public void resetContactsList(List<BaseUser> contactList) {
        if (contactList == null) {
            return;
        }
        try {
            for (BaseUser entity : contactList) {
                insertContact(entity);
            }
        }catch (SQLiteException sqle){
            sqle.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces a contact in one transaction: for types 0 and 3 it first deletes rows with the same
     * user_id, for type 1 rows with the same shop_id, then inserts the new row. If the insert
     * fails, for example because another row already holds this session_id, the transaction is not
     * marked successful and the deletes roll back too. Synchronized on this instance, so two calls
     * through the singleton run their transactions one after the other.
     */
    public synchronized void insertContact(BaseUser userEntity) {
        if (userEntity == null) {
            return;
        }
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                if ((3 == userEntity.getType() || userEntity.getType() == 0)
                        && !TextUtils.isEmpty(userEntity.getUserId())) {
                	String where = "user_id = ? ";
                	String[] whereArgs = { userEntity.getUserId() };
                    sqliteDatabase.delete("contacts", where, whereArgs);
                }
                
                if (1 == userEntity.getType() &&  !TextUtils.isEmpty(userEntity.getShopId())) {
                    String where = "shop_id = ? ";
                    String[] whereArgs = { userEntity.getShopId() };
                    sqliteDatabase.delete("contacts", where, whereArgs);
                }
                // Eighteen columns and eighteen placeholders; update_time takes the contact's
                // message date.
                String sql = "INSERT INTO contacts"
                        + "(`user_id`,`user_name`"
                        + ",`shop_id`,`shop_name`"
                        + ",`update_time`,`user_nick_name`"
                        + ",`user_avatar`,`user_type`"
                        + ",`user_role`,`session_id`"
                        +  ",'group_id'"
                        +  ",'owner_id'"
                        +  ",'admin'"
                        +  ",'member'"
                        +  ",'remark'"
                        +  ",'source'"
                        +  ",'is_top'"
                        +  ",'is_forbid'"
                        + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                // group_id, owner_id, admin, member and remark are always bound to null. is_top
                // becomes 1 or 0 from the boolean, and is_forbid takes getIsForbiddenUser's value
                // as it is.
                Object[] args = {userEntity.getUserId(), userEntity.getName(), userEntity.getShopId(), userEntity.getShopName(),
                        userEntity.getMessageDate(), userEntity.getNickName(), userEntity.getAvatar(), userEntity.getType(), userEntity.getRoleType(), userEntity.getSessionId()
                        ,null,null,null,null,null,userEntity.getSourceType(),userEntity.isTopUser()?1:0,userEntity.getIsForbiddenUser()};
                sqliteDatabase.execSQL(sql, args);
                sqliteDatabase.setTransactionSuccessful();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Sets update_time and is_top on every row with this user_id. Values are bound as text and
     * stored as integers through the columns' INTEGER affinity. The new update_time changes where
     * the contact sorts in the type-filtered lists, which order by update_time first.
     */
    public synchronized void updateContactTop(String uid,long updateTime,int isTop){
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                String sql="UPDATE contacts"
                        + " SET `"
                        +"update_time` = ?,`"
                        +"is_top` = ? "
                        +"WHERE `user_id` = ?";
                Object[] arg={updateTime+"",isTop+"",uid};
                sqliteDatabase.execSQL(sql,arg);
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }

    }

    /**
     * Sets is_forbid on every contact row with this user_id; a user_id with no row changes
     * nothing.
     */
    public synchronized void updateContactForbid(String uid,int forbidden){
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                String sql="UPDATE contacts"
                        + " SET `"
                        +"is_forbid` = ? "
                        +"WHERE `user_id` = ?";
                Object[] arg={forbidden+"",uid};
                sqliteDatabase.execSQL(sql,arg);
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }

    }



    /**
     * Deletes the contact row for the session; its messages stay in messages. Returns true even
     * when no row matched, and false only for an empty id, a missing handle or a thrown error.
     */
    public boolean deleteContact(String sessionId) {
        if (TextUtils.isEmpty(sessionId) || sqliteDatabase == null) { return false; }
        try{
            if (sqliteDatabase != null) {
                sqliteDatabase.beginTransaction();
                String where = "session_id = ? ";
                String[] whereArgs = {sessionId};
                sqliteDatabase.delete("contacts", where, whereArgs);
                sqliteDatabase.setTransactionSuccessful();
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
        return true;
    }

    /**
     * Returns the session's row with the highest message_id, with create_time breaking ties, or
     * null when the id is empty, the session has no messages or the query fails.
     */
    public BaseMessage getLastMessage(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) { return null; }

        Cursor cursor = null;
        BaseMessage entity = null;
        try {
            if (sqliteDatabase != null) {
                String sql = "SELECT * FROM messages WHERE `session_id` = ?"
                        + "  ORDER BY message_id desc,create_time desc limit 0,1";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId});
                while (cursor.moveToNext()) {
                    entity = DBUtil.getMessageByCursor(cursor);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }
    
    /**
     * The init page picks status 2 rows by newest create_time, while the non-init page orders all
     * rows by message_id. UNION would drop rows that are identical in every column, but the two
     * halves cannot overlap because they split on status.
     */
    public TreeSet<BaseMessage> getLocalChatList(String sessionId, int offset, int limit,boolean isInit) {
        if (TextUtils.isEmpty(sessionId)) { return null; }
        
        Cursor cursor = null;
        TreeSet<BaseMessage> messageList = new TreeSet<>();
        BaseMessage entity;
        try{
            if (sqliteDatabase != null) {
                if (isInit) {
                    // one page of delivered messages plus every message that is not delivered yet
                    String sql="SELECT * FROM ( SELECT  * FROM   messages WHERE  `session_id` = ? and status=2" +
                            " ORDER BY create_time desc ,message_id desc LIMIT ?,?) UNION " +
                            " SELECT * FROM ( SELECT  * FROM  messages WHERE  `session_id` = ?  and status!=2" +
                            " ORDER BY create_time desc) " +
                            " order by create_time desc";
                    cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId,String.valueOf(offset),String.valueOf(limit),sessionId});
                }else {
                    String sql = "SELECT * FROM messages WHERE `session_id` = ? ORDER BY message_id desc,create_time desc limit ?,?";
                    cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId,String.valueOf(offset),String.valueOf(limit)});
                }
            	// Sending and failed rows get times counting down from Integer.MAX_VALUE in cursor
            	// order, so they sort above any stored time. Example: the first two such rows read
            	// become MAX_VALUE - 1 and MAX_VALUE - 2. getChatList does the opposite, counting
            	// up from the newest stored time.
            	int offsetTime = 0;
            	int localMax = Integer.MAX_VALUE;
                while (cursor != null && cursor.moveToNext()) {
               	    entity = DBUtil.getMessageByCursor(cursor);
                    if(entity.getMsgLoadState() == 1 || entity.getMsgLoadState() == 3){
                        offsetTime++;
                    	entity.setCreated(localMax - offsetTime);
                    }
                    messageList.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }
    
    /**
     * Collects the session's sending (1) and failed (3) rows with no paging and no SQL ordering;
     * the TreeSet sets the order.
     */
    public TreeSet<BaseMessage> getFailedMessageList(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) { return null; }
        
        Cursor cursor = null;
        TreeSet<BaseMessage> messageList = new TreeSet<>();
        BaseMessage entity;
        try{
            if (sqliteDatabase != null) {
                String sql = "SELECT * FROM messages WHERE `session_id` = ?  AND  (`status` = 3 OR `status` = 1)";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId});
                while (cursor != null && cursor.moveToNext()) {
               	    entity = DBUtil.getMessageByCursor(cursor);
                    messageList.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }
    /**
     * Newest create_time among the session's status 2 rows, 0 when there are none; the method
     * below is the same without the status filter.
     */
    public int getMaxMessageTime(String session){
        Cursor cursor=null;
        int maxCreateTime=0;
        try{
            if(sqliteDatabase!=null){
                String sql="select create_time from messages  where status = 2 "
                        + "and  `session_id` = ? "
                        + " order by create_time desc limit 1";
                cursor=sqliteDatabase.rawQuery(sql,new String[]{session});
                while(cursor.moveToNext()){
                    maxCreateTime=cursor.getInt(cursor.getColumnIndex("create_time"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxCreateTime;
    }
    
    /**
     * Covers every status, so a sending or failed row with a later create_time raises the result.
     * getChatList uses it as the base for its synthetic times.
     */
    public int getLocalMaxMessageTime(String session){
        Cursor cursor=null;
        int maxCreateTime=0;
        try{
            if(sqliteDatabase!=null){
                String sql="select create_time from messages  where "
                        + " `session_id` = ? "
                        + " order by create_time desc limit 1";
                cursor=sqliteDatabase.rawQuery(sql,new String[]{session});
                while(cursor.moveToNext()){
                    maxCreateTime=cursor.getInt(cursor.getColumnIndex("create_time"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxCreateTime;
    }

    /**
     * Loads up to pageSize status 2 rows whose message_id is below messageId, highest ids first,
     * to page backwards from a known message. Example: messageId 50 with pageSize 20 returns the
     * highest stored ids under 50, at most 20 of them.
     */
    public TreeSet<BaseMessage> getRemainMessageData(int messageId,String sessionID,int pageSize){
        if (TextUtils.isEmpty(sessionID)) { return null; }
        Cursor cursor = null;
        TreeSet<BaseMessage> messageList = new TreeSet<>();
        BaseMessage entity;
        try{
            if (sqliteDatabase != null) {
                String sql = "SELECT * FROM messages WHERE " +
                        "`message_id`<? " +
                        "AND `session_id`=? And status=2 " +
                        "ORDER BY message_id DESC,create_time DESC limit 0,?";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{String.valueOf(messageId),sessionID,String.valueOf(pageSize)});
                while (cursor != null && cursor.moveToNext()) {
               	    entity = DBUtil.getMessageByCursor(cursor);
                    messageList.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    /**
     * Looks up a contact's session by user_id. If several rows share the user_id, the last one
     * read wins; null means no row, an empty id or an error.
     */
    public String getSessionId(String userId){
        if (TextUtils.isEmpty(userId)) { return null; }
        Cursor cursor = null;
        String sessionId=null;
        try{
            if (sqliteDatabase != null){
                String sql = "SELECT session_id FROM contacts where user_id=?";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{userId});
                while (cursor != null && cursor.moveToNext()) {
                    sessionId=cursor.getString(cursor.getColumnIndex("session_id"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sessionId;
    }

    /**
     * Counts only the session's status 1 rows; failed rows with status 3 are not included.
     */
    public int getUnSendMsgCount(String session){
        int result = 0;
        Cursor cursor=null;
        try{
            if(sqliteDatabase != null){
                String sql = "SELECT COUNT(*) FROM messages where session_id=? and status=1";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{session});
                while (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns as a TreeSet the same status 1 rows that getUnSendMsgCount counts, or null for an
     * empty sessionId.
     */
    public TreeSet<BaseMessage> getUnSendMessageData(String sessionId){
        if (TextUtils.isEmpty(sessionId)) { return null; }
        Cursor cursor = null;
        TreeSet<BaseMessage> messageList = new TreeSet<>();
        BaseMessage entity;
        try{
            if (sqliteDatabase != null) {
                String sql = "SELECT * FROM messages where session_id=? and status=1";
                cursor = sqliteDatabase.rawQuery(sql, new String[]{sessionId});
                while (cursor != null && cursor.moveToNext()) {
               	    entity = DBUtil.getMessageByCursor(cursor);
                    messageList.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }
}
