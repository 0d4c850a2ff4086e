/*
 * A Properties table that tells listeners of each change and can pass every change on to a second
 * model. put fires the change and then forwards the pair, and clone gives a copy that is cut off
 * from both the listeners and the target.
 */
package ch.randelshofer.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

/**
 * Properties that fire a property change for every put, and so for every setProperty. A put is
 * also passed on to the forward target, if one is set, so that a shared set learns each change.
 */
public class PropertyModel extends Properties {
    /**
     * The model itself is the source of every event it fires.
     */
    private PropertyChangeSupport support = new PropertyChangeSupport(this);
    private PropertyModel forwardTarget;

    public PropertyModel() {
    }

    public void setForwardTarget(PropertyModel newValue) {
        forwardTarget = newValue;
    }

    public PropertyModel getForwardTarget() {
        return forwardTarget;
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        Object oldValue = super.put(key, value);
        // The property name is the key's text. PropertyChangeSupport fires nothing when the old
        // and new values are equal and not null, so putting the same value twice notifies
        // listeners only once.
        support.firePropertyChange(key.toString(), oldValue, value);
        if (forwardTarget != null) {
            // The target gets the pair after this model's listeners, and its own put fires to its
            // own listeners and forwards further.
            forwardTarget.put(key, value);
        }
        return oldValue;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    /** The copy has the same entries, but no listeners and no forward target. */
    @Override
    public synchronized Object clone() {
        PropertyModel clone = (PropertyModel) super.clone();
        // super.clone copies the fields, so without a new support the copy would share the
        // listeners and fire with the original as source.
        clone.support = new PropertyChangeSupport(clone);
        clone.forwardTarget = null;
        return clone;
    }
}
