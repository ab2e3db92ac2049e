/*
 * Stand-in for the app's store server and resource CDN (not served here): a small local HTTP
 * server on the JDK's com.sun.net.httpserver. It answers GET <path> with the data file
 * stubs/data/<path>.json (store lists /v1/store/{filter,sticker,arsticker}, the home flow
 * /v1/flows, banners /v1/banners, the app-icon and country config /v1/config/{appicon,countries})
 * and GET /files/<name> with stubs/data/files/<name> (small resource zips). "{base}" in a JSON
 * file is replaced by the server's own base url. The data folder is the system property
 * "store.data.dir" (default stubs/data). Run alone: java ... com.miritix.camera.server.StoreServer [port]
 */
package com.miritix.camera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StoreServer {
    private final HttpServer server;
    private final File dataDir = new File(System.getProperty("store.data.dir", "stubs/data"));

    /** Starts on the loopback address; port 0 picks a free port. */
    public StoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean isFile = path.startsWith("/files/");
        File file = new File(dataDir, isFile ? path.substring(1) : path.substring(1) + ".json");
        byte[] body;
        int status = 200;
        if (path.contains("..") || !file.isFile()) {
            status = 404;
            body = "not found".getBytes("UTF-8");
        } else if (isFile) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
        } else {
            body = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{base}", getBaseUrl()).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("store server at " + server.getBaseUrl());
    }
}
