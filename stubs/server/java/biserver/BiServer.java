// Stands in for the BI server that the app talks to (its mobile message servlet), which can't be had
// here: a small HTTP server on this machine that answers the client's messages from its own data in
// stubs/server/data. Start: java -cp target/test-classes biserver.BiServer [port] [data folder].
package biserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BiServer {

    static final String SERVLET = "/MobileBIService/MessageHandlerServlet";
    /** The logon of the story (visual analysis) server, with HTTP basic authentication. */
    static final String STORY_LOGON = "/v2/session/logon";
    /** The client shows its session-expired dialog for a failure text holding MOB00931. */
    static final String EXPIRED = "Your session is not valid or has expired; log on again. (MOB00931)";
    /** Where a connection's SSO2 cookie query asks for a sign-in cookie with a user and password. */
    static final String SSO_COOKIE = "/sso2/cookie";
    /** The sign-in page (form) that the app shows in its web view. */
    static final String SIGN_IN = "/MobileBIService/saml/SSO";

    static final class Session {
        String id, user, token, lastDoc;
        long seen;
        final Map<String, Report.State> docs = new HashMap<>();
    }

    static final class Personal {
        int id;
        long updatedAt;
        String cuid, name;
        final Set<String> docs = new LinkedHashSet<>();
    }

    private final File dir;
    private Catalogue cat;
    private long stamp;
    private int port;
    private int nextCategory = 1000;
    private final SecureRandom random = new SecureRandom();
    /**
     * Sessions and the three maps below live only in memory, so a restart of this stub forgets
     * every session, inbox read mark, personal category and sign-in cookie, whereas a real server
     * keeps a user's categories and read marks in its repository.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /** user -> inbox instance id -> read */
    private final Map<String, Map<String, Boolean>> read = new HashMap<>();
    /** user -> personal categories */
    private final Map<String, List<Personal>> personal = new HashMap<>();
    /** SSO2 cookie value -> the user who signed in with it */
    private final Map<String, String> signIns = new HashMap<>();

    private BiServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("biserver.port", 8085);
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("biserver.data", "stubs/server/data"));
        port = new BiServer(dir).listen(port);
        System.out.println("BI server stand-in on http://localhost:" + port + " with the data of " + dir.getAbsolutePath());
    }

    /** Starts a server on 127.0.0.1 with the data in stubs/server/data (port 0: any free port); returns its port. */
    public static int start(int port) throws IOException {
        return start(port, new File("stubs/server/data"));
    }

    /** The same with the data in another folder. */
    public static int start(int port, File dir) throws IOException {
        return new BiServer(dir).listen(port);
    }

    private int listen(int wanted) throws IOException {
        reload();
        // Only the loopback address is bound, so just clients on this machine can connect, while
        // the real server is reached by devices over the network.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        http.createContext(SERVLET, this::handle);
        http.createContext(STORY_LOGON, this::storyLogon);
        http.createContext(SSO_COOKIE, this::ssoCookie);
        http.createContext(SIGN_IN, this::signIn);
        http.createContext("/MOBIServer/MobiConfigurationServlet", this::serverList);
        http.createContext("/", new SmpRegistry(dir, this::handle));
        http.createContext("/jam", new JamServer(dir));
        http.start();
        port = http.getAddress().getPort();
        return port;
    }

    /** Reads the data files again when any of them changed. */
    private void reload() throws IOException {
        long newest = 0;
        for (File f : new File[] {dir, new File(dir, "docs")}) {
            File[] files = f.listFiles();
            for (File file : files == null ? new File[0] : files) {
                newest += file.lastModified() * 31 + file.getName().hashCode();
            }
        }
        if (cat == null || newest != stamp) {
            cat = new Catalogue(dir);
            stamp = newest;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            reload();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!body.containsKey("message")) {
                // the app's web view asks with the message in the address
                body.putAll(query);
            }
            String message = body.get("message");
            String data = body.getOrDefault("data", "");
            Session s = session(ex);
            if ("GetVersion".equals(message)) {
                xml(ex, ok(version()), null);
            } else if ("CredentialsMessage".equals(message)) {
                login(ex, data);
            } else if ("LogoffMessage".equals(message)) {
                if (s != null) {
                    sessions.remove(s.id);
                }
                xml(ex, ok("<logoff logonToken=\"" + (s == null ? "" : s.token) + "\"/>"), null);
            } else if (s == null) {
                xml(ex, fail(EXPIRED), null);
            } else if (message == null && "agnostic".equals(query.get("handler"))) {
                String id = query.containsKey("cuid") ? query.get("cuid") : query.get("id");
                Catalogue.Doc doc = doc(s, id);
                send(ex, "application/pdf", new Report(doc, new Report.State()).pdf(), null);
            } else if (message == null && String.valueOf(query.get("handler")).matches("zen|lumira") && query.containsKey("APPLICATION")) {
                send(ex, "text/html; charset=UTF-8", page(ex, doc(s, query.get("APPLICATION"))), null);
            } else {
                answer(ex, s, message, data);
            }
        } catch (Exception e) {
            xml(ex, fail(e.getMessage() == null ? e.toString() : e.getMessage()), null);
        }
    }

    /**
     * The configuration servlet's list of connections to import: connection.N.KEY=VALUE in server.properties, one
     * server each, pointing at this server unless BOBJ_MOBILE_URL is given. The client takes the list as the second
     * child node of mobi (so the XML is indented) and each property's two attributes by position.
     */
    private void serverList(HttpExchange ex) throws IOException {
        reload();
        if (!"ServerList".equals(form(ex.getRequestURI().getRawQuery()).get("RequestType"))) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        Map<String, Map<String, String>> servers = new java.util.TreeMap<>();
        for (String key : new java.util.TreeSet<>(cat.settings.stringPropertyNames())) {
            String[] part = key.split("\\.", 3);
            if (part.length == 3 && part[0].equals("connection")) {
                servers.computeIfAbsent(part[1], k -> new LinkedHashMap<>(Map.of("BOBJ_MOBILE_URL", base(ex))))
                        .put(part[2], cat.settings.getProperty(key).replace("{server}", base(ex)));
            }
        }
        StringBuilder x = new StringBuilder("<mobi>\n <servers>");
        for (Map<String, String> server : servers.values()) {
            x.append("\n  <server>");
            server.forEach((k, v) -> x.append("\n   <p k=\"").append(esc(k)).append("\" v=\"").append(esc(v)).append("\"/>"));
            x.append("\n  </server>");
        }
        xml(ex, x.append("\n </servers>\n</mobi>\n").toString(), null);
    }

    private void answer(HttpExchange ex, Session s, String message, String data) throws IOException {
        switch (message == null ? "" : message) {
            case "GetMobileDocumentsMessage":
                // a dashboard's link asks this way for the one document that it names
                xml(ex, data.contains("<DocumentId") ? infoObject(ex, s, data) : listing(s, data, base(ex)), null);
                return;
            case "SyncInboxRequest": {
                Map<String, Boolean> state = read.computeIfAbsent(s.user, k -> new HashMap<>());
                for (String element : elements(data, "doc")) {
                    String iid = attr(element, "iid");
                    if (inbox(s.user, iid) == null) {
                        throw new IllegalArgumentException("No inbox item " + iid + " for " + s.user + ".");
                    }
                    state.put(iid, "read".equals(attr(element, "action")));
                }
                xml(ex, ok(""), null);
                return;
            }
            case "CategoryActionsMessage":
                categoryActions(s, data);
                xml(ex, ok(""), null);
                return;
            case "GetDocumentMetadata": {
                Catalogue.Doc doc = doc(s, attr(data, "id"));
                xml(ex, ok("<docInfo id=\"" + esc(doc.id) + "\" name=\"" + esc(doc.name) + "\" docType=\"" + doc.type
                        + "\" isROO=\"" + doc.refreshOnOpen + "\" lastReport=\"" + esc(doc.name) + "\" promptRequired=\"" + !doc.prompts.isEmpty()
                        + "\" parent=\"\"/>" + new Report(doc, new Report.State()).reports()
                        + prompts(doc, state(s, doc), null)), null);
                return;
            }
            case "PromptMessage": {
                Catalogue.Doc doc = doc(s, attr(data, "id"));
                List<String> ids = new ArrayList<>();
                for (String element : elements(data, "prompt")) {
                    ids.add(attr(element, "id"));
                }
                if (doc.prompts.isEmpty()) {
                    throw new IllegalArgumentException("The document " + doc.name + " has no prompts.");
                }
                xml(ex, ok(prompts(doc, state(s, doc), ids)), null);
                return;
            }
            case "GetLovMessage":
                xml(ex, ok(lov(s, data)), null);
                return;
            case "RefreshReport": {
                String url = attr(data, "url");
                if (url != null) {
                    Matcher m = Pattern.compile("iDocID=([^&]+)", Pattern.CASE_INSENSITIVE).matcher(decode(url));
                    Catalogue.Doc doc = cat.doc(m.find() ? m.group(1) : null);
                    if (doc == null) {
                        throw new IllegalArgumentException("The link names no document of this server: " + decode(url));
                    }
                    xml(ex, ok("<document id=\"" + esc(doc.id) + "\"/>"), null);
                    return;
                }
                Catalogue.Doc doc = doc(s, attr(data, "id"));
                Report.State state = state(s, doc);
                // a refresh runs the document's queries again: the session's drill, filters and sort go
                state.reset();
                // Nothing is queried anew here: the rows stay those of the data files, and only
                // the session state and the prompt answers change.
                state.refreshed = true;
                state.sent = false;
                Matcher m = Pattern.compile("<prompt\\s[^>]*>(.*?)</prompt>", Pattern.DOTALL).matcher(data);
                while (m.find()) {
                    state.answers.put(promptColumn(doc, attr(m.group(), "id")), texts(m.group(1), "value"));
                }
                xml(ex, ok("<document id=\"" + esc(doc.id) + "\"/>"), null);
                return;
            }
            case "GetDocumentContentMessage":
            case "SortMessage":
            case "FilterMessage":
            case "GetHierarchicalData":
                xml(ex, content(s, message, data, base(ex)), null);
                return;
            case "GetInfoObjectDataRequest":
                xml(ex, infoObject(ex, s, data), null);
                return;
            case "GetEmailSendPropertiesMessage": {
                doc(s, s.lastDoc);
                // Sending by email is always allowed here, whereas a real server answers this from
                // the rights that the user holds on the document.
                xml(ex, ok("<openDoc url=\"" + esc(base(ex) + "/opendoc/openDocument.jsp")
                        + "\" sendByEmailRights=\"true\"/>"), null);
                return;
            }
            case "GetRawDocumentContentMessage": {
                Catalogue.Doc doc = doc(s, attr(data, "id"));
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    // The zip holds only a generated HTML table of the document's rows, where a
                    // real server sends the dashboard's own content.
                    out.putNextEntry(new ZipEntry("dashboard.html"));
                    out.write(new Report(doc, new Report.State()).html().getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
                send(ex, "application/zip", zip.toByteArray(), null);
                return;
            }
            default:
                throw new IllegalArgumentException("This server does not know the message " + message + ".");
        }
    }

    /**
     * The page of a Zen app or a story, which the app's viewers load in a web view: the document's rows as a
     * dashboard shows them, and a link to the document that its hyperlink column names (an OpenDocument link).
     */
    private byte[] page(HttpExchange ex, Catalogue.Doc doc) throws IOException {
        // This page is a static table with at most one link, while a real app or story is an
        // interactive web application whose controls and navigation are not imitated here.
        String html = new Report(doc, new Report.State()).html();
        if (!doc.hyperlink.isEmpty()) {
            String url = doc.hyperlink.replace("{server}", base(ex));
            Matcher m = Pattern.compile("iDocID=([^&]+)", Pattern.CASE_INSENSITIVE).matcher(url);
            Catalogue.Doc target = cat.doc(m.find() ? m.group(1) : null);
            html = html.replace("</body>", "<p><a href=\"" + esc(url) + "\">" + esc(target == null ? url : target.name) + "</a></p></body>");
        }
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** The type, name and id of the document that a link names. */
    private String infoObject(HttpExchange ex, Session s, String data) {
        Catalogue.Doc doc = doc(s, attr(data, "id"));
        return ok("<infoobject type=\"" + doc.type + "\" name=\"" + esc(doc.name) + "\" cuid=\"" + esc(doc.id)
                + (doc.type == 8 ? "\" hyperlink=\"" + esc(doc.hyperlink.replace("{server}", base(ex))) : "") + "\"/>");
    }

    /** The story server's logon: a user of this server, by basic authentication, opens a session. */
    private void storyLogon(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String[] pair = header != null && header.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2)
                : new String[0];
        String[] account = pair.length == 2 ? cat.users.get(pair[0]) : null;
        if (!"POST".equals(ex.getRequestMethod()) || account == null || !account[0].equals(pair[1])) {
            // a wrong pair is refused; only a logon without one is asked for it (the app takes that for a proxy's challenge)
            if (pair.length == 2) {
                ex.sendResponseHeaders(403, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"BI\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        Session s = new Session();
        s.id = hex(16);
        s.token = hex(12);
        s.user = pair[0];
        s.seen = System.currentTimeMillis();
        sessions.put(s.id, s);
        ex.getResponseHeaders().set("X-CSRF-Token", s.token);
        send(ex, "application/json; charset=UTF-8", ("{\"user\":\"" + esc(s.user) + "\"}").getBytes(StandardCharsets.UTF_8),
                "JSESSIONID=" + s.id + "; Path=/; HttpOnly");
    }

    /**
     * A connection's SSO2 cookie query: the user and password (user=, password=, in the address or the body) of a user of
     * this server get an SSO2 cookie, with which a single sign-on logon opens a session for that user.
     */
    private void ssoCookie(HttpExchange ex) throws IOException {
        reload();
        Map<String, String> in = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        in.putAll(form(ex.getRequestURI().getRawQuery()));
        String user = credentials(in);
        if (user == null) {
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        send(ex, "text/plain; charset=UTF-8", ("Signed in as " + user + ".").getBytes(StandardCharsets.UTF_8), cookie(user));
    }

    /**
     * The sign-in page: a user of this server who posts the user name and password on it gets an SSO2 cookie and goes on
     * to the version answer, where the app's web view sees the sign-in succeed.
     */
    private void signIn(HttpExchange ex) throws IOException {
        reload();
        Map<String, String> in = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = credentials(in);
        if (user == null) {
            String note = in.containsKey("user") ? "The user name or the password is not valid." : "";
            send(ex, "text/html; charset=UTF-8", signInPage(in.getOrDefault("user", ""), note).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        ex.getResponseHeaders().set("Location", SERVLET + "?message=GetVersion");
        ex.getResponseHeaders().add("Set-Cookie", cookie(user));
        ex.sendResponseHeaders(303, -1);
        ex.close();
    }

    /** The user whose user and password are those given, or null. */
    private String credentials(Map<String, String> in) {
        String[] account = cat.users.get(in.get("user"));
        return account != null && account[0].equals(in.get("password")) ? in.get("user") : null;
    }

    private String cookie(String user) {
        String value = hex(16);
        signIns.put(value, user);
        return "SSO2=" + value + "; Path=/; HttpOnly";
    }

    /** The user of an SSO2 cookie of this server that the request carries, or null. */
    private String signedIn(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            Matcher m = Pattern.compile("SSO2=([0-9a-f]+)").matcher(header);
            while (m.find()) {
                if (signIns.containsKey(m.group(1))) {
                    return signIns.get(m.group(1));
                }
            }
        }
        return null;
    }

    private static String signInPage(String user, String note) {
        return "<html><head><title>Sign in</title></head><body><h3>Sign in to the BI platform</h3><p>" + esc(note)
                + "</p><form method=\"post\" action=\"" + SIGN_IN + "\">User <input name=\"user\" value=\"" + esc(user)
                + "\"/> Password <input name=\"password\" type=\"password\"/> <input type=\"submit\" value=\"Sign in\"/>"
                + "</form></body></html>";
    }

    private void login(HttpExchange ex, String data) throws IOException {
        boolean sso = data.contains("logonViaSSO");
        // a single sign-on logon is the user of the SSO2 cookie that it carries
        String user = sso ? signedIn(ex) : attr(data, "username");
        String auth = attr(data, "auth");
        String[] account = cat.users.get(user);
        String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + (account == null ? "" : account[0])).getBytes(StandardCharsets.UTF_8));
        if (sso && account == null) {
            xml(ex, fail("Single sign-on failed: the request carries no sign-in of this server; sign in again."), null);
        } else if (account != null && "basic".equals(account[3]) && !basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            // a proxy in front of the server asks this user for HTTP basic authentication first
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"BI\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
        } else if (account != null && "form".equals(account[3]) && !user.equals(signedIn(ex))) {
            // a proxy in front of the server asks this user to sign in on its page first
            send(ex, "text/html; charset=UTF-8", signInPage(user, "").getBytes(StandardCharsets.UTF_8), null);
        } else if (!sso && (account == null || !account[0].equals(attr(data, "password")))) {
            xml(ex, fail("Logon failed: the user name or the password is not valid (user " + user + ")."), null);
        } else if (!sso && !account[1].equalsIgnoreCase(auth) && attr(data, "SUPSecConfig") == null) { // SMP sends its security configuration instead
            xml(ex, fail("Logon failed: user " + user + " cannot log on with the authentication type " + auth + "."), null);
        } else {
            Session s = new Session();
            s.id = hex(16);
            s.token = hex(12);
            s.user = user;
            s.seen = System.currentTimeMillis();
            sessions.put(s.id, s);
            // This value is just the Base64 of user@token, and no logon path here accepts it back,
            // whereas a real server's serialized session is an opaque token that can restore the
            // session later.
            String serialized = Base64.getEncoder().encodeToString((user + "@" + s.token).getBytes(StandardCharsets.UTF_8));
            StringBuilder x = new StringBuilder(version()).append("<logon logonToken=\"").append(s.token)
                    .append("\" bSerializedSession=\"").append(serialized).append("\"/><settings>");
            Map<String, String> settings = new java.util.TreeMap<>();
            for (String key : cat.settings.stringPropertyNames()) {
                if (key.startsWith("setting.")) {
                    settings.put(key.substring(8), cat.settings.getProperty(key).replace("{server}", base(ex)));
                }
            }
            for (String own : account[2].split(",")) {
                if (own.contains("=")) {
                    settings.put(own.substring(0, own.indexOf('=')), own.substring(own.indexOf('=') + 1));
                }
            }
            for (Map.Entry<String, String> setting : settings.entrySet()) {
                x.append("<setting key=\"").append(esc(setting.getKey())).append("\" value=\"")
                        .append(esc(setting.getValue())).append("\"/>");
            }
            xml(ex, ok(x.append("</settings>").toString()),
                    "JSESSIONID=" + s.id + "; Path=/; HttpOnly");
        }
    }

    private String listing(Session s, String data, String base) {
        Map<String, String> verify = new LinkedHashMap<>();
        for (String element : elements(data, "doc")) {
            verify.put(attr(element, "id"), element);
        }
        StringBuilder x = new StringBuilder("<Result status=\"success\">");
        List<Personal> mine = personal.getOrDefault(s.user, new ArrayList<>());
        if (!"false".equals(attr(data, "listing"))) {
            x.append("<categories>");
            for (Catalogue.Category c : cat.categories) {
                x.append("<cat id=\"").append(c.id).append("\" name=\"").append(esc(c.name)).append("\" parentId=\"")
                        .append(c.parentId).append("\" lvl=\"").append(c.level).append("\" type=\"").append(c.type)
                        .append("\" cuid=\"").append(esc(c.cuid)).append("\" mobile=\"").append(c.mobile).append("\" featured=\"")
                        .append(c.featured).append("\" secure=\"").append(c.secure).append("\" designed=\"").append(c.designed).append("\" updatedAt=\"")
                        .append(new File(dir, "categories.tsv").lastModified() / 1000).append("\"/>");
            }
            for (Personal p : mine) {
                x.append("<cat id=\"").append(p.id).append("\" name=\"").append(esc(p.name)).append("\" lvl=\"0\" type=\"p\" cuid=\"")
                        .append(p.cuid).append("\" updatedAt=\"").append(p.updatedAt).append("\"/>");
            }
            x.append("</categories><documents>");
            for (Catalogue.Doc doc : cat.docs.values()) {
                if ("-".equals(doc.cids)) {
                    continue; // in no listing: only a link reaches it
                }
                StringBuilder cids = new StringBuilder(doc.cids);
                for (Personal p : mine) {
                    if (p.docs.contains(doc.id)) {
                        cids.append(cids.length() > 0 ? "," : "").append(p.id);
                    }
                }
                x.append("<document id=\"").append(esc(doc.id)).append('"').append(common(doc, doc.id, verify))
                        .append(cids.length() > 0 ? " cids=\"" + cids + "\"" : "").append(" owner=\"").append(esc(doc.owner))
                        .append("\" description=\"").append(esc(doc.description)).append('"');
                if (doc.latest != null) {
                    x.append(" latestInstanceId=\"").append(esc(doc.latest.id)).append('"');
                }
                if (doc.type == 7) {
                    // each only when the data gives it: the app reads the canvas size as numbers
                    x.append(doc.canvasWidth.isEmpty() ? "" : " canvasWidth=\"" + esc(doc.canvasWidth) + '"')
                            .append(doc.canvasHeight.isEmpty() ? "" : " canvasHeight=\"" + esc(doc.canvasHeight) + '"')
                            .append(doc.flashVars.isEmpty() ? "" : " flashVars=\"" + esc(doc.flashVars) + '"');
                }
                if (doc.type == 8) {
                    x.append(" hyperlink=\"").append(esc(doc.hyperlink.replace("{server}", base))).append('"');
                }
                x.append("/>");
            }
            x.append("</documents>");
        }
        if ("true".equals(attr(data, "inbox"))) {
            x.append("<inbox>");
            for (Catalogue.InboxItem item : cat.inbox) {
                if (item.user.equals(s.user) && cat.docs.containsKey(item.source)) {
                    boolean isRead = read.getOrDefault(s.user, new HashMap<>()).getOrDefault(item.iid, item.read);
                    x.append("<in id=\"").append(esc(item.id)).append('"').append(common(cat.docs.get(item.source), item.id, verify))
                            .append(" iid=\"").append(esc(item.iid)).append("\" read=\"").append(isRead).append("\" createdAt=\"")
                            .append(item.createdAt).append("\" sender=\"").append(esc(item.sender)).append("\"/>");
                }
            }
            x.append("</inbox>");
        }
        x.append("<deleted>");
        for (String id : verify.keySet()) {
            if (cat.doc(id) == null) {
                x.append("<item id=\"").append(esc(id)).append("\"/>");
            }
        }
        return x.append("</deleted></Result>").toString();
    }

    /**
     * type, name, updatedAt, and the updateFlag where the client's copy is older than this server's: 1 the document,
     * 16 its latest instance (the client's instTime is another instance), 17 both.
     */
    private static String common(Catalogue.Doc doc, String id, Map<String, String> verify) {
        String sent = verify.get(id);
        String instTime = sent == null ? null : attr(sent, "instTime");
        int flag = (sent != null && doc.updatedAt > (long) Double.parseDouble(attr(sent, "docTime")) ? 1 : 0)
                + (instTime != null && doc.latest != null && !doc.latest.id.equals(instTime) ? 16 : 0);
        return " type=\"" + doc.type + "\" name=\"" + esc(doc.name) + "\" updatedAt=\"" + doc.updatedAt + "\""
                + (flag > 0 ? " updateFlag=\"" + flag + "\"" : "");
    }

    private void categoryActions(Session s, String data) {
        List<Personal> mine = personal.computeIfAbsent(s.user, k -> new ArrayList<>());
        Matcher m = Pattern.compile("<create\\s[^>]*?(/>|>(.*?)</create>)", Pattern.DOTALL).matcher(data);
        while (m.find()) {
            Personal p = new Personal();
            p.id = nextCategory++;
            p.cuid = "PC" + p.id;
            p.name = attr(m.group(), "name");
            p.updatedAt = System.currentTimeMillis() / 1000;
            for (String assign : elements(m.group(2) == null ? "" : m.group(2), "assign")) {
                p.docs.add(attr(assign, "docCuid"));
            }
            mine.add(p);
        }
        String rest = m.replaceAll("");
        for (String element : elements(rest, "assign|unassign|delete|update")) {
            Personal p = null;
            for (Personal candidate : mine) {
                String cuid = attr(element, element.startsWith("<delete") || element.startsWith("<update") ? "cuid" : "catCuid");
                // A category that the client made before it learnt its cuid goes by its name there.
                p = candidate.cuid.equals(cuid) || candidate.name.equals(cuid) ? candidate : p;
            }
            if (p == null) {
                continue;
            }
            if (element.startsWith("<assign")) {
                p.docs.add(attr(element, "docCuid"));
            } else if (element.startsWith("<unassign")) {
                p.docs.remove(attr(element, "docCuid"));
            } else if (element.startsWith("<delete")) {
                mine.remove(p);
            } else {
                p.name = attr(element, "name");
                p.updatedAt = System.currentTimeMillis() / 1000;
            }
        }
    }

    /** The prompts of a document (all, or those with the given ids) with the session's answers as current values. */
    private static String prompts(Catalogue.Doc doc, Report.State state, List<String> ids) {
        StringBuilder x = new StringBuilder("<prompts>");
        for (int i = 0; i < doc.prompts.size(); i++) {
            String id = "P" + (i + 1);
            if (ids != null && !ids.isEmpty() && !ids.contains(id)) {
                continue;
            }
            String column = doc.prompts.get(i);
            // Every prompt is declared with the same fixed properties (a constrained, multi-value,
            // mandatory String dimension with a list of values), while a real server reports each
            // prompt's own type and options.
            x.append("<prompt id=\"").append(id).append("\" name=\"").append(esc("Choose " + column + ":"))
                    .append("\" valueFormat=\"String\" objectType=\"DIMENSION\" isConstrained=\"true\" isAllowMultiValues=\"true\"")
                    .append(" isAllowRangeValues=\"false\" isOptional=\"false\" hasLov=\"true\" hasHierarchicalLov=\"false\"")
                    .append(" isAnyLevelSelectionSupported=\"false\"><currentValues>");
            for (String value : state.answers.getOrDefault(column, new ArrayList<>())) {
                x.append("<value>").append(esc(value)).append("</value>");
            }
            x.append("</currentValues></prompt>");
        }
        return x.append("</prompts>").toString();
    }

    private static String promptColumn(Catalogue.Doc doc, String id) {
        int n = id != null && id.matches("P\\d+") ? Integer.parseInt(id.substring(1)) - 1 : -1;
        if (n < 0 || n >= doc.prompts.size()) {
            throw new IllegalArgumentException("The document " + doc.name + " has no prompt " + id + ".");
        }
        return doc.prompts.get(n);
    }

    /** Values of a prompted or input-control column, narrowed by the values already chosen for the prompts it depends on. */
    private String lov(Session s, String data) throws IOException {
        Catalogue.Doc doc = doc(s, attr(data, "docId"));
        String key = attr(data, "promptId") != null ? attr(data, "promptId") : attr(data, "dpid");
        Catalogue.Table table = doc.table();
        Report.State state = state(s, doc);
        int column;
        List<String> selected = new ArrayList<>();
        if (key != null && key.matches("q\\d+")) {
            column = Integer.parseInt(key.substring(1));
            for (String[] f : state.filters) {
                if (f[0].equalsIgnoreCase(table.head[column])) {
                    selected.addAll(List.of(f).subList(2, f.length));
                }
            }
        } else {
            column = table.col(promptColumn(doc, key));
            selected.addAll(state.answers.getOrDefault(table.head[column], new ArrayList<>()));
        }
        Map<Integer, List<String>> where = new HashMap<>();
        Matcher m = Pattern.compile("<promptValue\\s[^>]*>(.*?)</promptValue>", Pattern.DOTALL).matcher(data);
        while (m.find()) {
            where.put(table.col(promptColumn(doc, attr(m.group(), "id"))), texts(m.group(1), "value"));
        }
        Set<String> values = new LinkedHashSet<>();
        for (String[] row : table.rows) {
            boolean keep = true;
            for (Map.Entry<Integer, List<String>> w : where.entrySet()) {
                keep &= w.getValue().isEmpty() || w.getValue().contains(row[w.getKey()]);
            }
            if (keep) {
                values.add(row[column]);
            }
        }
        // Unlike a real server, which can mark a list of values as partial, this stub always sends
        // every value at once and marks none as default.
        StringBuilder x = new StringBuilder("<lovs ispartial=\"false\" isAllowAllValues=\"false\">");
        int index = 0;
        for (String value : values) {
            x.append("<lov value=\"").append(esc(value)).append("\" rowindex=\"").append(index++)
                    .append("\" default=\"false\" selected=\"").append(selected.contains(value)).append("\" hasChildren=\"false\"/>");
        }
        return x.append("</lovs>").toString();
    }

    /** Document content, after applying the drill, sort, filter or hierarchy action that the request carries. */
    private String content(Session s, String message, String data, String server) throws IOException {
        Catalogue.Doc doc = doc(s, attr(data, "id"));
        if ("true".equals(attr(data, "fetchLatestInstance")) && doc.latest != null) {
            doc = doc.latest;
        }
        Report.State state = state(s, doc);
        if (data.trim().startsWith("<drilldocument")) {
            String drill = elements(data, "drill").get(0);
            int level = state.path.size();
            if ("DOWN".equalsIgnoreCase(attr(drill, "dpDir")) && level + 1 < doc.drill.size()) {
                state.path.add(attr(drill, "ctx"));
            } else if ("UP".equalsIgnoreCase(attr(drill, "dpDir")) && level > 0) {
                state.path.remove(level - 1);
            }
        } else if ("SortMessage".equals(message)) {
            state.sortColumn = attr(data, "formula").replaceAll("^=?\\[|\\]$", "");
            state.sortDir = Integer.parseInt(attr(data, "action"));
        } else if ("FilterMessage".equals(message)) {
            // a document-level control's filters come before the report's body and apply to all its parts
            Matcher report = Pattern.compile("<report\\s[^>]*>\\s*(<filternode.*?</filternode>)", Pattern.DOTALL).matcher(data);
            if (report.find()) {
                state.filters.clear();
                state.filters.addAll(filters(doc, report.group(1)));
            }
            // the filters of each block that the request names: the main table's, or those an element link sets
            Matcher block = Pattern.compile("<element\\s[^>]*?bid=\"(\\d+)\"[^>]*>(.*?)</element>", Pattern.DOTALL).matcher(data);
            while (block.find()) {
                List<String[]> filters = String.valueOf(Report.BLOCK).equals(block.group(1)) ? state.filters
                        : state.linked.computeIfAbsent(block.group(1), k -> new ArrayList<>());
                filters.clear();
                filters.addAll(filters(doc, block.group(2)));
            }
        } else if ("GetHierarchicalData".equals(message)) {
            int action = Integer.parseInt(attr(data, "mactiontype"));
            if (action == 0 || action == 8) {
                String mid = attr(data, "mid");
                state.expanded.removeIf(e -> e.equals(mid) || e.startsWith(mid + "~"));
            } else {
                state.expanded.add(attr(data, "mid"));
            }
        } else {
            if ("true".equals(attr(data, "freshCopy"))) {
                state.reset();
            }
            if (doc.refreshOnOpen && !"true".equals(attr(data, "partial"))) {
                // the refreshed data goes once; a content request after that opens the document again
                state.refreshed &= !state.sent;
                state.sent = state.refreshed;
            }
        }
        Report report = new Report(doc, state);
        report.server = server;
        // an instance goes by its own id, a copy in the inbox by the id it was asked for
        return report.xml(doc.parent != null ? doc.id : attr(data, "id"));
    }

    /** The filter elements of a piece of a FilterMessage, as {column, operator, value...}. */
    private static List<String[]> filters(Catalogue.Doc doc, String data) throws IOException {
        List<String[]> out = new ArrayList<>();
        Matcher m = Pattern.compile("<filterelement\\s[^>]*>(.*?)</filterelement>", Pattern.DOTALL).matcher(data);
        while (m.find()) {
            String name = attr(m.group(), "name");
            String id = attr(m.group(), "id");
            if (doc.table().col(name) < 0 && id != null && id.matches("q\\d+")) {
                name = doc.table().head[Integer.parseInt(id.substring(1))];
            }
            List<String> f = new ArrayList<>(List.of(name, attr(m.group(), "operator")));
            f.addAll(texts(m.group(1), "value"));
            // all values chosen: the app sends "All Values" instead of them
            if (!f.subList(2, f.size()).equals(List.of("All Values"))) {
                out.add(f.toArray(new String[0]));
            }
        }
        return out;
    }

    private Catalogue.Doc doc(Session s, String id) {
        Catalogue.Doc doc = cat.doc(id);
        if (doc == null) {
            throw new IllegalArgumentException("The document " + id + " does not exist on this server.");
        }
        s.lastDoc = id;
        return doc;
    }

    private static Report.State state(Session s, Catalogue.Doc doc) {
        return s.docs.computeIfAbsent(doc.id, k -> new Report.State());
    }

    private Catalogue.InboxItem inbox(String user, String iid) {
        for (Catalogue.InboxItem item : cat.inbox) {
            if (item.user.equals(user) && item.iid.equals(iid)) {
                return item;
            }
        }
        return null;
    }

    /** The session named by a JSESSIONID in the Cookie headers, if it is still open. */
    private Session session(HttpExchange ex) {
        long now = System.currentTimeMillis();
        long timeout = 60_000L * Integer.parseInt(cat.settings.getProperty("sessionMinutes", "30"));
        sessions.values().removeIf(s -> now - s.seen > timeout);
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            Matcher m = Pattern.compile("JSESSIONID=([0-9a-f]+)").matcher(header);
            while (m.find()) {
                Session s = sessions.get(m.group(1));
                if (s != null) {
                    s.seen = now;
                    return s;
                }
            }
        }
        return null;
    }

    private String version() {
        return "<version internalVersion=\"" + esc(cat.settings.getProperty("internalVersion")) + "\" productVersion=\""
                + esc(cat.settings.getProperty("productVersion")) + "\" lumira.version=\""
                + esc(cat.settings.getProperty("storyVersion")) + "\"/>";
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "localhost:" + port : host);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String ok(String inner) {
        return "<Result status=\"success\">" + inner + "</Result>";
    }

    private static String fail(String text) {
        // Text only, and no entity for a quote: the client's SAX handlers keep just the last text chunk.
        return "<Result status=\"failure\">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Result>";
    }

    private static void xml(HttpExchange ex, String xml, String cookie) throws IOException {
        send(ex, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8), cookie);
    }

    private static void send(HttpExchange ex, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A form body or query string; values that are not valid percent-encoding are kept as sent. */
    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.putIfAbsent(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The value of an attribute anywhere in a piece of request XML, which is often malformed. */
    static String attr(String xml, String name) {
        Matcher m = Pattern.compile("(?<![\\w.])" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return m.find() ? unesc(m.group(1)) : null;
    }

    /** The start tags of the named elements (a regex alternative), in order. */
    static List<String> elements(String xml, String names) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<(" + names + ")(\\s[^>]*)?>").matcher(xml);
        while (m.find()) {
            out.add(m.group());
        }
        return out;
    }

    /** The texts of the named elements. */
    static List<String> texts(String xml, String name) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        while (m.find()) {
            out.add(unesc(m.group(2)));
        }
        return out;
    }

    static String unesc(String s) {
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s.replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'"));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
        }
        return m.appendTail(out).toString().replace("&amp;", "&");
    }

    static String esc(String s) {
        return Report.esc(s);
    }
}
