/*
 * Stand-in for the app's remote settings server, which cannot be reached from this machine: a
 * small local HTTP server (JDK only) serving the files of one folder as
 * GET /meteo/settings/<name>. It is a plain stand-in; it checks only that an Authorization header
 * is present, never its value.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Answers 401 without an Authorization header, 404 when the name is not a plain file name of a
 * file in the folder, and 200 with the file as application/json otherwise.
 */
public final class SettingsService {

    private static final String PREFIX = "/meteo/settings/";

    private final HttpServer server;
    private final File folder;

    private SettingsService(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /**
     * Starts the service on 127.0.0.1 at a free port, serving the files of {@code folder}.
     */
    public static SettingsService start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        SettingsService service = new SettingsService(server, folder);
        server.createContext(PREFIX, service::handle);
        server.start();
        return service;
    }

    /**
     * "http://127.0.0.1:PORT/meteo/", the value for the system property "settings.url".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/meteo/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\":\"method not allowed\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"meteo\"");
                send(exchange, 401, "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The decoded path, so an encoded "/" or "\" is refused as well.
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            File file = new File(folder, name);
            if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".")
                    || name.equals("..") || !file.isFile()) {
                send(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
