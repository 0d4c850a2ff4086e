/*
 * Builds a dialog with a message, one text field and OK and Cancel buttons. OK parses the field
 * and closes the dialog only when the text is a valid number. Cancel and the window close button
 * dispose the dialog and leave the value at NaN. Subclasses supply the title and labels, and read
 * the result through getValue after the dialog is gone.
 */
package normeTra.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Asks for a number that the DICOM files lack (the patient's weight or size); NaN when cancelled.
 */
class DCMPatientValue extends JDialog
{

    private final JTextField jtfValue = new JTextField(8);
    /**
     * NaN marks that no answer was given. Only a successful parse overwrites it, so a rejected OK
     * followed by Cancel still yields NaN.
     */
    private double value = Double.NaN;

    DCMPatientValue(Frame parent, boolean modal, String title, String missing, String unitLabel)
    {
        super(parent, title, modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JLabel jlMissing = new JLabel("The DICOM header holds no " + missing + ".");
        jlMissing.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        JPanel jpValue = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpValue.add(new JLabel(unitLabel));
        jpValue.add(jtfValue);

        JButton jbOK = new JButton("OK");
        jbOK.addActionListener((evt) -> jbOKActionPerformed());
        JButton jbCancel = new JButton("Cancel");
        jbCancel.addActionListener((evt) -> dispose());
        JPanel jpButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jpButtons.add(jbOK);
        jpButtons.add(jbCancel);

        getContentPane().add(jlMissing, BorderLayout.NORTH);
        getContentPane().add(jpValue, BorderLayout.CENTER);
        getContentPane().add(jpButtons, BorderLayout.SOUTH);
        // Makes Enter in the text field press OK.
        getRootPane().setDefaultButton(jbOK);
        pack();
        setLocationRelativeTo(parent);
    }

    private void jbOKActionPerformed()
    {
        try
        {
            // trim lets input such as " 82.5 " parse. dispose runs only after the parse succeeds,
            // so a bad entry leaves the dialog open.
            value = Double.parseDouble(jtfValue.getText().trim());
            dispose();
        }
        catch (NumberFormatException nfe)
        {
            // not a number: stay open for another try
            Toolkit.getDefaultToolkit().beep();
            jtfValue.selectAll();
        }
    }

    /**
     * @return the value entered, NaN if the dialog was cancelled
     */
    double getValue()
    {
        return value;
    }
}
