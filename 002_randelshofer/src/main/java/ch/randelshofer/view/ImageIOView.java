/*
 * Reads every image in a file or data source through javax.imageio and shows the first one, adding
 * a thumbnail list when there are several. setCommandContext opens an image input stream and
 * collects the readers ImageIO offers for it, with any MPOImageReader moved ahead of the rest.
 * Each reader in turn reads images by index until it throws. The first reader that yields at least
 * one image ends the search. For a multi-image result, a background Worker builds the thumbnails
 * and adds them to the list model on the event dispatch thread.
 */
package ch.randelshofer.view;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.jhotdraw.gui.Worker;
import org.jhotdraw.util.Images;
import org.monte.media.mpo.MPOImageReader;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ImageIOView which handles multiimage image files.
 * <p>The image files are read using the <code>javax.imageio</code> package.
 *
 */
public class ImageIOView extends ImageView {
    
    /** The current file. */
    private File file;
    
    /** Creates new ImageIOView */
    public ImageIOView() {
        initComponents();
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // Clears the previous image before the new data is read.
        dispose();
        
        if (dh != null) {
            DataSource ds = dh.getDataSource();
            ArrayList<ImageListItem> items = new ArrayList<ImageListItem>();
            ImageInputStream iis = null;
            BufferedInputStream tgaIn = null;
            try {
                if (ds instanceof FileDataSource) {
                    // Fast access to the data
                    file = ((FileDataSource) ds).getFile();
                    
                    // TGA files are read through a memory cache stream
                    boolean isTGA = file.getName().toLowerCase().endsWith(".tga");
                    if (isTGA) {
                        tgaIn = new BufferedInputStream(
                                new FileInputStream(file)
                                );
                        // Closing a MemoryCacheImageInputStream leaves the stream beneath it open,
                        // which is why tgaIn is kept and closed separately in the finally block.
                        iis = new MemoryCacheImageInputStream(tgaIn);
                    } else {
                        iis = new FileImageInputStream(file);
                    }
                } else {
                    // Access through the input stream of the data source
                    iis = new MemoryCacheImageInputStream(
                            new BufferedInputStream(
                            ds.getInputStream()
                            ));
                }
                
                // Readers are gathered into a list first so their order can be changed: any
                // MPOImageReader goes to the front, and the others keep the order ImageIO
                // returned.
                LinkedList<ImageReader> availableReaders = new LinkedList<ImageReader>();
                Iterator iter = ImageIO.getImageReaders(iis);
                
                while (iter.hasNext()) {
                    ImageReader imageReader = (ImageReader) iter.next();
                    if (imageReader instanceof MPOImageReader) {
                        availableReaders.addFirst(imageReader);
                    } else {
                        availableReaders.addLast(imageReader);
                    }
                }
                for (ImageReader imageReader : availableReaders) {
                    try {
                        // Every reader starts again from byte 0, because a reader that failed
                        // earlier may have left the stream position anywhere.
                        iis.seek(0);
                        imageReader.setInput(iis);
                        
                        IIOMetadata streamMetadata = imageReader.getStreamMetadata();
                        if (streamMetadata != null) {
                            parseMetadata(streamMetadata, System.out);
                        }
                        // Reads images until the reader throws past the last one
                        for (int i = 0; ; ++i) {
                            IIOMetadata imageMetadata = imageReader.getImageMetadata(i);
                            if (imageMetadata != null) {
                                parseMetadata(imageMetadata, System.out);
                            }
                            // Each image is read in full and stored without a thumbnail; the
                            // Worker below fills that in.
                            BufferedImage img = imageReader.read(i);
                            items.add(new ImageListItem(img, null));
                        }
                    } catch (Throwable t) {
                        // A failure after at least one image has been read ends the search and
                        // keeps those images. A failure before any image disposes this reader and
                        // tries the next one. For example, a reader that reads indexes 0 and 1 and
                        // throws on 2 leaves two items.
                        if (items.size() > 0) {
                            break;
                        } else {
                            imageReader.dispose();
                            continue;
                        }
                    }
                }
            } catch (Throwable t) {
                // Any other failure is only printed, so the method returns normally and the view
                // shows nothing.
                t.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure while closing one does not
                // skip the other.
                if (iis != null) {
                    try {
                        iis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (tgaIn != null) {
                    try {
                        tgaIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // The side list is made visible only for two or more images; a single image is shown
            // without it.
            if (items.size() > 1) {
                //image list enabled
                imageList.setFixedCellWidth(128);
                imageList.setPreferredSize(new Dimension(128, 128));
                listScrollPane.setVisible(true);
                revalidate();
            }
            
            if (items.size() > 0) {
                // The first image is shown at once, before any thumbnails exist.
                imagePanel.setImage(items.get(0).getImage());
            }
            
            if (items.size() > 1) {
                final ArrayList<ImageListItem> list = items;
                
                new Worker() {
                    
                    protected Object construct() throws Exception {
                        for (int i = 0; i < list.size(); ++i) {
                            final ImageListItem item = list.get(i);
                            // Thumbnails are scaled to 128 pixels wide, the same as the fixed list
                            // cell width set above.
                            item.setThumbnail(
                                    new ImageIcon(
                                    Images.getScaledInstance(item.getImage(), 128, -1)
                                    ));
                            // Each finished item is handed to the list model through invokeLater,
                            // so the model only changes on the event dispatch thread and items
                            // appear one by one in file order.
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        
                                        public void run() {
                                            DefaultListModel model = (DefaultListModel) imageList.getModel();
                                            model.addElement(item);
                                        }
                                    });
                        }
                        
                        return null;
                    }
                }.start();
            }
        }
    }
    
    /** Returns a short name of this view. */
    public String getViewName() {
        return "Javax Image IO View";
    }
    
    private void parseMetadata(IIOMetadata metadata, PrintStream out) {
    }
    
    /**
     * This is a recursive method to go through the XML data tree and print
     * all the nodes for the IIOMetadata.
     *
     * @param    node            the node on which to operate.
     * @param    indent            the indent to use for this node.
     * @param    out            the stream that receives the output.
     */
    private void parseMetadata(Node node, String indent, PrintStream out) {
        out.print(indent + "<" + node.getNodeName());
        
        NamedNodeMap attr = node.getAttributes();
        for (int i = 0; i < attr.getLength(); i++) {
            Node attribute = attr.item(i);
            out.print(" " + attribute.getNodeName() + (attribute.getNodeValue() == null ? "" : "=\"" + attribute.getNodeValue()) + "\"");
        }
        // A node with no value and no children is printed as a self-closing tag. Otherwise its
        // value follows the opening tag and each child is printed one space further in. For
        // example, node "a" with one empty child "b" prints "<a>", " <b/>" and "</a>" on three
        // lines.
        if (node.getNodeValue() == null && node.getChildNodes().getLength() <= 0) {
            out.println("/>");
        } else {
            out.println(">");
            
            if (node.getNodeValue() != null) {
                out.print(node.getNodeValue());
            }
            
            NodeList children = node.getChildNodes();
            String childIndent = indent + " ";
            for (int i = 0; i < children.getLength(); i++) {
                parseMetadata(children.item(i), childIndent, out);
            }
            out.println(indent + "</" + node.getNodeName() + ">");
        }
    }
    
    private void initComponents() {
    }
    
}
