// Stand-in for the statistics server that app.game.Analytics posts to (http://stats.example/stat/):
// a loopback HTTP server on the JDK's com.sun.net.httpserver. It keeps every form it gets and
// answers "send_every:<n>", the one reply line the app reads. Start it on its own with
//   java stubs/stats/StatsServer.java [port, default 8765] [send_every, default 20]
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatsServer {
  /** The forms received, oldest first, each as field name -> value. */
  public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  /** Listens on 127.0.0.1:port (0 = any free port) and answers every post with send_every. */
  public StatsServer(int port, int sendEvery) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/stat/", exchange -> {
      Map<String, String> form = new TreeMap<>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
      forms.add(form);
      System.out.println("stats received: " + form);
      byte[] reply = ("send_every:" + sendEvery + "\n").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
  }

  /** The address to point the app at (Analytics.statsUrl, or -Dstats.url=...). */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/stat/";
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    StatsServer s = new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
        args.length > 1 ? Integer.parseInt(args[1]) : 20);
    System.out.println("stats server listening at " + s.url());
  }
}
