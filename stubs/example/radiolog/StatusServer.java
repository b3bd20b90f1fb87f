package example.radiolog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the status server at www.radio-log.example, which cannot be had here. It records
 * each report sent to status.php (licence, program, version, command) and answers "OK". The app
 * reaches it through the JVM's http proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=port), so the URL in MisQSOsActivity stays as written and nothing leaves the
 * machine.
 */
public class StatusServer {

    public static final class Report {
        public final String qrz, prog, ver, comando;

        Report(Map<String, String> query) {
            qrz = query.get("qrz");
            prog = query.get("prog");
            ver = query.get("ver");
            comando = query.get("comando");
        }
    }

    private final HttpServer server;
    private final List<Report> reports = new CopyOnWriteArrayList<>();

    public StatusServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/status.php", this::report);
        server.start();
    }

    /** Listens on the port that the JVM's http proxy setting names. */
    public static StatusServer onProxyPort() throws IOException {
        return new StatusServer(Integer.getInteger("http.proxyPort"));
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        reports.add(new Report(query));
        byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public List<Report> getReports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }
}
