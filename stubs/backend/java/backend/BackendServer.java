// Stand-in for the app's own backend, which can't be had here: a small HTTP server that answers
// the paths the app's jobs call, in the {code, msg, data} envelope the app reads (code 0 is
// success), from state it keeps in memory. Every host name in the app resolves to this machine
// through stubs/hosts, so the app's URLs stay as they are.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /**
     * One answer: the request's form fields in, the envelope's data out (a byte[] is sent as it
     * is, for files). Routes run one at a time, so they read and change the store freely.
     */
    public interface Route {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** A refusal the app shows: its code and message go into the envelope. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer whose envelope carries a message the app reads beside the data. */
    public static class Reply {
        final Object msg;
        final Object data;

        public Reply(Object msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private static BackendServer sRunning;

    private final HttpServer mServer;
    /** The same answers over TLS (port backend.tlsPort, 443 by default), for the app's https URLs. */
    private final HttpsServer mTlsServer;
    private final Map<String, Route> mRoutes = new HashMap<>();
    /** For each path, whether its last request came over TLS. */
    private final Map<String, Boolean> mOverTls = new java.util.concurrent.ConcurrentHashMap<>();
    private final Store mStore = new Store(System.getProperty("backend.data", "stubs/backend/data"));
    private int mNextUid = 100001;

    /**
     * Starts the server on the port the system property backend.port names (80 by default), or
     * returns the one already running in this process.
     */
    public static synchronized BackendServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new BackendServer(Integer.getInteger("backend.port", 80));
        }
        return sRunning;
    }

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        mServer.createContext("/", handler);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mTlsServer = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"),
                Integer.getInteger("backend.tlsPort", 443)), 0);
        mTlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mTlsServer.createContext("/", handler);
        mTlsServer.setExecutor(Executors.newCachedThreadPool());
        addRoutes();
        new HomeRoutes(this);
        new TopicRoutes(this);
        new ListenerRoutes(this);
        new ZoneRoutes(this);
        new ChatRoutes(this);
        new GroupRoutes(this);
        new CallRoutes(this);
        new PayRoutes(this);
        new LiveRoutes(this);
        new PlazaRoutes(this);
        new ConsultantRoutes(this);
        new AgentRoutes(this);
        mServer.start();
        mTlsServer.start();
    }

    /**
     * A self-signed certificate for every host name in the hosts file (made once with the JDK's
     * keytool, kept in target/), which this JVM is then told to trust.
     */
    private static SSLContext tls() throws IOException {
        File store = new File("target/backend-tls.p12");
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        char[] password = "backend".toCharArray();
        try {
            if (store.lastModified() < hosts.lastModified()) {
                store.delete();
                StringBuilder names = new StringBuilder("SAN=ip:" + System.getProperty("backend.address", "127.0.0.1"));
                for (String line : Files.readAllLines(hosts.toPath())) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length > 1 && !line.startsWith("#")) {
                        names.append(",dns:").append(fields[1]);
                    }
                }
                new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "backend",
                        "-alias", "backend", "-keyalg", "RSA", "-validity", "36500", "-dname", "CN=backend",
                        "-ext", names.toString()).inheritIO().start().waitFor();
            }
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            factory.init(keys, password);
            // Conscrypt, as the sandbox's client: the JDK's own engine fails under Robolectric,
            // where Conscrypt is the first provider and cannot hand it every curve
            SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mTlsServer.stop(0);
        synchronized (BackendServer.class) {
            sRunning = null;
        }
    }

    /** Whether the path's last request came over TLS (false before its first). */
    public boolean overTls(String path) {
        return Boolean.TRUE.equals(mOverTls.get(path));
    }

    /** Answers the path (such as "/app/topic/add") with the route. */
    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /** The route that answers the path so far, or null (for a route that hands on what it doesn't answer). */
    public Route routeOf(String path) {
        return mRoutes.get(path);
    }

    /** The one store every route reads and changes. */
    public Store store() {
        return mStore;
    }

    /** The user with this uid (signed up or seeded), or null. */
    public JSONObject user(String uid) {
        synchronized (mStore) {
            return mStore.first("users", "uid", uid);
        }
    }

    private void addRoutes() {
        mRoutes.put("/html/config/list.html", new Route() {
            @Override
            public Object handle(Map<String, String> params) throws ApiError {
                return dataFile("config.json");
            }
        });
        mRoutes.put("/app/user/SignupForNormal", new Route() {
            @Override
            public Object handle(Map<String, String> params) throws ApiError {
                return signUp(params);
            }
        });
        mRoutes.put("/app/newUser/getUserRemark", new Route() {
            @Override
            public Object handle(Map<String, String> params) {
                return new JSONArray();
            }
        });
        mRoutes.put("/app/updateLog/write", new Route() {
            @Override
            public Object handle(Map<String, String> params) {
                return "";
            }
        });
    }

    /**
     * Signs a device up: the first call for a device token makes a user with a new uid, later
     * calls return the same user.
     */
    private Object signUp(Map<String, String> params) throws ApiError {
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(1, "缺少设备标识");
        }
        try {
            JSONObject user = mStore.first("users", "token", token);
            if (user == null) {
                String uid = String.valueOf(mNextUid++);
                String nickname = params.get("nickname");
                user = new JSONObject();
                user.put("uid", uid);
                user.put("username", nickname == null || nickname.isEmpty() ? "用户" + uid : nickname);
                user.put("subuid", "");
                user.put("anonymous", "0");
                user.put("type", "0");
                user.put("isV", "0");
                user.put("sex", "1");
                user.put("mobile", "");
                user.put("email", "");
                user.put("status", "0");
                user.put("online", "1");
                user.put("money", "0.00");
                user.put("goldNum", "0");
                user.put("isAgent", "0");
                user.put("fansTotal", "0");
                user.put("focuTotal", "0");
                user.put("visitTotal", "0");
                user.put("postTotal", "0");
                user.put("meiliValue", "0");
                user.put("qinmianValue", "0");
                user.put("subCount", "0");
                user.put("checkInType", "0");
                String pic = "http://avatar.service.example/user/" + Long.parseLong(uid) % 255 + "/" + uid + "/normal.png";
                user.put("pic", new JSONObject().put("big", pic).put("small", pic));
                user.put("usercpp", new JSONObject().put("uid", uid).put("voipAccount", "voip" + uid)
                        .put("voipPwd", "pwd" + uid).put("subAccountSid", "sub" + uid)
                        .put("subToken", "token" + uid).put("dateCreated", String.valueOf(System.currentTimeMillis() / 1000)));
                user.put("isNewUser", "1");
                user.put("token", token);
                mStore.add("users", user);
                return new JSONObject(user.toString());
            }
            JSONObject again = new JSONObject(user.toString());
            again.put("isNewUser", "0");
            return again;
        } catch (JSONException e) {
            throw new ApiError(1, e.getMessage());
        }
    }

    private static Object dataFile(String name) throws ApiError {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data"), name));
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8)).get("data");
        } catch (IOException | JSONException e) {
            throw new ApiError(1, "no data file " + name);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        // a page address that joins its query on with "&" in place of "?" (/index/article&id=1)
        if (path.indexOf('&') > 0) {
            params.putAll(form(path.substring(path.indexOf('&') + 1)));
            path = path.substring(0, path.indexOf('&'));
        }
        mOverTls.put(path, exchange instanceof HttpsExchange);
        byte[] body = readAll(exchange.getRequestBody());
        // one request a connection: the app's HTTP client then never reuses a pooled connection,
        // which it could otherwise hand to two requests at once ("Connection has been shut down")
        exchange.getResponseHeaders().set("Connection", "close");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            params.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Route route = mRoutes.get(path);
        if (route == null && path.indexOf('!') > 0) {
            // a picture's sized copy ("p.jpg!880_880") is the picture itself
            route = mRoutes.get(path.substring(0, path.indexOf('!')));
        }
        JSONObject envelope = new JSONObject();
        int status = 200;
        try {
            if (route == null) {
                status = 404;
                throw new ApiError(404, "no such path: " + path);
            }
            Object data;
            synchronized (mStore) {
                data = route.handle(params);
            }
            if (data instanceof byte[]) {
                // a page or a picture says its type (the app's picture download takes no reply without one)
                String kind = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream((byte[]) data));
                if (kind != null) {
                    exchange.getResponseHeaders().set("Content-Type", kind);
                }
                exchange.sendResponseHeaders(200, ((byte[]) data).length);
                OutputStream out = exchange.getResponseBody();
                out.write((byte[]) data);
                out.close();
                return;
            }
            if (data instanceof Reply) {
                envelope.put("code", 0).put("msg", ((Reply) data).msg).put("data", ((Reply) data).data);
            } else {
                envelope.put("code", 0).put("msg", "").put("data", data);
            }
        } catch (ApiError e) {
            try {
                envelope.put("code", e.code).put("msg", e.getMessage());
            } catch (JSONException ignored) {
                // the keys are plain strings
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        byte[] reply = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    /**
     * A multipart form's fields; a file field's value is its file name, and its bytes are under
     * the field's name plus "#content" (one char a byte, ISO-8859-1).
     */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> params = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String value = name.group(3) != null ? name.group(3)
                    : part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (name.group(3) != null) {
                params.put(name.group(1) + "#content", part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2)));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
