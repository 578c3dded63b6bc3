package yearreport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the annual report's download server, run on this machine (YearReportUrls.setServer
 * points the app at it). It serves what its folder holds: GET /api/yearreport/remoteconfig answers
 * with root/remoteconfig.json, and GET /api/yearreport/download?disver=N zips root/bundles/N.
 */
public class YearReportServer {
    private final File root;
    private final HttpServer server;

    public YearReportServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/yearreport/remoteconfig", this::remoteConfig);
        server.createContext("/api/yearreport/download", this::download);
        server.start();
    }

    /** Base address to hand to YearReportUrls.setServer. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void remoteConfig(HttpExchange exchange) throws IOException {
        File file = new File(root, "remoteconfig.json");
        send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
    }

    private void download(HttpExchange exchange) throws IOException {
        String version = query(exchange.getRequestURI(), "disver");
        File dir = version == null ? null : new File(new File(root, "bundles"), version);
        if (dir == null || !dir.isDirectory()) {
            send(exchange, null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addTree(zip, dir, "");
        }
        send(exchange, bytes.toByteArray());
    }

    private static void addTree(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addTree(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
