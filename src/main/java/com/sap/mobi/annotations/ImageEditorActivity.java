/*
 * Runs an image annotation screen. It shows an image passed in by intent, with a transparent
 * bitmap layer (PaintView) over it for freehand drawing and erasing, plus movable, resizable,
 * colour-backed text boxes, and it can crop, record audio, email or send a snapshot through
 * JAMHelper. Drawing mode is held in two flags, isPaintEnabled and isEraseEnabled, which the
 * handlers keep mutually exclusive; PaintView reads those flags and the shared paints mPaint and
 * mdotPaint on every stroke. Overlays are added to parentView and tracked in childViewsList, and
 * text boxes are also tracked in customViewsList for stacking. onCreateOptionsMenu creates the
 * paint layer and paints before any pencil or palette use, snapshots are written to a JPEG file
 * for crop and sharing, and on leaving, handleDb resets per-document database state and onDestroy
 * recycles the bitmaps.
 */
package com.sap.mobi.annotations;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.MobiQuickActions;
import com.sap.mobi.utils.MobiQuickActionsItem;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ImageEditorActivity extends FragmentActivity {
	/**
	 * Pixel distance a text-box touch must travel from its down point before it counts as a drag;
	 * also the vertical step between stacked new text boxes.
	 */
	private static final int DRAG_VALUE = 10;
	/**
	 * Milliseconds: an undragged tap on a text box shorter than this opens the keyboard.
	 */
	private static final long LONGPRESS_VALUE = 500;
	/**
	 * Text box whose resize, colour and delete handles are currently shown; its handles are hidden
	 * when another box is touched or added.
	 */
	private View prevChildView = null;
	/**
	 * Text box used as the anchor when positioning the next new box in addCustomViewAsPile.
	 */
	private View prevChildViewAtCenter = null;
	private LayoutInflater inflater = null;
	/**
	 * mPaint draws strokes and erases; mdotPaint fills the dot drawn for a tap without movement.
	 * Both stay null until startPainting runs.
	 */
	private Paint mPaint = null;
	private Paint mdotPaint = null;
	private ImageView background = null;
	/**
	 * childViewsList holds every overlay added to parentView, both the paint layer and the text
	 * boxes; customViewsList holds text boxes only, in the order they were added.
	 */
	private ArrayList<View> childViewsList = new ArrayList<View>();
	private ArrayList<View> customViewsList = new ArrayList<View>();
	/**
	 * Static popup shared by both palettes; the item listeners read it back to map a clicked
	 * position to its action id.
	 */
	private static MobiQuickActions qa;
	private int docType, activeReportIndex, reportPageNo;
	private String docName = null, docId = null, currentReportName = null, reportPartKey = "",
	promptString = "", sectionPathByName = "";
	private MenuItem lastSelectedMenuItem = null;
	private Menu menuRecord;
	private ImageView paintMenuItem = null;
	/**
	 * Palette action id of the current pencil colour, from 1 to 6; the default 5 is blue, the same
	 * colour onCreateOptionsMenu sets up.
	 */
	private int lastSelectedColor = 5;
	private PaintView paintview = null;
	private boolean isDocFromOffline, isInstance, isSAPURL,
	isSAPURLFinishActivity;
	private JAMHelper jamHelperObj;
	private int screenOrientation, screenRotation;
	private boolean isOfflineDocAddedOnOpenDoc;
	private boolean isSampleDoc;
	private static final int FROM_CROP_EDITOR = 7;
	private SQLiteDBParsing sqLiteDBParsing;
	private SQLiteDBHandler sqLiteDBHandler;
	/**
	 * Static, so every instance shares it; it is handed to UIUtility.share when emailing.
	 */
	private static String openDocURL = "";
	/**
	 * Down and up times of a text-box touch, compared against LONGPRESS_VALUE.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private boolean isPaintEnabled = false;
	private boolean isEraseEnabled = false;
	private String recordTag = "record";
	/**
	 * Resize tracking: lastX and lastY hold the down point on the resize handle, and xDistance
	 * adds up horizontal travel since that down.
	 */
	private float lastX;
	private float lastY;
	private float xDistance;
	private View childCustomView;
	private static SDMLogger mLogger;
	private static String TAG;
	private ViewGroup parentView;
	/**
	 * Drag state for text boxes: anchor is the raw down point, offset is the finger's distance
	 * from the view's left and top edges, and previous is the last raw point.
	 */
	private boolean drag_move = false;
	private int horizontalanchor = 0, verticalanchor = 0, horizontaloffset = 0,
			verticaloffset = 0, horizontalprevious = 0, verticalprevious = 0;

	/**
	 * Parsed from the string SDK field; it gates setMarginStart, which needs API 17.
	 */
	int sdkApiLevel = Integer.parseInt(Build.VERSION.SDK);
	private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

	public static String getOpenDocUrl() {
		return openDocURL;
	}

	public static void setOpenDocUrl(String openDocURL) {
		ImageEditorActivity.openDocURL = openDocURL;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		// The splash check runs before super.onCreate, so it happens ahead of any layout work.
		UIUtility.showSplashActivity(this);
		super.onCreate(savedInstanceState);
		// TAG and mLogger are static and are reset on each creation; PaintView logs through
		// mLogger as well.
		TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
		mLogger = SDMLogger.getInstance(this);
		mLogger.i(TAG, "ImageEditorActivity OnCreate started");
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The pencil button lives in a custom action-bar view rather than in the options menu, so
		// it gets its own click listener here.
		final View customNav = getLayoutInflater().inflate(
				R.layout.custom_paintview,null);
		paintMenuItem = (ImageView) customNav.findViewById(R.id.custom_paint);
		paintMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View paintview) {
				// Once painting is on, a click on the pencil opens the colour palette; otherwise
				// the click switches into paint mode with the last chosen colour.
				if (isPaintEnabled) {
					// Action ids 1 to 6 map, in order, to white, black, red, green, blue and
					// yellow, and these same ids are stored in lastSelectedColor.
					qa = new MobiQuickActions(getApplicationContext(), MobiQuickActions.HORIZONTAL);
					final MobiQuickActionsItem item1 = new MobiQuickActionsItem(
							1, "", getResources().getDrawable(
									R.drawable.annotate_pencil_color_palette_white));
					qa.addActionItem(item1, getApplicationContext());
					final MobiQuickActionsItem item2 = new MobiQuickActionsItem(
							2,
							"",
							getResources()
							.getDrawable(
									R.drawable.annotate_pencil_colorpalette_black));
					qa.addActionItem(item2, getApplicationContext());
					final MobiQuickActionsItem item3 = new MobiQuickActionsItem(
							3, "", getResources().getDrawable(
									R.drawable.annotate_pencil_color_palette_red));
					qa.addActionItem(item3, getApplicationContext());
					final MobiQuickActionsItem item4 = new MobiQuickActionsItem(
							4,
							"",
							getResources()
							.getDrawable(
									R.drawable.annotate_pencil_colorpalette_green));
					qa.addActionItem(item4, getApplicationContext());
					final MobiQuickActionsItem item5 = new MobiQuickActionsItem(
							5, "", getResources().getDrawable(
									R.drawable.annotate_pencil_colorpalette_blue));
					qa.addActionItem(item5, getApplicationContext());
					final MobiQuickActionsItem item6 = new MobiQuickActionsItem(
							6, "", getResources().getDrawable(
									R.drawable.annotate_pencil_color_palette_yellow));
					qa.addActionItem(item6, getApplicationContext());
					qa.setOnActionItemClickListener(new MobiQuickActions.OnActionItemClickListener() {

						@Override
						public void onItemClick(final MobiQuickActions source,
								final int pos, final int actionId) {

							// Each branch sets both paints to the same colour, shows the selected
							// pencil icon and records the id so resetMenuIcons and setPaintColors
							// can reuse it. mPaint is non-null here because isPaintEnabled only
							// becomes true inside startPainting. An unknown id returns without
							// dismissing the popup.
							if (qa.getActionItem(pos).getActionId() == 1) {
								mPaint.setColor(getResources().getColor(
										R.color.paint_white));
								mdotPaint.setColor(getResources().getColor(
										R.color.paint_white));
								paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_white_selected);
								lastSelectedColor = 1;
							} else if (qa.getActionItem(pos).getActionId() == 2) {
								mPaint.setColor(getResources().getColor(
										R.color.paint_black));
								mdotPaint.setColor(getResources().getColor(
										R.color.paint_black));
								paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_black_selected);
								lastSelectedColor = 2;
							}

							else if (qa.getActionItem(pos).getActionId() == 3) {
								mPaint.setColor(getResources().getColor(
										R.color.paint_red));
								mdotPaint.setColor(getResources().getColor(
										R.color.paint_red));
								paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_red_selected);
								lastSelectedColor = 3;
							}

							else if (qa.getActionItem(pos).getActionId() == 4) {
								mPaint.setColor(getResources().getColor(
										R.color.paint_green));
								mdotPaint.setColor(getResources().getColor(
										R.color.paint_green));
								paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_green_selected);
								lastSelectedColor = 4;
							}

							else if (qa.getActionItem(pos).getActionId() == 5) {
								mPaint.setColor(getResources().getColor(
										R.color.paint_blue));
								mdotPaint.setColor(getResources().getColor(
										R.color.paint_blue));
								paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_blue_selected);
								lastSelectedColor = 5;
							}

							else if (qa.getActionItem(pos).getActionId() == 6) {
								mPaint.setColor(getResources().getColor(
										R.color.paint_yellow));
								mdotPaint.setColor(getResources().getColor(
										R.color.paint_yellow));
								paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_yellow_selected);
								lastSelectedColor = 6;
							} else {
								return;
							}
							qa.dismiss();
						}
					});
					qa.show(paintview);
				} else {
					// Order matters. resetMenuIcons runs while the old mode is still set, so it
					// restores the erase icon if erasing. startPainting rebuilds the paints,
					// dropping the erase transfer mode, so the colour has to be applied afterwards
					// by setPaintColors.
					resetMenuIcons();
					resetCustomViewParams(false);
					startPainting();
					setPaintColors();
				}
			}
		});
		// The theme is applied before setContentView so the layout is inflated with it.
		if (UIUtility.isHoneycombTablet(getApplicationContext())) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.image_editor_layout);
		ActionBar mActionBar = getActionBar();

		ActionBar.LayoutParams lp1;

		// The custom view is right-aligned: END on API 17 and later, RIGHT below that, and TOP
		// plus RIGHT before Ice Cream Sandwich.
		if (Constants.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (sdkApiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				lp1 = new ActionBar.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.END | Gravity.CENTER_VERTICAL);
			} else {
				lp1 = new ActionBar.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
		} else {
			lp1 = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP
							| Gravity.RIGHT);
		}
		mActionBar.setCustomView(customNav, lp1);

		mActionBar.setDisplayShowCustomEnabled(true);

		mActionBar.show();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		background = (ImageView) findViewById(R.id.reportHolder);

		final Intent intent = getIntent();
		final String action = intent.getType();

		// getType returns the intent's MIME type despite the variable name. Only image types load
		// the image and document extras; for any other intent the fields keep their defaults.
		if (action != null) {
			if (action.startsWith("image/")) {
				// Handle single image being sent
				final Uri imageUri = intent
						.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri != null) {
					background.setImageURI(imageUri);
				}
				isDocFromOffline = intent.getBooleanExtra("isDocFromOffline",
						false);
				currentReportName = intent.getStringExtra("currentReportName");
				docId = intent.getStringExtra("docId");
				docType = intent.getIntExtra("docType", 1);
				isInstance = intent.getBooleanExtra("isInstance", false);
				reportPartKey = intent.getStringExtra("reportPartKey");
				reportPageNo = intent.getIntExtra("reportPageNo", 0);
				activeReportIndex = intent.getIntExtra("activeReportIndex", 0);
				promptString = intent.getStringExtra("promptString");
				sectionPathByName = intent.getStringExtra("sectionPathByName");
				docName = intent.getStringExtra("docName");

				// The title shows the document name alone, or "name/report" when a report name is
				// present, e.g. "Sales/Q1".
				if (docName != null && docName.length() > 0) {
					final String name = docName;
					if (currentReportName != null
							&& currentReportName.length() > 0) {
						mActionBar.setTitle(name + "/" + currentReportName);
					} else {
						mActionBar.setTitle(name);
					}
				}
				isSampleDoc = intent.getBooleanExtra("isSampleDoc", false);
				isOfflineDocAddedOnOpenDoc = intent.getBooleanExtra(
						"isofflineopen", false);
				isSAPURL = intent.getBooleanExtra("is_sapbi_url", false);
				isSAPURLFinishActivity = intent.getBooleanExtra("sapfinish",
						false);
			}
		}

		// Container that receives the paint layer and all text boxes above the background image.
		parentView = ((ViewGroup) findViewById(R.id.fl));

		// Here the orientation is used to avoid the orientation changes in the
		// image editor screen.
		UIUtility.lockScreenRotation(this);

		// The locked orientation and rotation are read only after locking, and performCrop later
		// passes them to the crop screen.
		screenOrientation = UIUtility.getLockedOrientation();
		screenRotation = UIUtility.getLockedrotation();

		Toast.makeText(getApplicationContext(),
				getString(R.string.orientation_lock), Toast.LENGTH_LONG)
		.show();
	}

	/**
	 * Each call builds new paint objects, which discards the CLEAR mode and 40-pixel width set by
	 * startErasing; no colour is set here, so callers set it afterwards. The 8-pixel stroke has
	 * round joins and caps, and the corner effect rounds sharp turns with radius 10.
	 */
	void startPainting() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(8);
		mPaint.setPathEffect(new CornerPathEffect(10));
		mdotPaint = new Paint();
		mdotPaint.setDither(true);
		mdotPaint.setStyle(Paint.Style.FILL);

		// A paint layer is created only when there are no overlays yet and none exists, so
		// repeated calls do not stack layers.
		if (childViewsList.size() <= 0 && paintview == null) {
			paintview = new PaintView(this.getApplicationContext());
			parentView.addView(paintview);
			childViewsList.add(paintview);
		}
		isPaintEnabled = true;
		if (isEraseEnabled) {
			isEraseEnabled = false;
		}
	}

	/**
	 * CLEAR turns each stroke into transparent pixels in the layer bitmap, which uncovers the
	 * image below. The wide 40-pixel stroke and full alpha clear completely. If mPaint is still
	 * null, only the mode flags change.
	 */
	void startErasing() {
		if (mPaint != null) {
			mPaint.setXfermode(null);
			mPaint.setAlpha(0xFF);
			mPaint.setStrokeWidth(40);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		isEraseEnabled = true;
		if (isPaintEnabled) {
			isPaintEnabled = false;
		}
	}

	/**
	 * Builds a text box from a layout holding an EditText and resize, colour and delete handles,
	 * adds it to parentView, and makes it the focused box and the stacking anchor.
	 */
	void addCustomView() {

		childCustomView = inflater.inflate(R.layout.custom_view_layout, null,
				false);

		final EditText customText = (EditText) childCustomView
				.findViewById(R.id.customView);

		final ImageView resizeView = (ImageView) childCustomView
				.findViewById(R.id.resize);
		final ImageView colorSelectorView = (ImageView) childCustomView
				.findViewById(R.id.color_selector);

		final ImageView deleteView = (ImageView) childCustomView
				.findViewById(R.id.delete);

		// setting tags for child view for resize,delete and custom view.
		childCustomView.setTag(getResources().getString(R.string.custom_view));
		resizeView.setTag(childCustomView);
		colorSelectorView.setTag(childCustomView);
		deleteView.setTag(childCustomView);
		customText.setTag(childCustomView);

		customText.setHint(getResources().getString(R.string.tap));
		customText.setPadding(10, 10, 0, 0);
		// Hides the previous box's handles and cursor so only the new box shows its controls.
		if (prevChildView != null) {
			final ImageView resizeView1 = (ImageView) prevChildView
					.findViewById(R.id.resize);
			final ImageView colorSelectorView1 = (ImageView) prevChildView
					.findViewById(R.id.color_selector);

			final ImageView deleteView1 = (ImageView) prevChildView
					.findViewById(R.id.delete);

			final EditText customText1 = (EditText) prevChildView
					.findViewById(R.id.customView);

			customText1.setCursorVisible(false);
			resizeView1.setVisibility(View.INVISIBLE);
			colorSelectorView1.setVisibility(View.INVISIBLE);
			deleteView1.setVisibility(View.INVISIBLE);
		}

		/* Delete operation */
		deleteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Input is turned off and the keyboard hidden before removal, so it does not stay
				// up for a view that no longer exists. The container is then dropped from the
				// layout and from both lists.
				customText.setInputType(InputType.TYPE_NULL);
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						v.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				final View parent = (View) v.getTag();
				parentView.removeView(parent);
				childViewsList.remove(parent);
				customViewsList.remove(parent);
			}
		});

		/* text color selection operation */
		colorSelectorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view1) {
				// Same popup pattern as the pencil palette: ids 1 to 6 select backgrounds color1
				// to color6 for the text field. The ids run in order even though the item3 and
				// item4 variable names are swapped.
				qa = new MobiQuickActions(getApplicationContext(), MobiQuickActions.HORIZONTAL);

				final MobiQuickActionsItem item1 = new MobiQuickActionsItem(1,
						"", getResources()
						.getDrawable(R.drawable.annotate_text_bg_01));
				qa.addActionItem(item1, getApplicationContext());

				final MobiQuickActionsItem item2 = new MobiQuickActionsItem(2,
						"", getResources()
						.getDrawable(R.drawable.annotate_text_bg_02));
				qa.addActionItem(item2, getApplicationContext());

				final MobiQuickActionsItem item4 = new MobiQuickActionsItem(3,
						"", getResources()
						.getDrawable(R.drawable.annotate_text_bg_03));
				qa.addActionItem(item4, getApplicationContext());

				final MobiQuickActionsItem item3 = new MobiQuickActionsItem(4,
						"", getResources()
						.getDrawable(R.drawable.annotate_text_bg_04));
				qa.addActionItem(item3, getApplicationContext());

				final MobiQuickActionsItem item5 = new MobiQuickActionsItem(5,
						"", getResources()
						.getDrawable(R.drawable.annotate_text_bg_05));
				qa.addActionItem(item5, getApplicationContext());

				final MobiQuickActionsItem item6 = new MobiQuickActionsItem(6,
						"", getResources()
						.getDrawable(R.drawable.annotate_text_bg_06));
				qa.addActionItem(item6, getApplicationContext());

				qa.setOnActionItemClickListener(new MobiQuickActions.OnActionItemClickListener() {
					@Override
					public void onItemClick(final MobiQuickActions source,
							final int pos, final int actionId) {
						if (qa.getActionItem(pos).getActionId() == 1) {
							customText.setBackgroundResource(R.drawable.color1);
						} else if (qa.getActionItem(pos).getActionId() == 2) {
							customText.setBackgroundResource(R.drawable.color2);
						}

						else if (qa.getActionItem(pos).getActionId() == 3) {
							customText.setBackgroundResource(R.drawable.color3);
						}

						else if (qa.getActionItem(pos).getActionId() == 4) {
							customText.setBackgroundResource(R.drawable.color4);
						}

						else if (qa.getActionItem(pos).getActionId() == 5) {
							customText.setBackgroundResource(R.drawable.color5);
						}

						else if (qa.getActionItem(pos).getActionId() == 6) {
							customText.setBackgroundResource(R.drawable.color6);
						} else {
							return;
						}
						qa.dismiss();
					}
				});
				qa.show(view1);
			}
		});

		/* Resize operation */
		resizeView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View textResizeView,
					final MotionEvent event) {
				ViewGroup.LayoutParams params;
				int X = 0;
				int Y = 0;
				params = customText.getLayoutParams();
				switch (event.getActionMasked()) {
				// On down, the current measured size is written into the layout params so later
				// changes start from the real size. The handle is hidden while resizing and the
				// travel counter is reset.
				case MotionEvent.ACTION_DOWN:
					params.height = customText.getHeight();
					params.width = customText.getWidth();
					customText.setLayoutParams(params);
					resizeView.setVisibility(View.INVISIBLE);
					xDistance = 0;
					lastX = (int) event.getX();
					lastY = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					resizeView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				// Move and cancel are handled alike, with coordinates relative to the resize
				// handle. Once horizontal travel passes 5 pixels, height becomes the touch y plus
				// 250 and width becomes the touch x plus the current width, each at least 30. For
				// example, x 20, y -10 and width 200 give width 220 and height 240. Because the
				// current width is added each time, the width keeps growing while x stays
				// positive.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					X = (int) event.getX();
					Y = (int) event.getY();
					xDistance += Math.abs(X - lastX);
					if (xDistance > 5) {
						int deltaX = 0, deltaY = 0;
						deltaY = X;
						deltaX = Y;
						params.height = deltaX + 250;
						params.width = deltaY + customText.getWidth();
						if (params.width <= 30) {
							params.width = 30;
						}
						if (params.height <= 30) {
							params.height = 30;
						}
						customText.setLayoutParams(params);
					}
					break;
				}
				// Consuming every event keeps the whole gesture on the handle.
				return true;
			}
		});

		/* Edit text operations */
		customText.setOnTouchListener(new OnTouchListener() {

			// Any touch on a box hides the previous box's handles, brings this box to the front
			// with its handles shown, and makes it prevChildView. Raw screen coordinates are used
			// so that moving the view under the finger does not shift the readings.
			@Override
			public boolean onTouch(final View customText1,
					final MotionEvent event) {
				int X_cor = 0;
				int Y_cor = 0;
				if (prevChildView != null) {
					final ImageView resizeView1 = (ImageView) prevChildView
							.findViewById(R.id.resize);
					final ImageView colorSelectorView1 = (ImageView) prevChildView
							.findViewById(R.id.color_selector);
					final ImageView deleteView1 = (ImageView) prevChildView
							.findViewById(R.id.delete);

					final EditText customText2 = (EditText) prevChildView
							.findViewById(R.id.customView);

					customText2.setCursorVisible(false);
					resizeView1.setVisibility(View.INVISIBLE);
					colorSelectorView1.setVisibility(View.INVISIBLE);
					deleteView1.setVisibility(View.INVISIBLE);
				}
				final View currentTempView = (View) customText1.getParent();
				currentTempView.bringToFront();
				final ImageView resizeView2 = (ImageView) currentTempView
						.findViewById(R.id.resize);
				final ImageView colorSelectorView2 = (ImageView) currentTempView
						.findViewById(R.id.color_selector);
				final ImageView deleteView2 = (ImageView) currentTempView
						.findViewById(R.id.delete);
				resizeView2.setVisibility(View.VISIBLE);
				colorSelectorView2
				.setVisibility(View.VISIBLE);
				deleteView2.setVisibility(View.VISIBLE);

				customText.setCursorVisible(true);
				prevChildView = currentTempView;

				X_cor = (int) event.getRawX();
				Y_cor = (int) event.getRawY();
				if (isDraggable(customText1)) {
					switch (event.getAction()) {
					// The down point is kept as the anchor, and the offset from the view's left
					// and top edges lets the view follow the finger without jumping.
					case MotionEvent.ACTION_DOWN:
						drag_move = false;
						horizontalanchor = X_cor;
						verticalanchor = Y_cor;
						horizontalprevious = X_cor;
						verticalprevious = Y_cor;
						horizontaloffset = X_cor - customText1.getLeft();
						verticaloffset = Y_cor - customText1.getTop();
						startTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						// The touch becomes a drag once the finger moves more than 10 pixels on
						// either axis from the anchor. Target position is raw point minus offset:
						// a down at (300,400) on a view at left 250 and top 380 gives an offset of
						// (50,20), so a move to (360,450) places the view at (310,430).
						if (!drag_move) {
							if (Math.abs(X_cor - horizontalanchor) > DRAG_VALUE
									|| Math.abs(Y_cor
											- verticalanchor) > DRAG_VALUE) {
								drag_move = true;
							}
							raiseView(customText1, X_cor
									- horizontaloffset, Y_cor
									- verticaloffset);
						}
						if (drag_move) {

							moveView(customText1, X_cor
									- horizontaloffset, Y_cor - verticaloffset);
						}
						horizontalprevious = X_cor;
						verticalprevious = Y_cor;
						// Text input is switched off and the keyboard hidden during moves, so
						// dragging does not start typing.
						customText.setInputType(InputType.TYPE_NULL);
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								customText1.getWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
						break;
					case MotionEvent.ACTION_UP:
						endTime = System.currentTimeMillis();
						// A short tap without a drag makes the field a multi-line text input and
						// forces the keyboard up.
						if (!drag_move && endTime - startTime < LONGPRESS_VALUE) {
							customText.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							customText.requestFocus();
							final InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							mgr.showSoftInput(customText, InputMethodManager.SHOW_FORCED);
						}
						if (drag_move) {
							moveView(customText1, X_cor
									- horizontaloffset, Y_cor - verticaloffset);
							lowerView(customText1, X_cor
									- horizontaloffset, Y_cor - verticaloffset);
							drag_move = false;
							// If the dragged box was the most recent one, it leaves
							// customViewsList and the box before it becomes the stacking anchor.
							// New boxes then stack under a box that is still in place, not under
							// the one just moved.
							int sizeCustomViewsList = 0;
							sizeCustomViewsList = customViewsList
									.size();
							if (sizeCustomViewsList > 0) {
								if (currentTempView
										.equals(customViewsList
												.get(sizeCustomViewsList - 1))) {
									if (sizeCustomViewsList != 1) {
										prevChildViewAtCenter = customViewsList
												.get(sizeCustomViewsList - 2);
									}
									customViewsList
									.remove(currentTempView);
								}
							}
						}
						break;
					}
				}
				// Returning false lets the EditText also handle the touch for focus and cursor
				// placement.
				return false;

			}
		});

		/* Add the paint layer if there is none yet */
		if (childViewsList.size() <= 0 && paintview == null) {
			paintview = new PaintView(this.getApplicationContext());
			parentView.addView(paintview);
			childViewsList.add(paintview);
		}
		// Stacking applies only when a box already exists; the first box keeps the layout's
		// default position.
		if (customViewsList.size() > 0) {
			addCustomViewAsPile(customText);
		}
		parentView.addView(childCustomView);
		childViewsList.add(childCustomView);
		customViewsList.add(childCustomView);
		prevChildView = childCustomView;
		prevChildViewAtCenter = childCustomView;

		// Adding a box leaves both drawing modes, so no strokes are drawn until paint or erase is
		// chosen again.
		if (isPaintEnabled) {
			isPaintEnabled = false;
		}
		if (isEraseEnabled) {
			isEraseEnabled = false;
		}

	}

	/* Places a newly added custom view slightly below the previous one. */
	public void addCustomViewAsPile(final View customText) {
		// Positions the EditText at the anchor box's left edge and 10 pixels below its top,
		// clamped so it stays inside parentView. For example, an anchor at (40,100) in an 800 by
		// 600 parent with a 200 by 150 box gives margins (40,110). This only happens when the
		// params are RelativeLayout params; the width and height are copied so any earlier size is
		// kept.
		int radiusX = 0;
		int radiusY = 0;
		final EditText prevViewCustomText = (EditText) prevChildViewAtCenter
				.findViewById(R.id.customView);

		radiusX = prevViewCustomText.getLeft();
		radiusY = prevViewCustomText.getTop();
		radiusY += DRAG_VALUE;

		final ViewGroup.LayoutParams lp = customText.getLayoutParams();
		if (lp instanceof RelativeLayout.LayoutParams) {
			final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					new ViewGroup.MarginLayoutParams(customText.getMeasuredWidth(),
							customText.getMeasuredHeight()));
			p.width = lp.width;
			p.height = lp.height;
			radiusX = Math.max(Math.min(radiusX, this.parentView.getWidth()
					- customText.getWidth()), 0);
			radiusY = Math.max(Math.min(radiusY, this.parentView.getHeight()
					- customText.getHeight()), 0);

			// On API 17 and later the horizontal offset goes into the start margin so
			// right-to-left layouts mirror it.
			if (sdkApiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				p.setMargins(0, radiusY, 0, 0);
				p.setMarginStart(radiusX);
			} else {
				p.setMargins(radiusX, radiusY, 0, 0);
			}
			customText.setLayoutParams(p);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Email is hidden for connection type 4097, when the server rights map has MOBILE_SEND set
		// to false, or when the email feature setting is off.
		if (menu == null) {
			return false;
		}
		final MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.image_editor_menu, menu);
		final DefaultSettingsParser settingsParser = DefaultSettingsParser
				.getInstance(getApplicationContext());
		final BaseConnection connProfile = ((MobiContext) getApplicationContext())
				.getConnDtl();

		if (null != connProfile) {
			if (connProfile.getType() == 4097) {
				menu.findItem(R.id.menu_email).setVisible(false);
			}

			if (connProfile.getServerRigths().size() > 0) {
				if (!connProfile.getServerRigths().get("MOBILE_SEND")) {
					menu.findItem(R.id.menu_email).setVisible(false);
				}
			}
		}
		if (!settingsParser
				.getEffectiveBooleanValue("feature.email.enabled")) {
			menu.findItem(R.id.menu_email).setVisible(false);
		}

		// The JAM item appears only on versions above 4.1 and for non-sample documents, and only
		// when both the collaboration and jam settings are on. The actions submenu is hidden when
		// none of its share entries is visible.
		if (Utility.isProductVersionAbove41(this) && !isSampleDoc) {
			final MenuItem shareToJam = menu.findItem(R.id.menu_sendtojam);
			if (settingsParser
					.getEffectiveBooleanValue("feature.collaboration.enabled")
					&& settingsParser
					.getEffectiveBooleanValue("feature.jam.enabled")) {
				shareToJam.setVisible(true);

			} else {
				shareToJam.setVisible(false);
			}
			if (!menu.findItem(R.id.menu_email).isVisible()
					&& !menu.findItem(R.id.menu_sendtojam).isVisible()) {
				menu.findItem(R.id.actions_report).setVisible(false);
			}
		} else {
			if (!menu.findItem(R.id.menu_email).isVisible()) {
				menu.findItem(R.id.actions_report).setVisible(false);
			}
		}

		// Kept so the record dialog can reach the menu.
		this.menuRecord = menu;
		/* Add the paint layer */
		paintview = new PaintView(this.getApplicationContext());
		parentView.addView(paintview);
		childViewsList.add(paintview);
		startPainting();
		mPaint.setColor(getResources().getColor(R.color.paint_blue));
		mdotPaint.setColor(getResources().getColor(R.color.paint_blue));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		final int itemId = menuItem.getItemId();
		// Home first runs onBackPressed, which finishes the screen and unlocks orientation, then
		// cleans up document state and returns to HomeActivity, clearing the activities above it.
		if (itemId == android.R.id.home) {
			// app icon in action bar clicked; go home
			onBackPressed();
			handleDb();
			final Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(intent);
		} else if (itemId == R.id.menu_erase) {
			// Icons are reset while the old mode is still active, then the erase item is stored so
			// resetMenuIcons can restore its normal icon later.
			resetMenuIcons();
			resetCustomViewParams(false);
			menuItem.setIcon(R.drawable.annontate_menu_erase_selected);
			lastSelectedMenuItem = menuItem;

			startErasing();
		} else if (itemId == R.id.menu_custom_view) {
			resetMenuIcons();
			addCustomView();
		} else if (itemId == R.id.menu_crop) {
			resetMenuIcons();
			// Passing true clears the hints so empty boxes show no placeholder text in the
			// snapshot.
			resetCustomViewParams(true);
			performCrop();
		} else if (itemId == R.id.menu_record) {
			// Without the audio permission it is requested first, and onRequestPermissionsResult
			// opens the recorder once it is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
			} else {
				executeRecordActivity();
			}
		} else if (itemId == R.id.menu_email) {
			resetMenuIcons();
			resetCustomViewParams(true);
			share();
		} else if (itemId == R.id.menu_sendtojam) {
			// takeSnapShot captures the parent of the view it is given, so this captures two
			// levels above the background image, writing the snapshot file before JAMHelper is
			// started.
			final View view = (View) background.getParent();
			takeSnapShot(view);
			jamHelperObj = new JAMHelper(this, docType,
					docId, docName);
			jamHelperObj.setImageEditorActivity(true);
			jamHelperObj.collaborateWithJAM();
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles the bitmaps of the image, the pencil button, the paint layer and every overlay;
		// view groups are walked recursively and emptied.
		unbindDrawables(background);
		unbindDrawables(parentView);
		unbindDrawables(paintMenuItem);
		unbindDrawables(paintview);
		if (childViewsList != null) {
			for (int i = 0; i < childViewsList.size(); i++) {
				unbindDrawables(childViewsList.get(i));
			}
		}

		if (customViewsList != null) {
			for (int i = 0; i < customViewsList.size(); i++) {
				unbindDrawables(customViewsList.get(i));
			}
		}
		if (jamHelperObj != null) {
			jamHelperObj.clearBitmaps();
		}
	}

	/**
	 * Transparent overlay that draws into an off-screen ARGB bitmap sized to the view. Strokes are
	 * painted into mCanvas as the finger moves, and onDraw just copies that bitmap to the screen.
	 * mPath holds the current stroke from down to up, and startX, startY and hasMoved detect a tap
	 * so a dot can be drawn.
	 */
	public class PaintView extends View {

		private Path  mPath;
		private Paint mBitmapPaint;
		private Bitmap mBitmap;
		private Canvas mCanvas;
		float startX;
		float startY;
		boolean hasMoved = false;

		public PaintView(final Context context) {
			super(context);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		/**
		 * Safe to call repeatedly: a recycled or missing bitmap is skipped.
		 */
		public void clearBitmaps(){
			if(null != mBitmap && !mBitmap.isRecycled()){
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			// mBitmap is created in onSizeChanged, which runs when the view is laid out with a
			// size.
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

		}

		@Override
		protected void onSizeChanged(final int w, final int h, final int oldw,
				final int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Every size change replaces the bitmap, discarding strokes drawn before it.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		/**
		 * Starts a new stroke at the down point. On every down, in any mode, it hides the handles
		 * and cursor of each text box found among parentView's children and hides the keyboard.
		 */
		private void touch_start(final float x, final float y) {
			mLogger.i("paint", "on touch");
			hasMoved = false;
			mPath.reset();
			mPath.moveTo(x, y);
			startX = x;
			startY = y;

			if (childViewsList.size() > 0) {
				for (int i = 0; i <= childViewsList.size(); i++)
				{
					final View findChildPaintViewObj = parentView
							.getChildAt(i);
					if (findChildPaintViewObj.getTag() == getResources().getString(
							R.string.custom_view)) {
						final ImageView resizeView1 = (ImageView) findChildPaintViewObj
								.findViewById(R.id.resize);
						final ImageView colorSelectorView1 = (ImageView) findChildPaintViewObj
								.findViewById(R.id.color_selector);
						final ImageView deleteView1 = (ImageView) findChildPaintViewObj
								.findViewById(R.id.delete);

						final EditText customText2 = (EditText) findChildPaintViewObj
								.findViewById(R.id.customView);
						customText2.setCursorVisible(false);
						resizeView1.setVisibility(View.INVISIBLE);
						colorSelectorView1
						.setVisibility(View.INVISIBLE);
						deleteView1.setVisibility(View.INVISIBLE);
						// Removing and re-adding at the same index refreshes the child while
						// keeping its stacking order.
						parentView.removeViewAt(i);
						parentView.addView(findChildPaintViewObj, i); // re-add at the same index

					}
				}
			}
			final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}

		private void touch_move(final float x, final float y) {
			mLogger.i("paint", "on movement");

			hasMoved = true;
			// The path keeps every segment since the down, and the whole path is redrawn onto the
			// bitmap on each move. In erase mode CLEAR is applied along the full path.
			mPath.lineTo(x, y);

			if (isPaintEnabled || isEraseEnabled) {
				mCanvas.drawPath(mPath, mPaint);
			}
		}

		private void touch_up() {
			// A tap without movement never reaches drawPath, so in paint mode a filled dot of
			// radius 5 is drawn at the down point instead.
			if (hasMoved == false) {
				if (isPaintEnabled) {
					mCanvas.drawCircle(startX, startY, 5, mdotPaint);
				}
			}
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			final float x = event.getX();
			final float y = event.getY();

			// The view is redrawn only in paint or erase mode. Returning true for every event
			// keeps the rest of each gesture on this view.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				if (isPaintEnabled || isEraseEnabled) {
				} else {
					break;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				if (isPaintEnabled || isEraseEnabled) {
				} else {
					break;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				if (isPaintEnabled || isEraseEnabled) {
				} else {
					break;
				}
				invalidate();
				break;
			}
			return true;
		}
	}

	/* To perform crop operation */
	private void performCrop() {

		// Drawing modes are switched off before leaving for the crop screen.
		if (isPaintEnabled) {
			isPaintEnabled = false;
		}
		if (isEraseEnabled) {
			isEraseEnabled = false;
		}
		// The snapshot is the parent of the background image written as a JPEG; the crop screen
		// gets its Uri plus the locked orientation and rotation, so it opens in the same
		// orientation.
		final Uri uri = takeSnapShot(background);
		final Intent intent = new Intent(this, CropEditorActivity.class);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("orientation", screenOrientation);
		intent.putExtra("rotation", screenRotation);
		startActivityForResult(intent, FROM_CROP_EDITOR);

	}

	/* Performs share operations */
	private void share() {
		Bitmap bitmapToSend = null;
		mLogger.i(TAG, " share function called on click of email");
		// The drawing cache of the background's parent is copied into a new bitmap. If that fails,
		// the error is logged and a null bitmap is passed on.
		final View grandParent = (View) background.getParent();
		grandParent.setDrawingCacheEnabled(true);
		grandParent.buildDrawingCache(true);

		try {
			bitmapToSend = Bitmap.createBitmap(grandParent
					.getDrawingCache());
		} catch (final Exception e1) {
			mLogger.e(TAG, "exception in share () function "
					+ e1.getLocalizedMessage());
		}

		UIUtility
		.share(getApplicationContext(), this,
				getOpenDocUrl(), bitmapToSend, docId,
				currentReportName, docName, isDocFromOffline,
				isInstance, reportPartKey, reportPageNo,
				promptString, sectionPathByName,
				activeReportIndex, docType);
		isPaintEnabled = false;
		isEraseEnabled = false;
	}

	/**
	 * Renders the given view's parent into a bitmap and writes it as a JPEG at quality 90 to
	 * filesDir/shared/BI.jpeg, replacing any earlier file. It returns the file's Uri, or null if
	 * any step throws. FileOutputStream does not create folders, so a missing "shared" folder
	 * makes the open fail and null is returned.
	 */
	private Uri takeSnapShot(final View view) {
		FileOutputStream outstr = null;
		Bitmap b = null;
		Uri bmpUri = null;
		try {

			final View grandParent = (View) view.getParent();
			grandParent.setDrawingCacheEnabled(true);
			grandParent.buildDrawingCache(true);
			b = Bitmap.createBitmap(grandParent.getDrawingCache());
			// createBitmap copies the cached image, so the cache can be turned off straight away.
			grandParent.setDrawingCacheEnabled(false);

			final File file = new File(getApplicationContext()
					.getFilesDir(), "shared");
			final File file2 = new File(file, "BI.jpeg");
			outstr = new FileOutputStream(file2);

			b.compress(Bitmap.CompressFormat.JPEG, 90, outstr);
			outstr.flush();
			outstr.close();

			bmpUri = Uri.fromFile(new File(file, "BI.jpeg"));
			// The bitmap is recycled once compressed; callers use only the file Uri.
			b.recycle();

		} catch (final FileNotFoundException e) {
			mLogger.e(TAG,
					"File not found exception=="
							+ e.getLocalizedMessage());
		} catch (final IOException e) {
			mLogger.e(TAG,
					"IOException found====" + e.getLocalizedMessage());
		} catch (final Exception e) {
			mLogger.e(TAG,
					"Exception found in ExplorationSpace space===="
							+ e.getLocalizedMessage());
		} finally {
			// Closing again in finally covers exceptions thrown before the explicit close.
			Utility.closeStream(outstr);
		}

		return bmpUri;
	}

	/* Handles the result of CropEditorActivity and of the JAM login */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		if (resultCode == RESULT_OK && requestCode == FROM_CROP_EDITOR) {

			// After a crop, all overlays are removed because they no longer line up with the new
			// image. paintview is cleared so the next startPainting or addCustomView builds a
			// fresh layer.
			for (int i = 0; i < childViewsList.size(); i++) {
				parentView.removeView(childViewsList.get(i));
			}
			childViewsList.clear();
			paintview = null;
			Bitmap cropbitmap = null;

			try {
				if (data.getExtras() != null) {

					final Uri tempCroppedUri = data
							.getParcelableExtra(Intent.EXTRA_STREAM);

					final InputStream cropStream = getContentResolver()
							.openInputStream(tempCroppedUri);
					try {
						cropbitmap = BitmapFactory.decodeStream(cropStream);
					} finally {
						if (cropStream != null) {
							try {
								cropStream.close();
							} catch (final IOException e) {
								mLogger.e(TAG, "IOException found===="
										+ e.getLocalizedMessage());
							}
						}
					}
					// The cropped bitmap is decoded from the returned Uri and centred at its own
					// size.
					final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							android.view.Gravity.CENTER);
					background.setLayoutParams(layoutParams);

					background.setImageBitmap(cropbitmap);

				}
			} catch (final FileNotFoundException e) {
				mLogger.e(TAG, "File not found exception=="
						+ e.getLocalizedMessage());
			}
		}

		/*To handle JAM Login */
		else if (resultCode == RESULT_OK && requestCode == 102) 
		{
			// The returned verifier is handed to jamHelperObj, which then continues its login at
			// step three.
			if (data.getExtras() != null) {
				final String oauth_Verifier = data.getExtras().getString("oauth_verifier");
				if (oauth_Verifier != null) {
					jamHelperObj.setOAuthVerifier(oauth_Verifier);
					jamHelperObj.invokeLoginStepThree();
				}
			}
		}
	}

	/* Handle back pressed as the orientation is locked */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After finishing, the assets are deleted and the orientation lock from onCreate is
		// released.
		UIUtility.deleteAssets(getApplicationContext());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Toast.makeText(
				getApplicationContext(),
				getString(R.string.orientation_unlock), Toast.LENGTH_LONG)
				.show();
	}

	/*
	 * Common Function to remove all the prompts,parameters applied only for
	 * offline document. For online,it clears the SDK directory specific to that doc
	 */
	public void handleDb() {
		// Instance documents always have their database for docId closed, deleted and reset. If
		// the document was drilled, filtered or marked ROO, the drilled case also clears the
		// online folder, and the flags are reset before the database is deleted again through a
		// new handler.
		if (isInstance) {
			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
			sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			if (MobiDbUtility.isROO() || MobiDbUtility.isDocDrilled()
					|| MobiDbUtility.isDocFiltered()) {
				if (MobiDbUtility.isDocDrilled()) {
					clearOnlineFolder();
				} // deleting from online folder
				MobiDbUtility.setROO(false);
				MobiDbUtility.setDocDrilled(false);
				MobiDbUtility.setDocFiltered(false);
				sqLiteDBParsing = new SQLiteDBParsing(
						getApplicationContext(), docId);
				sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			}
		} else if (isDocFromOffline || isSAPURL) {
			// For offline or URL documents that are not samples, the database is deleted when the
			// document was drilled, filtered or marked ROO, or when it was added offline on open.
			// The decrypted offline copy is then deleted either way.
			if (!isSampleDoc) {
				if (MobiDbUtility.isROO() || MobiDbUtility.isDocDrilled()
						|| MobiDbUtility.isDocFiltered()) {
					sqLiteDBParsing = new SQLiteDBParsing(
							getApplicationContext(), docId);
					sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
					sqLiteDBHandler.closeSQLiteDB();
					sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
					sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				} else if (isOfflineDocAddedOnOpenDoc) {
					sqLiteDBParsing = new SQLiteDBParsing(
							getApplicationContext(), docId);
					sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
					sqLiteDBHandler.closeSQLiteDB();
					sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
					sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				}
				deleteDecryptedDoc(docId);
			}
		}
		// Global document flags are reset for the next document. The drilled flag is not among
		// them, so the following check still sees its earlier value.
		MobiDbUtility.setDocFiltered(false);
		MobiDbUtility.setDocDrilledOnce(false);
		MobiDbUtility.setDocFilteredOnce(false);
		MobiDbUtility.setDocRefreshedOnce(false);
		MobiDbUtility.setInstanceDoc(false);
		MobiDbUtility.setROO(false);
		MobiDbUtility.setSample(false);
		MobiDbUtility.setArePromptsApplied(false);

		if (MobiDbUtility.isDocDrilled()) {
			clearOnlineFolder();
		}

		// A URL-opened document that is not in finish mode resets the URL state and returns to
		// HomeActivity.
		if (isSAPURL && !isSAPURLFinishActivity) {
			((MobiContext) this.getApplicationContext()).setSapBiURL(false);
			HomeStartUpActivity.resetCustomURL();

			final Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(intent);
		}

		// Unless in finish mode, the online folder is cleared and the title fields are reset to
		// their placeholders.
		if (!isSAPURLFinishActivity) {
			MobiDbUtility.setDocDrilled(false);
			clearOnlineFolder();
			this.currentReportName = "";
			this.docName = "Document Name";
		}
	}

	/**
	 * Hides the handles and cursor of every text box among parentView's children. With clearHint
	 * true, the placeholder is also blanked so empty boxes leave no text in snapshots; onResume
	 * restores it.
	 */
	private void resetCustomViewParams(final boolean clearHint) {
		final int childCount = parentView.getChildCount();

		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				final View child = parentView.getChildAt(i);
				if (child != null) {
					if (child.getTag() == getResources().getString(
							R.string.custom_view)) {
						final ImageView resizeView1 = (ImageView) child
								.findViewById(R.id.resize);
						final ImageView colorSelectorView1 = (ImageView) child
								.findViewById(R.id.color_selector);
						final ImageView deleteView1 = (ImageView) child
								.findViewById(R.id.delete);

						final EditText customText2 = (EditText) child
								.findViewById(R.id.customView);

						if (clearHint) {
							customText2.setHint("");
						}
						customText2.setCursorVisible(false);
						resizeView1.setVisibility(View.INVISIBLE);
						colorSelectorView1
						.setVisibility(View.INVISIBLE);
						deleteView1.setVisibility(View.INVISIBLE);
						parentView.removeViewAt(i);
						parentView.addView(child, i); // re-add at the same index
					}
				}
			}
		}

	}

	private void executeRecordActivity() {
		resetCustomViewParams(false);
		// The dialog gets menuRecord and cannot be dismissed by tapping outside it.
		final CustomAnnotationRecordDialog dialogObj = new CustomAnnotationRecordDialog(
				getResources().getString(R.string.record), menuRecord);
		dialogObj.show(getSupportFragmentManager(), recordTag);
		dialogObj.setCancelable(false);
	}

	/* Clears the online folder of the current document */
	private void clearOnlineFolder() {
		sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
		sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
		sqLiteDBHandler.closeSQLiteDB();
		sqLiteDBHandler.clearOnlineFolder(docId);
		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
	}

	/**
	 * Builds the path databaseDir/connId/offline/docID. For connId 3 and docID "abc" that is
	 * ".../databases/3/offline/abc". It needs a current connection from MobiContext.
	 */
	private void deleteDecryptedDoc(final String docID) {

		final long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		final String offlineDir = new File(getDatabasePath(docID).getParent()
				+ "/" + connId + "/offline").getAbsolutePath();

		deleteDatabase(offlineDir + "/" + docID);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stores the time of leaving the screen as the password timeout start.
		final long pwdTimeOut = System.currentTimeMillis();

		((MobiContext) getApplicationContext()).setPwdTimeout(pwdTimeOut);
		Utility.isAppInBackground(getApplicationContext());

	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtility.showSplashActivityOnSwitch(this);
		// Restores the "tap" hint that crop or email may have cleared, then re-adds each box at
		// its index.
		final int childCount = parentView.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				final View child = parentView.getChildAt(i);
				if (child != null) {
					if (child.getTag() == getResources().getString(
							R.string.custom_view)) {
						final EditText customText2 = (EditText) child
								.findViewById(R.id.customView);
						customText2.setHint(getResources().getString(
								R.string.tap));
						parentView.removeViewAt(i);
						parentView.addView(child, i); // re-add at the same index
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		UIUtility.showSplashActivityOnSwitch(this);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (getApplicationContext() != null) {
			// The timeout is only recorded here when MobiContext is not already marked as paused.
			if (!((MobiContext) getApplicationContext()).isPaused()) {
				final long pwdTimeOut = System.currentTimeMillis();

				((MobiContext) getApplicationContext()).setPwdTimeout(pwdTimeOut);
				Utility.isAppInBackground(getApplicationContext());
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_RECORD_AUDIO_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] ==
						PackageManager.PERMISSION_GRANTED) {
					// The recorder dialog opens 100 ms later, posted on a handler created on the
					// current thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							executeRecordActivity();
						}
					}, 100);
				}
				else {
					mLogger.i(TAG, "Permission denied for recording audio");
				}
				break;
		}
	}

	public boolean isDraggable(final View view) {
		return true;
	}

	/**
	 * The view's tag is its container. The position is clamped to the container's parent size
	 * minus the view size: in an 800-pixel-wide parent with a 200-pixel view, x 700 becomes 600
	 * and x -20 becomes 0. The start margin is used on API 17 and later.
	 */
	public void moveView(final View view, final int x, final int y) {
		final View parent = (View) view.getTag();

		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof RelativeLayout.LayoutParams) {
			final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					new ViewGroup.MarginLayoutParams(view.getMeasuredWidth(),
							view.getMeasuredHeight()));
			final View parentOfParent = (View) parent.getParent();

			final int mX = Math.max(Math.min(x, parentOfParent.getWidth()
					- view.getWidth()), 0);
			final int mY = Math.max(Math.min(y, parentOfParent.getHeight()
					- view.getHeight()), 0);
			if (sdkApiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				p.setMargins(0, mY, 0, 0);
				p.setMarginStart(mX);
			} else {
				p.setMargins(mX, mY, 0, 0);
			}
			view.setLayoutParams(p);

		}

	}

	public void touchView(final View view) {

	}

	public void raiseView(final View view, final int x, final int y) {

	}

	public void lowerView(final View view, final int x, final int y) {

	}

	/**
	 * Detaches background drawable callbacks, recycles the bitmap of an ImageView's
	 * BitmapDrawable, frees a PaintView's layer, and for view groups recurses into each child
	 * before removing them all.
	 */
	private void unbindDrawables(final View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if(view instanceof ImageView){
				final ImageView iview = ((ImageView)view);
				if(null != iview.getDrawable() && iview.getDrawable() instanceof BitmapDrawable){
					Bitmap bitmap = ((BitmapDrawable)iview.getDrawable()).getBitmap();
					bitmap.recycle();
				}
			}
			if(view instanceof PaintView){
				PaintView paintView = (PaintView) view;
				paintView.clearBitmaps();
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}

		}
	}

	/* To reset the menu icons for paint,erase */
	private void resetMenuIcons() {
		// Shows the unselected icon for whichever tool is active, the pencil in its current colour
		// or the erase menu item, so it must run before the mode flags change.
		if (isPaintEnabled) {
			final int color = lastSelectedColor;
			switch (color) {
			case 1:
				paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_white_normal);
				break;
			case 2:
				paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_black_normal);
				break;
			case 3:
				paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_red_normal);
				break;
			case 4:
				paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_green_normal);
				break;
			case 5:
				paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_blue_normal);
				break;
			case 6:
				paintMenuItem.setBackgroundResource(R.drawable.annotate_pencil_yellow_normal);
				break;

			}
		} else if (isEraseEnabled) {
			if (lastSelectedMenuItem != null) {
				lastSelectedMenuItem
				.setIcon(R.drawable.annontate_menu_erase_normal);
			}
		}
	}

	/* To choose the color picker for painting */
	private void setPaintColors() {
		// Applies lastSelectedColor to the pencil icon and both paints, so mPaint and mdotPaint
		// must already exist through startPainting. An id outside 1 to 6 changes nothing.
		final int color = lastSelectedColor;
		switch (color) {
		case 1:
			paintMenuItem
			.setBackgroundResource(R.drawable.annotate_pencil_white_selected);
			mPaint.setColor(getResources().getColor(R.color.paint_white));
			mdotPaint.setColor(getResources().getColor(R.color.paint_white));
			break;
		case 2:
			paintMenuItem
			.setBackgroundResource(R.drawable.annotate_pencil_black_selected);
			mPaint.setColor(getResources().getColor(R.color.paint_black));
			mdotPaint.setColor(getResources().getColor(R.color.paint_black));
			break;
		case 3:
			paintMenuItem
			.setBackgroundResource(R.drawable.annotate_pencil_red_selected);
			mPaint.setColor(getResources().getColor(R.color.paint_red));
			mdotPaint.setColor(getResources().getColor(R.color.paint_red));
			break;
		case 4:
			paintMenuItem
			.setBackgroundResource(R.drawable.annotate_pencil_green_selected);
			mPaint.setColor(getResources().getColor(R.color.paint_green));
			mdotPaint.setColor(getResources().getColor(R.color.paint_green));
			break;
		case 5:
			paintMenuItem
			.setBackgroundResource(R.drawable.annotate_pencil_blue_selected);
			mPaint.setColor(getResources().getColor(R.color.paint_blue));
			mdotPaint.setColor(getResources().getColor(R.color.paint_blue));
			break;
		case 6:
			paintMenuItem
			.setBackgroundResource(R.drawable.annotate_pencil_yellow_selected);
			mPaint.setColor(getResources().getColor(R.color.paint_yellow));
			mdotPaint.setColor(getResources().getColor(R.color.paint_yellow));
			break;

		}

	}

	/* Resets the SAP BI URL state and optionally returns to the home screen */
	public void errorDialogOkClick(final boolean navigateToHomeActivity) {
		((MobiContext) this.getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();

		if (navigateToHomeActivity) {

			final Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			// The screen is finished before HomeActivity starts, so it is not left underneath.
			finish();
			startActivity(intent);
		}
	}

}
