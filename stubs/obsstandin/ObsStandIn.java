// Stand-in for the Huawei OBS service and the app's credential URL, which can't be had here: a
// JDK HttpServer on 127.0.0.1. GET /credential issues fresh temporary credentials in IAM's shape;
// every other path is a path-style object store (/bucket/key) kept in memory that answers only
// requests carrying a security token it issued, and reads of an object stored public-read. Run it
// alone with `java -cp target/classes obsstandin.ObsStandIn`, or start() it from a test.
package obsstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObsStandIn {
    private static final String TOKEN = "x-amz-security-token";
    private static final String META = "x-amz-meta-";
    private static final String ACL = "x-amz-acl";

    private static class StoredObject {
        final byte[] data;
        final Map<String, String> meta;
        final String etag;
        final Date modified = new Date();
        final boolean publicRead;

        StoredObject(byte[] data, Map<String, String> meta) {
            this.data = data;
            this.publicRead = String.valueOf(meta.remove(ACL)).startsWith("public-read");
            this.meta = meta;
            this.etag = "\"" + md5(data) + "\"";
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> uploadMeta = new ConcurrentHashMap<>();

    private ObsStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/credential", this::credential);
        server.createContext("/", this::object);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
    }

    public static ObsStandIn start() throws IOException {
        return new ObsStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    public static void main(String[] args) throws IOException {
        ObsStandIn obs = start();
        System.out.println("federationAuthUrl: " + obs.credentialUrl());
        System.out.println("endPoint: " + obs.endPoint());
    }

    public String endPoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String credentialUrl() {
        return endPoint() + "/credential";
    }

    public void stop() {
        server.stop(0);
    }

    private void credential(HttpExchange exchange) throws IOException {
        String token = randomText(48);
        tokens.add(token);
        String body = "{\"credential\":{\"access\":\"" + randomText(20) + "\",\"secret\":\"" + randomText(40)
                + "\",\"securitytoken\":\"" + token + "\"}}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void object(HttpExchange exchange) throws IOException {
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            String token = exchange.getRequestHeaders().getFirst(TOKEN);
            if (token == null) {
                token = query.get(TOKEN);
            }
            // path style: /bucket/key, the key percent-encoded ("+" stays a plus)
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            // The bucket part of the key is never checked, so any bucket name works, whereas OBS
            // answers NoSuchBucket for a bucket that does not exist.
            String key = path.substring(1);
            String method = exchange.getRequestMethod();
            StoredObject existing = objects.get(key);
            boolean publicRead = existing != null && existing.publicRead && ("GET".equals(method) || "HEAD".equals(method));
            // Only the security token is checked; the request signature made with access and
            // secret is never verified, unlike OBS, which rejects a request whose signature does
            // not match.
            if (!publicRead && (token == null || !tokens.contains(token))) {
                error(exchange, 403, "AccessDenied", "Access Denied");
                return;
            }
            if ("POST".equals(method) && query.containsKey("uploads")) {
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, new ConcurrentHashMap<>());
                uploadMeta.put(uploadId, meta(exchange));
                xml(exchange, "<InitiateMultipartUploadResult>" + bucketAndKey(key) + "<UploadId>" + uploadId
                        + "</UploadId></InitiateMultipartUploadResult>");
            } else if ("PUT".equals(method) && query.containsKey("uploadId")) {
                Map<Integer, byte[]> parts = uploads.get(query.get("uploadId"));
                if (parts == null) {
                    error(exchange, 404, "NoSuchUpload", "The specified upload does not exist.");
                    return;
                }
                byte[] data = read(exchange.getRequestBody());
                parts.put(Integer.parseInt(query.get("partNumber")), data);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                send(exchange, 200, null, new byte[0]);
            } else if ("POST".equals(method) && query.containsKey("uploadId")) {
                completeUpload(exchange, key, query.get("uploadId"));
            } else if ("PUT".equals(method)) {
                StoredObject stored = new StoredObject(read(exchange.getRequestBody()), meta(exchange));
                objects.put(key, stored);
                exchange.getResponseHeaders().set("ETag", stored.etag);
                send(exchange, 200, null, new byte[0]);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(exchange, existing, "HEAD".equals(method));
            } else {
                // DELETE also lands here with 405, unlike OBS, which deletes the object on DELETE.
                error(exchange, 405, "MethodNotAllowed", method + " is not allowed");
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "InvalidArgument", String.valueOf(e.getMessage()));
        }
    }

    private void completeUpload(HttpExchange exchange, String key, String uploadId) throws IOException {
        Map<Integer, byte[]> parts = uploads.remove(uploadId);
        if (parts == null) {
            error(exchange, 404, "NoSuchUpload", "The specified upload does not exist.");
            return;
        }
        // The part list in the completion body is read and ignored, and every uploaded part is
        // joined in part-number order. OBS instead builds the object from the listed parts and
        // rejects a list that does not match them.
        read(exchange.getRequestBody());
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] part : new TreeMap<>(parts).values()) {
            whole.write(part);
        }
        StoredObject stored = new StoredObject(whole.toByteArray(), uploadMeta.remove(uploadId));
        objects.put(key, stored);
        xml(exchange, "<CompleteMultipartUploadResult><Location>" + endPoint() + "/" + key + "</Location>"
                + bucketAndKey(key) + "<ETag>" + stored.etag + "</ETag></CompleteMultipartUploadResult>");
    }

    private void get(HttpExchange exchange, StoredObject stored, boolean head) throws IOException {
        if (stored == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        byte[] data = stored.data;
        int from = 0, to = data.length - 1, status = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            from = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(range.group(2)));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        byte[] body = Arrays.copyOfRange(data, from, Math.max(from, to + 1));
        exchange.getResponseHeaders().set("ETag", stored.etag);
        exchange.getResponseHeaders().set("Last-Modified", httpDate(stored.modified));
        for (Map.Entry<String, String> entry : stored.meta.entrySet()) {
            exchange.getResponseHeaders().set(entry.getKey(), entry.getValue());
        }
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        send(exchange, status, "application/octet-stream", body);
    }

    private static Map<String, String> meta(HttpExchange exchange) {
        Map<String, String> meta = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (header.getKey().toLowerCase(Locale.ROOT).startsWith(META) || header.getKey().equalsIgnoreCase(ACL)) {
                meta.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
        }
        return meta;
    }

    private static String bucketAndKey(String path) {
        int slash = path.indexOf('/');
        return "<Bucket>" + path.substring(0, slash) + "</Bucket><Key>" + escape(path.substring(slash + 1)) + "</Key>";
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + escape(message) + "</Message></Error>";
        send(exchange, status, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
