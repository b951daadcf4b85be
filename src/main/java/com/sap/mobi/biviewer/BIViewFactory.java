/*
 * Builds and refreshes the views that draw one cell of a table report. create makes a BIView
 * holding a text view or a line or bar microchart view, then calls update, which reads the cell's
 * StyleDefinition from the Report and applies separators, background fills or images, sort, filter
 * and hierarchy icons, text color, font spans and scorecard decorations. The static tableTheme is
 * chosen from the "theme" preference inside create and read by update and the separator helpers,
 * so create must have run before either is used. getNumLines and wrapText break text at spaces to
 * fit a pixel width, and wrapText can also cap the number of lines.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.BGImage;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.StyleDefinition;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BIViewFactory {
    /**
     * Fetched again on every create; update only uses it to log a failed background image decode.
     */
    private static SDMLogger sdmlogger;
    /**
     * Set through setSingleReportPart; when false, update widens the right padding of some end
     * cells to 32.
     */
    static boolean singleReportPart;

    /**
     * Replaced on every create and shared by every cell view built afterwards; it stays null until
     * the first create.
     */
    static TableTheme tableTheme;

    // Shades used for the gradient fill of scorecard cells, darkest first
    static int getDarkShade(int color) {
        // Each colour channel is scaled to 88% and truncated, and alpha is halved; for example
        // opaque 0xFF8040 gives alpha 127, red 224, green 112, blue 56.
        int red = (int) (Color.red(color) * 0.88F);
        int green = (int) (Color.green(color) * 0.88F);
        int blue = (int) (Color.blue(color) * 0.88F);
        return Color.argb((int) (Color.alpha(color) * 0.5F), red, green, blue);
    }

    /**
     * Same scaling as getDarkShade, with channels at 92% and alpha at 60%, so opaque input gets
     * alpha 153.
     */
    static int getMidShade(int color) {
        int red = (int) (Color.red(color) * 0.92F);
        int green = (int) (Color.green(color) * 0.92F);
        int blue = (int) (Color.blue(color) * 0.92F);
        return Color.argb((int) (Color.alpha(color) * 0.6F), red, green, blue);
    }

    /**
     * Channels at 96% and alpha at 70%, so opaque input gets alpha 178; the three shades form the
     * gradient update builds for "GF" scorecard cells.
     */
    static int getLightShade(int color) {
        int red = (int) (Color.red(color) * 0.96F);
        int green = (int) (Color.green(color) * 0.96F);
        int blue = (int) (Color.blue(color) * 0.96F);
        return Color.argb((int) (Color.alpha(color) * 0.7F), red, green, blue);
    }

	/**
	 * A null cell text becomes an empty string. When any span applies, a space is appended and
	 * each span covers the whole string, so plain text and styled text differ by that trailing
	 * space.
	 */
	private static void addFontStyle(TextView view, Cell curCell,
			StyleDefinition styleDef) {
		String cellText = curCell.getText() == null ? "" : curCell.getText();
		// An action URL alone is enough to underline the text, even when the style itself is not
		// underlined.
		if (styleDef.isUnderlined() || curCell.getActionUrl() != null || styleDef.isBold() || styleDef.isItalic()) {
			SpannableString str = new SpannableString(cellText + " ");
			if(styleDef.isUnderlined() || curCell.getActionUrl() != null)
				str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
			if(styleDef.isBold()){
				str.setSpan(new StyleSpan(Typeface.BOLD), 0,
						str.length(), 0);
			}
			if(styleDef.isItalic()){
				str.setSpan(new StyleSpan(Typeface.ITALIC), 0,
						str.length(), 0);
			}
			view.setText(str);
		} else {
			view.setText(cellText);
		}
	}

	// Adds the bottom and/or right separator lines depending on header and span state
	private static void addSeparatorViews(Context context, BIView view,
			int renderMode, int actualNumColumns) {
		// The cell must already be set on the view, because update calls this only after setCell.
		final Cell curCell = view.getCell();
		boolean isVerticalHeaderRow = curCell.isHeader();
		int colIndex = curCell.getColIndex();
        // Non-header cells get a right separator and then a bottom separator. Header cells choose
        // by render mode and row span, and branches that return early skip the bottom separator
        // added at the end.
        if(isVerticalHeaderRow) {
            if(renderMode == LayoutConstants.EHTABLE) {
                if(curCell.getRowSpan() <= 0) {
                    setBottomSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
                    setRightSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
                    return;
                } else {
                    if(curCell.isEndCell()){
                        // A spanning end cell gets a right separator only when its span stops
                        // short of the last column; for example row span 2 at column 3 of 5
                        // reaches 5, so no separator is added.
                        if(!((curCell.getRowSpan() + colIndex)==(actualNumColumns))){
                            setRightSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
                        }
                    }
                }

            } else {

                // In modes other than EHTABLE, a spanning header always gets a right line. It gets
                // a bottom line only when it is an end cell whose span stops before the last
                // column and the mode is not EVTABLE.
                if(curCell.getRowSpan() > 0) {
                    if(renderMode != LayoutConstants.EVTABLE ) {
                        if(curCell.isEndCell()) {
                            if(!((curCell.getRowSpan() + colIndex)==(actualNumColumns))){
                                setBottomSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
                            }
                        }
                    }
                    setRightSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
                    return;
                } else
                    setRightSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
            }
        } else {
            setRightSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
        }
        // Reached by non-header cells, by EHTABLE headers with a positive row span, and by headers
        // in other modes with no row span.
        setBottomSeparatorView(context, view, renderMode, isVerticalHeaderRow, colIndex, actualNumColumns);
    }

	
	/**
	 * Adds a full-width line one pixel high; its fixed id is how update later detects or removes
	 * it, so the id must not change.
	 */
	private static void setBottomSeparatorView(Context context, BIView view, int renderMode, boolean isVerticalHeaderRow, int colIndex, int NUM_COLS){
		final View lineView = new View(context);
		lineView.setId(BIView.BOTTOM_BORDER_ID);
		lineView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        lineView.setBackgroundColor(tableTheme.getSeperatorColor());
		lineView.setVisibility(View.VISIBLE);
		view.addView(lineView);
	}
	
	/**
	 * Adds a full-height line one pixel wide, carrying the id that update searches for.
	 */
	private static void setRightSeparatorView(Context context, BIView view, int renderMode, boolean isVerticalHeaderRow, int colIndex, int NUM_COLS){
		final View lineView = new View(context);
		lineView.setId(BIView.RIGHT_BORDER_ID);
		lineView.setLayoutParams(new ConstraintLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        lineView.setBackgroundColor(tableTheme.getSeperatorColor());

		lineView.setVisibility(View.VISIBLE);
		view.addView(lineView);
	}

	// Counts the lines the text needs when wrapped to the given width
	public static int getNumLines(Context context, String textStr, int width) {

		// Measured with the paint of a new TextView rather than the target view, so any font size
		// or style set elsewhere is not reflected. The text must not be empty, since the scan
		// reads the first character before checking the length.
		final TextView textView = new TextView(context);
		String remaining = new String(textStr);
		int length = remaining.length();
		// numChars is the exclusive end of the segment that starts at begin, and last is the index
		// just past the most recent space, where a soft break can happen.
		int numChars = 1;
		int last = 0;
		int begin = 0;

		int contentWidth = width;
		int numLines = 0;

		Paint mEditTextPaint = textView.getPaint();
		String finalText = "";

		while (true) {

			// Remembers a break point just past this space.
			if (remaining.substring(numChars - 1, numChars).equals(" ")) {
				last = numChars;
			}

            // True when the current character is not a space; on overflow this decides between
            // breaking at the last space and breaking just before the current character.
            boolean nextWord = false;
            if (!remaining.substring(numChars - 1, numChars).equals(" ")) { // seek next valid word
                nextWord = true;

            }

			boolean newline = false;

			// A hard newline ends the line including the newline character and restarts the scan
			// after it; if it was the last character the loop stops.
			if (remaining.substring(numChars - 1, numChars).equals("\n")) {
				finalText += remaining.substring(begin, numChars);
				numLines++;
				begin = numChars;
				numChars++;
				if (numChars > length)
					break;
				last = numChars - 1;

				newline = true;

			}

			// While the segment fits, it grows by one character. At the end of the text the final
			// partial line is counted, unless the accumulated text already equals the whole input.
			if (((int) mEditTextPaint.measureText(remaining.substring(begin,
					numChars))) < contentWidth) {
				if (numChars < length) {
					numChars++;
				} else {
					if (finalText.length() == 0)
						numLines++;
					else {
						if (finalText.equals(remaining)) {
							// do nothing
						} else {
							numLines++;
							finalText += remaining.substring(begin, numChars);

						}

					}

					break;

				}

			}

			else {
				// Example: for "ab cd" where "ab c" is too wide, the overflow at 'c' counts a line
				// and breaks after the space at index 3. "cd" then fits to the end and counts a
				// second line, so the result is 2.
				numLines++;

				if (!finalText.equals(remaining) && newline == false) {

					// The break falls just before the current character when that character is a
					// space or no space was seen since begin. Otherwise it falls just past the
					// last space, and the partial word moves to the next line.
					if (nextWord == false || last == begin) {
						finalText += remaining.substring(begin, numChars - 1);
						finalText += "\n";
						last = numChars - 1;
						begin = numChars - 1;

					} else {
						int savevar = numChars;
						String tempString = remaining.substring(begin,
								(savevar - (savevar - last)));
						finalText += tempString;

						finalText += "\n";
						begin = last;

					}
				} else {
					// add the rest of the current line
					finalText += remaining.substring(begin, numChars - 1);

					begin = numChars - 1;
				}
				// Measurement restarts with a one-character segment at the new line start.
				numChars = begin + 1;
				if (numChars > remaining.length())
					numChars = remaining.length();

			}
		}
		return numLines;
	}

	/**
	 * Same scan as getNumLines, but over the view's current text, measured with the view's own
	 * paint. It stops once numMaxLines lines are counted and writes the result back with the
	 * cell's font spans.
	 */
	public static void wrapText(BIView view, final int width, int numMaxLines) {
		final TextView textView = (TextView) view.findViewById(BIView.CONTENTVIEW_ID);
		// Indices into this string match indices into the view's styled text, which is what the
		// width measurement reads.
		String remaining = new String(textView.getText().toString());
		int length = remaining.length();
		int numChars = 1;
		int last = 0;
		int begin = 0;

		int contentWidth = width;
		int numLines = 0;

		String finalText = "";

		while (true) {

			if (remaining.substring(numChars - 1, numChars).equals(" ")) {
				last = numChars;
			}

            boolean nextWord = false;
            if (!remaining.substring(numChars - 1, numChars).equals(" ")) { // seek next valid word
                nextWord = true;

            }

			boolean newline = false;

			// Hard newlines are only taken while the line cap has not been reached.
			if (remaining.substring(numChars - 1, numChars).equals("\n")
					&& numLines < numMaxLines) {
				numLines++;
				finalText += remaining.substring(begin, numChars);
				begin = numChars;
				numChars++;
				if (numChars > length)
					break;
				last = numChars - 1;
				newline = true;

			}

			// The last four characters of the collected text are replaced with "..."; for example,
			// collected text of 10 characters keeps its first 6 and becomes 9 characters long.
			if (numLines >= numMaxLines) {
				// line limit reached; the text is truncated
				finalText = finalText.substring(0, finalText.length() - 4)
						.concat("...");
				break;
			}

			// Measured with the view's spans, so bold or italic lines are as wide as drawn.
			if (((int) Layout.getDesiredWidth(textView.getText(), begin,
					numChars, textView.getPaint())) < contentWidth) {
				if (numChars < length) {
					numChars++;
				} else {
					// An empty result means the whole text fit on one line, so the view keeps its
					// text unchanged apart from the restyling below.
					if (finalText.length() == 0 || numLines >= numMaxLines)
						break;
					else {
						if (finalText.equals(remaining)) {
							// do nothing

						}
						else {
							finalText += remaining.substring(begin, numChars);


						}
					}

					break;

				}

			}

			else {
				// Once the cap is reached, an overflow ends the scan without appending the current
				// line.
				if (numLines < numMaxLines) {
					numLines++;
				} else {

					break;
				}

				if (!finalText.equals(remaining) && newline == false) {

					if (nextWord == false || last == begin) {
						finalText += remaining.substring(begin, numChars - 1);
						finalText += "\n";
						last = numChars - 1;
						begin = numChars - 1;

					} else {
						int savevar = numChars;
						String tempString = remaining.substring(begin,
								(savevar - (savevar - last)));
						finalText += tempString;

						finalText += "\n";
						begin = last;

					}
				} else {
					finalText += remaining.substring(begin, numChars - 1);

					begin = numChars - 1;
				}
				numChars = begin + 1;
				if (numChars > remaining.length())
					numChars = remaining.length();

			}
		}

		// The style is looked up again from the report by the cell's style id, so the spans follow
		// the cell and not whatever spans the view held before.
		Cell curCell = view.getCell();
		// This resets the view's text from the cell's own text with its underline, bold and italic
		// spans, then applies the wrapped text with the same spans when wrapping produced any.
		addFontStyle(textView, curCell, view.getReport().getStyleDefFromId(curCell.getStyleId()));
		// Only a non-empty wrap result replaces the text that addFontStyle just set.
		if (finalText.length() > 0) {
			CharSequence styled = textView.getText();
			SpannableString wrapped = new SpannableString(finalText);
			// Each span is stretched over the whole wrapped string, because the inserted newlines
			// and the "..." shift character positions.
			if (styled instanceof Spanned) {
				for (Object span : ((Spanned) styled).getSpans(0, styled.length(), Object.class))
					wrapped.setSpan(span, 0, wrapped.length(), 0);
			}
			textView.setText(wrapped);
		}


	}

	/**
	 * The theme is chosen here before update runs, because update and the separator helpers read
	 * the static tableTheme.
	 */
	public static BIView create(Context context, int renderMode, int blockViewWidth, Cell curCell,
			Report report, int pos, int totalRows, int numVisibleRows, int NUM_COLS, boolean suppressLinks,
			PageZone zone, String actionStyle) {
		BIView view = new BIView(context);

        sdmlogger = SDMLogger.getInstance(context);


		// Ivory is the default, so any stored theme value other than 0 or 1 keeps it.
		tableTheme = new IvoryTableTheme(context,renderMode);
		int iTheme = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("theme", 0);
		switch (iTheme) {
			case 0:
				tableTheme = new IvoryTableTheme(context,renderMode);
				break;
			case 1:
				tableTheme = new GraphiteTableTheme(context,renderMode);
				break;

		}


        View contentView;
        // The content view kind is fixed when the view is created; update later casts the view
        // found under CONTENTVIEW_ID according to the same microchart test.
        if(GraphView.isMicroChart(curCell, "SL")) {
            contentView = new LineGraphView(context);
            contentView.setId(BIView.CONTENTVIEW_ID);
        } else if (GraphView.isMicroChart(curCell, "MBC")) {
            contentView = new BarGraphView(context);
            contentView.setId(BIView.CONTENTVIEW_ID);
        }else {
            contentView = new TextView(context);
            contentView.setId(BIView.CONTENTVIEW_ID);
        }
		view.addView(contentView);

		update(context, renderMode, blockViewWidth, curCell, report, view, pos, totalRows, numVisibleRows, NUM_COLS,
				suppressLinks, zone, actionStyle);

		return view;
	}

    /**
     * Builds only the content view and sets the cell; no theme, style or separators are applied
     * until update runs on it.
     */
    public static BIView createEmptyCell(Context context, Cell curCell) {
        BIView view = new BIView(context);
        view.setCell(curCell);
        GraphView contentView;
        if(GraphView.isMicroChart(curCell, "SL")){
            contentView = new LineGraphView(context);
            contentView.setId(BIView.CONTENTVIEW_ID);
        } else if(GraphView.isMicroChart(curCell, "MBC")) {
            contentView = new BarGraphView(context);
            contentView.setId(BIView.CONTENTVIEW_ID);
        } else {
            TextView textView = new TextView(context);
            // An H cell gets its indent added, or a second TEXT_PADDING when the indent is zero or
            // negative. For example, an indent of 12 gives TEXT_PADDING + 12.
            int paddingLeft = BIView.TEXT_PADDING;
            paddingLeft += curCell.isHCell() ?
                    ((curCell.getHCellAttr().getIndt() > 0) ? curCell.getHCellAttr().getIndt() : BIView.TEXT_PADDING)
                    : 0;
            textView.setPadding(paddingLeft, 0, BIView.TEXT_PADDING, 0);
            textView.setId(BIView.CONTENTVIEW_ID);
            view.addView(textView);
            return view;
        }
        view.addView(contentView);
        return view;
    }

	/**
	 * Applies to every cell view updated afterwards, since the flag is static.
	 */
	public static void setSingleReportPart(boolean flag){
		singleReportPart = flag;
	}

	/**
	 * Can be called again on a view built earlier, so each step first clears what an earlier cell
	 * may have left: background, compound drawables, image bitmap and separators.
	 */
	public static void update(Context context, int renderMode, int blockViewWidth, final Cell curCell,
			Report report, BIView view, int pos, int totalRows, int numVisibleRows, int NUM_COLS, boolean suppresslinks,
			PageZone zone, String actionStyle) {

        final String TRACE_TAG = context.getPackageName()+"."+context.getClass().getName()+" :::: ";

		// Read before setCell replaces the old cell, so the separator swap below knows whether the
		// reused view previously held a header.
		boolean wasVerticalHeader = view.getCell() == null?curCell.isHeader() : view.getCell().isHeader();

		// Called before setCell, so the layout change does not depend on the new cell.
		view.updateLayoutParams(renderMode, blockViewWidth);

		view.setCell(curCell);
		String actionCssStyle = null;
		view.setReport(report);

        // Attributes are separated by '|'. The first entry containing "link" is split on ":=:",
        // and its second part becomes the colour string later passed to Color.parseColor for
        // action text.
        if(zone != null) {
            String []actionAttributes = zone.getAttributes().split("\\|");
            for(int i=0; i < actionAttributes.length; i++) {
                if(actionAttributes[i].contains("link")) {
                    String []linkStyle = actionAttributes[i].split(":=:");
                    actionCssStyle = linkStyle[1];
                    break;
                }
            }
        }

		// Add/Remove separator views
		if (view.findViewById(BIView.BOTTOM_BORDER_ID) == null && view.findViewById(BIView.RIGHT_BORDER_ID) == null ) {
			// A new view has no separators yet, so both are added according to the cell's header
			// state.
			addSeparatorViews(context, view, renderMode, NUM_COLS);
		} else {
			// When a reused view changes between header and non-header, the separator that depends
			// on header state is removed. A cell that becomes a header then has its separators
			// rebuilt.
			if (wasVerticalHeader && !curCell.isHeader())
				view.removeView(view.findViewById(renderMode == LayoutConstants.EHTABLE ? BIView.RIGHT_BORDER_ID : BIView.BOTTOM_BORDER_ID));
			else if (!wasVerticalHeader && curCell.isHeader()) {
				view.removeView(view.findViewById(renderMode == LayoutConstants.EHTABLE ? BIView.BOTTOM_BORDER_ID : BIView.RIGHT_BORDER_ID));
				addSeparatorViews(context, view, renderMode, NUM_COLS);
			}
		}

		
		// Clears the previous fill before a header or row fill is chosen below.
		view.setBackgroundDrawable(null);
		String specialTag = curCell.getScoreCardTag();

		// The style definition drives alignment, text colour, background colour and the background
		// image; the report must contain this style id.
		StyleDefinition styleDef = report.getStyleDefFromId(curCell.getStyleId());

		int position;
		// The horizontal alignment is combined with CENTER_VERTICAL when gravity is set near the
		// end.
		switch (styleDef.gethAlign()) {
            case 0:
                position = Gravity.LEFT;
                break;
            case 1:
                position = Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                position = Gravity.RIGHT;
                break;
            default:
                position = Gravity.NO_GRAVITY;
                break;
        }

		// The text colour is read as six hex digits RRGGBB; for example "336699" gives 0x33, 0x66
		// and 0x99. Any characters after the sixth are ignored.
		int fontR = Integer.parseInt(styleDef.getTxtColor().substring(0, 2), 16);
		int fontG = Integer.parseInt(styleDef.getTxtColor().substring(2, 4), 16);
		int fontB = Integer.parseInt(styleDef.getTxtColor().substring(4, 6), 16);

		TextView contentTextView = null;
        GraphView contentView = null;
        // Only non-microchart cells take this path, so contentTextView stays null for line and bar
        // charts.
        if(!GraphView.isMicroChart(curCell, "SL","MBC")) {

            contentTextView = (TextView) view.findViewById(BIView.CONTENTVIEW_ID);

            // Resets decorations the reused text view may still carry from an earlier cell.
            contentTextView.setBackgroundDrawable(null);
            contentTextView.setCompoundDrawables(null, null, null, null);
            contentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            contentTextView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Unlike createEmptyCell, the H-cell indent is added as is, with no fallback when it
            // is zero.
            int paddingLeft = BIView.TEXT_PADDING + (curCell.isHCell() ? (curCell.getHCellAttr().getIndt()): 0);
            int paddingRight = BIView.TEXT_PADDING;

            // With several report parts, the last visible EHTABLE row, or a header in column
            // NUM_COLS in other modes, gets 32 pixels of right padding.
            if (!singleReportPart) {
                if (renderMode == LayoutConstants.EHTABLE && totalRows == numVisibleRows - 1) {
                    paddingRight = 32;
                } else if (renderMode != LayoutConstants.EHTABLE && curCell.getColIndex() == NUM_COLS && curCell.isHeader()) {
                    paddingRight = 32;
                }
            }
            contentTextView.setPadding(paddingLeft,0,paddingRight,0);

            // Drops any bitmap and fill left on the image view by an earlier cell.
            if (view.findViewById(BIView.IMAGEVIEW_ID) != null) {
                ((ImageView) view.findViewById(BIView.IMAGEVIEW_ID)).setImageBitmap(null);
                ((ImageView) view.findViewById(BIView.IMAGEVIEW_ID)).setBackgroundDrawable(null);
            }

            // Header cells get a rectangle fill on the cell view. A fixed set of style colours is
            // replaced by the theme's header colour; any other colour is parsed as RRGGBB.
            if (curCell.isHeader()) {
                BIViewDrawable bgShape = new BIViewDrawable(new RectShape());
                String strCol = styleDef.getColor();

                int col;

                if (strCol.equalsIgnoreCase("f0f0f4") || strCol.equalsIgnoreCase("fcfdfd") || strCol.equalsIgnoreCase("f8fbfc") || strCol.equalsIgnoreCase("ffffff") || strCol.equalsIgnoreCase("ffffffff") || strCol.equalsIgnoreCase("0b64a0"))
                    col = tableTheme.getHeaderBkgColor();
                else
                    col = Color.rgb(Integer.parseInt(strCol.substring(0, 2), 16), Integer.parseInt(strCol.substring(2, 4), 16), Integer.parseInt(strCol.substring(4, 6), 16));
                bgShape.setFillColor(col);
                view.setBackgroundDrawable(bgShape);

                // The combined filter-and-sort icon appears when sortDir is not 23 and filterDir
                // is not 30. If exactly one of them has its special value, only the other's icon
                // is shown, and sortDir 21 picks the ascending variant. When both have their
                // special values, no icon is set.
                int sortDir = curCell.getSortDir();
                int filterDir = curCell.getFilterDir();
                if (sortDir == 23 || filterDir == 30) {
                    Drawable d = null;
                    if (sortDir != 23) {
                        d =  context.getResources().getDrawable(sortDir == 21 ? R.drawable.sort_ascending : R.drawable.sort_descending);
                        contentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    } else if (filterDir != 30) {
                        d =  context.getResources().getDrawable(R.drawable.filter);
                        contentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    }

                } else {
                    Drawable d = context.getResources().getDrawable(sortDir == 21 ? R.drawable.filter_sort_ascending :R.drawable.filter_sort_descending);
                    contentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                }
            } else {
                // A style id of 0 means there is no background image.
                int bgId = styleDef.getBgImgId();

                if (bgId != 0) {
                    ImageView imageView = view.getImageView();
                    view.updateImgLayoutParam(false);
                    BGImage bgImage = report.getBgImageFromId(bgId);

                    if (bgImage != null) {
                        String encodedString = bgImage.getBgImg();
                        byte [] imgByteArray =null;
                        try {
                            // The image is Base64-decoded and scaled to the cell's width and
                            // height. If decoding fails, the exception is logged and the image
                            // view keeps no bitmap.
                            imgByteArray = Base64.decode(encodedString.getBytes("UTF-8"), Base64.DEFAULT);
                            imageView.setImageBitmap(Utility.decodeNewBitmap(imgByteArray, view.getCellWidth(), view.getCellHeight()));
                        } catch (UnsupportedEncodingException e) {
                            sdmlogger.e(TRACE_TAG,Arrays.toString(e.getStackTrace()));
                        }
                        // Position the background image horizontally inside the parent
                        ConstraintSet set = new ConstraintSet();
                        set.clone(view);
                        // A bias of 0.001, 0.5 or 1.0 places the image at the left, centre or
                        // right, with a left margin of 10. Other alignment values reapply the
                        // cloned constraints unchanged.
                        switch (styleDef.getBgHAlign()) {
                            case 0:
                                set.center(imageView.getId(), ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 10, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0, 0.001f);
                                break;
                            case 1:
                                set.center(imageView.getId(), ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 10, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0, 0.5f);
                                break;
                            case 2:
                                set.center(imageView.getId(), ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 10, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0, 1.0f);
                        }
                        set.applyTo(view);

                    }

                }

                // Unless the scorecard tag starts with "GF", ignoring case, a non-default style
                // colour fills the image view. That layer is separate from the row fill set on the
                // cell view below.
                if (specialTag == null || !specialTag.toUpperCase(Locale.ENGLISH).startsWith("GF")) {
                    String strCol = styleDef.getColor();
                    int col;

                    if (!strCol.equalsIgnoreCase("f0f0f4") && !strCol.equalsIgnoreCase("fcfdfd") && !strCol.equalsIgnoreCase("f8fbfc") && !strCol.equalsIgnoreCase("ffffff")) {
                        ImageView imageView = view.getImageView();
                        view.updateImgLayoutParam(true);

                        int R2 = Integer.parseInt(styleDef.getColor().substring(0, 2), 16);
                        int G2 = Integer.parseInt(styleDef.getColor().substring(2, 4), 16);
                        int B2 = Integer.parseInt(styleDef.getColor().substring(4, 6), 16);

                        BIViewDrawable bgShape = new BIViewDrawable(new RectShape());
                        col = Color.rgb(R2, G2, B2);
                        bgShape.setFillColor(col);
                        imageView.setBackgroundDrawable(bgShape);

                    }

                }

                // The row fill always replaces the background set above. Colour index 2 selects
                // the even fill and 1 the odd fill, and any other non-zero index leaves the shape
                // without a fill colour.
                BIViewDrawable bgShape = new BIViewDrawable(new RectShape());
                int col;

                // With index 0, parity comes from the row index, or from totalRows when the row
                // index is -1; for example row index 3 gives the odd-row fill.
                if (curCell.getColorIndex() != 0) {
                    if (curCell.getColorIndex() == 2) {
                        col = tableTheme.getEvenRowBkgColor();
                        bgShape.setFillColor(col);
                    } else if (curCell.getColorIndex() == 1) {
                        col = tableTheme.getOddRowBkgColor();
                        bgShape.setFillColor(col);
                    }

                } else if(curCell.getRowIndex() != -1 ? curCell.getRowIndex() % 2 != 0 : totalRows % 2 != 0) {
                    {
                        col = tableTheme.getOddRowBkgColor();
                        bgShape.setFillColor(col);
                    }

                } else {
                    col = tableTheme.getEvenRowBkgColor();
                    bgShape.setFillColor(col);
                }

                view.setBackgroundDrawable(bgShape);

            }

            // Sign 0 shows the collapsed icon and any value other than 2 the expand icon. A
            // visible H cell with sign 2 gets no icon.
            if (curCell.isVisible() && curCell.isHCell() && curCell.getHCellAttr().getSign() != 2) {
                Drawable d = null;
                if (curCell.getHCellAttr().getSign() == 0)
                    d = context.getResources().getDrawable(R.drawable.table_node_collapsed);
                else
                    d = context.getResources().getDrawable(R.drawable.hierarchy_expand);
                int size = BIView.getOrgCellHeight(context);
                // The icon is sized to half the cell height with its aspect ratio kept. For
                // example, an intrinsic size of 20x40 with a cell height of 60 gives bounds of
                // 15x30.
                d.setBounds(0, 0, d.getIntrinsicWidth() * size / d.getIntrinsicHeight() / 2, size / 2);
                contentTextView.setCompoundDrawables(d, null, null, null);
            }

            styleDef.getTxtColor();

            // Drill definitions are looked up for every text cell, even when its drill id is 0.
            List<DrillDefinition> vecDrill = report.getDrillDefFromId(curCell.getDrillDefId());
                // Action URLs, drill definitions or suppresslinks switch to link colouring,
                // preferring the zone's link colour over the action_text resource.
                if (curCell.getActionUrl()!=null || (curCell.getDrillDefId() != 0 && vecDrill.size() > 0) || suppresslinks) {
                    if(actionCssStyle != null)
                        contentTextView.setTextColor(Color.parseColor(actionCssStyle));
                    else
                        contentTextView.setTextColor(context.getResources().getColor(R.color.action_text));
                } else {
                    // With no scorecard tag, the style's text colour applies.
                    if(specialTag == null)
                        contentTextView.setTextColor(Color.rgb(fontR, fontG, fontB));
                    else {
                        // With a tag, its second "_"-separated segment picks the theme's gradient
                        // text colour for "GF", or otherwise its cell text colour, so a tag needs
                        // at least one underscore.
                        int color = (specialTag != null && specialTag.split("_")[1].equalsIgnoreCase("GF")) ? tableTheme.getGradientTxtColor() : tableTheme.getCellTxtColor();
                        contentTextView.setTextColor(color);
                    }

                }
                // Hidden cells keep their view but show no text.
                if(curCell.isVisible())
                    addFontStyle(contentTextView, curCell, styleDef);
                else
                	contentTextView.setText("");

			// Empty Vertical header attributed cells
			if (curCell.getRowSpan() > 0 && curCell.getColSpan() > 0
					&& (!curCell.isEndCell() || !curCell.isStartCell())) {
				String content = curCell.getText();
				// The text is cleared only in EVTABLE mode, for header cells that span rows and
				// columns and are not both the start and end cell.
				if (content != null && curCell.isHeader() &&(renderMode == LayoutConstants.EVTABLE ))
					contentTextView.setText("");
			}

            // Text is single-line except on devices where UIUtility.isHoneycombMobile is true; in
            // both cases overflow ends with an ellipsis.
            contentTextView.setEllipsize(TextUtils.TruncateAt.END);
			contentTextView.setSingleLine(!UIUtility.isHoneycombMobile(context));

        }
        if (specialTag == null && contentTextView != null)
            contentTextView.setGravity(Gravity.CENTER_VERTICAL | position);
        else if (specialTag.toUpperCase(Locale.ENGLISH).startsWith("SC") && contentTextView!=null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentTextView.getLayoutParams();
            // Scorecard tags are "_"-separated; the second segment chooses trend arrow "TA",
            // traffic light "TT" or gradient fill "GF".
            String[] splitTag = specialTag.split("_");
            // Scorecard icons need cell text; a cell without text hides its text view.
            if (splitTag[1].equalsIgnoreCase("TA") || splitTag[1].equalsIgnoreCase("TT")) {
                if (curCell.getText() != null) {
                    contentTextView.setGravity(Gravity.CENTER_VERTICAL | position);
                    // Row 0 holds the arrow icons and row 1 the traffic light icons; column 0 is
                    // green and column 1 red. In row 1 the drawable only supplies its size before
                    // being swapped for an oval.
                    int [][] imageResource = {{R.drawable.table_scorecard_trend_arrow_green, R.drawable.table_scorecard_trend_arrow_red},{R.drawable.table_scorecard_traffic_light_green, R.drawable.table_scorecard_traffic_light_green}};

                    int row = -1;
                    if(splitTag[1].equalsIgnoreCase("TA")){
                        row = 0; //Trend Arrow Row
                    } else if(splitTag[1].equalsIgnoreCase("TT")){
                        row = 1; // Traffic Light Row
                    }
                    int COLUMN_INDEX = 1;
                    int scaleCol = Color.rgb(fontR, fontG, fontB);
                    // Red is chosen when the text colour's red channel exceeds both green and
                    // blue.
                    if (scaleCol == Color.RED || (fontR > fontG && fontR > fontB))
                        COLUMN_INDEX = 1; // Red Color
                    else
                        COLUMN_INDEX = 0; // Green Color

                    int compPos = 1;

                    // A tag with five segments whose fifth does not start with "L", ignoring case,
                    // puts the icon to the right of the text.
                    if(splitTag.length == 5 && splitTag[4]!=null &&  !splitTag[4].substring(0, 1).equalsIgnoreCase("L")){
                        compPos = 2;
                    }
                    // When pos is 1, no icon is drawn, but the text still shows.
                    if(pos != 1) {
                        Drawable icon = null;
                        icon = context.getResources().getDrawable(imageResource[row][COLUMN_INDEX]); // Row 0 for TA, 1 for TT; column 0 for green, 1 for red
                        int size = BIView.getOrgCellHeight(context);
                        // For example, an intrinsic size of 16x32 with a cell height of 48 gives
                        // 24 before halving, so the bounds are 12x24.
                        int scaledWidth = icon.getIntrinsicWidth() * size / icon.getIntrinsicHeight();
                        int scaledHeight;
                        scaledWidth /= 2;
                        scaledHeight = size / 2;

                        // Traffic lights are drawn as an oval in the text colour, so they match
                        // the cell's own colour.
                        if (row == 1) {
                            icon = new BIViewDrawable(new OvalShape());
                            int col = Color.rgb(fontR, fontG, fontB);

                            ((BIViewDrawable)icon).setFillColor(col);

                        }
                        icon.setBounds(0, 0, scaledWidth, scaledHeight);
                        if (compPos == 2) {
                            contentTextView.setCompoundDrawables(null, null, icon, null);
                        } else {
                            contentTextView.setCompoundDrawables(icon, null, null, null);
                        }
                    }
                    contentTextView.setVisibility(View.VISIBLE);


                } else {
                    // A scorecard cell with no text shows nothing, and its view stops taking
                    // space.
                    contentTextView.setVisibility(View.GONE);

                }

            } else if (splitTag[1].equalsIgnoreCase("GF")) {
                // A "GF" scorecard centres its text, even when pos is 1 and the bar is skipped.
                contentTextView.setGravity(Gravity.CENTER);

                // The gradient runs dark to light across the cell and is clipped from the left by
                // the ClipDrawable level (0 to 10000).
                if (pos != 1) {
                    layoutParams.setMargins(BIView.GF_PADDING, BIView.GF_PADDING, BIView.GF_PADDING, BIView.GF_PADDING);
                    int color1 = Color.rgb(fontR, fontG, fontB);
                    int[] colors = new int[]{getDarkShade(color1), getMidShade(color1), getLightShade(color1)};
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

                    ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                    // Text containing "%" uses the raw value as a fraction, so "0.45" gives level
                    // 4500 and fills 45% of the width. Other text fills the whole width.
                    double ratio = 10000;
                    if (curCell.getText() != null && curCell.getText().contains("%"))
                        ratio = Double.parseDouble(curCell.getRawVal()) * 10000;
                    clipDrawable.setLevel((int) ratio);
                    contentTextView.setBackgroundDrawable(clipDrawable);
                }
            }

        } else if (GraphView.isMicroChart(curCell, "SL","MBC")) {
            // On this path contentTextView is still null, so microchart cells take the chart
            // branch below.
            if(curCell.isHeader() && contentTextView != null) {
                contentTextView.setGravity(Gravity.CENTER_VERTICAL);
                contentTextView.setVisibility(View.VISIBLE);
            } else {
                // The cell's background follows totalRows parity, not the row index used for text
                // cells.
                view.setBackgroundColor((totalRows % 2 == 0)? tableTheme.getEvenRowBkgColor():tableTheme.getOddRowBkgColor());
                contentView = (GraphView)view.findViewById(BIView.CONTENTVIEW_ID);

                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(4, 0, 4, 0);

                contentView.setLayoutParams(layoutParams);
                // The raw value must be comma-separated numbers; for example "1,2.5,3" becomes
                // {1.0, 2.5, 3.0}.
                String parts[] = curCell.getRawVal().split(",");
                double[] values = new double[parts.length];
                for(int p=0; p< parts.length; p++){
                    values[p] = Double.parseDouble(parts[p]);
                }
                contentView.setHeaderString(null);
                contentView.setyData(values);
                // "GF" sets stroke filling to true and "GL" to false; other tags leave the chart's
                // setting as it was.
                String[] splitTag = specialTag.split("_");
                if("GF".equalsIgnoreCase(splitTag[1]))
                    contentView.setFillTypeStroke(true);
                else if("GL".equalsIgnoreCase(splitTag[1])){
                    contentView.setFillTypeStroke(false);
                }
                // The chart keeps its own colour when the text colour is 0x000000 or 0x333333; any
                // other text colour is passed to the chart.
                if(!(fontR == 0 && fontG == 0 && fontB == 0) && !(fontR == 0x33 && fontB == 0x33 && fontG == 0x33)) {

                    int color = Color.rgb(fontR, fontG, fontB);
                    contentView.setColor(color);
                }

            }
        }

	}

}
