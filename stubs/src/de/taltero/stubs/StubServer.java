// Stand-in for the game's servers trivia-host.example, quizdata.example and report.example, which
// cannot be had here. It is not the real server: it answers the calls that the app makes (news,
// data and image download, install ping, silent feedback, add-a-question and report forms) from
// the files in stubs/ and src/main/assets/ and writes what the app sends into a log folder.
//
// Start: java stubs/src/de/taltero/stubs/StubServer.java   (or StubServer.start()/stop() in a test)
// System properties (all optional):
//   stubs.port      port on 127.0.0.1 (default 443)
//   stubs.keystore  PKCS12 key store made by stubs/keystore.sh, password changeit (default target/stubs.p12)
//   stubs.log       folder for the logs of pings, feedback, questions and reports (default target/stubs-log)
//   stubs.dir       the stubs folder (default stubs)
//   stubs.assets    the bundled assets, served for data files missing in stubs/data and extended by the
//                   rows of stubs/data/dbdata.txt and dblistA.txt (default src/main/assets)
package de.taltero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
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
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** The data files the app downloads (Downloader.filesToDownload). */
    static final List<String> DATA_FILES = List.of(
            "dbimagedates.txt", "dbdatetime.txt", "dbcat2n.txt", "dbcat3n.txt", "dbcat4n.txt",
            "dbcat5n.txt", "dbcat6n.txt", "dbcat7n.txt", "dbcat8n.txt", "dbcat9n.txt",
            "dbcat11n.txt", "dbdata.txt", "dbindex.txt", "dblistA.txt", "dbstrings.txt",
            "ttsios.txt", "dbuserquestions.txt");

    /** Data files whose stubs/data copy holds only the rows added to the bundled file. */
    static final List<String> ADDED_ROWS = List.of("dbdata.txt", "dblistA.txt");

    private static final String DATA_PATH = "/dbservice/data/";
    private static final String IMAGE_PATH = "/dbservice/data/appimages/";

    private static HttpsServer server;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in for trivia-host.example, quizdata.example, report.example on 127.0.0.1:"
                + server.getAddress().getPort() + ", log in " + logDir().toAbsolutePath());
    }

    /** Starts the stand-in; does nothing if it is running already. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric the Conscrypt provider comes first in the list once a test runs. The
        // JDK's TLS classes that HttpsServer uses set up their EC groups once, from the first
        // provider, and fail with Conscrypt; so that set-up is done now, without Conscrypt.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, at);
        }
        int port = Integer.getInteger("stubs.port", 443);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    // ---------------------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if (method.equals("POST")) {
                q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String action = q.getOrDefault("Action", "");
            switch (host) {
                case "quizdata.example":
                    if (method.equals("GET") && path.startsWith(IMAGE_PATH)) {
                        serveImage(ex, path.substring(IMAGE_PATH.length()));
                        return;
                    }
                    if (method.equals("GET") && path.startsWith(DATA_PATH)) {
                        serveData(ex, path.substring(DATA_PATH.length()));
                        return;
                    }
                    break;
                case "trivia-host.example":
                    if (path.equals("/dbservice/index.php")) {
                        if (method.equals("GET") && action.equals("getNews")) {
                            serveFile(ex, stubsDir().resolve("news.json"), "application/json; charset=utf-8");
                            return;
                        }
                        if (method.equals("POST") && action.equals("feedbackTab")) {
                            log("feedback.txt", q);
                            send(ex, 200, "text/plain; charset=utf-8", "OK");
                            return;
                        }
                        if (method.equals("GET") && action.equals("addTab")) {
                            html(ex, "Frage einreichen", addForm(q.getOrDefault("adder", "")));
                            return;
                        }
                        if (method.equals("POST") && action.equals("addTabSave")) {
                            int id = storeQuestion(q);
                            html(ex, "Taltero ID:" + id, "<p>Danke! Deine Frage ist gespeichert und hat die Nummer "
                                    + id + ". Sie wird geprüft und kommt mit einem der nächsten Updates ins Spiel.</p>");
                            return;
                        }
                    }
                    if (method.equals("GET") && path.equals("/dbservice/loginstalled.php")) {
                        log("installs.txt", q);
                        send(ex, 200, "text/plain; charset=utf-8", "OK");
                        return;
                    }
                    if (method.equals("GET") && path.equals("/bestellinfo.php")) {
                        html(ex, "Bestellinformationen", "<h1>Bestellinformationen</h1><p>Das Brettspiel zur App "
                                + "gibt es im Spielwarenhandel. Die App lässt sich auch ohne das Brett spielen.</p>");
                        return;
                    }
                    break;
                case "report.example":
                    if (path.equals("/dbservice/index.php")) {
                        if (method.equals("GET") && action.equals("repTab")) {
                            html(ex, "Frage melden", reportForm(q.getOrDefault("id", ""), q.getOrDefault("adder", "")));
                            return;
                        }
                        if (method.equals("POST") && action.equals("repTabSave")) {
                            log("reports.txt", q);
                            html(ex, "Meldung gespeichert", "<p>Danke! Deine Meldung zu Frage "
                                    + esc(q.getOrDefault("id", "")) + " ist gespeichert.</p>");
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ quizdata.example

    /**
     * One of the 17 data files: the stand-in's own copy in stubs/data, else the bundled asset;
     * dbdata.txt and dblistA.txt are the bundled file with the rows of stubs/data added.
     */
    private static void serveData(HttpExchange ex, String name) throws IOException {
        if (!DATA_FILES.contains(name)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        if (ADDED_ROWS.contains(name)) {
            send(ex, 200, "text/plain; charset=utf-8", addedRows(name));
            return;
        }
        serveFile(ex, dataFile(name), "text/plain; charset=utf-8");
    }

    static Path dataFile(String name) {
        Path own = stubsDir().resolve("data").resolve(name);
        return Files.isRegularFile(own) ? own : assetsDir().resolve(name);
    }

    /**
     * The bundled dbdata.txt (lines) or dblistA.txt (one JSON object) with the rows of the file of
     * that name in stubs/data added.
     */
    static String addedRows(String name) throws IOException {
        String bundled = Files.readString(assetsDir().resolve(name), StandardCharsets.UTF_8);
        String added = Files.readString(stubsDir().resolve("data").resolve(name), StandardCharsets.UTF_8);
        if (name.equals("dblistA.txt")) {
            return bundled.substring(0, bundled.lastIndexOf('}')) + "," + added.substring(added.indexOf('{') + 1);
        }
        return bundled + added;
    }

    private static void serveImage(HttpExchange ex, String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        serveFile(ex, stubsDir().resolve("appimages").resolve(name), type);
    }

    // ------------------------------------------------------------------ trivia-host.example

    private static String addForm(String adder) {
        return "<h1>Eine Frage einreichen</h1>"
                + "<form method=\"post\" action=\"index.php\">"
                + "<input type=\"hidden\" name=\"Action\" value=\"addTabSave\">"
                + "<input type=\"hidden\" name=\"adder\" value=\"" + esc(adder) + "\">"
                + "<p>Kategorie (2–9 oder 11):<br><input name=\"Kategorie\" size=\"3\"></p>"
                + "<p>Frage:<br><textarea name=\"Frage\" rows=\"3\" cols=\"40\"></textarea></p>"
                + "<p>Richtige Antwort:<br><input name=\"Antwort1\"></p>"
                + "<p>Falsche Antworten:<br><input name=\"Antwort2\"><br><input name=\"Antwort3\"><br><input name=\"Antwort4\"></p>"
                + "<p>Mehr dazu (Link, freiwillig):<br><input name=\"Wissen\"></p>"
                + "<p><input type=\"submit\" name=\"submit\" value=\"Senden\"></p>"
                + "</form>";
    }

    /**
     * Appends the posted question to questions.txt in the log folder under a new id: one above the
     * highest of the ids in the served dblistA.txt and the ids stored before.
     */
    private static synchronized int storeQuestion(Map<String, String> form) throws IOException {
        int max = 0;
        Matcher list = Pattern.compile("\"(\\d+)\"\\s*:").matcher(addedRows("dblistA.txt"));
        while (list.find()) max = Math.max(max, Integer.parseInt(list.group(1)));
        Path stored = logDir().resolve("questions.txt");
        if (Files.isRegularFile(stored)) {
            Matcher m = Pattern.compile("\tid=(\\d+)\t").matcher(Files.readString(stored, StandardCharsets.UTF_8));
            while (m.find()) max = Math.max(max, Integer.parseInt(m.group(1)));
        }
        int id = max + 1;
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("id", String.valueOf(id));
        entry.putAll(form);
        log("questions.txt", entry);
        return id;
    }

    // ------------------------------------------------------------------ report.example

    private static String reportForm(String id, String adder) {
        return "<h1>Fehler in Frage " + esc(id) + " melden</h1>"
                + "<form method=\"post\" action=\"index.php\">"
                + "<input type=\"hidden\" name=\"Action\" value=\"repTabSave\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + esc(id) + "\">"
                + "<input type=\"hidden\" name=\"adder\" value=\"" + esc(adder) + "\">"
                + "<p>Was ist falsch?<br><textarea name=\"Meldung\" rows=\"4\" cols=\"40\"></textarea></p>"
                + "<p><input type=\"submit\" name=\"submit\" value=\"Senden\"></p>"
                + "</form>";
    }

    // ------------------------------------------------------------------ helpers

    static Path stubsDir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    static Path assetsDir() {
        return Paths.get(System.getProperty("stubs.assets", "src/main/assets"));
    }

    static Path logDir() {
        return Paths.get(System.getProperty("stubs.log", "target/stubs-log"));
    }

    /** Appends one line: time, then key=value pairs separated by tabs (tabs and line breaks in values become spaces). */
    private static synchronized void log(String file, Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder(Instant.now().toString());
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append('\t').append(e.getKey()).append('=').append(e.getValue().replaceAll("[\t\r\n]+", " "));
        }
        sb.append('\t').append('\n');
        Files.createDirectories(logDir());
        Files.writeString(logDir().resolve(file), sb, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void serveFile(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Uncompressed, with an exact Content-Length (an empty body too: -1 gives "Content-length: 0"). */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
