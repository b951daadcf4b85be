/*
 * Builds the form-encoded request that logs a connection on to the server, carrying URL-encoded
 * XML credentials as its data parameter. getLoginMessage chooses the user name and password source
 * from the connection type and the saved-password flags, and it calls decryptPassword for the
 * saved or typed password. It then adds either the SUP/SMP security configuration or the cms and
 * auth attributes, followed by the device language, the locale and a phone-or-tablet source.
 */
package com.sap.mobi.server.messages;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.connections.SUP.SUPConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginMessage {
	
	
	/**
	 * decrypting the password
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws NoSuchPaddingException 
	 */
	private char[] decryptPassword(BaseConnection connDetails) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The stored value is decrypted with the per-connection seed only when the password is
		// saved both generally and for this server; otherwise the typed password is handed back.
		if(connDetails.isSavePassword() && connDetails.isSavePasswordForMS())
		{
			/*
			 * Reading Seed from Db and decrypting the saved password with it
			 */
			Context appCntxt=MobiContext.getAppContext();
			ConnectionDbAdapter connDtlsDb=new ConnectionDbAdapter(appCntxt);
			String seed = connDtlsDb.getSeed(connDetails.getId());
			connDtlsDb.close();
			return new CryptoFile(appCntxt).decryptData(Utility.toCharArray(seed),connDetails.getPwd());
		}
		else
		{
			char[] originalPassword  = connDetails.getUserEnteredPwd();
			// The connection's copy is replaced by an empty array, so the caller becomes the only
			// holder of the typed password and is left to clean it.
			connDetails.setUserEnteredPwd("".toCharArray());
			return  originalPassword;
		}
	}


	public String getLoginMessage(BOEConnection connection, FragmentActivity contextActivity) throws UnsupportedEncodingException
	{
		StringBuilder logonMessage = new StringBuilder();
		// Credentials are sent unless the connection uses SSO without also logging in with
		// credentials; that case goes to the LogonCredentials branch.
		if (!connection.isSSO() || connection.isSsoLoginWithCredentials()) {
			logonMessage.append("<OnDemandCredentialsMessage username=\"");
			/*
			 * SMP (OAuth): the additional credentials are sent when an additional user name is present
			 */
			boolean isOAuth =  ((connection.getType() == 4098) | (connection.getType() == 4099));
			// Types 4098 and 4099 that have an additional user name send that name and its
			// additional password instead of the connection's own; a null additional name falls
			// back to the else branch.
			if(isOAuth && ((SMPConnection) connection).getAdditionalUserName() != null)
			{
				SMPConnection smpConnection=(SMPConnection)connection;
				logonMessage.append(Utility
						.encodeXMLAttributeValue(smpConnection.getAdditionalUserName()));
				logonMessage.append("\" password=\"");
				logonMessage.append(Utility.encodeXMLAttributeValue(Utility
						.convertToString(smpConnection.getAdditionalAuthP())));
			} else {
				logonMessage.append(Utility
						.encodeXMLAttributeValue(connection.getUserName()));
				logonMessage.append("\" password=\"");
				char[] originalPassword = null;
				// If decryption or encoding throws, the exception is swallowed and the password
				// attribute stays empty, so the message is still built and cleanPwd is skipped.
				try {
					/*
					 * Retrieving original Password
					 */
					originalPassword = decryptPassword(connection);
					logonMessage.append(Utility
							.encodeXMLAttributeValue(Utility
									.convertToString(originalPassword)));
					/*
					 * cleaning password from memory as soon as the string is formed
					 */
					Utility.cleanPwd(originalPassword);
				} catch (Exception e) {
				}
				
				// This is the same condition as decryptPassword's else branch: unless the password
				// is saved for both, the typed password is reset to an empty array.
				if (!connection.isSavePassword()
						|| !connection.isSavePasswordForMS()) {
					connection.setUserEnteredPwd("".toCharArray());
				}
			}
		}
		else{
			logonMessage
			.append("<LogonCredentials logonViaSSO=\"true");
		}		
		
		// Tests bit 0x1000 of the value returned by getSupType; when that bit is set, a
		// SUPSecConfig attribute takes the place of cms and auth.
		if ((Utility.getSupType(connection.getType()) & 0x1000) == 4096) {
			logonMessage.append("\" SUPSecConfig=\"");
			
			/*
			 * SUP connection: its security configuration is passed
			 */
			if (connection.getType() == 4097 ) {
				// The security configuration is appended as returned, without the XML attribute
				// encoding that the user name and cms receive.
				logonMessage.append(((SUPConnection) connection).getSecurityConfig());				
			}
			/*
			 * SMP connection: its security configuration is passed
			 */
			else {
				logonMessage.append(((SMPConnection) connection).getSecurityConfig());
			}

		} else {
			logonMessage.append("\" cms=\"");
			
			logonMessage.append(Utility.encodeXMLAttributeValue(connection
					.getCms()));
			

			// auth is written only when credentials were sent, using the same condition as the top
			// of the method.
			if (!connection.isSSO() || connection.isSsoLoginWithCredentials()) {
				logonMessage.append("\" auth=\"");
				logonMessage.append(connection.getAuthentication());

			}
		}
		logonMessage.append("\" fetchSerializedSession=\"true")
		
				.append("\" lang=\"")
				.append(UIUtility.getDeviceLanguage(contextActivity))
				.append("\" locale=\"")
				.append(UIUtility.getDeviceLocale(contextActivity)).append("\" />");
		// The XML is URL-encoded as UTF-8, so <A x="1" /> becomes %3CA+x%3D%221%22+%2F%3E, giving
		// message=CredentialsMessage&requestSrc=androidphone&data=%3CA...
		return new StringBuilder().append("message=")
				.append("CredentialsMessage")
				.append("&requestSrc=")
				.append(UIUtility.isHoneycombTablet(contextActivity) ? "androidtablet": "androidphone")
				.append("&data=").append(URLEncoder.encode(logonMessage.toString(),"UTF-8"))
				.toString();
	}
	
}
