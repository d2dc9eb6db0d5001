/*
 * Converts bytes to and from the standard Base64 alphabet with '=' padding, using a 64-entry
 * encode table and a 128-entry reverse table built once in the static block. Every encoding method
 * ends in encodeRangeToChars; encodeWithSeparator cuts the input into fixed-size chunks, encodes
 * each on its own and follows each with a separator. Every decoding method ends in decodeRange,
 * which requires a length divisible by 4. decodeIgnoringWhitespace first removes spaces, tabs and
 * line breaks and pads with '=', so line-wrapped output such as that of encodeLines can be
 * decoded.
 */
package com.privomex.setting;

public class Base64 {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Filled in index order: uppercase letters, lowercase letters, digits, then '+' and '/', so
     * each 6-bit value selects its character by index.
     */
    private static char[] ALPHABET;

    /**
     * Indexed by character code below 128; every code not in ALPHABET maps to -1, which
     * decodeRange rejects as illegal.
     */
    private static byte[] DECODE_TABLE;

    static {
        int i;
        ALPHABET = new char[64];
        int j = 0;
        for (i = 65; i <= 90; i++) {
            char temp = (char) i;
            ALPHABET[j++] = temp;
        }
        for (i = 97; i <= 122; i++) {
            char temp = (char) i;
            ALPHABET[j++] = temp;
        }
        for (i = 48; i <= 57; i++) {
            char temp = (char) i;
            ALPHABET[j++] = temp;
        }
        ALPHABET[j++] = '+';
        ALPHABET[j++] = '/';

        DECODE_TABLE = new byte[128];
        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    private Base64() {
    }

    /**
     * The string's bytes come from the platform default charset, and decodeString turns bytes back
     * into a string the same way.
     */
    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }

    public static String encodeLines(byte[] in) {
        return encodeWithSeparator(in, 0, in.length, 76, LINE_SEPARATOR);
    }

    public static String encodeWithSeparator(byte[] in, int iOff, int iLen, int blockSize,
                                             String separator) {
        // Turns a line width in characters into input bytes per line: 76 gives 57 bytes, which
        // encode to exactly 76 characters. A blockSize of 1 gives 0 and is rejected.
        int lineLen = blockSize * 3 / 4;
        if (lineLen <= 0) throw new IllegalArgumentException();
        int lines = (iLen + lineLen - 1) / lineLen;
        // Capacity estimate: 100 bytes make 2 lines, 136 data characters plus two separators. A
        // separator follows the last line too, and empty input returns an empty string.
        int bufLen = ((iLen + 2) / 3 * 4) + (lines * separator.length());

        StringBuilder buf = new StringBuilder(bufLen);
        int ip = 0;
        while (ip < iLen) {
            int l = Math.min(iLen - ip, lineLen);
            buf.append(encodeRangeToChars(in, iOff + ip, l));
            buf.append(separator);
            ip += l;
        }
        return buf.toString();
    }

    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    public static byte[] decode(char[] enc) {
        return decodeRange(enc, 0, enc.length);
    }

    public static byte[] decodeRange(char[] enc, int off, int len) {
        if (len % 4 != 0) {
            throw new IllegalArgumentException(
                    "Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Padding is stripped only after the length check, so '=' counts toward the multiple of 4;
        // an '=' elsewhere maps to -1 and is rejected.
        while (len > 0 && enc[off + len - 1] == '=') {
            len--;
        }
        // Number of bytes carried by the remaining characters: for "QQ==" the length drops to 2
        // and olen is 1.
        int olen = len * 3 / 4;
        byte[] out = new byte[olen];

        int op = 0;
        int eLimit = off + len;
        while (off < eLimit) {
            int i0 = enc[off++];
            int i1 = enc[off++];
            // A short final group is filled out with 'A', which decodes to 0, and the op < olen
            // checks below keep its filler bytes out of the output.
            int i2 = off < eLimit ? enc[off++] : 'A';
            int i3 = off < eLimit ? enc[off++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int b0 = DECODE_TABLE[i0];
            int b1 = DECODE_TABLE[i1];
            int b2 = DECODE_TABLE[i2];
            int b3 = DECODE_TABLE[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            if (op < olen) {
                out[op++] = (byte) o1;
            }
            if (op < olen) {
                out[op++] = (byte) o2;
            }
        }
        return out;
    }

    public static char[] encodeToCharsPrefix(byte[] bytes, int length) {
        return encodeRangeToChars(bytes, 0, length);
    }

    public static char[] encodeRangeToChars(byte[] in, int iOff, int iLen) {
        // For 4 input bytes this is 6 of 8 characters, giving two '='; for 5 bytes it is 7 of 8,
        // giving one.
        int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
        char[] out = new char[((iLen + 2) / 3) * 4];// output length including padding

        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++] & 0xff;
            // Bytes missing from the last group are taken as 0; their output positions past
            // oDataLen become '=' below.
            int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
            int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            out[op] = op < oDataLen ? ALPHABET[o2] : '=';
            op++;
            out[op] = op < oDataLen ? ALPHABET[o3] : '=';
            op++;
        }
        return out;
    }

    public static String decodeString(String s) {
        return new String(decode(s));
    }

    public static char[] encode(byte[] in) {
        return encodeRangeToChars(in, 0, in.length);
    }

    public static byte[] decodeIgnoringWhitespace(String s) {
        // The three extra slots hold the '=' padding added below when the characters left after
        // removing whitespace do not fill a whole group of 4.
        char[] tmp = new char[s.length() + 3];
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                continue;
            }
            tmp[len++] = c;
        }
        while (len % 4 != 0) {
            tmp[len++] = '=';
        }
        return decodeRange(tmp, 0, len);
    }
}
