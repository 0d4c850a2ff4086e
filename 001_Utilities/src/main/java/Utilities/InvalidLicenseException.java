/*
 * Checked exception raised when License is given no license data to parse.
 */
package Utilities;

class InvalidLicenseException extends Exception {
}
