/*
 * Stand-in for org.jhotdraw.util.ResourceBundleUtil, which no registry serves. Written from the
 * calls in this project: it wraps a java.util.ResourceBundle and reads the "<id>.text",
 * "<id>.toolTipText", "<id>.mnemonic" and "<id>.accelerator" entries that actions and menus use.
 */
package org.jhotdraw.util;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class ResourceBundleUtil {

    private final ResourceBundle resource;

    public ResourceBundleUtil(ResourceBundle resource) {
        this.resource = resource;
    }

    /** Loads the bundle with the given base name for the default locale. */
    public static ResourceBundleUtil getBundle(String baseName) {
        return new ResourceBundleUtil(ResourceBundle.getBundle(baseName));
    }

    /** Returns the string for the key, or the key itself when the bundle has none. */
    public String getString(String key) {
        try {
            return resource.getString(key);
        } catch (MissingResourceException e) {
            System.err.println("Warning: ResourceBundleUtil[" + resource.getBaseBundleName() + "] has no " + key);
            return key;
        }
    }

    /** Formats the string for the key with MessageFormat. */
    public String getFormatted(String key, Object... arguments) {
        return MessageFormat.format(getString(key), arguments);
    }

    public String format(String key, Object... arguments) {
        return getFormatted(key, arguments);
    }

    /** Returns the "<id>.text" entry. */
    public String getTextProperty(String id) {
        return getString(id + ".text");
    }

    private String getOptional(String key) {
        return resource.containsKey(key) ? resource.getString(key) : null;
    }

    /** Returns the first character of the entry, or 0 when there is none. */
    public char getMnemonic(String key) {
        String s = getOptional(key);
        return (s == null || s.isEmpty()) ? '\0' : s.charAt(0);
    }

    /** Parses the entry with KeyStroke.getKeyStroke; null when there is none. */
    public KeyStroke getKeyStroke(String key) {
        String s = getOptional(key);
        return (s == null || s.isEmpty()) ? null : KeyStroke.getKeyStroke(s);
    }

    /** Sets name, tool tip, mnemonic and accelerator of the action from the entries of the id. */
    public void configureAction(Action action, String id) {
        action.putValue(Action.NAME, getTextProperty(id));
        action.putValue(Action.SHORT_DESCRIPTION, getOptional(id + ".toolTipText"));
        char mnemonic = getMnemonic(id + ".mnemonic");
        if (mnemonic != '\0') {
            action.putValue(Action.MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(mnemonic));
        }
        action.putValue(Action.ACCELERATOR_KEY, getKeyStroke(id + ".accelerator"));
    }

    /** Sets text, tool tip and mnemonic of the menu from the entries of the id. */
    public void configureMenu(JMenu menu, String id) {
        menu.setText(getTextProperty(id));
        menu.setToolTipText(getOptional(id + ".toolTipText"));
        char mnemonic = getMnemonic(id + ".mnemonic");
        if (mnemonic != '\0') {
            menu.setMnemonic(mnemonic);
        }
    }
}
