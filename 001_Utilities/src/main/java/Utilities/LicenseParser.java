/*
 * Converts license requests and licenses to and from "/"-separated text, and turns keys into
 * Base64 strings and back. The encode methods join fields in a fixed order and the decode methods
 * split on the same delimiter, so each array index matches a parameter position. A request gives
 * name, major, minor and machine ID; a license gives those plus feature set and ISO date. Keys go
 * through Java serialization and then Base64, and decoding reverses both steps with a class filter
 * on the object stream.
 */
package Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.util.Base64;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * LicenseParser converts License Request and License data to and from
 * delimited strings, and serializes / deserializes keys as Base64 strings.
 */
public class LicenseParser {
    
// Required to output debug statements
    private final static Logger LOGGER = Logger.getLogger(LicenseParser.class.getName());
    
// We are going to use the / to separate fields in the license and license
// request files.
    private final static String delim = "/";

/**
 * encodeRequest: accepts all the parameters for a License Request, and 
 * creates a delimited string which represents the request data.
 */    
    public static String encodeRequest(String appName, int majVer, int minVer, String machineID){
        // Example: "Edit", 2, 1, "abc" gives "Edit/2/1/abc". A "/" inside the name produces extra
        // tokens when decoded.
        return appName.concat(delim).
                    concat(Integer.toString(majVer)).concat(delim).
                    concat(Integer.toString(minVer)).concat(delim).
                    concat(machineID);
    }
    
/**
 * decodeRequest: accepts a string which is a delimited list of
 * the relevant information for a License Request.  A String array is returned
 * with each element representing the value of the decoded string.
 */
    public static String[] decodeRequest(String request){
        // split drops trailing empty strings, so "Edit/2/1/" yields only three elements.
        return request.split(delim);
    }
/**
 * encodeLicense: accepts all the parameters for a License, and 
 * creates a delimited string which represents the specific license data.
 */    
    public static String encodeLicense(String appName, int majVer, int minVer, String machineID,
                                        Calendar expiration, long featureSet){
        // Example: feature set 5 gives "Edit/2/1/abc/5/yyyy-mm-dd", with the date from %tF.
        return appName.concat(delim).
                    concat(Integer.toString(majVer)).concat(delim).
                    concat(Integer.toString(minVer)).concat(delim).
                    concat(machineID).concat(delim).
                    concat(Long.toString(featureSet)).concat(delim).
                    concat(String.format("%tF", expiration));
    }
    

    
/**
 * decodeLicense: accepts a string which is a delimited list of
 * the relevant information for a License.  A String array is returned
 * with each element representing the value of the decoded string.
 */
    public static String[] decodeLicense(String license){
        // Index 4 is the decimal feature set and index 5 the date, as License.parseLicenseData
        // expects.
        return license.split(delim);
    }

/**
 * encodeKey: accepts a valid Key and creates a string which represents
 * the key as a Base64 String.  This string can be used as-is in source
 * code.
 */    
    public static String encodeKey(Key theKey){
// return the Base64 string conversion of the key object.        
        return new String(writeKeyToBase64(theKey));
    }

/**
 * decodeKey: accepts a Base64 key string and returns the Key object it
 * represents, or null if it can't be read.
 */    
    public static Key decodeKey(String theKey){
        // The key text must be unbroken Base64; ApplicationKeySet splits it only across
        // concatenated literals, which compile back into one string.
        return readKeyFromBase64(theKey.getBytes());
    }
    
/*
 * Encode the string using Base64.
 */    
    private static byte[] base64Encode(byte[] msg){
        // The basic encoder adds no line breaks, which getSourceData relies on when chunking the
        // key.
        return java.util.Base64.getEncoder().encode(msg);
    }
/*
 * Decode the string using Base64.
 */    

    private static byte[] base64Decode(byte[] msg){
        // Throws IllegalArgumentException on characters outside the basic Base64 alphabet,
        // including whitespace; this is not caught here.
        return java.util.Base64.getDecoder().decode(new String(msg));
    }
    
/**
 * writeKeyToBase64: accepts a Key object and returns an array of bytes which
 * represent the serialized object, transformed into Base64 format.  These can
 * be written to code.
 */    
    private static byte[] writeKeyToBase64(Key theKey){
// Write the Key into a byte array stream...
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
// create a Key object output stream, and write the key's object to it.
            ObjectOutputStream keyOS;
            keyOS = new ObjectOutputStream(baos);
            keyOS.writeObject(theKey);
        } catch (IOException ex) {
            // On failure, whatever bytes reached the buffer are still encoded and returned.
            LOGGER.log(Level.SEVERE, null, ex);
        }

// Return an array of the Base64 representation of the bytes which hold
// the key's object.
        return base64Encode(baos.toByteArray());
   }

/**
 * readKeyFromBase64: accepts a Key's Base64 bytes and returns a 
 * valid object.
 */    
    private static Key readKeyFromBase64(byte[] aKeyStr){
        byte[] decoded = base64Decode(aKeyStr);
        ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
        try {
            ObjectInputStream keyOS;
            // The filter must be set before the first readObject call, because the stream rejects
            // filter changes afterwards.
            keyOS = new ObjectInputStream(bais);
// Keys are serialized in their java.security.KeyRep form; accept only that and
// the RSA public key it resolves to.
            keyOS.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.security.KeyRep;java.security.KeyRep$Type;java.lang.Enum;sun.security.rsa.RSAPublicKeyImpl;!*"));
            try {
                // A rejected class surfaces as an InvalidClassException, an IOException that is
                // logged below. A non-Key object raises an uncaught ClassCastException.
                Key theKey = (Key) keyOS.readObject();
                return theKey;
            } catch (ClassNotFoundException cnfe) {
                LOGGER.log(Level.SEVERE, null, cnfe);
            }
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, null, ioe);
        }

        // Null is returned for any logged failure.
        return null;

    }
    
}
