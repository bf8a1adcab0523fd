/*
 * Stand-in for the result server that Stage3Activity posts to (https://matchapp.example/result,
 * which stubs/standin/hosts points at this machine), and a billing stand-in: HTTPS on 127.0.0.1
 * port 443 with the certificate in stubs/standin/matchapp.p12. POST /result with the form fields
 * ID, Field and Session answers the payment page of that user, field and session, which says
 * that it is unpaid; it never answers paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ResultServer implements Closeable {
    private static final char[] PASSWORD = "standin".toCharArray();
    private final HttpsServer server;

    public ResultServer() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/result", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * TLS with the key and certificate in stubs/standin/matchapp.p12, which are for the names of
     * both stand-in HTTPS servers.
     */
    static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin/matchapp.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
            }
        }
        int status = 200;
        String page;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            page = "<html><body><p>POST the form to /result.</p></body></html>";
        } else if (!form.containsKey("ID") || !form.containsKey("Field") || !form.containsKey("Session")) {
            status = 400;
            page = "<html><body><p>ID, Field and Session are needed.</p></body></html>";
        } else {
            page = "<html><body><h1>Payment</h1>"
                    + "<p>ID: " + escape(form.get("ID")) + "</p>"
                    + "<p>Field: " + escape(form.get("Field")) + "</p>"
                    + "<p>Session: " + escape(form.get("Session")) + "</p>"
                    + "<p>Status: unpaid</p></body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
