// Stand-in for the app's web backend, which can't be had here: a small HTTPS server on this
// machine that answers for every *.example host the app names (the JVM maps them to 127.0.0.1 with
// stubs/backend/hosts and trusts stubs/backend/truststore.p12). It serves the lists from
// stubs/backend/data.tsv and makes each wallpaper's images from that data.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WallpaperBackend {
    /** Width and height of each image size the app asks for. */
    private static final Map<String, int[]> IMAGE_SIZES = new LinkedHashMap<>();

    static {
        IMAGE_SIZES.put("thumb", new int[]{90, 160});
        IMAGE_SIZES.put("thumb_HD", new int[]{270, 480});
        IMAGE_SIZES.put("Full_HD", new int[]{600, 1000});
        IMAGE_SIZES.put("UHD", new int[]{800, 1400});
    }

    // Kept in the system properties, which every class loader of the JVM shares, so that a test
    // in another Robolectric sandbox reaches the running server's state.
    @SuppressWarnings("unchecked")
    private static final Set<String> downHosts = (Set<String>) System.getProperties()
            .computeIfAbsent("backend.down", k -> Collections.synchronizedSet(new HashSet<String>()));
    @SuppressWarnings("unchecked")
    private static final List<String> requests = (List<String>) System.getProperties()
            .computeIfAbsent("backend.requests", k -> Collections.synchronizedList(new ArrayList<String>()));

    private static String[] version;
    private static final List<String[]> categories = new ArrayList<>();
    private static final List<String[]> wallpapers = new ArrayList<>();

    private WallpaperBackend() {
    }

    /** The folder with the data, key store, hosts file and trust store. */
    public static Path dir() {
        return Paths.get(System.getProperty("backend.dir", "stubs/backend"));
    }

    /**
     * Starts the server on port 443 once per JVM; a second call while it runs does nothing.
     */
    public static synchronized void start() throws Exception {
        // The running server is kept in the system properties, so a second start, even from
        // another Robolectric sandbox, finds it and returns before the data file or key store is
        // read again.
        if (System.getProperties().get("backend.server") != null) {
            return;
        }
        load(dir().resolve("data.tsv"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir().resolve("server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", WallpaperBackend::handle);
        server.start();
        System.getProperties().put("backend.server", server);
    }

    public static synchronized void stop() {
        HttpsServer server = (HttpsServer) System.getProperties().remove("backend.server");
        if (server != null) {
            server.stop(0);
        }
    }

    /** Makes these hosts answer 503 to everything, as a server that is down; none restores all. */
    public static void setDown(String... hosts) {
        // Each call replaces the earlier set instead of adding to it, so the down hosts are
        // exactly the ones given last.
        downHosts.clear();
        Collections.addAll(downHosts, hosts);
    }

    /**
     * Replaces the adarray that get_database_version.php sends; null leaves the field out, and a
     * call without arguments restores the data file's value.
     */
    public static void setAdArray(String... adArray) {
        if (adArray.length == 0) {
            System.getProperties().remove("backend.adarray");
        } else {
            // An explicit null is stored as the empty string, which handle takes as "leave adarray
            // out". Any other value is stored already quoted as a JSON string, so handle can
            // splice it in as it is.
            System.getProperties().put("backend.adarray", adArray[0] == null ? "" : quote(adArray[0]));
        }
    }

    /** Each request so far as "host/path", oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        requests.clear();
    }

    private static void load(Path data) throws IOException {
        categories.clear();
        wallpapers.clear();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            if (fields[0].equals("version")) {
                version = fields;
            } else if (fields[0].equals("category")) {
                categories.add(fields);
            } else if (fields[0].equals("wallpaper")) {
                wallpapers.add(fields);
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        // Every request is logged before routing, including those answered 503 or 404, so
        // requests() shows all the app tried to reach.
        requests.add(host + path);
        try {
            if (downHosts.contains(host)) {
                send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/scripts/get_database_version.php")) {
                // With no override stored, the data file's adarray field is sent, quoted as a
                // string.
                String adArray = (String) System.getProperties().getOrDefault("backend.adarray", quote(version[2]));
                sendJson(exchange, "[{\"version\":" + version[1] + (adArray.isEmpty() ? "" : ",\"adarray\":" + adArray)
                        + ",\"bskipfreq2\":" + version[3] + ",\"bloadedtime\":" + version[4]
                        + ",\"finterskiptime\":" + version[5] + "}]");
            } else if (path.equals("/scripts/get_categories.php")) {
                StringBuilder json = new StringBuilder("[");
                for (String[] category : categories) {
                    json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(category[1]))
                            .append(",\"name\":").append(quote(category[2]))
                            .append(",\"package_name\":").append(quote(category[3])).append("}");
                }
                sendJson(exchange, json.append("]").toString());
            } else if (path.equals("/scripts/short/get_gallery_array_GET.php")) {
                sendJson(exchange, wallpaperJson(wallpapers));
            } else if (path.equals("/scripts/short/get_latest_order.php")) {
                List<String[]> newestFirst = new ArrayList<>(wallpapers);
                Collections.reverse(newestFirst);
                sendJson(exchange, wallpaperJson(newestFirst));
            } else if (path.equals("/scripts/short/get_trending_order.php")) {
                sendJson(exchange, wallpaperJson(trending(formField(exchange, "sort"))));
            } else if (path.startsWith("/images/")) {
                sendImage(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // A malformed data row, such as a count in trending that is not a number, comes back
            // as a 500 carrying the exception's text.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** views, downloads or favorites: the wallpapers by that count, highest first. */
    private static List<String[]> trending(String sort) {
        int column = "downloads".equals(sort) ? 5 : "favorites".equals(sort) ? 4 : 3;
        List<String[]> sorted = new ArrayList<>(wallpapers);
        sorted.sort(Comparator.comparingInt((String[] w) -> Integer.parseInt(w[column])).reversed());
        return sorted;
    }

    private static String wallpaperJson(List<String[]> list) {
        StringBuilder json = new StringBuilder("[");
        for (String[] w : list) {
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(w[1]))
                    .append(",\"ctn\":").append(quote(w[2])).append(",\"vc\":").append(quote(w[3]))
                    .append(",\"fc\":").append(quote(w[4])).append(",\"dc\":").append(quote(w[5]))
                    .append(",\"edc\":").append(quote(w[6])).append("}");
        }
        return json.append("]").toString();
    }

    /** /images/<size>/<id>: a JPEG of that size in a colour made from the id; 404 for others. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        // Only a four-part path passes. For example, "/images/thumb/7" splits into "", "images",
        // "thumb" and "7". A deeper or shallower path, a size not in IMAGE_SIZES, or an id not in
        // the data gives 404.
        int[] size = parts.length == 4 ? IMAGE_SIZES.get(parts[2]) : null;
        boolean known = false;
        for (String[] w : wallpapers) {
            known |= parts.length == 4 && w[1].equals(parts[3]);
        }
        if (size == null || !known) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // No stored picture is served. The hue comes from the id's hash, so one id gets the same
        // colour at every size. The white circle is half the width across and centred: for thumb,
        // 90 by 160, it is 45 wide at (22, 58).
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((parts[3].hashCode() & 0xff) / 255f, 0.7f, 0.8f)));
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(Color.WHITE);
        g.fillOval(size[0] / 4, size[1] / 2 - size[0] / 4, size[0] / 2, size[0] / 2);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private static String formField(HttpExchange exchange, String name) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
