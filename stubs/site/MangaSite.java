/*
 * Stand-in for the manga site that the app reads (its manga list page), which can't be reached
 * here. An HTTP server on 127.0.0.1 that answers GET /manga with the list page, built from a data
 * file of "title<TAB>link" lines (stubs/site/mangas.tsv), and 404 for any other path. The app's
 * URL stays as written: useAsProxy() points the JVM's HTTP proxy settings at this server.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class MangaSite {
    public static final Path DATA = Paths.get("stubs/site/mangas.tsv");

    private final HttpServer mServer;
    private final Path mData;

    public MangaSite(Path data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod()) && "/manga".equals(exchange.getRequestURI().getPath())) {
            body = listPage().getBytes(StandardCharsets.UTF_8);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String listPage() throws IOException {
        StringBuilder page = new StringBuilder("<html><body><div class=\"mangalist\"><ul class=\"az\">\n");
        for (String line : Files.readAllLines(mData, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 2) {
                page.append("<li><a href=\"").append(escape(fields[1])).append("\">")
                        .append(escape(fields[0])).append("</a></li>\n");
            }
        }
        return page.append("</ul></div></body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
