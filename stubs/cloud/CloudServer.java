// Stand-in for the SDK's cloud backend (a server that can't be had here): a small HTTP server on
// 127.0.0.1 that checks the app's key and secret, keeps and prints the events and instances it
// receives, answers an instance with its segments and serves the proximity data of a JSON file.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {

  private final HttpServer _server;
  private final String _authorization;
  private final JSONObject _data;
  private final List<JSONObject> _events = new CopyOnWriteArrayList<>();
  private final Map<String, JSONObject> _instances = new ConcurrentHashMap<>();

  /**
   * Starts the server on 127.0.0.1 at the port (0 for any free one).
   *
   * @param data places, zones, beacons, experiences and segments ({"name", "tag"}).
   */
  public CloudServer(int port, String appKey, String appSecret, JSONObject data) throws IOException {
    _authorization = "Basic " + Base64.getEncoder()
        .encodeToString((appKey + ":" + appSecret).getBytes(StandardCharsets.UTF_8));
    _data = data;
    _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    _server.createContext("/", this::handle);
    _server.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + _server.getAddress().getPort();
  }

  public List<JSONObject> getEvents() {
    return _events;
  }

  public Map<String, JSONObject> getInstances() {
    return _instances;
  }

  public void stop() {
    _server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    if (!_authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      reply(exchange, 401, "{\"error\":\"unauthorized\"}");
      return;
    }
    try {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if ("POST".equals(method) && "/events".equals(path)) {
        JSONArray events = new JSONObject(body).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
          _events.add(events.getJSONObject(i));
          System.out.println("cloud: event " + events.getJSONObject(i));
        }
        reply(exchange, 200, new JSONObject().put("accepted", events.length()).toString());
      } else if ("PUT".equals(method) && path.startsWith("/instances/")) {
        JSONObject instance = new JSONObject(body);
        _instances.put(instance.getString("id"), instance);
        System.out.println("cloud: instance " + instance);
        reply(exchange, 200, new JSONObject().put("segments", segmentsOf(instance)).toString());
      } else if ("GET".equals(method) && "/proximity".equals(path)) {
        reply(exchange, 200, _data.toString());
      } else {
        reply(exchange, 404, "{\"error\":\"not found\"}");
      }
    } catch (JSONException e) {
      reply(exchange, 400, "{\"error\":\"invalid json\"}");
    }
  }

  /**
   * @return the names of the segments whose tag the instance carries.
   */
  private JSONArray segmentsOf(JSONObject instance) throws JSONException {
    JSONArray names = new JSONArray();
    JSONArray segments = _data.optJSONArray("segments");
    JSONObject tags = instance.optJSONObject("tags");
    for (int i = 0; segments != null && tags != null && i < segments.length(); i++) {
      if (tags.has(segments.getJSONObject(i).getString("tag"))) {
        names.put(segments.getJSONObject(i).getString("name"));
      }
    }
    return names;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * Arguments: port, app key, app secret, data file.
   */
  public static void main(String[] args) throws Exception {
    JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
    CloudServer server = new CloudServer(Integer.parseInt(args[0]), args[1], args[2], data);
    System.out.println("MOCA cloud stand-in listening on " + server.getUrl());
  }
}
