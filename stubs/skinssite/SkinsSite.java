// Working replacement of the Braroro skins site over a folder of <nick>.png and <nick>.slim.png skins.
package skinssite;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public class SkinsSite {
    public static HttpServer start(final Path folder) throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            int status = path.startsWith("/skins/") ? 404 : 200;
            byte[] body = "{\"skin\":null}".getBytes();
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
                for (final Path file : files) {
                    final String name = file.getFileName().toString();
                    final byte[] bytes = Files.readAllBytes(file);
                    final String id = HexFormat.of().formatHex(md5.digest(bytes));
                    if (path.equals("/api/skins/" + name.replaceFirst("(\\.slim)?\\.png$", ""))) {
                        body = ("{\"skin\":\"/skins/" + id + ".png\",\"model\":\"" + (name.endsWith(".slim.png") ? "slim" : "wide") + "\"}").getBytes();
                    } else if (path.equals("/skins/" + id + ".png")) {
                        status = 200;
                        body = bytes;
                    }
                }
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("braroro.site", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
