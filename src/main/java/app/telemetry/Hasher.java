/*
 * Digests a string with a MessageDigest algorithm whose name is an encoded string. It then renders
 * the digest bytes through a 16-character lookup table, two characters per byte.
 */
package app.telemetry;

import app.lifecycle.TextDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hasher {

    private static final String hexChars = TextDecoder.decode("QzFGM0Y1XzdWOQZiBWQKZg==", "testflag");

    private void appendHexByte(StringBuffer ret, byte byt) {
        // The high 4 bits index the table first, then the low 4 bits. Masking with 0x0f keeps each
        // index in 0..15 even for negative bytes; for example, byte -1 gives indexes 15 and 15.
        ret.append(hexChars.charAt((byt >> 4) & 0x0f));
        ret.append(hexChars.charAt(byt & 0x0f));
    }

    public String hash(String data){
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance(TextDecoder.decode("PkQ1", "testflag"));
            digester.update(data.getBytes(), 0, data.getBytes().length);
            return toHex(digester.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the algorithm is unavailable, the result is an empty string instead of an
            // exception.
            return "";
        }
    }

    public String toHex(byte[] hash) {
        if (hash == null) {
            return "";
        }
        int i;
        // Two characters are produced per input byte, so a 16-byte digest gives a 32-character
        // string.
        StringBuffer buf = new StringBuffer(hash.length * 2);
        for (i = 0; i < hash.length; i++) {
            appendHexByte(buf, hash[i]);
        }
        return buf.toString();
    }
}
