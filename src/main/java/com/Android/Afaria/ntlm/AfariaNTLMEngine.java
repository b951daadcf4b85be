/*
 * Adapts the NTLM message builder to the HTTP client's NTLMEngine interface. A null challenge
 * makes getResponseFor build a type 1 message, and the server's challenge makes it build a type 3
 * message. Exceptions are logged and rethrown as NTLMEngineException. One NTLM object serves every
 * call.
 */
package com.Android.Afaria.ntlm;

import android.util.Log;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class AfariaNTLMEngine implements NTLMEngine
{
 private static final String	TAG					= "Authentication";
 
 private NTLM ntlm = null;
	
	public AfariaNTLMEngine()
	{
		ntlm = new NTLM();
	}
	
	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException
	{
		String response = null;
		try {
			response = ntlm.getResponseFor(null,null,null, workstation, domain);
		} catch ( Exception e ) {
	        Log.d(TAG, e.toString());
	        throw new NTLMEngineException(e.toString(), e);
	    }
		
	    return response;
	}

	public String generateType3Msg(String username, String password, String domain, String workstation, String challenge) throws NTLMEngineException
	{
		String response = null;
		try {
			response = ntlm.getResponseFor(challenge, username, password, workstation, domain);
		} catch ( Exception e ) {
	        Log.d(TAG, e.toString());
	        throw new NTLMEngineException(e.toString(), e);
	    }
		
		return response;
	}
}
