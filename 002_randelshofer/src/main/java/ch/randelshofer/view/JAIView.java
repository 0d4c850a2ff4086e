/*
 * Decodes an image with the Java Advanced Imaging codec classes and shows it as a plain AWT image.
 * A static check records whether the JAI codec class can be loaded; without it, setCommandContext
 * throws at once. Otherwise the data is wrapped in a seekable memory cache stream. The first
 * matching decoder name is kept for toString, and the decoded image is copied into an RGB pixel
 * array that backs the image shown.
 */
package ch.randelshofer.view;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Hashtable;

import javax.activation.DataHandler;

public class JAIView extends ImageView {
    /**
     * Name of the decoder used for the current image; dispose clears it.
     */
    private String decoderName;
    private static boolean isJAIInstalled;
    
    static {
        // Catching Throwable turns any failure to load the codec class into isJAIInstalled being
        // false.
        try {
            Class.forName("com.sun.media.jai.codec.ImageCodec");
            isJAIInstalled = true;
        } catch (Throwable e) {
            isJAIInstalled = false;
        }
        
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        if (! isJAIInstalled) {
            throw new IOException("Advanced Imaging API is not installed");
        }
        
        try {
            dispose();
            
            if (dh != null) {
                MemoryCacheSeekableStream in = null;
                in = new MemoryCacheSeekableStream(dh.getInputStream());
                String[] decoderNames = ImageCodec.getDecoderNames(in);
                
                if (decoderNames == null || decoderNames.length == 0) {
                    imagePanel.setMessage("Could not find decoder.");
                } else {
                    // When several decoders match, only the first is used.
                    decoderName = decoderNames[0];
                    ImageDecoder decoder = ImageCodec.createImageDecoder(decoderName, in, null);
                    
                    RenderedImage rendered = decoder.decodeAsRenderedImage();
                    // Copies the rendered image's named properties so the BufferedImage carries
                    // them as well.
                    Hashtable<String, Object> properties = new Hashtable<String, Object>();
                    String[] propertyNames = rendered.getPropertyNames();
                    if (propertyNames != null) {
                        for (int i=0; i < propertyNames.length; i++) {
                            properties.put(propertyNames[i], rendered.getProperty(propertyNames[i]));
                        }
                    }
                    
                    BufferedImage image = new BufferedImage(rendered.getColorModel(),
                            rendered.copyData(null),
                            rendered.getColorModel().isAlphaPremultiplied(),
                            properties
                            );
                    
                    // Flattens the image into one int per pixel in row order with a stride equal
                    // to the width; a 640 by 480 image gives 307200 ints.
                    int[] pixels = new int[image.getWidth() * image.getHeight()];
                    image.getRGB(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
                    // The 24-bit DirectColorModel reads only the red, green and blue bytes of each
                    // int, so any alpha from getRGB is not shown.
                    java.awt.Image awtImage = createImage(new java.awt.image.MemoryImageSource(
                            image.getWidth(), image.getHeight(),
                            new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff), pixels, 0, image.getWidth()));
                    imagePanel.setImage(awtImage);
                    // Blocks until the image has been fully produced; an interrupt just ends the
                    // wait.
                    MediaTracker tracker = new MediaTracker(this);
                    tracker.addImage(awtImage,0);
                    try {
                        tracker.waitForID(0);
                    } catch (InterruptedException e) {
                        
                    }
                }
                
                in.close();
            }
        } catch (IOException e) {
            // IOExceptions pass through unchanged, while any other failure is printed and rethrown
            // as an IOException that carries only its message.
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }
    
    protected String getViewName() {
        return "Java Advanced Imaging View (JAI)";
    }
    
    public String toString() {
        String result = super.toString()
        + "\n  Decoder: " + decoderName;
        return result;
    }
    
    public void dispose() {
        super.dispose();
        // Cleared after the superclass releases its state, so toString names no decoder until the
        // next image is loaded.
        decoderName = "";
    }
    
}
