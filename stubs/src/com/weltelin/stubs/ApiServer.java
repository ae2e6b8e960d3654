// Stands in for the store's API server (not the real one): a small HTTPS server on port 443 of the
// address www.store.example resolves to (127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts),
// answering every host name of the app. State lives in memory, seeded from stubs/seed.json.
package com.weltelin.stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class ApiServer {
    /** Endpoints by the last path segment (file name). */
    static final Map<String, Api> ROUTES = new HashMap<>();
    static AuthApi auth;
    private static HttpsServer server;
    private static byte[] placeholder;

    private ApiServer() {}

    /**
     * Starts the server once; every call (re)seeds its state, so each test starts from the seed.
     * Files are read from System property stubs.dir (default "stubs").
     */
    public static synchronized void start() {
        try {
            File dir = new File(System.getProperty("stubs.dir", "stubs"));
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), UTF_8));
            placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
            auth = new AuthApi(seed);
            ROUTES.put("authenticate.php", auth);
            ROUTES.put("authenticate_enc.php", auth);
            ROUTES.put("upload_image_enc.php", auth::upload);
            ROUTES.put("newsdigest.php", new NewsDigestApi(seed));
            ROUTES.put("blog.php", new BlogApi(seed));
            ROUTES.put("recipes_enc.php", new RecipesApi(seed));
            ROUTES.put("recipes.php", ROUTES.get("recipes_enc.php"));
            ROUTES.put("healthconcerns.php", new HealthConcernsApi(seed));
            ROUTES.put("aztec.php", new AztecApi(seed));
            ROUTES.put("mailinglist.php", new MailingListApi(seed));
            ROUTES.put("messages_enc.php", new MessagesApi(seed));
            if (server != null) return;

            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            // Robolectric puts Conscrypt first, and the JDK's own TLS server then fails in that JVM.
            SSLContext tls = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.store.example"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", ApiServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub API server did not start", e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Api api = ROUTES.get(name);
            if (api != null) {
                reply(ex, 200, "application/json; charset=UTF-8", api.handle(params(ex)).getBytes(UTF_8));
            } else if (path.contains("/profilePics/")) {
                byte[] photo = auth.photo(name.replaceFirst("\\.[^.]*$", ""));
                if (photo != null) reply(ex, 200, "image/jpeg", photo);
                else reply(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else if (name.matches("(?i).+\\.(jpe?g|png|gif|webp|bmp)")) {
                reply(ex, 200, "image/png", placeholder);
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Query string plus the body (form-urlencoded UTF-8, or multipart/form-data) in one map. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (b.find()) multipart(new String(body, ISO_8859_1), b.group(1), p);
        } else {
            form(new String(body, UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** Text parts are decoded as UTF-8; a file part stays ISO-8859-1 text, one char per byte. */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = name.matcher(head);
            if (m.find()) p.put(m.group(1), head.contains("filename=") ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }
}
