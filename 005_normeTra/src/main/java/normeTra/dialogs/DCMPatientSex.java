/*
 * Shows a dialog with a question and two buttons. Each button stores its letter and disposes the
 * dialog, and the caller reads the choice with getSex once the dialog has closed.
 */
package normeTra.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Asks for the patient sex when the DICOM files lack it; the answer is exactly "M" or "F", so the
 * dialog closes only through one of its two buttons.
 */
public class DCMPatientSex extends JDialog
{

    /**
     * Stays null until a button is pressed. Because closing the window does nothing, a modal
     * dialog only returns after choose has run.
     */
    private String sex = null;

    public DCMPatientSex(Frame parent, boolean modal)
    {
        super(parent, "Patient Sex", modal);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        JPanel jpButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton jbMale = new JButton("Male");
        jbMale.addActionListener((evt) -> choose("M"));
        JButton jbFemale = new JButton("Female");
        jbFemale.addActionListener((evt) -> choose("F"));
        jpButtons.add(jbMale);
        jpButtons.add(jbFemale);

        JLabel jlQuestion = new JLabel("The DICOM header holds no patient sex. The patient is:");
        jlQuestion.setHorizontalAlignment(JLabel.CENTER);
        jlQuestion.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        getContentPane().add(jlQuestion, BorderLayout.NORTH);
        getContentPane().add(jpButtons, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(parent);
    }

    private void choose(String aSex)
    {
        sex = aSex;
        // Disposing ends the wait of a modal dialog, so the caller resumes with sex already set.
        dispose();
    }

    /**
     * @return "M" or "F"
     */
    public String getSex()
    {
        return sex;
    }
}
