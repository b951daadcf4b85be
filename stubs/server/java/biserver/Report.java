// Stands in for the BI server's report engine: applies prompt answers, input-control filters, drill,
// tree expansion and sort to a document's rows, and writes the result as the client's document XML,
// as a dashboard page or as PDF bytes.
package biserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Report {

    /** What one session has done to one document. */
    static final class State {
        /** prompted column -> chosen values */
        final Map<String, List<String>> answers = new HashMap<>();
        /** {column, operator, value...} of the main table (its input control) */
        final List<String[]> filters = new ArrayList<>();
        /** block id -> the filters that an element link set on that block */
        final Map<String, List<String[]>> linked = new HashMap<>();
        /** drill: the member chosen at each level above the shown one */
        final List<String> path = new ArrayList<>();
        /** tree: ids of the members shown open */
        final Set<String> expanded = new HashSet<>();
        /** a document refreshed on open: whether its refreshed data is in (an open starts from its saved copy, without) and was sent */
        boolean refreshed, sent;
        String sortColumn;
        /** 1 ascending, 2 descending, 0 none */
        int sortDir;

        void reset() {
            filters.clear();
            linked.clear();
            path.clear();
            expanded.clear();
            sortColumn = null;
            sortDir = 0;
        }
    }

    /** One output row over the shown columns; tree rows also carry their member, parent and sign. */
    static final class Line {
        String[] cells;
        String mid, parent;
        int indent, sign = -1;
    }

    static final int BLOCK = 2, ROW_H = 20, COL_W = 130;
    /** The map part's block id, and its height */
    static final int MAP = 5, MAP_H = 300;

    /** 1 title, 2 header, 3 text cell, 4 number cell */
    private static final String STYLES = "<styles>"
            + "<style id=\"1\" bc=\"ffffff\" sides=\"0\" fc=\"ffffff\" fsz=\"14\" fst=\"1\" tc=\"1f3864\" halign=\"0\" valign=\"1\"/>"
            + "<style id=\"2\" bc=\"7f7f7f\" sides=\"15\" fc=\"1f3864\" fsz=\"10\" fst=\"1\" tc=\"ffffff\" halign=\"0\" valign=\"1\"/>"
            + "<style id=\"3\" bc=\"bfbfbf\" sides=\"15\" fc=\"ffffff\" fsz=\"10\" fst=\"0\" tc=\"000000\" halign=\"0\" valign=\"1\"/>"
            + "<style id=\"4\" bc=\"bfbfbf\" sides=\"15\" fc=\"ffffff\" fsz=\"10\" fst=\"0\" tc=\"000000\" halign=\"2\" valign=\"1\"/>"
            + "</styles>";

    final Catalogue.Doc doc;
    final Catalogue.Table table;
    final State state;
    final List<Integer> shown = new ArrayList<>();
    final List<Line> lines = new ArrayList<>();
    /** This server's address, which the OpenDocument links of a link column start with. */
    String server = "";

    Report(Catalogue.Doc doc, State state) throws IOException {
        this.doc = doc;
        this.table = doc.table();
        this.state = state;
        List<String[]> rows = new ArrayList<>();
        for (String[] row : table.rows) {
            if (keep(row)) {
                rows.add(row);
            }
        }
        if (!doc.tree.isEmpty()) {
            shown.add(table.col(doc.tree.get(0)));
            for (int c = 0; c < table.head.length; c++) {
                if (table.numeric[c]) {
                    shown.add(c);
                }
            }
            tree(rows, 0, null);
            return;
        }
        String level = doc.drill.isEmpty() ? null : doc.drill.get(state.path.size());
        for (int c = 0; c < table.head.length; c++) {
            if (level == null || !contains(doc.drill, table.head[c]) || table.head[c].equalsIgnoreCase(level)) {
                shown.add(c);
            }
        }
        for (String[] row : level == null ? rows : group(rows)) {
            lines.add(line(row));
        }
        Comparator<Line> order = order();
        if (order != null) {
            lines.sort(order);
        }
    }

    private boolean keep(String[] row) {
        return answered(row) && passes(row, state.filters) && drilled(row);
    }

    /** Whether a row has the members chosen at the drill levels above the shown one. */
    private boolean drilled(String[] row) {
        for (int i = 0; i < state.path.size(); i++) {
            if (!row[table.col(doc.drill.get(i))].equals(state.path.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Whether a row has the values chosen for the prompts, which narrow the whole document. */
    private boolean answered(String[] row) {
        for (Map.Entry<String, List<String>> answer : state.answers.entrySet()) {
            int c = table.col(answer.getKey());
            if (c >= 0 && !answer.getValue().isEmpty() && !answer.getValue().contains(row[c])) {
                return false;
            }
        }
        return true;
    }

    private boolean passes(String[] row, List<String[]> filters) {
        for (String[] f : filters) {
            int c = table.col(f[0]);
            if (c >= 0 && !matches(row[c], f[1], Arrays.asList(f).subList(2, f.length), table.numeric[c])) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(String v, String op, List<String> values, boolean numeric) {
        switch (op) {
            case "NotEqual":
            case "NotInList":
                return !values.contains(v);
            case "Greater":
                return compare(v, values.get(0), numeric) > 0;
            case "GreaterOrEqual":
                return compare(v, values.get(0), numeric) >= 0;
            case "Less":
                return compare(v, values.get(0), numeric) < 0;
            case "LessOrEqual":
                return compare(v, values.get(0), numeric) <= 0;
            case "Between":
                return compare(v, values.get(0), numeric) >= 0 && compare(v, values.get(1), numeric) <= 0;
            case "NotBetween":
                return !matches(v, "Between", values, numeric);
            default:
                return values.isEmpty() || values.contains(v);
        }
    }

    private static int compare(String a, String b, boolean numeric) {
        return numeric ? Double.compare(Double.parseDouble(a), Double.parseDouble(b.replace(",", "")))
                : a.compareToIgnoreCase(b);
    }

    /** Rows summed over the numeric columns, one per combination of the shown text columns. */
    private List<String[]> group(List<String[]> rows) {
        Map<String, String[]> groups = new LinkedHashMap<>();
        for (String[] row : rows) {
            StringBuilder key = new StringBuilder();
            for (int c : shown) {
                if (!table.numeric[c]) {
                    key.append(row[c]).append('\t');
                }
            }
            String[] sum = groups.get(key.toString());
            if (sum == null) {
                groups.put(key.toString(), row.clone());
            } else {
                for (int c = 0; c < row.length; c++) {
                    if (table.numeric[c]) {
                        sum[c] = plain(new BigDecimal(sum[c]).add(new BigDecimal(row[c])));
                    }
                }
            }
        }
        return new ArrayList<>(groups.values());
    }

    private void tree(List<String[]> rows, int level, String parent) {
        int c = table.col(doc.tree.get(level));
        Map<String, List<String[]>> members = new LinkedHashMap<>();
        for (String[] row : rows) {
            members.computeIfAbsent(row[c], k -> new ArrayList<>()).add(row);
        }
        List<Line> siblings = new ArrayList<>();
        Map<Line, List<String[]>> children = new HashMap<>();
        for (Map.Entry<String, List<String[]>> member : members.entrySet()) {
            String[] sum = member.getValue().get(0).clone();
            for (String[] row : member.getValue().subList(1, member.getValue().size())) {
                for (int k = 0; k < row.length; k++) {
                    if (table.numeric[k]) {
                        sum[k] = plain(new BigDecimal(sum[k]).add(new BigDecimal(row[k])));
                    }
                }
            }
            Line line = line(sum);
            line.cells[0] = member.getKey();
            line.mid = parent == null ? member.getKey() : parent + "~" + member.getKey();
            line.parent = parent;
            line.indent = level;
            line.sign = level == doc.tree.size() - 1 ? 2 : state.expanded.contains(line.mid) ? 1 : 0;
            siblings.add(line);
            children.put(line, member.getValue());
        }
        Comparator<Line> order = order();
        if (order != null) {
            siblings.sort(order);
        }
        for (Line line : siblings) {
            lines.add(line);
            if (line.sign == 1) {
                tree(children.get(line), level + 1, line.mid);
            }
        }
    }

    private Line line(String[] row) {
        Line line = new Line();
        line.cells = new String[shown.size()];
        for (int i = 0; i < shown.size(); i++) {
            line.cells[i] = row[shown.get(i)];
        }
        return line;
    }

    private Comparator<Line> order() {
        int i = state.sortColumn == null ? -1 : shown.indexOf(table.col(state.sortColumn));
        if (state.sortDir == 0 || i < 0) {
            return null;
        }
        boolean numeric = table.numeric[shown.get(i)];
        Comparator<Line> order = (a, b) -> compare(a.cells[i], b.cells[i], numeric);
        return state.sortDir == 2 ? order.reversed() : order;
    }

    /** The title plus what the view is narrowed to, e.g. "Sales (Region: East)". */
    String title() {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < state.path.size(); i++) {
            parts.add(doc.drill.get(i) + ": " + state.path.get(i));
        }
        for (Map.Entry<String, List<String>> answer : state.answers.entrySet()) {
            parts.add(answer.getKey() + ": " + String.join(", ", answer.getValue()));
        }
        for (String[] f : state.filters) {
            parts.add(f[0] + " " + f[1] + " " + String.join(", ", Arrays.asList(f).subList(2, f.length)));
        }
        return parts.isEmpty() ? doc.name : doc.name + " (" + String.join("; ", parts) + ")";
    }

    /** The document XML of a GetDocumentContentMessage, Sort, Filter, drill or hierarchy reply, under the id asked for. */
    String xml(String id) {
        StringBuilder x = new StringBuilder("<Result status=\"success\"><document");
        attr(x, "id", id).attr(x, "name", doc.name).attr(x, "prompts", doc.prompts.isEmpty() ? "none" : "true")
                .attr(x, "updatedAt", String.valueOf(doc.updatedAt)).attr(x, "parentId", doc.parent != null ? doc.parent : id)
                .attr(x, "iDocId", String.valueOf(doc.number)).attr(x, "isInstance", String.valueOf(doc.parent != null));
        x.append(" isROO=\"").append(doc.refreshOnOpen).append("\">");
        if (doc.refreshOnOpen && !state.refreshed) {
            // a document refreshed on open holds no data until it is refreshed: its report is empty
            x.append("<report id=\"1\"");
            attr(x, "name", doc.name);
            return x.append(" isDrillActive=\"false\"/></document></Result>").toString();
        }
        x.append("<qualifications>");
        for (int c = 0; c < table.head.length; c++) {
            x.append("<q id=\"q").append(c).append('"');
            attr(x, "name", table.head[c]).attr(x, "type", table.numeric[c] ? "MEASURE" : "DIMENSION")
                    .attr(x, "dtype", table.numeric[c] ? "Numeric" : "String").attr(x, "formula", "=[" + table.head[c] + "]");
            x.append(" isVariable=\"false\"/>");
        }
        x.append("</qualifications><structure><report id=\"1\"><pagezone bid=\"1\" type=\"body\"><element bid=\"")
                .append(BLOCK).append("\" name=\"Block 1\" type=\"block\">");
        if (!state.filters.isEmpty() && parts() == 1) {
            filterNode(x);
        }
        x.append("<element bid=\"3\" name=\" \" type=\"axis\">");
        for (int c : shown) {
            cellElement(x, 100 + c, c);
        }
        x.append("</element></element>");
        mapStructure(x);
        x.append("</pagezone>");
        if (!state.filters.isEmpty() && parts() > 1) {
            filterNode(x);
        }
        if (doc.control != null) {
            // a control of a report of more parts is the report's own (document level): it targets the report's body
            String target = parts() > 1 ? "1" : String.valueOf(BLOCK);
            x.append("<inputforms><form id=\"1\" idx=\"0\"");
            attr(x, "lbl", doc.control);
            x.append(" op=\"IN_LIST\" rlov=\"false\" blockId=\"").append(target).append("\"><object id=\"q")
                    .append(table.col(doc.control)).append('"');
            attr(x, "name", doc.control);
            x.append(" qual=\"DIMENSION\" type=\"String\" var=\"false\"/><widget type=\"CHECK_BOX\" list=\"true\"/>")
                    .append("<targets><target id=\"1\" bid=\"").append(target).append("\" type=\"")
                    .append(parts() > 1 ? "report" : "block").append("\"/></targets></form></inputforms>");
        }
        int height = 54 + ROW_H * (lines.size() + 1) + (doc.map.isEmpty() ? 0 : 20 + MAP_H);
        x.append("</report>");
        summaryStructure(x);
        chartStructure(x);
        x.append("</structure><report id=\"1\"");
        attr(x, "name", doc.name).attr(x, "isDrillActive", String.valueOf(!doc.drill.isEmpty()));
        x.append("><page num=\"1\" w=\"").append(20 + COL_W * shown.size()).append("\" h=\"").append(height)
                .append("\" last=\"true\" rfdate=\"").append(System.currentTimeMillis()).append("\" stkn=\"1\"><dictionary>")
                .append(STYLES);
        String drillColumn = doc.drill.isEmpty() ? null : doc.drill.get(state.path.size());
        drills(x, BLOCK);
        x.append("</dictionary><cell id=\"9\" x=\"10\" y=\"10\" w=\"").append(COL_W * shown.size()).append("\" h=\"24\"");
        attr(x, "txt", title());
        x.append(" sid=\"1\"/><table id=\"").append(BLOCK).append("\" view=\"vtable\" name=\"Block 1\" x=\"10\" y=\"44\" w=\"")
                .append(COL_W * shown.size()).append("\" h=\"").append(ROW_H * (lines.size() + 1)).append("\" rows=\"")
                .append(lines.size() + 1).append("\" cols=\"").append(shown.size()).append("\" wrap=\"false\"><row hdr=\"true\">");
        for (int i = 0; i < shown.size(); i++) {
            x.append("<cell cidx=\"").append(i).append('"');
            attr(x, "txt", table.head[shown.get(i)]);
            x.append(" sid=\"2\" hdr=\"true\"/>");
        }
        x.append("</row>");
        for (Line line : lines) {
            x.append("<row>");
            for (int i = 0; i < shown.size(); i++) {
                int c = shown.get(i);
                boolean number = table.numeric[c];
                if (line.mid != null && i == 0) {
                    x.append("<hcell cidx=\"0\"");
                    attr(x, "txt", line.cells[0]).attr(x, "mid", line.mid);
                    if (line.parent != null) {
                        attr(x, "mpid", line.parent);
                    }
                    x.append(" sign=\"").append(line.sign).append("\" indt=\"").append(line.indent)
                            .append("\" sidref=\"T1\" sid=\"3\"/>");
                    continue;
                }
                x.append("<cell cidx=\"").append(i).append('"');
                attr(x, "txt", number ? format(line.cells[i]) : line.cells[i]);
                if (number) {
                    attr(x, "raw", line.cells[i]).attr(x, "num", "true");
                }
                if (table.head[c].equalsIgnoreCase(drillColumn) && doc.drill.size() > 1) {
                    attr(x, "drid", "1").attr(x, "drctx", line.cells[i]);
                }
                if (table.head[c].equalsIgnoreCase(doc.link)) {
                    attr(x, "actionurl", server + "/opendoc/openDocument.jsp?sIDType=CUID&iDocID=" + doc.linkTo);
                }
                x.append(" sid=\"").append(number ? 4 : 3).append("\"/>");
            }
            x.append("</row>");
        }
        x.append("</table>");
        map(x);
        x.append("</page></report>");
        summary(x);
        sections(x);
        chart(x);
        return x.append("</document></Result>").toString();
    }

    /** The document's reports (GetDocumentMetadata) as xml names them: the table and map parts, then summary, sections and chart. */
    String reports() {
        StringBuilder x = new StringBuilder("<reports><report id=\"1\"");
        attr(x, "name", doc.name);
        if (!doc.summary.isEmpty()) {
            x.append("/><report id=\"2\" name=\"Summary\"");
        }
        if (doc.section != null) {
            x.append("/><report id=\"").append(sectionReport()).append('"');
            attr(x, "name", "By " + table.head[table.col(doc.section)]);
        }
        if (doc.chartKind != null) {
            x.append("/><report id=\"").append(chartReport()).append("\" name=\"Chart\"");
        }
        return x.append("/></reports>").toString();
    }

    /**
     * A report "By <column>" whose body is a section per member of the document's section column;
     * each section holds the member as its title and a table of the other columns' rows for it.
     */
    private void sections(StringBuilder x) {
        if (doc.section == null) {
            return;
        }
        int c = table.col(doc.section);
        Map<String, List<String[]>> members = new LinkedHashMap<>();
        for (String[] row : table.rows) {
            if (answered(row)) {
                members.computeIfAbsent(row[c], k -> new ArrayList<>()).add(row);
            }
        }
        List<Integer> columns = new ArrayList<>();
        for (int k = 0; k < table.head.length; k++) {
            if (k != c) {
                columns.add(k);
            }
        }
        int w = COL_W * columns.size();
        StringBuilder bags = new StringBuilder();
        int y = 0, id = 40;
        for (Map.Entry<String, List<String[]>> member : members.entrySet()) {
            int h = 30 + ROW_H * (member.getValue().size() + 1);
            bags.append("<row><bag bid=\"").append(id++).append('"');
            attr(bags, "idx", member.getKey());
            bags.append(" x=\"0\" y=\"").append(y).append("\" w=\"").append(w).append("\" h=\"").append(h)
                    .append("\" sid=\"1\" childCount=\"2\" ref=\"\"><cell id=\"").append(id++).append("\" x=\"0\" y=\"0\" w=\"")
                    .append(w).append("\" h=\"24\"");
            attr(bags, "txt", member.getKey());
            bags.append(" sid=\"1\"/><table id=\"").append(id++).append("\" view=\"vtable\"");
            attr(bags, "name", member.getKey());
            bags.append(" x=\"0\" y=\"30\" w=\"").append(w).append("\" h=\"").append(h - 30).append("\" rows=\"")
                    .append(member.getValue().size() + 1).append("\" cols=\"").append(columns.size())
                    .append("\" wrap=\"false\"><row hdr=\"true\">");
            for (int i = 0; i < columns.size(); i++) {
                bags.append("<cell cidx=\"").append(i).append('"');
                attr(bags, "txt", table.head[columns.get(i)]);
                bags.append(" sid=\"2\" hdr=\"true\"/>");
            }
            bags.append("</row>");
            for (String[] row : member.getValue()) {
                bags.append("<row>");
                for (int i = 0; i < columns.size(); i++) {
                    boolean number = table.numeric[columns.get(i)];
                    bags.append("<cell cidx=\"").append(i).append('"');
                    attr(bags, "txt", number ? format(row[columns.get(i)]) : row[columns.get(i)]);
                    if (number) {
                        attr(bags, "raw", row[columns.get(i)]).attr(bags, "num", "true");
                    }
                    bags.append(" sid=\"").append(number ? 4 : 3).append("\"/>");
                }
                bags.append("</row>");
            }
            bags.append("</table></bag></row>");
            y += h;
        }
        x.append("<report id=\"").append(sectionReport()).append('"');
        attr(x, "name", "By " + table.head[c]);
        x.append(" isDrillActive=\"false\"><page num=\"1\" w=\"").append(w + 20).append("\" h=\"").append(y + 20)
                .append("\" last=\"true\" rfdate=\"").append(System.currentTimeMillis()).append("\" stkn=\"1\"><dictionary>")
                .append(STYLES).append("</dictionary><table id=\"30\" view=\"section\"");
        attr(x, "name", table.head[c]);
        x.append(" x=\"10\" y=\"10\" w=\"").append(w).append("\" h=\"").append(y).append("\" rows=\"").append(members.size())
                .append("\" cols=\"1\" wrap=\"false\">").append(bags).append("</table></page></report>");
    }

    /** The drill definitions of a block whose dimension cells carry drill id 1: down and up from the shown level. */
    private void drills(StringBuilder x, int pid) {
        int level = state.path.size();
        if (doc.drill.size() < 2) {
            return;
        }
        String caption = String.join(" > ", doc.drill);
        x.append("<drilldefinitions><drill id=\"1\" pid=\"").append(pid).append("\">");
        if (level + 1 < doc.drill.size()) {
            x.append("<drillpath dir=\"DOWN\"");
            attr(x, "to", doc.drill.get(level + 1)).attr(x, "frm", doc.drill.get(level)).attr(x, "hcap", caption);
            x.append(" hid=\"H1\"/>");
        }
        if (level > 0) {
            x.append("<drillpath dir=\"UP\"");
            attr(x, "to", doc.drill.get(level - 1)).attr(x, "frm", doc.drill.get(level)).attr(x, "hcap", caption);
            x.append(" hid=\"H1\"/>");
        }
        x.append("</drill></drilldefinitions>");
    }

    /** The app's chart views of the chart kinds that documents.tsv names. */
    private static final Map<String, String> CHARTS = Map.of("pie", "chart.pie:pie", "column", "chart.column:vertical_bar",
            "stackedcolumn", "chart.column:vertical_stacked_bar", "bar", "chart.bar:horizontal_bar", "line", "chart.line:line");
    static final int CHART = 60;

    /** The section report, after the summary report. */
    private int sectionReport() {
        return doc.summary.isEmpty() ? 2 : 3;
    }

    /** The chart's report, after the summary and section reports. */
    private int chartReport() {
        return sectionReport() + (doc.section == null ? 0 : 1);
    }

    /** The chart's columns; a dimension on the drill path is the level shown. */
    private List<Integer> chartColumns() {
        List<Integer> columns = new ArrayList<>();
        for (String name : doc.chart) {
            columns.add(table.col(contains(doc.drill, name) ? doc.drill.get(state.path.size()) : name));
        }
        return columns;
    }

    /** The chart block and its axes: the dimensions on x, the measures on y. */
    private void chartStructure(StringBuilder x) {
        if (doc.chartKind == null) {
            return;
        }
        x.append("<report id=\"").append(chartReport()).append("\"><pagezone bid=\"").append(CHART - 1)
                .append("\" type=\"body\"><element bid=\"").append(CHART).append("\" name=\"Chart\" type=\"chart\">");
        for (int c : chartColumns()) {
            x.append("<axis id=\"").append(table.numeric[c] ? "y" : "x").append("\"><exp");
            attr(x, "formula", "=[" + table.head[c] + "]").attr(x, "type", table.numeric[c] ? "MEASURE" : "DIMENSION");
            x.append("/></axis>");
        }
        x.append("</element></pagezone></report>");
    }

    /**
     * A report "Chart": the chart's measures totalled per member of its dimensions, over the rows of the
     * prompts' answers and the drill path; the members of a drill level carry the drill.
     */
    private void chart(StringBuilder x) {
        if (doc.chartKind == null) {
            return;
        }
        List<Integer> columns = chartColumns();
        Map<String, BigDecimal[]> totals = new LinkedHashMap<>();
        Map<String, String[]> members = new HashMap<>();
        for (String[] row : table.rows) {
            if (answered(row) && drilled(row)) {
                StringBuilder key = new StringBuilder();
                for (int c : columns) {
                    key.append(table.numeric[c] ? "" : row[c] + "\t");
                }
                members.putIfAbsent(key.toString(), row);
                BigDecimal[] sum = totals.computeIfAbsent(key.toString(), k -> new BigDecimal[columns.size()]);
                for (int i = 0; i < columns.size(); i++) {
                    if (table.numeric[columns.get(i)]) {
                        BigDecimal v = new BigDecimal(row[columns.get(i)]);
                        sum[i] = sum[i] == null ? v : sum[i].add(v);
                    }
                }
            }
        }
        boolean drill = false;
        for (String name : doc.chart) {
            drill |= doc.drill.size() > 1 && contains(doc.drill, name);
        }
        int w = COL_W * 4, h = ROW_H * 16;
        x.append("<report id=\"").append(chartReport()).append("\" name=\"Chart\" isDrillActive=\"").append(drill)
                .append("\"><page num=\"1\" w=\"").append(w + 20).append("\" h=\"").append(h + 20).append("\" last=\"true\" rfdate=\"")
                .append(System.currentTimeMillis()).append("\" stkn=\"1\"><dictionary>").append(STYLES);
        if (drill) {
            drills(x, CHART);
        }
        x.append("</dictionary><table id=\"").append(CHART).append("\" view=\"").append(CHARTS.get(doc.chartKind))
                .append("\" name=\"Chart\" x=\"10\" y=\"10\" w=\"").append(w).append("\" h=\"").append(h).append("\" rows=\"")
                .append(totals.size() + 1).append("\" cols=\"").append(columns.size()).append("\" wrap=\"false\"><chartProperties><prop")
                .append(" key=\"root/title/label\"");
        attr(x, "val", title(columns));
        x.append("/></chartProperties><row hdr=\"true\">");
        for (int i = 0; i < columns.size(); i++) {
            x.append("<cell cidx=\"").append(i).append('"');
            attr(x, "txt", table.head[columns.get(i)]);
            x.append(" sid=\"2\" hdr=\"true\"/>");
        }
        x.append("</row>");
        for (Map.Entry<String, BigDecimal[]> total : totals.entrySet()) {
            x.append("<row>");
            for (int i = 0; i < columns.size(); i++) {
                int c = columns.get(i);
                String v = table.numeric[c] ? plain(total.getValue()[i]) : members.get(total.getKey())[c];
                x.append("<cell cidx=\"").append(i).append('"');
                attr(x, "txt", table.numeric[c] ? format(v) : v);
                if (table.numeric[c]) {
                    attr(x, "raw", v).attr(x, "num", "true");
                } else if (drill && contains(doc.drill, table.head[c])) {
                    attr(x, "drid", "1").attr(x, "drctx", v);
                }
                x.append(" sid=\"").append(table.numeric[c] ? 4 : 3).append("\"/>");
            }
            x.append("</row>");
        }
        x.append("</table></page></report>");
    }

    /** The chart's title, e.g. "Revenue by Region". */
    private String title(List<Integer> columns) {
        List<String> measures = new ArrayList<>(), dimensions = new ArrayList<>();
        for (int c : columns) {
            (table.numeric[c] ? measures : dimensions).add(table.head[c]);
        }
        return String.join(", ", measures) + (dimensions.isEmpty() ? "" : " by " + String.join(", ", dimensions));
    }

    /** The block element of column i of summary table t, which the table's cells carry as their id. */
    private static int element(int t, int i) {
        return 1000 + 10 * t + i;
    }

    /**
     * The summary report's blocks and their columns, and an element link: a tap on a member in the
     * first summary table filters the others to it.
     */
    private void summaryStructure(StringBuilder x) {
        if (doc.summary.isEmpty()) {
            return;
        }
        x.append("<report id=\"2\"><pagezone bid=\"9\" type=\"body\">");
        for (int t = 0; t < doc.summary.size(); t++) {
            int c = table.col(doc.summary.get(t));
            x.append("<element bid=\"").append(10 + t).append('"');
            attr(x, "name", "By " + table.head[c]);
            x.append(" type=\"block\"><element bid=\"").append(element(t, 9)).append("\" name=\" \" type=\"axis\">");
            int i = 0;
            for (int k = 0; k < table.head.length; k++) {
                if (k == c || table.numeric[k]) {
                    cellElement(x, element(t, k == c ? 0 : ++i), k);
                }
            }
            x.append("</element></element>");
        }
        int c = table.col(doc.summary.get(0));
        x.append("</pagezone><inputforms><form id=\"2\" idx=\"0\"");
        attr(x, "lbl", table.head[c]);
        x.append(" op=\"EQUAL\" rlov=\"false\" blockId=\"10\"><object id=\"q").append(c).append('"');
        attr(x, "name", table.head[c]);
        x.append(" qual=\"DIMENSION\" type=\"String\" var=\"false\"/><widget type=\"BLOCK\"/><targets>");
        for (int t = 1; t < doc.summary.size(); t++) {
            x.append("<target id=\"").append(t).append("\" bid=\"").append(10 + t).append("\" type=\"block\"/>");
        }
        x.append("</targets></form></inputforms></report>");
    }

    /** A second report, "Summary": for each summary column a table of the measures totalled per member. */
    private void summary(StringBuilder x) {
        if (doc.summary.isEmpty()) {
            return;
        }
        List<Integer> measures = new ArrayList<>();
        for (int c = 0; c < table.head.length; c++) {
            if (table.numeric[c]) {
                measures.add(c);
            }
        }
        StringBuilder tables = new StringBuilder();
        int y = 10;
        for (int t = 0; t < doc.summary.size(); t++) {
            int c = table.col(doc.summary.get(t));
            Map<String, BigDecimal[]> totals = new LinkedHashMap<>();
            List<String[]> filters = state.linked.getOrDefault(String.valueOf(10 + t), new ArrayList<>());
            for (String[] row : table.rows) {
                if (answered(row) && passes(row, filters)) {
                    BigDecimal[] sum = totals.computeIfAbsent(row[c], k -> new BigDecimal[measures.size()]);
                    for (int m = 0; m < measures.size(); m++) {
                        BigDecimal v = new BigDecimal(row[measures.get(m)]);
                        sum[m] = sum[m] == null ? v : sum[m].add(v);
                    }
                }
            }
            int h = ROW_H * (totals.size() + 1);
            tables.append("<table id=\"").append(10 + t).append("\" view=\"vtable\"");
            attr(tables, "name", "By " + table.head[c]);
            tables.append(" x=\"10\" y=\"").append(y).append("\" w=\"").append(COL_W * (measures.size() + 1)).append("\" h=\"")
                    .append(h).append("\" rows=\"").append(totals.size() + 1).append("\" cols=\"").append(measures.size() + 1)
                    .append("\" wrap=\"false\"><row hdr=\"true\"><cell cidx=\"0\"");
            attr(tables, "txt", table.head[c]);
            tables.append(" sid=\"2\" hdr=\"true\"/>");
            for (int m = 0; m < measures.size(); m++) {
                tables.append("<cell cidx=\"").append(m + 1).append('"');
                attr(tables, "txt", table.head[measures.get(m)]);
                tables.append(" sid=\"2\" hdr=\"true\"/>");
            }
            tables.append("</row>");
            for (Map.Entry<String, BigDecimal[]> member : totals.entrySet()) {
                tables.append("<row><cell id=\"").append(element(t, 0)).append("\" cidx=\"0\"");
                attr(tables, "txt", member.getKey());
                tables.append(" sid=\"3\"/>");
                for (int m = 0; m < measures.size(); m++) {
                    tables.append("<cell id=\"").append(element(t, m + 1)).append("\" cidx=\"").append(m + 1).append('"');
                    attr(tables, "txt", format(plain(member.getValue()[m]))).attr(tables, "raw", plain(member.getValue()[m]))
                            .attr(tables, "num", "true");
                    tables.append(" sid=\"4\"/>");
                }
                tables.append("</row>");
            }
            tables.append("</table>");
            y += h + 20;
        }
        x.append("<report id=\"2\" name=\"Summary\" isDrillActive=\"false\"><page num=\"1\" w=\"")
                .append(20 + COL_W * (measures.size() + 1)).append("\" h=\"").append(y).append("\" last=\"true\" rfdate=\"")
                .append(System.currentTimeMillis()).append("\" stkn=\"1\"><dictionary>").append(STYLES).append("</dictionary>")
                .append(tables).append("</page></report>");
    }

    /** The parts of the first report: its table, and its map when the document names map columns. */
    private int parts() {
        return doc.map.isEmpty() ? 1 : 2;
    }

    /** The input-control filters set on the first report, as its structure tells them. */
    private void filterNode(StringBuilder x) {
        x.append("<filternode combination=\"AND\">");
        for (String[] f : state.filters) {
            x.append("<filterelement id=\"q").append(table.col(f[0])).append('"');
            attr(x, "name", f[0]).attr(x, "operator", f[1]);
            x.append(" customId=\"1\" customType=\"inputform\">");
            for (int i = 2; i < f.length; i++) {
                x.append("<value rowindex=\"").append(i - 2).append("\">").append(esc(f[i])).append("</value>");
            }
            x.append("</filterelement>");
        }
        x.append("</filternode>");
    }

    /** The columns of the map part: the point's name, latitude, longitude, then the other named columns. */
    private List<Integer> mapColumns() {
        List<Integer> columns = new ArrayList<>();
        for (String name : doc.map) {
            columns.add(table.col(name));
        }
        columns.add(0, columns.remove(2));
        return columns;
    }

    /**
     * The map part's block: a cell element per column, which the map part's cells carry as their id, so
     * that the app tells its dimensions from its measures.
     */
    private void mapStructure(StringBuilder x) {
        if (doc.map.isEmpty()) {
            return;
        }
        x.append("<element bid=\"").append(MAP).append("\" name=\"Map\" type=\"block\"><element bid=\"")
                .append(MAP + 1).append("\" name=\" \" type=\"axis\">");
        for (int c : mapColumns()) {
            cellElement(x, 200 + c, c);
        }
        x.append("</element></element>");
    }

    /**
     * The map part: a table named after the app's map convention (map_lt<latitude>_lo<longitude>_poi<name>,
     * one-based columns; gp1: a point's popup lists all its measures), one row per row of the report.
     */
    private void map(StringBuilder x) {
        if (doc.map.isEmpty()) {
            return;
        }
        List<Integer> columns = mapColumns();
        List<String[]> rows = new ArrayList<>();
        for (String[] row : table.rows) {
            if (keep(row)) {
                rows.add(row);
            }
        }
        x.append("<table id=\"").append(MAP).append("\" view=\"vtable\" name=\"map_lt2_lo3_poi1_gp1\" x=\"10\" y=\"")
                .append(64 + ROW_H * (lines.size() + 1)).append("\" w=\"").append(COL_W * columns.size())
                .append("\" h=\"").append(MAP_H).append("\" rows=\"").append(rows.size() + 1).append("\" cols=\"")
                .append(columns.size()).append("\" wrap=\"false\"><row hdr=\"true\">");
        for (int i = 0; i < columns.size(); i++) {
            x.append("<cell cidx=\"").append(i).append('"');
            attr(x, "txt", table.head[columns.get(i)]);
            x.append(" sid=\"2\" hdr=\"true\"/>");
        }
        x.append("</row>");
        for (String[] row : rows) {
            x.append("<row>");
            for (int i = 0; i < columns.size(); i++) {
                int c = columns.get(i);
                x.append("<cell cidx=\"").append(i).append("\" id=\"").append(200 + c).append('"');
                attr(x, "txt", row[c]);
                if (table.numeric[c]) {
                    attr(x, "raw", row[c]).attr(x, "num", "true");
                }
                x.append(" sid=\"").append(table.numeric[c] ? 4 : 3).append("\"/>");
            }
            x.append("</row>");
        }
        x.append("</table>");
    }

    /** The table as aligned text lines: header, rule, rows. */
    List<String> text() {
        int[] width = new int[shown.size()];
        List<String[]> all = new ArrayList<>();
        String[] head = new String[shown.size()];
        for (int i = 0; i < shown.size(); i++) {
            head[i] = table.head[shown.get(i)];
        }
        all.add(head);
        for (Line line : lines) {
            String[] cells = line.cells.clone();
            for (int i = 0; i < cells.length; i++) {
                cells[i] = table.numeric[shown.get(i)] ? format(cells[i]) : cells[i];
            }
            all.add(cells);
        }
        for (String[] cells : all) {
            for (int i = 0; i < cells.length; i++) {
                width[i] = Math.max(width[i], cells[i].length());
            }
        }
        List<String> out = new ArrayList<>();
        for (String[] cells : all) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < cells.length; i++) {
                String pad = " ".repeat(width[i] - cells[i].length());
                s.append(table.numeric[shown.get(i)] ? pad + cells[i] : cells[i] + pad).append("  ");
            }
            out.add(s.toString().stripTrailing());
            if (out.size() == 1) {
                out.add("-".repeat(out.get(0).length()));
            }
        }
        return out;
    }

    /** A dashboard page: the table, with a bar for the first numeric column. */
    String html() {
        int bar = -1;
        double max = 0;
        for (int i = 0; i < shown.size() && bar < 0; i++) {
            if (table.numeric[shown.get(i)]) {
                bar = i;
            }
        }
        for (Line line : lines) {
            max = bar < 0 ? 0 : Math.max(max, Double.parseDouble(line.cells[bar]));
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(doc.name)).append("</title><style>body{font-family:sans-serif}td,th{padding:4px 8px;border-bottom:1px solid #ccc}")
                .append("th{background:#1f3864;color:#fff}.bar{background:#2e75b6;height:12px}</style></head><body><h1>")
                .append(esc(doc.name)).append("</h1><table><tr>");
        for (int c : shown) {
            h.append("<th>").append(esc(table.head[c])).append("</th>");
        }
        h.append(bar < 0 ? "" : "<th></th>").append("</tr>");
        for (Line line : lines) {
            h.append("<tr>");
            for (int i = 0; i < shown.size(); i++) {
                h.append("<td>").append(esc(table.numeric[shown.get(i)] ? format(line.cells[i]) : line.cells[i])).append("</td>");
            }
            if (bar >= 0) {
                long w = max <= 0 ? 0 : Math.round(200 * Double.parseDouble(line.cells[bar]) / max);
                h.append("<td><div class=\"bar\" style=\"width:").append(w).append("px\"></div></td>");
            }
            h.append("</tr>");
        }
        return h.append("</table></body></html>").toString();
    }

    /** A one-page PDF (A4, Courier) holding the title and the table's text. */
    byte[] pdf() {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 40 800 Td 16 TL (").append(pdfText(doc.name)).append(") Tj /F1 9 Tf T*");
        for (String line : text()) {
            content.append(" T* (").append(pdfText(line)).append(") Tj");
        }
        content.append(" ET");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>",
            "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String pdfText(String s) {
        StringBuilder out = new StringBuilder();
        for (char ch : s.toCharArray()) {
            out.append(ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : ch < 256 ? String.valueOf(ch) : "?");
        }
        return out.toString();
    }

    static String format(String raw) {
        BigDecimal value = new BigDecimal(raw);
        return value.scale() <= 0 ? String.format(Locale.US, "%,d", value.longValue())
                : String.format(Locale.US, "%,." + value.scale() + "f", value);
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static boolean contains(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** The structure's element of column c: a dimension or a measure. */
    private void cellElement(StringBuilder x, int bid, int c) {
        x.append("<element bid=\"").append(bid).append("\" type=\"cell\" qid=\"q").append(c).append('"');
        attr(x, "name", table.head[c]).attr(x, "qtype", table.numeric[c] ? "MEASURE" : "DIMENSION")
                .attr(x, "dtype", table.numeric[c] ? "Numeric" : "String").attr(x, "qname", table.head[c])
                .attr(x, "formula", "=[" + table.head[c] + "]");
        x.append("/>");
    }

    private Report attr(StringBuilder x, String name, String value) {
        x.append(' ').append(name).append("=\"").append(esc(value)).append('"');
        return this;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
