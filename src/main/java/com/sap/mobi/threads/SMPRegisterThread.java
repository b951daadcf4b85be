package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.SMP.SMPClientConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.KeyChainManager;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.smp.rest.AppSettings;
import com.sap.smp.rest.ClientConnection;
import com.sap.smp.rest.SMPClientListeners;
import com.sap.smp.rest.SMPException;
import com.sap.smp.rest.UserManager;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

public class SMPRegisterThread extends Thread implements SDMHttpChannelListeners.IMutualSSLChallengeListener,SDMHttpChannelListeners.ISSLChallengeListener,SMPClientListeners.ISMPUserRegistrationListener {
	Context context;
	boolean register;
	Handler handler;
	UserManager userManager;
	SMPConnection smpConnection;
	KeyChainManager keyChainManager;
	private static String TAG = "SMPRegisterThread";
	SDMLogger logger;
	public SMPRegisterThread(SMPConnection smpConnection, boolean register, Context context,Handler handler , KeyChainManager keyChainManager) {
		this.smpConnection = smpConnection;
		this.register = register;
		this.context = context;
		this.handler = handler;
		this.keyChainManager = keyChainManager;
		logger = SDMLogger.getInstance(context);
	}

	private void registerWithSUP() {
		try {
			SMPClientConnection smpClientConnection = SMPClientConnection.getInstance() ;
			String domain = DefaultSettingsParser.getInstance(context).getDefinedDefaultValue("feature.SMPconnection.domain");
			if(domain ==null)
				domain="default";

			SDMRequestManager request = smpClientConnection.getRequestManger(smpConnection, context);
			request.setSSLChallengeListener(this);
			request.setMutualSSLChallengeListener(this);

			ClientConnection clientConnection = new ClientConnection(context, smpConnection.getAppId(), domain, smpConnection.getSecurityConfig(), request);

			userManager = new UserManager(clientConnection);
			String conprofile = smpConnection.getSupServer();
			if (!conprofile.startsWith("http://")&& !conprofile.startsWith("https")) {
				conprofile = "http://" + conprofile;
			}
			
			HashMap<String,String> headerMap = ((MobiContext)context.getApplicationContext()).getAdditionalHeaders();
			// Additional headers from MobiContext are applied only when the map has entries; the
			// deregistration path does not set them.
			if (!headerMap.isEmpty()) {
				userManager.setHeaders(headerMap);
			}
			clientConnection.setConnectionProfile(conprofile);
			userManager.setUserRegistrationListener(this);
			// On success nothing is sent here; the outcome arrives later through
			// onAsyncRegistrationResult, which this object was registered to receive.
			userManager.registerUser(false);
		} catch(SMPException e) {
					// Message text is the mob08008 string with "SUP" replaced by "SMP". The SMP
					// error code is appended in parentheses; for other exceptions the stack trace
					// is appended instead.
					String errorMessage = context.getString(R.string.mob08008).replace("SUP", "SMP");
					bundleMessage(errorMessage + " (" + e.getErrorCode()+")", 23 );
		} catch (Exception e) {
			String errorMessage = context.getString(R.string.mob08008).replace("SUP", "SMP");
			bundleMessage(errorMessage + Arrays.toString(e.getStackTrace()), 23);
		}
	}

	private void deRegisterWithSUP() {
		try {
			SMPClientConnection smpClientConnection = SMPClientConnection.getInstance() ;
			String domain = DefaultSettingsParser.getInstance(context).getDefinedDefaultValue("feature.SMPconnection.domain");
			if(domain ==null)
				domain="default";

			SDMRequestManager request = smpClientConnection.getRequestManger(smpConnection, context);

			ClientConnection clientConnection = new ClientConnection(context, smpConnection.getAppId(), domain,  smpConnection.getSecurityConfig(), request);

			userManager = new UserManager(clientConnection);
			String conprofile = smpConnection.getSupServer();
			if (!conprofile.startsWith("http://")&& !conprofile.startsWith("https")) {
				conprofile = "http://" + conprofile;
			}
			clientConnection.setConnectionProfile(conprofile);

			// The stored application connection id is applied only when it is non-null and
			// non-empty.
			if(smpConnection.getAppConnId() !=null && !smpConnection.getAppConnId().isEmpty()) {
				clientConnection.setApplicationConnectionID(smpConnection.getAppConnId());
			}
			// The stored id is cleared and registered set to false only after deleteUser returns
			// without throwing; then 24 is sent.
			userManager.deleteUser();
			smpConnection.setAppConnId(null);
			smpConnection.setRegistered(false);
			bundleMessage(context.getResources().getString(R.string.sup_register_success), 24);
		} catch(SMPException e) {
				String errorMessage = context.getString(R.string.mob08008).replace("SUP", "SMP");
				bundleMessage(errorMessage + " (" +e.getErrorCode()+")", 25 );
		} catch (Exception e) {
			String errorMessage = context.getString(R.string.mob08008).replace("SUP", "SMP");
			bundleMessage(errorMessage + Arrays.toString(e.getStackTrace()), 25);
		}
	}

	@Override
	public void run()
	{
		super.run();
		// Looper.prepare attaches a Looper to this worker thread; Looper.loop is not called in
		// this class.
		Looper.prepare() ;
		if (register)
			registerWithSUP();
		else
			deRegisterWithSUP();
	}

	@Override
	public HttpsTrustManager.HttpsClientCertInfo getClientCertificate() {
		// Returns the first certificate of the chain for the configured alias together with its
		// private key. It returns null when there is no KeyChainManager, the chain is null or
		// empty, or the key is missing.
		String certificateAlias = smpConnection.getX509Alias();
		logger = SDMLogger.getInstance(context);

		if (keyChainManager != null) {
			X509Certificate[] certChain = keyChainManager.getCertificateChain(certificateAlias);
			PrivateKey privateKey = keyChainManager.getPrivateKey(certificateAlias);
			 if (certChain != null && certChain.length > 0 && privateKey !=  null) {
				 return new HttpsTrustManager.HttpsClientCertInfo(certChain[0], privateKey);
			 }
		}
		return null;
	}

	@Override
	public boolean isServerTrusted(X509Certificate[] chain) {
		// Do not accept server certificates that failed the platform's validation
		return false;
	}

	@Override
	public void onAsyncRegistrationResult(SMPClientListeners.ISMPUserRegistrationListener.State state, ClientConnection clientConnection, int errorCode, String errorMessage) {
		
			// Results are ignored when this thread was started for deregistration. On SUCCESS, the
			// connection id from userManager is stored and the connection is marked registered
			// before 22 is sent.
			if(register) {
				if(state == SMPClientListeners.ISMPUserRegistrationListener.State.SUCCESS) {
						String appCnnId  = userManager.getApplicationConnectionId();
						smpConnection.setAppConnId(appCnnId);
						smpConnection.setRegistered(true);
						bundleMessage(context.getResources().getString(R.string.sup_register_success), 22);
						AppSettings appSettings = new AppSettings(clientConnection);
				} else {
					// The error text and code are joined with no separator: "Timeout" and 401 give
					// "Timeout401".
					bundleMessage(errorMessage + errorCode, 23);
				}
			}
	}



	/**
	 * bundles the Message and sends the message to Handler.
	 * @param userMsg text sent with the status
	 * @param supStatus registration status code
	 */
	public void bundleMessage(String userMsg, int supStatus) {
		// Codes 23 and 25 are logged as errors under the tag MessagingClientException, and every
		// other code as info under "SUP".
		if (supStatus == 25 || supStatus == 23){
			logger.e("MessagingClientException", userMsg);
		}
		else {
			logger.i("SUP", userMsg);
		}
		// The status code and text go into the Bundle rather than Message.what, so receivers must
		// read "supStatus" from getData.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("supStatus", supStatus);
		bundle.putString("supErrMsg", userMsg);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
