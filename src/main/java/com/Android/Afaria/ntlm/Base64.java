package com.Android.Afaria.ntlm;

/**
 * Base64 text of NTLM messages and Afaria tokens, on one line.
 */
public final class Base64
{
	private Base64()
	{
	}

	public static String encodeBytes(byte[] source)
	{
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] source)
	{
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}
}
