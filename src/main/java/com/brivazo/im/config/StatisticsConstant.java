/*
 * Groups app-internal URI strings for activities, fragments and pages, along with page IDs,
 * message-map keys and message-type labels, under the headings given in the comments. Every field
 * is a public static final String literal with no behavior. Java inlines such constants into the
 * classes that read them, so changing a value means recompiling those classes too.
 */
package com.brivazo.im.config;

/**
 * 统计常量类
 */
public class StatisticsConstant {

	/** activity页面URL **/
	public static final String ADDGROUPMEMBER_ACTIVITY_URL = "mgjim://add_group_member";
	public static final String ALBUM_ACTIVITY = "mgjim://talk/album";
	public static final String ALBUM_PREVIEW_ACTIVITY = "mgjim://talk/photoPreview";
	public static final String CONTACT_ACTIVITY_URL = "mgjim://list";
	/**
	 * This is the only activity URI that ends in a query parameter with no value. Callers must
	 * append the group ID directly: appending "42" gives a URI ending in "groupID=42".
	 */
	public static final String GROUP_GOODS_ACTIVITY = "mgjim://talk/goods?groupID=";
    public static final String MESSAGE_ACTIVITY_URL = "mgjim://talk";
    public static final String MESSAGE_IMAGE_PREVIEW_ACTIVITY = "mgjim://talk/messageImagePreview";
    public static final String MESSAGE_TEXT_PREVIEW_ACTIVITY = "mgjim://talk/messageTextPreview";
    public static final String PHOTO_ACTIVITY = "mgjim://talk/photo";
	

	/** fragment页面URL **/
	public static final String ALLGROUP_FRAGMENT_URL = "mgjim://all_group";
	public static final String MESSAGE_SETTING_FRAGMENT_URL = "mgjim://talk/setting";

    /** page页面URL **/
    public static final String PAGE_CREATE_GROUP_URL = "mgjim://create_group";
    public static final String PAGE_CREATE_SHARE_GROUP_URL = "mgjim://create_share_group";
    public static final String PAGE_GROUP_MAIN_INFO_URL = "mgjim://group_main_info";
    public static final String PAGE_GROUP_TAG_URL = "mgjim://group_tag";
    public static final String PAGE_NEW_GROUP_APPLICANT_URL = "mgjim://new_group_applicant";
    public static final String PAGE_SETTING_GROUP_INTRODUCE_URL = "mgjim://setting_group_introduce";
    public static final String PAGE_SHARE_GOODS_TO_CONTACT_URL = "mgjim://share_goods_to_contact";
    public static final String PAGE_SEND_GROUP_URL = "mgjim://send_goods";
    public static final String PAGE_SEND_JOIN_GROUP_INVITATION_URL = "mgjim://send_join_group_invitation";
    public static final String PAGE_GROUP_MANAGER_URL = "mgjim://group_manager";
	
	/** PAGE_ID **/
    public static final String PREVIEW_FROM_ALBUM_PAGE = "album";
    /**
     * These page IDs are plain words rather than URIs.
     */
    public static final String PREVIEW_FROM_MESSAGE_PAGE = "message";
	

    /** message Map KEY **/
    public static final String KEY_IID = "iid";
    /**
     * This key's value is "IM_MESSAGE_TYPE", not the lowercase form of its constant name like the
     * other keys, so match on the value itself.
     */
    public static final String KEY_MESSAGE_TYPE = "IM_MESSAGE_TYPE";
    public static final String KEY_PAGE = "page";
    
    /** message type **/
    public static final String MESSAGE_TYPE_TEXT = "MESSAGE_TYPE_TEXT";
    /**
     * These labels are Strings equal to their own constant names. SysConstant has int codes with
     * the same names, so the two sets cannot be compared or swapped for each other.
     */
    public static final String MESSAGE_TYPE_IMAGE = "MESSAGE_TYPE_IMAGE";
    public static final String MESSAGE_TYPE_EMOTION = "MESSAGE_TYPE_EMOTION";
    public static final String MESSAGE_TYPE_AUDIO = "MESSAGE_TYPE_AUDIO";
    public static final String MESSAGE_TYPE_OTHER = "MESSAGE_TYPE_OTHER";
    
}
