/*
 * Stand-in for the app's server: the maker's REST server that the app reaches at
 * https://www.appserver.example:8080/app/rest/ (ServiceURL.BASE_URL), which can't be had.
 * A small working replacement on the JDK's HTTPS server and Gson, listening on 127.0.0.1:8080 and
 * keeping its state in memory. It serves only the paths the app posts to (Api) and answers each
 * with the ResponseJSON envelope that ResponseProcessor reads. This file holds the HTTP side:
 * start and stop, the session cookie, the envelope, multipart uploads and the photos it serves back.
 * Its certificate (www.appserver.example, self-signed) is in appserver.p12 beside it, which the JVM
 * takes as its key and trust store (javax.net.ssl.keyStore and trustStore, password appserver).
 */
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class AppServer {

    public static final int PORT = 8080;
    static final String ROOT = "/app/rest/";
    static final String COOKIE = "JSESSIONID";

    private static HttpsServer server;

    /** Starts the stand-in and serves until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in listening on https://127.0.0.1:" + PORT + ROOT);
        Thread.currentThread().join();
    }

    /** Starts the stand-in with empty state; does nothing when it already runs. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        final Api api = new Api();
        // Under a hosts file (the tests' setting), listen where it points the app's server name.
        String address = System.getProperty("jdk.net.hosts.file") == null ? "127.0.0.1" : "www.appserver.example";
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(ROOT, exchange -> handle(api, exchange));
        server.start();
    }

    /** Stops the stand-in; its state goes with it. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(Api api, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host == null ? "127.0.0.1:" + PORT : host) + ROOT;
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(Api.PHOTO)) {
                Api.Photo photo = api.photo(path.substring(Api.PHOTO.length()));
                if (photo == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, photo.type, photo.bytes);
                }
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            List<Part> parts = new ArrayList<Part>();
            JsonObject in = new JsonObject();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parts = multipart(contentType, body);
            } else if (body.length > 0) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    in = json.getAsJsonObject();
                }
            }
            Api.Reply reply = api.handle(path, session(exchange), in, parts, base);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("requestUID", UUID.randomUUID().toString());
            envelope.addProperty("requestedAt", new Date().getTime());
            envelope.addProperty("requestType", exchange.getRequestMethod());
            envelope.addProperty("reqestName", path);
            envelope.addProperty("responseCode", reply.code);
            envelope.addProperty("responseText", reply.text);
            if (reply.type != null) {
                envelope.addProperty("responseTypeClass", reply.type);
            }
            if (reply.obj != null) {
                envelope.add("responseObj", reply.obj);
            }
            if (reply.session != null) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.session + "; Path=/app");
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + reply.status + " " + reply.code
                    + " " + reply.text);
            send(exchange, reply.status, "application/json; charset=UTF-8",
                    envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(COOKIE)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One part of a multipart/form-data body: a field (no file name) or an uploaded file. */
    static class Part {
        String name;
        String fileName;
        String type;
        byte[] bytes;
    }

    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<Part>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            String data = chunk.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            Part part = new Part();
            part.name = headerValue(headers, "name");
            part.fileName = headerValue(headers, "filename");
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\r\n;]+)").matcher(headers);
            part.type = type.find() ? type.group(1).trim() : null;
            part.bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // Reading and writing the JSON trees of the app's beans. Dates are epoch milliseconds, as the
    // app's GsonUtils writes and reads them.

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Boolean.valueOf(s);
    }

    static Integer integer(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? null : (int) Double.parseDouble(s.trim());
    }

    static Double dbl(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
    }

    static Date date(JsonObject o, String key) {
        Double millis = dbl(o, key);
        return millis == null ? null : new Date(millis.longValue());
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Adds a property unless the value is null, as Gson leaves out null fields. */
    static JsonObject put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Date) {
            o.addProperty(key, ((Date) value).getTime());
        } else if (value instanceof Number) {
            o.add(key, new JsonPrimitive((Number) value));
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value != null) {
            o.addProperty(key, value.toString());
        }
        return o;
    }
}
