/*
 * Stand-in for the servers the code talks to (ad pings and pages, the notice, redeem, push and
 * event-report servers, third-party trackers): one small local HTTP server. start() points Java's
 * http.proxyHost/http.proxyPort at it, so every http:// URL the code names reaches it unchanged.
 * https:// URLs come through https.proxyHost as a CONNECT; the request inside is read over TLS
 * with the certificate in standin.keystore (for notice.example), which the JVM is set to trust.
 * The caller sets the answer per URL path and reads back the requests it got.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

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

    private final ServerSocket socket;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
    private final List<Request> requests = new ArrayList<Request>();
    private final SSLContext tls;

    private StandInServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin/standin.keystore")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keys);
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
    }

    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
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
                if (pathOf(r.url).equals(path)) found.add(r);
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

    /** The URL's path; "/" for a URL with none, such as "http://host". */
    private static String pathOf(String url) {
        String path = URI.create(url.replace(" ", "%20")).getPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * One request a connection: "METHOD url HTTP/1.1", headers, a Content-Length body. A CONNECT
     * is answered, and the request inside it, "METHOD /path HTTP/1.1", is served over TLS.
     */
    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String line = readLine(in);
            int length = 0;
            String host = "";
            // Unlike an HTTP/1.1 server, which must also accept chunked request bodies, only a
            // Content-Length header sets the body size; without one the body is read as empty.
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (header.toLowerCase().startsWith("host:")) {
                    host = header.substring(5).trim();
                }
            }
            if (line.startsWith("CONNECT ")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                // Every host reached through a CONNECT gets the same certificate from the
                // keystore, unlike real servers, which each present their own.
                SSLSocket inner = (SSLSocket) tls.getSocketFactory().createSocket(s, null, false);
                inner.setUseClientMode(false);
                serve(inner);
                return;
            }
            byte[] body = new byte[length];
            in.readFully(body);
            String url = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            if (s instanceof SSLSocket) url = "https://" + host + url;
            synchronized (requests) {
                requests.add(new Request(line.substring(0, line.indexOf(' ')), url,
                        new String(body, StandardCharsets.UTF_8)));
            }
            // Unlike a real server, the answer depends only on the URL path: the host, query
            // string and method are ignored, so the same path on two hosts shares one answer.
            Object[] answer = answers.get(pathOf(url));
            int status = answer == null ? 404 : (Integer) answer[0];
            byte[] out = (answer == null ? "" : (String) answer[1]).getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            // Each connection carries one request and is closed after the reply, whereas a real
            // server may keep it open for further requests.
            os.write(("HTTP/1.1 " + status + " Stand-in\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            // a broken connection is the client's business
        }
    }
}
