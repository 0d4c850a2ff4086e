/*
 * Stand-in host for the org.jhotdraw.app application, which no registry serves: each view gets a
 * window of its own, with a File menu (Open, Close) followed by the menus of the ApplicationModel.
 * launch(args) opens the files named in args, or one empty view.
 */
package org.jhotdraw.app;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jhotdraw.gui.URIChooser;
import org.jhotdraw.gui.Worker;

public class FrameApplication implements Application {

    private final ApplicationModel model;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final LinkedList<View> views = new LinkedList<View>();
    private final LinkedList<URI> recentURIs = new LinkedList<URI>();
    private final HashMap<View, ActionMap> actionMaps = new HashMap<View, ActionMap>();
    private final HashMap<View, JFrame> frames = new HashMap<View, JFrame>();
    private View activeView;

    public FrameApplication(ApplicationModel model) {
        this.model = model;
    }

    /** Initializes the model and opens each file of args in a view of its own. */
    public void launch(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            model.initApplication(this);
            actionMaps.put(null, model.createActionMap(this, null));
            if (args.length == 0) {
                View v = createView();
                add(v);
                show(v);
            }
            for (String arg : args) {
                open(new File(arg).getAbsoluteFile().toURI());
            }
        });
    }

    public ApplicationModel getModel() {
        return model;
    }

    public View createView() {
        View v = model.createView();
        v.setApplication(this);
        v.init();
        model.initView(this, v);
        return v;
    }

    public void add(View view) {
        views.add(view);
        actionMaps.put(view, model.createActionMap(this, view));
    }

    public void remove(View view) {
        views.remove(view);
        actionMaps.remove(view);
        JFrame f = frames.remove(view);
        if (f != null) {
            f.dispose();
        }
        if (activeView == view) {
            setActiveView(null);
        }
    }

    public java.util.List<View> views() {
        return new LinkedList<View>(views);
    }

    public JFrame getFrame(View view) {
        return frames.get(view);
    }

    public void show(final View view) {
        if (frames.containsKey(view)) {
            frames.get(view).toFront();
            return;
        }
        final JFrame f = new JFrame(model.getName());
        frames.put(view, f);
        JMenuBar mb = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(new AbstractAction("Open...") {
            public void actionPerformed(ActionEvent e) {
                openWithChooser(view);
            }
        });
        file.add(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                remove(view);
                view.dispose();
            }
        });
        mb.add(file);
        for (JMenu m : model.createMenus(this, view)) {
            mb.add(m);
        }
        f.setJMenuBar(mb);
        f.getContentPane().add(view.getComponent());
        view.addPropertyChangeListener(evt -> {
            if (View.URI_PROPERTY.equals(evt.getPropertyName()) && view.getURI() != null) {
                view.setTitle(new File(view.getURI()).getName());
            } else if (View.TITLE_PROPERTY.equals(evt.getPropertyName())) {
                f.setTitle(model.getName() + ": " + view.getTitle());
            }
        });
        f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        f.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                setActiveView(view);
            }

            public void windowClosing(WindowEvent e) {
                remove(view);
                view.dispose();
            }
        });
        f.setSize(640, 480);
        f.setLocationByPlatform(true);
        f.setVisible(true);
        setActiveView(view);
    }

    /** Reads the URI into a new view, shown in a window of its own. */
    public View open(URI uri) {
        View v = createView();
        add(v);
        show(v);
        read(v, uri, null);
        return v;
    }

    private void openWithChooser(View view) {
        URIChooser chooser = model.createOpenChooser(this, view);
        if (chooser.showOpenDialog(frames.get(view)) == javax.swing.JFileChooser.APPROVE_OPTION) {
            View target = view;
            if (view.getURI() != null) {
                target = createView();
                add(target);
                show(target);
            }
            read(target, chooser.getSelectedURI(), chooser);
        }
    }

    private void read(final View v, final URI uri, final URIChooser chooser) {
        v.execute(new Worker<Object>() {
            protected Object construct() throws Exception {
                v.read(uri, chooser);
                return null;
            }

            protected void done(Object value) {
                v.setURI(uri);
                addRecentURI(uri);
            }

            protected void failed(Throwable error) {
                error.printStackTrace();
                JOptionPane.showMessageDialog(frames.get(v), "Could not open " + uri + ":\n" + error,
                        model.getName(), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public View getActiveView() {
        return activeView;
    }

    private void setActiveView(View newValue) {
        View oldValue = activeView;
        activeView = newValue;
        support.firePropertyChange(ACTIVE_VIEW_PROPERTY, oldValue, newValue);
    }

    public void addRecentURI(URI uri) {
        recentURIs.remove(uri);
        recentURIs.addFirst(uri);
    }

    public ActionMap getActionMap(View view) {
        return actionMaps.get(view);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }
}
