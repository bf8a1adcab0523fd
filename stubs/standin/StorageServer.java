/*
 * Stand-in for the Firebase Storage download server: answers the download URLs that the storage
 * stand-in gives (https://firebasestorage.googleapis.com/v0/b/standin.appspot.com/o/<path>?alt=media,
 * which stubs/standin/hosts points at 127.0.0.2) over HTTPS on port 443 with the certificate in
 * stubs/standin/matchapp.p12: the bytes uploaded to that path, or 404 where there are none.
 * Robolectric loads the stand-ins once per sandbox, so the uploaded bytes are kept in one map per
 * JVM, among the system properties, and one server answers from it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageServer {
    public static final String BUCKET = "/v0/b/standin.appspot.com/o/";
    private static final String OBJECTS = "standin.storage.objects";

    private StorageServer() {
    }

    /**
     * The uploaded bytes by path; the first call in a JVM starts the server that answers them.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, byte[]> objects() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (!properties.containsKey(OBJECTS)) {
                Map<String, byte[]> objects = new ConcurrentHashMap<>();
                serve(objects);
                properties.put(OBJECTS, objects);
            }
            return (Map<String, byte[]>) properties.get(OBJECTS);
        }
    }

    private static void serve(final Map<String, byte[]> objects) {
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ResultServer.tls()));
            server.createContext(BUCKET, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body = objects.get(exchange.getRequestURI().getPath().substring(BUCKET.length()));
                    if (body == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                    exchange.close();
                }
            });
            server.start();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("the storage stand-in's server can't start", e);
        }
    }
}
