// Stand-in for the live-video media server (it can't be had): only its bandwidthdetection web app, which
// R5BandwidthDetection measures against. GET /bandwidthdetection/detect sends a block of data and POST
// takes the request body. It listens on 127.0.0.1:5080 by default (R5BandwidthDetection always uses port
// 5080); the address and port are settable.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaServer {

    static final String PATH = "/bandwidthdetection/detect";
    /** Bytes sent for one download: 1 MiB of ASCII, so one byte per character read. */
    static final int DOWNLOAD_SIZE = 1 << 20;

    private static final byte[] DATA = new byte[DOWNLOAD_SIZE];

    static {
        Arrays.fill(DATA, (byte) 'x');
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private MediaServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(PATH, this::detect);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on host:port (port 0 picks a free one). */
    public static MediaServer start(String host, int port) throws IOException {
        return new MediaServer(host, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void detect(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, DATA.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(DATA);
                }
            } else if ("POST".equals(exchange.getRequestMethod())) {
                long received = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = exchange.getRequestBody()) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        received += n;
                    }
                }
                byte[] answer = ("{\"received\":" + received + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** Usage: MediaServer [port [host]]; defaults 5080 and 127.0.0.1. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        MediaServer server = start(host, port);
        System.out.println("Media server stand-in: http://" + host + ":" + server.port() + PATH);
    }
}
