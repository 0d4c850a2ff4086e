/*
 * Shows a document inside an application window. It asks the JavaBeans Activation Framework which
 * commands are available for a file and displays the object that one chosen command creates. read
 * picks a command from the open chooser's filter and passes it to viewAs, which builds the command
 * object and then, on the event dispatch thread, installs it through setCommandObject, fits the
 * window and fires SELECTED_COMMAND_INFO_PROPERTY. Per-view properties cloned from the application
 * model supply the command part of the title, which updateFullTitle rebuilds whenever their
 * TITLE_PROPERTY entry changes. Dropped files are read into this view or into new views, and owned
 * dialogs and the command object are disposed together with the view.
 */
package ch.randelshofer.multishow;

import ch.randelshofer.util.PropertyModel;
import ch.randelshofer.view.View;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.activation.CommandInfo;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jhotdraw.app.AbstractView;
import org.jhotdraw.app.Disposable;
import org.jhotdraw.gui.JFileURIChooser;
import org.jhotdraw.gui.URIChooser;
import org.jhotdraw.gui.Worker;

public class MultiShowView extends AbstractView {
    public final static String COMMAND_OBJECT_PROPERTY = "commandObject";
    public final static String SELECTED_COMMAND_INFO_PROPERTY = "selectedCommandInfo";
    private Object commandObject;
    /**
     * Commands the activation framework listed for the current file; stays null until viewAs runs,
     * and getCommandInfos returns an empty array in its place.
     */
    private CommandInfo[] commandInfos;
    /**
     * The command whose object is currently hosted, or whose failure is currently shown as an
     * error label.
     */
    private CommandInfo selectedInfo;
    private DropTargetListener dropTargetListener;
    /**
     * Dialogs registered through addDialog, disposed together with this view.
     */
    private LinkedList<JDialog> dialogs = new LinkedList<JDialog>();
    private PropertyModel viewProperties;
    /**
     * givenTitle is the title set from outside, and fullTitle is that text with the command's
     * title appended; getTitle returns only fullTitle.
     */
    private String givenTitle;
    private String fullTitle;

    /**
     * Re-fires a "requestInfoUpdate" change from the hosted component as a change of this view.
     * The old and new values false and true differ because property-change support skips events
     * whose two values are equal.
     */
    private class Handler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if ("requestInfoUpdate".equals(evt.getPropertyName())) {
                firePropertyChange(evt.getPropertyName(), false, true);
            }
        }
    }
    /**
     * One shared instance, so setCommandObject removes exactly the listener it added to the
     * previous component.
     */
    private Handler handler = new Handler();

    @Override public void init() {
        super.init();
        initComponents();
        // Makes this panel accept file drops through the lazily created listener, which
        // setCommandObject also hands to each hosted View.
        new DropTarget(this, getDropTargetListener());

        MultiShowApplicationModel msam = (MultiShowApplicationModel) getApplication().getModel();
        // The view properties are a clone of the application model's set, with that set made the
        // forward target. The listener rebuilds the full title whenever viewAs or a hosted view
        // changes the TITLE_PROPERTY entry.
        viewProperties = (PropertyModel) msam.getViewProperties().clone();
        viewProperties.setForwardTarget(msam.getViewProperties());
        viewProperties.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(AbstractView.TITLE_PROPERTY)) {
                    updateFullTitle();
                }
            }
        });
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    public void clear() {
    }

    public void write(URI f, URIChooser c) throws IOException {
    }

    public void read(URI f, URIChooser openChooser) throws IOException {
        // Without a chooser, as for dropped files, a null filter is passed to the registry. A
        // non-null chooser must be a JFileURIChooser for the cast to succeed.
        FileFilter filter = (openChooser == null) ? null
                : ((JFileURIChooser) openChooser).getFileFilter();
        // XXX - Views should have a user interface for choosing a content type,
        //       or we should do automatic content type detection here
        CommandInfo info = getRegistry().getCommandInfo(filter);
        // A null info here makes viewAs use the file's first listed command.
        viewAs(f, info);
    }

    /** Views the document as the specified command info. */
    protected void viewAs(final URI f, CommandInfo info) {
        // Wraps the file in a DataHandler so getAllCommands lists the commands the activation
        // framework's command map offers for the file's content type.
        FileDataSource dataSource = new FileDataSource(new File(f));
        DataHandler dataHandler = new DataHandler(dataSource);
        dataHandler.getContentType();
        commandInfos = dataHandler.getAllCommands();
        // With no explicit info, the first listed command is used.
        final CommandInfo newValue = (info == null)
                ? commandInfos[0]
                : info;
        try {
            // The command object is created on the calling thread, and only the swap into the
            // component tree runs on the event dispatch thread. invokeAndWait blocks until that
            // swap is finished, and it cannot be called from the event dispatch thread itself.
            final Object cmdObj = newValue.getCommandObject(dataHandler, getClass().getClassLoader());

            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    // selectedInfo is set before setCommandObject, so listeners reacting to
                    // COMMAND_OBJECT_PROPERTY already read the new command from getSelectedInfo.
                    CommandInfo oldInfo = selectedInfo;
                    selectedInfo = newValue;
                    setCommandObject(cmdObj);
                    if (cmdObj instanceof View) {
                        View view = (View) cmdObj;
                        // A View receives the shared view properties and the application
                        // properties before its init runs.
                        view.setViewProperties(viewProperties);
                        view.setApplicationProperties(((MultiShowApplicationModel) getApplication().getModel()).getApplicationProperties());
                        view.init();
                        revalidate();
                        Window window = SwingUtilities.getWindowAncestor(MultiShowView.this);
                        
                        // Fit the window to the view, or just enlarge it if the view scrolls.
                        if (!view.hasScrollPane()) {
                            // Packing sizes the window exactly to the view's preferred size.
                            window.pack();
                        } else {
                            java.awt.Dimension pref = window.getPreferredSize();
                            java.awt.Dimension curr = window.getSize();
                            // Views with their own scroll pane only ever grow the window: a
                            // current size of 800x600 with a preferred size of 640x700 becomes
                            // 800x700.
                            window.setSize(Math.max(curr.width, pref.width), Math.max(curr.height, pref.height));
                            revalidate();
                        }
                        ((Component) view).requestFocus();
                    } else {
                        // Objects that are not a View get no properties, so the command name
                        // becomes the title part.
                        viewProperties.setProperty(AbstractView.TITLE_PROPERTY, newValue.getCommandName());
                        removeAll();
                        if (cmdObj instanceof Component) {
                            add((Component) cmdObj);
                            ((Component) cmdObj).requestFocus();
                        } else {
                            // Objects that are not components are shown as their toString text, or
                            // "null" when the command produced no object.
                            add(new JLabel((cmdObj == null) ? "null" : cmdObj.toString()));
                        }
                        revalidate();
                    }
                    // Fired last, so ViewMenuHandler sets its check marks after the new content is
                    // installed.
                    firePropertyChange(SELECTED_COMMAND_INFO_PROPERTY, oldInfo, selectedInfo);
                }
            });
        } catch (final Throwable ex) {
            // Any failure ends here, whether it came from creating the command object or from the
            // installation on the event thread. The content is then replaced by an error label,
            // and the failed command's name becomes the title.
            ex.printStackTrace();
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        viewProperties.setProperty(AbstractView.TITLE_PROPERTY, newValue.getCommandName());
                        CommandInfo oldInfo = selectedInfo;
                        selectedInfo = newValue;
                        removeAll();
                        // invokeAndWait wraps an exception thrown inside the installation runnable
                        // in InvocationTargetException, so the label shows its cause rather than
                        // the wrapper.
                        if (ex instanceof java.lang.reflect.InvocationTargetException) {
                            add(new JLabel(((InvocationTargetException) ex).getCause().toString()));
                        } else {
                            add(new JLabel(ex.toString()));
                        }
                        revalidate();
                        firePropertyChange(SELECTED_COMMAND_INFO_PROPERTY, oldInfo, selectedInfo);
                        updateFullTitle();
                    }
                });
            } catch (InterruptedException exx) {
                exx.printStackTrace();
            } catch (InvocationTargetException exx) {
                exx.printStackTrace();
            }
        }
    }

    private ViewRegistry getRegistry() {
        return ((MultiShowApplicationModel) getApplication().getModel()).getRegistry();
    }

    /**
     * Swaps the hosted object. The old one loses the shared handler and, if Disposable, is
     * disposed before the new one is added; removeAll keeps at most one command object in the
     * panel.
     */
    public void setCommandObject(Object newValue) {
        Object oldValue = commandObject;
        removeAll();
        if (oldValue instanceof Component) {
            ((Component) oldValue).removePropertyChangeListener(handler);
        }
        if (oldValue instanceof Disposable) {
            ((Disposable) oldValue).dispose();
        }
        commandObject = newValue;
        if (newValue instanceof Component) {
            add((Component) newValue);
            ((Component) newValue).addPropertyChangeListener(handler);
        }
        // Hosted Views are given this view's drop listener as well.
        if (newValue instanceof View) {
            ((View) newValue).addDropTargetListener(getDropTargetListener());
        }
        // ViewMenuHandler rebuilds the View menu on this event.
        firePropertyChange(COMMAND_OBJECT_PROPERTY, oldValue, newValue);

    }

    public Object getCommandObject() {
        return commandObject;
    }

    public CommandInfo[] getCommandInfos() {
        // Returns an empty array before any document has been viewed, so callers can loop over the
        // result without a null check.
        return (commandInfos == null) ? new CommandInfo[0]
                : commandInfos;
    }
    public CommandInfo getSelectedInfo() {
        return selectedInfo;
    }

    public void addDialog(JDialog dialog) {
        dialogs.add(dialog);
    }
    /**
     * Disposes dialogs newest first and empties the list, so a second call does nothing.
     */
    public void disposeDialogs() {
        while (!dialogs.isEmpty()) {
            dialogs.removeLast().dispose();
        }
    }

    @Override
    public void dispose() {
        // Dialogs go first, then the component tree, then the command object. Clearing the
        // reference keeps a repeated dispose from disposing that object twice.
        disposeDialogs();
        removeAll();
        if (commandObject instanceof Disposable) {
            ((Disposable) commandObject).dispose();
        }
        commandObject = null;
        super.dispose();
    }

    @Override
    public void setTitle(String newValue) {
        String oldValue = getTitle();
        // Only the prefix changes here; updateFullTitle recomputes fullTitle and fires
        // TITLE_PROPERTY.
        givenTitle = newValue;
        updateFullTitle();
    }

    @Override
    public String getTitle() {
        return fullTitle;
    }

    protected void updateFullTitle() {
        String oldValue = fullTitle;
        StringBuffer buf = new StringBuffer();
        if (givenTitle != null) {
            buf.append(givenTitle);
        }
        // The command's title is appended only once a URI is set, with no separator: a given title
        // "Doc " and a command title "Text" yield "Doc Text".
        if (uri != null && viewProperties.get(AbstractView.TITLE_PROPERTY) != null) {
            buf.append(viewProperties.get(AbstractView.TITLE_PROPERTY));
        }
        fullTitle = buf.toString();
        firePropertyChange(TITLE_PROPERTY, oldValue, fullTitle);
    }

    protected DropTargetListener getDropTargetListener() {
        // Created once and reused, so the panel's DropTarget and every hosted View share one
        // listener.
        if (dropTargetListener == null) {
            dropTargetListener = new DropTargetListener() {

                public void dragEnter(DropTargetDragEvent event) {
                    // Only file-list drags are accepted, and only as copies.
                    if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        event.acceptDrag(DnDConstants.ACTION_COPY);
                    } else {
                        event.rejectDrag();
                    }
                }

                public void dragExit(DropTargetEvent event) {
                }

                public void dragOver(DropTargetDragEvent event) {
                    if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        event.acceptDrag(DnDConstants.ACTION_COPY);
                    } else {
                        event.rejectDrag();
                    }
                }

                public void drop(DropTargetDropEvent event) {
                    if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        try {
                            // The file list is read while the drop event is still live. Opening
                            // the files runs later on the event queue, after drop has returned.
                            final List files =
                                    (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    Iterator iter = files.iterator();
                                    boolean isFirst = true;
                                    while (iter.hasNext()) {
                                        final org.jhotdraw.app.View targetView;
                                        // The first file replaces this view's document, and each
                                        // further file opens in a new view that the application
                                        // creates, adds and shows. Dropping three files therefore
                                        // fills this view plus two new ones.
                                        if (isFirst) {
                                            isFirst = false;
                                            targetView = MultiShowView.this;
                                        } else {
                                            targetView = getApplication().createView();
                                            getApplication().add(targetView);
                                            getApplication().show(targetView);
                                        }
                                        final File droppedFile = (File) iter.next();
                                        // Each file is read through the target view's execute. On
                                        // success done records the URI on the view and in the
                                        // recent list, and on failure failed shows the error
                                        // message in a dialog.
                                        targetView.execute(new Worker() {

                                            @Override
                                            protected Object construct() throws Exception {
                                                targetView.read(droppedFile.toURI(), null);
                                                return null;
                                            }

                                            @Override
                                            protected void done(Object value) {
                                                targetView.setURI(droppedFile.toURI());
                                                getApplication().addRecentURI(droppedFile.toURI());
                                            }

                                            @Override
                                            protected void failed(Throwable error) {
                                                JOptionPane.showConfirmDialog(MultiShowView.this,
                                                        "<html><p><b>Could not load \"" + droppedFile.getName() + "\".</p><br>" + error.getMessage(),
                                                        "MultiShow: Drop Failed",
                                                        JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // Reached when the transferable cannot deliver its data; no view is
                            // opened.
                            JOptionPane.showConfirmDialog(MultiShowView.this,
                                    "Could not access the dropped data.",
                                    "MultiShow: Drop Failed",
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        } catch (UnsupportedFlavorException e) {
                            // should never happen (already know it is supported)
                            e.printStackTrace();
                        }

                    } else {
                        event.rejectDrop();
                    }
                }

                public void dropActionChanged(DropTargetDragEvent event) {
                }
            };
        }
        return dropTargetListener;
    }
}
