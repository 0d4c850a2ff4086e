/*
 * Stand-in for org.jhotdraw.gui.JFileURIChooser, which no registry serves. Written from its
 * callers in the MultiShow viewer: a JFileChooser that is a URIChooser.
 */
package org.jhotdraw.gui;

import java.io.File;
import java.net.URI;

import javax.swing.JFileChooser;

public class JFileURIChooser extends JFileChooser implements URIChooser {

    public URI getSelectedURI() {
        File f = getSelectedFile();
        return (f == null) ? null : f.toURI();
    }
}
