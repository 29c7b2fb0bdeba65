package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's server: routes POST /api/FILE.php?action=X to the handler that an
 * area class registered with on(FILE.php, X, handler), and writes what the handler returns as
 * JSON. All state lives in one in-memory Store; handlers run one at a time, locked on it.
 */
public class Server {
    /** An endpoint: returns a JsonObject, Map or anything else Gson can write. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService pool;

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static Server start(int port) throws IOException {
        Server s = new Server();
        AccountApi.register(s);
        ActivityApi.register(s);
        GpsApi.register(s);
        LogApi.register(s);
        RandomApi.register(s);
        PlanApi.register(s);
        AlliesApi.register(s);
        BiomarkerApi.register(s);
        EventsApi.register(s);
        DietApi.register(s);
        CharityApi.register(s);
        CoachApi.register(s);
        ChatApi.register(s);
        TrackingApi.register(s);
        NotifyApi.register(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server replacement running at http://127.0.0.1:" + s.port() + "/");
    }

    /** Adds an endpoint, e.g. on("user.php", "login", req -> ...). */
    public void on(String file, String action, Handler handler) {
        routes.put(file + "?" + action, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    /** {"status":"1","msg":msg}; a handler adds its data to it. */
    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("msg", msg);
        return o;
    }

    /** {"status":"0","errormsg":msg,"msg":msg}, the app's failure answer. */
    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("errormsg", msg);
        o.addProperty("msg", msg);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String action = query.remove("action");
            String path = ex.getRequestURI().getPath();
            Handler h = routes.get(path.substring(path.lastIndexOf('/') + 1) + "?" + action);
            Map<String, String> params = new HashMap<String, String>(query);
            params.putAll(parseForm(new String(readAll(ex.getRequestBody()), "UTF-8")));
            if (h == null) {
                code = 404;
                JsonObject o = new JsonObject();
                o.addProperty("status", "0");
                o.addProperty("msg", "unknown action");
                answer = o;
            } else {
                synchronized (store) {
                    answer = h.handle(new Request(store, params));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = fail(String.valueOf(e));
        }
        // A handler may answer raw bytes (a stored picture); anything else is written as JSON.
        byte[] body = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
