/*
 * Turns XML read from an input stream into document, category, deleted-item and update records,
 * using an XmlPullParser that walks start tags one by one. parseforFolders returns documents built
 * from "document" and "in" tags and, as side effects, fills instance lists of categories ("cat"),
 * deleted ids ("item"), update flags and latest instances, plus an error message from a
 * non-success "Result" tag; callers read these through the getters after parsing. The lists and
 * the secure-category ids are fields that are never cleared, so repeated calls on one instance add
 * to them. parseDocMetadataForLumx separately fills one DocumentDetail from "infoobject"
 * attributes.
 */
package com.sap.mobi.xmlparse;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DeletedDocInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.UpdatedDocInfo;
import com.sap.mobi.document.models.UpdatedDocInstanceInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.DocumentThumbnailAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.DocumentImageDownloadThread;
import com.sap.mobi.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles the <ul>
 *         <li>XML parsing for the folder data
 *         <li>XML parsing for the document metadata
 */
public class FolderXMLPullParser {

	private String TAG = "FolderXMLPullParser";
	private ArrayList<CategoryInfo> catInfoList = new ArrayList<CategoryInfo>();
	private ArrayList<DeletedDocInfo> deletedDocInfoList = new ArrayList<DeletedDocInfo>();
	private ArrayList<UpdatedDocInfo> updatedDocInfoList = new ArrayList<UpdatedDocInfo>();
	private ArrayList<UpdatedDocInstanceInfo> updatedInstanceIdList = new ArrayList<UpdatedDocInstanceInfo>();
	private String errorMsg = null;
	private DocumentImageDownloadThread documentImageDownloadThread = null;
	/**
	 * Ids of categories whose "secure" attribute is true; a document is flagged secure only if one
	 * of its category ids was added here by a "cat" tag parsed earlier.
	 */
	private ArrayList<Integer> secureCategory = new ArrayList<Integer>();
	SDMLogger logger = null;
	private Context context = null;

	public FolderXMLPullParser(Context context) {
		logger = SDMLogger.getInstance(context);
		this.context = context;

	}

	/**
	 * Returns the live field list, not a copy, so later parse calls keep changing what a caller
	 * holds.
	 */
	public ArrayList<CategoryInfo> getCategoryInfo() {
		return catInfoList;
	}

	public ArrayList<DeletedDocInfo> getDeletedDocsList() {
		return deletedDocInfoList;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ArrayList<UpdatedDocInfo> getUpdatedDocsList() {
		return updatedDocInfoList;


	}
	public ArrayList<UpdatedDocInstanceInfo> getUpdatedInstanceInfoList() {
		return updatedInstanceIdList;
	}

	/**
	 * Every "infoobject" tag writes into the same DocumentDetail, so the last one in the stream
	 * wins. Any exception, such as a missing or non-numeric updatedAt, is logged and swallowed,
	 * and the document is returned with whatever fields were set before it.
	 */
	public DocumentDetail parseDocMetadataForLumx(InputStream in) {
		DocumentDetail document = new DocumentDetail();
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			String text = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					text = parser.getName();
					if (text.equals("infoobject")) {
						String name = "";
						String id = "";
						String updatedAt ="";
						String cuid = "";
						String type = "";
						name = parser.getAttributeValue("", "name");
						id = parser.getAttributeValue("", "id");
						updatedAt = parser.getAttributeValue("",
								"updatedAt");
						cuid = parser.getAttributeValue("", "cuid");
						type = parser.getAttributeValue("", "type");

						document.setId(cuid);
						document.setInstanceId(id);
						document.setName(name);
						document.setDocType(type);
						// Sets a static flag on MobiDbUtility when the type matches "Pdf" in any
						// letter case; nothing here ever resets it.
						if(document.getDocType().equalsIgnoreCase("Pdf")){
							MobiDbUtility.setPdfInstanceDoc(true);
						}
						// Parsed last, so if it throws, the id, name and type are already stored.
						document.setUpdateAt(Double.parseDouble(updatedAt));
						


					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			logger.e(TAG, Arrays.toString(e.getStackTrace()));
		
		}
		return document;
	}

	/**
	 * Unsupported types are skipped and do not appear in any list. XML and IO errors set errorMsg
	 * to the exception text and return the documents collected so far, without publishing the
	 * inbox unread count; a NumberFormatException from a bad numeric attribute is not caught and
	 * reaches the caller.
	 */
	public ArrayList<DocumentDetail> parseforFolders(InputStream in) {
		ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();
		// These product values feed isContentTypeSupported, which decides per type whether a
		// document is kept.
		Double majorVersion = Utility.getProductMajorVersion(context);
		int patchVersion = Utility.getProductPatchVersion(context);
		int inboxUnreadDocCount = 0;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			// Empty until the first "cat" tag, then "-111"; type 102 documents without categories
			// are given this value.
			String lastIdForMobileCategory = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = "";
				

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					
					// Tag names here match in any case, unlike the case-sensitive "Result" check
					// below; "in" entries get extra inbox attributes.
					if (name.equalsIgnoreCase("document")
							|| name.equalsIgnoreCase("in")) {
						String docName = "";
						String docId = "";
						String docType = "";
						String updatedAt = "";
						String instanceId = "";
						String keywords = "";
						String desc = "";
						String parent = "";
						String owner = "";
						String cids = null;
						String updateFlag = "";
						
						DocumentDetail document = new DocumentDetail();

						docType = parser.getAttributeValue("", "type");
						// The type attribute must be numeric, or parseInt throws; the else
						// branch's break leaves the switch, so the entry is dropped and parsing
						// moves to the next event.
						if (Utility.isContentTypeSupported(context,
								majorVersion, patchVersion,
								Integer.parseInt(docType))) {
							docName = parser.getAttributeValue("", "name");
							docId = parser.getAttributeValue("", "id");
							updatedAt = parser.getAttributeValue("",
									"updatedAt");
							instanceId = parser.getAttributeValue("",
									"latestInstanceId");
							keywords = parser.getAttributeValue("",
									"keywords");
							desc = parser.getAttributeValue("", "description");
							parent = parser.getAttributeValue("", "parent");
							owner = parser.getAttributeValue("", "owner");
							cids = parser.getAttributeValue("", "cids");
							updateFlag = parser.getAttributeValue("",
									"updateFlag");					
							
							
							try{

								// ttl is optional; a non-numeric value is logged at info level and
								// the document keeps its default.
								if(parser.getAttributeValue("", "ttl") != null){
									document.setTtlInfo(Integer.parseInt(parser.getAttributeValue("", "ttl")));	
								}
							}catch(Exception e){
								logger.i(TAG, Arrays.toString(e.getStackTrace()));
							}	
							

						} else {

							break;
						}
						if (name.equalsIgnoreCase("in")) {
							// Inbox entries always get category "-777", whatever their cids
							// attribute holds.
							cids = "-777";

							String createdAt = parser.getAttributeValue("",
									"createdAt");
							String sender = parser.getAttributeValue("",
									"sender");
							document.setCreatedAt(createdAt);
							document.setSender(sender);
							document.setInboxDocViewed(parser.getAttributeValue("", "read"));
							// Any read value other than "true" in some letter case counts as
							// unread; for example, three entries with read="false" give an unread
							// count of 3.
							if(!document.getInboxDocViewed().equalsIgnoreCase("true"))
								++inboxUnreadDocCount;
							
							document.setIid(parser.getAttributeValue("", "iid"));
						}

						document.setId(docId);
						document.setName(docName);
						document.setType(Integer.parseInt(docType));
						document.setUpdateAt(Double.parseDouble(updatedAt));
						document.setInstanceId(instanceId);
						document.setDesc(desc);
						// The keywords value is passed to DocumentImageDownloadThread as the first
						// argument and checked against the adapter's loaded URL list; a background
						// thread starts only when that list is non-null and lacks this value, one
						// thread per such document.
						if(keywords != null)
						{
						   document.setKeywords(keywords);
						   DocumentThumbnailAdapter adapter = new DocumentThumbnailAdapter(context);
						   ArrayList<String> imageUrloadedList = adapter.getImageUrls();
						   if(imageUrloadedList != null && !imageUrloadedList.contains(keywords)){
							    documentImageDownloadThread = new DocumentImageDownloadThread(keywords,context,docId);
							    documentImageDownloadThread.start();
						   }
						   
						}
						document.setParent(parent);
						document.setOwner(owner);
						document.setCatId(cids);

						// Both values are looked up again for each document; the id check below
						// uses them to leave out the document downloading in the background.
						boolean isDesignStudioOnlineCachingEnabled = ((MobiContext) context
								.getApplicationContext()).getConnDtl()
								.isDesignStudioCachingDocListingEnabled(context);
						String docCUID = ((MobiContext) context
								.getApplicationContext()).getConnDtl()
								.isDesignStudioDownloadinBackgroundDocCUID(
										context);
						// Types 7, 5 and 8 each read extra attributes; other types skip these
						// blocks.
						if (Integer.parseInt(docType) == 7) {

							String canvasWidth = parser.getAttributeValue("",
									"canvasWidth");
							String canvasHeight = parser.getAttributeValue("",
									"canvasHeight");
							String flashVars = parser.getAttributeValue("",
									"flashVars");
							String openDocURL = parser.getAttributeValue("",
									"openDocURL");
							String wsURL = parser.getAttributeValue("", "wsURL");

							document.setCanvasWidth(canvasWidth);
							document.setCanvasHeight(canvasHeight);
							document.setFlashVars(flashVars);
							document.setOpenDocURL(openDocURL);
							document.setWSURL(wsURL);

						}

						if (Integer.parseInt(docType) == 5) {

							String openDocURL = parser.getAttributeValue("",
									"openDocURL");
							document.setOpenDocURL(openDocURL);

						}

						if (Integer.parseInt(docType) == 8) {

							String hyperlinkURL = parser.getAttributeValue("",
									"hyperlink");
							document.setHyperlinkURL(hyperlinkURL);

						}

						if (102 == Integer.parseInt(docType)) {

							// True when cids is null or empty; if no "cat" tag came before this
							// document, the assigned value is still the empty string.
							if ((cids != null && "".equals(cids))
									|| cids == null) {
								document.setCatId(lastIdForMobileCategory);

							}

						}

						// Stops at the first secure match, since one secure category is enough to
						// mark the document.
						for (Integer catId : document.getCatIds()) {

							if (secureCategory.contains(catId)) {
								document.setSecure(true);
								break;
							}

						}
						// With caching disabled, the document whose id equals the
						// background-download CUID is left out of every list; all other kept
						// documents are returned and may add update records.
						if (!(isDesignStudioOnlineCachingEnabled)
								&& document.getId().equals(docCUID)) {
							// do nothing
						} else {
							documents.add(document);
							UpdatedDocInfo updatedInfo = new UpdatedDocInfo();
							// An update record is added only when the updateFlag attribute is
							// present; updatedAt is parsed again for it.
							if (updateFlag != null) {
								updatedInfo.setUpdatedFlag(updateFlag);

								updatedInfo.setDocId(docId);
								updatedInfo
										.setUpdatedAt(Double.parseDouble(updatedAt));
								updatedDocInfoList.add(updatedInfo);
							}
							UpdatedDocInstanceInfo updatedInstanceInfo = new UpdatedDocInstanceInfo();
							// An instance record is added only when latestInstanceId is present.
							if (instanceId != null) {

								updatedInstanceInfo.setInstanceId(instanceId);
								updatedInstanceInfo.setDocId(docId);

								updatedInstanceIdList.add(updatedInstanceInfo);
							}
						}

					}
					else if (name.equalsIgnoreCase("cat")) {
						String catName = "";
						String catId = "";
						String parentId = "";
						String cuid = "";
						boolean secure = false;
						boolean mobile = false;
						String level = "";
						String type = "";
						boolean featured = false;
						String updateAt = "";
						boolean mobileDesign = false;
						
						catName = parser.getAttributeValue("", "name");
						catId = parser.getAttributeValue("", "id");
						parentId = parser.getAttributeValue("", "parentId");
						secure = Boolean.valueOf(parser.getAttributeValue("",
								"secure"));
						mobileDesign = Boolean.valueOf(parser.getAttributeValue("", "designed"));
						mobile = Boolean.valueOf(parser.getAttributeValue("",
								"mobile"));
						featured = Boolean.valueOf(parser.getAttributeValue("",
								"featured"));
						cuid = parser.getAttributeValue("", "cuid");
						level = parser.getAttributeValue("", "lvl");
						type = parser.getAttributeValue("", "type");
						updateAt = parser.getAttributeValue("", "updatedAt");
						CategoryInfo category = new CategoryInfo();
						// id and lvl must be numeric; a missing parentId becomes 0, and type "c"
						// maps to 2 while any other present value maps to 1.
						category.setId(Integer.parseInt(catId));
						category.setName(catName);
						category.setParent(parentId == null ? 0 : Integer
								.parseInt(parentId));
						category.setSecure(secure);
						category.setMobile(mobile);
						category.setMobileDesign(mobileDesign);
						category.setCuid(cuid);
						category.setLevel(Integer.parseInt(level));
						category.setType((type.equals("c")) ? 2 : 1);
						category.setFeatured(featured);
						category.setUpdateAt(updateAt);
						if (secure) {
							secureCategory.add(category.getId());
						}
						catInfoList.add(category);

						// After the first real category in each call, a synthetic "Mobile"
						// category with id -111 is added once and given that category's updatedAt;
						// the flag is local, so a second call on the same instance adds another.
						if (lastIdForMobileCategory.equals("")) {
							lastIdForMobileCategory = "-111";
							CategoryInfo mobiCategory = new CategoryInfo();
							mobiCategory.setId(-111);
							mobiCategory.setName("Mobile");
							mobiCategory.setParent(0);
							mobiCategory.setSecure(false);
							mobiCategory.setMobile(false);
							mobiCategory.setMobileDesign(false);
							mobiCategory.setCuid("");
							mobiCategory.setLevel(0);
							mobiCategory.setType(2);
							mobiCategory.setFeatured(false);
							mobiCategory.setUpdateAt(updateAt);
							catInfoList.add(mobiCategory);
						}

					}

					else if (name.equalsIgnoreCase("item")) {
						String docId = "";
						// Each "item" id becomes one deleted-document entry; duplicates are kept
						// as separate entries.
						docId = parser.getAttributeValue("", "id");
						DeletedDocInfo deleteDocInfo = new DeletedDocInfo();
						deleteDocInfo.setDeleteDoc(docId);
						deletedDocInfoList.add(deleteDocInfo);

					} else if (name.equals("Result")) {
						String valid = parser.getAttributeValue("", "status");
						
						// A missing status also counts as failure; nextText reads the element's
						// text and moves the parser to its end tag before next() is called.
						if (!"success".equalsIgnoreCase(valid)) {
							errorMsg = parser.nextText();
						}
					}

					break;
				}
				// Advancing only here means every branch must break out of the switch and not
				// return early, so the loop keeps walking until END_DOCUMENT.
				eventType = parser.next();

			}
			((MobiContext) context.getApplicationContext())
			  .setInboxUnreadCount(inboxUnreadDocCount);

		} catch (XmlPullParserException e) {
			logger.e(TAG, Arrays.toString(e.getStackTrace()));
			// The message is the exception's string form, which replaces any "Result" text stored
			// earlier.
			errorMsg = e.toString();
		} catch (IOException e) {
			logger.e(TAG, "e="+e);
			errorMsg = e.toString();
		}
		return documents;
	}
}
