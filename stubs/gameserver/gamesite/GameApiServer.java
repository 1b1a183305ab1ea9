/*
 * Stand-in for the game's API server (http://api.gamesite.example/api/...), which can't be had here.
 * A JDK HttpServer on 127.0.0.1 keeping accounts, openid bindings and orders in memory, answering in
 * the shapes MainActivity reads. Tests and the start command run it in-process and point
 * http.proxyHost / http.proxyPort at it (useAsProxy); it prints each request.
 */
package gamesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameApiServer {
    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> bodies = new ArrayList<>();
    private int counter;
    /** how many of the next yybyxbnotify requests answer 611 (deduction failed) */
    public int notifyFailures;

    public GameApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends the JVM's plain-http traffic, so the app's requests to api.gamesite.example, here. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** The body of the last request to path, or null when none came. */
    public synchronized JSONObject lastRequest(String path) {
        int i = paths.lastIndexOf(path);
        return i < 0 ? null : bodies.get(i);
    }

    public synchronized int requestCount(String path) {
        int n = 0;
        for (String p : paths) {
            n += p.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Binds openid to username, as a sign-in of that account would. */
    public synchronized void bind(String openid, String username) {
        bindings.put(openid, username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[game-api] " + exchange.getRequestMethod() + " " + path + " " + body);
        String answer;
        try {
            answer = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
        } catch (JSONException e) {
            answer = "{\"errno\":0,\"message\":\"" + e.getMessage() + "\",\"data\":null,\"statusCode\":400}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject req) throws JSONException {
        paths.add(path);
        bodies.add(req);
        switch (path) {
            case "/api/app/quickLogin": {
                String username = req.optString("username");
                String token = tokens.get(username);
                if (token != null && !token.equals(req.optString("token"))) {
                    return reply(0, "登陆已失效", null, 401);
                }
                return ok(account(username.isEmpty() ? "guest" + (++counter) : username));
            }
            case "/api/appsdk/login": {
                String openid = req.getString("openid");
                String bound = bindings.get(openid);
                if (bound == null) {
                    bound = req.getString("username");
                    bindings.put(openid, bound);
                } else if (!bound.equals(req.optString("username")) && !req.has("logbind")) {
                    return reply(0, "该账号已被绑定", null, 109);
                }
                return ok(account(bound));
            }
            case "/api/app/login": {
                String bound = bindings.get(req.getString("openid"));
                return bound == null ? reply(0, "账号未绑定", null, 404) : ok(account(bound));
            }
            case "/api/appsdk/createorder": {
                String orderNo = "NO" + System.currentTimeMillis() + (++counter);
                JSONObject order = new JSONObject(req.toString()).put("order_no", orderNo).put("status", 2);
                orders.put(orderNo, order);
                return ok(new JSONObject().put("order_no", orderNo));
            }
            case "/api/appsdk/getorder": {
                JSONObject order = orders.get(req.getString("order_no"));
                return order == null ? reply(0, "订单不存在", null, 404) : ok(order);
            }
            case "/api/appsdk/yybyxbnotify":
                if (notifyFailures > 0) {
                    notifyFailures--;
                    return reply(0, "扣款失败", null, 611);
                }
                return ok(null);
            case "/api/app/uploadDeviceInfo":
                return ok(null);
            default:
                return reply(0, "not found", null, 404);
        }
    }

    /** A fresh api_token for username, which from now on is the only one it takes. */
    private JSONObject account(String username) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(username, token);
        return new JSONObject().put("api_token", token).put("username", username).put("logbind", 0).put("roletype", 0);
    }

    private JSONObject ok(JSONObject data) throws JSONException {
        return reply(1001, "success", data, 200);
    }

    private JSONObject reply(int errno, String message, JSONObject data, int statusCode) throws JSONException {
        return new JSONObject().put("errno", errno).put("message", message)
                .put("data", data == null ? JSONObject.NULL : data).put("statusCode", statusCode);
    }
}
