/*
 * Shows one image scaled by a zoom factor inside a scroll pane, with a thumbnail list at the west
 * edge that stays hidden unless made visible. Selecting a list item hands its full image to the
 * ImagePanel, which sizes and paints it at the current zoom. Zoom changes go round a loop. A radio
 * menu item writes the factor as a string into the shared view properties, and the property change
 * comes back through propertyChange. updateZoom then parses it, sets the panel zoom and selects
 * the matching item. dispose empties the panel and the list so the view can take another file.
 */
package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows an image in a scroll pane. A file with several images shows their thumbnails in a list at
 * the left; selecting one shows its image. The View menu gets one item per zoom factor, kept in
 * the view property "zoom".
 */
public class ImageView extends AbstractView implements ItemListener {
    /**
     * Parallel to ZOOM_LABELS: index i of both arrays belongs to the same menu item, so the two
     * must keep the same length and order; index 5 holds 1, the default zoom.
     */
    private final static double[] ZOOM_FACTORS = {1 / 8d, 1 / 4d, 1 / 3d, 1 / 2d, 2 / 3d, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Each label reads as display to image, for example "1:4" for the factor 1/4d.
     */
    private final static String[] ZOOM_LABELS = {"1:8", "1:4", "1:3", "1:2", "2:3", "1:1", "2:1", "3:1", "4:1", "5:1", "6:1", "7:1", "8:1"};

    /** An image of the file, with its thumbnail once it is made. */
    protected static class ImageListItem {
        private BufferedImage image;
        /**
         * May be null; the cell renderer then shows a cell without an icon.
         */
        private ImageIcon thumbnail;

        public ImageListItem(BufferedImage image, ImageIcon thumbnail) {
            this.image = image;
            this.thumbnail = thumbnail;
        }

        public BufferedImage getImage() {
            return image;
        }

        public ImageIcon getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageIcon newValue) {
            thumbnail = newValue;
        }
    }

    /** Paints an image at a zoom factor, or a message in place of it. */
    protected static class ImagePanel extends JComponent {
        private Image image;
        private String message;
        /**
         * Multiplies the image's own width and height both in getPreferredSize and in
         * paintComponent, so layout and painting agree.
         */
        private double zoom = 1;

        public Image getImage() {
            return image;
        }

        public void setImage(Image newValue) {
            image = newValue;
            // Revalidating makes the enclosing scroll pane pick up the new preferred size before
            // the repaint.
            revalidate();
            repaint();
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String newValue) {
            message = newValue;
            revalidate();
            repaint();
        }

        public void setZoom(double newValue) {
            zoom = newValue;
            revalidate();
            repaint();
        }

        @Override
        public Dimension getPreferredSize() {
            // getWidth returns -1 while the image is still loading, so the panel then sizes itself
            // for the message: its text width plus 20 pixels by 40 high, or 0 by 40 with no
            // message.
            if (image == null || image.getWidth(this) < 0) {
                return new Dimension(message == null ? 0 : getFontMetrics(getFont()).stringWidth(message) + 20, 40);
            }
            // Example: a 640 by 480 image at zoom 1/3 prefers 213 by 160, since the casts
            // truncate.
            return new Dimension((int) (image.getWidth(this) * zoom), (int) (image.getHeight(this) * zoom));
        }

        @Override
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            // Once loading reports the width or height, the preferred size changes, so layout is
            // redone; super still repaints and returns whether more updates are wanted.
            if ((flags & (WIDTH | HEIGHT)) != 0) {
                revalidate();
            }
            return super.imageUpdate(img, flags, x, y, w, h);
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (image != null) {
                int w = image.getWidth(this), h = image.getHeight(this);
                // Painting is skipped while the size is still unknown.
                if (w > 0 && h > 0) {
                    g.drawImage(image, 0, 0, (int) (w * zoom), (int) (h * zoom), this);
                }
            }
            if (message != null) {
                g.setColor(getForeground());
                // The message is drawn over any image, with its baseline one ascent below y = 10
                // so the text top sits near the corner.
                g.drawString(message, 10, 10 + g.getFontMetrics().getAscent());
            }
        }
    }

    protected ImagePanel imagePanel;
    protected JScrollPane scrollPane;
    protected JList imageList;
    protected JScrollPane listScrollPane;
    /**
     * One item per zoom factor, at the same index as in ZOOM_FACTORS.
     */
    private JRadioButtonMenuItem[] zoomItems;

    public ImageView() {
        setLayout(new BorderLayout());
        imagePanel = new ImagePanel();
        scrollPane = new JScrollPane(imagePanel);
        add(scrollPane, BorderLayout.CENTER);

        // dispose casts the model back to DefaultListModel to clear it, so the model must stay of
        // that type.
        imageList = new JList(new DefaultListModel());
        imageList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Passing null as the value keeps the superclass from showing the item's toString
                // text; only the centered thumbnail shows.
                super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
                setIcon(((ImageListItem) value).getThumbnail());
                setText(null);
                setHorizontalAlignment(SwingConstants.CENTER);
                return this;
            }
        });
        imageList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ImageListItem item = (ImageListItem) imageList.getSelectedValue();
                // The selection is null when it is cleared, for example by removeAllElements in
                // dispose; the panel then keeps its image.
                if (item != null) {
                    imagePanel.setImage(item.getImage());
                }
            }
        });
        listScrollPane = new JScrollPane(imageList);
        // dispose hides the list again.
        listScrollPane.setVisible(false);
        add(listScrollPane, BorderLayout.WEST);

        zoomItems = new JRadioButtonMenuItem[ZOOM_FACTORS.length];
        // The group makes the items exclusive. Selecting one deselects the previous one, which
        // also fires an event that itemStateChanged passes over.
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < ZOOM_FACTORS.length; i++) {
            zoomItems[i] = new JRadioButtonMenuItem("Zoom " + ZOOM_LABELS[i]);
            zoomItems[i].addItemListener(this);
            group.add(zoomItems[i]);
        }
    }

    /** Adds one item per zoom factor. */
    @Override
    public void mergeViewMenuItems(JMenu m) {
        // The same item instances are added on every call, and a Swing component has one parent,
        // so the items end up in the latest menu.
        for (JRadioButtonMenuItem item : zoomItems) {
            m.add(item);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        for (int i = 0; i < zoomItems.length; i++) {
            // Only the newly selected item counts; the deselect event of the old item fails
            // isSelected.
            if (e.getSource() == zoomItems[i] && zoomItems[i].isSelected()) {
                // The factor is stored as its String.valueOf text, for example
                // "0.3333333333333333" for 1/3, which updateZoom parses back to the identical
                // double.
                getViewProperties().put("zoom", String.valueOf(ZOOM_FACTORS[i]));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the "zoom" key of this view's own properties triggers an update.
        if (evt.getSource() == getViewProperties() && "zoom".equals(evt.getPropertyName())) {
            updateZoom();
        }
    }

    @Override
    protected void updateViewProperties() {
        // Applies a zoom already in the properties, such as one a previous view left there.
        updateZoom();
        getViewProperties().put("title", " as Image");
    }

    private void updateZoom() {
        // A missing key defaults to "1"; text that is not a number throws NumberFormatException.
        double zoom = Double.parseDouble(getViewProperties().getProperty("zoom", "1"));
        imagePanel.setZoom(zoom);
        for (int i = 0; i < zoomItems.length; i++) {
            // Exact comparison works because stored values come from these same constants. A
            // factor outside the table selects no item and leaves the old selection.
            if (ZOOM_FACTORS[i] == zoom) {
                zoomItems[i].setSelected(true);
            }
        }
    }

    @Override
    public boolean hasScrollPane() {
        return true;
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        // The panel and the list cover the view, so each gets its own drop target as well.
        new DropTarget(this, listener);
        new DropTarget(imagePanel, listener);
        new DropTarget(imageList, listener);
    }

    /** Removes the image, the message and the thumbnails. */
    @Override
    public void dispose() {
        if (imagePanel.getImage() != null) {
            // flush releases the image's cached pixel data before the reference is dropped.
            imagePanel.getImage().flush();
        }
        imagePanel.setImage(null);
        imagePanel.setMessage(null);
        ((DefaultListModel) imageList.getModel()).removeAllElements();
        listScrollPane.setVisible(false);
    }

    @Override
    protected String getViewName() {
        return "Image View";
    }

    /** The view name, the size of the image shown and the number of images. */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(getViewName());
        Image image = imagePanel.getImage();
        if (image != null) {
            buf.append("\n   Width: ").append(image.getWidth(this));
            buf.append("\n   Height: ").append(image.getHeight(this));
        }
        // The count is shown only when there are several images.
        if (imageList.getModel().getSize() > 1) {
            buf.append("\n   Images: ").append(imageList.getModel().getSize());
        }
        return buf.toString();
    }
}
