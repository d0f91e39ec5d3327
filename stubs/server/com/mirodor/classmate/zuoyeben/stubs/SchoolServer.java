/*
 * Stand-in for the school server (the app's "/cloudmate/..." calls, the server lookup and the update
 * host). A small HTTP server on 127.0.0.1 that holds its own data (ServerData, seeded from
 * stubs/data) and computes every answer from that data and from what the app sends.
 * Each area of the app has its own file of calls (LoginApi, HomeApi, ...), registered below.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class SchoolServer {

    /** One call of the app: answers a request with a body (JSON text, XML, ...). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static SchoolServer instance;

    public final ServerData data;
    /** Files that the server hands out under {@code /files/...} (zips it builds, uploads it keeps). */
    public final File filesDir;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private int port;

    private SchoolServer() throws IOException {
        data = new ServerData();
        filesDir = Files.createTempDirectory("school-server").toFile();
        LoginApi.register(this);
        UpdateApi.register(this);
        HomeApi.register(this);
        AnswerApi.register(this);
        ErrorBookApi.register(this);
        NotebookApi.register(this);
        MarkingApi.register(this);
        MarkedWorkApi.register(this);
    }

    /** The running server, started on a free port of 127.0.0.1 the first time. */
    public static synchronized SchoolServer get() {
        if (instance == null) {
            try {
                SchoolServer server = new SchoolServer();
                server.port = server.listen(0);
                instance = server;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The base url that the app's server setting points at. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Starts all over from the seed data (a test's clean slate). */
    public synchronized void reset() {
        data.reset();
    }

    /**
     * Also listens on a fixed port of 127.0.0.1, for the code's fixed hosts (the server lookup on
     * 80, the update host on 8888), which the run's hosts file maps to this machine.
     */
    public synchronized void alsoListenOn(int fixedPort) {
        for (HttpServer s : servers) {
            if (s.getAddress().getPort() == fixedPort) {
                return;
            }
        }
        IOException last = null;
        for (int i = 0; i < 50; i++) {
            try {
                listen(fixedPort);
                return;
            } catch (IOException e) {
                last = e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        throw new IllegalStateException("port " + fixedPort, last);
    }

    private int listen(int wanted) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    /** Registers a call: a path such as {@code /cloudmate/mobile/StudentLogin.action} and its query key. */
    public void route(String path, String queryKey, Handler handler) {
        routes.put(path + "?" + queryKey, handler);
    }

    /** Registers a call of the app's usual form, {@code /cloudmate/mobile/<action>.action?<key>=}. */
    public void action(String action, String key, Handler handler) {
        route("/cloudmate/mobile/" + action + ".action", key, handler);
    }

    /** One call of the app that acts for the user of the token it sends. */
    public interface UserHandler {
        Object handle(Request request, String userId) throws Exception;
    }

    /** Registers a call of the usual form that refuses a token the server didn't issue ("errorCode":"10005"). */
    public void userAction(String action, String key, UserHandler handler) {
        action(action, key, request -> {
            String userId = request.user();
            return userId == null ? Request.tokenRefused() : handler.handle(request, userId);
        });
    }

    /** Puts bytes where the app can fetch them, and answers their absolute url. */
    public String publish(String name, byte[] content) throws IOException {
        File file = new File(filesDir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return url() + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(filesDir, path.substring("/files/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            String key = query == null ? "" : query.split("[=&]")[0];
            Handler handler = routes.get(path + "?" + key);
            if (handler == null) {
                handler = routes.get(path + "?");
            }
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = handler.handle(new Request(exchange, data));
            if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                String text = String.valueOf(answer);
                String type = text.startsWith("<") ? "text/xml; charset=UTF-8" : "application/json; charset=UTF-8";
                send(exchange, 200, type, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
