/*
 * Constants that the key, license and checking classes all share.
 */
package Utilities;

public interface LicenseInterface {
    final public static String algorithm = "RSA";
    final public static int keySize = 1024;
    
}
