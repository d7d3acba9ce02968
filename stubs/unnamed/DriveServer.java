/*
 * Stand-in for Google's Drive REST server (v3) on localhost. GET /drive/v3/files lists the user's
 * Drive, which is the folder named by system property {@code drive.dir} (default
 * {@code <java.io.tmpdir>/drive}): every sub-directory (a Drive folder) and plain file under it, each
 * with its path relative to that folder as id and its file name as name. Requests without the bearer
 * token (system property {@code drive.token} at start, default "drive-token") are refused with 401. Answers
 * are gzip-encoded when the request accepts gzip.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

public final class DriveServer {
    private DriveServer() {
    }

    /** Starts the server on the port (0 for any free one); the client reaches it at http://localhost:PORT/. */
    public static HttpServer start(int port) throws IOException {
        String token = "Bearer " + System.getProperty("drive.token", "drive-token");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/drive/v3/files", exchange -> files(exchange, token));
        server.start();
        return server;
    }

    private static void files(HttpExchange exchange, String token) throws IOException {
        try {
            if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer");
                send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, error(HttpURLConnection.HTTP_UNAUTHORIZED, "Request is missing a valid bearer token."));
            } else if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals("/drive/v3/files")) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, error(HttpURLConnection.HTTP_NOT_FOUND, "Not Found"));
            } else {
                String dir = System.getProperty("drive.dir");
                File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "drive");
                JSONArray files = new JSONArray();
                list(root, "", files);
                send(exchange, HttpURLConnection.HTTP_OK, new JSONObject().put("kind", "drive#fileList").put("files", files));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static void list(File folder, String prefix, JSONArray files) throws JSONException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String id = prefix + child.getName();
            String type = child.isDirectory() ? "application/vnd.google-apps.folder" : URLConnection.guessContentTypeFromName(child.getName());
            files.put(new JSONObject().put("kind", "drive#file").put("id", id).put("name", child.getName())
                    .put("mimeType", type == null ? "application/octet-stream" : type));
            if (child.isDirectory()) {
                list(child, id + "/", files);
            }
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
