// Stands in for the collaboration server that the app shares documents to, which can't be had here:
// OAuth 1.0a sign-in with PLAINTEXT signatures (request token, an authorize page where a member signs
// in, access token, token check) and the REST/Atom calls of its groups, feeds, comments, photos and
// member profiles, under /jam of this server. Members, groups and discussions start from
// stubs/server/data/jam.tsv; what the app creates, posts and uploads is kept in memory.
package biserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Routes each request under /jam by its path. The authorize page is served before any OAuth check.
 * Every other call first goes through refusal. The request-token and access-token steps then swap
 * a request token for an access token tied to the signed-in member, and only calls carrying an
 * access token reach test_request and api. Tokens, groups, feed items and the shared nextId
 * counter all live in this object, and handle is synchronized so that only one request at a time
 * changes them.
 */
final class JamServer implements HttpHandler {

    static final class Member {
        int id;
        String first, last, company, email, password, work, mobile, home;
    }

    static final class Group {
        int id;
        String name, description;
        final List<Member> followers = new ArrayList<>();
        final List<String> invited = new ArrayList<>();
    }

    /** A feed item of a group: a post, a shared photo, or the group's creation; comments reply to it. */
    static final class Item {
        int id;
        Group group;
        Member author;
        String type, text;
        byte[] photo;
        long time = System.currentTimeMillis();
        final List<Item> comments = new ArrayList<>();
    }

    /** A request token until the member signs in and the app exchanges it, then an access token. */
    static final class Token {
        String secret, callback, verifier;
        Member member;
        boolean access;
    }

    private final String consumerKey, consumerSecret;
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;

    JamServer(File dir) throws IOException {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(new File(dir, "server.properties").toPath())) {
            settings.load(in);
        }
        consumerKey = settings.getProperty("setting.jam_consumer_key");
        consumerSecret = settings.getProperty("setting.jam_consumer_secret_key");
        Item post = null;
        for (String[] row : Catalogue.readTsv(new File(dir, "jam.tsv"))) {
            if (row[0].equals("member")) {
                Member m = new Member();
                m.id = Integer.parseInt(row[1]);
                m.first = row[2];
                m.last = row[3];
                m.company = row[4];
                m.email = row[5];
                m.password = row[6];
                m.work = row[7];
                m.mobile = row[8];
                m.home = row[9];
                members.put(m.id, m);
            } else if (row[0].equals("group")) {
                Group g = new Group();
                g.id = Integer.parseInt(row[1]);
                g.name = row[2];
                g.description = row[3];
                for (String id : row[4].split(",")) {
                    g.followers.add(members.get(Integer.parseInt(id)));
                }
                groups.put(g.id, g);
            } else if (row[0].equals("post")) {
                post = item(groups.get(Integer.parseInt(row[2])), members.get(Integer.parseInt(row[3])), "comment", row[4]);
                post.id = Integer.parseInt(row[1]);
            } else if (row[0].equals("comment")) {
                reply(post, members.get(Integer.parseInt(row[1])), row[2]);
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/jam".length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> oauth = form(authorization(ex));
        if (path.equals("/oauth/authorize")) {
            authorize(ex, query.get("oauth_token"), form(new String(body, StandardCharsets.UTF_8)));
            return;
        }
        Token token = tokens.get(oauth.get("oauth_token"));
        String refused = refusal(oauth, path.equals("/oauth/request_token") ? null : token);
        if (refused != null) {
            send(ex, 401, "text/plain", refused);
        } else if (path.equals("/oauth/request_token")) {
            Token t = new Token();
            t.secret = hex();
            t.callback = oauth.get("oauth_callback");
            String id = hex();
            tokens.put(id, t);
            send(ex, 200, "application/x-www-form-urlencoded",
                    "oauth_token=" + id + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/access_token")) {
            if (token.access || token.member == null || !token.verifier.equals(oauth.get("oauth_verifier"))) {
                send(ex, 401, "text/plain", "oauth_problem=verifier_invalid");
                return;
            }
            tokens.remove(oauth.get("oauth_token"));
            Token t = new Token();
            t.secret = hex();
            t.member = token.member;
            t.access = true;
            String id = hex();
            tokens.put(id, t);
            send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + id + "&oauth_token_secret=" + t.secret);
        } else if (!token.access) {
            send(ex, 401, "text/plain", "oauth_problem=token_rejected");
        } else if (path.equals("/oauth/test_request")) {
            send(ex, 200, "text/plain", "member=" + token.member.id);
        } else {
            api(ex, token.member, path, query, body);
        }
    }

    /** Why a request's OAuth parameters are refused (null: accepted); token null: none is wanted. */
    private String refusal(Map<String, String> oauth, Token token) {
        if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            return "oauth_problem=consumer_key_unknown";
        }
        // OAuth 1.0a also defines HMAC-SHA1 and RSA-SHA1 signatures, but this stub refuses every
        // method except PLAINTEXT, so a client must sign that way to get through.
        if (!"PLAINTEXT".equals(oauth.get("oauth_signature_method"))) {
            return "oauth_problem=signature_method_rejected";
        }
        boolean wantsToken = oauth.containsKey("oauth_token");
        if (wantsToken && token == null) {
            return "oauth_problem=token_rejected";
        }
        String expected = enc(consumerSecret) + "&" + enc(wantsToken ? token.secret : "");
        return expected.equals(oauth.get("oauth_signature")) ? null : "oauth_problem=signature_invalid";
    }

    /** The sign-in page of a request token; a member's right password sends the browser to the callback with a verifier. */
    private void authorize(HttpExchange ex, String id, Map<String, String> signIn) throws IOException {
        Token t = id == null ? null : tokens.get(id);
        if (t == null || t.access) {
            send(ex, 400, "text/html", "<html><body><p>This sign-in link is not valid.</p></body></html>");
            return;
        }
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(signIn.getOrDefault("email", "")) && m.password.equals(signIn.get("password"))) {
                t.member = m;
                t.verifier = hex();
                ex.getResponseHeaders().set("Location", t.callback + (t.callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + id + "&oauth_verifier=" + t.verifier);
                send(ex, 302, "text/html", "");
                return;
            }
        }
        send(ex, 200, "text/html", "<html><body><form method=\"post\" action=\"?oauth_token=" + id + "\">"
                + (signIn.containsKey("email") ? "<p>The e-mail address or the password is wrong.</p>" : "")
                + "<input name=\"email\" type=\"email\"/><input name=\"password\" type=\"password\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
    }

    private void api(HttpExchange ex, Member me, String path, Map<String, String> query, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        Matcher m;
        if (path.equals("/api/v1/members")) {
            send(ex, 200, "application/json", profile(me));
        } else if ((m = Pattern.compile("/api/v1/members/(\\d+)").matcher(path)).matches()) {
            Member who = members.get(Integer.parseInt(m.group(1)));
            send(ex, who == null ? 404 : 200, "application/json", who == null ? "{}" : profile(who));
        } else if ((m = Pattern.compile("/api/v1/members/(\\d+)/photos/(view|thumb)").matcher(path)).matches()) {
            Member who = members.get(Integer.parseInt(m.group(1)));
            if (who == null) {
                send(ex, 404, "text/plain", "no such member");
                return;
            }
            // Member pictures are made up here rather than taken from any picture stored for the
            // member. Each is a square of one colour, 96 pixels wide for view and 32 for thumb.
            // Its hue comes from the member id: member 2 gives 2 × 0.29 = hue 0.58.
            int size = m.group(2).equals("view") ? 96 : 32;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(who.id * 0.29f, 0.6f, 0.8f);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (path.equals("/api/v1/members/groups")) {
            StringBuilder json = new StringBuilder();
            for (Group g : groups.values()) {
                if (g.followers.contains(me)) {
                    json.append(json.length() > 0 ? "," : "").append("{\"id\":").append(g.id).append(",\"name\":")
                            .append(quote(g.name)).append(",\"description\":").append(quote(g.description)).append('}');
                }
            }
            send(ex, 200, "application/json", "[" + json + "]");
        } else if (path.equals("/api/v1/groups")) {
            String name = xmlText(text, "name");
            if (name == null || name.trim().isEmpty()) {
                send(ex, 400, "text/xml", "<error>A group needs a name.</error>");
                return;
            }
            for (Group g : groups.values()) {
                if (g.name.equalsIgnoreCase(name.trim())) {
                    send(ex, 409, "text/xml", "<error>A group named " + esc(g.name) + " exists.</error>");
                    return;
                }
            }
            Group g = new Group();
            g.id = nextId++;
            g.name = name.trim();
            g.description = xmlText(text, "description");
            g.followers.add(me);
            groups.put(g.id, g);
            item(g, me, "group", me.first + " " + me.last + " created the group " + g.name);
            // The is-private value is only echoed back in the reply. The stub stores no privacy
            // for the group, so a group created as private is listed, followed and joined through
            // invite like any other.
            send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><group><id type=\"integer\">" + g.id
                    + "</id><name>" + esc(g.name) + "</name><description>" + esc(g.description)
                    + "</description><is-private type=\"boolean\">" + "true".equals(xmlText(text, "is-private"))
                    + "</is-private></group>");
        } else if ((m = Pattern.compile("/api/v1/groups/(\\d+)/(followers|invite)").matcher(path)).matches()) {
            Group g = groups.get(Integer.parseInt(m.group(1)));
            if (g == null || !g.followers.contains(me)) {
                send(ex, 404, "text/plain", "no such group of yours");
            } else if (m.group(2).equals("followers")) {
                StringBuilder json = new StringBuilder();
                for (Member f : g.followers) {
                    json.append(json.length() > 0 ? "," : "").append("{\"id\":").append(f.id).append(",\"name\":")
                            .append(quote(f.first + " " + f.last)).append(",\"email\":").append(quote(f.email)).append('}');
                }
                send(ex, 200, "application/json", "[" + json + "]");
            } else {
                invite(ex, g, text);
            }
        } else if (path.equals("/api/v1/feed/list")) {
            m = Pattern.compile("/groups/(\\d+)$").matcher(query.getOrDefault("feed_ref", ""));
            Group g = m.find() ? groups.get(Integer.parseInt(m.group(1))) : null;
            if (g == null || !g.followers.contains(me)) {
                send(ex, 404, "text/plain", "no such group of yours");
                return;
            }
            StringBuilder json = new StringBuilder();
            for (int i = items.size() - 1; i >= 0; i--) {
                Item it = items.get(i);
                if (it.group == g) {
                    json.append(json.length() > 0 ? "," : "").append("{\"id\":").append(it.id).append(",\"type\":")
                            .append(quote(it.type)).append(",\"author\":").append(it.author.id).append(",\"text\":")
                            .append(quote(it.text)).append(",\"comments\":").append(it.comments.size()).append('}');
                }
            }
            send(ex, 200, "application/json", "[" + json + "]");
        } else if ((m = Pattern.compile("/api/v1/feed/(\\d+)/comments").matcher(path)).matches()) {
            Item it = item(Integer.parseInt(m.group(1)), me);
            if (it == null) {
                send(ex, 404, "text/plain", "no such feed item");
                return;
            }
            StringBuilder atom = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:activity=\"http://activitystrea.ms/spec/1.0/\">"
                    + "<title>").append(esc(it.text)).append("</title>");
            for (Item c : it.comments) {
                atom.append(entry(c, it));
            }
            send(ex, 200, "application/atom+xml", atom.append("</feed>").toString());
        } else if (path.equals("/api/v1/feed/post")) {
            m = Pattern.compile("<thr:in-reply-to\\s[^>]*ref=\"[^\"]*/feed/item/(\\d+)\"").matcher(text);
            Item it = m.find() ? item(Integer.parseInt(m.group(1)), me) : null;
            String comment = xmlText(text, "content");
            if (it == null || comment == null || comment.trim().isEmpty()) {
                send(ex, it == null ? 404 : 400, "text/plain", it == null ? "no such feed item" : "a comment needs a text");
                return;
            }
            Item c = reply(it, me, comment);
            send(ex, 200, "application/atom+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + entry(c, it)
                    .replace("<entry>", "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:activity=\"http://activitystrea.ms/spec/1.0/\">"));
        } else if (path.equals("/api/v1/feed/photo")) {
            Group g = groups.get(Integer.parseInt(query.getOrDefault("group_id", "0")));
            Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (g == null || !g.followers.contains(me)) {
                send(ex, 404, "text/plain", "no such group of yours");
            } else if (parts.get("data") == null || parts.get("data").length == 0) {
                send(ex, 400, "text/plain", "no picture was sent");
            } else {
                byte[] message = parts.get("message");
                Item it = item(g, me, "photo", message == null ? "" : new String(message, StandardCharsets.UTF_8));
                it.photo = parts.get("data");
                send(ex, 200, "application/json", "{\"id\":" + it.id + ",\"type\":\"photo\",\"size\":" + it.photo.length + "}");
            }
        } else {
            send(ex, 404, "text/plain", "unknown call " + path);
        }
    }

    /** Members among the addresses follow the group at once; other addresses are kept as invited. */
    private void invite(HttpExchange ex, Group g, String text) throws IOException {
        List<String> emails = BiServer.texts(text, "email");
        for (String email : emails) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+")) {
                send(ex, 400, "text/xml", "<error>Not an e-mail address: " + esc(email) + "</error>");
                return;
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><invite>");
        for (String email : emails) {
            Member who = null;
            for (Member m : members.values()) {
                if (m.email.equalsIgnoreCase(email.trim())) {
                    who = m;
                }
            }
            if (who != null && !g.followers.contains(who)) {
                g.followers.add(who);
            } else if (who == null && !g.invited.contains(email.trim())) {
                g.invited.add(email.trim());
            }
            out.append("<email status=\"").append(who != null ? "member" : "invited").append("\">").append(esc(email.trim()))
                    .append("</email>");
        }
        send(ex, 200, "text/xml", out.append("</invite>").toString());
    }

    private Item item(Group g, Member author, String type, String text) {
        Item it = new Item();
        it.id = nextId++;
        it.group = g;
        it.author = author;
        it.type = type;
        it.text = text;
        items.add(it);
        return it;
    }

    private Item reply(Item on, Member author, String text) {
        Item c = item(on.group, author, "comment", text);
        items.remove(c);
        on.comments.add(c);
        return c;
    }

    /** A feed item of a group that the member follows, or null. */
    private Item item(int id, Member me) {
        for (Item it : items) {
            if (it.id == id && it.group.followers.contains(me)) {
                return it;
            }
        }
        return null;
    }

    private static String entry(Item c, Item on) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<entry><id>tag:jam,comment/" + c.id + "</id><author><id>" + c.author.id + "</id><name>"
                + esc(c.author.first + " " + c.author.last) + "</name></author><activity:object><activity:object-type>"
                + "http://activitystrea.ms/schema/1.0/comment</activity:object-type></activity:object><updated>"
                + time.format(new Date(c.time)) + "</updated><source><id>tag:jam,item/" + on.id + "</id><title>"
                + esc(on.text) + "</title></source><title>" + esc(c.text) + "</title></entry>";
    }

    private static String profile(Member m) {
        StringBuilder phones = new StringBuilder();
        String[][] numbers = {{"Work", m.work}, {"Mobile", m.mobile}, {"Home", m.home}};
        for (String[] n : numbers) {
            if (!n[1].isEmpty()) {
                phones.append(phones.length() > 0 ? "," : "").append("{\"location\":\"").append(n[0]).append("\",\"number\":")
                        .append(quote(n[1])).append('}');
            }
        }
        return "{\"profile-id\":" + m.id + ",\"first-name\":" + quote(m.first) + ",\"last-name\":" + quote(m.last)
                + ",\"company-name\":" + quote(m.company) + ",\"email-addresses\":[{\"address\":" + quote(m.email)
                + "}],\"phone-numbers\":[" + phones + "]}";
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            return parts;
        }
        // Latin-1 keeps one char a byte, so the parts' bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
            int blank = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(blank < 0 ? "" : part.substring(0, blank));
            if (name.find()) {
                String content = part.substring(blank + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String authorization(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (m.find()) {
            out.append(out.length() > 0 ? "&" : "").append(m.group(1)).append('=').append(m.group(2));
        }
        return out.toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String xmlText(String xml, String name) {
        List<String> found = BiServer.texts(xml, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** RFC 3986 percent-encoding, as PLAINTEXT signatures are made. */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static String esc(String s) {
        return BiServer.esc(s);
    }

    private String hex() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
