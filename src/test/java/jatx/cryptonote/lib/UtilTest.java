/*
 * Checks Util's message encoding and hex helpers. A message must round-trip with either algorithm
 * constant, and a wrong key must not give back the text. An unrecognised algorithm number gives an
 * empty string both ways. The password hash is stable, 64 uppercase hex digits, and differs
 * between passwords. Malformed hex raises a specific exception at each level.
 */
package jatx.cryptonote.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {
    /**
     * Longer than the key, so a key shorter than the message is also covered by the round trip.
     */
    private static final String TEXT =
            "Заметка, длиннее ключа: the quick brown fox jumps over the lazy dog 0123456789";

    @Test
    public void messageRoundTripsWithBothAlgorithmsAndHashIsStable() throws Exception {
        for (int alg : new int[] {Util.ALG_MD5, Util.ALG_SHA256}) {
            String encoded = Util.encodeMessageWithKey(TEXT, "пароль", alg);
            assertEquals(TEXT, Util.decodeMessageWithKey(encoded, "пароль", alg));
            assertNotEquals(TEXT, Util.decodeMessageWithKey(encoded, "другой", alg));
        }
        // Algorithm 7 matches neither constant, and both encode and decode then return an empty
        // string rather than throwing.
        assertEquals("", Util.encodeMessageWithKey(TEXT, "пароль", 7));
        assertEquals("", Util.decodeMessageWithKey("00", "пароль", 7));

        String hash = Util.getPasswordHash("secret");
        assertTrue(hash.matches("[0-9A-F]{64}"));
        assertEquals(hash, Util.getPasswordHash("secret"));
        assertNotEquals(hash, Util.getPasswordHash("secret2"));
    }

    @Test
    public void hexConversionsRejectBadInput() throws Exception {
        // Through decodeMessageWithKey, both an odd-length string and non-hex digits surface as
        // MessageDecodeException.
        assertThrows(Util.MessageDecodeException.class,
                () -> Util.decodeMessageWithKey("ABC", "key", Util.ALG_SHA256));
        assertThrows(Util.MessageDecodeException.class,
                () -> Util.decodeMessageWithKey("ZZ", "key", Util.ALG_MD5));
        // Called directly, hexString2ByteArray reports odd length as HexDecodeException and a bad
        // digit as Char2IntException.
        assertThrows(Util.HexDecodeException.class, () -> Util.hexString2ByteArray("A"));
        assertThrows(Util.Char2IntException.class, () -> Util.hexString2ByteArray("0G"));
        // int2char only accepts 0 through 15, one hex digit.
        assertThrows(Util.Int2CharException.class, () -> Util.int2char(16));
        assertThrows(Util.Int2CharException.class, () -> Util.int2char(-1));

        // 0x7f, 0x80 and 0xff cover the signed byte edges of 127, -128 and -1. Encoding gives two
        // uppercase digits per byte, and decoding accepts mixed case.
        byte[] bytes = {0, 1, 0x7f, (byte) 0x80, (byte) 0xab, (byte) 0xff};
        assertEquals("00017F80ABFF", Util.byteArray2HexString(bytes));
        assertArrayEquals(bytes, Util.hexString2ByteArray("00017f80abFF"));
    }
}
