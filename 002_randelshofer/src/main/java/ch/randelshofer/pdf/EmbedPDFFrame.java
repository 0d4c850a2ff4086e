/*
 * Hosts EmbedPDFApplet in a JFrame by acting as both its AppletStub and its AppletContext. main
 * builds the frame on the event thread and drives the applet life cycle itself. Parameters and
 * streams live in two in-memory maps owned by the frame. The context knows only the one applet it
 * created.
 */
package ch.randelshofer.pdf;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the PDF viewer applet in a frame and does the applet host's part: the stub gives the
 * {@code pdf} parameter from the command line, the current folder as document base and the folder
 * or jar of the classes as code base; the context shows documents with the desktop's browser.
 * <p>
 * Usage: {@code EmbedPDFFrame FILE-OR-URL}
 */
public class EmbedPDFFrame extends JFrame implements AppletStub, AppletContext {

    private EmbedPDFApplet applet;
    /**
     * Holds only "pdf", and only when a file or URL was given; any other name gives null.
     */
    private Map<String, String> parameters = new HashMap<String, String>();
    /**
     * Streams shared by key; setStream with null removes the key.
     */
    private Map<String, InputStream> streams = new HashMap<String, InputStream>();

    public EmbedPDFFrame(String pdf) {
        super("EmbedPDF");
        if (pdf != null) {
            parameters.put("pdf", pdf);
        }
        applet = new EmbedPDFApplet();
        // The stub is set before init, so getParameter and the base URLs reach this frame from the
        // start.
        applet.setStub(this);
        add(applet);
        // Closing disposes the frame instead of exiting the process, which also makes isActive
        // turn false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 700);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event thread; a missing argument gives a null pdf and no parameter
                // at all.
                EmbedPDFFrame f = new EmbedPDFFrame(args.length > 0 ? args[0] : null);
                // Same order as an applet host: init before the frame is visible, start after it.
                f.applet.init();
                f.setVisible(true);
                f.applet.start();
            }
        });
    }

    // AppletStub
    public boolean isActive() {
        // True once the frame is shown or packed, false again after it is disposed.
        return isDisplayable();
    }

    public URL getDocumentBase() {
        try {
            // The working folder of the process, read from user.dir. A failed conversion is
            // rethrown as an unchecked exception.
            return new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public URL getCodeBase() {
        // Where EmbedPDFApplet's classes were loaded from: its classes folder or its jar file.
        return EmbedPDFApplet.class.getProtectionDomain().getCodeSource().getLocation();
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
        // pack lets the frame grow or shrink around the applet's new size.
        pack();
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        // Only the one applet is ever enumerated.
        return Collections.enumeration(Collections.<Applet>singletonList(applet));
    }

    public void showDocument(URL url) {
        // The target is used only in the failure message below; the browser decides where the page
        // opens.
        showDocument(url, "_self");
    }

    /** Shows the document with the desktop's browser; without one, the URL is printed. */
    public void showDocument(URL url, String target) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                // A browse failure is printed and falls through to the message below, as does a
                // desktop without browse support.
                Desktop.getDesktop().browse(url.toURI());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("EmbedPDF: can't show " + url + " (" + target + ")");
    }

    public void showStatus(String status) {
        System.err.println(status);
    }

    public void setStream(String key, InputStream stream) {
        // Removing on null means getStreamKeys never lists a key mapped to null.
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
