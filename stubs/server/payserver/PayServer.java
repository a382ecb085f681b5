// Stand-in for the game's pay server (miz_login.jsp and wx_do.jsp), which can't be had here: a small
// HTTP server on loopback for the tests and the start. It is a billing and sign-in service, so every
// user is unpaid until a test's own call to markPaid says otherwise.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayServer {

    private static final Pattern FIELD = Pattern.compile("(\\w+)\\s*:\\s*'([^']*)'");
    private final HttpServer server;
    private final Set<String> paidUsers = ConcurrentHashMap.newKeySet();
    private final Map<String, String> validDates = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PayServer start() throws IOException {
        return new PayServer();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mkapi/";
    }

    /** Marks a user, by device id or openid, as paid. */
    public void markPaid(String user) {
        paidUsers.add(user);
    }

    public void reset() {
        paidUsers.clear();
        validDates.clear();
        requests.clear();
    }

    /** The query and body fields of each request with this Action, oldest first. */
    public List<Map<String, String>> requests(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (action.equals(request.get("Action"))) found.add(request);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        String body = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Matcher m = FIELD.matcher(body);
        while (m.find()) fields.put(m.group(1), m.group(2));
        requests.add(fields);

        String answer = answer(exchange.getRequestURI().getPath(), fields);
        byte[] bytes = (answer == null ? "unknown request" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> f) {
        String action = String.valueOf(f.get("Action"));
        if (path.endsWith("/wx_do.jsp") && action.equals("wxprepayiii")) return prepay(f);
        if (!path.endsWith("/miz_login.jsp")) return null;
        String user = f.getOrDefault("openid", "").isEmpty() ? f.get("deviceid") : f.get("openid");
        switch (action) {
            case "getstatus":
                return isPaid(f.get("deviceid")) || isPaid(f.get("openId")) ? "1" : "0";
            case "payqry":
                return isPaid(f.get("deviceid")) ? "1" : "0";
            case "payok":
                return "1";
            case "loginback":
                return f.getOrDefault("openid", "").isEmpty() ? "0" : "1";
            case "setValiddate":
                String date = LocalDate.now().plusMonths(Integer.parseInt(f.get("month"))).toString();
                validDates.put(user + "|" + f.get("pkg"), date);
                return date;
            case "getValiddate":
                return validDates.getOrDefault(user + "|" + f.get("pkg"), "");
            default:
                return null;
        }
    }

    private String prepay(Map<String, String> f) {
        try {
            String order = f.get("orderNum");
            if (order == null || order.isEmpty() || f.get("totalPrice") == null) {
                return new JSONObject().put("desc", "orderNum and totalPrice are required").toString();
            }
            JSONObject json = new JSONObject().put("stateCode", "0");
            if ("NATIVE".equals(f.get("trade_type"))) {
                return json.put("desc", "weixin://wxpay/bizpayurl?pr=" + order).toString();
            }
            JSONObject data = new JSONObject()
                    .put("appId", f.get("appid"))
                    .put("partnerId", f.get("partnerid"))
                    .put("prepayId", "wx" + order.replaceAll("\\W", ""))
                    .put("nonceStr", UUID.randomUUID().toString().replace("-", ""))
                    .put("packageValue", "Sign=WXPay");
            return json.put("data", data).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isPaid(String user) {
        return user != null && paidUsers.contains(user);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
