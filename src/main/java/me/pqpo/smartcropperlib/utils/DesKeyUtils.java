/*
 * Maps a type code of "1", "2" or "3" to a key taken from one of three DesKeyHolder fields, all
 * trimmed by the same substring steps; any other type, or null, gives an empty string.
 */
package me.pqpo.smartcropperlib.utils;

public class DesKeyUtils {
    // Derives the key from the stored string: drops its first 6 and last 16 characters.
    public static String getDescKey(String type) {

        String tempStr;
        String tempStr1;
        // Stays empty unless a branch below matches.
        String mDescKey = "";

        if ("1".equals(type)) {

            tempStr1 = DesKeyHolder.debuhgDesckey;
            tempStr = tempStr1.substring(6, tempStr1.length());

            // The field must be at least 22 characters long, or a substring call throws
            // StringIndexOutOfBoundsException.
            tempStr1 = tempStr.substring(0, tempStr.length() - 14);

            tempStr1 = tempStr1 + "dzzih";

            // Cutting seven characters removes the five appended ones plus two more, so for a
            // 30-character field the key is characters 6 to 13.
            int endIndexs = tempStr1.length() - "ijdguij".length();
            mDescKey = tempStr1.substring(0, endIndexs);

        } else if ("2".equals(type)) {

            tempStr1 = DesKeyHolder.xxdfgdf;
            tempStr = tempStr1.substring(6, tempStr1.length());

            tempStr1 = tempStr.substring(0, tempStr.length() - 14);

            tempStr1 = tempStr1 + "dkqqh";

            int endIndexs = tempStr1.length() - "88djukj".length();
            mDescKey = tempStr1.substring(0, endIndexs);

        } else if ("3".equals(type)) {

            tempStr1 = DesKeyHolder.gdgag;
            tempStr = tempStr1.substring(6, tempStr1.length());

            tempStr1 = tempStr.substring(0, tempStr.length() - 14);

            tempStr1 = tempStr1 + "aatih";

            int endIndexs = tempStr1.length() - "oodjuxx".length();
            mDescKey = tempStr1.substring(0, endIndexs);

        }
        // Returns a fresh string on each call, with nothing cached.
        return mDescKey;
    }
}
