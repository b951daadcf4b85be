/*
 * Gathers string keys into nested interfaces, grouped by the record they describe. Any field
 * declared in an interface is implicitly public, static and final, so the differing modifiers
 * across groups change nothing. Many values repeat across groups, so a search by value finds
 * several constants. Editing one constant leaves its look-alikes and any inline literal elsewhere
 * untouched.
 */
package com.sap.xml.biviewer.parsing;

public class Const {

	
	
	public static final String REPORTID="repId";

	/**
	 * A single vertical bar; if passed to String.split it must be quoted, because an unquoted bar
	 * is regex alternation and splits between every character.
	 */
	public static final String ATTR_SEPARATOR = "|";

	/**
	 * Three characters long, so code that cuts the value after this separator must skip three
	 * positions past its index.
	 */
	public static final String NAME_VAL_SEPARATOR = ":=:";

	/**
	 * OPERATOR_EQUAL starts with a capital letter, unlike the other values here, and String
	 * comparisons respect case.
	 */
	public interface CustLOV {
		public static final String OPERATOR_EQUAL = "Equal";

		public final static String SELVAL = "selval";

		public static final String BID_VAL = "999";

		public static final String TYPE_BODY = "body";

		public static final String FORM_TYPE = "inputform";

	}

	/**
	 * ROW_ID holds rowindex, a different key from Cell.ROW_INDEX (row_idx), so the two cannot
	 * stand in for each other.
	 */
	public interface FilterElement {
		public final static String FILTER_ELEMENT = "filterelement";

		public final static String OPERATOR = "operator";

		public final static String ROW_ID = "rowindex";

		public final static String CUSTOM_ID = "customId";

		public final static String VALUE = "value";

		public static final String NODE = "filternode";

		public static final String CUSTOM_TYPE = "customType";

	}

	/**
	 * QUAL, FORMULA and QID carry the same text as Object.QUAL, Element.FORMULA,
	 * QualificationInfo.FORMULA and Element.QID.
	 */
	public interface Exp {
		String EXP = "exp";
		String REGION_TYPE = "regionType";
		String QUAL = "qual";
		String FORMULA = "formula";
		String QID = "qid";
	}

	public interface Clr {
		String CLR = "clr";
	}

	public interface ClrMap {
		String CLRMAP = "clrMap";
	}

	public interface Axis {
		String AXIS = "axis";
	}

	/**
	 * PROP has the same value as ChartProperties.PROP.
	 */
	public interface Prop {
		String PROP = "prop";
		String SPROP = "sprop";
	}

	/**
	 * HIERARCHY has the same value as Table.HIERARCHY.
	 */
	public interface Legend {
		String LEGEND = "legend";
		String LEGENDTITLE = "legendtitle";
		String HIERARCHY = "hierarchy";
	}

	public interface Root {
		String ROOT = "root";
		String PLT = "plt";
		String PLTPRIMARY = "pltprimary";
		String PLTSECONDARY = "pltsecondary";
		String MARKERPLT = "markerplt";
		String HORIZONTAL = "horizontal";
		String BGCOLOR = "bgcolor";
		String SHOWTOTAL = "showtotal";
	}

	public interface RootTitle {
		String ROOTTITLE = "roottitle";
	}

	public interface XYAxisTitle {
		String XAXISTITLE = "xaxistitle";
		String YAXISTITLE = "yaxistitle";
		String YAXIS2TITLE = "yaxis2title";
	}

	/**
	 * Most values are all lowercase, but STACKEDSTATE is mixed case; its exact spelling must be
	 * kept wherever it is matched.
	 */
	public interface XYAxis {
		String XAXIS = "xaxis";
		String YAXIS = "yaxis";
		String YAXIS2 = "yaxis2";
		String SHOWLBLORI = "showlblori";
		String SHOWLBL = "showlbl";
		String REV = "rev";
		String SCALE = "scale";
		String SCALEMIN = "scalemin";
		String SCALEMAX = "scalemax";
		String SCALEROUND = "scaleround";

		String GRIDCOLOR = "gridcolor";
		String GRIDBKCOLOR = "gridbkcolor";
		String DISP = "disp";

		String COLOR = "color";

		String STACKEDSTATE = "stackedState";

	}

	public interface Props {
		String PROPS = "props";
	}

	/**
	 * QID and FORMULA duplicate the values in Exp, so choosing either group changes only
	 * readability, not the text compared.
	 */
	public interface Element {
		String ELEMENT = "element";
		String ELE = "e";
		String QNAME = "qname";
		String QID = "qid";
		String QTYPE = "qtype";
		String DTYPE = "dtype";
		String FORMULA = "formula";

	}

	public interface PageZone {
		String PAGE_ZONE = "pagezone";
		String PZONE = "pzone";
		String TYP = "typ";
	}

	public interface Target {
		String TARGETS = "targets";
		String TARGET = "target";
	}

	public interface WidgetValue {
		String TEXT = "text";
		String CUSTOM = "custom";
		String DEFAULT = "default";
	}

	public interface Widget {
		String WIDGET = "widget";
		String MIN = "min";
		String MAX = "max";
		String INC = "inc";
		String LIST = "list";
	}

	/**
	 * Inside Const the simple name Object now refers to this interface, so code written within
	 * Const that needs java.lang.Object must use the full name.
	 */
	public interface Object {
		String OBJECT = "object";
		String VAR = "var";
		String QUAL = "qual";
	}

	/**
	 * IDX holds the same text as Bag.INDEX.
	 */
	public interface Form {
		String FORM = "form";
		String FORMS = "forms";
		String OP = "op";
		String RLOV = "rlov";
		String BLOCKID = "blockId";
		String IDX = "idx";

		String INPUTFORMS = "inputforms";
	}

	public interface Structure {
		String STRUCTURE = "structure";
	}

	/**
	 * ISHEADER and BRID have the same values as Cell.ISHEADER and Cell.BRID.
	 */
	public interface Row {
		String ROW = "row";
		String ISHEADER = "hdr";
		String ISFOOTER = "ftr";
		String BRID = "brid";
	}

	/**
	 * VIEWTYPE here and Table.VIEWTYPE both hold view, so a value alone does not show which group
	 * it came from.
	 */
	public interface Chart {
		public final static String CHART = "chart";

		public final static String DATA = "data";

		public final static String DPROP = "dprop";

		public final static String VIEWTYPE = "view";
	}

	public interface ChartProperties {
		public final static String CHARTPROPERTIES = "chartProperties";
		public final static String PROP = "prop";
		public final static String KEY = "key";
	}

	public interface Table {
		public final static String TABLE = "table";

		public final static String ROWS = "rows";

		public final static String HEADER_ROWS = "hrows";

		public final static String HEADER_CELLS = "hcells";

		public final static String COLS = "cols";

		public final static String VIEWTYPE = "view";

		public final static String REF = "ref";

		public final static String MERGED = "merged";

		public final static String WRAP = "wrap";

		public final static String HIERARCHY = "hierarchy";

	}

	public interface HCell {

		public static final String HCELL = "hcell";

		public final static String INDENT = "indt";

		public final static String MAID = "maid";

		public final static String MID = "mid";

		public final static String SIDREF = "sidref";

		public final static String MPID = "mpid";

		public final static String PIDTREE = "pidtree";

		public final static String SIGN = "sign";
	}

	public interface Bag {
		public final static String BAG = "bag";

		public final static String INDEX = "idx";

		public final static String CHILD_COUNT = "childCount";
	}

	/**
	 * ISNUMERIC holds num, the same text as ReportPage.PAGENUM, so a lookup by value alone cannot
	 * tell the two apart.
	 */
	public interface Cell {
		public static final String CELL = "cell";

		public static final String BRID = "brid";

		public static final String ISHEADER = "hdr";

		public static final String TEXT = "txt";

		public static final String RAWVAL = "raw";

		public static final String COLSPAN = "cspan";

		public static final String ROWSPAN = "rspan";

		public static final String ACTIONURL = "actionurl";

		public static final String ISFREECELL = "free";

		public static final String END = "end";

		public static final String START = "start";

		public static final String ACTIONDESC = "actiondes";

		public static final String SCORECARDTAGS = "sctags";

		public static final String ISNUMERIC = "num";

		public static final String VISIBLE = "visible";

		public static final String COLINDEX = "cidx";

		public static final String DRILLCTXS = "drctx";
		public static final String DRILLDEFID = "drid";

		public static final String HASTEXT = "hasText";
		
		public static final String ROW_INDEX = "row_idx";
	}
	/**
	 * Some fields carry an explicit static and others carry none, yet all of them are public
	 * static final. HALIGN and VALIGN differ from StyleDict.HALIGN and StyleDict.VALIGN only in
	 * letter case, and String.equals treats them as different keys.
	 */
	public interface COMMON_ATTR{
		static String VIS = "vis";
		static String LINK = "link";
		static String TYPE = "type";
		static String VALIGN = "vAlign";
		static String HALIGN= "hAlign";
		String NAME = "name";
		String ID = "id";
		String BID = "bid";
		String LOC = "loc";
		String VISITED = "visited";
		String ORI = "ori";	
		String X = "x";
		String Y = "y";
		String W = "w";
		String H = "h";
		String STYLEID = "sid";
		String REF = "ref";
		String VAL = "val";
		String LBL = "lbl";
		
		
	}
	public interface  BGImages {
		public static final String BGIMAGEDICT = "bgimages";
		public static final String IMG = "img";
		
	}

	public interface StyleDict {
		public static final String STYLEDICT = "styles";

		public static final String STYLE = "style";

		public static final String HALIGN = "halign";

		public static final String VALIGN = "valign";

		public static final String FONTSTYLE = "fst";

		public static final String FONTSIZE = "fsz";

		public static final String FONTCOLOR = "fc";

		public static final String BGIMG = "bgimg";

		public static final String BGIMG_HALIGN = "bgHAlign";

		public static final String BGIMG_VALIGN = "bgVAlign";

		public static final String TXTCOLOR = "tc";

		public static final String BORDERCOLOR = "bc";

		public static final String BORDERSIDES = "sides";

	}

	public interface DrillDefDict {
		public static final String DRILLDEFDICT = "drilldefinitions";

		public static final String DRILL = "drill";

		public static final String DRILLDIRECTION = "dir";

		public static final String FROMOBJECT = "frm";

		public static final String TOOBJECT = "to";

		public static final String DRILLPATH = "drillpath";

		public static final String HIERARCHYID = "hid";

		public static final String HIERARCHYCAPTION = "hcap";

		public static final String HASPARENTBID = "hasParentBid";

		public static final String PARENTBID = "pid";

	}

	/**
	 * STORAGETOKEN here is stkn, not the storageToken held by Document.STORAGETOKEN.
	 */
	public interface ReportPage {
		public static final String REPORTPAGE = "page";

		public static final String ISLASTPAGE = "last";

		public static final String PAGENUM = "num";

		public static final String REFRESHDATE = "rfdate";

		public static final String STORAGETOKEN = "stkn";
	}

	public interface ReportLayout {
		public static final String LAYOUT = "layout";

		public static final String HATTBIDANCHOR = "hAttBidAnchor";

		public static final String HATTBID = "hAttBid";

		public static final String VATTBIDANCHOR = "vAttBidAnchor";

		public static final String VATTBID = "vAttBid";

		public static final String LE = "le";

		public static final String NEWPG = "newPg";
	}

	public interface ReportDictionary {
		public static final String DICTIONARY = "dictionary";
	}

	public interface Report {

		public static final String REPORT = "report";

		public static final String HASSECTION = "hasSection";

		public static final String ISDRILLACTIVE = "isDrillActive";

	}

	public interface QualificationInfo {

		public static final String QUALIFICATIONINFO = "qualifications";

		public static final String QUALIFICATION = "q";

		public static final String PARENTNODE = "parentNode";

		public static final String FORMULA = "formula";

		public static final String AGGR = "agg";

		public static final String ISVARIABLE = "isVariable";

		public static final String DTYPE = "dtype";
	}

	/**
	 * DELETED_ITEM_ID has the same text as COMMON_ATTR.ID and Category.ID.
	 */
	public interface DeletedDocuments {

		public static final String DELETED_ITEM = "item";

		public static final String DELETED_ITEM_ID = "id";
	}

	/**
	 * Because Inbox extends Document, every Document constant is also reachable through Inbox, for
	 * example Inbox.DOCUMENT. Java allows naming Document here even though it is declared later in
	 * the file.
	 */
	public interface Inbox extends Document {
		public static final String INBOX = "in";

		public static final String INTERNALID = "iid";

		public static final String SENDER = "sender";

		public static final String READ = "read";

		public static final String CREATEDAT = "createdAt";
	}

	/**
	 * INSTANCE_NAME matches COMMON_ATTR.NAME and Category.NAME, and PARENTID matches
	 * Category.PARENT.
	 */
	public interface Document {
		public static final String DOCUMENT = "document";

		public static final String IDOCID = "iDocId";

		public static final String STORAGETOKEN = "storageToken";

		public static final String INSTANCE_CUID = "instanceCUID";

		public static final String INSTANCE_NAME = "name";

		public static final String INSTANCE_ID = "latestInstanceId";

		public static final String OWNER = "owner";

		public static final String PARENTID = "parentId";

		public static final String DESCRIPTION = "description";

		public static final String KEYWORDS = "keywords";

		public static final String UPDATEDAT = "updatedAt";

		public static final String TYPE = "type";

		public static final String ISINSTANCE = "isInstance";

		public static final String ISROO = "isROO";

		public static final String TTL_INFO = "ttl";

		public static final String UPDATE_FLAG = "updateFlag";

		public static final String CIDS = "cids";

		public static final String ISPROMPT = "prompts";

		public static final String WSURL = "wsURL";

		public static final String FLASHVARS = "flashVars";

		public static final String CANVASWIDTH = "canvasWidth";

		public static final String CANVASHEIGHT = "canvasHeight";

		public static final String HYPERLINKURL = "hyperlink";

		public static final String OPENDOCURL = "openDocURL";

		public static final String DOC_ADDTNL_PROPS = "docAddtnlProps";

		public static final String PARENT = "parent";
	}

	/**
	 * UPDATEDAT has the same value as Document.UPDATEDAT.
	 */
	public interface Category {
		public static final String CATAGORY = "cat";

		public static final String ID = "id";

		public static final String LEVEL = "lvl";

		public static final String CUID = "cuid";

		public static final String PARENT = "parentId";

		public static final String NAME = "name";

		public static final String FEATURED = "featured";

		public static final String MOBILE = "mobile";

		public static final String MOBILE_DESIGN = "designed";

		public static final String TYPE = "type";

		public static final String SECURE = "secure";
		
		public static final String UPDATEDAT = "updatedAt";

	}

	public interface VersionInfo {
		public static final String CLIENTVERSION = "clientVersion";

		public static final String SERVERVERSION = "serverVersion";
	}

	/**
	 * RESULT, STATUS and SUCCESS spell the same text that BIInboxSyncMessageHandler compares
	 * against, but that handler uses its own literals, so a change here does not reach it.
	 */
	public interface Result {

		public static final String RESULT = "Result";

		public static final String STATUS = "status";

		public static final String SUCCESS = "success";

		public static final String HASPROMPT = "none";

	}

}
