/*
 * Turns the raw payload of one received message into one or more display-ready message objects,
 * collected in a TreeSet that getMsgList exposes. The constructor stores the header message and
 * the payload bytes and immediately calls setMessageInfo, which picks a parser by message type:
 * audio, text, JSON or emotion. Each parser builds new message objects from the header message,
 * sets their display type and load state, and adds them to the shared set. Text payloads may mix
 * plain text with marker-delimited image references, which addMessage turns into separate text and
 * image entries with staggered created values.
 */
package com.brivazo.im.packet;

import android.text.TextUtils;

import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.libs.emoji.utils.EmojiParser;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.FileUtil;
import com.brivazo.im.utils.JsonUtil;

import java.util.TreeSet;

public class PacketContentAnalyse {

    private BaseMessage originMsgInfo = null;
    /**
     * Output of parsing, filled only by the parser methods, so it stays empty for unhandled types
     * or null input.
     */
    private TreeSet<BaseMessage> MsgList = new TreeSet<BaseMessage>();
    private byte[] originContent = null;

    public PacketContentAnalyse(BaseMessage info, byte[] content) {
        this.originMsgInfo = info;
        this.originContent = content;
        setMessageInfo();
    }

    /**
     * Message types other than 100, 1, 3 and 5 add nothing. Calling it again parses the same
     * payload again and adds the new objects to the same set.
     */
    public void setMessageInfo() {
        if (originMsgInfo != null) {
            if (originMsgInfo.getMsgType() == 100) {
                analyseAudioMessage();
            } else if (originMsgInfo.getMsgType() == 1) {
                analyseTextMessage();
            } else if (originMsgInfo.getMsgType() == 3) {
                analyseJsonMessage();
            } else if (originMsgInfo.getMsgType() == 5) {
                analyseEmotionMessage();
            }
        }
    }

    public TreeSet<BaseMessage> getMsgList() {
        return MsgList;
    }

    private void analyseJsonMessage() {

        if (originMsgInfo != null && originContent != null) {
            try {
                // Bytes are decoded with the platform default charset.
                String strOriginContent = new String(originContent);
                if (strOriginContent != null && !strOriginContent.equals("")) {

                    String strSplitString = strOriginContent;
                    if (!TextUtils.isEmpty(strSplitString)) {
                        // JsonUtil builds the message from the header and the JSON text; a null
                        // result is dropped without any log.
                        BaseMessage message = JsonUtil.setMessageInfoFromServerJson(originMsgInfo,
                                strSplitString);
                        if (message != null) {
                            // Type 3 and the raw JSON text as detail info are set here, whatever
                            // JsonUtil filled in.
                            message.setMsgType(3);
                            message.setMsgLoadState(2);
                            message.setMsgDetailInfo(strSplitString);
                            MsgList.add(message);
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure only logs, and the set gets no JSON entry.
                e.printStackTrace();
            }

        }
    }

    /**
     * Payload layout is four bytes of play time followed by the audio bytes. For a 10-byte
     * payload, bytes 0 to 3 become the play time and bytes 4 to 9 are written to a file.
     */
    private void analyseAudioMessage() {
        if (this.originContent != null) {
            AudioMessage audioMessageInfo = new AudioMessage(this.originMsgInfo);
            int msgLen = originContent.length;
            // Shorter payloads still yield an audio entry, with an empty path and zero play time,
            // and its load state is not set here.
            if(msgLen < 4){
                audioMessageInfo.setSavePath("");
                audioMessageInfo.setPlayTime(0);
                audioMessageInfo.setDisplayType(8);
            }else{
                byte[] playTimeByte = new byte[4];
                byte[] audioContent = new byte[msgLen - 4];
                System.arraycopy(originContent, 0, playTimeByte, 0, 4);
                System.arraycopy(originContent, 4, audioContent, 0, msgLen - 4);
                // Byte order is whatever CommonUtil.byteArray2int applies.
                int playTime = CommonUtil.byteArray2int(playTimeByte);
                // Only the returned path is stored; the audio bytes themselves are not kept in the
                // message.
                String audioSavePath = FileUtil.saveAudioResourceToFile(audioContent);
                audioMessageInfo.setPlayTime(playTime);
                audioMessageInfo.setSavePath(audioSavePath);
                audioMessageInfo.setDisplayType(8);
                audioMessageInfo.setMsgLoadState(2);
            }
            MsgList.add(audioMessageInfo);
        }
    }

    /**
     * Cuts each span from the opening marker through the next closing marker out as an image
     * piece, and the trimmed text around the spans as text pieces. Example: text, one marker span,
     * then text gives three pieces with index 0, 1 and 2; a payload that is only text, or only one
     * marker span, keeps index -1 and the original created value.
     */
    private void analyseTextMessage() {
        try {
            if (originMsgInfo != null && originContent != null) {
                String strOriginContent = new String(originContent);
                if (strOriginContent != null && !strOriginContent.equals("")) {
                    // -1 means no piece has been given an index yet.
                    int index = -1;

                    while (!strOriginContent.isEmpty()) {
                        // 图片的起始位置
                        int nStart = strOriginContent.indexOf("&$#@~^@[{:");
                        // No opening marker left, so the rest is one text piece.
                        if (nStart < 0) {
                            String strSplitString = strOriginContent;
                            if (!TextUtils.isEmpty(strSplitString.trim())) {
                                // Incremented only when earlier pieces exist, so a message that is
                                // plain text alone keeps -1.
                                if (index >= 0) {
                                    index += 1;
                                }
                                addMessage(strSplitString.trim(), index);
                            }
                            strOriginContent = "";
                            continue;
                        }

                        // 图片的结束位置
                        String subContentString = strOriginContent.substring(nStart);
                        // Searched from the opening marker on, so a closing marker that appears
                        // before it is ignored.
                        int nEnd = subContentString.indexOf(":}]&$~@#@");
                        // An opening marker without a closing one makes the rest, marker included,
                        // a single text piece, because addMessage needs both ends to build an
                        // image entry.
                        if (nEnd < 0) {
                            String strSplitString = strOriginContent;
                            if (!TextUtils.isEmpty(strSplitString.trim())) {
                                if (index >= 0) {
                                    index += 1;
                                }
                                addMessage(strSplitString.trim(), index);
                            }
                            strOriginContent = "";
                            continue;
                        }

                        // 前面有内容
                        if (nStart > 0) {
                            String pre = strOriginContent.substring(0, nStart);

                            // 添加前面内容的信息
                            if (!TextUtils.isEmpty(pre.trim())) {
                                String s = pre.trim();
                                // Text before a marker always gets an index, starting at 0, since
                                // a marker span is known to follow it.
                                index += 1;
                                addMessage(s, index);
                            }
                        }

                        // 对Image Tag 转换
                        String matchString = subContentString.substring(0,
                                nEnd + ":}]&$~@#@".length());
                        // 去掉前面的结果
                        strOriginContent = subContentString.substring(nEnd
                                + ":}]&$~@#@".length());
                        // Trimming here keeps whitespace after a span from counting as remaining
                        // text in the check below and in the next pass.
                        strOriginContent = strOriginContent.trim();

                        // 添加tag信息
                        if (!TextUtils.isEmpty(matchString.trim())) {
                            // The span gets its own index when text follows it or pieces came
                            // before; a span that is the whole message keeps -1 and the unchanged
                            // created value.
                            if (!TextUtils.isEmpty(strOriginContent) || index >= 0) {
                                String s = matchString.trim();
                                index += 1;
                                addMessage(s, index);
                            } else {
                                addMessage(matchString.trim(), index);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the walk; pieces already added stay in the set.
            e.printStackTrace();
        }
    }

    /**
     * The whole payload becomes one entry whose display type is 14 when EmojiParser.isGif accepts
     * the content and 15 otherwise.
     */
    private void analyseEmotionMessage() {
        if (originMsgInfo != null && originContent != null) {
            try {
                String strOriginContent = new String(originContent);
                if (strOriginContent != null && !strOriginContent.equals("")) {
                    BaseMessage message = new BaseMessage(originMsgInfo);
                    String content = new String(originContent);
                    message.setMsgContent(content);
                    if (EmojiParser.isGif(content)) {
                        message.setDisplayType(14);
                    } else {
                        message.setDisplayType(15);
                    }
                    message.setMsgLoadState(2);
                    MsgList.add(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Content that both starts with the opening marker and ends with the closing marker becomes an
     * image entry whose URL is the text between the opening marker and the first closing marker
     * after it; anything else becomes a text entry with display type 7 and load state 2.
     */
    public void addMessage(String strContent, int index) {
        try {
            if (!TextUtils.isEmpty(strContent)) {
                BaseMessage msgInfo = null;
                if (strContent.startsWith("&$#@~^@[{:")
                        && strContent.endsWith(":}]&$~@#@")) {
                    msgInfo = new ImageMessage(originMsgInfo);
                    msgInfo.setDisplayType(9);
                    String imageUrl = strContent
                            .substring("&$#@~^@[{:".length());
                    imageUrl = imageUrl.substring(0,
                            imageUrl.indexOf(":}]&$~@#@"));

                    ((ImageMessage) msgInfo).setUrl(imageUrl.isEmpty() ? null : imageUrl);
                    msgInfo.setDisplayType(9);
                    msgInfo.setMsgContent("");

                    // Without an SD card the image gets load state 3; otherwise its load state is
                    // left as the constructor set it.
                    if (!FileUtil.isSdCardAvailuable()) {
                        msgInfo.setMsgLoadState(3);
                    }
                } else {
                    msgInfo = new BaseMessage(originMsgInfo);
                    msgInfo.setDisplayType(7);
                    msgInfo.setMsgContent(strContent);
                    msgInfo.setMsgLoadState(2);
                }
                // A negative index leaves created unchanged; otherwise index is added, so a
                // created value of 1000 with index 2 becomes 1002.
                if (index >= 0) {
                    msgInfo.setCreated(msgInfo.getCreated() + index);
                }

                MsgList.add(msgInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
