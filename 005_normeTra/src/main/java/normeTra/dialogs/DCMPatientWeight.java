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
 * Asks for the patient weight in kg when the DICOM files lack it; NaN when cancelled.
 */
public class DCMPatientWeight extends JDialog
{

    private final JTextField jtfWeight = new JTextField(8);
    private double weight = Double.NaN;

    public DCMPatientWeight(Frame parent, boolean modal)
    {
        super(parent, "Patient Weight", modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JLabel jlMissing = new JLabel("The DICOM header holds no patient weight.");
        jlMissing.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        JPanel jpValue = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpValue.add(new JLabel("Weight (kg):"));
        jpValue.add(jtfWeight);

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
        getRootPane().setDefaultButton(jbOK);
        pack();
        setLocationRelativeTo(parent);
    }

    private void jbOKActionPerformed()
    {
        try
        {
            weight = Double.parseDouble(jtfWeight.getText().trim());
            dispose();
        }
        catch (NumberFormatException nfe)
        {
            // not a number: stay open for another try
            Toolkit.getDefaultToolkit().beep();
            jtfWeight.selectAll();
        }
    }

    /**
     * @return the weight in kg, NaN if the dialog was cancelled
     */
    public double getPatientWeight()
    {
        return weight;
    }
}
