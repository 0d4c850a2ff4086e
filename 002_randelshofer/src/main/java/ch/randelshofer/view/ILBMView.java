/*
 * Shows an IFF ILBM picture and lets the user turn its color cycling and cycle blending on or off.
 * The two check box menu items and the Tab key binding write two string view properties,
 * "colorCycling" and "blendColorCycles". updateColorCycling reads those properties back and
 * applies them to both the menu items and the current image source. setCommandContext decodes the
 * data, shows the first image source the decoder produces, and enables the two menu items only
 * when that source reports color cycling as available.
 */
package ch.randelshofer.view;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.activation.DataHandler;
import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.jhotdraw.util.ResourceBundleUtil;
import org.monte.media.ilbm.ColorCyclingMemoryImageSource;
import org.monte.media.ilbm.ILBMDecoder;

public class ILBMView extends ImageView {

    protected JCheckBoxMenuItem colorCyclingItem;
    protected JCheckBoxMenuItem blendColorCyclesItem;
    /**
     * Label, mnemonic and accelerator text for the two menu items are looked up in this bundle
     * under the keys used in initMoreComponents.
     */
    protected ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.view.AbstractVideoView");
    /**
     * The image source. This is used to control color cycling.
     */
    protected ColorCyclingMemoryImageSource imageSource;

    /**
     * Creates new form ILBMView
     */
    public ILBMView() {
        // Runs first so that both menu items exist before the Tab action below can reach
        // colorCyclingItem.
        initMoreComponents();
        
        // Focus traversal keys are turned off here and on the scroll pane, its viewport and the
        // image panel, so Swing does not use Tab to move focus and the key reaches the bindings
        // below instead.
        setFocusTraversalKeysEnabled(false);
        setRequestFocusEnabled(true);
        setFocusable(true);
        
        scrollPane.setFocusTraversalKeysEnabled(false);
        scrollPane.getViewport().setFocusTraversalKeysEnabled(false);
        
        imagePanel.setFocusTraversalKeysEnabled(false);
        imagePanel.setRequestFocusEnabled(true);
        imagePanel.setFocusable(true);
        imagePanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Clicking the image gives it focus, so the WHEN_FOCUSED binding for Tab applies.
                imagePanel.requestFocus();
            }
        });
        
        // Tab is bound in all three input maps, so it toggles cycling whether this view, one of
        // its children or any other component in the window has focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),"toggleColorCycle");
        getInputMap(WHEN_FOCUSED).put(
                javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),"toggleColorCycle");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),"toggleColorCycle");
        getActionMap().put("toggleColorCycle", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Flips the menu item and stores the new state as "true" or "false", the same form
                // that itemStateChanged writes.
                colorCyclingItem.setSelected(! colorCyclingItem.isSelected());
                getViewProperties().put("colorCycling", String.valueOf(colorCyclingItem.isSelected()));
            }
        });
    }

    @Override
    public void mergeViewMenuItems(JMenu menu) {
        super.mergeViewMenuItems(menu);

        // Each insert lands 13 components before the current end, and the count grows after each
        // add, so the result is the separator, then color cycling, then blend, followed by the
        // last 13 existing entries.
        menu.add(new JSeparator(), menu.getMenuComponentCount() - 13);
        menu.add(colorCyclingItem, menu.getMenuComponentCount() - 13);
        menu.add(blendColorCyclesItem, menu.getMenuComponentCount() - 13);
    }
    private void initMoreComponents() {
        colorCyclingItem = new JCheckBoxMenuItem(labels.getString("colorCycling"));
        colorCyclingItem.setMnemonic(labels.getMnemonic("colorCyclingMnem"));
        colorCyclingItem.setAccelerator(labels.getKeyStroke("colorCyclingAcc"));
        colorCyclingItem.addItemListener(this);

        blendColorCyclesItem = new JCheckBoxMenuItem(labels.getString("blendColorCycles"));
        blendColorCyclesItem.setMnemonic(labels.getMnemonic("blendColorCyclesMnem"));
        blendColorCyclesItem.setAccelerator(labels.getKeyStroke("blendColorCyclesAcc"));
        blendColorCyclesItem.addItemListener(this);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        super.itemStateChanged(event);
        Object source = event.getSource();
        getViewProperties();

        // A menu click only writes the property; the image source itself changes when
        // updateColorCycling re-reads the properties.
        if (source == colorCyclingItem) {
            getViewProperties().put("colorCycling",
                    String.valueOf(colorCyclingItem.isSelected()));
        }

        if (source == blendColorCyclesItem) {
            getViewProperties().put("blendColorCycles",
                    String.valueOf(blendColorCyclesItem.isSelected()));
        }
    }

    @Override
    protected void updateViewProperties() {
        super.updateViewProperties();
        updateColorCycling();
    }

    @Override
    public void propertyChange(java.beans.PropertyChangeEvent event) {
        super.propertyChange(event);

        Object source = event.getSource();
        String key = event.getPropertyName();

        // Only changes to the two cycling keys that come from this view's own property set trigger
        // an update; all other events are left to the superclass.
        if (source == getViewProperties() &&
                (key.equals("colorCycling") || key.equals("blendColorCycles"))) {
            updateColorCycling();
        }
    }

    protected void updateColorCycling() {
        // A missing "colorCycling" counts as on and a missing "blendColorCycles" counts as off.
        // Any value other than exactly "true" counts as off, so "TRUE" leaves cycling stopped.
        boolean enabled = getViewProperties().getProperty("colorCycling", "true").equals("true");
        colorCyclingItem.setSelected(enabled);
        if (imageSource != null) {
            imageSource.setColorCyclingStarted(enabled);
        }

        enabled = getViewProperties().getProperty("blendColorCycles", "false").equals("true");
        blendColorCyclesItem.setSelected(enabled);
        if (imageSource != null) {
            imageSource.setBlendedColorCycling(enabled);
        }
    }

    @Override
    public String getViewName() {
        return "IFF ILBM View";
    }
    /** Returns information about the Image Type */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());

        Image image = imagePanel.getImage();
        if (image != null) {
            // Image.getProperty returns UndefinedProperty for unknown names, so each line is
            // appended only when the image reports that property with a non-null value.
            Object value = image.getProperty("screenMode", this);
            if (value != Image.UndefinedProperty && value != null) {
                buf.append("\n   Screen Mode: ");
                buf.append(value);
            }

            value = image.getProperty("nbPlanes", this);
            if (value != Image.UndefinedProperty && value != null) {
                buf.append("\n   Number of Planes: ");
                buf.append(value);
            }

            value = image.getProperty("colorCycling", this);
            if (value != Image.UndefinedProperty && value != null) {
                buf.append("\n   Color Cycles: ");
                buf.append(value);
            }
        }

        return buf.toString();
    }

    @Override
    public void setCommandContext(String verb, DataHandler dataHandler) throws IOException {
        // Releases the previous image before the new data is decoded.
        dispose();
        if (dataHandler != null) {
            InputStream in = dataHandler.getInputStream();
            try {
                ILBMDecoder decoder = new ILBMDecoder(in);
                ArrayList<ColorCyclingMemoryImageSource> imageSources = decoder.produce();
                // Only the first source is shown and any further sources are ignored; an empty
                // list sets no image.
                if (imageSources.size() > 0){
                    imageSource = imageSources.get(0);
                imagePanel.setImage(
                        getToolkit().createImage(imageSource)
                        );
                        // Both items are switched on or off together, from the one availability
                        // flag of the shown source.
                        colorCyclingItem.setEnabled(
                                imageSource.isColorCyclingAvailable());
                        blendColorCyclesItem.setEnabled(
                                imageSource.isColorCyclingAvailable());
                }
            } finally {
                // Closes the stream even when decoding throws; the exception still reaches the
                // caller.
                in.close();
            }
        }
    }
}
