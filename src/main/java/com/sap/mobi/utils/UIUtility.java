package com.sap.mobi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionMetaData;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.io.MobiCCSLDialog;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.AppPasswordSwitchActivity;
import com.sap.mobi.ui.CustomAlertDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.SplashActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is to have utility method for UI related tasks
 * 
 * 
 */
public class UIUtility {
	private static String TAG;
	private static int lockedrotation=0;
	private static int lockedOrientation=0;
	private static SDMLogger mLogger;

	/**
	 * Check if the device is a Tablet
	 * 
	 * @return true if the device is tablet
	 */
	public static boolean isTheDeviceATablet(Context context) {
		// Size values are ordered small < normal < large < xlarge, so large and xlarge both count
		// as tablets; undefined and small do not.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
    public static boolean isTheDeviceAICSMobilePhone(Context context) {
    	
        // Any layout of normal size or larger passes, so large and xlarge devices on API 14 and
        // above also return true. Only small and undefined sizes fail.
        int layout=(context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK);
        boolean isMobileSize= layout >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
        boolean isICSOrLater=Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        return isMobileSize && isICSOrLater;
    }
	/**
	 * Check if the device is an XLarge tablet(Ex: NEXUS 10)
	 * 
	 * @return true if the device is xlarge tablet
	 */
	public static boolean isTheDeviceAXlargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Check if the API level is above Gingerbread
	 * 
	 * @return true if the API level is above or equal to HoneyComb
	 */
	public static boolean isThisHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Check if the API level is below HoneyComb
	 * 
	 * @return true if the API level is less than HoneyComb
	 */
	public static boolean isGingerBread() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Check if it is JellyBean enabled Nexus device
	 * 
	 * @return true if the device is tablet which is enabled with JellyBean or
	 *         above
	 */
	public static boolean isJellyBeanNexusDevice(Context context) {
		// There is no manufacturer check: any large or xlarge layout on API 16 or above qualifies.
		return isTheDeviceATablet(context)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Check if it is a Honeycomb Tablet
	 * 
	 * @return true if it is a Honeycomb Tablet
	 */
	public static boolean isHoneycombTablet(Context context) {
		return isThisHoneycomb() && isTheDeviceATablet(context);
	}

	/**
	 * Check if it is Gingerbread Tablet
	 * 
	 * @return true if it is Gingerbread Tablet
	 */
	public static boolean isGingerBreadTablet(Context context) {
		return isGingerBread() && isTheDeviceATablet(context);
	}

	/**
	 * Check if it is an XLarge HoneyComb Tablet
	 * 
	 * @return true if it is an XLarge HoneyComb Tablet
	 */
	public static boolean isHoneycombXlargeTablet(Context context) {
		return isThisHoneycomb() && isTheDeviceAXlargeTablet(context);
	}

	/**
	 * Check if it is Gingerbread Mobile
	 * 
	 * @return true if it is Gingerbread Mobile
	 */
	public static boolean isGingerBreadMobile(Context context) {
		return isGingerBread() && !isTheDeviceATablet(context);
	}

	/**
	 * Check if it is Honeycomb Mobile
	 * 
	 * @return true if it is Honeycomb Mobile
	 */
	public static boolean isHoneycombMobile(Context context) {
		return isThisHoneycomb() && !isTheDeviceATablet(context);
	}

	/**
	 * @return the orientation captured by the last lockScreenRotation call
	 */
	public static int getLockedOrientation() {
		return lockedOrientation;
	}

	/**
	 * @return the rotation captured by the last lockScreenRotation call
	 */
	public static int getLockedrotation() {
		return lockedrotation;
	}

	/**
	 * Capture current orientation lock that screenRotation can be forced,
	 * depending on the device features
	 */
	public static void lockScreenRotation(Context context) {
		// context must be an Activity. The rotation and orientation are stored before any early
		// return, so the getters report them even when no lock is applied.
		Activity activity = (Activity) context;
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		lockedrotation=rotation;
		lockedOrientation=activity.getResources().getConfiguration().orientation;
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// The first group is treated as devices whose natural orientation is portrait, where
			// landscape shows at 90 or 270 degrees. The rest are treated as natural-landscape
			// devices, where it shows at 0 or 180. Any other rotation returns without locking.
			if (UIUtility.isGingerBread()
					|| UIUtility.isHoneycombMobile(activity
							.getApplicationContext())
					|| UIUtility.isJellyBeanNexusDevice(activity
							.getApplicationContext())) {
				if (rotation == Surface.ROTATION_90) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (rotation == Surface.ROTATION_270) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else
					return;
			} else {
				if (rotation == Surface.ROTATION_0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (rotation == Surface.ROTATION_180) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else
					return;
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			// For portrait the pairs swap: 0 and 180 on the first group, 270 and 90 on the rest.
			if (UIUtility.isGingerBread()
					|| UIUtility.isHoneycombMobile(activity
							.getApplicationContext())
					|| UIUtility.isJellyBeanNexusDevice(activity
							.getApplicationContext())) {
				if (rotation == Surface.ROTATION_0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (rotation == Surface.ROTATION_180) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else
					return;
			} else {
				if (rotation == Surface.ROTATION_270) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (rotation == Surface.ROTATION_90) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else
					return;
			}
			break;
		default:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			break;
		}
	}

	/**
	 * Captures current rotation at the time of showing fragments, so during
	 * rotation the screen can be locked forcefully.
	 */
	public static void lockScreenRotation(Context context
			,int currentOrientation,int rotation) {
		// Same mapping as the one-argument form, but it uses values captured earlier, so the lock
		// matches the screen at capture time. Nothing is stored in the static fields.
		Activity activity = (Activity) context;
		switch (currentOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (UIUtility.isGingerBread()
					|| UIUtility.isHoneycombMobile(activity
							.getApplicationContext())
					|| UIUtility.isJellyBeanNexusDevice(activity
							.getApplicationContext())) {
				if (rotation == Surface.ROTATION_90) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (rotation == Surface.ROTATION_270) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else
					return;
			} else {
				if (rotation == Surface.ROTATION_0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (rotation == Surface.ROTATION_180) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else
					return;
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (UIUtility.isGingerBread()
					|| UIUtility.isHoneycombMobile(activity
							.getApplicationContext())
					|| UIUtility.isJellyBeanNexusDevice(activity
							.getApplicationContext())) {
				if (rotation == Surface.ROTATION_0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (rotation == Surface.ROTATION_180) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else
					return;
			} else {
				if (rotation == Surface.ROTATION_270) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (rotation == Surface.ROTATION_90) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else
					return;
			}
			break;
		default:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			break;
		}
	}

	/**
	 * Reads the connection types declared in the connections XML resource
	 * 
	 * @param context
	 * @return the parsed connection types
	 */
	public static List<ConnectionMetaData> parseConnectionTypeDetails(Context context) {
		// Any exception ends parsing and the connections read so far are returned. The list is
		// empty, never null, when nothing could be read.
		List<ConnectionMetaData> connectionTypes = new ArrayList<ConnectionMetaData>();
		try {
			XmlPullParser parser = context.getResources().getXml(R.xml.connections);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG && name.equals("Connections")) {
					while (true) {
						int eventType = parser.next();
						if (eventType == XmlPullParser.END_DOCUMENT
								|| (eventType == XmlPullParser.END_TAG && "Connection".equals(parser.getName()))) {
							break;
						}
						if (eventType == XmlPullParser.START_TAG && "Connection".equals(parser.getName())) {
							ConnectionMetaData metaData = new ConnectionMetaData();
							// metaData is added only after its node parses fully, so a connection
							// whose properties throw is left out.
							parseConnectionNode(parser, metaData);
							connectionTypes.add(metaData);
						}
					}
				}
			}
		} catch (Exception e) {
			mLogger.e(TAG, "Error parsing Connecion details" + Arrays.toString(e.getStackTrace()));
		}
		return connectionTypes;
	}

	/**
	 * Reads the property children of a Connection node until the node ends
	 */
	private static void parseConnectionNode(XmlPullParser parser,
			ConnectionMetaData metaData) throws IOException, XmlPullParserException {
		while (true) {
			int eventType = parser.next();
			// Stops on any event named Connection, so the closing tag is consumed here.
			if (eventType == XmlPullParser.END_DOCUMENT || parser.getName().equals("Connection")) {
				return;
			}
			if (eventType == XmlPullParser.START_TAG && "property".equals(parser.getName())) {
				parseConnectionProperty(parser, metaData);
			}
		}
	}

	/**
	 * Copies a single key/value property into the connection meta data
	 */
	private static void parseConnectionProperty(XmlPullParser parser,
			ConnectionMetaData metaData) throws IOException, XmlPullParserException {
		// Starts at the current property start tag and reads until the matching end tag or the end
		// of the document.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT
				&& !(eventType == XmlPullParser.END_TAG && "property".equals(parser.getName()))) {
			if (eventType == XmlPullParser.START_TAG && "property".equals(parser.getName())) {
				// Attributes are read by position: the first is the key and the second the value,
				// whatever their names. Unknown keys are ignored.
				String key = parser.getAttributeValue(0);
				String value = parser.getAttributeValue(1);
				if (key != null && value != null) {
					if (key.equals("NAME")) {
						metaData.setName(value);
					} else if (key.equals("TYPE")) {
						// TYPE must be a decimal int; a NumberFormatException ends the whole parse
						// through the outer catch.
						metaData.setType(Integer.parseInt(value));
					} else if (key.equals("TYPE_STRING")) {
						metaData.setTypeString(value);
					} else if (key.equals("DISPLAY_NAME")) {
						metaData.setDisplayName(value);
					} else if (key.equals("DESCRIPTION")) {
						metaData.setDescription(value);
					} else if (key.equals("CONN_CLASS")) {
						metaData.setConnectionClass(value);
					} else if (key.equals("EXECUTOR_CLASS")) {
						metaData.setExecutorClass(value);
					} else if (key.equals("HANDLER_CLASS")) {
						metaData.setHandlerClass(value);
					} else if (key.equals("VIEWER_CLASS")) {
						metaData.setFragmentClass(value);
					}
				}
			}
			eventType = parser.next();
		}
	}

	/**
	 * Create and show the Alert Message for helping the user to enter the
	 * credentials with CCSL string formatting
	 * 
	 * @param activity
	 */
	public static void showCCSLDialog(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(MobiCCSLDialog.newInstance(activity.getApplicationContext()), "CCSL");
		// commitAllowingStateLoss does not throw after the activity state is saved, but the dialog
		// may then be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * This helper method to be used for getting the Screen Width
	 * 
	 * @param context
	 * @return
	 */
	public static int getDeviceDisplayWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * This helper method to be used for getting the Screen Height
	 * 
	 * @param context
	 * @return
	 */
	public static int getDeviceDisplayHeight(Context context,
			boolean yesSubtractWithBars) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int displayHeight = metrics.heightPixels;
		TAG = "UIUtility";
		// Below API 11 the raw metric height is returned. On release "3.1" a fixed 135 px is taken
		// off. Otherwise the action bar, 32 times the density factor and the status bar are
		// subtracted; at a factor of 2.0 the middle term is 64 px.
		if (UIUtility.isThisHoneycomb()) {
			if (Build.VERSION.RELEASE.equals("3.1")) {
				displayHeight -= 135;
			} else {
				displayHeight -= (int) (getActionBarHeight(context) + 32
						* getDeviceDensityDPI(context) + getStatusBarHeight(context));
			}
		}
		return displayHeight;
	}

	/**
	 * This helper method for getting the ActionBar Height
	 * 
	 * @param context
	 * @return
	 */
	public static int getActionBarHeight(Context context) {
		TypedValue tv = new TypedValue();
		context.getTheme()
				.resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = 0;
		context.getTheme().resolveAttribute(android.R.attr.key, new TypedValue(), true);
		actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
				context.getResources().getDisplayMetrics());
		return actionBarHeight;
	}

	/**
	 * This helper method for getting the StatusBar Height of the Screen
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system dimen is not found, and the height is then 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * This helper method in the utility, which helps for getting the present
	 * Device Density DPI
	 * 
	 * @param context
	 * @return
	 */
	public static double getDeviceDensityDPI(Context context) {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		double dpiFactor = 1.0;
		// Buckets by the standard density constants 120, 160, 240 and 320. 120 or less gives 0.75,
		// up to 160 gives 1.0, up to 240 gives 1.5 and up to 320 gives 2.0. Anything above, such
		// as 400 or 480, gives 3.0.
		if (density <= DisplayMetrics.DENSITY_LOW) {
			dpiFactor = 0.75;
		} else if (density > DisplayMetrics.DENSITY_LOW
				&& density <= DisplayMetrics.DENSITY_MEDIUM) {
			dpiFactor = 1.0;
		} else if (density > DisplayMetrics.DENSITY_MEDIUM
				&& density <= DisplayMetrics.DENSITY_HIGH) {
			dpiFactor = 1.5;
		} else if (density > DisplayMetrics.DENSITY_HIGH
				&& density <= DisplayMetrics.DENSITY_XHIGH) {
			dpiFactor = 2.0;
		} else if (density > DisplayMetrics.DENSITY_XHIGH) {
			dpiFactor = 3.0;
		}
		return dpiFactor;
	}

	/**
	 * This method is used for getting the present device Locale
	 * 
	 * @param context
	 */
	public static String getDeviceLocale(Context context) {
		// toString joins language and country with an underscore, such as en_US; getLanguage below
		// gives only en.
		return context.getResources().getConfiguration().locale
				.toString();
	}

	/**
	 * This method is used for getting the present device Language
	 * 
	 * @param context
	 */
	public static String getDeviceLanguage(Context context) {
		return context.getResources().getConfiguration().locale
				.getLanguage();
	}

	/**
	 * This util method to be used for checking Right to Left Layout.
	 * 
	 * @return boolean
	 *         true on API 17 and above when the device language is Arabic
	 *         or Hebrew
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean isRTL(Context context) {
		final int SDK_INT = Integer.parseInt(Build.VERSION.SDK);
		Locale locale = context.getResources().getConfiguration().locale;
		boolean isRTL = false;
		
		// Below API 17 this is always false. Only the codes ar and iw count, and Java reports
		// Hebrew as iw. Other right-to-left languages return false.
		if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			final boolean isArabic = "ar".equals(locale.getLanguage());
			final boolean isHebrew = "iw".equals(locale.getLanguage());
			isRTL = isArabic || isHebrew;
		}
		return isRTL;
		
		
	}


	/**
	 * Method for getting the Device DateFormat depending upon the Android
	 * Version
	 *
	 * @param context
	 * @return a long date format following the order of the device date
	 *         format setting, or the default long date format when that
	 *         setting is not available
	 */
public static DateFormat getLongDateFormat(Context context) {
		String format ;
		final DateFormat dateFormat = android.text.format.DateFormat
				.getLongDateFormat(context);


		final String dateformatString = Settings.System.getString(
				context.getContentResolver(), Settings.System.DATE_FORMAT);

		if (dateformatString != null) {
			// Only the first position of each letter is used. For example, dd/MM/yyyy gives d=0,
			// M=3 and y=6, so the pattern becomes "d MMMM y": unpadded day, full month name, full
			// year. When the setting is unset or lacks any of the three letters, the platform long
			// format is returned.
			final int month = dateformatString.indexOf('M');
			final int day = dateformatString.indexOf('d');
			final int year = dateformatString.indexOf('y');

			char order1, order2, order3;

			if (month >= 0 && day >= 0 && year >= 0) {
				// month < day < year
				if (month < day && day < year) {
					order1 = 'M';
					order2 = 'd';
					order3 = 'y';
				}
				// month < year < day
				else if (month < year && year < day) {
					order1 = 'M';
					order2 = 'y';
					order3 = 'd';
				}
				// day < month < year
				else if (day < month && month < year) {
					order1 = 'd';
					order2 = 'M';
					order3 = 'y';
				}
				// day < year < month
				else if (day < year && year < month) {
					order1 = 'd';
					order2 = 'y';
					order3 = 'M';
				}
				// year < day < month
				else if (year < day && day < month) {
					order1 = 'y';
					order2 = 'd';
					order3 = 'M';
				}
				// year < month < day
				else if (year < month && month < day) {
					order1 = 'y';
					order2 = 'M';
					order3 = 'd';
				}
				else {
					return dateFormat;
				}

				format = "" + order1 + " " + order2 + " " + order3;
				format = format.replaceAll("M", "MMMM");
				// SimpleDateFormat(String) takes month names from the default locale, not from the
				// context's configuration.
				return new java.text.SimpleDateFormat(format);
			
			}
		}
		return dateFormat;
	}
	
	/**
	 * Utility method to know whether auto update flag is enabled by the user
	 * and is enabled as per the selection
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAutoUpdateEnabled(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		Boolean isAutoUpdateAllowedOnDevice = (((MobiContext) context
				.getApplicationContext()).getConnDtl()
				.isAutoUpdateEnabled(context));

		Boolean isUserAutoUpdateFlagEnabled = sharedPref.getBoolean(
				"bi_auto_update", false);

		// Both the device permission and the user flag bi_auto_update, which defaults to false,
		// must hold.
		if (isAutoUpdateAllowedOnDevice && isUserAutoUpdateFlagEnabled ) {
			// An unset network preference means Wi-Fi only. Any value other than the two checked
			// returns false.
			String connectionType = sharedPref.getString("bi_auto_update_wifi",
					"bi_auto_update_wifi");

			// In the Wi-Fi or cellular case, the mobile network is consulted only when Wi-Fi is
			// not connected.
			if ("bi_auto_update_wifi".equalsIgnoreCase(connectionType)
					&& wifiNetwork.isConnected()) {
				return true;
			} else if ("bi_auto_update_wifi_cellular_data"
					.equalsIgnoreCase(connectionType)
					&& (wifiNetwork.isConnected() || (mobileNetwork != null && mobileNetwork.isConnected()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This util method is used to get the Blue Bar as a view, so that it can be
	 * added to ActionBar customized view.
	 * 
	 * @param instance
	 * @return
	 */
	public static View createBluebar(boolean instance, Context context) {
		View blueBarView = new View(context);
		blueBarView.setId(R.id.connected_blue_bar);
		boolean isOffline = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("work_offline", false);
		// The not-connected color is used when instance is true or the user works offline.
		if (instance || isOffline) {
			blueBarView.setBackgroundColor(context.getResources().getColor(
					R.color.home_actionbar_notconnected));
		} else {
			blueBarView.setBackgroundColor(context.getResources().getColor(
					R.color.home_actionbar_connected));
		}
		// 2 dp converted to pixels and truncated: 2 px at density 1.0, 6 px at 3.0.
		int blueBarHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2,
				context.getResources().getDisplayMetrics());
		blueBarView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, blueBarHeight));
		return blueBarView;

	}

	/**
	 * To get the present dashboard limt for offline dataset
	 * 
	 * @param key
	 * @param context
	 */
	public static int getDashboardSetting(String key, Context context) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		
		int defaultValue=0;
		// The key match is case-insensitive. xcoffline_dataset_limit defaults to 100, every other
		// key to 50.
		if (key.equalsIgnoreCase("xcoffline_dataset_limit")) {
			defaultValue = 100;
		} else {
			defaultValue = 50;
		}
		
		
		
		// The stored value must be an int, because getInt throws ClassCastException for a value
		// stored under another type. The string round trip returns the int unchanged.
		String dashBoardLimit = sharedPref.getInt(key, defaultValue)+"";
		return Integer.parseInt(dashBoardLimit);

	}

	public static void savePreferences(String key, boolean value,
			FragmentActivity activity) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(activity)
				.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 
	 * This util method is used to write some text on the top to an image.
	 * 
	 * @param context
	 * @param drawableId
	 * @param text
	 * @return
	 */
	public static BitmapDrawable writeOnDrawable(Context context,
			int drawableId, String text) {
		// Bitmaps decoded from resources are immutable, so a mutable ARGB_8888 copy is needed
		// before a Canvas can draw on it.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				drawableId).copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		float scale = context.getResources().getDisplayMetrics().density;

		int textSize = 0;
		// Text size is 20 at a density of exactly 3 and 15 otherwise, then scaled and rounded: 15
		// at density 2 gives 30 px, 20 at density 3 gives 60 px.
		if (scale == 3) {
			textSize = 20;
		} else {
			textSize = 15;
		}
		paint.setTextSize((int) (textSize * scale + 0.5f));
		paint.setTextAlign(Paint.Align.CENTER);
		Canvas canvas = new Canvas(bm);
		// The text is centered horizontally, with the baseline 5 px below the vertical middle.
		canvas.drawText(text, bm.getWidth() / 2, (bm.getHeight() / 2) + 5,
				paint);
		return new BitmapDrawable(bm);
	}

	/**
	 * This method is used to show the Dialog box, when we are trying to open an
	 * unsupported document
	 *
	 * @param context
	 * @param deleteRoot resets the SAP BI URL flag when true
	 */
	public static void showDialogForUnsupportedLinkedDocument(Activity context, boolean deleteRoot) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		if (!alertDialog.isShowing()) {
			alertDialog.setMessage(context.getResources().getString(
					R.string.mesg_xcelsius_documentuncompatible));
			alertDialog.show();
		}
		// The flag is cleared as soon as the dialog is shown, not when it is dismissed.
		if (deleteRoot) {
			((MobiContext) context.getApplicationContext())
					.setSapBiURL(false);
		}
	}

	/**
	 * Display empty dialog on save when there is no data in the document. This
	 * method will not save the document to the Available documents.
	 *
	 * @param context FragmentActivity Context
	 */
	  
	public static void showDocNotSavedDialog(final FragmentActivity context) {
		final CustomAlertDialogFragment alertDialog = new CustomAlertDialogFragment(context.getResources().getString(R.string.doc_not_saved));
		alertDialog.setOkListener(new OnClickListener() {
			
			@SuppressLint("CommitTransaction")
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
		alertDialog.show(context.getSupportFragmentManager(), "doc_not_saved");
	}

	/**
	 * method to show SplashActivity when it has not been shown yet
	 * @param context
	 */
	public static void showSplashActivity(FragmentActivity context) {
		// Only the shown flag is read here; this method does not set it.
		if(!((MobiContext)context.getApplicationContext()).isSplashShown()){
			Intent intent=new Intent(context, SplashActivity.class);
			intent.putExtra("is_sample_home", true);
			context.startActivity(intent);
		}
	}
	
	/**
	 * method to delete the assets from document and recording directory
	 * @param context
	 */
	public static void deleteAssets(Context context){
		try
		{
			// Removes the image and recording that share writes, so the names must match those in
			// share. Nothing happens when the shared directory does not exist.
			File sPath = new File(context.getFilesDir(), "shared");
			if(!sPath.exists())
			{
				return;
			}
			File audioFile = new File(sPath, "sapbiannotationrecord.mp3");
			File imageFile = new File(sPath, "BI.jpeg");

			if(audioFile.exists()){
				audioFile.delete();
			}
			if(imageFile.exists()){
				imageFile.delete();
			}
		}
		catch (Exception e) {
			mLogger.e(TAG, "Exception found====" + e);
		}
	}
	/**
	 * method to show the app password Switch Activity when the app comes back
	 * from the background, and to remove the expired documents
	 * @param context
	 */
	public static void showSplashActivityOnSwitch(FragmentActivity context) {
		mLogger = SDMLogger.getInstance(context.getApplicationContext());
		mLogger.i(TAG, "vault locked testing...is vault locked ->"+DataVaultHelper.getInstance(context.getApplicationContext()).isLocked());
		mLogger.i(TAG, "vault locked testing...pwd timeout if vault locked false else returns 0 ->"+DataVaultHelper.getInstance(context.getApplicationContext()).getPasswordTimeout());

		boolean forcePush=false;
		AppPasswordAdapter appPasswordAdapter=new AppPasswordAdapter(context.getApplicationContext());
		// While the app password is on, a positive vault timeout is replaced by Integer.MAX_VALUE;
		// a zero timeout is left unchanged.
		if (appPasswordAdapter.isAppPwdEnabled() && DataVaultHelper.getInstance(context.getApplicationContext()).getPasswordTimeout()>0) {
			DataVaultHelper.getInstance(context.getApplicationContext()).setPasswordTimeout(Integer.MAX_VALUE);
		}
		// The password screen is considered only when it is not already up and the app was paused.
		// The shown flag is set before each start, so a repeated call does not open a second
		// screen.
		if (!(((MobiContext)context.getApplicationContext()).isSwitchActivityShown()) &&
				((MobiContext)context.getApplicationContext()).isPaused()) {

			if (appPasswordAdapter.isAppPwdEnabled() && appPasswordAdapter.getHashAppPwd().length() > 0) {
				int pwdTimeout = appPasswordAdapter.getAcutalPwdTimeout(appPasswordAdapter.getAppPwdTimeout());
				// A timeout of -1 means the password is never asked for on return.
				if(pwdTimeout != -1){
					// immediate timeout: lock the vault and ask for the password

					if(pwdTimeout== 0){
						DataVaultHelper.getInstance((MobiContext)context.getApplicationContext()).lockVault();
						((MobiContext)context.getApplicationContext()).setSwitchActivityShown(true);
						Intent intent=new Intent(context, AppPasswordSwitchActivity.class);
						context.startActivity(intent);
					 } else  {
						long currentTimePwd = ((MobiContext)context.getApplicationContext()).getPwdTimeout();

						// Minutes are converted in int arithmetic: 5 minutes gives 300000 ms, and
						// values above 35791 minutes overflow. Elapsed time counts from the
						// millisecond timestamp returned by getPwdTimeout. A return that came
						// through the splash screen always locks.
						if ((System.currentTimeMillis() - currentTimePwd) <= (pwdTimeout*60*1000) && !((MobiContext)context.getApplicationContext()).isAppInBackgroundFromSplash()) {

							// still within the password timeout: ask only after a device timeout
							if (((MobiContext)context.getApplicationContext()).isDeviceTimeout()) {
								((MobiContext)context.getApplicationContext()).setSwitchActivityShown(true);
								Intent intent=new Intent(context, AppPasswordSwitchActivity.class);
								context.startActivity(intent);
							}

						} else{
							// password timeout reached: lock the vault and ask for the password
							DataVaultHelper.getInstance((MobiContext)context.getApplicationContext()).lockVault();
							((MobiContext)context.getApplicationContext()).setSwitchActivityShown(true);
							Intent intent=new Intent(context, AppPasswordSwitchActivity.class);
							context.startActivity(intent);


						}
					}
				}
			}

		
			// Expired documents are removed on this path whether or not the password screen
			// opened.
			TTLManager ttlManager = new TTLManager(context.getApplicationContext());
			forcePush = ttlManager.removeExpiredDocument();
		
			
			
		}
		else if (!(((MobiContext)context.getApplicationContext()).isSwitchActivityShown()) || !appPasswordAdapter.isAppPwdEnabled()) {
		
				TTLManager ttlManager = new TTLManager(context.getApplicationContext());
				forcePush = ttlManager.removeExpiredDocument();
			
		}
		// getLocalClassName is relative to the application package, so this matches only
		// HomeActionBarActivity in its ui subpackage. The home screen is restarted only when
		// removeExpiredDocument returned true and no password screen is up.
		if(forcePush && !(((MobiContext)context.getApplicationContext()).isSwitchActivityShown()) 
				&& (context.getLocalClassName().equals("ui.HomeActionBarActivity") )){
			Intent intent=new Intent(context, HomeActionBarActivity.class);
			intent.putExtra("is_sample_home", false);
			context.startActivity(intent);
		}
	}
	
	/**
	 * method to calculate the progress bar percentage,based on song duration
	 * @param currentDuration
	 * @param totalDuration
	 * @return percentage
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;

		// Both durations are cut to whole seconds first: 61500 of 123000 ms gives 61/123*100 =
		// 49.59, returned as 49. A total under 1000 ms makes the divisor 0. The result is then 0
		// when the current duration is also under a second, and Integer.MAX_VALUE otherwise.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		percentage =(((double)currentSeconds)/totalSeconds)*100;
		return percentage.intValue();
	}
	
	/**
	 * Function to convert milliseconds time to timer format. Hours:Minutes:Seconds
	 *
	 * @param milliseconds
	 * @return trackTimerValue
	 */
	 public String milliSecondsToTimer(long milliseconds){
		 String trackTimerValue = "";
		 // Convert total duration into time
		 int hours = (int)( milliseconds / (1000*60*60));
		 // For example, 3725000 ms gives 1 h, 2 min and 5 s, formatted "1:2:05". Minutes are never
		 // zero-padded, and hours appear only when non-zero.
		 int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		 int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		 // Add hours if there
		 if(hours > 0){
			 trackTimerValue = hours + ":";
		 }

		 // Prepending 0 to seconds if it is one digit
		 if(seconds < 10){
			 trackTimerValue = trackTimerValue + minutes + ":" + "0" + seconds;
		 }else{
			 trackTimerValue = trackTimerValue + minutes + ":" + seconds;
		 }

		 return trackTimerValue;
	 }
	 
	 /**
	  * Function to get Progress seek bar percentage based on the seek bar
	  *
	  * @param progress
	  * @param totalDuration
	  * @return
	  */
	 public int progressToTimer(int progress, int totalDuration) {
		 int currentDuration = 0;
		 // progress is a percentage. The total is cut to whole seconds, and the result is whole
		 // seconds in ms: 25 of 10500 ms gives 0.25*10 = 2.5, cut to 2 and returned as 2000.
		 totalDuration = totalDuration / 1000;
		 currentDuration = (int) (((double)progress / 100) * totalDuration);

		 // return current duration in milliseconds
		 return currentDuration * 1000;
	 }

	 /**
	  * share the document image, the recording and the document links
	  * through a chooser
	  */
	public static void share(Context context, Activity activity,
			String baseUrl, Bitmap bitmap, String docId, String reportName,
			String documentName, boolean isBlankCopy, boolean isSample,
			String reportPartKey, int reportPageNumber, String prompt,
			String sectionPathByName, int reportIndex, int reportType) {
		
		try {
		
			// TAG is replaced on each call with the package and context class name, and keeps that
			// value for later logging in this class.
			TAG = context.getPackageName()+ "." +context.getClass().getName() + " :::: ";

			mLogger = SDMLogger.getInstance(context);
			mLogger.i(TAG, "share method called");
			boolean isSampleLinkedDocument =MobiDbUtility.isSampleAdded(context, docId);
			DocumentDetail documents;
			SharedPreferences sharedPreferences;
			Editor edit;
			boolean isWorkOlln;
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			edit = sharedPreferences.edit();
			// is_mail is set to true with a synchronous commit before the chooser opens; this
			// method never resets it.
			edit.putBoolean("is_mail", true);
			edit.commit();
			isWorkOlln = sharedPreferences.getBoolean("work_offline", false);

			// Blank copies are looked up among offline documents, everything else among available
			// documents.
			if (isBlankCopy) {
				documents = MobiDbUtility.readOfflineDocsByDocId(context, docId);
			} else {
				documents = MobiDbUtility.readAvailableDocsByDocId(context, docId);
			}

			Uri browserURI = null;
			Uri docURI = null;
			boolean isRecordingOffline=false;
			
			
			// The image and recording names used here must match those deleted by deleteAssets.
			File sPath = new File (context.getFilesDir(), "shared");
			if(!sPath.exists())
			{
				sPath.mkdir();
			}
			mLogger.i(TAG, "sPath value==" + sPath);

			// If bitmap is null, compress throws and the inner catch logs it, so sharing
			// continues. BI.jpeg is still attached below when a recording exists.
			try {
				// write the document image into the shared directory
				File fileout = new File(sPath, "BI.jpeg");
				mLogger.i(TAG, "fileout for image selection");
				FileOutputStream os = new FileOutputStream(fileout);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					os.flush();
				} finally {
					os.close();
				}
			} catch (FileNotFoundException ex) {
				mLogger.e(TAG, "File not found exception==" + ex);
			} catch (Exception e) {
				mLogger.e(TAG, "Exception found====" + e);
			}
			Intent sendIntent = new Intent("android.intent.action.SEND_MULTIPLE");

			sendIntent.setType("text/html");

			// Sample and snapshot documents get no links. If documents is null, the exception ends
			// the method in the outer catch and no chooser is shown.
			if ((!isSampleLinkedDocument)&&(!documents.isSnapshotArtifact()) ) {

				browserURI = Uri.parse(baseUrl
						+ "?iDocID="
						+ documents.getId() + "&sReportName="
						+ URLEncoder.encode(reportName, "UTF-8") + "&sIDType=CUID");



				BOEConnection connDtl=(BOEConnection) ((MobiContext)context).getConnDtl();
				int mReportType = reportType;
				String instanceOrNot = isSample ? "Y" : "N";

				if(documents.getType().intValue()==1){
					mReportType = 1;
				}

				String pdfurl = connDtl.
						getDocumentAgnosticSAPBIUrlForDocument(mLogger)
						+ "&iDocID=" + documents.getId();


				String convert = null;
				// Document type 1 forces this branch whatever reportType was passed. Types other
				// than those listed leave convert null, so docURI stays null and neither body text
				// nor subject is added.
				if (mReportType == 1) {
					convert = "webi";
					// Only sectionPathByName is URL-encoded; the other values are appended as
					// given.
					pdfurl = pdfurl + "&reportPartKey=" + reportPartKey
							+ "&reportPageNumber=" + reportPageNumber
							+ "&reportIndex=" + reportIndex
							+"&isInstance="+instanceOrNot
							+"&prompt="+prompt
							+"&sectionPathByName="+ URLEncoder.encode(sectionPathByName, "UTF-8");

				} else if (mReportType == 21) {
					convert = "pdf";
				} else if (mReportType == 7) {

					convert = "xcelsius";
				}
				else if (mReportType == 8) {
					convert = "hyperlink";
				}
				else if (mReportType == 102) {
					convert = "lumira";
				}
				else if(mReportType == 5){
					convert = "zen";
				}

				if (convert != null) {
					docURI = Uri.parse(pdfurl + "&" + "Type" + "="
							+ convert);
				}

			}


			// A recording already present in the shared directory is attached as well, whether or
			// not it belongs to this document.
			File file = new File(sPath, "sapbiannotationrecord.mp3");
			if (file.exists()) {
				isRecordingOffline=true;
			}

			Uri pdfuri2 = null;
			boolean isWriteBack;
			BaseConnection connDtl;
			// context is cast to MobiContext here on every path, and also in the connection lookup
			// above, so callers must pass the application object itself, not an activity. activity
			// starts the chooser.
			connDtl= ((MobiContext)context).getConnDtl();
			if(connDtl!=null){
				isWriteBack=connDtl.isEditable();
			}else
				isWriteBack=true;
			if (docURI != null) {

				// docURI is set only for documents that are neither sample nor snapshot, so inside
				// this block this branch is reached only when the connection is not editable. Its
				// subject uses the documentName argument, while the other two branches use the
				// stored document name.
				if (isSampleLinkedDocument
						|| (documents.isSnapshotArtifact())
						|| (!isWriteBack)) {
					// sample, snapshot or read-only document: no links in the mail body
					if(file.exists()){
						sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								Html.fromHtml("<br>"	+ context.getResources()	.getString(R.string.media_player_codecs)
										+ "<br><br>"
										+ context.getResources()	.getString(R.string.sent_from)));

					} else {
						sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								Html.fromHtml("<br>"
										+ context.getResources()
										.getString(
												R.string.sent_from)));

					}
					sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, documentName+": "+reportName);

				} else if (!isWorkOlln) {

					StringBuilder mailBody = new StringBuilder();
					mailBody.append("<html><body>");
					mailBody.append("<p>"+context.getResources().getString(R.string.open_browser)+"</p><a href=\"");
					mailBody.append(browserURI);
					mailBody.append("\">"+browserURI+"</a>");
					mailBody.append("<br>");
					mailBody.append("<br>");
					mailBody.append("<p>"+context.getResources().getString(R.string.open_device_android)+"</p><a href=\"");
					mailBody.append(docURI);
					mailBody.append("\">"+docURI+"</a>");
					mailBody.append("<br>");
					mailBody.append("<br>");
					// replaceFirst takes a regular expression, and this literal has no special
					// characters. A URL without the prefix is left unchanged.
					pdfuri2 = Uri.parse(docURI.toString().replaceFirst(
							"http://sapbi/", "sapbi://"));
					mailBody.append("<p>"+context.getResources().getString(R.string.open_device_ios)+"</p><a href=\"");
					mailBody.append(pdfuri2);
					mailBody.append("\">"+pdfuri2+"</a>");
					mailBody.append("<br>");
					mailBody.append("<br>");
					if(file.exists()){
						mailBody.append(context.getResources().getString(R.string.media_player_codecs));
						mailBody.append("<br>");
						mailBody.append("<br>");
					} 

					mailBody.append(context.getResources().getString(R.string.sent_from));
					mailBody.append("</body></html>");

					sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml(mailBody.toString()));
					sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, documents.getName()+": "+reportName);

				} else {
					// working offline: only the device links, without the browser link
					StringBuilder mailBody = new StringBuilder();
					mailBody.append("<html><body>");
					mailBody.append("<a href=\"");
					mailBody.append(docURI);
					mailBody.append("\">"+docURI+"</a>");
					mailBody.append("<br>");
					mailBody.append("<br>");
					mailBody.append("<a href=\"");
					mailBody.append(Uri.parse(docURI.toString().replaceFirst(
							"http://sapbi/", "sapbi://")));
					mailBody.append("\">"+context.getResources().getString(R.string.open_device_ios)+"</a>");
					mailBody.append("<br>");
					mailBody.append("<br>");
					if(file.exists()){
						mailBody.append(context.getResources().getString(R.string.media_player_codecs));
						mailBody.append("<br>");
						mailBody.append("<br>");
					}

					mailBody.append(context.getResources().getString(R.string.sent_from));
					mailBody.append("</body></html>");

					sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml(mailBody.toString()));
					sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, documents.getName()+": "+reportName);
				}

			}

			ArrayList<Uri> uri = new ArrayList<Uri>();
			File dlfileout = new File(sPath, "BI.jpeg");
			File recordfile = new File(sPath, "sapbiannotationrecord.mp3");

			// The authority is the configured package name plus ".fileprovider".
			// FileProvider.getUriForFile throws IllegalArgumentException when no declared provider
			// matches, or when the file lies outside its configured paths. That lands in the
			// generic catch, so no chooser opens.
			Uri fileuri=FileProvider.getUriForFile(context.getApplicationContext(), DefaultSettingsParser.getInstance(context).getDefinedDefaultValue("feature.package.name") + ".fileprovider", dlfileout);
			Uri recordUri = FileProvider.getUriForFile(context.getApplicationContext(), DefaultSettingsParser.getInstance(context).getDefinedDefaultValue("feature.package.name")+ ".fileprovider", recordfile);

			if (isRecordingOffline) {
				// Intent extras are keyed by name, so the list put under the same EXTRA_STREAM key
				// below replaces this single file Uri. On this path the list always holds two
				// entries.
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				uri.add(fileuri);
				uri.add(recordUri);
			}else if (bitmap != null) {
				uri.add(fileuri);
				// The bitmap is recycled only on this path, after its JPEG has been written. When
				// a recording is attached, the bitmap stays usable by the caller.
				bitmap.recycle();
			}

			if (!uri.isEmpty()) {
				sendIntent.putParcelableArrayListExtra(
						Intent.EXTRA_STREAM, uri);
			}

			activity.startActivity(Intent
					.createChooser(
							sendIntent,
							context
							.getResources()
							.getString(
									R.string.send_options)));

		} catch (IOException e) {
			mLogger.e(TAG, "IOException found====" + e);
		}
		catch (Exception e) {
			mLogger.e(TAG, "Exception found====" + e);
		}
	}
}
