/*
 * Stand-in for the company's server (not the real one). Listens on 127.0.0.1 (port 8765 by
 * default) and speaks the app's protocol (notes/data_sync.md §1b): form POSTs to /api/<action> and
 * /bgvapi/<action>, multipart uploads, the encrypted login / session key / encrypted calls with the
 * app's AES scheme, GET downloads under /files/, the error-log POST, the payment page.
 * Run on its own (main) or in-process from tests (start / stop and the accessors below).
 */
package com.meltevel.adroitauto.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final Actions actions;
    private boolean verbose;

    private StandInServer(int port, File dataDir) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        actions = new Actions(dataDir.getAbsoluteFile(), http.getAddress().getPort());
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) keeping its files under dataDir. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        try {
            StandInServer s = new StandInServer(port, dataDir);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last OTP sent to this mobile and not used yet (null if none). */
    public String lastOtp(String mobile) {
        synchronized (actions) {
            return actions.otps.get(mobile);
        }
    }

    /** Copies of the cases the server holds (seeded and received), in creation order. */
    public List<JsonObject> cases() {
        synchronized (actions) {
            List<JsonObject> l = new ArrayList<>();
            actions.cases.values().forEach(c -> l.add(c.deepCopy()));
            return l;
        }
    }

    public JsonObject caseById(String caseId) {
        synchronized (actions) {
            JsonObject c = actions.cases.get(caseId);
            return c == null ? null : c.deepCopy();
        }
    }

    /**
     * Copies of what the server recorded, by kind: received (every API call: host, action, mode,
     * params, files), uploads, notifications, sms, payments, feedback, deletion_requests, error_logs,
     * locations, fcm_tokens, gallery, gallery_folders, gallery_exports, signups, logouts.
     */
    public List<JsonObject> records(String kind) {
        synchronized (actions) {
            List<JsonObject> l = new ArrayList<>();
            actions.logs.getOrDefault(kind, List.of()).forEach(r -> l.add(r.deepCopy()));
            return l;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "standin-data");
        StandInServer s = start(port, dir);
        s.verbose = true;
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ (files in " + dir.getAbsolutePath() + "); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (verbose) {
                System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path);
            }
            if (path.startsWith("/files/") && !post) {
                file(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/pay/")) {
                String page = actions.payPage(path.substring("/pay/".length()), post);
                send(ex, page == null ? 404 : 200, page == null ? "Unknown order" : page, "text/html; charset=utf-8");
            } else if (path.equals("/selfinspect")) {
                send(ex, 200, "<html><body>Open this link on your phone with the app installed.</body></html>", "text/html; charset=utf-8");
            } else if (path.equals("/errorlog") && post) {
                String text = new String(body, StandardCharsets.UTF_8);
                JsonObject rec;
                try {
                    rec = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    rec = Actions.json("raw", text);
                }
                actions.log("error_logs", rec);
                send(ex, 200, "{\"status\":1}", "application/json");
            } else if (post && path.matches("/(api|bgvapi)/\\w+")) {
                int slash = path.lastIndexOf('/');
                String answer = api(path.substring(1, slash + 1), path.substring(slash + 1), ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, 200, answer, "application/json; charset=utf-8");
            } else {
                send(ex, 404, "Not found", "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "Server error: " + e, "text/plain");
        }
    }

    /** Decodes the request (form, multipart, encrypted), runs the action and encodes the answer as the caller expects it. */
    private String api(String host, String action, String contentType, byte[] body) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        Actions.Req q = new Actions.Req();
        q.host = host;
        q.action = action;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            multipart(body, contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), fields, q.files);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String key = null;
        if (fields.containsKey("encrypted_data")) {
            try {
                q.device = Aes.dec(Aes.STATIC_KEY, fields.getOrDefault("device_id", ""));
                if (fields.containsKey("action")) {
                    // login calls and the session key: key = MD5(device_id + mobile, or + USERNAME)
                    q.mode = "login";
                    String who = fields.containsKey("username") ? fields.get("username") : fields.getOrDefault("mobile", "");
                    key = Aes.key16(q.device + Aes.dec(Aes.STATIC_KEY, who));
                } else {
                    q.mode = "session";
                    key = actions.dynKey(q.device);
                }
                if (key == null || key.isEmpty()) {
                    return "{\"status\":22}";
                }
                q.params = Actions.GSON.fromJson(Aes.dec(key, fields.get("encrypted_data")), new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                return "session".equals(q.mode) ? "{\"status\":22}" : Actions.err(0, "The request could not be decrypted.").toString();
            }
        } else {
            q.params = fields;
            q.device = fields.getOrDefault("device_id", "");
        }
        JsonObject answer = actions.dispatch(q);
        int status = answer.get("status").getAsInt();
        String json = Actions.GSON.toJson(answer);
        boolean wrap = ("login".equals(q.mode) && status == 1) || ("session".equals(q.mode) && status != 21 && status != 22);
        return wrap ? Actions.GSON.toJson(Actions.json("status", status, "encrypted_data", Aes.enc(key, json))) : json;
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> fields, List<Actions.Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head);
            Matcher file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    files.add(new Actions.Part(name.group(1), file.group(1), data));
                } else {
                    String value = new String(data, StandardCharsets.UTF_8);
                    if (head.toLowerCase().contains("json") && value.startsWith("\"")) {
                        value = JsonParser.parseString(value).getAsString();
                    }
                    fields.put(name.group(1), value);
                }
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (b[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex, String rel) throws IOException {
        File root = actions.filesDir.getCanonicalFile();
        File f = new File(root, URLDecoder.decode(rel, StandardCharsets.UTF_8)).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
            send(ex, 404, "Not found", "text/plain");
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        send(ex, 200, Files.readAllBytes(f.toPath()), type);
    }

    private static void send(HttpExchange ex, int code, String text, String type) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
