// Stand-in IM server (the app's IM backend can't be had): its HTTP side on the stand-in servers.
package stubserver.im;

import stubserver.Api;
import stubserver.AppBackend;
import stubserver.AppOrders;
import stubserver.StubServers;

import java.util.HashMap;
import java.util.Map;

/**
 * iauth (www.chat.example/app/im/v1/auth/iauth): for the logged-in caller of the app backend (_uid/sign) a new IM
 * token and the IM server's address; modifyUserCounter (www.shop.example/nmapi/im/v1/push/modifyUserCounter,
 * _type=v): the caller's system notices count as seen; isBlock (www.im-platform.example/nmapi/im/v1/auth/isBlock,
 * uid): whether chatting with that user is blocked, which it is when the app backend knows no such user. The IM server (TCP, a free port) starts with the first use;
 * its users are the app backend's users, and its counter "v" is the caller's unread notices.
 */
public final class ImAuth {
    private static ImServer server;

    /** The IM server, started on first use; heartbeat push every -Dstub.im.heartbeat seconds (60). */
    public static synchronized ImServer server() {
        if (server == null) {
            try {
                server = new ImServer(ImAuth::profile, ImAuth::counters, Integer.getInteger("stub.im.heartbeat", 60));
            } catch (Exception e) {
                throw new IllegalStateException("IM server: cannot start", e);
            }
        }
        return server;
    }

    public static void addRoutes() {
        ImFiles.addRoutes();
        Api.route("www.chat.example", "/app/im/v1/auth/iauth", call -> {
            AppBackend.User u = caller(call.param("_uid"), call.param("sign"));
            String token = server().issueToken(u.userId);
            return Api.obj("token", token, "userId", u.userId, "serviceHost", server().serviceHost(), "dao", token);
        });
        Api.route("www.shop.example", "/nmapi/im/v1/push/modifyUserCounter", call -> {
            AppBackend.User u = caller(call.param("_uid"), call.param("sign"));
            if ("v".equals(call.param("_type"))) {
                synchronized (StubServers.app()) {
                    for (AppOrders.Notice n : StubServers.app().notices(u.userId)) {
                        n.unread = false;
                    }
                }
            }
            return null;
        });
        Api.route("www.im-platform.example", "/nmapi/im/v1/auth/isBlock", call -> {
            caller(call.param("_uid"), call.param("sign"));
            return Api.obj("isBlock", StubServers.app().user(call.param("uid")) == null);
        });
    }

    private static AppBackend.User caller(String uid, String sign) {
        if (uid.isEmpty() || sign.isEmpty()) {
            throw new Api.Error(Api.LOGIN_REQUIRED, "请先登录");
        }
        AppBackend.User u = StubServers.app().sessionUser(uid, sign);
        if (u == null) {
            throw new Api.Error(Api.SIGN_EXPIRED, "登录已过期");
        }
        return u;
    }

    private static String[] profile(String uid) {
        AppBackend.User u = StubServers.app().user(uid);
        return u == null ? null : new String[] {u.uname, stubserver.UploadHost.url(u.avatar)};
    }

    private static Map<String, Integer> counters(String uid) {
        int unread = 0;
        synchronized (StubServers.app()) {
            for (AppOrders.Notice n : StubServers.app().notices(uid)) {
                if (n.unread) {
                    unread++;
                }
            }
        }
        Map<String, Integer> m = new HashMap<>();
        m.put("v", unread);
        return m;
    }

    private ImAuth() {
    }
}
