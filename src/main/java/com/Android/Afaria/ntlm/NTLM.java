/*
 * Builds the Base64 strings for NTLM type 1 and type 3 messages, and reads the nonce and target
 * information out of a type 2 message. Each builder sizes a byte array with prepareResponse,
 * appends fields with addByte and addBytes, which advance currentPosition, and encodes the filled
 * part with getResponse. The buffer and position are fields, so one instance builds one message at
 * a time. getResponseFor picks the message type: with no challenge it builds type 1; otherwise it
 * parses the challenge and builds an NTLMv2 type 3 message.
 */
package com.Android.Afaria.ntlm;

import java.security.SecureRandom;

import org.apache.http.util.EncodingUtils;

final class NTLM
{
	public static final String DEFAULT_CHARSET = "ASCII";
	
	private byte currentResponse[];
	/**
	 * Next write index into currentResponse; addByte does no bounds check, so each builder must
	 * size the array for every byte it writes.
	 */
	private int  currentPosition = 0;
	
	/**
	 * Used only for the user name in type 3; domain and host are encoded as ASCII.
	 */
	private String credentialCharset = DEFAULT_CHARSET;
	
	private void addByte(byte b)
	{
		currentResponse[currentPosition] = b;
		currentPosition++;
	}
	
	private void addBytes(byte bytes[])
	{
		for (int i = 0; i < bytes.length; i++)
		{
			currentResponse[currentPosition] = bytes[i];
			currentPosition++;
		}
	}
	
	private byte[] convertShort(int num)
  	{
  		byte partNum[] = null;
  		byte val[] = new byte[2];
  		
  		// Gives two bytes, low byte first, for values 0 to 65535; for example 40 gives hex 28,
  		// padded to 0028, then bytes 0x28, 0x00.
  		String hexVal = Integer.toString(num,16);
  		
  		while (hexVal.length() < 4)
  		  {
  		  hexVal = "0" + hexVal;	  
  		  }
  		
  		String part0 = hexVal.substring(2,4);
  		String part1 = hexVal.substring(0,2);
  		val[0] = (byte)Integer.parseInt(part0, 16);
  		val[1] = (byte)Integer.parseInt(part1, 16);
  		 
  		partNum = new byte[val.length];
  		
  		partNum[0] = val[0];
  		partNum[1] = val[1];
  		
  		return partNum;
  	}
	
	private String getResponse()
	{
		// When the array was sized larger than what was written, only the filled bytes are
		// encoded.
		if ( currentResponse.length > currentPosition )
		{
			byte temp[] = new byte[currentPosition];
			
			for ( int i = 0 ; i < currentPosition ; i++ )
			{
				temp[i] = currentResponse[i];
			}
			
			return Base64.encodeBytes(temp);
		}
		else
		{
			return Base64.encodeBytes(currentResponse);
		}
	}
	
	private byte[] parseType2MessageTarget(String type2Message)
    {
       //decode64 to get the binary
       byte bytes[] = Base64.decode(EncodingUtils.getBytes(type2Message,"ASCII"));
       // At least 48 bytes are needed to reach the target length at 40-41 and the 4-byte offset at
       // 44-47.
       if (bytes == null || bytes.length < 48)
       {
          throw new IllegalArgumentException("Type2 message is too short.");
       }

       //target information length and offset
       byte targetBytes[] = new byte[2];
       targetBytes[0] = bytes[40];
       targetBytes[1] = bytes[41];
       byte offset[] = new byte[4];
       offset[0] = bytes[44];
       offset[1] = bytes[45];
       offset[2] = bytes[46];
       offset[3] = bytes[47];
       int length = unsignedBytesToInt(targetBytes);
       int offsetVal = unsignedBytesToInt(offset);
       // A set high bit in the offset's top byte makes it negative; the second test keeps offset
       // plus length within the decoded bytes.
       if (offsetVal < 0 || offsetVal > bytes.length - length)
       {
          throw new IllegalArgumentException("Type2 message target information is out of range.");
       }
       byte out[] = new byte[length];
       
       for(int i=0; i<length; i++)
          out[i] = bytes[offsetVal+i];
       
       return out;
    }
	
	private void prepareResponse(int length)
	{
		currentResponse = new byte[length];
		currentPosition = 0;
	}

	/**
	 * Get unsigned value from byte.
	 */
	private static int unsignedByteToInt(byte b)
	{
		return (int) b & 0xFF;
	}

	/**
	 * Get unsigned value from little-endian bytes.
	 */
	private static int unsignedBytesToInt(byte[] buf)
	{
		// Little-endian: for example {0x30, 0x01} gives 0x30 + (0x01 << 8) = 304.
		int b = unsignedByteToInt(buf[0]);

		for (int i = 1; i < buf.length; i++)
		{
			int shift = i << 3;
			b += unsignedByteToInt(buf[i]) << shift;
		}

		return b;
	}

	public String getCredentialCharset()
	{
		return credentialCharset;
	}
	
	public final String getResponseFor(String message, String username, String password, String host, String domain)
	{
		String response;
		
		// A null or blank challenge starts the handshake with type 1; username and password are
		// ignored then.
		if ( message == null || message.trim().equals("") )
		{
			response = getType1Message(host, domain);
		}
		else
		{
			byte[] nonce = parseType2MessageNonce(message);
			byte[] target = parseType2MessageTarget(message);

			response = getType3Message(username, password, host, domain, nonce, target);
		}
	
		return response;
	}
	
	public String getType1Message(String hostname, String domain)
	{
		byte[] hostnameBytes = EncodingUtils.getBytes(hostname,"ASCII");
		byte[] domainBytes = EncodingUtils.getBytes(domain, "ASCII");
		
		// The 32 header bytes are 8 of signature, 4 of type, 4 of flags and two 8-byte
		// length/length/offset fields; the host name then sits at offset 32 and the domain right
		// after it.
		prepareResponse(32 + hostnameBytes.length + domainBytes.length);
		
		//write out the header "NTLMSSP"
		addBytes(EncodingUtils.getBytes("NTLMSSP", "ASCII"));
		addByte((byte)0x00);
		
		//write the message type
		addByte((byte)0x01);
		addByte((byte)0x00);
		addByte((byte)0x00);
		addByte((byte)0x00);
		
		//write out the flags
		addByte((byte) 0x06);
		addByte((byte) 0x52);
		addByte((byte) 0x00);
		addByte((byte) 0x00);
		
		//domain length
		byte temp[] = convertShort(domainBytes.length);
		addByte(temp[0]);
		addByte(temp[1]);
		
		//domain length yet again
		addByte(temp[0]);
		addByte(temp[1]);
		
		//domain offset
		byte temp2[] = convertShort(32 + hostnameBytes.length);
		addByte(temp2[0]);
		addByte(temp2[1]);
		addByte((byte)0x00);
		addByte((byte)0x00);
		
		//write out the host name length
		temp2 = convertShort(hostnameBytes.length);
		addByte(temp2[0]);
		addByte(temp2[1]);
		
		addByte(temp2[0]);
		addByte(temp2[1]);
		
		//host name offset
		temp2 = convertShort(32);
		addByte(temp2[0]);
		addByte(temp2[1]);
		addByte((byte)0x00);
		addByte((byte)0x00);
		
		addBytes(hostnameBytes);
		addBytes(domainBytes);
		
		return getResponse();
	}
	
	public String getType3Message(String user, String password, String host, String domain, byte[] nonce, byte[] targetInformation)
	{
		try
		{
			byte[] clientChallenge = new byte[8];
			// A new random client challenge is made for each message and passed into the NTLMv2
			// response.
			new SecureRandom().nextBytes(clientChallenge);
			byte[] ntlmv2 = Responses.getNTLMv2Response(domain, user, password, targetInformation, nonce, clientChallenge);
			
			if (ntlmv2 == null)
			{
				throw new Exception("Unable to create type3 NTML response.");
			}
			
			int ntlmRespLen   = ntlmv2.length;
			
			byte[] domainBytes = EncodingUtils.getBytes(domain.toUpperCase(),"ASCII");
			byte[] hostBytes   = EncodingUtils.getBytes(host.toUpperCase(),"ASCII");
			byte[] userBytes   = EncodingUtils.getBytes(user, credentialCharset);
			
			int domainLen     = domainBytes.length;
			int hostLen       = hostBytes.length;
			int userLen       = userBytes.length;
			// 64 is the fixed header and 24 the zero-filled LM response. Example: domain CORP,
			// user bob, host PC1 and a 50-byte NTLMv2 response give 148 bytes, with the user at
			// 68, the host at 71, the LM response at 74 and the NTLMv2 response at 98.
			int msgLen        = ntlmRespLen + 64 + 24 + domainLen + userLen + hostLen;
			
			prepareResponse(msgLen);
			
			//write out the header "NTLMSSP"
			addBytes(EncodingUtils.getBytes("NTLMSSP", "ASCII"));
			addByte((byte)0x0);
			
			//write the message type
			addByte((byte)0x3);
			addByte((byte)0x0);
			addByte((byte)0x0);
			addByte((byte)0x0);
			
			//lm response length, written twice
			addBytes(convertShort(24));
			addBytes(convertShort(24));
			
			// The payload order is domain, user and host from offset 64, then the LM and NTLMv2
			// responses; every offset written below follows from that order.
			int userOffset    = domainLen + 64;
			int hostOffset    = userOffset + userLen;
			
			//lm response offset, after domain, user and host
			addBytes(convertShort(hostOffset + hostLen));
			addByte((byte)0x0);
			addByte((byte)0x0);
			
			//ntml response writing
			addBytes(convertShort(ntlmv2.length));
			addBytes(convertShort(ntlmv2.length));
			
			//ntml response offset, at the end of the message
			addBytes(convertShort(msgLen - ntlmv2.length));
			// The offset msgLen minus its length puts the NTLMv2 response last; these zeros are
			// the offset's high bytes.
			addByte((byte)0x0);
			addByte((byte)0x0);
			
			//domain name 
			addBytes(convertShort(domainLen));
			addBytes(convertShort(domainLen));
			
			//write out the offset
			addBytes(convertShort(64));
			addByte((byte)0x0);
			addByte((byte)0x0);
			
			//user name
			addBytes(convertShort(userLen));
			addBytes(convertShort(userLen));
			
			//write out the offset
			addBytes(convertShort(userOffset));
			addByte((byte)0x0);
			addByte((byte)0x0);
			
			//local host
			addBytes(convertShort(hostLen));
			addBytes(convertShort(hostLen));
			
			//write out the offset
			addBytes(convertShort(hostOffset));
			
			//upper half of the host offset and an empty session key
			for (int i = 0; i < 6; i++)
			{
				// Six zeros: the two high bytes of the host offset, then a zero session key length
				// written twice.
				addByte((byte) 0x0);
			}
			
			//session key offset
			addBytes(convertShort(msgLen));
			
			// The empty session key points at msgLen, the end of the message; these zeros are the
			// high bytes of that offset.
			addByte((byte) 0x00);
			addByte((byte) 0x00);
			
			//write out the ntml flags
			addByte((byte) 0x6);
			addByte((byte) 0x82);
			addByte((byte) 0x88);
			addByte((byte) 0xA0);
			
			//write out the info
			addBytes(domainBytes);
			addBytes(userBytes);
			addBytes(hostBytes);
			
			//empty lm response
			for (int i = 0; i < 24; i++){
				addByte((byte) 0x0);
			}
			
			addBytes(ntlmv2);
			
			return getResponse();
		}
		catch (Throwable t)
		{
			// Rethrows the caught throwable without wrapping it; the leading throw only satisfies
			// the compiler, since sneakyThrow never returns.
			throw NTLM.<RuntimeException>sneakyThrow(t);
		}
	}

	public byte[] parseType2MessageNonce(String message)
	{
		//decode64 to get the binary
		byte bytes[] = Base64.decode(EncodingUtils.getBytes(message,"ASCII"));
		if (bytes == null || bytes.length < 32)
		{
			throw new IllegalArgumentException("Type2 message is too short.");
		}

		byte tempRet[] = new byte[8];

		// The server nonce is the eight bytes at offsets 24 to 31.
		for(int i=0; i < 8 ;i++)
		 {
		 tempRet[i] = bytes[24+i];
		 }

		return tempRet; 
	}

	public void setCredentialCharset(String credentialCharset)
	{
		this.credentialCharset = credentialCharset;
	}

	/**
	 * Rethrows any throwable, checked or not, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged even
		// when it is a checked exception.
		throw (T) thrown;
	}
}
