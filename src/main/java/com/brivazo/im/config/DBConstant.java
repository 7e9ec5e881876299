/*
 * Holds the SQLite schema and the SQL strings for local chat storage. The schema has two tables,
 * messages and contacts, plus a contacts_view that attaches each contact's latest message. The
 * other strings are parameterised insert, update, delete and select statements, and callers bind
 * values to the ? placeholders in the order the columns appear in each string. The DROP strings
 * remove the view and both tables so that the CREATE strings can build them again.
 */
package com.brivazo.im.config;

/**
 * Queries filter on messages.status: the paging and max/min id queries require status 2,
 * SELECT_UNSEND_MSG picks status 1, and SELECT_FAILED_CHAT_LIST picks 1 or 3. SELECT_CHAT_LIST
 * pages with LIMIT offset,count, so binding 20,20 returns the second block of 20 newest rows.
 * SELECT_REMAIN_MESSAGES pages by id instead, returning up to count status-2 rows whose message_id
 * is below the given id. SELECT_CHAT_LIST_WITH_UNSEND combines one status-2 page with every
 * other-status row of the session, and UNION drops duplicate rows. With offset 0, count 20 and 3
 * pending rows, it returns up to 23 rows.
 */
public class DBConstant {
	/**
	 * Schema version for the tables and view defined below, so a change to any CREATE string goes
	 * with a new value here.
	 */
	public static final int DB_VERSION = 1009;

    /**
     * INSERT_CONTACT takes 18 values ending with is_forbid, and INSERT_MESSAGE takes 15 ending
     * with session_id. UPDATE_MESSAGE binds detail_info and status, then message_id and
     * session_id. UPDATE_MESSAGE_ALL_DATA binds 14 column values and then message_id as the 15th.
     * It matches on message_id alone, so it changes every session's row that has that id. The top
     * and forbid updates match on user_id.
     */
    public static final String 
    INSERT_CONTACT = "INSERT INTO contacts(`user_id`,`user_name`,`shop_id`,`shop_name`,`update_time`,`user_nick_name`,`user_avatar`,`user_type`,`user_role`,`session_id`,'group_id','owner_id','admin','member','remark','source','is_top','is_forbid') VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
    INSERT_MESSAGE = "INSERT INTO messages(`message_id`,`from_user_id`,`to_user_id`,`create_time`,`type`,`display_type`,`read_status`,`status`,`render_type`,`content`,`attach_content`,`detail_info`,`shop_id`,`group_id`,`session_id`) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
    UPDATE_MESSAGE = "UPDATE messages SET `detail_info` = ?,`status` = ?  WHERE `message_id` = ?  and  `session_id` = ?",
    UPDATE_MESSAGE_ALL_DATA = "UPDATE messages SET `from_user_id`=?,`to_user_id`=?,`create_time`=?,`type`=?,`display_type`=?,`read_status`=?,`status`=?,`render_type`=?,`content`=?,`attach_content`=?,`detail_info`=?,`shop_id`=?,`group_id`=?,`session_id`=? WHERE `message_id` = ?",
    UPDATE_CONTACT_TOP = "UPDATE contacts SET `update_time` = ?,`is_top` = ? WHERE `user_id` = ?",
    UPDATE_CONTACT_FORBID = "UPDATE contacts SET `is_forbid` = ? WHERE `user_id` = ?";
    
    /**
     * Binds session_id first and message_id second; that pair is unique in messages, so at most
     * one row is removed.
     */
    public static  final String DELETE_MESSAGE_BY_SESSION_ID = "DELETE FROM messages WHERE `session_id` = ? and `message_id` = ? ";
    
    /**
     * Messages are unique per (message_id, session_id), so a plain insert of a stored pair fails
     * with a constraint error, and the autoincrement id is only a local row key. Each contacts row
     * needs a non-null, unique session_id. contacts_view left-joins each contact to one messages
     * row per session, chosen by MAX(message_id), and in SQLite that row also supplies the other
     * bare columns. A contact with no messages still appears, with null message fields. Rows sort
     * by latest message time, then by contact update_time, and the contact's session is exposed as
     * contact_session.
     */
    public static final String CREATE_MESSAGES_TABLE = 
    		"CREATE TABLE IF NOT EXISTS messages (" +
            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "message_id INTEGER NOT NULL DEFAULT 0, " +
            "from_user_id VARCHAR(64) NOT NULL, " +
            "to_user_id VARCHAR(64) NOT NULL," +
            "create_time INTEGER NOT NULL DEFAULT 0, " +
            "type INTEGER NOT NULL DEFAULT 1, " +
            "display_type INTEGER NOT NULL DEFAULT 7, " +
            "read_status  INTEGER NOT NULL DEFAULT 0, " +
            "status  INTEGER NOT NULL DEFAULT 0, " +
            "render_type INTEGER NOT NULL DEFAULT 0, " +
            "content VARCHAR(2048) NOT NULL, " +
            "attach_content VARCHAR(1024), " +
            "detail_info VARCHAR(1024), " +
            "shop_id VARCHAR(256), " +
            "group_id VARCHAR(256), "+
            "session_id VARCHAR(260) NOT NULL, "+
            " CONSTRAINT msg_unique UNIQUE (message_id, session_id));",
    
    CREATE_CONTACTS_TABLE = 
    		"CREATE TABLE IF NOT EXISTS contacts (" +
            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "user_id VARCHAR(64), " +
            "user_name VARCHAR(128) NOT NULL, " +
            "shop_id VARCHAR(64), " +
            "shop_name VARCHAR(128), " +
            "update_time INTEGER NOT NULL DEFAULT 0, " +
            "user_nick_name VARCHAR(128), " +
            "user_avatar VARCHAR(256), " +
            "user_type INTEGER NOT NULL DEFAULT 0," +
            "user_role INTEGER NOT NULL DEFAULT 0," +
            "session_id VARCHAR(260) NOT NULL UNIQUE," +
            "group_id VARCHAR(260)," +
            "owner_id VARCHAR(260)," +
            "admin  VARCHAR(1024)," +
            "member  VARCHAR(1024)," +
            "remark  VARCHAR(2048)," +
            "source INTEGER NOT NULL DEFAULT 0," +
            "is_top INTEGER DEFAULT 0," +
            "is_forbid INTEGER DEFAULT 0" +
            ");",
             
    /**更新群信息**/
    UPDATE_GROUP_CONTACT = "UPDATE contacts SET `user_name` = ?,`remark` = ?  WHERE `group_id` = ?",
    DROP_TABLE_CONTACTS = "DROP TABLE IF EXISTS contacts",
    DROP_VIEW_CONTACTS  = "DROP VIEW IF EXISTS contacts_view",
    DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS messages",
    CREATE_CONTACTS_VIEW = "CREATE VIEW contacts_view AS " +
            "SELECT DISTINCT " +
            "contacts.id," +
            "contacts.user_id," +
            "contacts.user_name," +
            "contacts.shop_id," +
            "contacts.shop_name," +
            "contacts.update_time," +
            "contacts.user_nick_name," +
            "contacts.user_avatar," +
            "contacts.user_type," +
            "contacts.user_role," +
            "contacts.session_id contact_session," +
            "contacts.group_id," +
            "contacts.owner_id," +
            "contacts.admin," +
            "contacts.member," +
            "contacts.remark," +
            "contacts.source," +
            "contacts.is_top," +
            "contacts.is_forbid," +
            "messages_table.create_time," +
            "messages_table.status," +
            "messages_table.display_type," +
            "messages_table.content," +
            "messages_table.create_time," +
            "messages_table.detail_info,"+
            "messages_table.message_id "+
            "FROM contacts LEFT JOIN (" +
            "SELECT " +
            " MAX(message_id) as message_id,"+
            "status,"+
            "display_type," +
            "content," +
            "detail_info,"+
            "create_time," +
            "session_id  message_session " +
            "FROM messages GROUP BY session_id) AS messages_table" +
            " ON contact_session = message_session " +
            " ORDER BY messages_table.create_time DESC,contacts.update_time DESC ",
    SELECT_MESSAGE_COUNT = "SELECT COUNT(*) AS total FROM messages",
    SELECT_MESSAGE_COUNT_BY_SESSION = "SELECT COUNT(*) AS total FROM messages WHERE `session_id` = ?",
    SELECT_UNSEND_MSG = "SELECT * FROM messages where session_id=? and status=1",
    SELECT_UNSEND_MSG_COUNT = "SELECT COUNT(*) FROM messages where session_id=? and status=1",
    SELECT_REMAIN_MESSAGES = "SELECT * FROM messages WHERE `message_id`<? AND `session_id`=? And status=2 ORDER BY message_id DESC,create_time DESC limit 0,?",
    SELECT_LAST_MESSAGE = "SELECT * FROM messages WHERE `session_id` = ?  ORDER BY message_id desc,create_time desc limit 0,1",
    SELECT_CONTACTS_VIEW = "SELECT * FROM contacts_view",
    SELECT_CONTACTS_VIEW_BY_TYPE = "SELECT * FROM contacts_view WHERE user_type = ? ORDER BY update_time desc,message_id desc",
    SELECT_CONTACTS_VIEW_IN_TYPE = "SELECT * FROM contacts_view WHERE user_type in(?,?) ORDER BY update_time desc,message_id desc",
    SELECT_CHAT_LIST = "SELECT * FROM messages WHERE `session_id` = ? ORDER BY message_id desc,create_time desc limit ?,?",
    SELECT_FAILED_CHAT_LIST = "SELECT * FROM messages WHERE `session_id` = ?  AND  (`status` = 3 OR `status` = 1)",
    SELECT_CHAT_LIST_ALL = "SELECT * FROM messages WHERE `session_id` = ?  ORDER BY message_id desc,create_time desc ",
    SELECT_CHAT_SESSION_ID = "SELECT session_id FROM contacts where user_id=?",
    // union去处重复数据
    // union all 不对数据去重
    SELECT_CHAT_LIST_WITH_UNSEND = "SELECT * FROM ( " +
            "SELECT  * FROM   messages WHERE  `session_id` = ? and status=2 ORDER BY create_time desc ,message_id desc LIMIT ?,?" +
            ") UNION  " +
            "SELECT * FROM ( " +
            "SELECT  * FROM  messages WHERE  `session_id` = ?  and status!=2 ORDER BY create_time desc" +
            ")  order by create_time desc",
    SELECT_LOCAL_MAX_MESSAGE_TIME_BY_SESSION = "select create_time from messages  where  `session_id` = ?  order by create_time desc limit 1",
    SELECT_LOCAL_MAX_MESSAGE_ID = "select message_id from messages where  `session_id` = ?  order by message_id desc limit 1",
    SELECT_MAX_MESSAGE_TIME_BY_SESSION = "select create_time from messages  where status = 2 and  `session_id` = ?  order by create_time desc limit 1",
    SELECT_MAX_MESSAGE_ID = "select message_id from messages where status = 2 and  `session_id` = ?  order by message_id desc limit 1",
    SELECT_MIN_MESSAGE_ID = "select message_id from messages where status = 2 and  `session_id` = ?  order by message_id asc limit 1";
    
    
    /**
     * Removes every message of one session and leaves the contacts rows as they are.
     */
    public static final String CLEAR_MESSAGE_LIST = "DELETE FROM messages WHERE `session_id` = ?";
    /**
     * The count is 0 or 1 because (message_id, session_id) is unique, so callers can check for an
     * existing row before inserting.
     */
    public static final String CHECK_MESSAGE_HAS_EXISTS = "SELECT COUNT(*) FROM messages WHERE `message_id` = ? and `session_id`=?";
}
