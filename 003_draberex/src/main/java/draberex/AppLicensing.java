/*
 * Holds the program's fixed name, version numbers and key string behind static getters, and works
 * out where the licence file should sit beside the running code.
 */
package draberex;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The application's licensing details: name, version and the public key that decodes its
 * licence file.
 *
 * The vendor's public key is not part of this code, so no key is given here: getPublicKeyStr
 * returns the empty string. Utilities.License then fails to decode any licence file and logs
 * the reason, so the licence stays invalid and the program stops at its licence dialog.
 */
public class AppLicensing {

    private final static String APPNAME = "Auto-PERCIST";
    private final static int APPMAJVER = 1;
    private final static int APPMINVER = 0;
    private final static String publicKey = "";

    public static String getAppName() {
        return APPNAME;
    }

    public static int getMajorVersion() {
        return APPMAJVER;
    }

    public static int getMinorVersion() {
        return APPMINVER;
    }

    public static String getPublicKeyStr() {
        return publicKey;
    }

    /**
     * The licence file "<application name>.lic" in the application directory: the folder that
     * holds the program's jar, or its classes folder when it runs from one.
     */
    public static String getLicenseFilePath() {
        File appDir;
        try {
            // The code source location is turned into a File; if that location cannot be read as a
            // URI, the working directory is used instead.
            appDir = new File(AppLicensing.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException ex) {
            appDir = new File(System.getProperty("user.dir"));
        }
        // isFile is true only for a jar, so one test serves both ways of launching; the
        // working-directory fallback is a directory and passes through unchanged.
        if (appDir.isFile()) {
            appDir = appDir.getParentFile();
        }
        return new File(appDir, APPNAME.concat(".lic")).getAbsolutePath();
    }
}
