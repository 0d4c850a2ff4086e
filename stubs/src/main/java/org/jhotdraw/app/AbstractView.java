/*
 * Stand-in for org.jhotdraw.app.AbstractView, which no registry serves. Written from its subclass
 * MultiShowView: a JPanel that implements View, fires "uri" and "title" changes, and runs workers
 * on a background thread of its own.
 */
package org.jhotdraw.app;

import java.net.URI;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractView extends JPanel implements View {

    private Application application;
    protected URI uri;
    private String title;
    private ExecutorService executor;
    private LinkedList<Disposable> disposables = new LinkedList<Disposable>();

    public void init() {
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application newValue) {
        application = newValue;
    }

    public JComponent getComponent() {
        return this;
    }

    public URI getURI() {
        return uri;
    }

    public void setURI(URI newValue) {
        URI oldValue = uri;
        uri = newValue;
        firePropertyChange(URI_PROPERTY, oldValue, newValue);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newValue) {
        String oldValue = title;
        title = newValue;
        firePropertyChange(TITLE_PROPERTY, oldValue, newValue);
    }

    public synchronized void execute(Runnable worker) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "View worker");
                t.setDaemon(true);
                return t;
            });
        }
        executor.execute(worker);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void dispose() {
        while (!disposables.isEmpty()) {
            disposables.removeFirst().dispose();
        }
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }
}
