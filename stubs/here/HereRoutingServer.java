package here;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the HERE routing server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers calculateroute.json with the walking distance between waypoint0 and
 * waypoint1 (geo!lat,lon), taken as the great-circle metres. It gives a body with no route when
 * a waypoint is missing or unreadable, or when the two are over 50 km apart.
 */
public class HereRoutingServer {
    static final double MAX_WALK = 50000;

    /** Starts the server on the given port of 127.0.0.1 (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/routing/7.2/calculateroute.json", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(String query) {
        double[] from = waypoint(query, "waypoint0"), to = waypoint(query, "waypoint1");
        if (from == null || to == null) return "{\"response\":{}}";
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2);
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(h));
        if (metres > MAX_WALK) return "{\"response\":{}}";
        return "{\"response\":{\"route\":[{\"summary\":{\"distance\":" + Math.round(metres) + "}}]}}";
    }

    /** The latitude and longitude of a geo!lat,lon parameter, or null when it is missing or unreadable. */
    private static double[] waypoint(String query, String name) {
        if (query == null) return null;
        for (String parameter : query.split("&")) {
            if (!parameter.startsWith(name + "=geo!")) continue;
            String[] latLon = parameter.substring(name.length() + 5).split(",");
            try {
                return new double[]{Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])};
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
        return null;
    }
}
