package com.Android.Afaria.ntlm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLMv2 response of the type 3 message.
 */
final class Responses
{
	private static final Charset UNICODE = Charset.forName("UTF-16LE");

	/** Milliseconds from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_1601_MS = 11644473600000L;

	private Responses()
	{
	}

	/**
	 * HMAC-MD5, under the NTLMv2 hash of the credentials, of the server challenge and a blob
	 * (time stamp, client challenge, target information), followed by that blob.
	 */
	static byte[] getNTLMv2Response(String domain, String user, String password,
			byte[] targetInformation, byte[] challenge, byte[] clientChallenge) throws Exception
	{
		byte[] ntlmHash = new AfariaMD4().digest(password.getBytes(UNICODE));
		byte[] ntlmv2Hash = hmacMD5(ntlmHash, (user.toUpperCase(Locale.ROOT) + domain).getBytes(UNICODE));

		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		blob.write(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0 });
		// time stamp: tenths of microseconds since 1601, little-endian
		long time = (System.currentTimeMillis() + EPOCH_1601_MS) * 10000L;
		for (int i = 0; i < 8; i++)
		{
			blob.write((int) (time >>> (8 * i)));
		}
		blob.write(clientChallenge);
		blob.write(new byte[4]);
		blob.write(targetInformation);
		blob.write(new byte[4]);
		byte[] blobBytes = blob.toByteArray();

		byte[] data = new byte[challenge.length + blobBytes.length];
		System.arraycopy(challenge, 0, data, 0, challenge.length);
		System.arraycopy(blobBytes, 0, data, challenge.length, blobBytes.length);
		byte[] proof = hmacMD5(ntlmv2Hash, data);

		byte[] response = new byte[proof.length + blobBytes.length];
		System.arraycopy(proof, 0, response, 0, proof.length);
		System.arraycopy(blobBytes, 0, response, proof.length, blobBytes.length);
		return response;
	}

	private static byte[] hmacMD5(byte[] key, byte[] data) throws Exception
	{
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}
}
