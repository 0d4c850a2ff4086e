package ch.randelshofer.gui;

import javax.swing.BoundedRangeModel;

/**
 * Receives the progress of a long task: a note, and a range model or an indeterminate state.
 */
public interface ProgressObserver {

    /** The progress follows this model from now on. */
    public void setModel(BoundedRangeModel model);

    /** True when the amount of work is not known. */
    public void setIndeterminate(boolean newValue);

    /** Text that says what is being done; null clears it. */
    public void setNote(String note);
}
