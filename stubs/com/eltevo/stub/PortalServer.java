/*
 * Stand-in for the portal's app server (the HTTP API under AppContext.baseUrl and baseloginUrl,
 * the tab web pages and the push web registration). A loopback HTTP server on a free port; it
 * answers from the data it holds and keeps what it receives.
 */
package com.eltevo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PortalServer {

    /** Today's weather: Icon (0..31), MinTemperature, MaxTemperature, Link. */
    public static final JSONObject weather = new JSONObject();
    /** The latest release of the app: Id, Version (version code), ForceUpdate, DownloadURL, AppUpdateContentList. */
    public static final JSONObject release = new JSONObject();
    /** The menu modules and the picture news, as the server's editors left them. */
    public static final JSONArray menus = new JSONArray();
    public static final JSONArray pictureNews = new JSONArray();
    /** What the server received: feedback, device visits, request logs and push registrations. */
    public static final List<JSONObject> feedback = new ArrayList<>();
    public static final List<JSONObject> deviceLog = new ArrayList<>();
    public static final List<JSONObject> requestLog = new ArrayList<>();
    public static final List<Map<String, String>> pushUsers = new ArrayList<>();
    /** Files offered under /download/: name to content. */
    public static final Map<String, byte[]> files = new HashMap<>();
    /**
     * Users of the login API: name to password (its MD5, as the app sends it), third-party ids to
     * names, and the mobile office page of each user who has one.
     */
    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, String> thirdIds = new HashMap<>();
    private static final Map<String, String> offices = new HashMap<>();
    /** The login page: its form goes to the login API. */
    private static final String LOGIN_PAGE = "<html><head><title>用户登录</title></head><body>"
            + "<form action=\"/LoginApi/UserLogin\" method=\"get\">用户名 <input name=\"username\"><br>"
            + "密码 <input name=\"psd\" type=\"password\"><br><input type=\"submit\" value=\"登录\"></form></body></html>";

    private static String address;

    /** Starts the server once per run; gives its host:port. */
    public static synchronized String start() {
        if (address != null) {
            return address;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            address = "127.0.0.1:" + server.getAddress().getPort();
            fill("http://" + address);
            server.createContext("/", PortalServer::handle);
            server.start();
            return address;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(String base) throws JSONException {
        weather.put("Icon", "1").put("MinTemperature", "8").put("MaxTemperature", "15")
                .put("Link", base + "/web/weather.html");
        release.put("Id", 1).put("Version", "1").put("ForceUpdate", false)
                .put("DownloadURL", base + "/download/shmh.apk").put("AppUpdateContentList", new JSONArray());
        String[] titles = {"办事指南", "便民服务", "新闻动态", "意见反馈"};
        String[] pages = {"guide", "service", "news", "ysyjfk"};
        for (int i = 0; i < titles.length; i++) {
            menus.put(new JSONObject().put("Id", i + 1).put("Title", titles[i]).put("Sequence", i + 1)
                    .put("ModuleURL", i == 3 ? pages[i] : base + "/web/" + pages[i] + ".html")
                    .put("MenuIconURL", "").put("ShowInMainScreen", true).put("Deleted", false)
                    .put("MenuVersion", "1"));
        }
        pictureNews.put(new JSONObject().put("Id", 1).put("Title", "闵行新闻").put("PictureURL", "")
                .put("DetailURL", base + "/web/news.html"));
        files.put("shmh.apk", "stand-in release of the app".getBytes(StandardCharsets.UTF_8));
        users.put("zhangsan", "e10adc3949ba59abbe56e057f20f883e"); // 123456
        users.put("lisi", "e10adc3949ba59abbe56e057f20f883e");
        offices.put("zhangsan", base + "/web/office.html");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/WebService/")) {
                api(exchange, name, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            } else if (path.startsWith("/LoginApi/")) {
                send(exchange, 200, "application/json", login(name, query(exchange.getRequestURI().getRawQuery())).toString());
            } else if (path.startsWith("/BBPushWeb/")) {
                Map<String, String> user = query(body);
                if ("DiscardUser".equals(query(exchange.getRequestURI().getRawQuery()).get("m"))) {
                    pushUsers.removeIf(u -> u.get("devid").equals(user.get("devid")) && u.get("appid").equals(user.get("appid")));
                } else {
                    pushUsers.add(user);
                }
                send(exchange, 200, "text/plain", "ok");
            } else if (path.startsWith("/download/") && files.containsKey(name)) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
                send(exchange, 200, "application/octet-stream", files.get(name));
            } else if (path.equals("/web/login.html")) {
                send(exchange, 200, "text/html", LOGIN_PAGE);
            } else if (path.startsWith("/web/") || path.startsWith("/cmd/")) {
                send(exchange, 200, "text/html", "<html><head><title>" + name + "</title></head><body>" + name + "</body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    /** The JSON API: every answer is the envelope {code, reason, stacktrace, result}. */
    private static void api(HttpExchange exchange, String method, JSONObject in) throws IOException, JSONException {
        Object result = JSONObject.NULL;
        int code = 200;
        switch (method) {
            case "GetTodayWeather": result = weather; break;
            case "CheckUpdateVersion": result = release; break;
            case "GetMenuFullList": result = menus; break;
            case "GetPictureNews": result = pictureNews; break;
            case "AddFeedback": feedback.add(in); break;
            case "DeviceLog": deviceLog.add(in); break;
            case "WriteRequestLog": requestLog.add(in); break;
            default: code = 404;
        }
        JSONObject envelope = new JSONObject().put("code", code).put("reason", code == 200 ? "" : "no method " + method)
                .put("stacktrace", "").put("result", result);
        send(exchange, 200, "application/json", envelope.toString());
    }

    /** The login API: {status, msg[, user]}; status 0 is success. */
    private static JSONObject login(String method, Map<String, String> q) throws JSONException {
        String user = q.get("username"), psd = q.get("psd"), third = q.get("causerid");
        boolean known = user != null && users.containsKey(user);
        boolean right = known && users.get(user).equals(psd);
        switch (method) {
            case "UserRegister":
            case "ThirdRegisterPhone":
                if (known) return answer(1, "用户已存在");
                users.put(user, psd);
                if (third != null) thirdIds.put(third, user);
                return answer(0, "注册成功");
            case "UserLogin":
                return right ? withUser(answer(0, "登录成功"), user) : answer(1, "用户名或密码错误");
            case "ThirdLogin":
                if (thirdIds.containsKey(third)) return withUser(answer(0, "登录成功"), thirdIds.get(third));
                return answer(2, "请绑定手机").put("causerid", third);
            case "ThirdBinDingPhone":
                if (!known) return answer(2, "用户不存在");
                if (!right) return answer(1, "密码错误");
                thirdIds.put(third, user);
                return answer(0, "绑定成功");
            case "IsUser":
                return known ? answer(0, "用户已存在") : answer(1, "用户不存在");
            case "SendMsg":
                return answer(0, "验证码已发送");
            case "UpdatePassword":
                if (!right) return answer(1, "密码错误");
                users.put(user, q.get("newpsd"));
                return answer(0, "修改成功");
            case "FoundPassword":
                if (!known) return answer(1, "用户不存在");
                users.put(user, psd);
                return answer(0, "密码已重置");
            default:
                return answer(3, "no method " + method);
        }
    }

    private static JSONObject answer(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONObject withUser(JSONObject answer, String user) throws JSONException {
        String guid = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
        return answer.put("user", new JSONObject().put("username", user).put("guid", guid)
                .put("isydbg", offices.containsKey(user)).put("ydbgurl", offices.getOrDefault(user, "")).put("accountUID", guid));
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
