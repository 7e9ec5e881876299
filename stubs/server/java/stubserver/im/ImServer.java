// Stand-in IM server (the app's IM backend can't be had): speaks the IM TCP protocol, keeps everything in memory.
package stubserver.im;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The IM server: tokens handed out by the HTTP iauth route, login (2/3), heartbeat (7/1, also pushed every
 * {@code heartbeatSeconds}), recent contacts (3/25), user info (3/17), delete session (3/19), do-not-disturb list
 * and changes (3/27, 3/29), messages (4/1 with its 4/2 ack and delivery to the receiver), read acks (4/3: the
 * messages from that user count as read), unread counts and messages (4/6, 4/8), history (4/18), counters (6/1,
 * pushed as 6/3), and
 * kick-off (2/7) of an earlier connection when the same user logs in again. Replies echo the request's sequence no.
 */
public final class ImServer {
    /** A user of the app backend: name and avatar, or null when the id is unknown. */
    private final Function<String, String[]> users;
    /** A user's counters (6/1): name to value, e.g. "v" the unread system notices. */
    private final Function<String, Map<String, Integer>> counters;
    private final ServerSocket socket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-server-heartbeat");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Conn> online = new ConcurrentHashMap<>();
    /** Messages by session (the two user ids, sorted), ids counting from 1 in each session. */
    private final Map<String, List<Msg>> sessions = new HashMap<>();
    /** Per user: the other user of each recent session and the time of its last message. */
    private final Map<String, Map<String, Integer>> recent = new HashMap<>();
    private final Map<String, Set<String>> forbidden = new HashMap<>();
    private final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();
    /** Per user: the monitoring records uploaded (9/3), e.g. "begin", "conn", "trace", "ping <uuid> loss <n>". */
    private final Map<String, List<String>> monitor = new ConcurrentHashMap<>();
    /** Per reader and other user: how many read acks came. */
    private final Map<String, Integer> readAcks = new ConcurrentHashMap<>();

    public ImServer(Function<String, String[]> users, Function<String, Map<String, Integer>> counters,
            int heartbeatSeconds) throws IOException {
        this.users = users;
        this.counters = counters;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "im-server");
        t.setDaemon(true);
        t.start();
        timer.scheduleAtFixedRate(() -> {
            for (Conn c : online.values()) {
                c.send(new ImFrame(7, 1, 0, null));
            }
        }, heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The service host the iauth answer carries: prior IP, backup IP and port. */
    public String serviceHost() {
        return "127.0.0.1:127.0.0.1:" + port();
    }

    /** A new IM token for a user the app backend knows, or null. */
    public String issueToken(String uid) {
        if (uid == null || users.apply(uid) == null) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** The user an IM token was issued to, or null. */
    public String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** While set, logins are refused as a server error (result 7), as during maintenance. */
    private volatile boolean refusing;

    public void setRefusing(boolean refuse) {
        refusing = refuse;
    }

    /** While set, messages (4/1) are lost on the way: neither kept nor acknowledged. */
    private volatile boolean losing;

    public void setLosing(boolean lose) {
        losing = lose;
    }

    public boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    /** Closes a user's connection from the server side. */
    public void drop(String uid) {
        Conn c = online.remove(uid);
        if (c != null) {
            c.close();
        }
    }

    /** Pushes a heartbeat to a user now. */
    public void pushHeartbeat(String uid) {
        Conn c = online.get(uid);
        if (c != null) {
            c.send(new ImFrame(7, 1, 0, null));
        }
    }

    public int heartbeatsFrom(String uid) {
        return heartbeats.getOrDefault(uid, 0);
    }

    public int readAcks(String reader, String other) {
        return readAcks.getOrDefault(reader + "/" + other, 0);
    }

    /** Orders a user's app to ping (9/6, {"ping_uuid": uuid}) and upload the result. */
    public void pushPing(String uid, String uuid) {
        Conn c = online.get(uid);
        if (c != null) {
            c.send(new ImFrame(9, 6, 0, new ImFrame.Writer().str("{\"ping_uuid\": \"" + uuid + "\"}").done()));
        }
    }

    public List<String> monitorRecords(String uid) {
        return new ArrayList<>(monitor.getOrDefault(uid, Collections.emptyList()));
    }

    /** Pushes a user's counters (6/3), e.g. after they changed. */
    public void pushCounters(String uid) {
        Conn c = online.get(uid);
        if (c != null) {
            c.send(new ImFrame(6, 3, 0, countersBody(new ImFrame.Writer().str(uid), uid)));
        }
    }

    /** Texts of the messages between two users, oldest first. */
    public synchronized List<String> texts(String a, String b) {
        List<String> out = new ArrayList<>();
        for (Msg m : sessions.getOrDefault(key(a, b), Collections.emptyList())) {
            out.add(new String(m.content, java.nio.charset.StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Type and content of each message between two users, oldest first. */
    public synchronized List<Map.Entry<Integer, byte[]>> messages(String a, String b) {
        List<Map.Entry<Integer, byte[]>> out = new ArrayList<>();
        for (Msg m : sessions.getOrDefault(key(a, b), Collections.emptyList())) {
            out.add(new java.util.AbstractMap.SimpleEntry<>(m.type, m.content));
        }
        return out;
    }

    public void stop() {
        timer.shutdownNow();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : online.values()) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Conn c = new Conn(socket.accept());
                c.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static final class Msg {
        int id;
        String from;
        String to;
        int created;
        int type;
        int render;
        byte[] content;
        boolean read;
    }

    private final class Conn extends Thread {
        final Socket s;
        String uid;
        volatile boolean displaced;

        Conn(Socket s) {
            super("im-server-conn");
            setDaemon(true);
            this.s = s;
        }

        void send(ImFrame f) {
            try {
                synchronized (this) {
                    OutputStream out = s.getOutputStream();
                    out.write(f.encode());
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
                while (true) {
                    ImFrame f = ImFrame.read(in);
                    if (uid == null && !(f.sid == 2 && f.cid == 3)) {
                        continue;
                    }
                    if (displaced) {
                        continue;
                    }
                    handle(f);
                }
            } catch (IOException | RuntimeException e) {
                // closed or broken: the connection ends
            } finally {
                if (uid != null) {
                    online.remove(uid, this);
                }
                close();
            }
        }

        private void reply(ImFrame req, int cid, ImFrame.Writer w) {
            send(new ImFrame(req.sid, cid, req.seq, w.done()));
        }

        private void handle(ImFrame f) {
            ImFrame.Reader r = f.reader();
            int code = f.sid * 1000 + f.cid;
            switch (code) {
                case 2003: login(f, r); break;
                case 7001: heartbeats.merge(uid, 1, Integer::sum); reply(f, 1, new ImFrame.Writer()); break;
                case 3025: reply(f, 26, contacts()); break;
                case 3017: reply(f, 18, userInfo(r)); break;
                case 3019: reply(f, 20, deleteSession(r)); break;
                case 3027: reply(f, 28, forbiddenList()); break;
                case 3029: reply(f, 30, modifyForbidden(r)); break;
                case 4001: sendMessage(f, r); break;
                case 4002: break; // the receiver's receipt of a pushed message: nothing to keep
                case 4003: read(r.str()); break;
                case 4006: reply(f, 7, unreadCounts()); break;
                case 4008: reply(f, 9, unreadMessages(r.str())); break;
                case 4018: reply(f, 11, history(r)); break;
                case 9003: monitor.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>())).addAll(records(r)); break;
                case 6001: send(new ImFrame(6, 2, f.seq, countersBody(new ImFrame.Writer(), uid))); break;
                default: break; // requests of parts this stand-in does not serve get no reply
            }
        }

        private void login(ImFrame f, ImFrame.Reader r) {
            String user = r.str();
            String token = r.str();
            boolean ok = user != null && token != null && user.equals(tokens.get(token));
            String[] profile = ok ? users.apply(user) : null;
            if (refusing) {
                reply(f, 4, new ImFrame.Writer().i32(now()).i32(7).str(null).str(null).i32(0));
                return;
            }
            ImFrame.Writer w = new ImFrame.Writer().i32(now()).i32(profile != null ? 0 : 6)
                    .str(profile != null ? profile[0] : null).str(profile != null ? profile[1] : null).i32(0);
            if (profile == null) {
                reply(f, 4, w);
                return;
            }
            uid = user;
            Conn old = online.put(user, this);
            reply(f, 4, w);
            if (old != null && old != this) {
                old.displaced = true;
                old.send(new ImFrame(2, 7, 0, new ImFrame.Writer().str(user).i32(1).done()));
            }
        }

        /** The records of a monitoring upload: each a header (5, kind, time, 0) and the fields of its kind. */
        private List<String> records(ImFrame.Reader r) {
            List<String> out = new ArrayList<>();
            int n = r.i32();
            for (int i = 0; i < n; i++) {
                r.i16();
                int kind = r.i16();
                r.i32();
                r.i32();
                switch (kind) {
                    case 1: r.i32(); r.str(); r.str(); r.str(); r.str(); r.i32(); out.add("begin"); break;
                    case 2: r.i32(); r.i32(); out.add("end"); break;
                    case 3: r.i32(); r.str(); r.str(); r.str(); r.i32(); r.i32(); r.i32(); r.i32(); r.str(); out.add("conn"); break;
                    case 4: r.i32(); r.i32(); r.i32(); r.i16(); r.i16(); r.i32(); r.i32(); r.i32(); out.add("trace"); break;
                    case 5: {
                        r.str(); r.str(); r.str(); r.str();
                        String uuid = r.str();
                        r.i32(); r.str(); r.i32(); r.i32(); r.i32(); r.i32();
                        out.add("ping " + uuid + " loss " + r.i32());
                        break;
                    }
                    default: return out;
                }
            }
            return out;
        }

        private ImFrame.Writer contacts() {
            ImFrame.Writer w = new ImFrame.Writer();
            List<Map.Entry<String, Integer>> list;
            synchronized (ImServer.this) {
                list = new ArrayList<>(recent.getOrDefault(uid, Collections.emptyMap()).entrySet());
            }
            list.sort((a, b) -> b.getValue() - a.getValue());
            w.i32(list.size());
            for (Map.Entry<String, Integer> e : list) {
                String[] p = users.apply(e.getKey());
                w.str(e.getKey()).str(p == null ? null : p[0]).str(p == null ? null : p[1])
                        .i32(0).i32(0).i32(0).str(null).str(null).i32(e.getValue());
            }
            return w;
        }

        private ImFrame.Writer userInfo(ImFrame.Reader r) {
            int n = r.i32();
            List<String> found = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                String id = r.str();
                if (id != null && users.apply(id) != null) {
                    found.add(id);
                }
            }
            ImFrame.Writer w = new ImFrame.Writer().i32(found.size());
            for (String id : found) {
                String[] p = users.apply(id);
                Integer last;
                synchronized (ImServer.this) {
                    last = recent.getOrDefault(uid, Collections.emptyMap()).get(id);
                }
                w.str(id).str(p[0]).str(p[1]).i32(0).str(null).str(null).i32(0).i32(last == null ? 0 : last);
            }
            return w;
        }

        private ImFrame.Writer deleteSession(ImFrame.Reader r) {
            r.i32();
            String target = r.str();
            synchronized (ImServer.this) {
                Map<String, Integer> m = recent.get(uid);
                boolean removed = m != null && target != null && m.remove(target) != null;
                ImFrame.Writer w = new ImFrame.Writer().i32(removed ? 0 : 1);
                return removed ? w.i32(1).str(target) : w.i32(0);
            }
        }

        private ImFrame.Writer forbiddenList() {
            synchronized (ImServer.this) {
                Set<String> set = forbidden.getOrDefault(uid, Collections.emptySet());
                ImFrame.Writer w = new ImFrame.Writer().i32(set.size());
                for (String id : set) {
                    w.str(id);
                }
                return w.i32(0);
            }
        }

        private ImFrame.Writer modifyForbidden(ImFrame.Reader r) {
            String target = r.str();
            r.i32();
            int op = r.i32();
            synchronized (ImServer.this) {
                Set<String> set = forbidden.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                boolean ok = target != null && (op == 0 ? set.add(target) : set.remove(target));
                ImFrame.Writer w = new ImFrame.Writer().i32(ok ? 0 : 1);
                return ok ? w.i32(1).str(target) : w.i32(0);
            }
        }

        private void sendMessage(ImFrame f, ImFrame.Reader r) {
            r.i32();
            r.i32();
            String from = r.str();
            String to = r.str();
            String fromName = r.str();
            r.i16();
            Msg m = new Msg();
            m.type = r.i8();
            m.render = r.i8();
            m.content = r.bytes();
            if (losing || !uid.equals(from) || to == null || users.apply(to) == null) {
                return;
            }
            m.from = from;
            m.to = to;
            m.created = now();
            synchronized (ImServer.this) {
                List<Msg> list = sessions.computeIfAbsent(key(from, to), k -> new ArrayList<>());
                m.id = list.size() + 1;
                list.add(m);
                recent.computeIfAbsent(from, k -> new HashMap<>()).put(to, m.created);
                recent.computeIfAbsent(to, k -> new HashMap<>()).put(from, m.created);
            }
            reply(f, 2, new ImFrame.Writer().str(to).i32(m.id).i32(m.created));
            Conn target = online.get(to);
            if (target != null) {
                target.send(new ImFrame(4, 1, m.id, new ImFrame.Writer().i32(m.created).i32(m.id).str(from).str(to)
                        .str(fromName).i16(0x04).i8(m.type).i8(m.render).bytes(m.content).done()));
            }
        }

        private void read(String from) {
            if (from == null) {
                return;
            }
            synchronized (ImServer.this) {
                for (Msg m : sessions.getOrDefault(key(from, uid), Collections.emptyList())) {
                    if (uid.equals(m.to)) {
                        m.read = true;
                    }
                }
            }
            readAcks.merge(uid + "/" + from, 1, Integer::sum);
        }

        private ImFrame.Writer unreadCounts() {
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (ImServer.this) {
                for (List<Msg> list : sessions.values()) {
                    for (Msg m : list) {
                        if (uid.equals(m.to) && !m.read) {
                            counts.merge(m.from, 1, Integer::sum);
                        }
                    }
                }
            }
            ImFrame.Writer w = new ImFrame.Writer().i32(counts.size());
            counts.forEach((id, n) -> w.str(id).i32(n));
            return w;
        }

        private ImFrame.Writer unreadMessages(String from) {
            List<Msg> out = new ArrayList<>();
            synchronized (ImServer.this) {
                for (Msg m : sessions.getOrDefault(key(from, uid), Collections.emptyList())) {
                    if (uid.equals(m.to) && !m.read) {
                        out.add(m);
                    }
                }
            }
            return messages(from, out);
        }

        private ImFrame.Writer history(ImFrame.Reader r) {
            String other = r.str();
            int msgId = r.i32();
            int size = r.i32();
            int direction = r.i32();
            List<Msg> out = new ArrayList<>();
            synchronized (ImServer.this) {
                List<Msg> list = sessions.getOrDefault(key(other, uid), Collections.emptyList());
                if (direction == 1) {
                    int end = msgId <= 0 ? list.size() : Math.min(msgId - 1, list.size());
                    out.addAll(list.subList(Math.max(0, end - size), end));
                } else {
                    int start = Math.max(0, msgId);
                    out.addAll(list.subList(Math.min(start, list.size()), Math.min(start + size, list.size())));
                }
            }
            return messages(other, out);
        }

        /** other user id, count, then each message: sender, created, type, id, content. */
        private ImFrame.Writer messages(String other, List<Msg> list) {
            ImFrame.Writer w = new ImFrame.Writer().str(other).i32(list.size());
            for (Msg m : list) {
                w.str(m.from).i32(m.created).i8(m.type).i32(m.id).bytes(m.content);
            }
            return w;
        }
    }

    private byte[] countersBody(ImFrame.Writer w, String uid) {
        Map<String, Integer> m = new TreeMap<>(counters.apply(uid));
        w.i32(m.size());
        for (Map.Entry<String, Integer> e : m.entrySet()) {
            w.str(e.getKey()).i32(e.getValue());
        }
        return w.done();
    }
}
