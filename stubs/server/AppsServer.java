// Stand-in for the apps catalogue server that HttpHelper asks for zoookzone.php and partner_apps.php.
// Run: java stubs/server/AppsServer.java PORT CATALOGUE_FILE   (the app asks http://127.0.0.1:8089/)
// The catalogue file is a JSON array of {apps_name, app_links, app_icon, acc_link}; it is read on each
// request, and the answer is {"details": <that array>}. GET /icons/<name> answers that file (image/png) from the
// icons folder beside the catalogue file, or 404 where there is none.
package com.alpha.nameonphoto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppsServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Apps server on port " + args[0] + " serving " + args[1]);
    }

    /** Starts the server on 127.0.0.1:port; stop it with stop(0). */
    public static HttpServer start(int port, final File catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, catalogue);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File catalogue) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        if ("GET".equals(method) && path.startsWith("/icons/")) {
            File icon = new File(new File(catalogue.getAbsoluteFile().getParentFile(), "icons"), path.substring(7));
            if (path.indexOf('/', 7) >= 0 || !icon.isFile()) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            return;
        }
        if (!("GET".equals(method) || "POST".equals(method))
                || !(path.endsWith("/zoookzone.php") || path.endsWith("/partner_apps.php"))) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String entries;
        try {
            entries = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            send(exchange, 500, "{\"error\":\"catalogue unreadable\"}");
            return;
        }
        if (!entries.startsWith("[") || !entries.endsWith("]")) {
            send(exchange, 500, "{\"error\":\"catalogue is not a JSON array\"}");
            return;
        }
        send(exchange, 200, "{\"details\":" + entries + "}");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
