/*
 * Holds an application's name, major and minor version and an RSA key pair, and turns a machine ID
 * and expiry date into encrypted license bytes. The constructor fixes all four fields, and
 * generates a key pair when none is passed in. Because of that, the public key handed out by
 * getPublicKey must come from the same object that later encodes licenses. The public
 * encodeLicense builds a space-separated text and hands its bytes to the private overload, which
 * encrypts them with the private key.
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
 * AppLicenseMaster objects are used to manufacture License data for an
 * application and version, and to hold the key pair used to encode it.
 * The class is serializable, so an object can be stored and recalled later.
 */
public class AppLicenseMaster implements Serializable {
// Required to output debug statements
    private final static Logger LOGGER = Logger.getLogger(AppLicenseMaster.class.getName());
    
    private final String theAppName;
    private final int theAppMajVer;
    private final int theAppMinVer;
    /**
     * Never reassigned after construction; null only when createKeyPair could not obtain an RSA
     * generator.
     */
    private final KeyPair theAppKeyPair;

   
/**
 * Associates a Key Pair with the application and version being issued a
 * License. If no Key Pair is given, a new one is created.
 */
    public AppLicenseMaster(String appName, int appMajVer, int appMinVer,KeyPair appKeyPair) {
        theAppName = appName;   
        theAppMajVer = appMajVer;
        theAppMinVer = appMinVer;
// If the constructor gets a keyPair, then keep it.  Otherwise, create a new
// Key Pair and use it.        
        theAppKeyPair = appKeyPair != null ? appKeyPair : createKeyPair();
    }
    /**
     * This method uses the Java Cryptography Extension API functionality to
     * generate a public/private key pair that can be used with RSA encryption.
     */
    private KeyPair createKeyPair(){
/*************************
 * Generate Key Pair
 *************************/
        final String algorithm = "RSA";
        // With a 1024-bit key and the usual default PKCS#1 padding, at most 117 bytes of plain
        // text fit in the single block that encodeLicense encrypts.
        int keySize = 1024;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
            kpg.initialize(keySize);
            return kpg.genKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            // Returns null instead of throwing, so the constructor stores a null key pair when RSA
            // is unavailable.
            return null;
        }
 
    }

    public String getAppName(){ return theAppName;}    
    public int getMajorVersion(){ return theAppMajVer;}
    public int getMinorVersion(){ return theAppMinVer;}
    public PublicKey getPublicKey(){return theAppKeyPair.getPublic();}

    public byte[] encodeLicense(String machineID, Calendar expiration){
       // Fields are joined by single spaces in the order name, major, minor, machine ID, ISO date
       // from %tF, e.g. "Edit 2 1 abc yyyy-mm-dd". A space inside the name or machine ID therefore
       // shifts the fields for whoever splits the text.
       String keyString = theAppName.concat(" ").
                    concat(Integer.toString(theAppMajVer)).concat(" ").
                    concat(Integer.toString(theAppMinVer)).concat(" ").
                    concat(machineID).concat(" ").
                    concat(String.format("%tF", expiration));
        LOGGER.log(Level.INFO,String.format("KeyString: %s",keyString));
        // getBytes uses the platform default charset, so a reader must decode with the same
        // charset for non-ASCII names.
        return encodeLicense(keyString.getBytes());
    }    
    private byte[] encodeLicense(byte[] license) {
        Cipher c;
        byte[] encodedMsg=null;
// Create a Cypher in RSA
        try {
            c = Cipher.getInstance("RSA");
// Initialize cypher in encryption mode using our private key            
            try {
                // Encrypting with the private key means anyone holding the public key can decrypt
                // the result. Only the holder of this object can produce it.
                c.init(Cipher.ENCRYPT_MODE, theAppKeyPair.getPrivate());
// Encrypt the data                
                try {
                    encodedMsg = new byte[c.getOutputSize(license.length)];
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
    // Null whenever any step above failed, since each failure is only logged.
    return encodedMsg;    
    }

}
