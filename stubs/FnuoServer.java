/*
 * Stand-in for the app's server (not the real one): a small HTTP server written from the app's
 * own requests. It answers the form POSTs of every screen from the data file
 * stubs/fnuo-data.txt and serves stubs/pic.png as the picture of every row and user that has one.
 * Posted comments are kept in memory, so the next comment page shows them.
 * By hand, from the project root: java stubs/FnuoServer.java 8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class FnuoServer {
    static final int PAGE_SIZE = 3;
    final List<String[]> items = new ArrayList<>(), comments = new ArrayList<>(), users = new ArrayList<>();
    String[] version, top;
    HttpServer server;

    public FnuoServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "version": version = f; break;
                case "top": top = f; break;
                case "user": users.add(f); break;
                case "item": items.add(f); break;
                case "comment": comments.add(f); break;
                default: throw new IOException("unknown line: " + line);
            }
        }
    }

    /** Listens on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new FnuoServer("stubs/fnuo-data.txt").start(Integer.parseInt(args[0]));
        System.out.println("server stand-in on http://127.0.0.1:" + port + "/");
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String contentType = "application/json; charset=UTF-8";
        if (ex.getRequestURI().getPath().endsWith(".png")) {
            body = Files.readAllBytes(Paths.get("stubs/pic.png"));
            contentType = "image/png";
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            body = answer(form, "http://" + ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(Map<String, String> form, String base) {
        String type = form.getOrDefault("type", "");
        int page;
        try {
            page = Integer.parseInt(form.getOrDefault("pageno", "1"));
        } catch (NumberFormatException e) {
            return error("bad pageno");
        }
        switch (type) {
            case "update":
                if (version[1].equals(form.get("version"))) return json("point_out", "noUpdate");
                return json("point_out", "update", "url", base + "/download/app.apk", "version", version[1], "content", version[2]);
            case "toptype":
                return json("point_out", "toptype", "flag", top[1], "pid", top[2]);
            case "dianping":
            case "dianpingsearch": {
                String cid = type.equals("dianping") ? form.get("cid") : null, keyword = form.get("keyword");
                Predicate<String[]> match = cid != null ? row -> row[1].equals(cid)
                        : row -> keyword != null && !keyword.isEmpty() && row[4].contains(keyword);
                List<String> rows = new ArrayList<>();
                for (String[] row : items) {
                    if (match.test(row)) {
                        rows.add(json("num_iid", row[2], "shop_type", row[3], "title", row[4],
                                "pic_url", row[5].equals("1") ? base + "/pic.png" : "", "promotion_price", row[6],
                                "like_num", row[7], "comment_num", String.valueOf(commentsOf(row[2]).size()),
                                "intro", row[8], "comment", row[9]));
                    }
                }
                return page(rows, page);
            }
            case "dplist":
            case "17": {
                List<String> rows = new ArrayList<>();
                for (String[] c : commentsOf(form.get("id"))) {
                    rows.add(comment(c, base));
                }
                return page(rows, page);
            }
            case "login":
                return user(form) == null ? error("用户名或密码错误") : json("point_out", "login");
            case "addcomment": {
                String[] user = user(form);
                String text = form.getOrDefault("context", "");
                if (user == null) return error("请先登录");
                if (text.isEmpty()) return error("评论内容不能为空");
                String[] c = {"comment", form.get("id"), user[3], String.valueOf(System.currentTimeMillis() / 1000), text};
                comments.add(c);
                return comment(c, base);
            }
            default:
                return error("unknown type: " + type);
        }
    }

    /** The item's comments, newest first. */
    List<String[]> commentsOf(String id) {
        List<String[]> found = new ArrayList<>();
        for (String[] c : comments) {
            if (c[1].equals(id)) found.add(c);
        }
        found.sort(Comparator.comparingLong((String[] c) -> Long.parseLong(c[3])).reversed());
        return found;
    }

    String[] user(Map<String, String> form) {
        for (String[] u : users) {
            if (u[1].equals(form.get("username")) && u[2].equals(form.get("password"))) return u;
        }
        return null;
    }

    static String comment(String[] c, String base) {
        return json("user_nick", c[2], "user_pic", base + "/pic.png", "context", c[4], "date", c[3]);
    }

    static String page(List<String> rows, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return "[" + String.join(",", rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size()))) + "]";
    }

    static String error(String reason) {
        return json("error", reason);
    }

    static String json(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\').append(ch);
            else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
            else out.append(ch);
        }
        return out.append('"').toString();
    }
}
