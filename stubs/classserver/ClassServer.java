package classserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the room, document and upload servers of the live-classroom service, on loopback ports.
 * Room: TCP, one JSON message per line (login, users, documents, pages, shapes, web documents);
 * HTTP: POST /upload, GET /files/fid/name, GET /translate?fid=.. (always 100: nothing here transcodes).
 */
public class ClassServer {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress(); // loopback only
    private final int roomPortArg, httpPortArg;
    private final String template, userPosition;
    private ServerSocket serverSocket;
    private HttpServer http;

    // state, guarded by this
    private final List<Client> clients = new ArrayList<>();
    private final Map<String, JsonObject> docs = new LinkedHashMap<>();
    private final Map<String, JsonObject> h5Docs = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> shapes = new HashMap<>(); // "docId#page" -> shape id -> shape
    private final Map<String, List<JsonObject>> appends = new HashMap<>();       // "docId#page" -> appended shapes
    private String docId = "0";
    private int page, pageId;
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextFid = 1;

    public ClassServer(int roomPort, int httpPort, String template, String userPosition) {
        this.roomPortArg = roomPort;
        this.httpPortArg = httpPort;
        this.template = template;
        this.userPosition = userPosition;
        docs.put("0", parse("{\"id\":\"0\",\"name\":\"\u767d\u677f\",\"ext\":\"\",\"page_id\":0,"
                + "\"page_info_model\":{\"page_ids\":[0],\"url\":\"\",\"url_prefix\":\"\"}}")); // "whiteboard"
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(roomPortArg, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPortArg), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        daemon(this::acceptLoop);
    }

    public void stop() {
        close(serverSocket);
        synchronized (this) {
            for (Client c : clients) close(c.socket);
        }
        http.stop(0);
    }

    public int getRoomPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        ClassServer server = new ClassServer(args.length > 0 ? Integer.parseInt(args[0]) : 9901,
                args.length > 1 ? Integer.parseInt(args[1]) : 9902, args.length > 2 ? args[2] : "DEFAULT",
                args.length > 3 ? args[3] : "0,0,0");
        server.start();
        System.out.println("class server: room port " + server.getRoomPort() + ", http port " + server.getHttpPort());
        Thread.currentThread().join();
    }

    // ---- room server ----

    private class Client {
        final Socket socket;
        final Writer out;
        JsonObject user;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Client c = new Client(serverSocket.accept());
                synchronized (this) {
                    clients.add(c);
                }
                daemon(() -> readLoop(c));
            }
        } catch (IOException e) { // closed by stop()
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "class-server");
        t.setDaemon(true);
        t.start();
    }

    private void readLoop(Client c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                try {
                    onMessage(c, parse(line), line);
                } catch (RuntimeException e) {
                    System.err.println("class server: bad message ignored: " + line);
                }
            }
        } catch (IOException ignored) {
        } finally {
            close(c.socket);
            synchronized (this) {
                clients.remove(c);
                if (c.user != null) broadcast(userList());
            }
        }
    }

    private synchronized void onMessage(Client c, JsonObject m, String line) {
        String type = str(m, "message_type");
        String id = str(m, "doc_id");
        String key = id + "#" + num(m, "page");
        JsonObject res = new JsonObject(); // the answer to a *_req
        res.addProperty("message_type", type.replace("_req", "_res"));
        switch (type) {
            case "login_req":
                c.user = m.getAsJsonObject("user");
                res.addProperty("template", template);
                res.addProperty("user_position", userPosition);
                res.addProperty("upload_url", "http://" + HOST + ":" + getHttpPort() + "/upload");
                c.send(res.toString());
                broadcast(userList());
                return;
            case "user_active_req":
                c.send(userList());
                return;
            case "doc_all_req":
                JsonObject cur = docs.get(docId);
                res.add("doc_list", array(docs.values()));
                res.addProperty("doc_id", docId);
                res.addProperty("page", page);
                res.addProperty("step", num(obj(cur, "extra_model"), "step"));
                res.addProperty("page_id", pageId);
                c.send(res.toString());
                return;
            case "shape_all_req":
                res.addProperty("doc_id", id);
                res.addProperty("page", num(m, "page"));
                res.add("shape_list", array(shapes.getOrDefault(key, new HashMap<>()).values()));
                res.add("shape_append_list", array(appends.getOrDefault(key, new ArrayList<>())));
                c.send(res.toString());
                return;
            case "h5_courseware_all_req":
                res.add("doc_list", array(h5Docs.values()));
                c.send(res.toString());
                return;
            case "doc_add":
                JsonObject doc = m.getAsJsonObject("doc");
                docs.put(str(doc, "id"), doc);
                break;
            case "doc_del":
                if (!id.equals("0")) {
                    docs.remove(id);
                    shapes.keySet().removeIf(k -> k.startsWith(id + "#"));
                    appends.keySet().removeIf(k -> k.startsWith(id + "#"));
                    if (id.equals(docId)) {
                        docId = "0";
                        page = pageId = 0;
                    }
                }
                break;
            case "page_change":
                docId = id;
                page = num(m, "page");
                pageId = num(m, "page_id");
                break;
            case "doc_update":
                JsonObject target = docs.containsKey(id) ? docs.get(id) : h5Docs.get(id);
                if (target != null && m.has("doc_update_extra_model"))
                    target.add("extra_model", m.get("doc_update_extra_model"));
                break;
            case "page_add":
            case "page_del":
                JsonObject info = obj(docs.get(id), "page_info_model");
                if (info != null && info.get("page_ids") instanceof JsonArray) {
                    info.getAsJsonArray("page_ids").remove(m.get("page_id"));
                    if (type.equals("page_add")) info.getAsJsonArray("page_ids").add(m.get("page_id"));
                }
                break;
            case "shape_add":
                putShape(key, m.getAsJsonObject("shape"));
                break;
            case "shape_append":
                appends.computeIfAbsent(key, k -> new ArrayList<>()).add(m.getAsJsonObject("shape"));
                break;
            case "shape_update":
                for (JsonElement e : m.getAsJsonArray("shape_list")) putShape(key, e.getAsJsonObject());
                break;
            case "shape_del":
                String sids = str(m, "shape_id");
                if (sids.isEmpty()) {
                    shapes.remove(key);
                    appends.remove(key);
                } else {
                    for (String sid : sids.split("\\s*,\\s*")) {
                        shapes.getOrDefault(key, new HashMap<>()).remove(sid);
                        dropAppends(key, sid);
                    }
                }
                break;
            case "h5_courseware_add":
                JsonObject h5 = m.getAsJsonObject("doc");
                h5Docs.put(str(h5, "id"), h5);
                break;
            case "h5_courseware_del":
                h5Docs.remove(id);
                break;
            default: // shape_laser (not stored) and anything else: relayed unchanged
        }
        broadcast(line);
    }

    /** Adds or replaces a shape by id; it carries all its points, so earlier appends to it go. */
    private void putShape(String key, JsonObject shape) {
        shapes.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(str(shape, "id"), shape);
        dropAppends(key, str(shape, "id"));
    }

    private void dropAppends(String key, String shapeId) {
        if (appends.containsKey(key)) appends.get(key).removeIf(s -> shapeId.equals(str(s, "id")));
    }

    private String userList() {
        JsonArray list = new JsonArray();
        for (Client c : clients) if (c.user != null) list.add(c.user);
        JsonObject res = new JsonObject();
        res.addProperty("message_type", "user_active_res");
        res.add("user_list", list);
        return res.toString();
    }

    private void broadcast(String line) {
        for (Client c : clients) c.send(line);
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static JsonObject parse(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e instanceof JsonObject ? (JsonObject) e : null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    // ---- HTTP: upload, files, translate ----

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String json = "application/json; charset=utf-8";
            if (method.equals("POST") && path.equals("/upload")) {
                String name = ex.getRequestHeaders().getFirst("X-File-Name");
                name = name == null ? "file" : URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                String fid = store(readAll(ex.getRequestBody()));
                int dot = name.lastIndexOf('.');
                JsonObject res = new JsonObject();
                res.addProperty("fid", fid);
                res.addProperty("name", name);
                res.addProperty("ext", dot < 0 ? "" : name.substring(dot).toLowerCase());
                res.addProperty("url", "http://" + HOST + ":" + getHttpPort() + "/files/" + fid + "/"
                        + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
                reply(ex, 200, json, res.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (method.equals("GET") && path.startsWith("/files/")) {
                String[] parts = path.substring(7).split("/", 2);
                byte[] data = file(parts[0]);
                String lower = parts.length > 1 ? parts[1].toLowerCase() : "";
                String type = lower.endsWith(".png") ? "image/png"
                        : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                if (data != null) {
                    reply(ex, 200, type, data);
                    return;
                }
            }
            String query = ex.getRequestURI().getRawQuery();
            if (method.equals("GET") && path.equals("/translate") && query != null) {
                for (String kv : query.split("&")) {
                    if (kv.startsWith("fid=") && file(URLDecoder.decode(kv.substring(4), "UTF-8")) != null) {
                        reply(ex, 200, json, "{\"progress\":100}".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            reply(ex, 404, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private synchronized String store(byte[] data) {
        String fid = String.valueOf(nextFid++);
        files.put(fid, data);
        return fid;
    }

    private synchronized byte[] file(String fid) {
        return files.get(fid);
    }

    private static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }
}
