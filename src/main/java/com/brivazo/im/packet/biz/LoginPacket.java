/*
 * Builds the login exchange: a LoginPacket wraps a caller-filled LoginRequest, stamps its header
 * with service 2 and command 3, and flags the packet for monitoring. The reply is modelled by
 * LoginResponse. Its isCorrectResponse accepts only frames with the same service id and the next
 * command id, 4.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;

@PacketMode(debug = true)
public class LoginPacket extends Packet<LoginPacket.LoginResponse> {
    /**
     * SID is used both for the request header and for the response check. REQ_CID goes out on the
     * request, and RES_CID is what isCorrectResponse expects back.
     */
    private static final int SID = 2;
    private static final int REQ_CID = 3;
    private static final int RES_CID = 4;

    /**
     * The request must be non-null because buildHeader is called on it directly. The packet keeps
     * the same object, so fields set on it later are still seen through mRequest.
     */
    public LoginPacket(LoginRequest request) {
        mRequest = request;
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
    }

    /**
     * Carries six login fields tagged with serialIds 1 to 6 in declaration order. The three int
     * fields stay 0 when their setters are never called.
     */
    public static class LoginRequest extends Request {
        @PacketSerialized(serialId = 1)
        private String userId;

        @PacketSerialized(serialId = 2)
        private String userToken;

        @PacketSerialized(serialId = 3)
        private String deviceId;

        @PacketSerialized(serialId = 4)
        private int onlineStatus;

        @PacketSerialized(serialId = 5)
        private int clientType;
        
        @PacketSerialized(serialId = 6)
        private int fromSite;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getOnlineStatus() {
            return onlineStatus;
        }

        public void setOnlineStatus(int onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public int getClientType() {
            return clientType;
        }

        public void setClientType(int clientType) {
            this.clientType = clientType;
        }

        public int getFromSite() {
            return fromSite;
        }

        public void setFromSite(int fromSite) {
            this.fromSite = fromSite;
        }
    }

    /**
     * Field serialIds here do not follow declaration order: serverTime, declared last, holds id 1,
     * and result holds id 2.
     */
    public static class LoginResponse extends Response {
        @PacketSerialized(serialId = 2)
        private int result;

        @PacketSerialized(serialId = 3)
        private String name;

        @PacketSerialized(serialId = 4)
        private String avatarUrl;

        @PacketSerialized(serialId = 5)
        private int userType;

        @PacketSerialized(serialId = 1)
        private int serverTime;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * getAvatar/setAvatar and getAvatarUrl/setAvatarUrl read and write the same avatarUrl
         * field.
         */
        public String getAvatar() {
            return avatarUrl;
        }

        public void setAvatar(String avatar_url) {
            this.avatarUrl = avatar_url;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int user_type) {
            this.userType = user_type;
        }

        public int getServerTime() {
            return serverTime;
        }

        public void setServerTime(int serverTime) {
            this.serverTime = serverTime;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        /**
         * Matches only the login reply ids. For example, sid 2 with cid 4 returns true, while sid
         * 2 with cid 3 (the request's own command) returns false.
         */
        @Override
        public boolean isCorrectResponse(int sid, int cid) {
            return sid == SID && cid == RES_CID;
        }
    }
}
