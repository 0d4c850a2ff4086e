/*
 * Adds to the resource bundle helper a loader that prefers a bundle made for the current Swing
 * look and feel and falls back to the plain bundle.
 */
package ch.randelshofer.util;

import java.util.ResourceBundle;

/**
 * The resource bundle helper of org.jhotdraw.util, with the bundle for the current look and feel.
 */
public class ResourceBundleUtil extends org.jhotdraw.util.ResourceBundleUtil {

    public ResourceBundleUtil(ResourceBundle resource) {
        super(resource);
    }

    /**
     * Loads the bundle with the given base name. A bundle named after the look and feel, for
     * example "ch.randelshofer.view.AbstractStructView_Metal", is taken when there is one.
     */
    public static ResourceBundleUtil getLAFBundle(String baseName) {
        // The look and feel ID is appended to the base name, for example "Metal" or "Aqua".
        String laf = javax.swing.UIManager.getLookAndFeel().getID();
        try {
            return new ResourceBundleUtil(ResourceBundle.getBundle(baseName + "_" + laf));
        } catch (java.util.MissingResourceException e) {
            // When the base bundle is missing as well, this second MissingResourceException
            // reaches the caller.
            return new ResourceBundleUtil(ResourceBundle.getBundle(baseName));
        }
    }
}
