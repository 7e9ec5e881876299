/*
 * Loads emoji group definitions and turns emoji tags in text into image spans. Construction first
 * tries the tab list and per-group JSON under the app's data directory. It falls back to the
 * bundled assets when the local tab list is missing or any local group fails. The outcome is kept
 * in the static mIsFromAssets flag, which later decides whether item files are opened through the
 * AssetManager or the file system. Parsing fills the static mEmojis list (one Emoji per group) and
 * the instance mEmojiItems list, from which one alternation regex is built; every tag lookup is a
 * linear search of mEmojiItems.
 */
package com.brivazo.im.libs.emoji.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivazo.im.libs.emoji.model.Emoji;
import com.brivazo.im.libs.emoji.model.EmojiItem;
import com.brivazo.im.libs.emoji.model.GroupConfig;
import com.brivazo.im.libs.emoji.model.ItemConfig;
import com.brivazo.im.log.Logger;
import com.brivazo.im.task.biz.entity.EmojiConfigMeta;
import com.brivazo.im.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {

    private static final String TAG = "EmojiParser";
    /**
     * Path templates under the data directory; the formats take groupId, version and, for item
     * files, a file name, so groupId 3, version 2 and smile.png give emoji/group3-2/smile.png.
     */
    private static final String EMOJI_DATA_TABCONFIGS = FileUtil.getDataFilePath() + "MGJ-IM"
            + File.separator + "emoji/tabconfigs.json";
    private static final String EMOJI_DATA_FORMAT = FileUtil.getDataFilePath() + "MGJ-IM"
            + File.separator + "emoji/group%d-%d/%s";
    private static final String EMOJI_DATA_GROUP_FORMAT = FileUtil.getDataFilePath() + "MGJ-IM"
            + File.separator + "emoji/group%d-%d/group.json";

    /**
     * Same layout relative to the assets root, used only after the local parse fails.
     */
    private static final String EMOJI_ASSETS_TABCONFIGS = "emoji/tabconfigs.json";
    private static final String EMOJI_ASSETS_GROUP_FORMAT = "emoji/group%d-%d/group.json";
    private static final String EMOJI_ASSETS_FORMAT = "emoji/group%d-%d/%s";

    /**
     * Group type values compared against Emoji.type; isGif only looks at groups of type EMOJI_GIF.
     */
    public static final int EMOJI_UNICODE = 0;
    public static final int EMOJI_IMAGE = 1;
    public static final int EMOJI_GIF = 2;

    private static final int EOF = -1;

    /**
     * Static so isGif can read it without an instance; each constructor run replaces it, so it
     * reflects the latest parse.
     */
    private static List<Emoji> mEmojis;
    private List<EmojiItem> mEmojiItems;
    private Context mContext;
    private Pattern mPattern;
    private static EmojiParser mInstance = null;
    /**
     * Set by the latest constructor run and read by every file lookup, so it must match the root
     * the paths in mEmojiItems were built with.
     */
    private static boolean mIsFromAssets = false;

    /**
     * Copies the stream in 1 KB chunks until read returns -1; the caller owns and closes the
     * stream.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }

        return output.toByteArray();
    }

    /**
     * Builds the instance on first use only; later calls return it and ignore the context. Throws
     * if neither source yields any group.
     */
    public static EmojiParser getInstance(Context appContext) throws Exception {
        if (mInstance == null) {
            synchronized (EmojiParser.class) {
                mInstance = new EmojiParser(appContext);
            }
        }
        return mInstance;
    }

    /**
     * On failure the exception is printed and mInstance keeps its previous value, though the
     * attempt has already reset the static mEmojis and mIsFromAssets.
     */
    public static void reFreshEmojis(Context appCotnext){
        synchronized (EmojiParser.class) {
            try {
                mInstance = new EmojiParser(appCotnext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<Emoji> getmEmojis(){
        return mEmojis;
    }


    /**
     * Order matters: the local parse runs first and resets both lists, and only a false result
     * triggers the asset parse, which resets them again, so a partly read local config never mixes
     * with asset entries.
     */
    private EmojiParser(Context context) throws Exception{
        this.mContext = context;

        boolean isSuccess = parserConfigFromLocal();
        mIsFromAssets = false;

        if (false == isSuccess)
        {
            parserConfigFromAssets();
            mIsFromAssets = true;
        }

        // An empty list means both sources produced nothing; the asset parse logs and returns
        // early when its tab list cannot be opened.
        if (mEmojis == null || mEmojis.size() == 0)
        {
            throw new Exception("emoji config file parser failed!");
        }
        // Built only after the lists are final, since the regex is a snapshot of mEmojiItems.
        mPattern = buildPattern();
    }

    /**
     * Takes a raw fragment holding an emotionTag key rather than a bare tag, and returns true only
     * when the extracted tag belongs to a group of type EMOJI_GIF; false before any parse has set
     * mEmojis.
     */
    public static boolean isGif(String connName){
        if (mEmojis != null){
            // skip the key and its surrounding quote characters, drop the two trailing characters
            int index = connName.indexOf("emotionTag");
            // For {"emotionTag":"[ok]"} the key starts at index 2, so the substring runs from 15
            // to length 21 minus 2, giving [ok].
            String tag = connName.substring(index + 13,connName.length()-2);
            for (Emoji emoji: mEmojis){
                if (emoji.type == EMOJI_GIF){
                    for(EmojiItem item: emoji.items){
                        if (item.connName.equals(tag)){
                            return true;
                        }
                    }
                }
            }
        }else{
            return false;
        }
        return false;
    }


    /**
     * Returns null rather than an empty builder for null or empty text. Each match gets an
     * ImageSpan over the same range, so the underlying text still holds the tag; a match whose
     * file cannot be decoded stays plain text.
     */
    public CharSequence emoCharsequence(CharSequence text) {
        SpannableStringBuilder ssb = null;
        if(TextUtils.isEmpty(text)){
            return ssb;
        }
        ssb = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        Drawable drawable = null;
        ImageSpan imageSpan = null;
        String item;
        int elementSize = 0;
        while (matcher.find()) {
            item = matcher.group();
            drawable = getDrawable(item);
            if (drawable == null) {
                continue;
            }
            // Icons are drawn at 80% of the panel cell size, so a cell of 50 gives 40 by 40
            // bounds.
            elementSize = (int) (SizeUtil.getElementSize(mContext) * 0.8);
            drawable.setBounds(0, 0, elementSize, elementSize);
            imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // Exclusive flags stop the span from growing over text typed at either edge.
            ssb.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Takes a ready path rather than a tag. Paths containing "back" are always opened from assets,
     * even when the config came from local files; other paths follow mIsFromAssets. IO errors and
     * OutOfMemoryError yield null.
     */
    public Drawable getDrawableEmoji(String filePath) {
        Drawable drawable = null;
        if(TextUtils.isEmpty(filePath)){
            return drawable;
        }
        try {
            if(mIsFromAssets || filePath.contains("back")) {
                AssetManager man = mContext.getAssets();
                InputStream inputStream = man.open(filePath);
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            }
            else
            {
                drawable = Drawable.createFromPath(filePath);
            }

            if (drawable != null) {
                int elementSize = (int) (SizeUtil.getElementSize(mContext) * 0.8);
                drawable.setBounds(0, 0, elementSize, elementSize);
            }
        } catch (IOException ex) {
            Logger.e(TAG, "getDrawableEmoji failed:" + ex);
            drawable = null;
        } catch (OutOfMemoryError error) {
            Logger.e(TAG, "getDrawableEmoji error:" + error);
            drawable = null;
        }
        return drawable;
    }

    /**
     * Reads the item path from assets or through FileInputStream, matching where the config was
     * loaded from. Returns null for an unknown tag or a read error.
     */
    public byte[] getBytesOfGif(CharSequence connName){
        if(TextUtils.isEmpty(connName)){
            return null;
        }
        String filePath = changeToFileName(connName);
        if(TextUtils.isEmpty(filePath)){
            return null;
        }
        byte[] data = null;
        try {
            InputStream inputStream = mIsFromAssets ? mContext.getAssets().open(filePath) : new FileInputStream(filePath);
            data = toByteArray(inputStream);
            inputStream.close();
        } catch (IOException ex) {
            Logger.e(TAG, "getDrawableEmoji failed:" + ex);
        }
        return data;
    }

    /**
     * Resolves a tag to its file and decodes it without setting bounds, leaving sizing to the
     * caller as emoCharsequence does. Any exception or OutOfMemoryError is logged and null
     * returned.
     */
    public Drawable getDrawable(CharSequence connName) {
        Drawable drawable = null;
        if(TextUtils.isEmpty(connName)){
            return drawable;
        }
        String filePath = changeToFileName(connName);
        if(TextUtils.isEmpty(filePath)){
            return drawable;
        }
        try {
            if(mIsFromAssets)
            {
                AssetManager man = mContext.getAssets();
                InputStream inputStream = man.open(filePath);
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            }
            else
            {
                drawable = Drawable.createFromPath(filePath);
            }


        } catch (Exception ex) {
            Logger.e(TAG, "getDrawable failed:" + ex);
        } catch (OutOfMemoryError error) {
            Logger.e(TAG, "getDrawable error:" + error);
        }
        return drawable;
    }

    /**
     * The first item with an equal tag wins if two groups share one; null when nothing matches.
     */
    private String changeToFileName(CharSequence connName) {
        String fileName = null;
        for (EmojiItem item : mEmojiItems) {
            if (TextUtils.equals(item.connName, connName)) {
                fileName = item.fileName;
                break;
            }
        }
        return fileName;
    }

    /**
     * Tags are quoted so regex metacharacters match literally; alternatives are tried in list
     * order, so a tag listed before a longer tag it prefixes wins at the same position.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(mEmojiItems.size() * 3);
        patternString.append('(');
        for (EmojiItem item : mEmojiItems) {
            patternString.append(Pattern.quote(item.connName));
            patternString.append('|');
        }
        // Overwrites the trailing | with ), so tags [ok] and :) give (\Q[ok]\E|\Q:)\E).
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * Unlike the local parse, a group that fails to load is skipped and the remaining groups still
     * load.
     */
    private void parserConfigFromAssets(){
        mEmojis = new ArrayList<Emoji>();
        mEmojiItems = new ArrayList<EmojiItem>();
        String json = loadJSONFromAsset();
        if (null == json)
        {
            Logger.e(TAG,"load emoji configs from assets failed");
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<EmojiConfigMeta.TabConfig>>() {
        }.getType();
        List<EmojiConfigMeta.TabConfig> tabConfigs = gson.fromJson(json, type);

        // Groups end up in ascending tabId; Collections.sort is stable, so equal ids keep their
        // JSON order.
        Collections.sort(tabConfigs, new Comparator<EmojiConfigMeta.TabConfig>(){
            public int compare(EmojiConfigMeta.TabConfig lhs, EmojiConfigMeta.TabConfig rhs) {
                return lhs.tabId > rhs.tabId ? 1 : (lhs.tabId < rhs.tabId ? -1 : 0);
            }
        });

        for(EmojiConfigMeta.TabConfig config : tabConfigs){
            readGroupConfig(config, true);
        }
    }

    /**
     * Returns false when the tab list is missing or any group cannot be read or parsed; entries
     * added before the failure remain until the asset parse resets the lists.
     */
    private boolean parserConfigFromLocal(){
        mEmojis = new ArrayList<Emoji>();
        mEmojiItems = new ArrayList<EmojiItem>();

        String json = loadJSONFromLocal();
        if (null == json)
        {
            return false;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<EmojiConfigMeta.TabConfig>>() {
        }.getType();
        List<EmojiConfigMeta.TabConfig> tabConfigs = gson.fromJson(json, type);

        Collections.sort(tabConfigs, new Comparator<EmojiConfigMeta.TabConfig>(){
            public int compare(EmojiConfigMeta.TabConfig lhs, EmojiConfigMeta.TabConfig rhs) {
                return lhs.tabId > rhs.tabId ? 1 : (lhs.tabId < rhs.tabId ? -1 : 0);
            }
        });

        for(EmojiConfigMeta.TabConfig config : tabConfigs){
            boolean isSuccess = readGroupConfig(config, false);
            if (false == isSuccess)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Null when FileUtil returns no content or reading fails.
     */
    private String loadJSONFromLocal() {
        String json = null;
        try {
            byte[] data = FileUtil.getFileContent(EMOJI_DATA_TABCONFIGS);
            if(data == null){
                return null;
            }
            json = new String(data, "UTF-8");
        } catch (IOException ex) {
            Logger.e(TAG, "load json from local failed:" + ex);
            return null;
        }
        return json;
    }

    /**
     * Decodes the bundled tab list as UTF-8; null on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open(EMOJI_ASSETS_TABCONFIGS);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Any exception during reading, JSON decoding or conversion, including a null GroupConfig or
     * emotions list, is caught and reported as false.
     */
    private boolean readGroupConfig(EmojiConfigMeta.TabConfig tabConfig, boolean isFromAssets) {
        boolean isSuccess = false;
        byte[] groupBytes = null;

        try
        {
            if (isFromAssets)
            {
                groupBytes = getGroupBytesFromAssets(tabConfig);
            }
            else
            {
                groupBytes = getGroupBytesFromLocal(tabConfig);
            }


            if(groupBytes == null){
                return false;
            }
            String json = new String(groupBytes, "UTF-8");

            Gson gson = new Gson();
            GroupConfig groupConfig = gson.fromJson(json, GroupConfig.class);

            changeGroupConfigToEmoji(groupConfig, isFromAssets);
            isSuccess = true;
        }catch(Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * The group icon and every item path share one group-version directory under the chosen root.
     * Each item goes into both its group and the flat mEmojiItems list used for matching.
     */
    private void changeGroupConfigToEmoji(GroupConfig groupConfig, boolean isFromAssets) {
        Emoji emoji = new Emoji();
        emoji.groupId = groupConfig.groupId;
        emoji.version = groupConfig.version;
        emoji.type = groupConfig.type;

        if (isFromAssets)
        {
            emoji.icon = String.format(
                    Locale.US,
                    EMOJI_ASSETS_FORMAT,
                    groupConfig.groupId,
                    groupConfig.version,
                    groupConfig.icon
            );
        }
        else
        {
            emoji.icon = String.format(
                    Locale.US,
                    EMOJI_DATA_FORMAT,
                    groupConfig.groupId,
                    groupConfig.version,
                    groupConfig.icon
            );
        }




        emoji.title = groupConfig.title;
        emoji.items = new ArrayList<EmojiItem>();
        for (ItemConfig item : groupConfig.emotions) {
            EmojiItem emojiItem = new EmojiItem();
            emojiItem.id = item.id;
            emojiItem.connName = item.tag;

            if (isFromAssets)
            {
                emojiItem.fileName = String.format(
                        Locale.US,
                        EMOJI_ASSETS_FORMAT,
                        groupConfig.groupId,
                        groupConfig.version,
                        item.file
                );
            }
            else
            {
                emojiItem.fileName = String.format(
                        Locale.US,
                        EMOJI_DATA_FORMAT,
                        groupConfig.groupId,
                        groupConfig.version,
                        item.file
                );
            }


            // Items copy the group's id and type so a single item can be classified without its
            // group.
            emojiItem.groupId = emoji.groupId;
            emojiItem.type = emoji.type;
            emoji.items.add(emojiItem);
            mEmojiItems.add(emojiItem);
        }
        mEmojis.add(emoji);
    }

    /**
     * Null on IOException, which readGroupConfig treats as failure.
     */
    private byte[] getGroupBytesFromAssets(EmojiConfigMeta.TabConfig tabConfig)
    {
        byte[] buffer = null;

        try {
            String jsonPath = String.format(
                    Locale.US,
                    EMOJI_ASSETS_GROUP_FORMAT,
                    tabConfig.groupId, tabConfig.groupVersion
            );

            AssetManager man = mContext.getAssets();
            InputStream is = man.open(jsonPath);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            buffer = null;
        }

        return buffer;
    }

    /**
     * Null from FileUtil is treated as failure by readGroupConfig, which makes the whole local
     * parse fall back to assets.
     */
    private byte[] getGroupBytesFromLocal(EmojiConfigMeta.TabConfig tabConfig)
    {
        String jsonPath = String.format(
                Locale.US,
                EMOJI_DATA_GROUP_FORMAT,
                tabConfig.groupId, tabConfig.groupVersion
        );

        byte[] buffer = FileUtil.getFileContent(jsonPath);

        return buffer;
    }
}
