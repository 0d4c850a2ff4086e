/*
 * Keeps one application's name, version, feature names and RSA key pair, and uses them to produce
 * Java source lines for a client application and to issue encrypted license bytes. getSourceData
 * turns the feature names into bit-flag constants and the public key into a Base64 string literal
 * via LicenseParser. The constants and key a client compiles in therefore match what createLicense
 * encrypts. createLicense formats the license text with LicenseParser.encodeLicense and encrypts
 * it with the private key, and License.loadLicense reverses this with the public key string. The
 * algorithm name and key size come from LicenseInterface.
 */
package Utilities;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * ApplicationKeySet is used in creating and maintaining licenses.
 * The class holds the application name, version info, feature set, and
 * the public and private keys used to encode License data for the
 * application.  It is serializable, so it can be saved into a store file.
 */
public final class ApplicationKeySet implements LicenseInterface, Serializable{
// Required to output debug statements
    private final static Logger LOGGER = Logger.getLogger(ApplicationKeySet.class.getName());
    
    private final String appName;             
    private final int appMajorVersion;
    private final int appMinorVersion;
    /**
     * Elements are expected to be Strings, because getSourceData casts each one and throws
     * ClassCastException otherwise. The array is stored and returned as passed, not copied.
     */
    private final Object[] appFeatureSet;
    
    /**
     * Null only when createKeyPair failed; getPublicKey and the encryption step both depend on it.
     */
    private final KeyPair appKeySet;

/**
 * Constructor.  Accepts application name, major version, minor version,
 * feature set and KeyPair object.  If KeyPair object is not passed in, a new
 * one will be generated and used.
 */   
    public ApplicationKeySet(String aName, int aMajVer, int aMinVer, Object[] aFeatureSet, KeyPair aKeySet){
        appName = aName;
        appMajorVersion = aMajVer;
        appMinorVersion = aMinVer;
        appFeatureSet = aFeatureSet;
// If the constructor gets a keyPair, then keep it.  Otherwise, create a new
// Key Pair and use it.        
        appKeySet = aKeySet != null ? aKeySet : createKeyPair();
    }
    
/**
 * This method uses the Java Cryptography Extension API functionality to
 * generate a public/private key pair that can be used with RSA encryption.
 */
    private KeyPair createKeyPair(){
/*************************
 * Generate Key Pair
 *************************/
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
            // Uses the shared 1024-bit size, which limits each license to one RSA block.
            kpg.initialize(keySize);
            return kpg.genKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return null;
        }
 
    }
    
    public String getAppName()        {return appName;}    
    public int getMajorVersion()      {return appMajorVersion;}
    public int getMinorVersion()      {return appMinorVersion;}
    public Object[] getFeatureSet()   {return appFeatureSet;}
    public PublicKey getPublicKey()   {return appKeySet.getPublic();}
    public String getPublicKeyAsString(){return LicenseParser.encodeKey(getPublicKey());}
    
    public String getSourceData(){
        String response = String.format(
    "\tprivate final static String APPNAME = \"%s\";\n"+
    "\tprivate final static int APPMAJVER = %d;\n"+
    "\tprivate final static int APPMINVER = %d;\n",
                                getAppName(),getMajorVersion(),getMinorVersion());
        // Each feature gets the next power of two, so flags can be OR-ed into the featureSet
        // passed to createLicense. For example, features "Print" and "Save As" become
        // APPFEATURE_PRINT = 0x0001 and APPFEATURE_SAVE_AS = 0x0002. The 64th feature gets the
        // sign bit, and doubling past it gives 0 for any later feature.
        long idx = 1;
        for(Object oFeature : appFeatureSet){
            String feature = (String)oFeature;
            // Only the listed punctuation characters and spaces are rewritten, so "Save-As Now"
            // becomes SAVEAS_NOW after upper-casing; any other character passes into the constant
            // name unchanged.
            feature = feature.replaceAll("[-+.^:;,]","");
            feature = feature.replaceAll(" ","_");
// Create a pretty formatted line of source code, substituting the feature's 
// name and value into the template.            
            String featureEntry = String.format(
    "\tprivate final static long APPFEATURE_%s = 0x%04x;\n",
                    feature.toUpperCase(), idx);
            response = response.concat(featureEntry);
            idx *= 2;
        }
// Now, split the public Key into ~50 character strings, and add them to the 
// output string.            
        String keyString = getPublicKeyAsString();
        String publicKey="";
        if(!keyString.isEmpty()){
// Strip off a chunk of the keyString as a line of source code, add it to the
// source code string, and repeat until the remaining key string is short.
// Whatever is left is added as the last line.
            while(keyString.length() > 50){
                publicKey = publicKey.concat(String.format("\t\t\"%s\"+\n", keyString.substring(0, 49)));
                keyString = keyString.substring(49);
            }
            if(keyString.length()>0){
                publicKey = publicKey.concat(String.format("\t\t\"%s\";\n",keyString));
            }
        }
        response = response.concat(String.format(
    "\tprivate final static String publicKey = \n%s",publicKey));
        return response;
    }

    public byte[] createLicense(String machineID, Calendar expiration, long featureSet){
        String keyString = LicenseParser.encodeLicense(appName,
                                appMajorVersion,
                                appMinorVersion,
                                machineID,
                                expiration, 
                                featureSet);
        // The formatted text must fit one RSA block (117 bytes with the 1024-bit key and default
        // PKCS#1 padding). Longer names or machine IDs make doFinal fail.
        return encodeLicenseRequest(keyString.getBytes());
    }    
    private byte[] encodeLicenseRequest(byte[] license) {
        Cipher c;
        byte[] encodedMsg=null;
// Create a Cypher in the stored algorithm            
        try {
            c = Cipher.getInstance(algorithm);
// Initialize cypher in encryption mode using our private key            
            try {
                // Private-key encryption lets License.loadLicense decrypt with the public key
                // embedded in the client.
                c.init(Cipher.ENCRYPT_MODE, appKeySet.getPrivate());
// Encrypt the data                
                try {
                    // doFinal encrypts the whole input as a single block; oversized input raises
                    // IllegalBlockSizeException, which is logged below.
                    encodedMsg= c.doFinal(license);

                } catch (IllegalBlockSizeException ibse) {
                    LOGGER.log(Level.SEVERE, null, ibse);
                } catch (BadPaddingException bpe) {
                    LOGGER.log(Level.SEVERE, null, bpe);
                }

            } catch (InvalidKeyException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }

        } catch (NoSuchAlgorithmException nsae) {
            LOGGER.log(Level.SEVERE, null, nsae);
        } catch (NoSuchPaddingException nspe) {
            LOGGER.log(Level.SEVERE, null, nspe);
        }
    // Null when any step failed; callers must check before writing a license file.
    return encodedMsg;    
    }
}
