// Stand-in for the AppStream cloud gateway (a server that can't be had here), on 127.0.0.1.
// A request with a "url" parameter, as CachedRequester sends them, is forwarded to that url with
// its method, headers and body, and the answer comes back with its status, headers and body.
// Any other request is for the app's own content: it is answered with the file at its path in the
// documents folder (home.json for the folder itself), and what was posted is logged.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GatewayServer {

    public static HttpServer start(int port, final File documents) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String url = urlParameter(exchange.getRequestURI().getRawQuery());
                if (url != null) {
                    forward(exchange, url, body);
                } else {
                    serve(exchange, documents, body);
                }
            }
        });
        // Several threads, since the gateway forwards to its own content too.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static String urlParameter(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("url=")) {
                    return URLDecoder.decode(parameter.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void forward(HttpExchange exchange, String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            for (String value : header.getValue()) {
                connection.addRequestProperty(header.getKey(), value);
            }
        }
        if (body.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        InputStream answer = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getKey().equalsIgnoreCase("Transfer-Encoding")
                    && !header.getKey().equalsIgnoreCase("Content-Length")) {
                exchange.getResponseHeaders().put(header.getKey(), header.getValue());
            }
        }
        send(exchange, status, answer == null ? new byte[0] : answer.readAllBytes());
    }

    private static void serve(HttpExchange exchange, File documents, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (body.length > 0) {
            System.out.println("Gateway: " + exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8));
        }
        File file = new File(documents, path);
        if (file.isDirectory()) {
            file = new File(file, "home.json");
        }
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().add("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().add("Cache-Control", "max-age=86400");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
