/*
 * Gives the shared number dialog a weight title and a kilogram label, and exposes the entered
 * value through a weight-specific getter.
 */
package normeTra.dialogs;

import java.awt.Frame;

/**
 * Asks for the patient weight in kg when the DICOM files lack it; NaN when cancelled.
 */
public class DCMPatientWeight extends DCMPatientValue
{

    public DCMPatientWeight(Frame parent, boolean modal)
    {
        super(parent, modal, "Patient Weight", "patient weight", "Weight (kg):");
    }

    /**
     * @return the weight in kg, NaN if the dialog was cancelled
     */
    public double getPatientWeight()
    {
        return getValue();
    }
}
