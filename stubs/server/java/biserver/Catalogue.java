// Stands in for the BI server's repository: the users, categories, documents, BI inbox items and
// document data of the replacement server, read from the plain files in stubs/server/data.
package biserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Catalogue {

    static final class Category {
        int id, parentId, level;
        String cuid, name, type;
        boolean mobile, featured, secure, designed;
    }

    static final class Doc implements Cloneable {
        String id, name, owner, description, hyperlink;
        /** A dashboard's canvas width and height and its flash variables, as the listing gives them. */
        String canvasWidth, canvasHeight, flashVars;
        /** The latest scheduled instance of the document, or null; on an instance, the id of its document. */
        Doc latest;
        String parent;
        int type;
        String cids;
        /** The document's number on this server (its place in documents.tsv), sent as iDocId. */
        int number;
        /** Column names: prompted ones, a drill path, a tree (expand/collapse) path, an input control. */
        List<String> prompts = new ArrayList<>(), drill = new ArrayList<>(), tree = new ArrayList<>();
        /** Columns that the document's second report totals its measures by, one table each. */
        List<String> summary = new ArrayList<>();
        /** The column whose members are the sections of the document's last report, or null. */
        String section;
        String control;
        /** A chart of the document (its kind and its columns) and a column whose cells link to another document. */
        String chartKind, link, linkTo;
        List<String> chart = new ArrayList<>();
        File data;
        long updatedAt;
        private Table table;

        Table table() throws IOException {
            if (!data.exists()) {
                throw new IllegalArgumentException("The document " + name + " has no data to show.");
            }
            if (table == null) {
                table = new Table(data);
            }
            return table;
        }

        /** An instance of the document: the same document under the instance's id, with the instance's rows. */
        private Doc instance(String id, File rows) {
            try {
                Doc instance = (Doc) clone();
                instance.id = id;
                instance.parent = this.id;
                instance.data = rows;
                instance.updatedAt = rows.lastModified() / 1000;
                return instance;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A document's rows: the first line of its file names the columns. */
    static final class Table {
        final String[] head;
        final List<String[]> rows = new ArrayList<>();
        final boolean[] numeric;

        Table(File file) throws IOException {
            List<String[]> lines = readTsv(file);
            head = lines.isEmpty() ? new String[0] : lines.remove(0);
            numeric = new boolean[head.length];
            for (String[] line : lines) {
                String[] row = new String[head.length];
                for (int i = 0; i < head.length; i++) {
                    row[i] = i < line.length ? line[i] : "";
                }
                rows.add(row);
            }
            for (int c = 0; c < head.length; c++) {
                numeric[c] = !rows.isEmpty();
                for (String[] row : rows) {
                    numeric[c] &= row[c].matches("-?\\d+(\\.\\d+)?");
                }
            }
        }

        int col(String name) {
            for (int i = 0; i < head.length; i++) {
                if (head[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
            return -1;
        }
    }

    static final class InboxItem {
        String iid, user, id, source, sender;
        long createdAt;
        boolean read;
    }

    final Properties settings = new Properties();
    /** user -> {password, authentication type, settings of this user (key=value,...), "basic" when asked for HTTP basic auth} */
    final Map<String, String[]> users = new HashMap<>();
    final List<Category> categories = new ArrayList<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final List<InboxItem> inbox = new ArrayList<>();

    Catalogue(File dir) throws IOException {
        try (java.io.Reader in = Files.newBufferedReader(new File(dir, "server.properties").toPath())) {
            settings.load(in);
        }
        for (Map<String, String> u : table(new File(dir, "users.tsv"))) {
            users.put(u.get("user"), new String[] {u.get("password"), u.get("auth"), u.getOrDefault("settings", ""), u.get("httpAuth")});
        }
        for (Map<String, String> c : table(new File(dir, "categories.tsv"))) {
            Category cat = new Category();
            cat.id = Integer.parseInt(c.get("id"));
            cat.cuid = c.get("cuid");
            cat.name = c.get("name");
            cat.parentId = Integer.parseInt(c.get("parentId"));
            cat.level = Integer.parseInt(c.get("lvl"));
            cat.type = c.get("type");
            cat.mobile = "true".equals(c.get("mobile"));
            cat.featured = "true".equals(c.get("featured"));
            cat.secure = "true".equals(c.get("secure"));
            cat.designed = "true".equals(c.get("designed"));
            categories.add(cat);
        }
        File list = new File(dir, "documents.tsv");
        for (Map<String, String> d : table(list)) {
            Doc doc = new Doc();
            doc.number = docs.size() + 1;
            doc.id = d.get("id");
            doc.type = Integer.parseInt(d.get("type"));
            doc.name = d.get("name");
            doc.cids = d.get("cids");
            doc.owner = d.get("owner");
            doc.description = d.get("description");
            doc.hyperlink = d.get("hyperlink");
            doc.prompts = split(d.get("prompt"), ",");
            doc.drill = split(d.get("drill"), ">");
            doc.tree = split(d.get("tree"), ">");
            doc.summary = split(d.getOrDefault("summary", ""), ",");
            doc.section = d.getOrDefault("section", "").isEmpty() ? null : d.get("section");
            doc.control = d.get("control").isEmpty() ? null : d.get("control");
            String[] chart = d.getOrDefault("chart", "").split(":", 2);
            doc.chartKind = chart.length < 2 ? null : chart[0].trim();
            doc.chart = split(chart[chart.length - 1], ",");
            String[] link = d.getOrDefault("link", "").split(":", 2);
            doc.link = link.length < 2 ? null : link[0].trim();
            doc.linkTo = link[link.length - 1].trim();
            doc.data = new File(dir, "docs/" + doc.id + ".tsv");
            doc.updatedAt = (doc.data.exists() ? doc.data : list).lastModified() / 1000;
            doc.canvasWidth = d.get("canvasWidth");
            doc.canvasHeight = d.get("canvasHeight");
            doc.flashVars = d.get("flashVars");
            String instance = d.get("instance");
            doc.latest = instance.isEmpty() ? null : doc.instance(instance, new File(dir, "docs/" + doc.id + "." + instance + ".tsv"));
            docs.put(doc.id, doc);
        }
        for (Map<String, String> i : table(new File(dir, "inbox.tsv"))) {
            InboxItem item = new InboxItem();
            item.iid = i.get("iid");
            item.user = i.get("user");
            item.id = i.get("id");
            item.source = i.get("source");
            item.sender = i.get("sender");
            item.createdAt = Long.parseLong(i.get("createdAt"));
            item.read = "true".equals(i.get("read"));
            inbox.add(item);
        }
    }

    /** The document of a catalogue id, of an inbox copy's id, of an inbox instance id, or of a scheduled instance's id. */
    Doc doc(String id) {
        if (id == null) {
            return null;
        }
        Doc doc = docs.get(id);
        for (InboxItem item : inbox) {
            if (doc == null && (id.equals(item.id) || id.equals(item.iid))) {
                doc = docs.get(item.source);
            }
        }
        for (Doc d : docs.values()) {
            if (doc == null && d.latest != null && d.latest.id.equals(id)) {
                doc = d.latest;
            }
        }
        return doc;
    }

    private static List<String> split(String value, String separator) {
        List<String> out = new ArrayList<>();
        for (String part : value.split(java.util.regex.Pattern.quote(separator))) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /** Rows of a tab-separated file as maps from its header's names; # lines are comments. */
    private static List<Map<String, String>> table(File file) throws IOException {
        List<String[]> lines = readTsv(file);
        List<Map<String, String>> out = new ArrayList<>();
        String[] head = lines.isEmpty() ? new String[0] : lines.remove(0);
        for (String[] line : lines) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < line.length ? line[i] : "");
            }
            out.add(row);
        }
        return out;
    }

    static List<String[]> readTsv(File file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.split("\t", -1));
            }
        }
        return out;
    }
}
