package com.daldevel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own SOAP web service (…/service.asmx, …/Service.asmx,
 * …/OtherService.asmx and the form post …/service.asmx/DoLogout; through AepsMethods also the AEPS
 * provider's …/AppService.asmx and the form posts …/AEPS1Service.ashx), which can't be had here. An HTTP
 * server on 127.0.0.1 that reads the SOAP 1.2 envelope built by com.norvalia.BasePage
 * buildSoapRequest: the method is the element under soap:Body, the NRSoapHeader carries the
 * member's user id and password, and sRequest holds the URL-encoded
 * &lt;MRREQ&gt;&lt;REQTYPE&gt;…&lt;/REQTYPE&gt;&lt;MOBILENO&gt;…&lt;/MOBILENO&gt;&lt;SMSPWD&gt;…&lt;/SMSPWD&gt;…&lt;/MRREQ&gt;.
 * Each method is a SoapMethod registered under its SOAP name (CoreMethods registers the core
 * ones); it answers the MRRESP object, written raw as JSON inside
 * &lt;MethodResponse&gt;&lt;MethodResult&gt;, from the request and the state in ReplacementData.
 * The app is pointed here by the system property daldevel.baseUrl = getBaseUrl()
 * (com.norvalia.AppController).
 */
public class ReplacementServer {

    /** The system property that points the app's requests at this server. */
    public static final String BASE_URL_PROPERTY = "daldevel.baseUrl";

    /** One SOAP method: answers the MRRESP object for a call. */
    public interface SoapMethod {
        Map<String, Object> answer(Call call) throws Exception;
    }

    /** What a request brought: the method, the MRREQ fields and the member who sent it. */
    public static class Call {
        public String method;
        public final Map<String, String> request = new LinkedHashMap<>();
        public String headerUserId = "";
        public String headerPassword = "";
        /** The logged-in member who sent the call; null only for methods that need no login. */
        public Map<String, String> member;

        /** A field of the MRREQ, or "" when it is missing. */
        public String get(String tag) {
            String value = request.get(tag);
            return value == null ? "" : value.trim();
        }
    }

    private static final Pattern BODY_METHOD = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    private final ReplacementData data;
    private final Map<String, SoapMethod> methods = new HashMap<>();
    private final Set<String> openMethods = new HashSet<>();
    private final Set<String> loggedIn = new HashSet<>();
    private final AepsMethods aeps;
    private HttpServer server;

    /** A server holding the state read from the data file; start() opens it. */
    public ReplacementServer(File dataFile) throws IOException {
        data = ReplacementData.load(dataFile);
        CoreMethods.register(this);
        AccountMethods.register(this);
        RechargeMethods.register(this);
        TransferMethods.register(this);
        TopupMethods.register(this);
        MemberMethods.register(this);
        aeps = AepsMethods.register(this);
    }

    /** Adds a method; an open one is answered without a logged-in member. */
    public void register(String soapMethod, SoapMethod method, boolean open) {
        methods.put(soapMethod, method);
        if (open) openMethods.add(soapMethod);
    }

    public ReplacementData getData() {
        return data;
    }

    /** User ids of the members logged in now. */
    public Set<String> getLoggedIn() {
        return loggedIn;
    }

    /** Listens on 127.0.0.1 at the given port; 0 takes a free port (see getPort). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to give the app in daldevel.baseUrl, e.g. http://127.0.0.1:40123/. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        String body = read(exchange.getRequestBody());
        try {
            if (path.endsWith(".asmx/dologout")) {
                // The form post carries the inner request as the field sRequest, with no header.
                Call call = new Call();
                call.method = "DoLogout";
                for (String field : body.split("&")) {
                    if (field.startsWith("sRequest=")) {
                        parseRequest(URLDecoder.decode(field.substring(9), "UTF-8"), call);
                    }
                }
                call.member = CoreMethods.memberOf(this, call.get("MOBILENO"), call.get("SMSPWD"));
                String json = Json.write(Json.obj("MRRESP", call.member == null
                        ? CoreMethods.fail("Invalid mobile number or SMS PIN") : methods.get("DoLogout").answer(call)));
                send(exchange, 200, "text/xml; charset=utf-8",
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + json + "</string>");
            } else if (path.endsWith(".ashx")) {
                send(exchange, 200, "text/plain; charset=utf-8", aeps.answer(exchange.getRequestURI().getRawQuery(), body));
            } else if (path.endsWith(".asmx")) {
                Call call = new Call();
                Matcher m = BODY_METHOD.matcher(body);
                call.method = m.find() ? m.group(1) : "";
                call.headerUserId = between(body, "<UserID>", "</UserID>");
                call.headerPassword = between(body, "<Password>", "</Password>");
                parseRequest(URLDecoder.decode(between(body, "<sRequest>", "</sRequest>"), "UTF-8"), call);
                SoapMethod method = methods.get(call.method);
                if (method == null) {
                    System.err.println("ReplacementServer: no method " + call.method + " (" + path + ")");
                    sendFault(exchange, "Unknown method " + call.method);
                    return;
                }
                Map<String, Object> reply;
                if (openMethods.contains(call.method)) {
                    reply = method.answer(call);
                } else {
                    String refusal = CoreMethods.checkMember(this, call);
                    reply = refusal != null ? CoreMethods.fail(refusal) : method.answer(call);
                }
                String json = Json.write(Json.obj("MRRESP", reply));
                send(exchange, 200, "application/soap+xml; charset=utf-8",
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                                + call.method + "Response xmlns=\"http://tempuri.org/\"><" + call.method + "Result>" + json
                                + "</" + call.method + "Result></" + call.method + "Response></soap:Body></soap:Envelope>");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFault(exchange, String.valueOf(e));
        }
    }

    /** Reads the flat child elements of the MRREQ into the call, with XML entities undone. */
    private static void parseRequest(String inner, Call call) {
        Matcher m = FIELD.matcher(between(inner, "<MRREQ>", "</MRREQ>"));
        while (m.find()) {
            call.request.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&"));
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) return "";
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void sendFault(HttpExchange exchange, String reason) throws IOException {
        send(exchange, 500, "application/soap+xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                        + reason.replace("&", "&amp;").replace("<", "&lt;") + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
