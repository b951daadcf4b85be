/*
 * Sends OAuth 1.0a requests to a remote service over HttpURLConnection and turns the replies into
 * state held by JAMHelper and into integer status messages. loginStepOne and loginStepThree run
 * the request-token and access-token exchanges. The other request methods build a PLAINTEXT-signed
 * Authorization header from the consumer keys and an access token, POST to a path under
 * helperObj.getJamURL(), read the response, and, where the reply carries data, store the parsed
 * groups, comments, profiles or followers on helperObj. Outcomes reach the receiver as a Message
 * whose Bundle carries an int under "jamstatus", posted to the plain Handler or to the JAMHandler
 * depending on the constructor used. Each request method blocks until its response is read, and
 * another thread can stop the longer ones early by calling setRunning(false) while
 * currentRunningThread holds the id that method checks.
 */
package com.sap.mobi.jam;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Utility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is utility class for JAM
 */
public class JAMUtility {

	/** LOGGER */
	private SDMLogger sdmLogger;
	
	/** Activity */
	private FragmentActivity activity;
	
	/** Handler */
	private Handler handler;

	/** Hold the current running thread id */
	private int currentRunningThread;
	
	/** To Allow and disallow running threads */
	private volatile boolean isRunning;
	
	/** OAuthClientHelper Object */
	private OAuthClientHelper oauthClientHelper = new OAuthClientHelper();

	/** Handler */
	private JAMHandler jamhandler = null;

	/** Instance of JAMHelper class */
	private JAMHelper helperObj;
	
	/** Gets JAMGroupObjects as Array*/
	private JAMGroupObject[] jamGroups;

	/** Gets commentsObjects as Array*/
	private CommentObject[] commentsObjects;

	/** TAG */
	private String TAG = "JAMUtility";
	
	/** Settings for storing auth details */
	private SharedPreferences settings = null;

	/** Creates object Utility, with activity as parameter */
	public JAMUtility(FragmentActivity act) {
		// Starts with isRunning true, so cancellation checks pass until setRunning(false) is
		// called. This constructor leaves helperObj, handler and jamhandler null, and every
		// request method reads helperObj, so the request methods throw NullPointerException on an
		// instance built here.
		isRunning = true;
		this.activity = act;
		sdmLogger = SDMLogger.getInstance(act);
		
		sdmLogger.i(TAG, "JAMUtility ..");
	}

	/** Creates object Utility, with activity, handler and JAMHelper as parameter */
	public JAMUtility(FragmentActivity act,Handler handler,JAMHelper helperObj) {
		// Sets only the plain handler, so the methods that post to jamhandler (the login steps,
		// validateAccessToken and the error path of getComments) need the third constructor
		// instead; getGroups and getFeeds fall back to this handler when jamhandler is null.
		isRunning = true;
		this.activity = act;
		this.handler = handler;
		this.helperObj = helperObj;
		sdmLogger = SDMLogger.getInstance(act);

		sdmLogger.i(TAG, "JAMUtility ..");
	}
	/** Creates object Utility, with activity, jam handler, JAMHelper as parameter*/
	public JAMUtility(FragmentActivity act, JAMHandler jamhandler, JAMHelper helperObj) {
		// Sets only jamhandler. getGroups posts both of its messages to it and getFeeds its error
		// message, but createNewGroup, getCurrentUserProfile, getFollowersOfTheGroup,
		// getProfileImages, postComment, sendInvite, uploadScreenshot and the success message of
		// getFeeds post to handler, which stays null here.
		isRunning = true;
		this.activity = act;
		this.jamhandler = jamhandler;
		this.helperObj = helperObj;
		sdmLogger = SDMLogger.getInstance(act);

		sdmLogger.i(TAG, "JAMUtility ..");
	}
	
	/**
	 * Creates HttpURLConnection for a url
	 * 
	 * @param requestUrl
	 *            The URL to connect
	 * @return The HttpUrlConnection obtained after openning a connection
	 * @throws IOException
	 *             If an error occurs
	 */
	private HttpURLConnection createConnection(URL requestUrl)
			throws IOException {

		// Opening the connection does not contact the server; the request goes out later, when a
		// caller first gets the output stream or the response code. For an https URL the result is
		// also cast to HttpsURLConnection, which only checks the type; both branches return the
		// object that openConnection produced.
		HttpURLConnection connection;
		if (requestUrl.getProtocol().equals("https")) {
			connection = (HttpsURLConnection) requestUrl.openConnection();
		} else {
			connection = (HttpURLConnection) requestUrl.openConnection();
		}
		return connection;
	}

	/** Escapes the XML special characters of a text value */
	private static String escapeXml(String value) {
		// Used on the comment text, the group name and description, and each invite address; the
		// fixed strings placed around them are inserted as they are.
		if (value == null) {
			return null;
		}
		// "&" must be replaced first. Otherwise the "&" inside the entities added later would be
		// escaped again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null value stays
		// null and is appended as the text "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/** Create Post Comment Request Body */
	private String createPostCommentRequestBody(int feedItemID, String comment){
		
		// Builds an Atom feed holding a single entry that replies to feedItemID. The feed title,
		// actor name and summary come from fixed strings, the actor id from the logged-in user,
		// and the content from the caller's comment, marked as html.
		StringBuilder requestBody = new StringBuilder();
		String authorName = "Marketing Head";
		String title = "Comment from " + authorName;
		String summary = "I have several comments";
		String contentType = "html";

		String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		requestBody.append(xmlHeader);
		String feedStartTag = "<feed xmlns=\"http://www.w3.org/2005/Atom\" " +
				"xmlns:thr=\"http://purl.org/syndication/thread/1.0\" " +
				"xmlns:activity=\"http://activitystrea.ms/spec/1.0/\">";
		requestBody.append(feedStartTag);
		String generator = "<generator uri=\"http://www.sap.com/\">SAP Constellation</generator>";
		requestBody.append(generator);
		String feedTitle = "<title>" + title + "</title>";
		requestBody.append(feedTitle);
		
		String entryStartTag = "<entry>";
		requestBody.append(entryStartTag);
		String activityActorStartTag = "<activity:actor>";
		requestBody.append(activityActorStartTag);
		String activityActorTitle = "<title>" + authorName + "</title>";
		requestBody.append(activityActorTitle);
		
		// Needs helperObj.getLoggedInUserObj() to be set already, for example by
		// getCurrentUserProfile(0); a null user object throws NullPointerException here.
		int userID = helperObj.getLoggedInUserObj().getUserID();
		String activityActorID = "<id>" + userID + "</id>";
		requestBody.append(activityActorID);
		String activityActorEndTag = "</activity:actor>";
		requestBody.append(activityActorEndTag);
		String entryTitle = "<title>" + title + "</title>";
		requestBody.append(entryTitle);
		String entrySummary = "<summary>" + summary + "</summary>";
		requestBody.append(entrySummary);
		// Only this value is escaped, so a comment such as "x & y" is sent as "x &amp; y" inside
		// the content element.
		String entryContent = "<content type=\"" + contentType + "\">" + escapeXml(comment) + "</content>";
		requestBody.append(entryContent);
		
		// Both the ref and the href end in feedItemID, so an id of 42 yields a path ending in
		// feed/item/42 and a query of stream?id=42, on a fixed host that does not depend on
		// helperObj.getJamURL().
		String threadInReplyToTag = "<thr:in-reply-to ref=\"https://integration3.cubetree.com/api/" +
				"v1/feed/item/" + feedItemID + "\"" + " type=\"application/xhtml+xml\"" +
				" href=\"https://integration3.cubetree.com/api/v1/feed/stream?id=" +
				feedItemID + "\"/>";
		requestBody.append(threadInReplyToTag);
		
		String entryEndTag = "</entry>";
		requestBody.append(entryEndTag);
		String feedEndTag = "</feed>";
		requestBody.append(feedEndTag);
		
		return requestBody.toString();
	}
	
	/**
	 * Creates the body for sending group invitation
	 * @param followerList follower e-mail addresses separated by ';'
	 * @return Send Invite Request Body
	 */
	private String createSendInviteRequestBody(String followerList){

		// String.split drops trailing empty strings, so "a;b;" yields two email elements, while
		// "a;;b" yields three with an empty one in the middle; a null list throws
		// NullPointerException.
		String[] followerArray = followerList.split(";");
		StringBuilder requestBody = new StringBuilder();
		requestBody.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		requestBody.append("<invite>");
		for (int i = 0; i < followerArray.length; i++) {
			requestBody.append("<email>");
			requestBody.append(escapeXml(followerArray[i]));
			requestBody.append("</email>");
		}
		// The invitation text is fixed; the caller chooses only the recipients.
		requestBody.append("<message>");
		requestBody.append("Come join the group");
		requestBody.append("</message>");
		requestBody.append("</invite>");
		return requestBody.toString();
	}
	
	/** Parse Token given response */
	private static String[] parseToken(String response) {
		// Reads a form-encoded token reply into a two-slot array: index 0 holds oauth_token, index
		// 1 oauth_token_secret, and a slot stays null when its key is absent. For
		// "oauth_token=t1&oauth_token_secret=s1&oauth_callback_confirmed=true" the result is
		// {"t1", "s1"}, and the third pair is ignored.
		String[] oauthTokens;
		String[] tokens = response.split("&");
		oauthTokens = new String[2];
		for (int i = 0; i < tokens.length; i++) {
			// The secret has to be tested first: "oauth_token_secret" also starts with
			// "oauth_token", so the reverse order would put the secret into slot 0.
			if (tokens[i].startsWith("oauth_token_secret")) {
				String[] cardinals = tokens[i].split("=");
				// The length check skips a pair with no value, so "oauth_token=" leaves the slot
				// null. Only the text between the first and second "=" is kept, so
				// "oauth_token=a=b" stores "a". A later pair with the same key overwrites an
				// earlier one.
				if (cardinals.length > 1)
					oauthTokens[1] = cardinals[1];
			} else if (tokens[i].startsWith("oauth_token")) {
				String[] cardinals = tokens[i].split("=");
				if (cardinals.length > 1)
					oauthTokens[0] = cardinals[1];
			}
		}
		return oauthTokens;
	}

	/** Step 1 in Login */
	private void postOAuth1aRequestTokenCall() throws IOException {
		// Step one of the login: asks for a request token and reports the result through
		// jamhandler instead of returning it. It reuses the oauthClientHelper field, so that
		// field's settings are overwritten on each call, while every other request builds a fresh
		// helper. Network and read failures propagate to loginStepOne.
		InputStream inputStream = null;
		BufferedReader reader = null;
		String request_token_url = helperObj.getJamURL() + "/oauth/request_token";
		oauthClientHelper.setHttpMethod(HttpMethod.POST);
		oauthClientHelper.setRequestUrl(new URL(request_token_url));
		oauthClientHelper.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelper.setConsumerSecret(helperObj.getConsumerSecretKey());
		// Unlike step three, this request carries the app's callback URL instead of the
		// out-of-band value.
		oauthClientHelper.setCallback(helperObj.getCallbackURL());
		oauthClientHelper.setSignatureMethod(SignatureMethod.PLAINTEXT);
		String authorizationHeader = oauthClientHelper
				.generateAuthorizationHeader();

		HttpURLConnection conn = createConnection(oauthClientHelper
				.getRequestUrl());
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Authorization", authorizationHeader);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		try {
			// Any status of 400 or more is logged with the server's error body and reported as
			// 104; every lower status is treated as success and parsed.
			if(conn.getResponseCode() >= 400){
				inputStream = conn.getErrorStream();

				StringBuilder strbuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG,strbuilder.toString());

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 104);
				msg.setData(data);
				jamhandler.sendMessage(msg);
			}else{
				inputStream = conn.getInputStream();

				StringBuilder strbuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				// Posts 101 with both tokens, either of which is null if the reply lacked that
				// key; these are the token and secret that loginStepThree takes along with the
				// verification code.
				String[] oauthToken = parseToken(strbuilder.toString());
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 101);
				data.putString("oauth_token", oauthToken[0]);
				data.putString("oauth_token_secret", oauthToken[1]);
				msg.setData(data);
				jamhandler.sendMessage(msg);
			}
		} finally {
			// Both the raw stream and its reader are closed here as well, in case a read throws
			// before the explicit close above.
			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}
	}
	/** Step 3 in Login */
	private String postOAuth3aRequestTokenCall(String oauthTokenKey,String verificationCode,String oauthTokenSecret) throws IOException {

		// Step three of the login: trades the request token and the user's verification code for
		// an access token. It returns the raw reply body, which loginStepThree parses; on a status
		// of 400 or more it throws instead of returning.
		InputStream inputStream = null;
		BufferedReader reader = null;
		StringBuilder strbuilder = null;
		String access_token_url = helperObj.getJamURL() + "/oauth/access_token";
		OAuthClientHelper oauthClientHelperStep3 = new OAuthClientHelper();
		oauthClientHelperStep3.setHttpMethod(HttpMethod.POST);
		oauthClientHelperStep3.setRequestUrl(new URL(access_token_url));
		oauthClientHelperStep3.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperStep3.setConsumerSecret(helperObj.getConsumerSecretKey());
		// The out-of-band callback and the verifier mark this as the token exchange; the request
		// token travels as an extra oauth_token header parameter added below.
		oauthClientHelperStep3.setOutOfBandCallback();
		oauthClientHelperStep3.setSignatureMethod(SignatureMethod.PLAINTEXT);
		oauthClientHelperStep3.setVerifier(verificationCode);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokenKey);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperStep3.setExtraAuthorizationHeaderParams(extraAuthParameter);

		// The header is built with the request-token secret from step one, whereas the later API
		// calls pass the access token pair.
		String headervalue = oauthClientHelperStep3.generateAuthorizationHeader(oauthTokenSecret);

		HttpURLConnection con = createConnection(oauthClientHelperStep3.getRequestUrl());

		con.setRequestMethod("POST");


		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			if(con.getResponseCode() >= 400){
				inputStream = con.getErrorStream();


				strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				sdmLogger.e(TAG, strbuilder.toString());
				// a refusal carries no tokens: loginStepThree reports it as 105
				throw new IOException(strbuilder.toString());
			}else{
				inputStream = con.getInputStream();

				strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

			}
		} finally {
			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}
		// strbuilder is always assigned on the success path before this point; the error path
		// throws, so this line is not reached with a null builder.
		return strbuilder.toString();
	}
	/** Set Profile Image */
	private void setImage(Bitmap userImage, int currentUserIndex, int loggedInUserIndex){
		// Stores one downloaded image: in the comment at currentUserIndex when that index is 0 or
		// more, and also on the logged-in user when both indexes are equal. getProfileImages
		// passes (i, i) for the logged-in user's first comment, (i, anchor) for other authors, and
		// (-1, -1) to set only the logged-in user's image. It writes to helperObj.getComments(),
		// not to an array passed by a caller.
		if(currentUserIndex >= 0)
			helperObj.getComments()[currentUserIndex].setUserImage(userImage);
		if(currentUserIndex == loggedInUserIndex){
			helperObj.getLoggedInUserObj().setUserImage(userImage);
		}
	}

	/**
	 * Helper method to generate the multipart message request
	 * 
	 * @param os
	 *            The OutputStream to send the data to
	 * @param key
	 *            The name of the form field
	 * @param fileName
	 *            The name of the file if data is sent as a file
	 * @param content_type
	 *            The type of content that is sent (eg: image/jpeg, text/plain)
	 * @param data
	 *            The input stream of the data if data is sent as file
	 * @param msgContent
	 *            The text data of the content
	 * @throws IOException
	 *             If an error occurs
	 */
	private static void writeEntity(OutputStream os, String key,
			String fileName, String content_type, InputStream data,
			String msgContent) throws IOException {
		// Writes one multipart part: the header lines, a blank line, then either the bytes of data
		// or, when data is null, the UTF-8 bytes of msgContent. It writes no boundary lines; the
		// caller places them before and after. data is closed in the finally block whether or not
		// the copy succeeds.
		try {

			StringBuffer sb = new StringBuffer();

			// For key "data", fileName "Report.jpeg" and type "image/jpeg" the header reads:
			// Content-Disposition: form-data; name="data"; filename="Report.jpeg", CRLF,
			// Content-Type: image/jpeg, CRLF, CRLF.
			sb.append("Content-Disposition: form-data");
			if (key != null) {
				sb.append("; name=\"" + key + "\"");
			}
			if (fileName != null) {
				sb.append("; filename=\"" + fileName + "\"");
			}
			sb.append("\r\n");
			if (content_type != null) {
				sb.append("Content-Type: " + content_type);
				sb.append("\r\n");
			}
			// This extra CRLF ends the part's headers; without it the receiver would read the
			// content as more header lines.
			sb.append("\r\n");

			os.write(sb.toString().getBytes(Charset.forName("UTF-8")));

			// When data is given, msgContent is ignored, so the "" passed along with the image has
			// no effect. The stream is copied in chunks of up to 64000 bytes.
			if (data != null) {
				byte[] buffer = new byte[64000];
				int i;
				while ((i = data.read(buffer)) != -1) {
					// A read that returns 0 bytes also ends the copy, not only the -1
					// end-of-stream result.
					if (i == 0) {
						break;
					}
					os.write(buffer, 0, i);
				}
			} else {
				// With neither data nor msgContent there is nothing to send, so a RuntimeException
				// is thrown; an empty string still counts as content.
				if (msgContent != null) {
					os.write(msgContent.getBytes("UTF-8"));
				} else {
					throw new RuntimeException("No content to write");
				}
			}
		} finally {
			if (data != null) {
				data.close();
			}
		}
	}

	/**
	 * Builds the XML body for a new group; name and description are escaped, and isPrivate is
	 * written by string concatenation as "true" or "false". For ("Sales", "Q&A", true) the body
	 * holds <name>Sales</name><description>Q&amp;A</description><is-private>true</is-private>
	 * inside a group element.
	 */
	public String createGroupRequestBody(String groupName, String groupDescription, boolean isPrivate){
		StringBuilder requestBody = new StringBuilder();
		String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		requestBody.append(xmlHeader);
		requestBody.append("<group>");
		String name = "<name>" + escapeXml(groupName) + "</name>";
		requestBody.append(name);
		String description = "<description>"+ escapeXml(groupDescription) + "</description>";
		requestBody.append(description);
		String privacyState = "<is-private>" + isPrivate + "</is-private>";
		requestBody.append(privacyState);
		requestBody.append("</group>");
		return requestBody.toString();
	}
	/**
	 * This method is used for creating new Group
	 * @param oauthTokens 
	 * @param groupName - name for the new group
	 * @param groupDescription - description for the new Group
	 * @param privacy - Privacy Flag for group. True - if the group is private. False - otherwise
	 * @throws IOException
	 */
	public void createNewGroup(String[] oauthTokens,String groupName, String groupDescription, boolean privacy)
			throws IOException {

		// Creates a group and reports 106 on status 200, 107 on 409 and 108 on any other status of
		// 400 or more; every remaining status posts nothing. Unlike most request methods it takes
		// the access token pair from the caller, token at index 0 and secret at index 1. The new
		// group's id, name and description are stored on helperObj through setNewGroup.
		InputStream inputStream = null;
		BufferedReader reader = null;
		String createGroupURL = helperObj.getJamURL() + "/api/v1/groups";
		OAuthClientHelper oauthClientHelperForGroups = new OAuthClientHelper();
		oauthClientHelperForGroups.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForGroups.setRequestUrl(new URL(createGroupURL));
		oauthClientHelperForGroups.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForGroups.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForGroups.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForGroups.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForGroups
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForGroups
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("Content-Type", "text/xml");
		con.setRequestProperty("accept", "text/xml");

		String postContent = createGroupRequestBody(
				groupName, groupDescription, privacy);

		OutputStream os = null;
		con.setDoOutput(true);		

		try {
			// The body must be fully written and its stream closed before getResponseCode below,
			// which completes the request and waits for the reply.
			os = con.getOutputStream(); // ----POST METHOD
			os.write(postContent.getBytes("UTF-8"));
		} finally {
			Utility.closeStream(os);
		}

		int responseCode= con.getResponseCode();
		try {
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = con.getInputStream();


				// JamResponseParser reads the reply straight from the stream, without first
				// collecting it into a string.
				GroupTypeResponse myGroup = JamResponseParser.ParserJAMGroupMessage(activity.getApplicationContext(), inputStream);
				
				//To get the newly created group ID
				JAMGroupObject grpObject = null;
				// If the parser returns null, setNewGroup receives null but 106 is still posted,
				// so a receiver of 106 may find no group stored.
				if(myGroup != null){
					grpObject = new JAMGroupObject();
					grpObject.setGrpID(myGroup.getId());
				    grpObject.setGrpName(myGroup.getName());
				    grpObject.setGrpDescription(myGroup.getDescription());
				}
				helperObj.setNewGroup(grpObject);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 106);
				msg.setData(data);
				handler.sendMessage(msg);

			} else if (responseCode == HttpURLConnection.HTTP_CONFLICT) {
				inputStream = con.getErrorStream();

				StringBuilder strbuilder1 = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line1;
				try {							        	   
					while ((line1 = reader.readLine()) != null) {
						strbuilder1.append(line1);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder1.toString());

				Message msg3 = new Message();
				Bundle data3 = new Bundle();
				data3.putInt("jamstatus", 107);
				msg3.setData(data3);
				handler.sendMessage(msg3);

			} else if (responseCode >= 400) {
				inputStream = con.getErrorStream();

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {							        	   
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				sdmLogger.e(TAG, strbuilder.toString());

				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 108);
				msg2.setData(data2);
				handler.sendMessage(msg2);
				
				sdmLogger.e(TAG, "Error in creating Group");
			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}
	/**
	 * This method is used for getting comments by Feed ID
	 * @param feedItemID - Feed Item ID
	 * @throws IOException
	 */
	public void getComments(int feedItemID) 
			throws IOException {

		// Loads the comments of one feed item with the access token pair stored on helperObj,
		// stores them on helperObj and in commentsObjects, and records feedItemID. A status of 400
		// or more posts 115 to jamhandler; success posts no message, and getFeeds, which calls
		// this method, posts 114 afterwards. Cancellation applies under id 132 and returns without
		// any message.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		// For feedItemID 42 the path becomes /api/v1/feed/42/comments under the service URL.
		String commentsURL = helperObj.getJamURL() + "/api/v1/feed/" + feedItemID + "/comments";
		OAuthClientHelper oauthClientHelperForGroups = new OAuthClientHelper();
		oauthClientHelperForGroups.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForGroups.setRequestUrl(new URL(commentsURL));
		oauthClientHelperForGroups.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForGroups.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForGroups.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForGroups.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForGroups
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForGroups
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("accept", "application/atom+xml");

		

		// Cancellation check made before getResponseCode, which is the call that sends the
		// request, so returning here avoids the network call. It fires only when
		// currentRunningThread is 132 and isRunning is false; under any other id the method keeps
		// going.
		if(getCurrentRunningThread() == 132 && !isRunning())
			return;


		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){

				inputStream = con.getErrorStream();

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 115);
				msg.setData(data);
				jamhandler.sendMessage(msg);

			}else if(responseCode == HttpURLConnection.HTTP_OK){

				inputStream = con.getInputStream();

				// Checked again before and after parsing, so a cancel that arrives during the
				// request or the parse leaves helperObj's previous comments and feed item id
				// untouched.
				if(getCurrentRunningThread() == 132 && !isRunning())
					return;
				ArrayList<CommentObject> dateList = JamResponseParser.ParserJAMCommentsMessage(activity.getApplicationContext(), inputStream);
				if(getCurrentRunningThread() == 132 && !isRunning())
					return;
				// An empty parsed list gives a zero-length array, not null.
				commentsObjects = dateList.toArray(
						new CommentObject[dateList.size()]);
				helperObj.setComments(commentsObjects);

				helperObj.setFeedItemID(feedItemID);

			}
		} finally {
			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}
	}
	
	/**
	 * This method is used for getting Comments Array
	 * @return Array of Comment Objects
	 */
	public CommentObject[] getCommentsArray(){
		// Returns the array stored by the last getComments that reached the store step, or null if
		// none has; it is the same array handed to helperObj.setComments.
		return this.commentsObjects;
	}
	/**
	 * Returns the id last set by setCurrentRunningThread, 0 until then. The request methods
	 * compare it with their own fixed value (112, 132, 133, 136 or 139) and stop early only when
	 * it matches and isRunning is false.
	 */
	public int getCurrentRunningThread(){
		return currentRunningThread;
	}

	/**
	 * This Method is used for getting current users profile.
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	public void getCurrentUserProfile(int userID) 
			throws IOException, JSONException {

		// Fetches a member profile as JSON. With userID above 0 it loads that member and stores
		// the result as the clicked profile; with 0 or less it loads the caller's own profile and
		// stores it as the logged-in user. In both cases it then downloads the full-size photo,
		// attaches it and posts 130; a status of 400 or more posts 131 instead. Cancellation
		// applies under id 139.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		String profileURL = helperObj.getJamURL() + "/api/v1/members";
		// For userID 57 the path becomes /api/v1/members/57; 0 or a negative id leaves it as
		// /api/v1/members.
		if (userID > 0) {
			profileURL +="/" + userID;
		}
		OAuthClientHelper oauthClientHelperForGroups = new OAuthClientHelper();
		oauthClientHelperForGroups.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForGroups.setRequestUrl(new URL(profileURL));
		oauthClientHelperForGroups.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForGroups.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForGroups.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForGroups.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForGroups
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForGroups
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		
		if(getCurrentRunningThread() == 139 && !isRunning())
			return;

		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){
				inputStream = con.getErrorStream();

				// 131 is posted before the error body is read, so the receiver may act on it while
				// this thread is still reading and logging.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 131);
				msg.setData(data);
				handler.sendMessage(msg);
				
				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK) {

				inputStream = con.getInputStream();


				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				String strResponse = strbuilder.toString();

				JSONObject jsonResponseObj =  new JSONObject(strResponse);

				UserProfileObject profile = new UserProfileObject();
				if(getCurrentRunningThread() == 139 && !isRunning())
					return;
				// Each getInt or getString throws JSONException when its key is missing, and that
				// exception leaves the method before any profile is stored or any message is
				// posted.
				profile.setUserID(jsonResponseObj.getInt("profile-id"));
				profile.setFirstName(jsonResponseObj.getString("first-name"));
				profile.setLastName(jsonResponseObj.getString("last-name"));
				profile.setCompanyName(jsonResponseObj.getString("company-name"));

				// Only the first entry of email-addresses is kept; an empty array throws
				// JSONException.
				profile.setEmailAddress(jsonResponseObj.getJSONArray("email-addresses").getJSONObject(0).getString("address"));
				int phoneNumberLength = jsonResponseObj.getJSONArray("phone-numbers").length();
				// Entries are matched by their exact location label Work, Home or Mobile; other
				// labels are skipped, and a later entry with the same label overwrites an earlier
				// one. For [{location: Mobile, number: 1}, {location: Fax, number: 2}] only the
				// mobile number is set.
				for(int i = 0; i < phoneNumberLength; i++){
					String currentPhoneNumberLocation = jsonResponseObj.getJSONArray("phone-numbers").getJSONObject(i).getString("location");
					if(currentPhoneNumberLocation.equals("Work"))
						profile.setWorkNumber(jsonResponseObj.getJSONArray("phone-numbers").getJSONObject(i).getString("number"));
					else if(currentPhoneNumberLocation.equals("Home"))
						profile.setHomeNumber(jsonResponseObj.getJSONArray("phone-numbers").getJSONObject(i).getString("number"));
					else if(currentPhoneNumberLocation.equals("Mobile"))
						profile.setMobileNumber(jsonResponseObj.getJSONArray("phone-numbers").getJSONObject(i).getString("number")); 
				}
				if(userID > 0){
					helperObj.setClickedUserProfileObject(profile);
				}
				else{
					helperObj.setLoggedInUserObj(profile);
				}
				if(getCurrentRunningThread() == 139 && !isRunning())
					return;
				Bitmap userThumbnail = null;
				// The own-profile case takes the id from the parsed profile-id, since no id was
				// passed in; the other case reuses the given userID. The returned bitmap is
				// assigned right away, and a null bitmap from a failed or undecodable download is
				// stored as it is.
				if(userID <= 0){
					userThumbnail = getProfileImagesFromServer(profile.getUserID(), -1, -1, true);
					helperObj.getLoggedInUserObj().setUserImage(userThumbnail);
				}
				else{
					userThumbnail = getProfileImagesFromServer(userID, 1, -1, true);
					helperObj.getClickedUserProfileObject().setUserImage(userThumbnail);
				}

				// send message to signal completion
				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 130);
				msg2.setData(data2);
				handler.sendMessage(msg2);

			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}
	/**
	 * This Method is used to fetch all the feeds for the selected group
	 * 
	 * @param groupId The group ID to be used to fetch the feeds
	 * @throws IOException
	 * @throws JSONException
	 */
	public void getFeeds(int groupId)
			throws IOException, JSONException {

		// Lists the feed of one group, picks one item from it and loads that item's comments
		// through getComments, then posts 114 with the group id to handler. A status of 400 or
		// more posts 115 to jamhandler, or to handler when jamhandler is null. Cancellation
		// applies under id 132, the same id that getComments checks.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		String profileURL = helperObj.getJamURL() + "/api/v1/feed/list";
		// The group is named through the feed_ref query parameter, a tag URI that ends in groupId.
		profileURL +="?feed_type=group&feed_ref=tag:www.cubetree.com,2009:/groups/"+groupId;

		OAuthClientHelper oauthClientHelperForGroups = new OAuthClientHelper();
		oauthClientHelperForGroups.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForGroups.setRequestUrl(new URL(profileURL));
		oauthClientHelperForGroups.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForGroups.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForGroups.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForGroups.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForGroups
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForGroups
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);

		if(getCurrentRunningThread() == 132 && !isRunning()){
			return;
		}

		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){
				inputStream = con.getErrorStream();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 115);
				msg.setData(data);
				if(jamhandler != null)
					jamhandler.sendMessage(msg);
				else
					handler.sendMessage(msg);

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK) {

				inputStream = con.getInputStream();



				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				String strResponse = strbuilder.toString();

				JSONArray jsonResponseArray =  new JSONArray(strResponse);

				int jsonArrayLength = jsonResponseArray.length();
				int desiredObjectID = 0;

				// Choice of item: a one-element list uses that element whatever its type;
				// otherwise the first element whose type is comment wins, and if none does, or the
				// chosen one has id 0, the last element is used. For [status 5, comment 9, comment
				// 12] the id is 9; for [status 5, like 7] it is 7.
				if(jsonArrayLength == 1){
					JSONObject firstObject = (JSONObject) jsonResponseArray.get(0);
					desiredObjectID = firstObject.getInt("id");
				}
				else{
					for(int i = 0 ; i < jsonArrayLength; i++){
						JSONObject currentObject = (JSONObject) jsonResponseArray.get(i);
						if(currentObject.getString("type").equals("comment")){
							desiredObjectID = currentObject.getInt("id");
							break;
						}
					}
					if(desiredObjectID == 0){
						JSONObject lastObject = (JSONObject) jsonResponseArray.get(jsonArrayLength - 1);
						desiredObjectID = lastObject.getInt("id"); 
					}
				}
				if(getCurrentRunningThread() == 132 && !isRunning())
					return;
				// An item id of 0 or less is not looked up, but 114 is still posted below.
				if(desiredObjectID > 0 ){
					if(getCurrentRunningThread() == 132 && !isRunning())
						return;
					getComments(desiredObjectID);
				}
				// send message to signal completion
				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 114);
				data2.putInt("groupid",groupId);
				msg2.setData(data2);
				handler.sendMessage(msg2);
			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}

	/**
	 * This Method is used to get the followers of the group
	 * 
	 * @param groupid
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	public void getFollowersOfTheGroup(int groupid)
			throws IOException, JSONException {

		// Reads the e-mail address of each follower of groupid, stores them on helperObj in reply
		// order and posts 122; a status of 400 or more posts 123 before the error body is read.
		// Cancellation applies under id 136 and is checked once, before the request.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		String followersURL = helperObj.getJamURL() + "/api/v1/groups/" + groupid + "/followers";
		OAuthClientHelper oauthClientHelperForGroups = new OAuthClientHelper();
		oauthClientHelperForGroups.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForGroups.setRequestUrl(new URL(followersURL));
		oauthClientHelperForGroups.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForGroups.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForGroups.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForGroups.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForGroups
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForGroups
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		if(getCurrentRunningThread() == 136 && !isRunning())
			return;

		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){

				inputStream = con.getErrorStream();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 123);
				msg.setData(data);
				handler.sendMessage(msg);


				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK){

				inputStream = con.getInputStream();



				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				String strResponse = strbuilder.toString();

				JSONArray jsonResponseArray =  new JSONArray(strResponse);

				int jsonArrayLength = jsonResponseArray.length();

				// One slot per follower; an entry without an email key throws JSONException, and
				// then nothing is stored.
				String[] followerList = new String[jsonArrayLength];
				for (int i = 0; i < jsonArrayLength;i++){
					JSONObject currentObject = jsonResponseArray.getJSONObject(i);
					followerList[i] = new String(currentObject.getString("email"));
				}

				helperObj.setGroupFollowers(followerList);
				// send message to signal completion
				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 122);
				msg2.setData(data2);
				handler.sendMessage(msg2);

			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}

	/**
	 * This Method is used to fetch all the groups that current user belongs to.
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	public void getGroups() 
			throws IOException, JSONException {

		// Loads the member's groups, keeps only those whose description ends with
		// helperObj.getDocumentCUID(), stores them on helperObj and in jamGroups, and posts 110; a
		// status of 400 or more posts 111. Both messages go to jamhandler when it is set,
		// otherwise to handler. Cancellation applies under id 112.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		String groupsURL = helperObj.getJamURL() + "/api/v1/members/groups";
		OAuthClientHelper oauthClientHelperForGroups = new OAuthClientHelper();
		oauthClientHelperForGroups.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForGroups.setRequestUrl(new URL(groupsURL));
		oauthClientHelperForGroups.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForGroups.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForGroups.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForGroups.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForGroups
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForGroups
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		if(getCurrentRunningThread() == 112 && !isRunning())
			return;


		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){

				inputStream = con.getErrorStream();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 111);
				msg.setData(data);
				if(jamhandler != null)
					jamhandler.sendMessage(msg);
				else
					handler.sendMessage(msg);


				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK){

				inputStream = con.getInputStream();



				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				// This check after reading lets a cancel skip parsing, leaving helperObj's groups
				// as they were.
				if(getCurrentRunningThread() == 112 && !isRunning())
					return;
				String strResponse = strbuilder.toString();

				JSONArray jsonResponseArray =  new JSONArray(strResponse);

				int jsonArrayLength = jsonResponseArray.length();

				// If a cancel returns at the check below, jamGroups is left as this array of nulls
				// sized to the full reply, and getGroupsArray returns it.
				jamGroups = new JAMGroupObject[jsonArrayLength];
				List<JAMGroupObject> dateList = new ArrayList<JAMGroupObject>();
				for(int i=0;i<jsonArrayLength;i++){
					// With a document id of "X1", a group described as "Budget review X1" is kept
					// and one described as "X1 notes" is skipped; a group without a description
					// key throws JSONException.
					if(!jsonResponseArray.getJSONObject(i).getString("description").endsWith(helperObj.getDocumentCUID()))
						continue;
					JAMGroupObject obj = new JAMGroupObject();
					obj.setGrpID(jsonResponseArray.getJSONObject(i).getInt("id"));
					obj.setGrpName(jsonResponseArray.getJSONObject(i).getString("name"));
					obj.setGrpDescription(jsonResponseArray.getJSONObject(i).getString("description"));
					dateList.add(obj);
				}
				if(getCurrentRunningThread() == 112 && !isRunning())
					return;
				// The filtered list replaces the placeholder, so the array length is the number of
				// matching groups, possibly 0.
				jamGroups = dateList.toArray(
						new JAMGroupObject[dateList.size()]);
				helperObj.setGroups(jamGroups);

				// send message to signal completion
				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 110);
				msg2.setData(data2);
				if(jamhandler != null)
					jamhandler.sendMessage(msg2);
				else
					handler.sendMessage(msg2);
			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}

	/**
	 * This method is used for getting all groups in the user 
	 * @return Array of JAMGroupObjects
	 */
	public JAMGroupObject[] getGroupsArray(){
		// Returns the array from the last getGroups that got past parsing, or null if no call has
		// reached that point.
		return this.jamGroups;
	}

	/**
	 * This method is used for fetching user profiles for comments list .
	 * Checks if any of the user id is duplicate and assigns the corresponding duplicate user Image
	 * 
	 * @throws IOException
	 */
	public void getProfileImages(CommentObject[] commentObjects)
			throws IOException {
		// Attaches a thumbnail to each comment's author and to the logged-in user, reusing an
		// earlier image for a repeated author, then posts 116 to handler. For authors [7, 3, 7]
		// with logged-in user 3, comment 0 downloads user 7, comment 1 downloads user 3 and also
		// sets the logged-in image, and comment 2 reuses comment 0's image, so two requests are
		// made. With a null array only the logged-in user's thumbnail is fetched.
		boolean isProfilePresent = false;
		boolean isLoggedInUserImageSet = false;
		int lastLoggedInUserAnchor = -1;
		if(commentObjects != null){
			for (int i = 0; i < commentObjects.length; i++ ){
				isProfilePresent = false;
				// Looks back over earlier comments for the same user id with an image already set.
				// A match is found only when setImage wrote to these same objects, that is when
				// the array passed in is helperObj.getComments(), and only when the earlier
				// download succeeded, since a null image does not count.
				for(int j = 0; j < i; j++){
					if((commentObjects[j].getUserID() == commentObjects[i].getUserID())&&(commentObjects[j].getUserImage() != null)){
						commentObjects[i].setUserImage(commentObjects[j].getUserImage());
						// A reused image for the logged-in user also sets the user object's image
						// and rules out a later separate download for that user.
						if(commentObjects[i].getUserID() == helperObj.getLoggedInUserObj().getUserID()){
							helperObj.getLoggedInUserObj().setUserImage(commentObjects[j].getUserImage());
							isLoggedInUserImageSet = true;
						}
						isProfilePresent = true;
						break;
					}
				}
				if(!isProfilePresent){
					// The logged-in user's first comment without a reusable image is downloaded
					// with both indexes equal, so setImage sets the comment and the user object at
					// once; lastLoggedInUserAnchor then keeps that index.
					// helperObj.getLoggedInUserObj() must be non-null here.
					if(commentObjects[i].getUserID() == helperObj.getLoggedInUserObj().getUserID() && !isLoggedInUserImageSet){
						Bitmap userProfile = getProfileImagesFromServer(commentObjects[i].getUserID(), i, i, false);
						setImage(userProfile, i, i);
						lastLoggedInUserAnchor = i;
						isLoggedInUserImageSet = true;
					}
					else{
						// Other authors pass the anchor as the second index; the anchor is -1 or
						// an earlier index and so never equals i, which means only the comment
						// gets this image.
						Bitmap userProfile = getProfileImagesFromServer(commentObjects[i].getUserID(), i, lastLoggedInUserAnchor, false);
						setImage(userProfile, i, lastLoggedInUserAnchor);
					}
				}
			}
			// If no comment in the array was by the logged-in user, (-1, -1) makes setImage skip
			// the comments and set only the user object.
			if(!isLoggedInUserImageSet){
				Bitmap userProfile = getProfileImagesFromServer(helperObj.getLoggedInUserObj().getUserID(), -1, -1, false);
				setImage(userProfile, -1, -1);
			} 
		}
		else{
			Bitmap userProfile = getProfileImagesFromServer(helperObj.getLoggedInUserObj().getUserID(), -1, -1, false);
			setImage(userProfile, -1, -1);
		}
		// send message to signal completion
		Message msg2 = new Message();
		Bundle data2 = new Bundle();
		// 116 is posted whatever each download returned; only an exception thrown by a request
		// stops it.
		data2.putInt("jamstatus", 116);
		msg2.setData(data2);
		handler.sendMessage(msg2);
	}
	/**
	 * This Method is used to fetch a user's profile image, the full view or the thumbnail
	 * 
	 * @throws IOException
	 */
	public Bitmap getProfileImagesFromServer(int userID, int currentUserIndex, int loggedInUserIndex,boolean isFullView) 
			throws IOException {

		// Downloads one member photo with the stored access token and decodes it into a Bitmap:
		// the full-size image when isFullView is true, otherwise the thumbnail. It returns null
		// for a status of 400 or more, for any other status except 200, and when the bytes cannot
		// be decoded; callers store that null as the image.
		String[] oauthTokens = null;
		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();
		InputStream inputStream = null;
		BufferedReader reader = null;
		String userImageURL;
		// For userID 57 the path is /api/v1/members/57/photos/view or
		// /api/v1/members/57/photos/thumb.
		if(isFullView){
			userImageURL = helperObj.getJamURL() + "/api/v1/members/" + userID + "/photos/view";
		}else{
			userImageURL = helperObj.getJamURL() + "/api/v1/members/" + userID + "/photos/thumb";
		}

		OAuthClientHelper oauthClientHelperForProfileImageURL = new OAuthClientHelper();
		oauthClientHelperForProfileImageURL.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForProfileImageURL.setRequestUrl(new URL(userImageURL));
		oauthClientHelperForProfileImageURL.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForProfileImageURL.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForProfileImageURL.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForProfileImageURL.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForProfileImageURL
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForProfileImageURL
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		Bitmap userProfileImageBitmap = null;
		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){

				inputStream = con.getErrorStream();

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK){

				inputStream = con.getInputStream();

				// BitmapFactory reads straight from the response stream and returns null for data
				// it cannot decode.
				userProfileImageBitmap = BitmapFactory.decodeStream(inputStream);

			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}
		return userProfileImageBitmap;
	}
	/**
	 * Checks whether running is allowed
	 * 
	 * @return True, if running is allowed, false otherwise
	 */
	public boolean isRunning() {
		// Read by the request methods at their cancellation points; the field is volatile, so a
		// value set from another thread is seen here.
		return isRunning;
	}

	/**
	 * This method is used to get JAM authorization using OAuth
	 * 
	 */
	public void loginStepOne() {
		// Wraps step one so that checked and runtime exceptions from it are logged and reported to
		// jamhandler as 104, the same status the step itself posts for a 400+ reply.
		try {
			postOAuth1aRequestTokenCall();
		} catch (Exception e) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("jamstatus", 104);
			msg.setData(data);
			jamhandler.sendMessage(msg);
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}
/**
 * This method is used to get JAM login credentials using OAuth, this is the step-3 
 * 
 * @param oauth_token Variable to hold oauthTokenKey
 * @param verificationCode Variable to hold verificationCode
 * @param oauth_token_secret Variable to hold oauth token secret
 */
	public void loginStepThree(String oauth_token, String verificationCode, String oauth_token_secret) {
		// Runs step three and parses its reply with parseToken, posting 103 with the access token
		// and secret under the keys oauth_token and oauth_token_secret. A key missing from the
		// reply gives a null value, not an error.
		try {
			String responceTokenVerifier = postOAuth3aRequestTokenCall(
					oauth_token, verificationCode,
					oauth_token_secret);
			String[] oauthTokens = parseToken(responceTokenVerifier);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("jamstatus", 103);
			data.putString("oauth_token", oauthTokens[0]);
			data.putString("oauth_token_secret", oauthTokens[1]);
			msg.setData(data);
			jamhandler.sendMessage(msg);
		} catch (Exception e) {
			// Every exception, including the one thrown for a 400+ reply, ends here as 105; the
			// stack trace is logged, the exception message is not.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("jamstatus", 105);
			msg.setData(data);
			jamhandler.sendMessage(msg);
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}
	/**
	 * This method is used to post new comment to JAM Server
	 * @param feedItemID Variable to hold feedItemID
	 * @param Comment Variable to hold Comment
	 * @throws IOException
	 */
	public void postComment(int feedItemID, String Comment)
			throws IOException {

		// Posts a reply to feed item feedItemID with the stored access token pair and the Atom
		// body from createPostCommentRequestBody. It posts 119 to handler only for status 200 and
		// 118 for 400 or more; any other status, such as 201, posts nothing.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		String postCommentURL = helperObj.getJamURL() + "/api/v1/feed/post";
		OAuthClientHelper oauthClientHelper = new OAuthClientHelper();
		oauthClientHelper.setHttpMethod(HttpMethod.POST);
		oauthClientHelper.setRequestUrl(new URL(postCommentURL));
		oauthClientHelper.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelper.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelper.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelper.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelper
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelper
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("accept", "application/atom+xml");
		con.setRequestProperty("Content-Type", "application/atom+xml");

		String postContent = createPostCommentRequestBody(feedItemID, Comment);

		OutputStream os = null;
		con.setDoOutput(true);		

		try {
			os = con.getOutputStream(); // ----POST METHOD
			os.write(postContent.getBytes("UTF-8"));
		} finally {
			Utility.closeStream(os);
		}

		int responseCode = 0;
		try {
			responseCode = con.getResponseCode();
			if(responseCode >= 400){

				inputStream = con.getErrorStream();

				// 118 is posted before the error body is read and logged.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 118);
				msg.setData(data);
				handler.sendMessage(msg);

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK){

				inputStream = con.getInputStream();



				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				// The success body is read to the end but its content is not used.
				reader.close();

				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 119);
				msg2.setData(data2);
				handler.sendMessage(msg2);
			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader); 
		}

	}
	/**
	 * This method is used to send invitation to emails for Account
	 * @param oauthTokens Variable of String Array, which contains oauthToken and oauthTokenSecret
	 * @param groupid Variable to hold groupid
	 * @param followerList Variable to hold follower email address as list
	 * @throws IOException
	 */
	public void sendInvite(String[] oauthTokens, int groupid, String followerList)
			throws IOException {
		// Invites the ';'-separated addresses in followerList to group groupid, using the token
		// pair passed in, token at index 0 and secret at index 1. Any status below 400 counts as
		// success and posts 127; 400 or more logs the error body and posts 128.
		InputStream inputStream = null;
		BufferedReader reader = null;
		String sendInviteURL = helperObj.getJamURL() + "/api/v1/groups/" + groupid + "/invite";
		OAuthClientHelper oauthClientHelperForInvite = new OAuthClientHelper();
		oauthClientHelperForInvite.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForInvite.setRequestUrl(new URL(sendInviteURL));
		oauthClientHelperForInvite.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForInvite.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForInvite.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String, String> oauth_token_extra_parameter = new Pair<String, String>(
				"oauth_token", oauthTokens[0]);
		List<Pair<String, String>> extraAuthParameter = new ArrayList<Pair<String, String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForInvite.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForInvite
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForInvite
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("Content-Type", "text/xml");
		con.setRequestProperty("accept", "text/xml");

		String postContent = createSendInviteRequestBody(followerList);

		OutputStream os = null;
		con.setDoOutput(true);		

		try {
			os = con.getOutputStream(); // ----POST METHOD
			os.write(postContent.getBytes("UTF-8"));
		} finally {
			Utility.closeStream(os);
		}

		try {
			int responseCode = con.getResponseCode();
			if(responseCode >= 400){

				inputStream = con.getErrorStream();
				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {							        	   
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 128);
				msg2.setData(data2);
				handler.sendMessage(msg2);

			}else{
				// The success reply is opened so the finally block can close it; its body is not
				// read.
				inputStream = con.getInputStream();

				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 127);
				msg2.setData(data2);
				handler.sendMessage(msg2);




			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}
	}
/**
 * This method is used for setting the id of the current running thread
 * @param currentRunningThread Variable to hold the thread id
 */
	public void setCurrentRunningThread(int currentRunningThread){
		// A request method stops early only when this value equals the id it checks and isRunning
		// is false.
		this.currentRunningThread = currentRunningThread;
	}
	/**
	 * Sets whether running is allowed
	 * 
	 * @param isRun to register the running status
	 */
	public void setRunning(boolean isRun) {
		// setRunning(false) stops the method whose id matches currentRunningThread at its next
		// check; a method already past its last check runs to the end. Only the constructors and
		// this setter write the flag.
		this.isRunning = isRun;
	}
	/**
	 * This method is used to upload screenshot to groups
	 * @param groupId Variable for holding groupid
	 * @param message Variable which holds messages
	 * @throws IOException
	 */
	public void uploadScreenshot(int groupId, String message) throws IOException {
		// Uploads the file BI.jpeg from a "shared" folder under getFilesDir(), with message as a
		// second form field, to the photo feed of groupId. It posts 125 on status 200 and 126 on
		// 400 or more, and checks cancellation under id 133 before connecting and again after the
		// body is written.
		InputStream inputStream = null;
		BufferedReader reader = null;
		String sendScreenshotToGroupURL = helperObj.getJamURL() + "/api/v1/feed/photo?group_id=" + groupId;
		String[] oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();
		OAuthClientHelper oauthClientHelperForScreenshot = new OAuthClientHelper();
		oauthClientHelperForScreenshot.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForScreenshot.setRequestUrl(new URL(sendScreenshotToGroupURL));
		oauthClientHelperForScreenshot.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForScreenshot.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForScreenshot.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String, String> oauth_token_extra_parameter = new Pair<String, String>(
				"oauth_token", oauthTokens[0]);
		List<Pair<String, String>> extraAuthParameter = new ArrayList<Pair<String, String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForScreenshot.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForScreenshot
				.generateAuthorizationHeader(oauthTokens);

		
		
		String twoHyphens = "--";
		// The boundary is the current time in milliseconds, and the same string goes into the
		// Content-Type header and into the separator lines of the body.
		String boundary = Long.toString(System.currentTimeMillis());
		String lineEnd = "\r\n";

		if(getCurrentRunningThread() == 133 && !isRunning())
			return;
		
		HttpURLConnection con = createConnection(oauthClientHelperForScreenshot
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("accept", "*/*");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);

		OutputStream outputStream = null;
		BufferedOutputStream out = null;
		FileInputStream imageFileInputStream = null;
		try {
			// The folder is created if missing, but a missing BI.jpeg still makes FileInputStream
			// throw FileNotFoundException before anything is sent.
			File imagePath = new File(
					activity.getApplicationContext().getFilesDir(), "shared");

			if (!imagePath.exists())
			{
				imagePath.mkdir();
			}
			File imageFile = new File(imagePath, "BI.jpeg");
			imageFileInputStream = new FileInputStream(imageFile);

			outputStream = con.getOutputStream();
			out = new BufferedOutputStream(outputStream);
			// With boundary B, part1 is --B followed by CRLF and ending is --B-- followed by CRLF;
			// a multipart body closes with the boundary plus two trailing hyphens.
			String part1 = (new StringBuilder()).append(twoHyphens).append(
					boundary).append(lineEnd).toString();
			String ending = (new StringBuilder()).append(twoHyphens).append(
					boundary).append(twoHyphens).append(lineEnd).toString();

			// The file name sent to the server comes from the document name, not from BI.jpeg; a
			// document named Report gives Report.jpeg.
			String fileName = helperObj.getDocumentName()
					+ ".jpeg";
			String content_type = "image/jpeg";

			out.write(part1.getBytes("UTF-8"));

			writeEntity(out, "data", fileName, content_type,
					imageFileInputStream, "");

			// Each part's content needs a CRLF before the next boundary line, so the full body
			// reads: --B, the data part's headers and image bytes, CRLF, --B, the message part's
			// headers and text, CRLF, --B--.
			out.write(lineEnd.getBytes("UTF-8"));
			out.write(part1.getBytes("UTF-8"));

			String Message = message;

			// A text field named message with no file name or content type; a null message makes
			// writeEntity throw RuntimeException.
			writeEntity(out, "message", null, null, null, Message);

			out.write(lineEnd.getBytes("UTF-8"));
			out.write(ending.getBytes("UTF-8"));

		} finally {

			// The buffered stream has to be flushed and closed so every byte reaches the
			// connection before the response is requested. An IOException during this cleanup is
			// only logged, and the method goes on to read the response.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				Utility.closeStream(imageFileInputStream);
			} catch (IOException e) {
				sdmLogger.e(TAG,
						Arrays.toString(e.getStackTrace()));
			}
		}
		// A cancel here returns without reading the response, so neither 125 nor 126 is posted.
		if(getCurrentRunningThread() == 133 && !isRunning())
			return;
		try {
			int responseCode = 0;
			StringBuilder strbuilder = new StringBuilder();
			responseCode = con.getResponseCode();
			if(responseCode >= 400){
				inputStream = con.getErrorStream();
				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {							        	   
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 126);
				msg.setData(data);
				handler.sendMessage(msg);

				sdmLogger.e(TAG, strbuilder.toString());
			}else if (responseCode == HttpURLConnection.HTTP_OK){
				// Only status 200 posts 125; any other status below 400 posts nothing.
				inputStream = con.getInputStream();
				Message msg2 = new Message();
				Bundle data2 = new Bundle();
				data2.putInt("jamstatus", 125);
				msg2.setData(data2);
				handler.sendMessage(msg2);
			}


		} finally {

			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}

	/**
	 * This method is used to validate access token
	 * 
	 * @throws IOException
	 */
	public void validateAccessToken() throws IOException {

		// Checks the stored access token pair against the test-request endpoint and reports 97 on
		// status 200 or 98 on 400 and above to jamhandler; other statuses post nothing.
		String[] oauthTokens = null;

		oauthTokens = new String[2];
		oauthTokens[0] = helperObj.getAccessToken();
		oauthTokens[1] = helperObj.getAccessTokenSecret();


		InputStream inputStream = null;
		BufferedReader reader = null;
		String validateAccessURL = helperObj.getJamURL() + "/oauth/test_request";
		OAuthClientHelper oauthClientHelperForValidating = new OAuthClientHelper();
		oauthClientHelperForValidating.setHttpMethod(HttpMethod.POST);
		oauthClientHelperForValidating.setRequestUrl(new URL(validateAccessURL));
		oauthClientHelperForValidating.setConsumerKey(helperObj.getConsumerKey());
		oauthClientHelperForValidating.setConsumerSecret(helperObj.getConsumerSecretKey());
		oauthClientHelperForValidating.setSignatureMethod(SignatureMethod.PLAINTEXT);
		Pair<String,String> oauth_token_extra_parameter = new Pair<String,String>("oauth_token",oauthTokens[0]);
		List<Pair<String,String>> extraAuthParameter = new ArrayList<Pair<String,String>>();
		extraAuthParameter.add(oauth_token_extra_parameter);

		oauthClientHelperForValidating.setExtraAuthorizationHeaderParams(extraAuthParameter);

		String headervalue = oauthClientHelperForValidating
				.generateAuthorizationHeader(oauthTokens);

		HttpURLConnection con = createConnection(oauthClientHelperForValidating
				.getRequestUrl());

		con.setRequestMethod("POST");

		con.setRequestProperty("Authorization", headervalue);
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		// The response code is read outside the try, so a failure while sending propagates to the
		// caller with no status posted.
		int responseCode = con.getResponseCode();
		try {
			if(responseCode >= 400){
				inputStream = con.getErrorStream();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 98);
				msg.setData(data);
				jamhandler.sendMessage(msg);

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {							        	   
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();
				sdmLogger.e(TAG, strbuilder.toString());

			}else if(responseCode == HttpURLConnection.HTTP_OK){
				inputStream = con.getInputStream();

				StringBuilder strbuilder = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						strbuilder.append(line);
					}
				} catch (IOException e) {
					throw e;
				}

				reader.close();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("jamstatus", 97);
				msg.setData(data);
				jamhandler.sendMessage(msg);
			}
		} finally {


			Utility.closeStream(inputStream);
			Utility.closeStream(reader);
		}

	}


}
