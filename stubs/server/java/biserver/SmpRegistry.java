// Stands in for the mobile platform server that sits between the app and the BI server, which can't be
// had here: it registers and deregisters application connections (OData/Atom under
// /odata/applications/v1/<application>/), lists an application's endpoints from stubs/server/data/smp.tsv,
// and hands the BI messages of a registered connection, posted to /<endpoint>/MessageHandlerServlet,
// on to this server's BI servlet.
package biserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SmpRegistry implements HttpHandler {

    private static final Pattern ODATA =
            Pattern.compile("/odata/applications/v1/([^/]+)/(Connections|Endpoints)(?:\\('([^']*)'\\))?/?");
    private static final Pattern PROXY = Pattern.compile("/([^/]+)/MessageHandlerServlet");
    private static final String ATOM = "xmlns=\"http://www.w3.org/2005/Atom\""
            + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
            + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"";

    private final File dir;
    private final HttpHandler bi;
    private final SecureRandom random = new SecureRandom();
    /** application connection id -> {application, user, device type} */
    private final Map<String, String[]> connections = new ConcurrentHashMap<>();

    SmpRegistry(File dir, HttpHandler bi) {
        this.dir = dir;
        this.bi = bi;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestHeaders().containsKey("X-HTTP-METHOD")
                ? ex.getRequestHeaders().getFirst("X-HTTP-METHOD") : ex.getRequestMethod();
        String[] caller = connections.get(String.valueOf(ex.getRequestHeaders().getFirst("X-SUP-APPCID")));
        Matcher odata = ODATA.matcher(path);
        Matcher proxy = PROXY.matcher(path);
        if (odata.matches()) {
            String app = odata.group(1);
            if (endpoints(app).length() == 0) {
                send(ex, 404, "There is no application " + app + " on this server.");
            } else if ("Endpoints".equals(odata.group(2))) {
                if (caller == null || !caller[0].equals(app)) {
                    send(ex, 403, "The endpoints are given to registered connections of " + app + " only.");
                } else {
                    atom(ex, 200, "<feed " + ATOM + ">" + endpoints(app).toString().replace("{server}", base(ex)) + "</feed>");
                }
            } else if (odata.group(3) == null && "POST".equals(method)) {
                register(ex, app);
            } else if (odata.group(3) != null && "DELETE".equals(method)) {
                String[] gone = connections.get(odata.group(3));
                if (gone == null || !gone[0].equals(app)) {
                    send(ex, 404, "No connection " + odata.group(3) + " is registered for " + app + ".");
                } else {
                    connections.remove(odata.group(3));
                    send(ex, 204, null);
                }
            } else {
                send(ex, 405, "This server does not do " + method + " on " + path + ".");
            }
        } else if (proxy.matches() && caller != null && endpoints(caller[0]).indexOf(
                "<d:EndpointName>" + BiServer.esc(proxy.group(1)) + "</d:EndpointName>") >= 0) {
            bi.handle(ex);
        } else if (proxy.matches() && caller == null) {
            send(ex, 403, "The application connection " + ex.getRequestHeaders().getFirst("X-SUP-APPCID")
                    + " is not registered.");
        } else {
            send(ex, 404, "Nothing is served at " + path + ".");
        }
    }

    /** A new application connection for the user whose Basic credentials are those of an account. */
    private void register(HttpExchange ex, String app) throws IOException {
        String user = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
                    .split(":", 2);
            for (String[] account : Catalogue.readTsv(new File(dir, "users.tsv"))) {
                if (pair.length == 2 && account[0].equals(pair[0]) && account[1].equals(pair[1])) {
                    user = pair[0];
                }
            }
        }
        if (user == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + app + "\"");
            send(ex, 401, "Registration needs the user name and password of an account of this server.");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher device = Pattern.compile("<d:DeviceType>([^<]*)</d:DeviceType>").matcher(body);
        if (!device.find()) {
            send(ex, 400, "A registration names the device type (d:DeviceType).");
            return;
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) {
            id.append(String.format("%02x", x));
        }
        connections.put(id.toString(), new String[] {app, user, device.group(1)});
        atom(ex, 201, "<entry " + ATOM + "><content type=\"application/xml\"><m:properties><d:ApplicationConnectionId>" + id
                + "</d:ApplicationConnectionId><d:DeviceType>" + BiServer.esc(device.group(1))
                + "</d:DeviceType><d:UserName>" + BiServer.esc(user) + "</d:UserName></m:properties></content></entry>");
    }

    /** The Atom entries of an application's endpoints ({server} not yet replaced); empty for no such application. */
    private StringBuilder endpoints(String app) throws IOException {
        StringBuilder x = new StringBuilder();
        List<String[]> rows = Catalogue.readTsv(new File(dir, "smp.tsv"));
        for (String[] row : rows.subList(1, rows.size())) {
            if (row[0].equals(app)) {
                x.append("<entry><content type=\"application/xml\"><m:properties><d:RemoteURL>").append(BiServer.esc(row[2]))
                        .append("</d:RemoteURL><d:EndpointName>").append(BiServer.esc(row[1]))
                        .append("</d:EndpointName></m:properties></content></entry>");
            }
        }
        return x;
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static void atom(HttpExchange ex, int status, String xml) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
