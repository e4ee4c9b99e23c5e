// Stand-in for Google Drive (the Drive v3 REST service behind https://www.googleapis.com/): a small
// HTTP server on 127.0.0.1 with an in-memory store, answering the calls the real Drive client
// (google-api-services-drive) sends for DriveService: files.create of metadata (folders) and with
// content (resumable upload), files.list by a query (name, mimeType, 'id' in parents) and fields,
// files.get of metadata or alt=media (with Range). Each request must carry a bearer token.
// Point the app's "DriveRootUrl" preference (PrefsHelper) at getRootUrl() to use it.
package localdrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    private static final Set<String> DEFAULT_FIELDS = new LinkedHashSet<>(Arrays.asList("kind", "id", "name", "mimeType"));

    private final HttpServer server;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    /** Resumable uploads begun: upload id to the file's metadata and the bytes received so far. */
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new HashMap<>();
    private int lastId;

    private LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(400, "Invalid request: " + e.getMessage()));
            } finally {
                exchange.close();
            }
        });
    }

    public static LocalDriveServer start() throws IOException {
        LocalDriveServer drive = new LocalDriveServer();
        drive.server.start();
        return drive;
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl). */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The metadata of every stored file and folder, in the order they were created. */
    public synchronized List<JsonObject> listAll() {
        return new ArrayList<>(files.values());
    }

    public synchronized byte[] getContent(String fileId) {
        return contents.get(fileId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer token is accepted, whereas Drive checks the token and answers 401 to one it
        // rejects.
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(exchange, 401, error(401, "Request is missing required authentication credential."));
            return;
        }
        if (method.equals("POST") && path.equals("/drive/v3/files")) {
            JsonObject file = newFile(json(exchange));
            send(exchange, 200, select(file, query.get("fields")));
        } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")
                && "resumable".equals(query.get("uploadType"))) {
            // Only resumable uploads are served here; multipart and media uploads, which Drive
            // also takes at this path, fall through to the 404 at the end.
            String uploadId = String.valueOf(++lastId);
            uploads.put(uploadId, json(exchange));
            received.put(uploadId, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId
                    + (query.containsKey("fields") ? "&fields=" + query.get("fields") : ""));
            send(exchange, 200, null);
        } else if (method.equals("PUT") && path.equals("/upload/drive/v3/files") && uploads.containsKey(query.get("upload_id"))) {
            upload(exchange, query.get("upload_id"), query.get("fields"));
        } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
            // All matches come back in one response: unlike Drive, there is no pageSize limit and
            // no nextPageToken.
            JsonArray found = new JsonArray();
            for (JsonObject file : files.values()) {
                if (query.get("q") == null || matches(query.get("q"), file)) {
                    found.add(select(file, query.get("fields")));
                }
            }
            JsonObject list = new JsonObject();
            if (query.get("fields") == null) {
                list.addProperty("kind", "drive#fileList");
                list.addProperty("incompleteSearch", false);
            }
            list.add("files", found);
            send(exchange, 200, list);
        } else if (method.equals("GET") && path.startsWith("/drive/v3/files/")) {
            JsonObject file = files.get(URLDecoder.decode(path.substring("/drive/v3/files/".length()), "UTF-8"));
            if (file == null) {
                send(exchange, 404, error(404, "File not found: " + path.substring(path.lastIndexOf('/') + 1) + "."));
            } else if ("media".equals(query.get("alt"))) {
                download(exchange, file.get("id").getAsString());
            } else {
                send(exchange, 200, select(file, query.get("fields")));
            }
        } else {
            send(exchange, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    /** One chunk of a resumable upload; the last one stores the file. */
    private void upload(HttpExchange exchange, String uploadId, String fields) throws IOException {
        byte[] chunk = body(exchange);
        ByteArrayOutputStream bytes = received.get(uploadId);
        // Content-Range: "bytes first-last/total" or "bytes */total" (a status query); none: the whole content
        String header = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher range = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)").matcher(header == null ? "" : header);
        if (header != null && !range.matches()) {
            throw new IllegalArgumentException("Content-Range " + header);
        }
        // Chunk sizes are not checked, while Drive wants every chunk but the last to be a multiple
        // of 256 KiB.
        if (header == null || (range.group(1) != null && Long.parseLong(range.group(1)) == bytes.size())) {
            bytes.write(chunk);
        }
        boolean complete = header == null || (!range.group(2).equals("*") && Long.parseLong(range.group(2)) == bytes.size());
        if (!complete) {
            if (bytes.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (bytes.size() - 1));
            }
            send(exchange, 308, null);
            return;
        }
        JsonObject file = newFile(uploads.remove(uploadId));
        byte[] content = received.remove(uploadId).toByteArray();
        contents.put(file.get("id").getAsString(), content);
        file.addProperty("size", String.valueOf(content.length));
        send(exchange, 200, select(file, fields));
    }

    private void download(HttpExchange exchange, String fileId) throws IOException {
        byte[] content = contents.get(fileId);
        if (content == null) {
            send(exchange, 403, error(403, "Only files with binary content can be downloaded."));
            return;
        }
        int first = 0;
        int last = content.length - 1;
        int status = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        // A suffix range such as "bytes=-500" is ignored and the whole file is sent with 200, and
        // a first byte past the end gives an empty 206, where Drive answers 416.
        if (range.matches() && content.length > 0) {
            first = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) {
                last = (int) Math.min(last, Long.parseLong(range.group(2)));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(fileId));
        exchange.sendResponseHeaders(status, last - first + 1 > 0 ? last - first + 1 : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content, first, Math.max(0, last - first + 1));
        }
    }

    private String contentType(String fileId) {
        JsonElement type = files.get(fileId).get("mimeType");
        return type == null ? "application/octet-stream" : type.getAsString();
    }

    /** Stores a new file or folder from the metadata the client sent; "root" stands for the top of My Drive. */
    private JsonObject newFile(JsonObject metadata) {
        String now = rfc3339(new Date());
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        // Ids are "local" plus a counter shared with upload ids, not opaque strings as in Drive.
        file.addProperty("id", "local" + (++lastId));
        file.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
        file.addProperty("mimeType", metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : "application/octet-stream");
        JsonArray parents = new JsonArray();
        // Without parents the literal "root" is stored, where Drive stores the real id of the My
        // Drive folder.
        parents.add(metadata.has("parents") ? metadata.getAsJsonArray("parents").get(0).getAsString() : "root");
        file.add("parents", parents);
        file.addProperty("createdTime", now);
        file.addProperty("modifiedTime", now);
        file.addProperty("starred", false);
        files.put(file.get("id").getAsString(), file);
        return file;
    }

    /** The file's fields named in a fields parameter ("id,name" or "files(id,name)"), or Drive's default ones. */
    private static JsonObject select(JsonObject file, String fields) {
        Set<String> names = DEFAULT_FIELDS;
        if (fields != null) {
            Matcher inner = Pattern.compile("files\\(([^)]*)\\)").matcher(fields);
            names = new LinkedHashSet<>();
            // Unknown names are dropped silently, where Drive fails with 400 on an invalid field
            // selection.
            for (String name : (inner.find() ? inner.group(1) : fields).split(",")) {
                names.add(name.trim());
            }
        }
        JsonObject selected = new JsonObject();
        for (String name : names) {
            if (file.has(name)) {
                selected.add(name, file.get(name));
            }
        }
        return selected;
    }

    /** Drive's query language, the part DriveService uses: conditions "field = 'value'" and "'value' in parents" joined by "and". */
    private static boolean matches(String q, JsonObject file) {
        List<String> tokens = tokens(q);
        for (int i = 0; i < tokens.size(); i += 4) {
            if (i + 2 >= tokens.size() || (i + 3 < tokens.size() && !tokens.get(i + 3).equalsIgnoreCase("and"))) {
                throw new IllegalArgumentException("Invalid Value: q");
            }
            String left = tokens.get(i);
            String operator = tokens.get(i + 1);
            String right = tokens.get(i + 2);
            boolean holds;
            // Drive's contains, or, not, parentheses and unquoted values such as trashed = false
            // all throw here and come back as 400.
            if (operator.equals("in") && right.equals("parents") && left.startsWith("'")) {
                holds = file.getAsJsonArray("parents").contains(new JsonPrimitive(left.substring(1)));
            } else if ((operator.equals("=") || operator.equals("!=")) && right.startsWith("'") && file.has(left)) {
                holds = file.get(left).getAsString().equals(right.substring(1)) == operator.equals("=");
            } else {
                throw new IllegalArgumentException("Invalid Value: q");
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    /** Splits a query into words, operators and quoted strings (returned with a leading ' and unescaped). */
    private static List<String> tokens(String q) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder value = new StringBuilder("'");
                i++;
                while (i < q.length() && q.charAt(i) != '\'') {
                    if (q.charAt(i) == '\\' && i + 1 < q.length()) {
                        i++;
                    }
                    value.append(q.charAt(i++));
                }
                if (i >= q.length()) {
                    throw new IllegalArgumentException("Invalid Value: q");
                }
                i++;
                tokens.add(value.toString());
            } else {
                int start = i;
                boolean word = Character.isLetterOrDigit(c);
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && q.charAt(i) != '\''
                        && Character.isLetterOrDigit(q.charAt(i)) == word) {
                    i++;
                }
                tokens.add(q.substring(start, i));
            }
        }
        return tokens;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        String text = new String(body(exchange), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        // Drive's error body also holds an errors list with domain and reason, which this stub
        // never sends.
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String rfc3339(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
