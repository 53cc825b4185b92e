/*
 * Serves /geo.json over TLS on loopback port 443, using the key in target/tls/server.p12, and
 * answers by the caller's address from table, or with only the status set when that is not 200.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for https://tools.keycdn.com/geo.json on 127.0.0.1:443 (the JVM's hosts file and trust store, made by
 * the build, point that host here). It answers for the caller's address from a table of
 * address -> {country name, ISP, ASN} that the test or the start gives it, or with the error status a test sets.
 */
public final class GeoServer {
    public final Map<String, String[]> table = new ConcurrentHashMap<>();
    public volatile int status = 200;
    private final HttpsServer server;

    public GeoServer() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/geo.json", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (status != 200) {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            }
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] row = table.get(ip);
            ApiServer.answer(exchange, row == null
                    ? Map.of("status", "error", "description", "No data for " + ip)
                    : Map.of("status", "success", "data", Map.of("geo",
                    Map.of("country_name", row[0], "ip", ip, "isp", row[1], "asn", row[2]))));
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
