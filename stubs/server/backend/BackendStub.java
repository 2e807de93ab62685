/*
 * Stand-in for the app's content server, which can't be had here. A single-file program on
 * com.sun.net.httpserver:
 *
 *     java stubs/server/backend/BackendStub.java PORT DATA_FOLDER
 *
 * GET /SECTION serves DATA_FOLDER/SECTION.xml (translations, home, news, directory, offers,
 * presentation, events); GET /isupdated/SECTION/yyyy-MM-dd answers 1 when that file changed after
 * the given day, else 0; any other path serves the folder's file as it is (pictures, PDF). In the
 * XML files, @SERVER@ stands for this server's own address, so their URLs point back at it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {

    private final HttpServer server;
    private final File folder;

    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public BackendStub(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.substring(1).split("/");
        byte[] body;
        String type = "application/xml; charset=UTF-8";
        if (parts.length == 3 && parts[0].equals("isupdated")) {
            File file = new File(folder, parts[1] + ".xml");
            LocalDate changed = Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
            boolean updated = file.exists() && changed.isAfter(LocalDate.parse(parts[2]));
            body = ("<isupdated><result>" + (updated ? 1 : 0) + "</result></isupdated>").getBytes(StandardCharsets.UTF_8);
        } else if (parts.length == 1 && new File(folder, parts[0] + ".xml").isFile()) {
            String xml = new String(Files.readAllBytes(new File(folder, parts[0] + ".xml").toPath()), StandardCharsets.UTF_8);
            body = xml.replace("@SERVER@", url()).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backend stand-in on " + stub.url() + ", serving " + stub.folder.getAbsolutePath());
    }
}
