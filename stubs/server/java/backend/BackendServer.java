/*
 * Stand-in for the app's backend, which cannot be had: a small working server that answers every
 * path of com.norsaro.net.NewWebApi and AccountActivity's avatar upload from its state in memory,
 * started from stubs/server/data.json.
 */
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Checks each request the way HttpControl and MyRequestBody make it (the auth header and the sign
 * field), then hands its form fields to Backend and writes the WebResult JSON it answers.
 * Run: {@code java backend.BackendServer PORT [DATA_FILE]}.
 */
public class BackendServer {

    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    static final String SIGN_PASSWORD = "YOUR_SIGN_PASSWORD";
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final Backend backend;

    private BackendServer(int port, String dataFile) throws IOException {
        backend = new Backend(JSON.readTree(new File(dataFile)));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, "stubs/server/data.json");
    }

    /** Port 0 picks a free port; {@link #port()} tells which. */
    public static BackendServer start(int port, String dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("Backend listening on http://127.0.0.1:" + server.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        try {
            byte[] request = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceFirst("^.*?([^/]+/[^/]+)$", "$1");
            if (path.startsWith("photo/")) {
                byte[] picture = backend.photos.get(path.substring(6));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
                try (OutputStream out = ex.getResponseBody()) {
                    if (picture != null) out.write(picture);
                }
                return;
            }
            if (path.equals("user/uploadPhoto.srv")) {
                // AccountActivity's avatar upload: the picture is the body, the user's id the query.
                String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
                answer = backend.uploadPhoto(parseForm(query).get("userId"), request,
                        "http://" + ex.getRequestHeaders().getFirst("Host") + "/photo/");
            } else {
                Map<String, String> form = parseForm(new String(request, StandardCharsets.UTF_8));
                answer = check(ex, form);
                if (answer == null) {
                    answer = backend.call(path, form, ex.getRequestHeaders().getFirst("accToken"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = Backend.result("9999", "服务器错误: " + e, null);
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The auth header and the sign field, recomputed as the app computes them; null when both match. */
    private static Map<String, Object> check(HttpExchange ex, Map<String, String> form) {
        String time = ex.getRequestHeaders().getFirst("time");
        String auth = ex.getRequestHeaders().getFirst("auth");
        if (time == null || !digest(SECRET_KEY + time).equals(auth)) {
            return Backend.result("9002", "认证失败: auth 请求头与 time 不符", null);
        }
        String sign = form.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        if (!digest(text + SIGN_PASSWORD).toUpperCase().equals(sign)) {
            return Backend.result("9001", "签名错误: sign 与请求参数不符", null);
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** MD5 of the UTF-8 bytes as 32 lowercase hex characters, as StringUtils.digest. */
    static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
