/*
 * Stand-in for the app's chat server, which can't be had here: a small HTTP server on 127.0.0.1
 * with the endpoints that Api.kt calls. It keeps its state in memory, stores and forwards the
 * ciphertext that clients send and never decrypts. One-time codes go to its log. Errors answer a
 * non-2xx status with {"error": "..."}.
 * On its own: java -cp ... server.ChatServer [port]  (see README)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatServer {
    private static final class User {
        final String phone;
        String name;
        String publicKey;

        User(String phone) { this.phone = phone; }
    }

    private static final class Queued {
        final long serverId;
        final String sender, clientMsgId, ciphertext, groupUid;

        Queued(long serverId, String sender, String clientMsgId, String ciphertext, String groupUid) {
            this.serverId = serverId;
            this.sender = sender;
            this.clientMsgId = clientMsgId;
            this.ciphertext = ciphertext;
            this.groupUid = groupUid;
        }
    }

    private static final class Group {
        final String uid, name, admin;
        final Set<String> members = new LinkedHashSet<>();
        /** Group message id to its sender's phone. */
        final Map<String, String> sent = new HashMap<>();

        Group(String uid, String name, String admin) {
            this.uid = uid;
            this.name = name;
            this.admin = admin;
        }
    }

    /** An error answer: a status and the message that Api turns into ApiException. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<Queued>> queues = new HashMap<>();
    private final Map<String, List<String>> deletes = new HashMap<>();
    /** One-to-one client message id to {sender, recipient}. */
    private final Map<String, String[]> directSent = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private long nextServerId = 1;

    public ChatServer(int port, PrintStream log) throws IOException {
        this.log = log;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public void start() { http.start(); }

    /** The address that the app's server setting takes. */
    public String address() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, System.out);
        server.start();
        System.out.println("chat server stand-in listening on " + server.address());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isBlank() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), in,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Fail f) {
            status = f.status;
            answer = error(f.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error("bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject route(String method, String path, JSONObject in, String auth) throws JSONException {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        boolean post = method.equals("POST");
        if (post && path.equals("/register-request-otp")) return requestOtp(in.getString("phone"));
        if (post && path.equals("/register-verify")) return verify(in);
        String me = caller(auth);
        if (!post && p.length == 3 && p[0].equals("contacts") && p[2].equals("key")) return contactKey(p[1]);
        if (post && path.equals("/messages/send")) return send(me, in);
        if (!post && path.equals("/messages/pending")) return pending(me);
        if (post && path.equals("/messages/ack")) return ack(me, in.getJSONArray("server_msg_ids"));
        if (post && path.equals("/messages/delete-for-all")) return deleteDirect(me, in.getString("client_msg_id"));
        if (post && path.equals("/groups/create")) return createGroup(me, in);
        if (!post && path.equals("/groups")) return listGroups(me);
        if (p.length >= 2 && p[0].equals("groups")) {
            Group g = memberOf(me, p[1]);
            if (!post && p.length == 2) return descriptor(g);
            if (post && p.length == 3) {
                switch (p[2]) {
                    case "add-member": return addMember(g, in.getString("phone"));
                    case "leave": g.members.remove(me); return new JSONObject();
                    case "send": return sendGroup(me, g, in);
                    case "delete-for-all": return deleteGroup(me, g, in.getString("group_client_msg_id"));
                    default: break;
                }
            }
        }
        if (post && path.equals("/panic-wipe")) return wipe(me);
        throw new Fail(404, "not found: " + method + " " + path);
    }

    private String caller(String auth) {
        String phone = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (phone == null) throw new Fail(401, "unauthorized");
        return phone;
    }

    private User registered(String phone) {
        User u = users.get(phone);
        if (u == null) throw new Fail(404, "not registered: " + phone);
        return u;
    }

    private Group memberOf(String me, String uid) {
        Group g = groups.get(uid);
        if (g == null) throw new Fail(404, "no such group");
        if (!g.members.contains(me)) throw new Fail(403, "not a member");
        return g;
    }

    private JSONObject requestOtp(String phone) {
        if (phone.isBlank()) throw new Fail(400, "phone required");
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(phone, code);
        log.println("OTP for " + phone + ": " + code);
        return new JSONObject();
    }

    private JSONObject verify(JSONObject in) throws JSONException {
        String phone = in.getString("phone");
        String code = otps.get(phone);
        if (code == null || !code.equals(in.getString("otp"))) throw new Fail(401, "wrong or expired code");
        otps.remove(phone);
        User u = users.computeIfAbsent(phone, User::new);
        u.name = in.optString("display_name", phone);
        u.publicKey = in.getString("public_key");
        tokens.values().removeIf(phone::equals);
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return new JSONObject().put("token", token);
    }

    private JSONObject contactKey(String phone) throws JSONException {
        User u = registered(phone);
        return new JSONObject().put("public_key", u.publicKey).put("display_name", u.name);
    }

    private void enqueue(String recipient, String sender, String clientMsgId, String ciphertext, String groupUid) {
        queues.computeIfAbsent(recipient, k -> new ArrayList<>())
                .add(new Queued(nextServerId++, sender, clientMsgId, ciphertext, groupUid));
    }

    private JSONObject send(String me, JSONObject in) throws JSONException {
        String to = registered(in.getString("recipient_phone")).phone;
        String id = in.getString("client_msg_id");
        enqueue(to, me, id, in.getString("ciphertext"), null);
        directSent.put(id, new String[] {me, to});
        return new JSONObject();
    }

    private JSONObject pending(String me) throws JSONException {
        JSONArray messages = new JSONArray();
        for (Queued q : queues.getOrDefault(me, List.of())) {
            User sender = users.get(q.sender);
            JSONObject m = new JSONObject()
                    .put("server_msg_id", q.serverId)
                    .put("sender_phone", q.sender)
                    .put("sender_name", sender == null ? q.sender : sender.name)
                    .put("client_msg_id", q.clientMsgId)
                    .put("ciphertext", q.ciphertext);
            if (q.groupUid != null) m.put("group_uid", q.groupUid);
            messages.put(m);
        }
        List<String> gone = deletes.remove(me);
        return new JSONObject().put("messages", messages).put("deletes", new JSONArray(gone == null ? List.of() : gone));
    }

    private JSONObject ack(String me, JSONArray ids) throws JSONException {
        Set<Long> acked = new LinkedHashSet<>();
        for (int i = 0; i < ids.length(); i++) acked.add(ids.getLong(i));
        queues.getOrDefault(me, new ArrayList<>()).removeIf(q -> acked.contains(q.serverId));
        return new JSONObject();
    }

    private JSONObject deleteDirect(String me, String clientMsgId) {
        String[] sent = directSent.get(clientMsgId);
        if (sent == null || !sent[0].equals(me)) throw new Fail(404, "no such message of yours");
        queues.getOrDefault(sent[1], new ArrayList<>()).removeIf(q -> q.clientMsgId.equals(clientMsgId) && q.groupUid == null);
        deletes.computeIfAbsent(sent[1], k -> new ArrayList<>()).add(clientMsgId);
        return new JSONObject();
    }

    private JSONObject descriptor(Group g) throws JSONException {
        JSONArray members = new JSONArray();
        for (String phone : g.members) {
            User u = users.get(phone);
            members.put(new JSONObject().put("phone", phone).put("public_key", u.publicKey)
                    .put("display_name", u.name).put("is_admin", phone.equals(g.admin)));
        }
        return new JSONObject().put("group_uid", g.uid).put("name", g.name).put("members", members);
    }

    private JSONObject createGroup(String me, JSONObject in) throws JSONException {
        Group g = new Group(UUID.randomUUID().toString(), in.getString("name"), me);
        g.members.add(me);
        JSONArray phones = in.optJSONArray("member_phones");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            if (users.containsKey(phones.getString(i))) g.members.add(phones.getString(i));
        }
        groups.put(g.uid, g);
        return descriptor(g);
    }

    private JSONObject listGroups(String me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Group g : groups.values()) {
            if (g.members.contains(me)) list.put(new JSONObject().put("group_uid", g.uid).put("name", g.name));
        }
        return new JSONObject().put("groups", list);
    }

    private JSONObject addMember(Group g, String phone) throws JSONException {
        g.members.add(registered(phone).phone);
        return descriptor(g);
    }

    private JSONObject sendGroup(String me, Group g, JSONObject in) throws JSONException {
        String id = in.getString("client_msg_id");
        JSONArray blobs = in.getJSONArray("blobs");
        for (int i = 0; i < blobs.length(); i++) {
            JSONObject b = blobs.getJSONObject(i);
            String to = b.getString("recipient_phone");
            if (g.members.contains(to) && !to.equals(me)) enqueue(to, me, id, b.getString("ciphertext"), g.uid);
        }
        g.sent.put(id, me);
        return new JSONObject();
    }

    private JSONObject deleteGroup(String me, Group g, String groupClientMsgId) {
        if (!me.equals(g.sent.get(groupClientMsgId))) throw new Fail(404, "no such message of yours");
        for (String member : g.members) {
            if (!member.equals(me)) deletes.computeIfAbsent(member, k -> new ArrayList<>()).add(groupClientMsgId);
        }
        return new JSONObject();
    }

    private JSONObject wipe(String me) {
        users.remove(me);
        tokens.values().removeIf(me::equals);
        queues.remove(me);
        deletes.remove(me);
        otps.remove(me);
        for (Group g : groups.values()) g.members.remove(me);
        log.println("wiped " + me);
        return new JSONObject();
    }
}
