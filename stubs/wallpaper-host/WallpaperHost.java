/*
 * Stand-in for the wallpaper server that AppPreferences.baseUrl names: serves this folder (the
 * feed SunsetWallpaper.json and the images that it lists) over HTTP on 127.0.0.1. Tests and the
 * start point AppPreferences.baseUrl at it.
 */
package wallpaperhost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class WallpaperHost {

    public static final File FOLDER = new File("stubs/wallpaper-host");

    // Port 0 takes a free port; the base URL to use is "http://127.0.0.1:" + port + "/".
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(FOLDER, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
