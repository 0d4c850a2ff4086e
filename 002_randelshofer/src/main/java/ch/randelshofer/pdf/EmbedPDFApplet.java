/*
 * Applet that downloads a PDF named by a parameter and shows it in a JPDFFilePanel, with a
 * progress view as glass pane until loading ends. The constructor sets the look and feel, a
 * version label and the progress glass pane. init() resolves the fonts and pdf parameters and
 * starts run() on a new thread. run() builds the panel on the event thread from a helper thread
 * while it downloads through readPDF itself. It then joins and hands the PDFFile to the panel on
 * the event thread. readPDF copies the data to a memory-mapped temporary file, or into memory if
 * temp files are refused. setPDF repeats the load for another URL via a Worker. Links come back
 * through openURI.
 */
package ch.randelshofer.pdf;

import ch.randelshofer.gui.GlassPaneProgressView;
import ch.randelshofer.gui.ProgressObserver;
import ch.randelshofer.util.Applets;

import com.sun.pdfview.PDFFile;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.jhotdraw.util.ResourceBundleUtil;
import org.monte.media.gui.Worker;
import org.monte.media.io.BoundedRangeInputStream;

/**
 * Embeds a PDF document as an applet.
 * <p>
 * This applet requires the following applet parameters: {@code pdf}.
 * <blockquote>
 * <code><b>pdf</b></code>&nbsp;URL of the PDF file.
 * </blockquote>
 * <p>
 * The applet supports the following optional applet parameters:
 * {@code fonts}, {@code enableOpenWindow}, {@code enableSubpixelAA}.
 * <blockquote>
 * <code><b>fonts</b></code>&nbsp;URL of the folder which contains the built-in PDF fonts.
 * <br><code><b>enableOpenWindow</b></code>&nbsp;true if the PDF file may be opened
 * in a new document window. The default is true.
 * <br><code><b>enableSubpixelAA</b></code>&nbsp;true if subpixel anti-aliasing shall
 * be enabled. The default is false.
 * </blockquote>
 */
public class EmbedPDFApplet extends JApplet implements  Runnable, OpenURIListener {
    
    /**
     * Temporary copy of the latest download; each readPDF call creates a new one, and each is
     * deleted when the JVM exits.
     */
    private File tmpFile;
    /**
     * Glass pane for progress and errors; also passed to readPDF as its ProgressObserver.
     */
    protected GlassPaneProgressView progressView;
    /**
     * Written by the loading thread in run() and read on the event thread after the join.
     */
    private PDFFile pdfFile;
    protected JPDFFilePanel pdfDocumentPanel;
    private org.jhotdraw.util.ResourceBundleUtil labels;
    /**
     * Absolute document URL set by init() or setPDF(); init() leaves it null when the pdf
     * parameter is missing or malformed.
     */
    protected URL pdfURL;

    /** Constructor. */
    public EmbedPDFApplet() {
        try {
            // Done before any component is created, so the components built below use the system
            // look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            // We got no look and feel; this is no reason to give up!
        }
        
        String version = getAppletVersion();
        
        // Grey small HTML text; with no known version it reads "EmbedPDF " alone.
        String info = "<html><font color=#aaaaaa size=-2>EmbedPDF"+(version==null?" ":" "+version);
        JLabel appletInfo = new JLabel(info);
        appletInfo.setVerticalAlignment(SwingConstants.BOTTOM);
        appletInfo.setHorizontalAlignment(SwingConstants.RIGHT);
        // This label is the first content; run() removes it with removeAll when the document panel
        // is installed.
        getContentPane().add(appletInfo);
        
        labels = ResourceBundleUtil.getBundle("ch.randelshofer.pdf.Labels");
        JComponent contentPane = (JComponent) getContentPane();
        contentPane.setBorder(new LineBorder(new Color(0x999999)));
        contentPane.setBackground(Color.WHITE);
        progressView = new GlassPaneProgressView("EmbedPDF " + getAppletVersion(), labels.getString("applet.starting"));
        // The glass pane covers the content from construction on, so progress shows even while
        // init() runs.
        setGlassPane(progressView);
        progressView.setVisible(true);
    }
    
    @Override
    public void init() {
        progressView.setNote(labels.getString("applet.initializing"));
        
        
        // Determine font base URL
        String value = Applets.getParameter(this, "fonts");
        // An empty value is skipped like a missing one. The slash makes the value resolve as a
        // folder: "fonts" becomes "fonts/", so later relative names land inside it.
        if (value != null && value.length() > 0) {
            try {
                if (! value.endsWith("/")) {
                    value += "/";
                }
                // pdf-renderer 1.0.5 reads the built-in fonts from its own jar and has no font base
                // URL to set; the value is only checked.
                URL fontsURL = new URL(getCodeBase(), value);
            } catch (MalformedURLException ex) {
                progressView.setNote(null);
                // Escaped before being wrapped in <html>, so a parameter value containing '<'
                // shows as text instead of being parsed as markup.
                progressView.setError("<html>"+htmlEncode(labels.getFormatted("applet.illegalParameter",
                        "fonts", value))
                        );
            }
        }
        
        // Determine PDF file URL
        value = Applets.getParameter(this, "pdf");
        // A missing parameter leaves pdfURL null; run() then skips loading and, since the
        // parameter is null, hides the glass pane.
        if (value != null) {
            pdfURL = null;
            try {
                try {
                    // A relative value resolves against the page: "doc.pdf" on a page in folder
                    // dir becomes dir/doc.pdf; an absolute URL stays as it is.
                    pdfURL = new URL(getDocumentBase(), value);
                } catch (NullPointerException ex) {
                    // No document base available: read the file locally instead.
                    pdfURL = new File(value).toURI().toURL();
                }
            } catch (MalformedURLException ex) {
                progressView.setNote(null);
                progressView.setError("<html>"+htmlEncode(labels.getFormatted("applet.illegalParameter",
                        "pdf", value))
                        );
            }
        }
        
        // Loading runs on its own thread so init() returns at once; it is started even when pdfURL
        // is null.
        new Thread(this).start();
    }
    
    public void start() {
    }
    
    /**
     * Tries a memory-mapped temporary file first; if creating or opening the file throws
     * SecurityException, the catch opens a new connection and downloads again into memory,
     * starting from byte zero.
     */
    protected PDFFile readPDF(URL url, ProgressObserver p) throws IOException {
        try {
        tmpFile = File.createTempFile("Cached PDF File", ".pdf");
        // Each call makes a new file that stays on disk until the JVM exits.
        tmpFile.deleteOnExit();
        FileOutputStream tmpOut = new FileOutputStream(tmpFile);
        URLConnection connection = url.openConnection();
        
        // Stays -1 both when the length is unknown and when asking is denied, so both cases end in
        // indeterminate progress.
        int contentLength = -1;
        try {
            contentLength = connection.getContentLength();
        } catch (AccessControlException ace) {
            // applet is not allowed to use getContentLength
        }
        
        InputStream in = connection.getInputStream();
        try {
            if (contentLength != -1) {
                BoundedRangeInputStream brin = new BoundedRangeInputStream(in);
                // The bar's maximum is the byte count; as bytes are read the model advances, e.g.
                // a 1000-byte file in 512-byte reads goes to 512, then 1000.
                brin.setMaximum(contentLength);
                p.setModel(brin);
                p.setIndeterminate(false);
                in = brin;
            } else {
                p.setIndeterminate(true);
            }
            p.setNote(labels.getString("applet.loadingPDF"));
            
            byte[] buf = new byte[512];
            for (;;) {
                int len = in.read(buf);
                
                if (len == -1) {
                    break;
                }
                tmpOut.write(buf, 0, len);
            }
            // Closed before mapping so that every byte is on disk when the file size is taken.
            tmpOut.close();
        } finally {
            in.close();
        }
        
        RandomAccessFile raf = new RandomAccessFile(tmpFile, "r");
        FileChannel channel = raf.getChannel();
        // Maps the whole file as it is now; PDFFile reads the document from this buffer.
        ByteBuffer bb = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        
        p.setNote(labels.getString("applet.readingPages"));
        // Back to indeterminate, since parsing inside the PDFFile constructor reports no progress.
        p.setIndeterminate(true);
        return new PDFFile(bb);
        } catch (SecurityException e) {
            // No temp file allowed: buffer the document in memory.
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            // Fresh connection, because the first one may already be partly read; the whole
            // document is held on the heap.
            URLConnection connection = url.openConnection();
            
            int contentLength = -1;
            try {
                contentLength = connection.getContentLength();
            } catch (AccessControlException ace) {
                // applet is not allowed to use getContentLength
            }
            
            InputStream in = connection.getInputStream();
            try {
                if (contentLength != -1) {
                    BoundedRangeInputStream brin = new BoundedRangeInputStream(in);
                    brin.setMaximum(contentLength);
                    p.setModel(brin);
                    p.setIndeterminate(false);
                    in = brin;
                } else {
                    p.setIndeterminate(true);
                }
                p.setNote(labels.getString("applet.loadingPDF"));
                
                byte[] buf = new byte[1024];
                for (;;) {
                    int len = in.read(buf);
                    
                    if (len == -1) {
                        break;
                    }
                    tmpOut.write(buf, 0, len);
                }
                tmpOut.close();
            } finally {
                in.close();
            }
            
            // Wraps exactly the bytes written: offset 0, length size().
            ByteBuffer bb = ByteBuffer.wrap(tmpOut.toByteArray(), 0, tmpOut.size());
            
            p.setNote(labels.getString("applet.readingPages"));
            p.setIndeterminate(true);
            return new PDFFile(bb);
        }
    }
    
    private void initComponents() {
    }
    
    public void run() {
        // The panel is built on the event thread from this helper, so building the UI and the
        // download below run at the same time; invokeAndWait blocks only the helper.
        Thread worker = new Thread() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            pdfDocumentPanel = new JPDFFilePanel();
                            // Defaults match the applet docs: subpixel anti-aliasing off, opening
                            // in a new window on.
                            pdfDocumentPanel.setSubpixAAEnabled(Applets.getParameter(EmbedPDFApplet.this, "enableSubpixelAA", false));
                            pdfDocumentPanel.setOpenWindowEnabled(Applets.getParameter(EmbedPDFApplet.this, "enableOpenWindow", true));
                            try {
                                pdfDocumentPanel.setAppletContext(getAppletContext());
                            } catch (NullPointerException e) {
                                // no applet context available
                            }
                            pdfDocumentPanel.setDocumentURL(pdfURL);
                            pdfDocumentPanel.getPagePanel().addOpenURIListener(EmbedPDFApplet.this);
                            // Removes the version label added by the constructor.
                            getContentPane().removeAll();
                            add(pdfDocumentPanel);
                            invalidate();
                            validate();
                            
                            // Runs after the panel is added; this class's own version does
                            // nothing.
                            installDropTargets();
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        worker.start();
        
        // Downloads on this thread while the helper builds the panel.
        if (pdfURL != null) {
            try {
                pdfFile = readPDF(pdfURL, progressView);
            } catch (IOException ex) {
                // On failure pdfFile stays null, so the error stays visible once the helper is
                // done.
                progressView.setNote(null);
                progressView.setError("<html>"+htmlEncode(labels.getFormatted("applet.couldntLoadPDF",
                        ex.getLocalizedMessage()))
                        );
            }
        }
        
        try {
            // Waiting here means pdfDocumentPanel exists before the event-thread task below uses
            // it.
            worker.join();
        } catch(InterruptedException ex) {
        }
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // pdfFile is null when there was no URL or loading failed. The glass pane is
                // replaced unless it shows the error of a bad pdf parameter or a failed load.
                if (pdfFile != null) {
                    pdfDocumentPanel.setDocumentURL(pdfURL);
                    pdfDocumentPanel.setPDF(pdfFile);
                }
                if (pdfFile != null || Applets.getParameter(EmbedPDFApplet.this, "pdf") == null) {
                    JPanel p = new JPanel();
                    setGlassPane(p);
                    p.setVisible(false);
                }
            }
        });
    }
    
    protected void installDropTargets() {
        
    }
    
    private String htmlEncode(String str) {
        // "&" must be escaped first, otherwise the entities produced below would be escaped again;
        // "<" would end up as "&amp;lt;".
        str = str.replace("&", "&amp;");
        str = str.replace("<", "&lt;");
        str = str.replace(">", "&gt;");
        // Newlines become <br> so multi-line messages wrap in the HTML label; "a<b\nc" becomes
        // "a&lt;b<br>c".
        str = str.replace("\n", "<br>");
        return str;
    }
    
    /** Returns the applet version.
     * @return The version, or null, if version unknown.
     */
    public String getAppletVersion() {
        // Taken from the package's manifest data; null when it has no implementation version.
        return EmbedPDFApplet.class.getPackage().getImplementationVersion();
    }
    
    public String getAppletInfo() {
        return "EmbedPDF "+getAppletVersion()+"\n"+"Copyright 2008\n"+"\u00a9 Alex Sample\n"+
                "All Rights reserved.";
    }
    
    /**
     * Each row is parameter name, value type, description, in that order.
     */
    public String[][] getParameterInfo() {
        String[][] pinfo =
                {
                    { "pdf","url", "URL of the PDF document." },
                    { "fonts","url", "URL of the folder which contains the built-in PDF fonts." },
                    { "enableSubpixelAA","boolean", "Whether subpixel antialiasing is enabled. Default: false." },
                    { "enableOpenWindow","boolean", "Whether the PDF document may be opened in another window. Default: true." },
                };
        return pinfo;
    }
    public String[][] getAPIInfo() {
        // Lists the public method that page scripts may call; setPDF below takes the URL as a
        // String.
        String[][] pinfo =
                {
                    { "setPDF(url):void","Loads a PDF document from the specified URL." },
                };
        
        return pinfo;
    }
    
    public void openURI(URI uri, String target) {
        try {
            // Lets the browser show a link with the given target frame; a URI that does not make a
            // valid URL is only printed and the link is dropped.
            getAppletContext().showDocument(uri.toURL(), target);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Loads a PDF document from the specified URL.
     */
    public void setPDF(String url) {
        // The progress view is installed again because run() replaced the glass pane with a hidden
        // empty panel; the old document is cleared first.
        setGlassPane(progressView);
        progressView.setProgress(0);
        progressView.setVisible(true);
        pdfDocumentPanel.setPDF(null);
        try {
            // Resolved against the page like the init() parameter; on failure pdfURL keeps its
            // previous value and the error is shown with a full bar.
            this.pdfURL = new URL(getDocumentBase(), url);
        } catch (MalformedURLException e) {
            progressView.setNote(null);
            progressView.setError(labels.format("applet.couldntLoadPDF", url));
            progressView.setIndeterminate(false);
            progressView.setProgress(progressView.getMaximum());
            e.printStackTrace();
            return;
        }
        // construct() downloads through readPDF; done() installs the document and hides the
        // progress view; failed() shows the error with a full bar and leaves the panel empty.
        Worker<PDFFile> w = new Worker<PDFFile>() {
            
            protected PDFFile construct() throws Exception {
                return readPDF(pdfURL, progressView);
            }
            
            protected void done(PDFFile value) {
                pdfDocumentPanel.setDocumentURL(pdfURL);
                pdfDocumentPanel.setPDF(value);
                progressView.setVisible(false);
            }
            
            protected void failed(Throwable error) {
                progressView.setNote(null);
                progressView.setError(labels.format("applet.couldntLoadPDF", url));
                progressView.setIndeterminate(false);
                progressView.setProgress(progressView.getMaximum());
                // Prints both the given string and the resolved URL, which can differ when the
                // value was relative.
                System.err.println("EmbedPDF.setPDF(\""+url+"\") full URL="+pdfURL);
                error.printStackTrace();
                pdfDocumentPanel.setPDF(null);
            }
        };
        
        // Starting the worker inside doPrivileged means access checks made during start see this
        // code's permissions, not those of whatever called setPDF.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                w.start();
                return null;
            }
        });
    }
}
