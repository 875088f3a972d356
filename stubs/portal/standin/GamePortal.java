// Stand-in for the maker's game portal, which is not rebuilt here: a small HTTP server on a free
// loopback port that answers a POST to /game/sdkGameFuncBall with the reply it is given, by default
// game_portal.json beside this file. Not part of the library.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GamePortal implements AutoCloseable {
    private final HttpServer server;
    public volatile int status = 200;
    public volatile String reply;
    public volatile String lastRequest;

    public GamePortal(String reply) throws IOException {
        this.reply = reply;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game/sdkGameFuncBall", exchange -> {
            lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = this.reply.getBytes(StandardCharsets.UTF_8);
            boolean post = "POST".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(post ? status : 405, body.length == 0 || !post ? -1 : body.length);
            if (post && body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public static String defaultReply() throws IOException {
        try (InputStream in = GamePortal.class.getResourceAsStream("game_portal.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/game/sdkGameFuncBall";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
