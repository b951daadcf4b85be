/*
 * Builds a styled TextView for one free cell of a report, either as a padded single-line cell or
 * as an absolutely placed section cell. The constructors capture the display size, theme,
 * orientation and an optional link colour from the page zone's attributes. styleFreeCell looks up
 * the cell's StyleDefinition through the report and applies alignment rules, background or border
 * colours, text colour, font, an optional decoded background image and gravity. It then attaches a
 * click listener that routes the cell's action URL to an in-app deep link, an open-document
 * request on the host activity, or an external view intent. The section path reads reportPart and
 * isRTL, which only the second constructor sets.
 */
package com.sap.mobi.biviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.BGImage;
import com.sap.mobi.data.model.FreeCell;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.StyleDefinition;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;

public class FreeCellView {

	private FreeCell freecell;
	private Activity activity;
	private Report report;
	private ReportPartBound reportPart;
	private boolean isLandscape;

	/**
	 * sdkVersion is parsed from the platform SDK string once per instance. The two constructors
	 * pass different flags to the display-height call, so screenHeight can differ between them.
	 */
	private int screenWidth, screenHeight, theme, sdkVersion = Integer
			.parseInt(android.os.Build.VERSION.SDK);

	private SDMLogger mLogger;
	/**
	 * linkColor stays null unless a page-zone attribute supplies it. When it is null, link text
	 * falls back to Color.BLUE.
	 */
	private String TAG = "FreeCellView :: ", linkColor = null;
	private boolean isRTL;

	/**
	 * Leaves reportPart null and isRTL false, so only the non-section path of styleFreeCell can be
	 * used with this constructor.
	 */
	public FreeCellView(FreeCell freecell, Activity activity, Report report,
			boolean isLandSpace, int theme, PageZone pageZoneData) {
		super();
		this.freecell = freecell;
		this.activity = activity;
		this.report = report;
		mLogger = SDMLogger.getInstance(this.activity);
		screenWidth = UIUtility
				.getDeviceDisplayWidth(this.activity.getApplicationContext());

		screenHeight = UIUtility
				.getDeviceDisplayHeight(this.activity, false);
		this.isLandscape = isLandSpace;
		this.theme = theme;
		if(pageZoneData != null ) {
			// Attributes are "|"-separated "name:=:value" entries. The first entry whose text
			// contains "link" gives linkColor; for example, "link:=:#0000FF" yields "#0000FF".
			// That value must later be accepted by Color.parseColor.
			String []attrStrings = pageZoneData.getAttributes().split("\\|");
			for (int i = 0; i < attrStrings.length; i++) {
				if (attrStrings[i].contains("link")) {
					linkColor = attrStrings[i].split(":=:")[1];
					break;
				}
			}
		}
	}

	/**
	 * Used for section cells: it also keeps the report part bound for absolute placement and reads
	 * the right-to-left setting.
	 */
	public FreeCellView(FreeCell freecell, ReportPartBound reportPart,
			Activity activity, Report report, boolean isLandSpace, int theme, PageZone pageZoneData) {
		super();
		this.freecell = freecell;
		this.reportPart = reportPart;
		this.activity = activity;
		this.report = report;
		mLogger = SDMLogger.getInstance(this.activity);
		screenWidth = UIUtility
				.getDeviceDisplayWidth(this.activity.getApplicationContext());

		screenHeight = UIUtility
				.getDeviceDisplayHeight(activity, true);
		this.isLandscape = isLandSpace;
		this.theme = theme;
		if(pageZoneData != null ) {
			String []attrStrings = pageZoneData.getAttributes().split("\\|");
			for (int i = 0; i < attrStrings.length; i++) {
				if (attrStrings[i].contains("link")) {
					linkColor = attrStrings[i].split(":=:")[1];
					break;
				}
			}
		}
		isRTL = UIUtility.isRTL(this.activity.getApplicationContext());
	}

	/**
	 * isSectionFreeCell chooses absolute placement from reportPart over a single-line padded cell.
	 * isTwoColumn halves the width allowed for a background image. The returned view carries
	 * RelativeLayout params, so its alignment rules only apply inside a RelativeLayout.
	 */
	public TextView styleFreeCell(boolean isSectionFreeCell, boolean isTwoColumn) {

		int hAlign = 0, vAlign = 0, padding = 0, gravity = 0, textalignment = View.TEXT_ALIGNMENT_VIEW_START, padleft = 0;

		TextView freecellTextView = new TextView(activity);
		freecellTextView.setText("");
		freecellTextView
				.setText((freecell.getName() != null && (!freecell.getName()
						.contains("laction") || !freecell.getName().contains(
						"href"))) ? freecell.getName() : "");
		if (isSectionFreeCell == false) {
			freecellTextView.setSingleLine();
			DisplayMetrics dm = activity.getApplicationContext().getResources()
					.getDisplayMetrics();
			// This converts 10 dp to pixels with the display density, so it is 20 px at density
			// 2.0. It becomes the start padding, and the top padding is padleft, which is 0.
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, dm);
			padleft = 0;

			// On API 17 and later, relative padding puts the 10 dp on the leading side in
			// right-to-left layouts; older versions always pad the left.
			if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				freecellTextView.setPaddingRelative(padding, padleft, 0, 0);
			} else {
				freecellTextView.setPadding(padding, padleft, 0, 0);
			}

		} else {
			// Section cells are placed absolutely from screen fractions. With x 0.25 on a 1080 px
			// screen, id is 270 and setX gets 275. When isRTL is set the place is mirrored, so with
			// width 0.5 (540 px) setX gets 1080 - 270 - 540 + 5 = 275.
			int id = (int) (reportPart.getX(isLandscape) * screenWidth);

			int leftPadding = isRTL ? screenWidth - id - (int) (reportPart.getWidth(isLandscape) * screenWidth) : id;

			// Subtracting 10 from the width and adding 5 to x leaves a 5 px margin on both sides.
			// The height is the part's fraction of the screen height, and y is shifted 5 px down.
			freecellTextView
					.setWidth((int) (reportPart.getWidth(isLandscape) * screenWidth) - 10);
			freecellTextView
					.setHeight((int) (reportPart.getHeight(isLandscape) * screenHeight));
			freecellTextView.setX(leftPadding + 5);
			freecellTextView.setY((int) (reportPart.getY(isLandscape)
					* screenHeight) + 5);

			freecellTextView.setPadding(6, 0, 3, 0);
		}

		// Every styling step below dereferences stdef, so the report must hold a style for the
		// cell's style id.
		StyleDefinition stdef = report
				.getStyleDefFromId(freecell.getStyleId());
		// On API 17 and later, start and end rules make left and right follow the layout
		// direction. The chosen rule constants are only applied later, through addRule.
		if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

			switch (stdef.gethAlign()) {

			case StyleDefinition.HORIZ_ALIGN_LEFT:
				hAlign = RelativeLayout.ALIGN_PARENT_START;
				break;

			case StyleDefinition.HORIZ_ALIGN_MID:
				hAlign = RelativeLayout.CENTER_HORIZONTAL;
				break;

			case StyleDefinition.HORIZ_ALIGN_RIGHT:
				hAlign = RelativeLayout.ALIGN_PARENT_END;
				break;

			default:
				hAlign = 0;
				break;
			}
		} else {
			switch (stdef.gethAlign()) {

			case StyleDefinition.HORIZ_ALIGN_LEFT:
				hAlign = RelativeLayout.ALIGN_PARENT_LEFT;
				break;

			case StyleDefinition.HORIZ_ALIGN_MID:
				hAlign = RelativeLayout.CENTER_HORIZONTAL;
				break;

			case StyleDefinition.HORIZ_ALIGN_RIGHT:
				hAlign = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;

			default:
				hAlign = 0;
				break;
			}
		}

		switch (stdef.getvAlign()) {

		case StyleDefinition.VERT_ALIGN_TOP:
			vAlign = RelativeLayout.ALIGN_PARENT_TOP;
			break;

		case StyleDefinition.VERT_ALIGN_MIDDLE:
			vAlign = RelativeLayout.CENTER_VERTICAL;
			break;

		case StyleDefinition.VERT_ALIGN_BOTTOM:
			vAlign = RelativeLayout.ALIGN_PARENT_BOTTOM;
			break;

		default:
			vAlign = 0;
			break;
		}

		// Style colours are hex digits without "#". Pure white (six or eight digits) and pure
		// black both become the theme background: black when theme is non-zero, white when theme
		// is 0. Any other value is prefixed, so "c0c0c0" becomes "#c0c0c0".
		String colCode = stdef.getColor();
		if (("ffffff".equalsIgnoreCase(colCode) || "ffffffff"
				.equalsIgnoreCase(colCode))) {
			if (this.theme != 0) {
				colCode = "#000000";
			} else {
				colCode = "#ffffff";
			}
			freecellTextView.setBackgroundColor(Color.parseColor(colCode));
		} else {
			if ("000000".equalsIgnoreCase(colCode)) {
				if (this.theme != 0) {
					colCode = "#000000";
				} else {
					colCode = "#ffffff";
				}
				freecellTextView.setBackgroundColor(Color.parseColor(colCode));
			} else {
				freecellTextView.setBackgroundColor(Color
						.parseColor("#" + colCode));
			}
		}

		// In this case a BIViewDrawable rectangle replaces the plain background. For the stroke, a
		// white border becomes white on a non-zero theme and black on theme 0. A black border
		// becomes "#FEFEFE" on a non-zero theme and black on theme 0. Any other border colour is
		// used as given.
		if (stdef.getBorderSides() == 23) {

			String strkColor;
			BIViewDrawable bg = new BIViewDrawable(new RectShape());

			colCode = stdef.getBorderColor();

			if ("ffffff".equalsIgnoreCase(colCode)) {

				if (this.theme != 0) {
					strkColor = "#ffffff";
				} else {
					strkColor = "#000000";
				}
				bg.setStrokeColor(Color.parseColor(strkColor));
			} else {

				if (!"000000".equalsIgnoreCase(colCode)) {
					bg.setStrokeColor(Color.parseColor("#" + colCode));
				} else {

					if (this.theme != 0) {
						strkColor = "#FEFEFE";
					} else {
						strkColor = "#000000";
					}

					bg.setStrokeColor(Color.parseColor(strkColor));
				}
			}

			// The fill uses the raw style colour rather than the theme-mapped one set above.
			bg.setFillColor(Color.parseColor("#" + stdef.getColor()));
			freecellTextView.setBackgroundDrawable(bg);
		}

		// Only the first six hex digits are read, so the text colour must have at least six
		// characters. For example, "336699" gives r 51, g 102, b 153.
		colCode = stdef.getTxtColor();
		int r = Integer.parseInt(colCode.substring(0, 2), 16);
		int g = Integer.parseInt(colCode.substring(2, 4), 16);
		int b = Integer.parseInt(colCode.substring(4, 6), 16);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

		rl.addRule(hAlign);
		rl.addRule(vAlign);
		freecellTextView.setLayoutParams(rl);
		freecellTextView.setEllipsize(TextUtils.TruncateAt.END);
		// TextView.setTextSize(float) treats the value as scaled sp.
		freecellTextView.setTextSize(stdef.getFontSize());

		// Underline (4) is drawn with a span, not through the typeface
		int fontStyle = stdef.getFontStyle();
		// Clearing bit 4 leaves a plain Typeface style value. For example, 5 becomes 1, which is
		// bold, and 6 becomes 2, which is italic.
		if ((fontStyle & 4) == 4)
			fontStyle = fontStyle ^ 4;
		freecellTextView.setTypeface(Typeface.create((String) null, fontStyle),
				fontStyle);

		// On theme 0, white text is turned black. On other themes, black or grey (51,51,51) text
		// is turned white. Every other colour is kept.
		int freecellTextViewcolor = Color.rgb(r, g, b);
		int black = Color.rgb(0, 0, 0);
		int white = Color.rgb(255, 255, 255);
		int themegrey = Color.rgb(51, 51, 51);
		if (this.theme == 0) {
			if (freecellTextViewcolor == white) {
				freecellTextView.setTextColor(black);
			} else {
				freecellTextView.setTextColor(freecellTextViewcolor);
			}
		} else {
			if (freecellTextViewcolor == black || freecellTextViewcolor == themegrey) {
				freecellTextView.setTextColor(white);
			} else {
				freecellTextView.setTextColor(freecellTextViewcolor);
			}
			
		}
		if (freecell.getActionUrl() != null) {
			String action = freecell.getActionUrl();
			if (isSectionFreeCell) {
				int color = linkColor == null ? Color.BLUE : Color.parseColor(linkColor);
				freecellTextView.setTextColor(color);
			} else if (action.toLowerCase(Locale.ENGLISH).contains(
					"OpenDocument".toLowerCase(Locale.ENGLISH))
					|| action.toLowerCase(Locale.ENGLISH).contains(
							"opendoc".toLowerCase(Locale.ENGLISH))
					|| action.toLowerCase(Locale.ENGLISH).contains(
							"http://".toLowerCase(Locale.ENGLISH))
					|| action.toLowerCase(Locale.ENGLISH).contains(
							"https".toLowerCase(Locale.ENGLISH))) {
				int color = linkColor == null ? Color.BLUE : Color.parseColor(linkColor);
				freecellTextView.setTextColor(color);
			}
		}
		// A background image id of 0 means no image. The stored string is Base64-decoded; if
		// encoding fails, this is only logged and bytes stay null.
		int bgImgId = stdef.getBgImgId();
		if (bgImgId != 0) {
			BGImage bgImage = report.getBgImageFromId(bgImgId);
			if (bgImage != null) {
				String base64String = bgImage.getBgImg();
				byte[] bytes = null;
				try {
					bytes = Base64.decode(base64String.getBytes("UTF-8"),
							Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}

				float scale = this.activity.getResources()
						.getDisplayMetrics().density;

				// These are the decode limits. With a name, the width is the measured text width
				// and the height is 75 dp, so 150 at density 2 because 75*2+0.5 truncates to 150.
				// Without a name, the screen width or half of it is multiplied by density: 1080 px
				// at density 2 gives 2160.
				int maxWidth,maxHeight;
				
				if(freecell.getName() != null){
					Rect bounds = new Rect();
					Paint textPaint = freecellTextView.getPaint();
					textPaint.getTextBounds(freecell.getName(), 0, freecell.getName().length(), bounds);
					maxWidth=bounds.width();
					maxHeight=(int) (75 * scale + 0.5f);
				}else{
					if(isTwoColumn) {
						maxWidth=screenWidth / 2;
					}else {
						maxWidth = screenWidth;	
					}
					maxHeight=(int) (75 * scale + 0.5f);
					maxWidth = (int) (maxWidth * scale + 0.5f);
				}
				
				
				Bitmap bmp = Utility.decodeNewBitmap(bytes, maxWidth, maxHeight);

				int constSize = maxWidth;
				int scaledWidth = 0, scaledHeight = 0;
				BitmapDrawable bitmapDrawable = null;

				// For non-section cells, the bitmap is clamped to the screen width (or half of it)
				// and to 75*scale in height, then multiplied by scale again. For example, a
				// 400x200 bitmap on a 1080 screen at scale 2 stays 400 wide, is clamped to 150
				// high, and is drawn at 800x300.
				if (isSectionFreeCell == false && bmp != null) {
					constSize = isTwoColumn ? screenWidth / 2 : screenWidth;
					int width = bmp.getWidth() > constSize ? constSize
							: bmp.getWidth();
					int heightLimit = (int) (75f * scale);
					int height = bmp.getHeight() > heightLimit ? heightLimit : bmp
							.getHeight();
					scaledWidth = (int) (width * scale + 0.5f);
					scaledHeight = (int) (height * scale + 0.5f);
					Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp,
							scaledWidth, scaledHeight, true);
					bitmapDrawable = new BitmapDrawable(resizedbitmap);
				} else if (bmp != null) {
					// For section cells, constSize is maxWidth. A wider bitmap shrinks to
					// constSize-5 when the text is empty, otherwise to constSize-70. A narrower
					// one loses 5 px, and the height is capped at maxHeight-5. For example, a
					// 100x50 bitmap with maxHeight 150 at scale 2 becomes 95x45 and then 190x90.
					int octoWidth = bmp.getWidth() > constSize
							? (((String) freecellTextView.getText()).equals("") ? constSize - 5 : constSize - 70)
							: bmp.getWidth() - 5;
					int octoHeight = bmp.getHeight() > maxHeight ? maxHeight - 5
							: bmp.getHeight() - 5;
					scaledWidth = (int) (octoWidth * scale + 0.5f);
					scaledHeight = (int) (octoHeight * scale + 0.5f);

					Bitmap bMapScaled = Bitmap.createScaledBitmap(bmp,
							scaledWidth, scaledHeight, true);

					bitmapDrawable = new BitmapDrawable(bMapScaled);
				}
				
				// A wide image on a cell with an action becomes the whole background, with bounds
				// set to half the scaled size. Otherwise it is a compound drawable: on the right
				// for bgHAlign 2 and on the left for any other value. A null bitmap leaves
				// bitmapDrawable null, which clears the compound drawables.
				if (freecell.getActionUrl() != null
						&& bmp != null
						&& bmp.getWidth() > constSize) {
				    bitmapDrawable.setBounds(0, 0, scaledWidth / 2, scaledHeight / 2);
                    freecellTextView.setBackgroundDrawable(bitmapDrawable);
                }else {
					switch (stdef.getBgHAlign()) {
					case 2:
						freecellTextView.setCompoundDrawablesWithIntrinsicBounds(
								null, null, bitmapDrawable, null);
						break;
					default:
						freecellTextView.setCompoundDrawablesWithIntrinsicBounds(
								bitmapDrawable, null, null, null);
						break;
					}					
				}

				// Below API 16, the decoded source bitmap is recycled once the scaled copy exists.
				if (Constants.sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					if (bmp != null) {
						bmp.recycle();
					}
				}
			}
		}

		// For section cells with a name, an action or the style's underline flag replaces the
		// plain text with a fully underlined span.
		if (isSectionFreeCell) {
			if ((freecell.getActionUrl() != null && freecell.getName() != null)
					|| (stdef.isUnderlined() && freecell.getName() != null)) {
				SpannableString content = new SpannableString(
						freecell.getName());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				freecellTextView.setText(content);
			}
		}

		// Style codes 0, 1 and 2 map to start, centre and end, and section report parts always use
		// start. On API 17 and later, text alignment is set as well; section parts keep the
		// initial VIEW_START.
		if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (!freecell.isSectionRP()) {
				switch (stdef.gethAlign()) {

				case 0:
					gravity = Gravity.START;
					textalignment = View.TEXT_ALIGNMENT_VIEW_START;
					break;
				case 1:
					gravity = Gravity.CENTER_HORIZONTAL;
					textalignment = View.TEXT_ALIGNMENT_CENTER;
					break;
				case 2:
					gravity = Gravity.END;
					textalignment = View.TEXT_ALIGNMENT_VIEW_END;
					break;

				default:
					gravity = 0;
					textalignment = 0;
					break;
				}

			} else {
				gravity = Gravity.START;
			}

			freecellTextView.setTextAlignment(textalignment);

		} else {
			if (!freecell.isSectionRP()) {
				switch (stdef.gethAlign()) {

				case 0:
					gravity = Gravity.LEFT;
					break;
				case 1:
					gravity = Gravity.CENTER_HORIZONTAL;
					break;
				case 2:
					gravity = Gravity.RIGHT;
					break;

				default:
					gravity = 0;

					break;
				}

			} else {
				gravity = Gravity.LEFT;
			}
		}

		// The vertical code is ORed into the horizontal gravity, so hAlign 1 with vAlign 2 gives
		// CENTER_HORIZONTAL | BOTTOM.
		switch (stdef.getvAlign()) {

		case 0:
			gravity = gravity | Gravity.TOP;
			break;
		case 1:
			gravity = gravity | Gravity.CENTER_VERTICAL;
			break;
		case 2:
			gravity = gravity | Gravity.BOTTOM;
			break;

		default:

			break;
		}

		freecellTextView.setGravity(gravity);
		try {
			
			// The listener reads the action URL at click time, not when the view is built.
			freecellTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are ignored while the view is being swiped
					boolean swipe = ((MobiContext) activity
									.getApplicationContext()).getSwipe();
					String defaultValue = null;
					if (freecell.getActionUrl() != null && !swipe) {
						String action = freecell.getActionUrl();

						String split[] = action.split("url=");
						String value = split.length > 1 ? split[1] : null;
						if (value != null) {
							value = value.replaceAll("'", "");
							value = value.replaceAll("\\\\", "");
							try {
								value = URLDecoder.decode(value, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								MobiDbUtility.sdmLogger.e(TAG,
										Arrays.toString(e.getStackTrace()));
							}
						}

						if (freecell.getActionUrl().contains("sapbi://")
								|| (value != null && value.contains("sapbi://"))) {

							// The application-wide clicked flag blocks repeated launches and is
							// set before HomeStartUpActivity starts with the link URI. This
							// activity then finishes. The host must be a FragmentActivity for the
							// progress dialog.
							if (!((MobiContext) activity.getApplicationContext()).isClicked()) {
								Intent intent = new Intent(activity, HomeStartUpActivity.class);
								final ShowDialogBetweenActivities utility = new ShowDialogBetweenActivities(
										(FragmentActivity) activity);
								utility.showProgressiveDialog();
								Uri uri = null;
								if(value == null) {
									uri = Uri.parse(freecell.getActionUrl());
								}else {
									uri = Uri.parse(value);
								}
								((MobiContext) activity.getApplicationContext())
										.setClicked(true);
								intent.setData(uri);
								activity.startActivity(intent);
								activity.finish();
							}
						} else {
							// The checks run in order: a decoded value with opendoc, then the raw
							// action with opendoc, both sent through MobiReportHolder, which the
							// host activity must implement. Next come a decoded value with http or
							// https, then the raw action, both opened with ACTION_VIEW. Any other
							// action does nothing.
							if((value != null && value.toLowerCase(Locale.ENGLISH).contains("OpenDocument".toLowerCase(Locale.ENGLISH))) || (value != null && value.toLowerCase(Locale.ENGLISH).contains("opendoc".toLowerCase(Locale.ENGLISH)))){
								defaultValue = value;
								MobiReportHolder holder = (MobiReportHolder) activity;
								holder.sendOpenDocRequest(defaultValue,report.getDocId());
							}else{
								if(action.toLowerCase(Locale.ENGLISH).contains("OpenDocument".toLowerCase(Locale.ENGLISH)) || action.toLowerCase(Locale.ENGLISH).contains("opendoc".toLowerCase(Locale.ENGLISH))){
									defaultValue = freecell.getActionUrl();
									MobiReportHolder holder = (MobiReportHolder) activity;
									holder.sendOpenDocRequest(defaultValue,report.getDocId());
								}else{
									if((value != null && value.toLowerCase(Locale.ENGLISH).contains("http://".toLowerCase(Locale.ENGLISH)))  || (value != null && value.toLowerCase(Locale.ENGLISH).contains("https".toLowerCase(Locale.ENGLISH)))){
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri.parse(value));
										activity.startActivity(intent);
									}else{
										if(action.toLowerCase(Locale.ENGLISH).contains("http://".toLowerCase(Locale.ENGLISH))  || action.toLowerCase(Locale.ENGLISH).contains("https".toLowerCase(Locale.ENGLISH))){
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(action));
											activity.startActivity(intent);
										}
									}
								}								
							}							
						}
					}
				}
			});

		} catch (Exception e) {
			// Only failures while the listener is being registered reach this handler; exceptions
			// thrown later inside onClick are not caught here.
			mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			mLogger.i(TAG, "Action performed in freecell failed!");
		}

		return freecellTextView;
	}

}
