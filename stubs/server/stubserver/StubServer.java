/*
 * Stand-in for the two servers the app talks to, which can't be had here: the loyalty backend
 * (POST /api/<endpoint>, a JSON body in, {"StatusCode", "Status", "Data"} out) and the web shop
 * (customer search and multipass token). It is a small in-memory server on the loopback
 * interface, built on the JDK's com.sun.net.httpserver, with Gson for JSON. Every start builds
 * fresh state from the seed data file /stubserver/data.json; each answer is computed from the
 * request and that state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The replacement backend. {@link #start(int)} binds 127.0.0.1 on the given port (0 = any free
 * one); {@link #baseUrl()} is what the app's "redtag.base_url" and "redtag.shop_url" point at.
 */
public final class StubServer {

    /** One backend endpoint under /api/: answers from the request and the state. */
    interface Handler {
        JsonObject handle(Request request);
    }

    /** Any other page (web shop, pictures): answers with its own HTTP status and body. */
    interface PageHandler {
        Answer handle(Request request);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Handler> api = new HashMap<String, Handler>();
    /** Keyed "METHOD /path"; a key ending in "/" serves every path under it. */
    private final Map<String, PageHandler> pages = new LinkedHashMap<String, PageHandler>();
    private final State state;

    private StubServer(HttpServer http) {
        this.http = http;
        this.state = new State(baseUrl(), this::log);

        new Accounts(state).register(api);
        new Profile(state).register(api);
        new Catalogue(state).register(api);
        new Offers(state).register(api);
        new Appointments(state).register(api);
        new Affiliates(state).register(api);
        new Scan(state).register(api);
        new Misc(state).register(api);
        new Shop(state).register(pages);
        new Pictures(state).register(pages);

        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts a server with fresh state on 127.0.0.1:port; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StubServer server = new StubServer(http);
            http.start();
            server.log("Stub server listening on " + server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("Stub server stopped");
    }

    /** Every line the server logged so far, in order (requests, answers, OTPs sent). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stub] " + line);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Answer answer;
        try {
            Request request = Request.read(exchange);
            synchronized (state) {
                answer = route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Answer.json(500, Api.fail("Server error: " + e));
        }
        log(line + " -> " + answer.note);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private Answer route(Request request) {
        if (request.path.startsWith("/api/")) {
            return api(request, request.path.substring("/api/".length()));
        }
        String key = request.method + " " + request.path;
        PageHandler page = pages.get(key);
        if (page == null) {
            for (Map.Entry<String, PageHandler> entry : pages.entrySet()) {
                if (entry.getKey().endsWith("/") && key.startsWith(entry.getKey())) {
                    page = entry.getValue();
                }
            }
        }
        if (page == null) {
            return Answer.text(404, "Not found: " + key);
        }
        return page.handle(request);
    }

    private Answer api(Request request, String endpoint) {
        Handler handler = api.get(endpoint);
        if (handler == null) {
            return Answer.json(404, Api.fail("Unknown endpoint " + endpoint));
        }
        if (!"POST".equals(request.method)) {
            return Answer.json(405, Api.fail(endpoint + " takes a POST"));
        }
        if (request.json == null) {
            return Answer.json(200, Api.fail("The request body is not a JSON object"));
        }
        return Answer.json(200, handler.handle(request));
    }
}
