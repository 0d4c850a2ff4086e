/*
 * Checks at run time whether this machine holds a license for a given application and version. The
 * constructor fixes the expected name, versions and this machine's ID. loadLicense reads a file
 * and decrypts it with the application's public key, and parseLicenseData copies the decoded
 * fields into the lic fields, expiration and feature_set. isValid compares those against the
 * expected values, so it returns false until a license has loaded. getLicenseRequest produces the
 * text an issuer needs to build a license for this machine.
 */
package Utilities;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Client side License for one application and version. It builds the
 * license request for this machine, loads a License File, and validates
 * the loaded license data against the application and this machine.
 */
public class License implements LicenseInterface {
// Required to output debug statements
    private final static Logger LOGGER = Logger.getLogger(License.class.getName());
    
    private final String application;
    private final int major_version;
    private final int minor_version;
    
    private final String machine_id;
    
    /**
     * Null until a license is parsed; isValid treats null as not valid.
     */
    private Calendar expiration;
    /**
     * Bit flags granted by the loaded license; 0 before any load.
     */
    private long feature_set;    
    
    /**
     * Values read from the license; the null and -1 set in the constructor make isValid fail
     * before a load.
     */
    private String licAppName;             
    private int licMajVer;
    private int licMinVer;
    private String licMachineID;        
    
    public License(String theAppName, int theMajorVersion, int theMinorVersion){
        application = theAppName;
        major_version = theMajorVersion;
        minor_version = theMinorVersion;
        // Computed once here, so every later isValid call compares against this value.
        machine_id=MachineID.getMachineID();
        
        licAppName=null;
        licMajVer=-1;
        licMinVer=-1;
        licMachineID=null;
}
/**
 * Compare the contents of the license to the saved application details:
 * Valid License meets the following criteria:
 * (a) Application Name - it must match
 * (b) Application Major Version - it must match exactly.
 * (c) License Minor Version - it must be less than or equal to the
 *     application minor version.
 * (d) Expirtation date - only return true if it hasn't expired yet.
 * (e) Machine ID - the computed ID for the machine on which this code
 *     is running must match the Machine ID inside the License Data.
 */

    public boolean isValid(){
        // Example: an application at minor version 3 accepts licenses for minor 0 through 3 but
        // rejects 4. The expiry check uses the midnight that parseLicenseData sets, so a license
        // stops being valid as its expiry day begins.
        return     
            licAppName!=null                            &&
            licAppName.equalsIgnoreCase(application)    &&
            licMajVer==major_version                    &&
            licMinVer >=0                               &&
            licMinVer <=minor_version                   &&
            licMachineID!=null                          &&
            licMachineID.equalsIgnoreCase(machine_id)   &&
            expiration != null && expiration.after(Calendar.getInstance());
    }
    /**
     * Every requested bit must be granted. With feature_set 0x5, feature 0x4 gives true and
     * feature 0x6 gives false. Feature 0 is true whenever the license itself is valid.
     */
    public boolean isValid(long feature){return isValid() && (feature & feature_set) == feature;}
    public String    getApplication()       {return application;}
    public int        getMajorVersion()   {return major_version;}
    public int        getMinorVersion()   {return minor_version;}
    public long    getFeatures()       {return feature_set;}
    public Calendar    getExpiration()     {return expiration;}
    
    public String getLicenseRequest(){
        // The issuer splits this with LicenseParser.decodeRequest into name, major, minor and
        // machine ID, in that order.
        return LicenseParser.encodeRequest(application, 
                                            major_version, 
                                            minor_version,
                                            machine_id);
        
    }
/**
 * Pops up the License Request Dialog and sets the text based on the
 * info this license maintains.
 */
    public void requestLicense(Frame parent){
        LicenseRequestDlg lrd = new LicenseRequestDlg(parent, true);
        lrd.setRequestText(getLicenseRequest());
        lrd.setVisible(true);
}

/**
* Walk through the License Data string, save each token to the respective
* license field.
*/

        private void parseLicenseData(byte[] licenseData) throws InvalidLicenseException{
             // Tokens are read in the order LicenseParser.encodeLicense writes them. Fields are
             // assigned one by one, so a bad token part way through leaves the earlier fields
             // already changed. Missing tokens or non-numeric numbers raise unchecked exceptions
             // that are not converted to InvalidLicenseException.
             if (licenseData != null) {
                 // Decodes with the platform default charset.
                 final String[] tokens = LicenseParser.decodeLicense(new String(licenseData));
                 licAppName=tokens[0];             
                 licMajVer=Integer.parseInt(tokens[1]);
                 licMinVer=Integer.parseInt(tokens[2]);
                 licMachineID=tokens[3];        
                 feature_set = Long.parseLong(tokens[4]);
                 expiration = Calendar.getInstance();
                 // The %tF text is year-month-day, which Date.valueOf parses to midnight local
                 // time of that day.
                 expiration.setTime(Date.valueOf(tokens[5]));
             }else{throw new InvalidLicenseException();}           
        }
        
/**
 * loadLicense: called to fill the fields in the License Object.  The 
 * method accepts the filename of the License File and a public key 
 * string used to decode it.  If the filename doesn't exist, then nothing
 * is changed in the object.
 */        
        public void loadLicense(String filename, String theKeyStr){
            File theFile = new File(filename);

        // A missing path or a directory leaves every field as it was.
        if(theFile.exists() && theFile.isFile()){
                // The whole file is read into memory; it should be exactly one encrypted RSA
                // block.
                byte[] fileData = new byte[(int)theFile.length()];
                try {
                    final DataInputStream dis = new DataInputStream(new FileInputStream(theFile));
                    dis.readFully(fileData);

                    try {
    // First we need to read out the public key for the application, so we can decode the 
    // license file.         
                        Key publicKey = LicenseParser.decodeKey(theKeyStr);
                        // Must use the same transformation as the issuer, or the padding check
                        // fails with BadPaddingException.
                        final Cipher c = Cipher.getInstance(algorithm);
                        // Decrypting with the public key reverses the issuer's private-key
                        // encryption.
                        c.init(Cipher.DECRYPT_MODE, publicKey);
                        byte[] licenseData = c.doFinal(fileData);
                        parseLicenseData(licenseData);
                    } catch (IllegalBlockSizeException | BadPaddingException | 
                            InvalidKeyException | NoSuchAlgorithmException | 
                            NoSuchPaddingException | InvalidLicenseException ibse) {
                        // Any listed failure is only logged, so the lic fields keep their previous
                        // values.
                        LOGGER.log(Level.SEVERE, null, ibse);
                    } finally {
                        // Closes the stream whether or not decryption and parsing succeeded.
                        dis.close();
                    }
                }catch (IOException ex) {LOGGER.log(Level.SEVERE, null, ex);}
            }
}
}
