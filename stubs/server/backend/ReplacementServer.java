package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's backend (test scope; the real one can't be had): http on port 80 and https
 * on port 443 (certificate target/stub.jks) of the address that the hosts file src/test/resources/hosts
 * gives every host the app names (127.0.0.1). Each answer is computed from stubs/server/data: content/&lt;kind&gt;/&lt;code or
 * id&gt;.html, version.properties, apps.tsv, ads.tsv, thai.tsv (English-Thai word list) and media/ (served
 * under /resources/, and zipped as media.zip under the hashed names the app looks for). /api/ calls need
 * a token issued by /api/oauth/token. Tests call start() and stop(); main() runs it on its own.
 */
public class ReplacementServer {
    static final File DATA = new File("stubs/server/data");
    static final String SIGNING_KEY = "media";
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final Map<String, String> translations = new ConcurrentHashMap<>();
    static final Map<String, String> adRequests = new ConcurrentHashMap<>();
    static final AtomicInteger counter = new AtomicInteger();
    static HttpServer http;
    static HttpsServer https;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server on " + http.getAddress() + " (http) and " + https.getAddress() + " (https)");
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stub.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        // JSSE sets up its EC groups once, on its first engine, with the top provider; Robolectric's Conscrypt
        // can't, so the first engine is made here with Conscrypt set aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        ssl.createSSLEngine();
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        // The hosts file given to the JVM (-Djdk.net.hosts.file) points the app's hosts at this machine.
        InetAddress address = InetAddress.getByName("v2.dictapp.example");
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", ReplacementServer::handle);
        https.createContext("/", ReplacementServer::handle);
        http.start();
        https.start();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
    }

    /** Issues a token that /api/ calls accept from then on (the app fetches one once and keeps it). */
    public static String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (path.startsWith("/api/") && !path.equals("/api/oauth/token") && (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", "")))) {
                send(ex, 401, map("success", false, "error", "invalid_token"));
            } else if (path.equals("/api/oauth/token")) {
                if ("client_credentials".equals(q.get("grant_type"))) {
                    send(ex, 200, map("access_token", issueToken(), "token_type", "Bearer"));
                } else {
                    send(ex, 400, map("error", "unsupported_grant_type"));
                }
            } else if (path.equals("/api/dictionaries/longman-5000-key-words/content")) {
                send(ex, 200, content("word", q.get("code")));
            } else if (path.equals("/api/dictionaries/longman-collocations/content")) {
                send(ex, 200, content("collocations", q.get("id")));
            } else if (path.equals("/api/dictionaries/longman-dictionary-english/culture/content")) {
                send(ex, 200, content("culture", q.get("code")));
            } else if (path.equals("/api/dictionaries/oxford/content")) {
                String oxford = text(new File(DATA, "content/oxford"), q.get("code"), ".html");
                send(ex, 200, oxford == null ? map("code", 0) : map("code", 1, "data", map("oxford", oxford)));
            } else if (path.equals("/api/dictionaries/longman-dictionary-english/home")) {
                send(ex, 200, wordOfTheDay(q.get("created")));
            } else if (path.equals("/api/dictionaries/longman-5000-key-words/version")) {
                send(ex, 200, version(q.get("os_version"), q.get("app_version")));
            } else if (path.equals("/api/moreapp/list")) {
                List<Object> apps = new ArrayList<>();
                for (String[] r : rows("apps.tsv", q.get("type"))) {
                    apps.add(map("id", r[1], "name", r[2], "pack", r[3], "img", r[4], "rate", r[5]));
                }
                send(ex, 200, apps.isEmpty() ? map("success", false) : map("success", true, "data", apps));
            } else if (path.equals("/api/store/list")) {
                List<Object> apps = new ArrayList<>();
                for (String[] r : rows("apps.tsv", "store")) {
                    apps.add(map("id", r[1], "name", r[2], "pack", r[3], "img", r[4], "description", r[6]));
                }
                send(ex, 200, apps.isEmpty() ? map("code", 0) : map("code", 1, "data", apps));
            } else if (path.equals("/api/translate")) {
                send(ex, 200, translate(q.get("source_lan"), q.get("translated_lang"), q.get("text_to_translate")));
            } else if (path.equals("/api/translate/audio")) {
                String id = q.get("translation_id");
                send(ex, 200, id == null || !translations.containsKey(id) ? map("success", false)
                        : map("success", true, "data", map("result", "success", "audio_files", "https://v2.dictapp.example/speech/" + id + ".mp3")));
            } else if (path.equals("/api/ads/request")) {
                List<String[]> ads = rows("ads.tsv", q.get("type"));
                if (ads.isEmpty()) {
                    send(ex, 404, map("success", false));
                } else {
                    int n = counter.incrementAndGet();
                    String[] ad = ads.get(n % ads.size());
                    adRequests.put("ad" + n, ad[1]);
                    send(ex, 200, map("success", true, "data", map("url", ad[5], "type", ad[2], "resource", ad[3],
                            "package", ad[4], "campaign", ad[1], "request", "ad" + n, "urladd", ad[6])));
                }
            } else if (path.equals("/api/ads/click")) {
                boolean known = q.get("campaign") != null && q.get("campaign").equals(adRequests.get(q.get("request")));
                send(ex, known ? 200 : 404, map("success", known));
            } else if (path.equals("/app/5000keywords/media.zip")) {
                sendBytes(ex, mediaZip(), "application/zip");
            } else if (path.startsWith("/speech/") && translations.containsKey(path.substring(8).replace(".mp3", ""))) {
                sendBytes(ex, Files.readAllBytes(new File(DATA, "media/speech.mp3").toPath()), "audio/mpeg");
            } else if (path.startsWith("/resources/") && new File(DATA, "media/" + path.substring(11)).isFile()) {
                String type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                sendBytes(ex, Files.readAllBytes(new File(DATA, "media/" + path.substring(11)).toPath()), type);
            } else {
                send(ex, 404, map("success", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, map("success", false));
        }
    }

    static Map<String, Object> content(String kind, String key) throws IOException {
        String html = text(new File(DATA, "content/" + kind), key, ".html");
        return html == null ? map("success", false) : map("success", true, "data", map("context", html));
    }

    /** The word of the day for the date in created ("yyyy-MM-dd...", today when empty), linked by its code. */
    static Map<String, Object> wordOfTheDay(String created) throws IOException {
        String[] words = new File(DATA, "content/word").list();
        if (words == null || words.length == 0 || created == null || !created.matches("(\\d{4}-\\d\\d-\\d\\d.*)?")) {
            return map("success", false);
        }
        Arrays.sort(words);
        LocalDate day;
        try {
            day = created.isEmpty() ? LocalDate.now() : LocalDate.parse(created.substring(0, 10));
        } catch (DateTimeException e) {
            return map("success", false);
        }
        String code = words[(int) Math.floorMod(day.toEpochDay(), (long) words.length)].replace(".html", "");
        String html = "<h2 class=\"wordday\"><a href=\"/dictionary/" + code + "\">" + code.replace('-', ' ') + "</a></h2>";
        return map("success", true, "data", map("content", html + text(new File(DATA, "content/word"), code, ".html")));
    }

    static Map<String, Object> version(String os, String app) throws IOException {
        Properties latest = new Properties();
        try (InputStream in = new FileInputStream(new File(DATA, "version.properties"))) {
            latest.load(in);
        }
        if (!"android".equals(os) || app == null || !app.matches("\\d+(\\.\\d+)*")) return map("success", false);
        String[] have = app.split("\\.");
        String[] last = latest.getProperty("latest").split("\\.");
        int compare = 0;
        for (int i = 0; compare == 0 && i < Math.max(have.length, last.length); i++) {
            compare = Integer.compare(i < have.length ? Integer.parseInt(have[i]) : 0, i < last.length ? Integer.parseInt(last[i]) : 0);
        }
        return map("success", true, "data", map("update", compare < 0 ? 1 : 0, "payment", Integer.parseInt(latest.getProperty("payment")),
                "package", latest.getProperty("package"), "po", Boolean.parseBoolean(latest.getProperty("po"))));
    }

    /** Word by word from thai.tsv: English split into words, Thai (unspaced) by longest match. */
    static Map<String, Object> translate(String from, String to, String text) throws IOException {
        boolean english = "en".equals(from) && "th".equals(to);
        if (text == null || !english && !("th".equals(from) && "en".equals(to))) return map("success", false);
        Map<String, String> words = new HashMap<>();
        for (String[] r : rows("thai.tsv", null)) {
            words.put(english ? r[0] : r[1], english ? r[1] : r[0]);
        }
        List<String> out = new ArrayList<>();
        boolean found = true;
        String rest = english ? text.toLowerCase() : text;
        while (!(rest = rest.replaceFirst(english ? "^[^a-z]+" : "^\\s+", "")).isEmpty()) {
            String word = english ? rest.replaceFirst("[^a-z].*", "") : rest.substring(0, 1);
            for (String w : words.keySet()) {
                if (!english && rest.startsWith(w) && w.length() > word.length()) word = w;
            }
            found &= words.containsKey(word);
            out.add(words.getOrDefault(word, word));
            rest = rest.substring(word.length());
        }
        String id = String.valueOf(counter.incrementAndGet());
        String translated = String.join(english ? "" : " ", out);
        translations.put(id, translated);
        String slug = text.toLowerCase().replaceAll("[^\\p{L}\\p{M}\\p{N}]+", "-").replaceAll("^-|-$", "");
        return map("success", true, "data", map("result", found && !out.isEmpty() ? "success" : "not_found", "original_text", text,
                "translated_text", translated, "translation_id", id, "uri_slug", slug, "seo_directory_url", "/" + from + "-" + to + "/" + slug));
    }

    /** media/longman/english/{mp3,images} under the names the app caches them by: md5(name + signing key). */
    static byte[] mediaZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String kind : new String[]{"mp3", "images"}) {
                String[] names = new File(DATA, "media/longman/english/" + kind).list();
                Arrays.sort(names);
                for (String name : names) {
                    String stem = name.replaceFirst("\\.[^.]*$", "");
                    byte[] md5 = MessageDigest.getInstance("MD5").digest((stem + SIGNING_KEY).getBytes(StandardCharsets.UTF_8));
                    ZipEntry entry = new ZipEntry("media/" + kind + "/" + String.format("%032x", new BigInteger(1, md5)) + name.substring(stem.length()));
                    entry.setTime(0);
                    zip.putNextEntry(entry);
                    zip.write(Files.readAllBytes(new File(DATA, "media/longman/english/" + kind + "/" + name).toPath()));
                }
            }
        }
        return bytes.toByteArray();
    }

    static String text(File dir, String key, String suffix) throws IOException {
        File file = new File(dir, key + suffix);
        return key != null && key.matches("[\\w-]+") && file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    /** Tab-separated rows of a data file (# lines skipped) whose first column is key, or all when key is null. */
    static List<String[]> rows(String file, String key) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath())) {
            String[] r = line.split("\t", -1);
            if (!line.startsWith("#") && !line.isEmpty() && (key == null || key.equals(r[0]))) rows.add(r);
        }
        return rows;
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return form;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        } else if (o instanceof List) {
            for (Object item : (List<?>) o) {
                b.append(b.length() == 0 ? "[" : ",").append(json(item));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        } else if (o instanceof String) {
            for (char c : ((String) o).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return "\"" + b + "\"";
        }
        return String.valueOf(o);
    }

    static void send(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendBytes(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
