/*
 * Decodes server-pushed peer-to-peer notices (service 4, command 15) into typed response objects;
 * encode() produces nothing. decode() reads the frame header, then the sender and recipient ids.
 * Only for frames addressed to the logged-in user does it parse a JSON body, whose action field
 * selects one of four P2PPacketResponse subclasses tagged with a P2P_TYPE_* code. The chosen
 * object becomes mResponse. Trailing unread bytes, or any exception while parsing, clear mResponse
 * and set isLegalProtocol to false.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;

import org.json.JSONObject;

@PacketMode(debug = false)
public class P2PReceivePacket extends Packet {
    /**
     * Codes that decode() stores in P2PResponseType so a consumer can tell which subclass
     * mResponse holds: rateScore maps to 0, forbidTip to 1, toast to 2 and systemTip to 3.
     */
    public static final int P2P_TYPE_EVALUATION = 0;
    public static final int P2P_TYPE_FORBID = 1;
    public static final int P2P_TYPE_TOAST = 2;
    public static final int P2P_TYPE_SYSTEM_TIPS = 3;

    private static final int SID = 4;
    private static final int REQ_CID = 15;

    public P2PReceivePacket() {
        mRequest = new P2PPacketRequest();
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(false);
    }

    /**
     * Produces no outgoing bytes; this packet's work happens in decode().
     */
    @Override
    public IMByteSendStream encode() {
        return null;
    }

    @Override
    public void decode(IMByteRecStream buffer) {
        // A null buffer leaves mResponse and isLegalProtocol untouched.
        if (buffer != null) {
            try {
                P2PPacketResponse res = new P2PPacketResponse();
                Header ResponseOnlineStatusHeader = new Header();
                ResponseOnlineStatusHeader.decode(buffer);
                res.setHeader(ResponseOnlineStatusHeader);

                // Frames with any other service or command id are read only as far as the header
                // and leave mResponse unassigned.
                if (ResponseOnlineStatusHeader.getServiceId() == 4 && ResponseOnlineStatusHeader.getCommandId() == 15) {
                    // Each id is read as an int length followed by a string of that length, sender
                    // first, then recipient.
                    int fromLen = buffer.readInt();
                    String fromId = buffer.readString(fromLen);
                    int toLen = buffer.readInt();
                    String toId = buffer.readString(toLen);


                    // Frames for another user stop here: the content is left unread and the
                    // trailing-bytes check below is skipped. If there is no login user, this line
                    // throws, and the catch turns that into an illegal frame.
                    if (toId.equals(DataModel.getInstance().getLoginUser().getUserId())) {
                        int contentLen = buffer.readInt();
                        String content = buffer.readString(contentLen);

                        // Malformed JSON makes this constructor throw, and the catch below handles
                        // it.
                        JSONObject jsonObject = new JSONObject(content);

                        if(jsonObject != null && jsonObject.has("action"))
                        {
                            // get("action") returns an Object, so these equals checks match only a
                            // string value with exactly that text. Any other action assigns no
                            // response.
                            if (jsonObject.get("action").equals("rateScore")) {
                                // A rateScore notice without a data object sets no type and
                                // assigns no response. A data object missing uid or scoreid throws
                                // in getString and ends in the catch.
                                if (jsonObject.has("data")) {
                                    res.setP2PResponseType(P2P_TYPE_EVALUATION);

                                    // Of the four subclasses, only the evaluation response copies
                                    // the header from res. The content stored is jsonObject
                                    // re-serialized, not the raw received string.
                                    P2PPacketEvaluationResponse evaluationResponse = new P2PPacketEvaluationResponse(res);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    evaluationResponse.setFromUserId(fromId);
                                    evaluationResponse.setToUserId(toId);
                                    evaluationResponse.setContent(jsonObject.toString());
                                    String userId = data.getString("uid");
                                    evaluationResponse.setTargetUserId(userId);
                                    String evaluationId = data.getString("scoreid");
                                    evaluationResponse.setEvaluationId(evaluationId);
                                    mResponse = evaluationResponse;
                                }
                            } else if (jsonObject.get("action").equals("forbidTip")) {

                                res.setP2PResponseType(P2P_TYPE_FORBID);

                                P2PPacketForbidResponse forbidResponse = new P2PPacketForbidResponse(res);
                                // getString throws when the key is absent, so a forbidTip without
                                // document ends in the catch like a malformed frame.
                                String document = jsonObject.getString("document");
                                forbidResponse.setDocument(document);
                                mResponse = forbidResponse;

                            } else if (jsonObject.get("action").equals("toast")) {

                                res.setP2PResponseType(P2P_TYPE_TOAST);

                                P2PPacketToastResponse toastResponse = new P2PPacketToastResponse(res);
                                String info = jsonObject.getString("info");
                                toastResponse.setInfo(info);
                                mResponse = toastResponse;

                            } else if (jsonObject.get("action").equals("systemTip")) {

                                res.setP2PResponseType(P2P_TYPE_SYSTEM_TIPS);

                                // systemTip reads the same document key as forbidTip but stores
                                // the value as tips.
                                P2PPacketSystemTipsResponse toastResponse = new P2PPacketSystemTipsResponse(res);
                                String tips = jsonObject.getString("document");
                                toastResponse.setTips(tips);
                                mResponse = toastResponse;

                            }
                        }


                        // Any bytes left after the content mark the frame illegal and discard the
                        // response built above; this happens, for example, when the declared
                        // content length is shorter than the bytes actually sent.
                        if (buffer.available() > 0) {
                            isLegalProtocol = false;
                            mResponse = null;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or parsing, such as a missing JSON key, drops the
                // response and flags the frame as illegal.
                e.printStackTrace();
                mResponse = null;
                isLegalProtocol = false;
            }
        }
    }

    /**
     * Base for all four P2P results. P2PResponseType holds one of the P2P_TYPE_* codes and stays
     * 0, equal to P2P_TYPE_EVALUATION, if never set.
     */
    public static class P2PPacketResponse extends Response {

        private int P2PResponseType;

        public int getP2PResponseType() {
            return P2PResponseType;
        }

        public void setP2PResponseType(int p2PResponseType) {
            P2PResponseType = p2PResponseType;
        }
    }

    /**
     * decode() never sets requestNO, so it reads 0 unless a caller sets it.
     */
    public static class P2PPacketEvaluationResponse extends P2PPacketResponse {
        private String targetUserId;
        private String evaluationId;
        private int requestNO;
        private String fromUserId;
        private String toUserId;
        private String content;

        public P2PPacketEvaluationResponse(P2PPacketResponse p2PPacketResponse) {
            this.setP2PResponseType(p2PPacketResponse.getP2PResponseType());
            this.setHeader(p2PPacketResponse.getHeader());
        }

        public String getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(String targetUserId) {
            this.targetUserId = targetUserId;
        }

        public String getEvaluationId() {
            return evaluationId;
        }

        public void setEvaluationId(String evaluationId) {
            this.evaluationId = evaluationId;
        }

        public int getRequestNO() {
            return requestNO;
        }

        public void setRequestNO(int requestNO) {
            this.requestNO = requestNO;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getToUserId() {
            return toUserId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public static class P2PPacketForbidResponse extends P2PPacketResponse {

        private String document;

        public P2PPacketForbidResponse(P2PPacketResponse p2PPacketResponse) {
            this.setP2PResponseType(p2PPacketResponse.getP2PResponseType());
        }

        public String getDocument() {
            return document;
        }

        public void setDocument(String document) {
            this.document = document;
        }
    }

    public static class P2PPacketSystemTipsResponse extends P2PPacketResponse {

        private String tips;

        public P2PPacketSystemTipsResponse(P2PPacketResponse p2PPacketResponse) {
            this.setP2PResponseType(p2PPacketResponse.getP2PResponseType());
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }

    public static class P2PPacketToastResponse extends P2PPacketResponse {

        private String info;

        public P2PPacketToastResponse(P2PPacketResponse p2PPacketResponse) {
            this.setP2PResponseType(p2PPacketResponse.getP2PResponseType());
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Has no fields; it carries only the service 4, command 15 header built in the packet
     * constructor.
     */
    public static class P2PPacketRequest extends Request {

    }


}
