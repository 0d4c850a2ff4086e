package utils;

import java.util.HashSet;
import java.util.Set;

public class StringUtilities {

    /**
     * Take a string and determine if it is alpha numberic, but do allow empty
     * character as part of the result possibilities.
     *
     * @param s string to be checked.
     * @return true if the string only contains alpha numeric values or the 
     * empty character, false otherwise.
     */
    public static boolean isAlphaNumeric(String s) {
        boolean status = true;

        // Checks the platform-default byte encoding, so non-ASCII characters fail.
        byte[] b = s.getBytes();
        int i = 0;

        while (status & (i < b.length)) {
            // Accepts printable ASCII from 32 to 126, including punctuation, plus byte zero.
            status &= ((b[i] > 31) & (b[i] < 127) | (b[i] == 0));
            i++;
        }
        return status;
    }

    /**
     * Take a byte[] array and determine if it is alpha numberic, but do allow 
     * empty character as part of the result possibilities.
     *
     * @param b string to be checked.
     * @return true if the string only contains alpha numeric values or the 
     * empty character, false otherwise.
     */
    public static boolean isAlphaNumeric(byte[] b) {
        boolean status = true;

        // Address the entire array, as there may not be a null terminator of 
        // any of the strings saved in this memory block.
        int i = 0;
        while (status & (i < b.length)) {
            status &= ((b[i] > 31) & (b[i] < 127) | (b[i] == 0));
            i++;
        }
        return status;
    }
    
    /**
     * Take a string and determine if it is numeric.
     *
     * @param s string to be checked.
     * @return true if the string represents a numeric, false otherwise.
     */
    public static boolean isNumeric(String s) {
        boolean status = true;

        byte[] b = s.getBytes();
        int i = 0;

        while (status & (i < b.length)) {
            // Only ASCII digits are accepted; signs and decimal points fail, and an empty input
            // returns true.
            status &= ((b[i] > 47) & (b[i] < 58));
            i++;
        }
        return status;
    }

    /**
     * Take a byte[] array and determine if it is numeric.
     *
     * @param b byte array to be checked.
     * @return true if the byte collection represents a numeric, false otherwise.
     */
    public static boolean isNumeric(byte[] b) {
        boolean status = true;

        // Address the entire array, as there may not be a null terminator of 
        // any of the strings saved in this memory block.
        int i = 0;
        while (status & (i < b.length)) {
            status &= ((b[i] > 47) &(b[i] < 58));
            i++;
        }
        return status;
    }

    /**
     * Removes a particular character from a string.
     *
     * @param src the source string to be cleaned of the requested character.
     * @param reg the character to clean out of the source string
     * @return the string without the cleaned character.
     */
    public static String cleanOfStr(String src, String reg) {
        String result = src;
        int idx;

        while (!reg.isEmpty() && (idx = result.indexOf(reg)) >= 0) {
            // Removes one character at the match, so a longer reg only loses its first character
            // each pass.
            result = result.substring(0, idx).concat(result.substring(idx + 1));
        }
        return result;
    }

    /**
     * Trims leading and trailing white space and then constrains the result to
     * the integer represented by <code>maxLen</code>.  If the string is more
     * than that length, the first <code>maxLen</code> characters will be retained.
     * 
     * CAUTION: if <code>src</code> is null expect a null pointer exception.
     * 
     * @param src string in which the leading and trailing whitespace is going to be removed.
     * @param maxLen constrains the overall size of the string to a certain number of characters.
     * @return the trimmed string, at most <code>maxLen</code> characters long.
     */
    public static String cleanStr(String src, int maxLen) {
        String result = src;

        // remove white space from beginning and end of the source string.
        result = result.trim();
        // Keeps the first maxLen characters after trimming; a negative maxLen throws.
        result = result.substring(0, (result.length() > maxLen) ? maxLen : result.length());
        return result;
    }

    /**
     * Takes a list of strings and returns only one copy of each unique string,
     * compared and returned in lower case.
     * Only works with single dimensional arrays of strings.
     * 
     * @param strArray string array containing duplicate strings
     * @return string array with duplicates removed.  May not be the same size 
     * as the original array.
     */
    public static String[] unique(String[] strArray){
        
        // Output order depends on the hash, not on the input order, and a null entry throws.
        Set set = new HashSet();
        for (int i=0; i<strArray.length; i++)
            set.add(strArray[i].toLowerCase());
        
        return ((String[]) set.toArray(new String[0]));
    }
    
    
}
