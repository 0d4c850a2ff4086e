package ch.randelshofer.gui;

import javax.swing.BoundedRangeModel;

/**
 * Receives the progress of a long task: a note, a range model or an indeterminate state, and an
 * error message when the task fails.
 */
public interface ProgressObserver {

    /** The progress follows this model from now on. */
    public void setModel(BoundedRangeModel model);

    public BoundedRangeModel getModel();

    /** True when the amount of work is not known. */
    public void setIndeterminate(boolean newValue);

    /** Text that says what is being done; null clears it. */
    public void setNote(String note);

    /** Text that says what went wrong; null clears it. */
    public void setError(String message);

    public void setProgress(int value);

    public int getMaximum();

    /** Ends the observation. */
    public void close();
}
