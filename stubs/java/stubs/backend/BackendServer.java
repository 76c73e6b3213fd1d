/*
 * Stand-in for the operator's backend, for running and testing the app here (stubs/, not shipped
 * with the app). It answers the app's calls from the data file stubs/data/users.json:
 * identification (XML), user info (JSON), the server pages (SPID JSON), invoice PDFs, images, the
 * terms page and the crash reports.
 *
 * Command line, from the project folder: javac -d /tmp/stub $(find stubs/java -name '*.java') &&
 * java -cp /tmp/stub stubs.backend.BackendServer [port, default 8080] [data file]
 * In a test: BackendServer server = BackendServer.start(0); ... server.getRootUrl(); server.stop();
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the stand-in: sessions, routing, and the identification, user-info, image,
 * HTML and crash-report answers. Server pages and PDFs come from {@link Pages}.
 */
public final class BackendServer {

    /** Port named by the app's url_root setting. */
    public static final int DEFAULT_PORT = 8080;
    /** Data file, relative to the working directory (the project folder). */
    public static final String DEFAULT_DATA_FILE = "stubs/data/users.json";
    /** Name of the session cookie set by a successful identification. */
    public static final String SESSION_COOKIE = "STUBSESSION";

    /** Server sessions end after this idle time, as the app's own local session does. */
    private static final long SESSION_LENGTH = 10 * 60 * 1000L;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Pages pages;
    private final Map<String, Object> data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> sessionTimes = new ConcurrentHashMap<>();
    private final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private BackendServer(int port, Map<String, Object> data) throws IOException {
        this.data = data;
        this.pages = new Pages(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) with the default data file. */
    public static BackendServer start(int port) {
        return start(port, DEFAULT_DATA_FILE);
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) with the given data file. */
    @SuppressWarnings("unchecked")
    public static BackendServer start(int port, String dataFile) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
            return new BackendServer(port, (Map<String, Object>) Json.parse(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the stand-in until the process is stopped: args = [port] [data file]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        BackendServer server = start(port, dataFile);
        System.out.println("Backend stand-in on " + server.getRootUrl() + " with " + dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL the app's root-URL setting must name to reach this server. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Crash reports received so far, each as its form fields (ACRA field name to value). */
    public List<Map<String, String>> getCrashReports() {
        return Collections.unmodifiableList(crashReports);
    }

    /** Requests received so far, each as "METHOD path" (path without the leading slash). */
    public List<String> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    /** The stored data of a user (changed by form submits), or null for an unknown login. */
    public Map<String, Object> getUser(String login) {
        return pages.user(login);
    }

    /** Ends every server session, as a server-side expiry would. */
    public void expireSessions() {
        sessions.clear();
        sessionTimes.clear();
    }

    // ------------------------------------------------------------------------------------------
    // Requests
    // ------------------------------------------------------------------------------------------

    /** What the handlers need from a request: path, merged query and body parameters, session. */
    static final class Request {
        String method;
        String path;
        /** Absolute URL of this server as the client named it, e.g. http://127.0.0.1:8080/. */
        String base;
        final Map<String, String> params = new LinkedHashMap<>();
        /** Names and byte sizes of the files of a multipart body. */
        final Map<String, Integer> files = new LinkedHashMap<>();
        /** The logged-in user, or null without a valid session. */
        Map<String, Object> user;
    }

    /** One answer: status, content type, extra headers and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Reply(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            requests.add(request.method + " " + request.path);
            reply = route(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", "Internal error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Request request) {
        String path = request.path;
        if (path.equals("ide")) {
            return identification(request);
        } else if (path.equals("infos_utilisateur")) {
            return userInfos(request);
        } else if (path.equals("logcrash")) {
            return crashReport(request);
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            byte[] png = pages.image(path.substring(4, path.length() - 4));
            return png == null ? notFound() : new Reply(200, "image/png", png);
        } else if (path.equals("terms_and_conditions")) {
            return new Reply(200, "text/html; charset=utf-8", pages.html("terms"));
        } else if (path.startsWith("web/")) {
            String html = pages.html(path.substring(4));
            return html == null ? notFound() : new Reply(200, "text/html; charset=utf-8", html);
        } else if (path.startsWith("spid/")) {
            return spid(request);
        }
        return notFound();
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not found");
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().substring(1);
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.base = host != null ? "http://" + host + "/" : getRootUrl();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);

        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }

        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        request.user = sessionUser(pair[1]);
                    }
                }
            }
        }
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Text parts become parameters, file parts are recorded by name and size. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        // ISO-8859-1 maps each byte to one char, so offsets in the string are offsets in the body.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = all.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (all.startsWith("--", partStart)) {
                return;
            }
            int next = all.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                return;
            }
            String part = all.substring(partStart + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                String name = headerParam(headers, "name");
                if (name != null && (headerParam(headers, "filename") != null
                        || headers.toLowerCase().contains("content-type:"))) {
                    request.files.put(name, content.length());
                } else if (name != null) {
                    request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        int i = headers.indexOf(" " + param + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + param + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + param.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    // ------------------------------------------------------------------------------------------
    // Sessions
    // ------------------------------------------------------------------------------------------

    private Map<String, Object> sessionUser(String token) {
        Long last = sessionTimes.get(token);
        if (last == null || System.currentTimeMillis() - last > SESSION_LENGTH) {
            sessions.remove(token);
            sessionTimes.remove(token);
            return null;
        }
        sessionTimes.put(token, System.currentTimeMillis());
        return pages.user(sessions.get(token));
    }

    private String openSession(String login) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, login);
        sessionTimes.put(token, System.currentTimeMillis());
        return token;
    }

    // ------------------------------------------------------------------------------------------
    // Identification, user info
    // ------------------------------------------------------------------------------------------

    /** Checks login and password; the XML carries the return code, message and "ver" block. */
    @SuppressWarnings("unchecked")
    private Reply identification(Request request) {
        String login = request.params.get("_cm_user");
        String password = request.params.get("_cm_pwd");
        Map<String, Object> user = login == null ? null : pages.user(login.replace(" ", ""));
        if (user == null || !String.valueOf(user.get("password")).equals(password)) {
            return xml("<ide><code_retour>2</code_retour>"
                    + "<msg_retour>Identifiant ou mot de passe incorrect.</msg_retour></ide>");
        }
        Map<String, Object> app = (Map<String, Object>) data.get("app");
        String latest = String.valueOf(app.get("latestVersion"));
        String version = request.params.get("_appversion");
        boolean old = version != null && compareVersions(version.replaceFirst("^V", ""), latest) < 0;
        Reply reply = xml("<ide><code_retour>0</code_retour><msg_retour>Bienvenue " + escape(String.valueOf(user.get("name")))
                + "</msg_retour><ver><ver_status>" + (old ? 1 : 0) + "</ver_status><ver_msg>"
                + escape(old ? "La version " + latest + " est disponible." : "Votre application est à jour.")
                + "</ver_msg><ver_url>" + escape(String.valueOf(app.get("updateUrl"))) + "</ver_url></ver></ide>");
        reply.headers.put("Set-Cookie", SESSION_COOKIE + "=" + openSession(String.valueOf(user.get("login")))
                + "; Path=/; HttpOnly");
        return reply;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** The logged-in user's name and login; return code 1 without a valid session. */
    private Reply userInfos(Request request) {
        if (request.user == null) {
            return json(Pages.sessionExpired());
        }
        return json(Pages.answer("user", Pages.obj("userName", request.user.get("name"), "login", request.user.get("login"))));
    }

    // ------------------------------------------------------------------------------------------
    // Server pages, crash reports
    // ------------------------------------------------------------------------------------------

    private Reply spid(Request request) {
        String page = request.path.substring("spid/".length());
        if (page.startsWith("invoices/") && page.endsWith(".pdf")) {
            if (request.user == null) {
                return json(Pages.sessionExpired());
            }
            String id = page.substring("invoices/".length(), page.length() - 4);
            byte[] pdf = pages.invoicePdf(request.user, id);
            if (pdf == null) {
                return notFound();
            }
            Reply reply = new Reply(200, "application/pdf", pdf);
            reply.headers.put("Filename", "facture-" + id + ".pdf");
            return reply;
        }
        Map<String, Object> answer = pages.page(page, request);
        return answer == null ? notFound() : json(answer);
    }

    /** Keeps the report's fields and prints a line. */
    private Reply crashReport(Request request) {
        Map<String, String> report = new LinkedHashMap<>(request.params);
        crashReports.add(report);
        String trace = report.get("STACK_TRACE");
        System.out.println("Crash report " + crashReports.size() + " received: "
                + report.get("APP_VERSION_NAME") + " " + report.get("PHONE_MODEL") + " "
                + (trace == null ? "" : trace.split("\n", 2)[0]));
        return new Reply(200, "text/plain; charset=utf-8", "OK");
    }

    // ------------------------------------------------------------------------------------------
    // Answers
    // ------------------------------------------------------------------------------------------

    private static Reply json(Map<String, Object> answer) {
        return new Reply(200, JSON, Json.write(answer));
    }

    private static Reply xml(String body) {
        return new Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
