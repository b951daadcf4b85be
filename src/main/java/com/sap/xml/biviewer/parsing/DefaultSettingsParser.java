/*
 * Loads the app's feature settings once. The first getInstance call seeds built-in defaults and
 * then walks the defaultsettings XML resource into the same map, nesting maps for elements that
 * have child elements. A lookup checks three sources in turn: an optional user preference, then
 * the active connection's server settings, then the stored default under the name plus .default.
 * The single instance keeps the Context it was first given, and getEffectiveValue casts that
 * Context to MobiContext, so the first caller must pass one.
 */
package com.sap.xml.biviewer.parsing;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultSettingsParser
{
	private Context context;
	private static DefaultSettingsParser instance;
	/**
	 * Holds seeded entries under name.default keys and XML entries under their element names. Leaf
	 * values are strings and nested elements are maps.
	 */
	private HashMap<String, Object> defaultValues;
	/**
	 * Shared by every recursive readDefaultSettings call, each of which continues from the
	 * position the previous call left; it is closed after the first load.
	 */
	private XmlResourceParser parser;
	private SDMLogger sdmLogger;

	/**
	 * Setting names. A lookup searches preferences and server settings under the bare name and the
	 * defaults map under the name plus .default.
	 */
	public static final String FEAT_ADDCONNECTION_ENABLED = "feature.addconnection.enabled";
	public static final String FEAT_SMPCONNECTION_ENABLED = "feature.addconnection.BOESMP.enabled";
	public static final String FEAT_BOECONNECTION_ENABLED = "feature.addconnection.BOE.enabled";
	public static final String FEAT_APP_PWD_MIN_LEN = "feature.application.pwd.minlen";

	public static final String FEAT_SUPCONNECTION_ENABLED = "feature.addconnection.SUP.enabled";
	public static final String FEAT_SUP_APP_ID = "feature.SUPconnection.application.id";
	
	public static final String FEAT_EMAIL_ENABLED = "feature.email.enabled";

	public static final String FEAT_SMP_DOMAIN = "feature.SMPconnection.domain";

	public static final String FEAT_ANNOTATION_ENABLED = "feature.annotation.enabled";
	public static final String FEAT_COLLABORATION_ENABLED = "feature.collaboration.enabled";

	public static final String FEAT_PREDEFINEDCONNECTION_ENABLED = "feature.predefinedconnections.enabled";
	public static final String FEAT_PREDEFINEDCONNECTIONLIST_ENABLED = "feature.predefinedconnections.list";

	public static final String FEAT_JAM_ENABLED = "feature.jam.enabled";
	public static final String FEAT_JAM_CALLBACK_URLVERB = "feature.jam.callback.urlverb";
	/**
	 * These three, and likewise the predefined connections list, SDK extensions and design studio
	 * document cuid names, get no seeded default. A lookup returns null for them unless the
	 * server, a preference or a matching XML key supplies one.
	 */
	public static final String FEAT_JAM_URL = "feature.jam.url";
	public static final String FEAT_JAM_CONSUMER_KEY = "feature.jam.consumer.key";
	public static final String FEAT_JAM_CONSUMER_SECRET = "feature.jam.consumer.secret";
	
	public static final String FEAT_HOME_VIEW = "feature.home.view";
	public static final String FEAT_PACKAGE_NAME = "feature.package.name";
	public static final String FEAT_HOME_SORT_OPTION = "feature.home.sort.option";
	
	public static final String FEAT_SDK_EXTENSIONS = "feature.sdk.extensions";
	public static final String FEAT_CONFIGURATION_SERVER_URL = "feature.addconnection.configuration.server.url";
	
	public static final String FEAT_HOME_DOCUMENT_PERSON_ENABLED  = "feature.home.doc.person.enabled";
	
	public static final String FEAT_INFO_DOCUMENT_PERSON_ENABLED  = "feature.info.doc.person.enabled";
	
	public static final String FEAT_DESIGNSTUDIO_BACKGROUND_DOWNLOAD_ENABLED = "feature.designstudio.background.cache.download.enabled";

	public static final String FEAT_DESIGNSTUDIO_BACKGROUND_DOWNLOAD_CACHE_DOCUMENT_LISTING_ENABLED = "feature.designstudio.background.cache.document.listing.enabled";
	
	public static final String FEAT_DESIGNSTUDIO_BACKGROUND_DOWNLOAD_CACHE_DOCUMENT_CUID = "feature.designstudio.background.cache.document.cuid";
	
	public static final String FEAT_WEBI_REFRESH_ENABLED = "feature.webi.refresh.enabled";
	
	public static final String FEAT_WEBI_THEME_ENABLED = "feature.webi.theme";
	
	public static final String FEAT_WEBI_VIEW_REPORT_BY_REPORT = "feature.webi.view.report.by.report";
	
	public static final String FEAT_HOME_CATEGORY_NESTEDVIEW_ENABLED = "feature.home.category.nested.enabled";

	public static final String FEAT_AUTOUPDATE_DCOUMENTS_ENABLED = "feature.autoupdate.documents.enabled";
	
	public static final String FEAT_AUTOUPDATE_BIINBOX_ENABLED = "feature.autoupdate.bi.inbox.enabled";
	
	public static final String FEAT_AUTOUPDATE_ENABLED = "feature.autoupdate.enabled";
	
	/**
	 * Only opens the resource; the map stays empty until getInstance seeds and reads it.
	 */
	private DefaultSettingsParser(Context context)
	{
		this.context = context;
		defaultValues = new HashMap<String, Object>();
		parser = context.getResources().getXml(R.xml.defaultsettings);
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static DefaultSettingsParser getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DefaultSettingsParser(context);
			instance.populateDefaultValues(instance.defaultValues);
			// Seeding runs first, so an XML entry stored under the same key replaces the built-in
			// value.
			instance.readDefaultSettings(instance.defaultValues, null);
			// Once closed, the parser cannot be read again, so the settings are loaded a single
			// time.
			instance.parser.close();
		}
		return instance;
	}

	private void populateDefaultValues(HashMap<String, Object> defaultValues)
	{
		// Every seeded value is a string, including booleans and numbers; getEffectiveBooleanValue
		// compares text, and numeric callers must parse it.
		defaultValues.put(FEAT_PREDEFINEDCONNECTION_ENABLED + ".default",
				"false");
		defaultValues.put(FEAT_ADDCONNECTION_ENABLED + ".default", "true");
		defaultValues.put(FEAT_BOECONNECTION_ENABLED + ".default", "true");
		defaultValues.put(FEAT_SUPCONNECTION_ENABLED + ".default", "true");
		defaultValues.put(FEAT_SMPCONNECTION_ENABLED + ".default", "true");
		defaultValues.put(FEAT_SUP_APP_ID + ".default", "MobiApp");
		defaultValues.put(FEAT_SMP_DOMAIN + ".default", "default");
		defaultValues.put(FEAT_EMAIL_ENABLED + ".default", "true");
		defaultValues.put(FEAT_ANNOTATION_ENABLED + ".default", "true");
		defaultValues.put(FEAT_COLLABORATION_ENABLED + ".default", "true");
		defaultValues.put(FEAT_JAM_CALLBACK_URLVERB + ".default", "jamcallback");
		defaultValues.put(FEAT_JAM_ENABLED + ".default", "true");
		defaultValues.put(FEAT_HOME_VIEW + ".default", "grid");
		defaultValues.put(FEAT_APP_PWD_MIN_LEN + ".default", "8");
		defaultValues.put(FEAT_PACKAGE_NAME + ".default", "com.sap.mobi");
		defaultValues.put(FEAT_HOME_SORT_OPTION + ".default", "date");
		// Stored as an empty string rather than left out, so a lookup that reaches the defaults
		// gets a non-null result.
		defaultValues.put(FEAT_CONFIGURATION_SERVER_URL + ".default", "");
		defaultValues.put(FEAT_HOME_DOCUMENT_PERSON_ENABLED + ".default", "true");
		defaultValues.put(FEAT_INFO_DOCUMENT_PERSON_ENABLED + ".default", "true");
		defaultValues.put(FEAT_WEBI_REFRESH_ENABLED + ".default", "true");
		defaultValues.put(FEAT_WEBI_THEME_ENABLED + ".default", "WhiteTheme");
		defaultValues.put(FEAT_WEBI_VIEW_REPORT_BY_REPORT + ".default", "true");
		defaultValues.put(FEAT_HOME_CATEGORY_NESTEDVIEW_ENABLED + ".default", "false");
		defaultValues.put(FEAT_AUTOUPDATE_ENABLED + ".default", "true");
		defaultValues.put(FEAT_AUTOUPDATE_DCOUMENTS_ENABLED + ".default", "true");
		defaultValues.put(FEAT_AUTOUPDATE_BIINBOX_ENABLED + ".default", "true");
		defaultValues.put(FEAT_DESIGNSTUDIO_BACKGROUND_DOWNLOAD_ENABLED + ".default", "true");
		defaultValues.put(FEAT_DESIGNSTUDIO_BACKGROUND_DOWNLOAD_CACHE_DOCUMENT_LISTING_ENABLED + ".default", "true");
		
	}

	// Nested elements become ordered maps; leaf elements become trimmed text values.
	private void readDefaultSettings(HashMap<String, Object> values,
			String nodeName)
	{

		try
		{
			// For a nested call this is the first child's start tag, which the caller already
			// consumed with next().
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tagName = parser.getName();
				// The wrapper tags are skipped on both start and end, so their children land
				// directly in the enclosing map. A null name covers text and document events.
				if (tagName == null || tagName.equals("Settings")
						|| tagName.equals("Customizations")
						|| tagName.equals("WebIntelligence"))
				{
					eventType = parser.next();
					continue;

				}
				if (eventType == XmlPullParser.START_TAG)
				{
					// One event of lookahead decides the element's kind. For example,
					// <a><b>x</b><c/></a> gives a mapped to an ordered map {b: x, c: empty
					// string}.
					int nextEventType = parser.next();
					if (nextEventType == XmlPullParser.START_TAG)
					{

						LinkedHashMap<String, Object> value = new LinkedHashMap<String, Object>();
						values.put(tagName, value);
						// The nested call returns at the end tag whose name equals tagName, and
						// the final next() of this loop then moves past it.
						readDefaultSettings(value, tagName);
					}
					else if (nextEventType == XmlPullParser.TEXT)
					{
						// The loop's next() then reaches this leaf's own end tag, which is skipped
						// because its name normally differs from nodeName.
						values.put(tagName, parser.getText().trim());
					}
					else if (nextEventType == XmlPullParser.END_TAG)
					{
						values.put(tagName, "");
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					// At top level nodeName is null, so this never matches and the loop runs until
					// END_DOCUMENT.
					if (tagName.equals(nodeName))
						break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			// On a parse or read error the loop stops where it failed; entries already stored stay
			// in the map.
			sdmLogger
					.e("DefaultSettingsParser.populateDefaultSettings() ", "e="+e);
		}
		catch (IOException e)
		{
			sdmLogger
					.e("DefaultSettingsParser.populateDefaultSettings() ", "e="+e);
		}

	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getDefinedCollectionValue(String settingName)
	{
		// Nested maps are LinkedHashMap, a HashMap subclass, so the cast succeeds for them. A
		// string entry throws ClassCastException, and an absent key returns null.
		return (HashMap<String, Object>) defaultValues.get(settingName
				+ ".default");
	}

	public String getDefinedDefaultValue(String settingName)
	{
		// Throws ClassCastException if the entry under that key is a nested map.
		return (String) defaultValues.get(settingName + ".default");
	}

	public boolean getEffectiveBooleanValue(String settingName)
	{
		String value = getEffectiveValue(settingName);
		// Case-insensitive, so TRUE gives true and yes gives false. A setting with no value in any
		// source leaves value null, and this call then throws NullPointerException.
		if (value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public String getEffectiveValue(String settingName)
	{
		// Skips the user preference and starts at the server settings.
		return getEffectiveValue(settingName, false);
	}

	public String getEffectiveValue(String settingName, boolean isUserSetting)
	{
		String value = null;
		if (isUserSetting)
		{
			// Preferences are read only when the caller asks for a user setting; a null there
			// falls through to the next source.
			value = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(settingName, null);
		}
		if (value == null)
		{
			// With no active connection the server settings are skipped.
			BaseConnection conn = ((MobiContext)context).getConnDtl();
			if (conn != null)
				value = conn.getServerSettings().get(settingName);
			// Example: feature.email.enabled with a server value of false returns false; with no
			// server entry it returns the seeded true.
			if (value == null)
				value = (String) defaultValues.get(settingName + ".default");
		}

		return value;
	}
}
