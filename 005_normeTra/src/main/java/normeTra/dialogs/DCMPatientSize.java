/*
 * Gives the shared number dialog a size title and a metre label, and exposes the entered value
 * through a size-specific getter.
 */
package normeTra.dialogs;

import java.awt.Frame;

/**
 * Asks for the patient size (height) in metres when the DICOM files lack it; NaN when cancelled.
 */
public class DCMPatientSize extends DCMPatientValue
{

    public DCMPatientSize(Frame parent, boolean modal)
    {
        super(parent, modal, "Patient Size", "patient size", "Size (m):");
    }

    /**
     * @return the size in metres, NaN if the dialog was cancelled
     */
    public double getPatientSize()
    {
        return getValue();
    }
}
