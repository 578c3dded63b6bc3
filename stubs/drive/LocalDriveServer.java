package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the Google Drive v2 server (not served): a small HTTP server on this machine that
 * keeps each account's app data folder as a local folder. The app's Drive client reaches it
 * through the drive_root_url setting (res/values/strings_p10.xml). It answers the calls the app
 * makes: files.list of the app data folder (GET drive/v2/files) and the download of a listed file
 * (GET download/NAME).
 */
public class LocalDriveServer {
    private final HttpServer server;
    private final File appDataFolder;
    private final String rootUrl;

    public LocalDriveServer(File appDataFolder, int port) throws IOException {
        this.appDataFolder = appDataFolder;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.rootUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/drive/v2/files", this::list);
        server.createContext("/download/", this::download);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("{\"kind\":\"drive#fileList\",\"items\":[");
        // Every file comes in one page whatever the query; Drive filters by q and spaces and pages
        // with nextPageToken.
        File[] files = appDataFolder.listFiles(File::isFile);
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (i > 0) json.append(',');
            // The name serves as both id and title here, while Drive ids are opaque and
            // independent of the title.
            json.append("{\"kind\":\"drive#file\",\"id\":\"").append(name)
                    .append("\",\"title\":\"").append(name)
                    .append("\",\"modifiedDate\":\"").append(rfc3339.format(new Date(files[i].lastModified())))
                    .append("\",\"downloadUrl\":\"").append(rootUrl).append("download/").append(name)
                    .append("\"}");
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No OAuth token is checked here; Drive answers 401 to a request without one.
     */
    private void download(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/download/".length()), "UTF-8");
        File file = new File(appDataFolder, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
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
