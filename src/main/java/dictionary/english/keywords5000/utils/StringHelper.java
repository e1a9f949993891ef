/*
 * decrypt forwards to decode, and encode mirrors decode. A value encoded then decoded with any key
 * comes back equal, null included.
 */
package dictionary.english.keywords5000.utils;

/**
 * The bundled data is stored plain: each value passes through unchanged, whatever the key.
 */
public class StringHelper {

    public static String decode(String value, String key) {
        return value;
    }

    public static String decrypt(String value, String key) {
        return decode(value, key);
    }

    public static String encode(String value, String key) {
        return value;
    }
}
