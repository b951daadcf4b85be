/*
 * Stand-in for the chart library that the report chart pages expect (outside code, a renderer).
 * It does not draw real charts: it shows the data the app hands over through the
 * "makitConnecter" bridge as a plain table, with a bar for each row's last number; a tap on a row
 * hands its first value to the bridge's chart drill, as a tap on a chart's member does.
 */
function standinRows(data) {
    var rows = [], head = null, i, k;
    if (data === null || data === undefined || data === '') return { head: null, rows: [] };
    if (typeof data === 'string') {
        try { data = JSON.parse(data); } catch (e) { return { head: null, rows: [[data]] }; }
    }
    if (!(data instanceof Array)) data = [data];
    for (i = 0; i < data.length; i++) {
        var d = data[i];
        if (d instanceof Array) {
            rows.push(d);
        } else if (d !== null && typeof d === 'object') {
            if (head === null) { head = []; for (k in d) head.push(k); }
            var r = [];
            for (k = 0; k < head.length; k++) {
                var v = d[head[k]];
                r.push(v !== null && typeof v === 'object' ? JSON.stringify(v) : v);
            }
            rows.push(r);
        } else {
            rows.push([d]);
        }
    }
    return { head: head, rows: rows };
}

/* tap(label), when given, is called with a row's first value when the row is tapped (the chart's drill) */
function standinRender(target, title, type, data, tap) {
    var t = standinRows(data), html = '<h3>' + standinEsc(title) + '</h3>', i, j, max = 0;
    if (type) html += '<p class="type">' + standinEsc(type) + '</p>';
    if (t.rows.length === 0) { target.innerHTML = html + '<p>No data</p>'; return; }
    for (i = 0; i < t.rows.length; i++) {
        var n = parseFloat(String(t.rows[i][t.rows[i].length - 1]).replace(/[,\s]/g, ''));
        if (!isNaN(n) && Math.abs(n) > max) max = Math.abs(n);
    }
    html += '<table>';
    if (t.head) {
        html += '<tr>';
        for (j = 0; j < t.head.length; j++) html += '<th>' + standinEsc(t.head[j]) + '</th>';
        html += '<th></th></tr>';
    }
    for (i = 0; i < t.rows.length; i++) {
        var row = t.rows[i], last = parseFloat(String(row[row.length - 1]).replace(/[,\s]/g, ''));
        html += '<tr>';
        for (j = 0; j < row.length; j++) html += '<td>' + standinEsc(row[j]) + '</td>';
        var w = (!isNaN(last) && max > 0) ? Math.round(100 * Math.abs(last) / max) : 0;
        html += '<td class="barcell"><div class="bar" style="width:' + w + '%"></div></td></tr>';
    }
    target.innerHTML = html + '</table>';
    var trs = target.getElementsByTagName('tr');
    for (i = 0; tap && i < t.rows.length; i++) {
        trs[t.head ? i + 1 : i].onclick = standinTap(tap, String(t.rows[i][0]));
    }
}

function standinTap(tap, label) {
    return function () { tap(label); };
}

function standinEsc(s) {
    return String(s === undefined || s === null ? '' : s)
        .replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function standinBlock(title) {
    var div = document.createElement('div');
    div.className = 'chart';
    document.getElementById('charts').appendChild(div);
    return div;
}

function standinBridge() {
    return (typeof makitConnecter !== 'undefined') ? makitConnecter : null;
}

/* phone page: one report part, picked by content id */
function standinShowPart(contentId) {
    var b = standinBridge(), div = standinBlock();
    if (!b) { standinRender(div, 'Chart', '', null); return; }
    try {
        standinRender(div, 'Chart ' + contentId, b.getChartType(contentId), b.loadChartData(contentId),
            function (label) { b.performDrillOnDocument(label, contentId); });
    } catch (e) {
        standinRender(div, 'Chart', '', null);
        try { b.logChartsData('stand-in chart page: ' + e); } catch (e2) { }
    }
}

/* tablet page: every chart of one page */
function standinShowPage(pageNo) {
    var b = standinBridge(), i, n = 0;
    if (!b) { standinRender(standinBlock(), 'Chart', '', null); return; }
    try { n = b.getChartCount(pageNo); } catch (e) { n = 0; }
    if (n === 0) standinRender(standinBlock(), 'Chart', '', null);
    for (i = 0; i < n; i++) {
        var div = standinBlock();
        try {
            standinRender(div, 'Chart ' + (i + 1), b.getChartType(pageNo, i), b.getChartData(pageNo, i, i === 0),
                standinPageTap(b, i, pageNo));
        } catch (e) {
            standinRender(div, 'Chart ' + (i + 1), '', null);
        }
    }
}

function standinPageTap(b, index, pageNo) {
    return function (label) { b.performDrillOnDocument(label, index, pageNo); };
}

/* micro chart page */
function standinShowMicro() {
    var b = standinBridge(), div = standinBlock();
    if (!b) { standinRender(div, 'Chart', '', null); return; }
    try {
        standinRender(div, 'Chart', b.getMicroChartType(), b.loadMicroChartData());
    } catch (e) {
        standinRender(div, 'Chart', '', null);
    }
}

/* a placeholder the app did not replace counts as 0 */
function standinInt(s) {
    var n = parseInt(s, 10);
    return isNaN(n) ? 0 : n;
}
