/*
 * Turns text into an uppercase hex string and back by XOR-ing its UTF-8 bytes with a digest of a
 * key, where the algorithm constant picks MD5 or SHA-256 as the key digest. Encoding XORs the
 * bytes, then hex-encodes them through byteArray2HexString, byte2Hex and int2char. Decoding goes
 * back through hexString2ByteArray, hex2Byte and char2int, then runs the same XOR. Hex failures
 * are rethrown as the matching message exception. getPasswordHash is separate: it chains MD5 into
 * SHA-256 and returns the result as hex.
 */
package jatx.cryptonote.lib;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;

public class Util
{
	/**
	 * These are the only values the two dispatchers accept; any other int makes them return an
	 * empty string.
	 */
	public static final int ALG_MD5 = 0;
	public static final int ALG_SHA256 = 1;
	public static class HexDecodeException extends Exception
	{
		private static final long serialVersionUID = 3075867306215038345L;
	}
	/**
	 * Because this extends HexDecodeException, a single catch of HexDecodeException in the
	 * decoders also covers bad characters found by char2int.
	 */
	public static class Char2IntException extends HexDecodeException
	{
		private static final long serialVersionUID = 8853597033271159047L;
	}
	public static class HexEncodeException extends Exception
	{
		private static final long serialVersionUID = 1288094734782471950L;
	}
	public static class Int2CharException extends HexEncodeException
	{
		private static final long serialVersionUID = -1149839339349685433L;
	}
	public static class MessageDecodeException extends Exception
	{
		private static final long serialVersionUID = -4560949977303650058L;
	}
	public static class MessageEncodeException extends Exception
	{
		private static final long serialVersionUID = 7378115297237264638L;
	}

	public static String getPasswordHash(String password) throws HexEncodeException
	{
		// SHA-256 is applied to the 16 raw MD5 bytes, not to their hex text, so the result is
		// always 64 hex characters.
		return byteArray2HexString(DigestUtils.sha256(DigestUtils.md5(password)));
	}

	public static String encodeMessageWithKey(String message, String key, int algorithm)
			throws UnsupportedEncodingException, MessageEncodeException
	{
		switch (algorithm)
		{
		case ALG_MD5:
			return encodeMessageWithKeyMD5(message, key);
		case ALG_SHA256:
			return encodeMessageWithKeySHA256(message, key);
		default:
			// An unknown algorithm gives an empty string rather than an exception.
			return "";
		}
	}
	public static String decodeMessageWithKey(String hexMessage, String key, int algorithm)
			throws UnsupportedEncodingException, MessageDecodeException
	{
		switch (algorithm)
		{
		case ALG_MD5:
			return decodeMessageWithKeyMD5(hexMessage, key);
		case ALG_SHA256:
			return decodeMessageWithKeySHA256(hexMessage, key);
		default:
			return "";
		}
	}

	public static String encodeMessageWithKeyMD5(String message, String key)
			throws MessageEncodeException, UnsupportedEncodingException
	{
		byte[] messageBytes = message.getBytes("UTF-8");
		byte[] keyBytes = DigestUtils.md5(key);
		int keyLength = keyBytes.length;
		System.out.println("md5 hash length: " + Integer.toString(keyLength));
		for (int i = 0; i < messageBytes.length; ++i)
		{
			// The key repeats every keyLength bytes, so with MD5's 16-byte digest, message byte 16
			// reuses key byte 0. XOR is its own inverse, which is why decoding runs the same loop.
			// For example, 'A' (0x41) XOR 0x0F gives 0x4E, which is written as "4E".
			messageBytes[i] ^= keyBytes[i % keyLength];
		}
		try
		{
			return byteArray2HexString(messageBytes);
		}
		catch (HexEncodeException e)
		{
			throw new MessageEncodeException();
		}
	}
	public static String encodeMessageWithKeySHA256(String message, String key)
			throws MessageEncodeException, UnsupportedEncodingException
	{
		byte[] messageBytes = message.getBytes("UTF-8");
		// SHA-256 gives a 32-byte key, so the key repeats every 32 message bytes instead of every
		// 16.
		byte[] keyBytes = DigestUtils.sha256(key);
		int keyLength = keyBytes.length;
		System.out.println("sha256 hash length: " + Integer.toString(keyLength));
		for (int i = 0; i < messageBytes.length; ++i)
		{
			messageBytes[i] ^= keyBytes[i % keyLength];
		}
		try
		{
			return byteArray2HexString(messageBytes);
		}
		catch (HexEncodeException e)
		{
			throw new MessageEncodeException();
		}
	}
	public static String decodeMessageWithKeyMD5(String hexMessage, String key)
			throws MessageDecodeException, UnsupportedEncodingException
	{
		byte[] messageBytes;
		try
		{
			messageBytes = hexString2ByteArray(hexMessage);
		}
		catch (HexDecodeException e)
		{
			throw new MessageDecodeException();
		}
		byte[] keyBytes = DigestUtils.md5(key);
		int keyLength = keyBytes.length;
		System.out.println("md5 hash length: " + Integer.toString(keyLength));
		for (int i = 0; i < messageBytes.length; ++i)
		{
			messageBytes[i] ^= keyBytes[i % keyLength];
		}
		// A wrong key or algorithm raises no exception here; the bytes are decoded as UTF-8
		// anyway, and malformed sequences become replacement characters.
		return new String(messageBytes, "UTF-8");
	}
	public static String decodeMessageWithKeySHA256(String hexMessage, String key)
			throws MessageDecodeException, UnsupportedEncodingException
	{
		byte[] messageBytes;
		try
		{
			messageBytes = hexString2ByteArray(hexMessage);
		}
		catch (HexDecodeException e)
		{
			throw new MessageDecodeException();
		}
		byte[] keyBytes = DigestUtils.sha256(key);
		int keyLength = keyBytes.length;
		System.out.println("sha256 hash length: " + Integer.toString(keyLength));
		for (int i = 0; i < messageBytes.length; ++i)
		{
			messageBytes[i] ^= keyBytes[i % keyLength];
		}
		return new String(messageBytes, "UTF-8");
	}
	// reversible
	public static String byteArray2HexString(byte[] arr) throws HexEncodeException
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < arr.length; ++i)
		{
			out.append(byte2Hex(arr[i]));
		}
		return out.toString();
	}
	public static byte[] hexString2ByteArray(String s) throws HexDecodeException
	{
		// Each byte needs exactly two characters, so odd lengths are rejected; an empty string
		// yields an empty array.
		if (s.length() % 2 != 0)
			throw new HexDecodeException();
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < s.length(); i += 2)
		{
			out[i / 2] = hex2Byte(s.substring(i, i + 2));
		}
		return out;
	}

	// reversible
	public static String byte2Hex(byte b) throws HexEncodeException
	{
		// Masking before the shift drops the sign extension of negative bytes. For example, byte
		// -1 gives nibbles 15 and 15, which produce "FF".
		return "" + int2char((b & 0xF0) >> 4) + int2char(b & 0x0F);
	}
	// reversible
	public static byte hex2Byte(String s) throws HexDecodeException
	{
		if (s.length() != 2)
			throw new HexDecodeException();
		char c1 = s.charAt(0);
		char c2 = s.charAt(1);
		int int1 = char2int(c1);
		int int2 = char2int(c2);
		// For example, "7f" gives 7*16+15 = 127; "FF" gives 255, which the cast turns into byte
		// -1.
		int res = int1 * 16 + int2;
		return (byte)(res & 0xFF);
	}
	// reversible
	public static int char2int(char c) throws Char2IntException
	{
		// Both letter cases are accepted, but int2char only emits uppercase, so a round trip turns
		// lowercase hex into uppercase.
		switch (c)
		{
		case '0':
			return 0x0;
		case '1':
			return 0x1;
		case '2':
			return 0x2;
		case '3':
			return 0x3;
		case '4':
			return 0x4;
		case '5':
			return 0x5;
		case '6':
			return 0x6;
		case '7':
			return 0x7;
		case '8':
			return 0x8;
		case '9':
			return 0x9;
		case 'A':
			return 0xa;
		case 'B':
			return 0xb;
		case 'C':
			return 0xc;
		case 'D':
			return 0xd;
		case 'E':
			return 0xe;
		case 'F':
			return 0xf;
		case 'a':
			return 0xa;
		case 'b':
			return 0xb;
		case 'c':
			return 0xc;
		case 'd':
			return 0xd;
		case 'e':
			return 0xe;
		case 'f':
			return 0xf;
		default:
			throw new Char2IntException();
		}
	}
	// reversible
	public static char int2char(int i) throws Int2CharException
	{
		// Only 0 to 15 can arrive from byte2Hex, because it masks each nibble; any other value
		// throws.
		switch (i)
		{
		case 0x0:
			return '0';
		case 0x1:
			return '1';
		case 0x2:
			return '2';
		case 0x3:
			return '3';
		case 0x4:
			return '4';
		case 0x5:
			return '5';
		case 0x6:
			return '6';
		case 0x7:
			return '7';
		case 0x8:
			return '8';
		case 0x9:
			return '9';
		case 0xa:
			return 'A';
		case 0xb:
			return 'B';
		case 0xc:
			return 'C';
		case 0xd:
			return 'D';
		case 0xe:
			return 'E';
		case 0xf:
			return 'F';
		default:
			throw new Int2CharException();
		}
	}
}
