package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the hospital backend (not part of this project): an HTTP server on 127.0.0.1
 * that answers the function codes the screens send, POSTed as JSON to
 * {serviceUrl}{functionCode}. Each answer is computed from the request and from the server's own
 * data files (stubs/resources/backend/*.json, loaded once per server); what requests change is
 * kept in that data while the server runs. Answers have "code" ("0" success, other failures),
 * "messageOut" and "data".
 */
public class BackendServer {

    /**
     * Answers one function code.
     */
    public interface Api {
        JSONObject answer(JSONObject request, BackendServer server);
    }

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hosws/services/f/", this::handle);
        NoticeApis.register(this);
        RegistrationApis.register(this);
        PersonalApis.register(this);
        PatientApis.register(this);
        SettlementApis.register(this);
        ReportApis.register(this);
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The value for the app's "serviceUrl" setting.
     */
    public String serviceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/hosws/services/f/";
    }

    /**
     * The value for the app's "inpatientUrl" setting, to which the inpatient page adds an id card.
     */
    public String inpatientUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PersonalApis.INPATIENT_PATH + "?sfzh=";
    }

    public void register(String functionCode, Api api) {
        apis.put(functionCode, api);
    }

    /**
     * Serves a path of this server with handler, for answers that are files rather than JSON.
     */
    public void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    /**
     * The function codes received so far, each followed by its JSON parameters, for example
     * "100501 {"hosId":"1001"}".
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /**
     * The data file backend/{name}.json of this server; changes made to it stay while the server
     * runs.
     */
    public synchronized JSONObject data(String name) {
        JSONObject file = data.get(name);
        if (file == null) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name + ".json")) {
                file = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("no data file backend/" + name + ".json", e);
            }
            data.put(name, file);
        }
        return file;
    }

    public static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", "0");
        answer.put("messageOut", "成功");
        answer.put("data", data);
        return answer;
    }

    public static JSONObject fail(String code, String messageOut) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("messageOut", messageOut);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/hosws/services/f/".length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        received.add(code + " " + body);
        JSONObject answer;
        Api api = apis.get(code);
        try {
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            synchronized (this) {
                answer = api == null ? fail("-1", "未知的功能号" + code) : api.answer(request, this);
            }
        } catch (RuntimeException e) {
            answer = fail("-1", "请求参数有误：" + e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The decoded value of the query parameter name of a GET request, or null.
     */
    static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /**
     * Answers with status and body (none when it is empty).
     */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
