/*
 * Sets up media frameworks and the Java Activation mappings that pick a viewer for a file. The
 * static, one-shot init() loads a serialized JMF registry from the classpath into JMF's Registry
 * and sets a renderer hint. It then registers extra Image I/O readers. registerViews() runs init()
 * first, then builds a command map from a bundled text resource and a chain of file-type maps:
 * content recognizers, a mimetypes table, then more recognizers. It installs both as the JVM-wide
 * activation defaults. Separately, getFileFilterMap lazily builds a sorted table of labelled
 * filters to "view" commands, which getCommandInfo looks up.
 */
package ch.randelshofer.multishow;

import ch.randelshofer.activation.AmigaGuideRecognizer;
import ch.randelshofer.activation.HierarchicCommandMap;
import ch.randelshofer.activation.IFFRecognizer;
import ch.randelshofer.activation.JAIRecognizer;
import ch.randelshofer.activation.MagicRecognizer;
import ch.randelshofer.activation.MultiFileTypeMap;
import ch.randelshofer.activation.MultiRecognizer;
import ch.randelshofer.activation.RIFFRecognizer;
import ch.randelshofer.activation.RecognizerFileTypeMap;
import ch.randelshofer.activation.URLConnectionRecognizer;
import ch.randelshofer.activation.ZipRecognizer;
import ch.randelshofer.io.AcceptAllFileFilter;

import com.sun.media.codec.audio.mp3.JavaDecoder;
import com.sun.media.util.Registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.media.Manager;
import javax.swing.filechooser.FileFilter;

/**
 * This registry is responsible for initializing JMF and other frameworks.
 */

public class ViewRegistry {
    
    /**
     * Static, so shared by every ViewRegistry instance; it is set before the work runs, so a later
     * init() call does not retry if the first one failed part-way.
     */
    private static boolean isInitialized;
    /** Static initialization of this class. */
    public static void init() {
        if (! isInitialized) {
            isInitialized = true;
            
            initJMF(); // JMF is initialized before Java Advanced Imaging
            initJAI();
        }
    }
    
    /**
     * Maps from a FileFilter to CommandInfo's which start the view.
     */
    private Map<FileFilter,CommandInfo> fileFilterMap;
    
    /**
     * Returns a FileFilter => CommandInfo map which can be used
     * to display a file chooser which lists all file types which
     * can be visualized.
     *
     * @return Mapping of FileFilter to Commandinfo.
     */
    public Map<FileFilter,CommandInfo> getFileFilterMap() {
        // Built on first call and then reused; the same map object is returned each time, so a
        // caller that changes it changes what later calls and getCommandInfo see.
        if (fileFilterMap == null) {
            // No comparator is given, so the AcceptAllFileFilter keys must be mutually comparable;
            // iteration order follows that ordering, not the order of the put calls.
            fileFilterMap = new TreeMap<FileFilter,CommandInfo>();
            // Each entry pairs a filter with a command whose verb is "view" and whose class name
            // is the view to start; here only the filters' labels differ.
            fileFilterMap.put(
                    new AcceptAllFileFilter("Audio"),
                    new CommandInfo("view", "ch.randelshofer.view.AudioView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Audio IFF 8SVX"),
                    new CommandInfo("view", "ch.randelshofer.view.EightSVXView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Archive ZIP"),
                    new CommandInfo("view", "ch.randelshofer.view.ZipView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Binary"),
                    new CommandInfo("view", "ch.randelshofer.view.BinaryView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Image"),
                    new CommandInfo("view", "ch.randelshofer.view.ImageView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Image IFF ILBM"),
                    new CommandInfo("view", "ch.randelshofer.view.ILBMView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Image Javax Image IO (IIO)"),
                    new CommandInfo("view", "ch.randelshofer.view.ImageIOView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Image Java Advanced Imaging (JAI)"),
                    new CommandInfo("view", "ch.randelshofer.view.JAIView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Struct IFF"),
                    new CommandInfo("view", "ch.randelshofer.view.IFFStructView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Struct JFIF"),
                    new CommandInfo("view", "ch.randelshofer.view.JFIFStructView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Struct QuickTime"),
                    new CommandInfo("view", "ch.randelshofer.view.QuickTimeStructView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Struct RIFF"),
                    new CommandInfo("view", "ch.randelshofer.view.RIFFStructView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Text HTML"),
                    new CommandInfo("view", "ch.randelshofer.view.HTMLView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Text PDF (JPDF)"),
                    new CommandInfo("view", "ch.randelshofer.view.JPDFView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Text PDF (Adobe Acrobat)"),
                    new CommandInfo("view", "ch.randelshofer.view.AdobeAcrobatPDFView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Text Rich Text (RTF)"),
                    new CommandInfo("view", "ch.randelshofer.view.RTFView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Text Plain"),
                    new CommandInfo("view", "ch.randelshofer.view.TextView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Video IFF ANIM"),
                    new CommandInfo("view", "ch.randelshofer.view.ANIMVideoView")
                    );
            fileFilterMap.put(
                    new AcceptAllFileFilter("Video Java Media Framework (JMF)"),
                    new CommandInfo("view", "ch.randelshofer.view.JMFVideoView")
                    );
        }
        return fileFilterMap;
    }
    
    /**
     * Returns the CommandInfo for the specified FileFilter.
     *
     * @param filter A filter of type AcceptAllFileFilter.
     * @return The commandInfo. Returns null if the CommandInfo cannot be
     * found.
     */
    public CommandInfo getCommandInfo(FileFilter filter) {
        // A filter of any other type yields null without building the map; for an
        // AcceptAllFileFilter the TreeMap finds the entry by comparison, not by identity.
        return filter != null && filter instanceof AcceptAllFileFilter ?
            getFileFilterMap().get(filter) :
            null;
    }
    
    /**
     * Registers views for all supported content types.
     * <p>
     * If you need special mappings, you can set them up after registerViews()
     * was called.
     */
    private   boolean isViewsRegistered;
    /**
     * Synchronized on the instance, and the flag is per instance; init() runs first so JMF and
     * Image I/O are ready even when init() was never called directly.
     */
    protected synchronized void registerViews() {
        init();
        if (isViewsRegistered) {
            return;
        }
        // Set before any step runs, so a failure below is not retried on the next call.
        isViewsRegistered = true;
        
        // initialize MP3 codec
        try {
            // Runs the decoder class's main with no arguments as its setup step; any Throwable,
            // including a class missing at run time, is only printed so that registration goes on.
            JavaDecoder.main(new String[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        // Set the Java Beans Activation Command Map
        // Note, if this fails, be sure that you have activation.jar on your CLASSPATH.
        HierarchicCommandMap cm = new HierarchicCommandMap();
        try {
            // Resolved relative to this class's package; when the resource is absent the command
            // map gets no commands from it and registration still continues.
            InputStream in = ViewRegistry.class.getResourceAsStream("commandmap.txt");
            if (in != null) {
                cm.addCommands(new BufferedReader(new InputStreamReader(in, "UTF-8")));
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Chain of file-type maps, filled in three steps below: content recognizers, then the
        // mimetypes table, then the JAI and URL-connection recognizers.
        MultiFileTypeMap multiMap = new MultiFileTypeMap();
        
        // First recognizer group, for several container and magic-number formats, combined into
        // one recognizer and wrapped as a file-type map.
        MultiRecognizer multiRecognizer = new MultiRecognizer();
        multiRecognizer.add(IFFRecognizer.getInstance());
        multiRecognizer.add(RIFFRecognizer.getInstance());
        multiRecognizer.add(AmigaGuideRecognizer.getInstance());
        multiRecognizer.add(ZipRecognizer.getInstance());
        multiRecognizer.add(MagicRecognizer.getInstance());
        
        RecognizerFileTypeMap recognizerMap = new RecognizerFileTypeMap();
        recognizerMap.setRecognizer(multiRecognizer);
        multiMap.add(recognizerMap);
        MimetypesFileTypeMap mimeMap;
        
        // Try to use our own mimetypes config file, if we can.
        // If we can't find it, that's ok, we will try to use the system-wide one.
        InputStream in = null;
        // The catch expects a NullPointerException when the resource is missing; the no-argument
        // constructor is then used instead.
        try {
            in = ViewRegistry.class.getResourceAsStream("mimetypes.txt");
            mimeMap = new MimetypesFileTypeMap(in);
        } catch (NullPointerException e) {
            // can't find our mimetypes file, use system-installed one
            mimeMap = new MimetypesFileTypeMap();
        } finally {
            // The stream is closed whichever constructor ran; a failure to close is only printed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        multiMap.add(mimeMap);
        
        // A fresh MultiRecognizer, so the second group does not share recognizers with the first.
        multiRecognizer = new MultiRecognizer();
        multiRecognizer.add(JAIRecognizer.getInstance());
        multiRecognizer.add(new URLConnectionRecognizer());
        
        recognizerMap = new RecognizerFileTypeMap();
        recognizerMap.setRecognizer(multiRecognizer);
        multiMap.add(recognizerMap);
        
        // Installed only after both maps are complete; these are process-wide defaults, so they
        // replace any command map and file type map set earlier.
        CommandMap.setDefaultCommandMap(cm);
        FileTypeMap.setDefaultFileTypeMap(multiMap);
    }
    
    /** Static initialization for JAI. */
    public static void initJAI() {
        // Adds four readers to the default registry that ImageIO lookups consult; nothing here
        // guards against a second call.
        IIORegistry registry = IIORegistry.getDefaultInstance();
        // PGM - Portable Gray Map
        registry.registerServiceProvider(new org.monte.media.pgm.PGMImageReaderSpi(), ImageReaderSpi.class);
        
        // MPO
        registry.registerServiceProvider(new org.monte.media.mpo.MPOImageReaderSpi(), ImageReaderSpi.class);
        
        // MJPG
        registry.registerServiceProvider(new org.monte.media.jmf.jpeg.MJPGImageReaderSpi(), ImageReaderSpi.class);
        
        // jpeg
        registry.registerServiceProvider(new org.monte.media.jpeg.CMYKJPEGImageReaderSpi(), ImageReaderSpi.class);
        
        // With the disk cache off, ImageIO buffers streams in memory rather than in temporary
        // files.
        ImageIO.setUseCache(false); // more speed please
    }
    /**
     * Initializes JMF. Returns true if the JMF registry could be
     * loaded.
     *
     * @return true upon success, false on error
     */
    public static boolean initJMF() {
        // Stays false when the resource is missing or reading fails; the renderer hint below is
        // set in every case.
        boolean success = false;
        InputStream in = null;
        // The leading slash resolves the name from the classpath root, not from this class's
        // package as the other resources are.
        try {
            in = ViewRegistry.class.getResourceAsStream("/jmf.properties");
            success = readJMFRegistry(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // don't care
                }
            }
        }
        
        Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, true);
        return success;
    }
    
    /** Attempts to read the JMF registry from the specified stream. */
    private final static boolean readJMFRegistry(InputStream ris) {
        // A missing resource gives false without touching JMF's Registry.
        if (ris == null) {
            return false;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(ris);
            // Layout read here: an int entry count, an int version, then one UTF key and one
            // serialized object per entry; a count of 3 reads three key/value pairs.
            int tableSize = ois.readInt();
            
            int version = ois.readInt();
            // A higher version only prints a warning; reading carries on.
            if (version > 200) {
                System.err.println("Version number mismatch.\nThere could be " +
                        "errors in reading the registry");
            }
            HashMap<String,Object> hash = new HashMap<String,Object>();
            // An entry whose value class cannot be loaded, or whose value is primitive data, is
            // left out of hash and the loop moves on to the next key.
            for (int i = 0; i < tableSize; i++) {
                String key = ois.readUTF();
                boolean failed = false;
                try {
                    Object value = ois.readObject();
                    hash.put(key, value);
                }catch (ClassNotFoundException cnfe) {
                    failed = true;
                }catch (OptionalDataException ode) {
                    failed = true;
                }
            }
            // Values are staged in hash and copied into Registry only after the whole table was
            // read, so an IOException part-way returns false before any entry reaches Registry.
            ois.close();
            ris.close();
            for (Map.Entry<String,Object> entry : hash.entrySet()) {
                Registry.set(entry.getKey(), entry.getValue());
            }
            return true;
        }  catch (IOException ioe) {
            System.err.println("IOException in ViewRegistry.readJMFRegistry: " +
                    ioe);
            return false;
        } catch (Throwable t) {
            System.err.println("Throwable in ViewRegistry.readJMFRegistry: " +
                    t);
            t.printStackTrace();
            return false;
        }
    }
}
