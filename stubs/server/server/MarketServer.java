// A stand-in for the market server, used by the tests and the start.
// It serves a catalog folder: GET /list, GET /<file>, POST /installed.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketServer {
    private final File catalog;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile String installed;

    public MarketServer(int port, File catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String installed() {
        return installed;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/list")) {
                send(ex, 200, "application/json; charset=utf-8", list());
            } else if (method.equals("POST") && path.equals("/installed")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int count = new JSONArray(body).length();
                installed = body;
                send(ex, 200, "application/json; charset=utf-8",
                        ("{\"received\":" + count + "}").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.length() > 1) {
                String name = path.substring(1);
                File file = new File(catalog, name);
                if (name.contains("/") || name.contains("..") || !file.isFile()) {
                    notFound(ex);
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else {
                notFound(ex);
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain; charset=utf-8", ("bad json: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] list() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(catalog, "list.json").toPath()), StandardCharsets.UTF_8);
        JSONArray apps = new JSONArray(text);
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String url = app.optString("url");
            if (!url.isEmpty() && !url.contains("/") && !url.contains(":")) {
                app.put("url", url() + "/" + url);
            }
        }
        return apps.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
