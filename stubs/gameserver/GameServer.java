// Stand-in for the game's servers, which can't be had here: the real-name check (/game/idcard),
// the WeChat login exchange (/weixin/userInfo), files (/file) and the IP service (/cityjson). The
// hosts the app names reach it through the JVM's hosts file (src/test/hosts): https on
// 127.0.0.1:443 with the certificate build-res.sh makes, http on 127.0.0.1:80.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private static HttpsServer https;
    private static HttpServer http;
    private static final Set<String> usedCodes = Collections.synchronizedSet(new HashSet<>());

    public static synchronized void start() throws Exception {
        if (https != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("gameserver.keystore", "target/tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // Conscrypt (Robolectric's provider #1) breaks the JDK's TLS server: make the engine without it
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        SSLContext ssl;
        try {
            ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", GameServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        http.stop(0);
        https = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (path.equals("/game/idcard")) {
                int errcode = validId(q.get("name"), q.get("idNum")) ? 0 : 1001;
                body = new JSONObject().put("data", new JSONObject().put("body", new JSONObject().put("errcode", errcode).toString())).toString();
            } else if (path.equals("/weixin/userInfo") && q.get("code") != null && !usedCodes.add(q.get("code"))) {
                // a WeChat code is good once: a second use is an error, with no data
                body = new JSONObject().put("errcode", 40163).put("errmsg", "code been used").toString();
            } else if (path.equals("/weixin/userInfo") && q.get("code") != null) {
                // The openid is made from the code, so each login yields a new one, whereas WeChat
                // gives a user the same openid every time.
                JSONObject data = new JSONObject().put("openid", "openid_" + q.get("code"))
                        .put("gameId", q.get("gameId")).put("channelId", q.get("channelId"));
                body = new JSONObject().put("data", data).toString();
            } else if (path.equals("/cityjson")) {
                String cip = ex.getRemoteAddress().getAddress().getHostAddress();
                // The city name is always the same here, where an IP lookup service gives the
                // caller's city.
                body = "var returnCitySN = " + new JSONObject().put("cip", cip).put("cname", "本机") + ";";
            } else if (path.equals("/file")) {
                // a file of the asked size: the letters a to z over and over
                StringBuilder f = new StringBuilder();
                for (int i = 0, n = Integer.parseInt(q.get("size")); i < n; i++) f.append((char) ('a' + i % 26));
                body = f.toString();
            } else {
                status = 404;
                body = "not found";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** a name, and 18 characters whose 7th to 14th are a real date */
    static boolean validId(String name, String idNum) {
        if (name == null || name.isEmpty() || idNum == null || idNum.length() != 18) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return f.parse(idNum.substring(6, 14)) != null && idNum.substring(6, 14).matches("\\d{8}");
        } catch (ParseException e) {
            return false;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }
}
