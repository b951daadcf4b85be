/*
 * Sends a request body to the server and hands back the reply as a ServerResponse, over one of two
 * paths chosen from the connection details held by the application context. The SMP path queues an
 * asynchronous request on the library's request manager; the reply comes back through onSuccess or
 * onError, which fill serverResponse and post message 26 or 27 to the Handler given with the post.
 * postDataToMobServer instead opens an HttpURLConnection itself, blocks until the reply arrives
 * and leaves the result in serverResponse for getServerResponse. Both paths reuse cookies from
 * ServiceConnector, append the device language to the body, and unwrap gzip replies by peeking at
 * the first two bytes. The XC, PDF and listing setters must be called before posting because they
 * shape the request URL.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.ServerResponse;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestManager;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An instance keeps a single serverResponse and handler, while context, logger, connection details
 * and cookies are static, so later constructors and posts overwrite them for every instance.
 */
public class DownloadConnector  implements ISDMNetListener{
	
	private String		TAG = "DownloadConnector";
	/**
	 * Static, so every instance uses the context of the last one constructed; it must be a
	 * MobiContext because the constructor and post methods cast it.
	 */
	private static Context mContext;
	/**
	 * Refreshed from the application context at the start of postDataThrouSUP and
	 * postDataToMobServer; postDataThrouSMP reads it without refreshing, so it relies on one of
	 * those having run first.
	 */
	private static BaseConnection connectionDetails = null;
	private static SDMLogger sdmLogger;
	private ISDMRequestManager requestManager;
	/**
	 * Receives 26 after onSuccess and 27 after onError or a failed SMP post; postDataThrouSMP sets
	 * it, which must happen before the request manager calls back.
	 */
	private Handler threadHanlder;
	private String docId;
	/**
	 * Replaced with a new object on every post and callback, so a caller must read it after the
	 * reply it wants has arrived.
	 */
	private ServerResponse serverResponse;
	private boolean XC = false;
	private boolean isPDF = false;
	private String pdfRequest = null;
	/**
	 * Replaced with ServiceConnector's cookie list on each post.
	 */
	private static List<String> cookies = new ArrayList<String>();
	private HttpURLConnection urlconnection = null;
	private ErrorObject errorObject = new ErrorObject();
	private URL url;
	private DataOutputStream outStream;
	private String mobServer;
	private boolean isLUMXListingRequest =  false;
	//if the server trusted or not
	private boolean serverTrusted = false;
	private DocumentStatusChangeObservable docObservable;

	/* Change HostnameVerifier that checks whether the hostname is valid for the SSL session. This is used during 
	 * handshaking to verify if the server hostname matches the one in the certificate. Its the easier way of providing 
	 * blanket trust to server based on the Common Name in certificate.*/
	static final HostnameVerifier hostnameVerifier = new HostnameVerifier(){
		@Override
		public boolean verify(String hostname, SSLSession sess) {
			boolean hostnameVerificationStatus = false;
			try{
				// Takes the first certificate of the peer chain, splits its subject name at commas
				// and each part at '=', and accepts only when a part named CN equals the hostname
				// ignoring case; e.g. subject CN=srv1,O=Unit with hostname SRV1 gives true.
				X509Certificate cert = (X509Certificate)sess.getPeerCertificates()[0];
				String subject = cert.getSubjectDN().getName();
				String[] result =  subject.split(",");
				for(String cn : result){
					String hostValue[] = cn.split("=");
					if(hostValue.length>1&&hostValue[0].equals("CN"))
						hostnameVerificationStatus = hostValue[1].equalsIgnoreCase(hostname) ? true : false;
					// Stop at the first matching CN; without the break a later non-matching CN
					// part would set the status back to false.
					if(hostnameVerificationStatus)
						break;
				}
			}catch (SSLPeerUnverifiedException e) {
				sdmLogger.e("SSLPeerUnverifiedException",Arrays.toString(e.getStackTrace()));
			}catch (Exception e) {
				sdmLogger.e("Exception",Arrays.toString(e.getStackTrace()));
			}
			// Any failure reading the certificate leaves the status false, so the handshake is
			// rejected.
			return hostnameVerificationStatus;
		}
	};

	/**
	 * The cast fails for any Context that is not a MobiContext; the logger is stored here because
	 * the hostname verifier and the error paths log through this static field.
	 */
	public DownloadConnector(Context context){
		mContext = context;
		sdmLogger = SDMLogger.getInstance(mContext);
		this.docObservable =  ((MobiContext)mContext).getDocObservable();
	}

	public ServerResponse getServerResponse() {
		return serverResponse;
	}

	/**
	 * Installs a TLS socket factory whose trust manager delegates to a default manager built over
	 * the AndroidCAStore key store and records in serverTrusted whether the server chain passed.
	 * It has to run before the connection connects, since the factory is only used then; any setup
	 * failure is logged and the connection keeps its existing factory.
	 */
	private void checkHostTrusted(HttpsURLConnection mHttpsURLConnection)
	{
		try
		{

			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			// Get hold of the default trust manager
			X509TrustManager defaultTm = null;

			KeyStore ks = KeyStore.getInstance("AndroidCAStore");

			// Loading with a null stream and password fills the store from the device's installed
			// CA certificates rather than from a file.
			ks.load(null, null);

			tmf.init(ks);

			// Only the first trust manager is used; if it is not an X509TrustManager the cast
			// throws and the outer catch logs it.
			defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];

			final X509TrustManager finalDefaultTm = defaultTm;

			X509TrustManager customTm = new X509TrustManager()
			{
				@Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
				{
					try
					{
						finalDefaultTm.checkClientTrusted(chain, authType);
					}
					catch (CertificateException ce)
					{
						throw ce;
					}
				}
				@Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
				{
					try
					{
						finalDefaultTm.checkServerTrusted(chain, authType);
						// The flag is set only after the default check returns normally; a
						// rejected chain sets it false and rethrows, which aborts the handshake.
						serverTrusted =  true;
					}

					catch (Exception ce)
					{
						serverTrusted =  false;
						throw ce;
					}
				}
				@Override public X509Certificate[] getAcceptedIssuers()
				{
					return finalDefaultTm.getAcceptedIssuers();
				}
			};
			final TrustManager[] trustmanagers = new TrustManager[] { customTm };


			SSLContext context = SSLContext.getInstance("TLS");
			// No key managers are passed, so this path presents no client certificate.
			context.init(null, trustmanagers, new SecureRandom());

			SSLSocketFactory NoSSLv3Factory = context.getSocketFactory();

			mHttpsURLConnection.setSSLSocketFactory(NoSSLv3Factory);
		}
		catch (Exception e)
		{
			sdmLogger.e("ServiceConnector","e="+e);
		}

	}

	@Override
	public void onError(ISDMRequest request, ISDMResponse response,ISDMRequestStateElement element) {

		String errorTitle = "";
		// Maps the library's error code to a localized title (1 HTTP, 2 parse, 3 network, 4
		// authentication, 5 mobile client, anything else unknown); only the title reaches the
		// handler, while the HTTP status and exception are just logged.
		switch (element.getErrorCode()){
		case 4 : errorTitle = mContext.getResources().getString(R.string.sup_error_authentication);break;
		case 5 : errorTitle = mContext.getResources().getString(R.string.sup_error_mobile_client);break;
		case 3 : errorTitle = mContext.getResources().getString(R.string.sup_error_network);break;
		case 2 : errorTitle = mContext.getResources().getString(R.string.sup_error_parse);break;
		case 1 : errorTitle = mContext.getResources().getString(R.string.sup_error_HTTP);break;
		default : errorTitle= mContext.getResources().getString(R.string.sup_error_unknown);break;
		}
		serverResponse = new ServerResponse();
		int status = element.getHttpStatusCode();
		Exception ex = element.getException();
		if(ex!=null){ 
			sdmLogger.e(TAG+"SDMException",errorTitle+ex.toString()+" "+Arrays.toString(ex.getStackTrace()));
		}
		sdmLogger.e(TAG+"SDMException","HTTP Status Code : "+status);
		serverResponse.setMessage(errorTitle);
		threadHanlder.sendEmptyMessage(27);
	}

	@Override
	public void onSuccess(ISDMRequest request, ISDMResponse response) {
		try {

			int status = response.getStatusLine().getStatusCode();
			// A fresh response is built for every reply; only status 200 gets a stream, so a
			// handler receiving 26 for any other status finds neither a stream nor a message.
			serverResponse = new ServerResponse();

			if (status == HttpURLConnection.HTTP_OK) {

				InputStream in = response.getEntity().getContent();
				PushbackInputStream pb = new PushbackInputStream(in,2);
				byte[] signature = new byte[2];
				// Reads up to two bytes and pushes back exactly what was read, so the stream
				// handed on still starts at its first byte; a one-byte reply leaves a zero in the
				// second slot and an empty one returns -1 and pushes back nothing, so both fall
				// through to the plain stream.
				int count = pb.read(signature);
				if (count > 0)
					pb.unread(signature, 0, count);

				// gzip magic bytes
				if (signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b) {
					GZIPInputStream gin = new GZIPInputStream(pb);
					serverResponse.setInputStream(gin);
				}else{
					serverResponse.setInputStream(pb);
				}
			}
			threadHanlder.sendEmptyMessage(26);
		} catch (IllegalStateException e) {
			// Failures while reading the entity post 27 but leave serverResponse without a
			// message.
			sdmLogger.e("IllegalStateException", Arrays.toString(e.getStackTrace()));
			threadHanlder.sendEmptyMessage(27);
		} catch (IOException e) {
			sdmLogger.e("IOException", Arrays.toString(e.getStackTrace()));
			threadHanlder.sendEmptyMessage(27);
		} catch (Exception e) {
			sdmLogger.e("Exception", Arrays.toString(e.getStackTrace()));
			threadHanlder.sendEmptyMessage(27);
		}
	}

	/**
	 * Queues the body on the library's request manager and returns at once; the reply arrives
	 * later through onSuccess or onError on this object. The request manager is fetched from
	 * ServiceConnector on first use and kept for later posts.
	 */
	public void postDataThrouSMP(Handler handler, String body, int timeout) {
		try {
			// The device language is appended as a form field, e.g. body a=1 becomes a=1&lang=
			// followed by the language.
			String data = new StringBuilder(body).append("&lang=").append(UIUtility.getDeviceLanguage(mContext)).toString();
			this.threadHanlder = handler;
			if (requestManager == null) {
				ServiceConnector connector = ServiceConnector.getInstance(mContext,false);
				requestManager = connector.getRequestManager();
			}
			ISDMRequest request = new SDMBaseRequest();
			/* Would be accessing the headers from other connectors*/
			Map<String, String> headerRequest =  new HashMap<String, String>();
			cookies =  ServiceConnector.getInstance(mContext,false).getCookie();
			// All cookies go into one header joined by "; ", e.g. [s=1, t=2] gives s=1; t=2; a
			// null or empty list adds no Cookie header.
			if(cookies!=null&&!cookies.isEmpty()){
				StringBuilder cookieHeader = new StringBuilder();
				for(String cookie: cookies){
					if(cookieHeader.length()>0)
						cookieHeader.append("; ");
					cookieHeader.append(cookie);
				}
				headerRequest.put("Cookie", cookieHeader.toString());
			}
			// If connectionDetails is not an SMPConnection, this throws and the outer catch logs
			// it and sends 27 to the handler.
			SMPConnection connector = (SMPConnection)connectionDetails;

			headerRequest.put("Content-Type", "text/xml");
			headerRequest.put("Accept-Encoding", "gzip, deflate");
			headerRequest.put("X-SUP-APPCID",connector.getAppConnId());
			headerRequest.put("X-SUP-SC",connector.getSecurityConfig());
			DefaultSettingsParser mDefaultSettingInstance = DefaultSettingsParser.getInstance(mContext);
			final String SETTINGS_SMP_DOMAIN = "feature.SMPconnection.domain";
			String domain = mDefaultSettingInstance.getDefinedDefaultValue(SETTINGS_SMP_DOMAIN);
			// The domain header is sent only when the setting differs from default, compared
			// ignoring case.
			if(!domain.equalsIgnoreCase("default")) {	
				headerRequest.put("X-SUP-DOMAIN", domain);
			}
			request.setHeaders(headerRequest); 
			// Suffixes follow the servlet path in the order XC handler, PDF string, listing
			// handler, each only when its flag is set; the PDF string is appended as given.
			request.setRequestUrl(connector.getSupServer()+"/"+connector.getProxyName()+"/MessageHandlerServlet"+(XC?"?handler=Xcelsius":"")+(isPDF?pdfRequest:"")+(isLUMXListingRequest?"?handler=lumira&apicall=listing":""));
			request.setRequestMethod(2);
			try {
				// If encoding fails the request is still queued, only without a body.
				request.setData(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				sdmLogger.e(TAG, Arrays.toString(e1.getStackTrace()));
			}
			request.setPriority(3);
			// Registering this object as listener is what routes the reply to onSuccess or
			// onError.
			request.setListener(this);
			requestManager.makeRequest(request);
		} catch (Exception e) {
			// Any failure before the request is queued, including null connection details, yields
			// the unknown-error text in a fresh response and posts 27 on the handler argument when
			// it is non-null.
			sdmLogger.e("MessagingClientException", Arrays.toString(e.getStackTrace()));
			serverResponse = new ServerResponse();
			serverResponse.setMessage(mContext.getResources().getString(R.string.sup_error_unknown));
			if (handler != null)
				handler.sendEmptyMessage(27);
		}
	}	

	public void postDataThroughSUP(Handler handler, String body, int timeout){
	}

	public void postDataThrouSUP(Handler handler, String body, int timeout) {
		// Refreshes the static connection details and routes by type: 4097 goes to
		// postDataThroughSUP, anything else, including null details, goes to the SMP path.
		connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
		if(connectionDetails!=null && connectionDetails.getType()==4097)
			postDataThroughSUP(handler, body, timeout);
		else
			postDataThrouSMP(handler, body, timeout);
	}


	public void postDataToMobServer(String body, int timeout) {
		// Same as the three-argument form with no extra query parameters.
		postDataToMobServer(body, timeout, null);
	}

	/**
	 * Blocks the calling thread until the reply or a timeout; on return serverResponse holds
	 * either the response code and a stream or an error message.
	 */
	public void postDataToMobServer(String body, int timeout, String params) {
		if(Utility.getPerformanceInstrumentationFlag())
			Utility.startInterval("HttpRequest"+Utility.getCurrentInteractionStep(), "HttpRequest");

		connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
		serverResponse 	= 	new ServerResponse();
		OutputStreamWriter writer = null;
		try {
			String data 			= 	new StringBuilder(body).append("&lang=").append(UIUtility.getDeviceLanguage(mContext)).toString();
			// The cast assumes BOE connection details; any other type throws into the generic
			// catch.
			mobServer 				= 	((BOEConnection)connectionDetails).getMobServer();
			mobServer 				=	!mobServer.contains("https") ? (mobServer.contains("http://")?
					mobServer+"/MobileBIService/MessageHandlerServlet" : "http://"+mobServer+"/MobileBIService/MessageHandlerServlet" ) : mobServer+"/MobileBIService/MessageHandlerServlet";
					mobServer				=	XC?mobServer+"?handler=Xcelsius":mobServer;
					mobServer				=	isPDF? mobServer + pdfRequest : mobServer;
					// Query parts follow the path in the order XC handler, PDF string, params; the
					// listing flag is not used on this path.
					mobServer				=	params!=null?mobServer+"?"+params:mobServer;
					url 						= 	new URL(mobServer);
					// Plain http gets the default connection; https gets a client-certificate
					// context when ServiceConnector holds a key manager, otherwise the recording
					// trust manager plus the CN-based hostnameVerifier.
					if(!url.getProtocol().contains("https")){
						urlconnection = (HttpURLConnection)url.openConnection(); 
					}else {
						KeyManager keyManager =ServiceConnector.getInstance(mContext,false).getKeyMainager(); 
						if(keyManager != null){

							HttpsURLConnection mHttpsURLConnection = (HttpsURLConnection) url.openConnection();
							SSLContext sslContext = SSLContext.getInstance("TLS");
							// client certificate with the platform's default server trust
							sslContext.init(new KeyManager[]{keyManager}, null, new SecureRandom());
							SSLSocketFactory factory = sslContext.getSocketFactory();
							mHttpsURLConnection.setSSLSocketFactory(factory);
							urlconnection = mHttpsURLConnection;
						}else{
							HttpsURLConnection mHttpsURLConnection = (HttpsURLConnection) url.openConnection();
							checkHostTrusted(mHttpsURLConnection);
							mHttpsURLConnection.setHostnameVerifier(hostnameVerifier);
							urlconnection = mHttpsURLConnection;
						}
					}
					urlconnection.setRequestProperty("Content-Type", "text/xml");
					urlconnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
					urlconnection.setDoOutput(true); 
					cookies = ServiceConnector.getInstance(mContext,false).getCookie();

					/* Reuse the cookies of the other connectors in order to remain on the same session */
					if(cookies!=null&&!cookies.isEmpty()){
						// Each cookie goes out as its own Cookie header, with CRLF pairs turned
						// into spaces so a value cannot break the header line.
						for(String cookie : cookies){ 
							/* Strip line breaks from the cookie value*/
							cookie = cookie.replaceAll("\r\n", " ");
							urlconnection.addRequestProperty("Cookie", cookie);
						}
					}
					// The same timeout, in milliseconds, bounds connecting and each read; 0 means
					// wait without limit.
					urlconnection.setConnectTimeout(timeout);
					urlconnection.setReadTimeout(timeout);

					// Xcelsius and PDF requests send the raw UTF-8 bytes through a DataOutputStream

					if(XC ||isPDF){
						// Both branches send the same UTF-8 encoded text, only through different
						// stream types.
						byte[] datas = data.getBytes("UTF-8");
						outStream = new DataOutputStream(urlconnection.getOutputStream());
						outStream.write(datas);
						outStream.flush();
					}else{
						writer	=	new OutputStreamWriter(urlconnection.getOutputStream(),"UTF-8");  
						writer.write(data);
						writer.flush();
					}
					// The code is stored before the check so callers also see non-200 codes;
					// reading it sends the request and waits for the status line.
					serverResponse.setResponseCode(urlconnection.getResponseCode());
					if(urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK){ 
						InputStream in = urlconnection.getInputStream();
						// Same two-byte gzip peek as in onSuccess, with the same handling of short
						// or empty replies.
						PushbackInputStream pb = new PushbackInputStream(in,2);
						byte[] signature = new byte[2];
						int count = pb.read(signature);
						if (count > 0)
							pb.unread(signature, 0, count);

						// gzip magic bytes
						if (signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b) {
							GZIPInputStream gin = new GZIPInputStream(pb);
							serverResponse.setInputStream(gin);
						}else{
							serverResponse.setInputStream(pb);
						}
					}else{
						// Non-200 replies get no stream, only a message with the code, e.g. Server
						// Response : 404.
						serverResponse.setMessage("Server Response : "+urlconnection.getResponseCode());
						sdmLogger.e(TAG,serverResponse.getLogMessages(urlconnection.getResponseCode()));
					}

					// Closes the timing interval opened at entry when instrumentation is on.
					if(Utility.getPerformanceInstrumentationFlag())
						Utility.stopInterval("HttpRequest"+Utility.getCurrentInteractionStep());

		} catch (IOException e) {
			// Connection, timeout and stream failures land here with a fixed network text in both
			// serverResponse and errorObject; serverResponse was created at entry, so it is set on
			// every path.
			sdmLogger.e(TAG+" IOException ", Arrays.toString(e.getStackTrace()));
			serverResponse.setMessage("IOException: Network connectivity not available.");
			errorObject.setMessage("IOException: Network connectivity not available.");
		} catch (Exception e) {
			sdmLogger.e(TAG+" Exception ", Arrays.toString(e.getStackTrace()));
			serverResponse.setMessage("Exception:Exception has occurred");
			errorObject.setMessage("Exception:Exception has Occurred.");
		}finally{
			// writer stays null when the XC or PDF branch ran or when the failure came before the
			// write.
			Utility.closeStream(writer);
		}
	}

	public void setDocumentId(String id) {
		docId = id;
	}

	/**
	 * Read only when building the SMP URL.
	 */
	public void setIsLUMXListingRequest(boolean isLUMXListingRequest){
		this.isLUMXListingRequest = isLUMXListingRequest;
	}

	public void setPdfRequest(String request) {
		// The string is appended verbatim after the servlet path on both paths, so it has to carry
		// its own separator; isPDF stays true for this instance once set.
		pdfRequest = request;
		isPDF = true;
	}

	public void setXC(boolean value){
		// Selects both the handler query and the raw byte write path.
		XC =	value;
	}
}
