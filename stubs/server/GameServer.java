/*
 * Stand-in for the game's server, which is not part of this repository. It answers the game's
 * two requests on 127.0.0.1 (the address in the string resource game_server) from its arguments:
 *   GET /update     the latest version name and its download page, one a line
 *   GET /promotion  a promotion's title and link, one a line, or an empty body for none
 * Run it as: java stubs/server/GameServer.java PORT VERSION DOWNLOAD_PAGE [TITLE LINK]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameServer {
    public static void main(String[] args) throws IOException {
        if (args.length != 3 && args.length != 5) {
            System.err.println("usage: java stubs/server/GameServer.java PORT VERSION DOWNLOAD_PAGE [TITLE LINK]");
            System.exit(2);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        answer(server, "/update", args[1] + "\n" + args[2] + "\n");
        answer(server, "/promotion", args.length == 5 ? args[3] + "\n" + args[4] + "\n" : "");
        server.start();
        System.out.println("game server: listening on 127.0.0.1:" + args[0]);
    }

    private static void answer(HttpServer server, String path, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            System.out.println("game server: " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
