/*
 * Stand-in for org.jhotdraw.gui.URIChooser, which no registry serves. Written from its callers in
 * the MultiShow viewer: a chooser that hands back a URI.
 */
package org.jhotdraw.gui;

import java.awt.Component;
import java.net.URI;

public interface URIChooser {

    int showOpenDialog(Component parent);

    URI getSelectedURI();
}
