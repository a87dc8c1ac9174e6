// Stands in for the Lanrera app's own back-end server, which is not to be had here: a small HTTP
// server with an in-memory store that answers the app's paths for real.
package com.lanrera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The back-end replacement. The app's calls are POSTs of a JSON body to
 * {@link #baseUrl()} + path, answered with {status, message, object}; stored images are served
 * under {@link #imageBaseUrl()}: dish/{s,m,l,t}/NAME.webp|.jpg, user/SIZE/NAME.webp|.jpg and
 * badge/ID.png. Nothing is seeded: a run creates users, places and posts through the paths.
 */
public final class LanreraServer {

    /** One path's work: reads the request, changes the store, returns the reply. */
    interface Handler {
        Obj handle(Req request);
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private LanreraServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        new AccountApi(this);
        new SocialApi(this);
        new PlaceApi(this);
        new PostApi(this);
        http.createContext("/platform/", this::api);
        http.createContext("/images/", this::image);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at port (0 takes a free one). */
    public static LanreraServer start(int port) throws IOException {
        return new LanreraServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's SERVER_BASE_URL preference. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/platform/";
    }

    /** The value for the app's IMAGE_BASE_URL preference. */
    public String imageBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/images/";
    }

    /** The mails the server "sent" to an address (e.g. a password link), oldest first. */
    public List<String> mailsTo(String address) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (String[] mail : store.mails) {
                if (mail[0].equalsIgnoreCase(address)) {
                    out.add(mail[1]);
                }
            }
            return out;
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server alone: port from args[0] (default 8080) until the process is killed. */
    public static void main(String[] args) throws IOException {
        LanreraServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SERVER_BASE_URL " + server.baseUrl());
        System.out.println("IMAGE_BASE_URL " + server.imageBaseUrl());
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/platform/".length());
        Handler handler = routes.get(path);
        if (handler == null) {
            send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Obj reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            @SuppressWarnings("unchecked")
            Map<String, Object> map = body.length == 0 ? null : JSON.readValue(body, Map.class);
            synchronized (store) {
                reply = handler.handle(new Req(map == null ? new HashMap<String, Object>() : map, store));
            }
        } catch (Req.Fail f) {
            reply = Obj.fail(f.getMessage());
        } catch (IOException | ClassCastException e) {
            reply = Obj.fail("Malformed request");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
    }

    private void image(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String name = parts[parts.length - 1];
        name = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        byte[] bytes = null;
        if (parts.length == 4 && parts[2].equals("badge") && name.matches("[1-9][0-9]{0,2}")) {
            bytes = badgeImage(Integer.parseInt(name));
        } else if (parts.length == 5 && (parts[2].equals("dish") || parts[2].equals("user"))) {
            synchronized (store) {
                bytes = store.images.get(name);
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
        }
    }

    /** A badge's picture: a disc whose colour follows the badge id. */
    private static byte[] badgeImage(int id) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(id / (float) Rules.BADGES.length, 0.7f, 0.9f));
        g.fillOval(4, 4, 88, 88);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }
}
