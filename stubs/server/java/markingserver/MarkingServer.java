/*
 * Stand-in for the app's marking server, which cannot be had here (see shared/PROTOCOL.md).
 * A small HTTP server on 127.0.0.1 that loads seed.json beside it, keeps that data in memory,
 * changes it through the calls and computes every reply from it. It reads plain sockets because
 * the app posts to "//<eventAction>", a request target that com.sun.net.httpserver does not route.
 */
package markingserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's JSON protocol from seed data kept in one JSONObject. The constructor turns
 * each seed paper's answers and marks into items with tacmid = tacuid × 100 + position, so paper
 * 1201's first item is 120101, and computes the paper's total. One executor thread then accepts
 * connections one after another. serve reads the request line, the headers and a Content-Length
 * body, and passes each POST to the synchronized handle, which parses the envelope and lets
 * dispatch branch on eventType. Every reply carries status, msg, params, values and extObjs, and
 * calls that hand out or mark papers change the shared data that getData returns.
 */
public class MarkingServer {
    private static final String OK = "操作成功";

    private final JSONObject data;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Loads the seed, binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public MarkingServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = MarkingServer.class.getResourceAsStream("/markingserver/seed.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            for (JSONObject paper : all("papers")) {
                JSONArray answers = paper.getJSONArray("answers"), marks = paper.optJSONArray("marks");
                JSONArray items = new JSONArray();
                for (int i = 0; i < answers.length(); i++)
                    items.put(new JSONObject().put("tacmid", paper.getInt("tacuid") * 100 + i + 1)
                            .put("stuanswer", answers.getString(i)).put("stumark", marks == null ? "" : marks.getString(i)));
                paper.remove("answers");
                paper.remove("marks");
                paper.put("items", items).put("user", paper.optString("user")).put("reason", paper.optString("reason"))
                        .put("validsta", paper.optString("validsta"));
                if (!paper.has("qtusers"))
                    paper.put("qtusers", new JSONObject());
                recompute(paper);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    serve(serverSocket.accept());
                } catch (IOException | RuntimeException e) {
                    // closed by stop(), or a client that went away or sent no proper request
                }
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
            executor.shutdown();
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            // stopping anyway
        }
    }

    /** The live in-memory state. */
    public JSONObject getData() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        MarkingServer server = new MarkingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("MarkingServer listening on 127.0.0.1:" + server.getPort());
    }

    private void serve(Socket socket) throws IOException {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            int length = 0;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in))
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:"))
                    length = Integer.parseInt(header.substring(15).trim());
            byte[] body = new byte[length];
            for (int n = 0, r; n < length; n += r)
                if ((r = in.read(body, n, length - n)) < 0)
                    break;
            boolean post = requestLine != null && requestLine.startsWith("POST ");
            byte[] reply = (post ? handle(new String(body, StandardCharsets.UTF_8)) : "Not Found").getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + (post ? "200 OK" : "404 Not Found") + "\r\nContent-Type: "
                    + (post ? "application/json;charset=UTF-8" : "text/plain") + "\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
        }
    }

    /** Answers one request body, dispatched on its eventType. */
    synchronized String handle(String body) {
        String eventType = "";
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(body);
            eventType = request.optString("eventType");
            JSONObject params = request.optJSONObject("params");
            JSONArray extObjs = request.optJSONArray("extObjs");
            reply = dispatch(eventType, params == null ? new JSONObject() : params, extObjs == null ? new JSONArray() : extObjs);
        } catch (Exception e) {
            reply = reply(false, "服务端处理出错：" + e.getMessage());
        }
        try {
            reply.put("eventType", eventType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    private JSONObject dispatch(String eventType, JSONObject p, JSONArray ext) throws Exception {
        JSONObject r = reply(true, OK), out = r.getJSONObject("params");
        JSONArray values = r.getJSONArray("values");
        switch (eventType) {
            case "load_android_splash": {
                int code = data.getInt("splashcode");
                if (String.valueOf(code).equals(p.optString("splashCode")))
                    return r.put("msg", "N");
                values.put(new JSONObject().put("splashBitmap", image("S/" + code)).put("splashCode", code));
                return r.put("msg", "Y");
            }
            case "chk_android_version":
                out.put("verisonCode", data.getString("version"));
                return r;
            case "account_login": {
                JSONObject user = find("users", "username", p.optString("userName"));
                if (user == null || !user.getString("password").equals(p.optString("passWord")))
                    return reply(false, "用户名或密码错误");
                out.put("logintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .put("userrealname", user.getString("userrealname")).put("username", user.getString("username"))
                        .put("userid", user.getInt("userid"));
                JSONArray orgids = user.getJSONArray("orgids");
                for (int i = 0; i < orgids.length(); i++)
                    values.put(copy(new JSONObject(), find("orgs", "orgid", orgids.get(i)), "orgid", "orgname"));
                return r;
            }
            case "account_get_permission": {
                JSONObject user = find("users", "userid", p.opt("userid"));
                if (user == null || !user.getString("password").equals(p.optString("password")))
                    return reply(false, "用户名或密码错误");
                for (JSONObject o : all("permissions"))
                    values.put(o);
                return r;
            }
            case "event_get_image": {
                String path = ext.length() > 0 ? ext.getJSONObject(0).optString("path") : "";
                if (imageText(path) == null)
                    return reply(false, "图片不存在：" + path);
                out.put("base64Str", image(path));
                return r;
            }
            case "event_get_examplan": {
                JSONObject user = find("users", "userid", p.opt("userid"));
                JSONArray orgids = user == null ? new JSONArray() : user.getJSONArray("orgids");
                for (int i = 0; i < orgids.length(); i++)
                    if (orgids.getString(i).equals(p.optString("orgid")))
                        for (JSONObject tp : all("testpapers"))
                            if (tp.optString("orgid").equals(p.optString("orgid")))
                                values.put(planRow(tp));
                return r;
            }
            case "event_get_progress_students":
                for (JSONObject tp : all("testpapers"))
                    if (tp.optString("orgid").equals(p.optString("orgid")))
                        values.put(planRow(tp));
                return r;
            case "event_get_studentsmark":
                for (JSONObject paper : papers(p.opt("tpid")))
                    if (paper.getString("user").equals(p.optString("username")))
                        values.put(paperRow(paper));
                return r;
            case "event_add_newpaper": {
                JSONObject next = null;
                for (JSONObject paper : papers(p.opt("tpid")))
                    if (next == null && paper.getString("user").isEmpty() && !paper.getString("validsta").equals("30"))
                        next = paper;
                if (next == null) {
                    out.put("ERR", "没有可分配的试卷了");
                    return r;
                }
                next.put("user", p.optString("username")).put("validsta", "10");
                r.put("params", paperRow(next).put("ERR", ""));
                return r;
            }
            case "event_get_alreadymarkingnav": {
                JSONObject paper = find("papers", "tacuid", p.opt("tacuid"));
                if (paper == null)
                    return reply(false, "试卷不存在");
                for (int i = 0; i < paper.getJSONArray("items").length(); i++)
                    values.put(itemRow(paper, i));
                return r;
            }
            case "event_update_mark":
                for (int i = 0; i < ext.length(); i++)
                    saveMark(ext.getJSONObject(i));
                return r;
            case "event_get_obimgpath": {
                if (find("papers", "tacuid", p.opt("tacuid")) == null)
                    return reply(false, "试卷不存在");
                String ids = p.optString("tacuid") + "/" + p.optString("pqno") + "/" + p.optString("qno");
                for (String kind : new String[]{"P", "A"})
                    values.put(new JSONObject().put("title", kind).put("stucomment", kind + "/" + ids)
                            .put("sorepath", image(kind + "/" + ids)));
                return r;
            }
            case "event_get_subimgpath": {
                JSONObject paper = find("papers", "tacuid", p.opt("tacuid"));
                if (paper == null)
                    return reply(false, "试卷不存在");
                for (int i = 0; i < paper.getJSONArray("items").length(); i++) {
                    JSONObject item = itemRow(paper, i);
                    if (item.getString("pqno").equals(p.optString("pqno")))
                        values.put(new JSONObject().put("sorepath",
                                image("A/" + paper.getInt("tacuid") + "/" + item.getString("pqno") + "/" + item.getString("qno"))));
                }
                return r;
            }
            case "event_get_answerpage": {
                JSONObject tp = find("testpapers", "tpid", p.opt("tpid"));
                if (tp == null)
                    return reply(false, "试卷不存在");
                for (int n = 1; n <= tp.getInt("answerpages"); n++)
                    values.put(new JSONObject().put("storepath", image("K/" + tp.getInt("tpid") + "/" + n)));
                return r;
            }
            case "event_update_exception": {
                JSONObject paper = find("papers", "tacuid", p.opt("tacuid"));
                if (paper == null)
                    return reply(false, "试卷不存在");
                paper.put("validsta", "30").put("reason", p.optString("reason"));
                return r;
            }
            case "event_get_qtlist": {
                JSONObject tp = find("testpapers", "tpid", p.opt("tpid"));
                JSONObject user = find("users", "userid", p.opt("userid"));
                if (tp == null || user == null)
                    return reply(false, "试卷或用户不存在");
                List<JSONObject> papers = papers(tp.get("tpid"));
                int marked = 0, nomark = 0, exp = 0;
                for (JSONObject paper : papers) {
                    String validsta = paper.getString("validsta");
                    if (validsta.equals("20"))
                        marked++;
                    else if (validsta.equals("30"))
                        exp++;
                    else
                        nomark++;
                }
                out.put("markedcount", marked).put("nomarkcount", nomark).put("expcount", exp)
                        .put("percent", (marked + nomark == 0 ? 0 : Math.round(marked * 100f / (marked + nomark))) + "%");
                JSONArray qtypes = tp.getJSONArray("qtypes");
                for (int t = 0; t < qtypes.length(); t++) {
                    String type = qtypes.getJSONObject(t).getString("tpqtypeid");
                    int typeMarked = 0, markingnum = 0, qcount = 0;
                    for (JSONObject paper : papers) {
                        List<JSONObject> items = typeItems(paper, type);
                        qcount = items.size();
                        boolean all = true;
                        for (JSONObject item : items)
                            all &= !item.getString("stumark").isEmpty();
                        typeMarked += all ? 1 : 0;
                        String marker = paper.getJSONObject("qtusers").optString(type);
                        if (marker.equals(user.getString("username")) || marker.isEmpty() && !paper.getString("validsta").equals("30"))
                            markingnum++;
                    }
                    values.put(new JSONObject().put("title", qtypes.getJSONObject(t).getString("title"))
                            .put("markedcount", typeMarked).put("total", papers.size()).put("tpid", tp.getInt("tpid"))
                            .put("tpqtypeid", Integer.parseInt(type)).put("markingnum", markingnum).put("qcount", qcount));
                }
                return r;
            }
            case "event_get_qtstudentmark": {
                String type = p.optString("tpqtypeid"), username = p.optString("username");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject paper : papers(p.opt("tpid")))
                    if (paper.getJSONObject("qtusers").optString(type).equals(username))
                        mine.add(paper);
                JSONObject next = mine.isEmpty() ? takeQt(p.opt("tpid"), type, username) : null;
                if (next != null)
                    mine.add(next);
                header(out, mine.isEmpty() ? null : mine.get(0), mine.isEmpty() ? "没有需要评阅的试卷" : OK);
                for (JSONObject paper : mine)
                    for (JSONObject item : typeItems(paper, type))
                        values.put(item);
                return r;
            }
            case "event_update_qtmark": {
                String type = p.optString("tpqtypeid");
                if (p.optInt("update") == 1)
                    for (int i = 0; i < ext.length(); i++)
                        saveMark(ext.getJSONObject(i));
                out.put("optype", p.optInt("optype"));
                if (p.optInt("optype") == -1) {
                    JSONObject next = takeQt(p.opt("tpid"), type, p.optString("username"));
                    header(out, next, next == null ? "没有更多需要评阅的试卷了" : OK);
                    if (next != null)
                        for (JSONObject item : typeItems(next, type))
                            values.put(item);
                } else {
                    header(out, find("papers", "tacuid", p.optInt("currTacuid") != 0 ? p.opt("currTacuid") : p.opt("lastTacuid")), OK);
                }
                return r;
            }
            case "event_get_students": {
                String query = p.optString("querycontent");
                for (JSONObject student : all("students"))
                    if (student.optString("orgid").equals(p.optString("orgid"))
                            && (student.getString("studentname").contains(query) || student.getString("studentno").contains(query)))
                        values.put(new JSONObject(student.toString())
                                .put("orgname", find("orgs", "orgid", student.get("orgid")).getString("orgname")));
                return r;
            }
            default:
                return reply(false, "未知的请求：" + eventType);
        }
    }

    private static JSONObject reply(boolean success, String msg) {
        try {
            return new JSONObject().put("status", success ? "1" : "0").put("msg", msg).put("eventType", "")
                    .put("params", new JSONObject()).put("values", new JSONArray()).put("extObjs", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JSONObject> all(String list) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++)
            rows.add(array.getJSONObject(i));
        return rows;
    }

    private JSONObject find(String list, String key, Object value) throws JSONException {
        for (JSONObject row : all(list))
            if (row.optString(key).equals(String.valueOf(value)))
                return row;
        return null;
    }

    private List<JSONObject> papers(Object tpid) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject paper : all("papers"))
            if (paper.optString("tpid").equals(String.valueOf(tpid)))
                rows.add(paper);
        return rows;
    }

    private static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws JSONException {
        for (String key : keys)
            to.put(key, from.opt(key));
        return to;
    }

    private JSONObject planRow(JSONObject tp) throws JSONException {
        int marked = 0;
        List<JSONObject> papers = papers(tp.get("tpid"));
        for (JSONObject paper : papers)
            marked += paper.getString("validsta").equals("20") ? 1 : 0;
        JSONObject row = copy(new JSONObject(), find("exams", "examid", tp.get("examid")), "examid", "examtitle",
                "exambtime", "exametime", "isabexam", "gradetype", "year", "schoolyear", "gradename");
        copy(row, find("orgs", "orgid", tp.get("orgid")), "orgid", "orgname");
        return copy(row, tp, "lessonid", "lessonname", "tpid", "linid", "sdid").put("paper_count", papers.size())
                .put("marking_count", marked);
    }

    private JSONObject paperRow(JSONObject paper) throws JSONException {
        JSONObject plan = planRow(find("testpapers", "tpid", paper.get("tpid")));
        JSONObject row = copy(new JSONObject(), find("students", "studentid", paper.get("studentid")),
                "studentname", "studentno", "classname");
        copy(row, paper, "tacuid", "stumark", "validsta");
        return copy(row, plan, "examid", "tpid", "lessonid", "linid", "paper_count", "marking_count");
    }

    private JSONObject itemRow(JSONObject paper, int i) throws JSONException {
        JSONObject tp = find("testpapers", "tpid", paper.get("tpid"));
        JSONObject row = copy(new JSONObject(), tp.getJSONArray("items").getJSONObject(i), "pqno", "qno", "title",
                "marktypeid", "marking", "subanswer", "tpqtypeid");
        copy(row, paper.getJSONArray("items").getJSONObject(i), "tacmid", "stumark", "stuanswer");
        return copy(row, paper, "tacuid", "validsta");
    }

    private List<JSONObject> typeItems(JSONObject paper, String type) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < paper.getJSONArray("items").length(); i++) {
            JSONObject row = itemRow(paper, i);
            if (row.optString("tpqtypeid").equals(type))
                rows.add(row);
        }
        return rows;
    }

    /** Gives the user the next paper of the test paper whose items of that question type nobody marks yet. */
    private JSONObject takeQt(Object tpid, String type, String username) throws JSONException {
        for (JSONObject paper : papers(tpid))
            if (paper.getJSONObject("qtusers").optString(type).isEmpty() && !paper.getString("validsta").equals("30")
                    && !typeItems(paper, type).isEmpty()) {
                paper.getJSONObject("qtusers").put(type, username);
                if (paper.getString("validsta").isEmpty())
                    paper.put("validsta", "10");
                return paper;
            }
        return null;
    }

    private void header(JSONObject params, JSONObject paper, String msg) throws JSONException {
        params.put("msg", msg);
        JSONObject student = paper == null ? new JSONObject() : find("students", "studentid", paper.get("studentid"));
        JSONObject tp = paper == null ? new JSONObject() : find("testpapers", "tpid", paper.get("tpid"));
        JSONObject exam = paper == null ? new JSONObject() : find("exams", "examid", tp.get("examid"));
        params.put("gradename", exam.optString("gradename")).put("classname", student.optString("classname"))
                .put("lessonname", tp.optString("lessonname")).put("studentno", student.optString("studentno"))
                .put("studentname", student.optString("studentname"))
                .put("totalmark", paper == null ? "" : paper.getString("stumark"))
                .put("validsta", paper == null ? "" : paper.getString("validsta"));
    }

    /** Stores one {tacmid, stumark, tacuid} and recomputes that paper. */
    private void saveMark(JSONObject mark) throws JSONException {
        JSONObject paper = find("papers", "tacuid", mark.opt("tacuid"));
        if (paper == null)
            return;
        JSONArray items = paper.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).optString("tacmid").equals(mark.optString("tacmid")))
                items.getJSONObject(i).put("stumark", mark.optString("stumark"));
        recompute(paper);
    }

    /** The paper's total is the sum of its marks; it is done ("20") once every item has one, unless in exception. */
    private static void recompute(JSONObject paper) throws JSONException {
        BigDecimal total = BigDecimal.ZERO;
        boolean all = true;
        JSONArray items = paper.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            String mark = items.getJSONObject(i).getString("stumark");
            if (mark.isEmpty())
                all = false;
            else
                total = total.add(new BigDecimal(mark));
        }
        paper.put("stumark", total.stripTrailingZeros().toPlainString());
        if (all && !paper.getString("validsta").equals("30"))
            paper.put("validsta", "20");
    }

    /** Image paths are "<kind>/<ids>": P question, A student answer, K answer page (tpid/n), S splash code. */
    private static String imageText(String path) {
        String[] parts = path.split("/", 2);
        String label = parts[0].equals("P") ? "题目" : parts[0].equals("A") ? "作答" : parts[0].equals("K") ? "答案页"
                : parts[0].equals("S") ? "splash code" : null;
        return label == null || parts.length < 2 ? null : label + " " + parts[1];
    }

    /** A white 200x80 PNG with a line naming what it stands for, as base64. */
    private static String image(String path) throws IOException {
        BufferedImage img = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 80);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(imageText(path), 10, 45);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                return line.length() == 0 ? null : line.toString();
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null)
            throw new IOException("seed.json not found on the classpath");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
