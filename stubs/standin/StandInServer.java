/*
 * Stand-in for the servers the code talks to (ad pings and pages, the notice, redeem, push and
 * event-report servers, third-party trackers): one small local HTTP server. start() points Java's
 * http.proxyHost/http.proxyPort at it, so every http:// URL the code names reaches it unchanged.
 * The caller sets the answer per URL path and reads back the requests it got.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** One request as it reached the server. */
    public static class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
    private final List<Request> requests = new ArrayList<Request>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Sets the answer for a URL path; a path without one gets 404 and an empty body. */
    public void answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
    }

    /** The requests whose URL path is the given one, in the order they came. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (java.net.URI.create(r.url).getPath().equals(path)) found.add(r);
            }
        }
        return found;
    }

    /** Waits up to ten seconds until count requests to the path have come, and returns them. */
    public List<Request> await(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (requests(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return requests(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        String url = exchange.getRequestURI().toString();
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), url,
                    new String(body.toByteArray(), StandardCharsets.UTF_8)));
        }
        Object[] answer = answers.get(exchange.getRequestURI().getPath());
        int status = answer == null ? 404 : (Integer) answer[0];
        byte[] out = (answer == null ? "" : (String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
