package com.sap.mobi.data.model;

public class StyleDefinition {

	/**
	 * Font style bits combine, e.g. bold plus underlined is 0x01 | 0x04 = 0x05.
	 */
	private static final int FONT_STYLE_BOLD = 0x01;
	private static final int FONT_STYLE_ITALIC = 0x02;
	public static final int FONT_STYLE_ULINED = 0x04;
	public static final int BORDER_SIDE_NONE = 0x00;
	public static final int BORDER_SIDE_TOP = 0x01;
	public static final int BORDER_SIDE_BOT = 0x02;
	public static final int BORDER_SIDE_LEFT = 0x04;
	/**
	 * Right is 0x10, not 0x08, so 0x08 is never set by these flags. BORDER_SIDE_ALL must stay the
	 * OR of the four sides: 0x01 | 0x02 | 0x04 | 0x10 = 0x17.
	 */
	public static final int BORDER_SIDE_RIGHT = 0x10;
	public static final int BORDER_SIDE_ALL = 0x17;
	/**
	 * Alignments are single values from 0 to 2, not bit flags, so they must not be OR-ed together.
	 */
	public static final int HORIZ_ALIGN_LEFT = 0x00;
	public static final int HORIZ_ALIGN_MID = 0x01;
	public static final int HORIZ_ALIGN_RIGHT = 0x02;
	public static final int VERT_ALIGN_TOP = 0x00;
	public static final int VERT_ALIGN_MIDDLE = 0x01;
	public static final int VERT_ALIGN_BOTTOM = 0x02;
	
	/**
	 * Unique identifier for the report this is associated with
	 */
	private int reportId;
	
	
	/**
	 * int horizontal alignment for this style
	 */
	private int hAlign;
	
	/**
	 * int vertical alignment for this style
	 */
	private int vAlign;
	
	/**
	 * int background horizontal alignment
	 */
	private int bgHAlign;
	
	/**
	 * int background vertical alignment for this style
	 */
	private int bgVAlign;
	
	/**
	 * int Id of the background image.
	 */
	private int bgImgId;
	
	/**
	 * int with bit indicators for font style
	 */
	private int fontStyle;
	
	/**
	 * int FontSize
	 */
	private int fontSize;
	
	/**
	 * String Color indicator
	 */
	private String color;
	
	/**
	 * String text Color
	 */
	private String txtColor;
	
	/**
	 * int with bit indicators for border sides
	 */
	private int borderSides;
	
	/**
	 * String Color indicator
	 */
	private String borderColor;
	
	
	/**
	 * PrimaryKey for the Style Definition
	 */
	private int id;

	
	public int getBgHAlign() {
		return bgHAlign;
	}
	
	public int getBgImgId() {
		return bgImgId;
	}
	
	public int getBgVAlign() {
		return bgVAlign;
	}
	
	public String getBorderColor() {
		return borderColor;
	}
	
	public int getBorderSides() {
		return borderSides;
	}
	
	public String getColor() {
		return color;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public int getFontStyle() {
		return fontStyle;
	}
	
	public int getId() {
		return id;
	}
	
	public int getReportId() {
		return reportId;
	}
	
	public String getTxtColor() {
		return txtColor;
	}
	
	public int gethAlign() {
		return hAlign;
	}
	
	public int getvAlign() {
		return vAlign;
	}
	
	/**
	 * Only one bit is tested, so other bits set in fontStyle do not affect the result.
	 */
	public boolean isBold() {
		return ((fontStyle & FONT_STYLE_BOLD) != 0);
	}
	
	public boolean isItalic() {
		return((fontStyle & FONT_STYLE_ITALIC) != 0);
	}
	
	public boolean isUnderlined() {
		return((fontStyle & FONT_STYLE_ULINED) != 0);
	}
	
	public void setBgHAlign(int bgHAlign) {
		this.bgHAlign = bgHAlign;
	}
	
	public void setBgImgId(int bgImgId) {
		this.bgImgId = bgImgId;
	}
	
	public void setBgVAlign(int bgVAlign) {
		this.bgVAlign = bgVAlign;
	}
	
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
	
	public void setBorderSides(int borderSides) {
		this.borderSides = borderSides;
	}	
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}
	
	public void setTxtColor(String txtColor) {
		this.txtColor = txtColor;
	}
	
	public void sethAlign(int hAlign) {
		this.hAlign = hAlign;
	}
	
	public void setvAlign(int vAlign) {
		this.vAlign = vAlign;
	}
	
	
}
