/*
 * Shows fixed research-use terms with Agree and Decline buttons and records the choice in
 * termsOfUse, which the caller reads after the modal dialog returns. setPreAgreed turns the same
 * dialog into a read-only view with a single Close button, and that view keeps the terms agreed.
 */
package draberex.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Modal terms-of-use dialog: the program is for research use only. Agree accepts the terms;
 * Decline, or closing the window, declines them. Shown pre-agreed, it only shows the terms.
 */
public class dlgResearchUseOnly extends javax.swing.JDialog {

    /**
     * False by default, so closing the window without pressing a button counts as declined.
     */
    private boolean termsOfUse = false;

    public dlgResearchUseOnly(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * @return true once the terms have been agreed to.
     */
    public boolean getTermsOfUse() {
        return termsOfUse;
    }

    /**
     * A pre-agreed dialog shows the terms with a single Close button.
     */
    public void setPreAgreed(boolean preAgreed) {
        // Set first, so that closing a pre-agreed dialog, by the relabelled button or by the
        // window, leaves the terms agreed.
        termsOfUse = preAgreed;
        jbDecline.setVisible(!preAgreed);
        // The relabelled button keeps its action, which sets the terms agreed again.
        jbAgree.setText(preAgreed ? "Close" : "Agree");
    }

    private void initComponents() {
        setTitle("Terms of Use");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The 12 rows and 48 columns set the text area's preferred size before packing.
        jtaTerms = new JTextArea(TERMS, 12, 48);
        jtaTerms.setEditable(false);
        jtaTerms.setLineWrap(true);
        jtaTerms.setWrapStyleWord(true);
        jtaTerms.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jbAgree = new JButton("Agree");
        jbAgree.addActionListener(evt -> {
            termsOfUse = true;
            // dispose ends the modal wait; termsOfUse is a plain field, so it can still be read
            // afterwards.
            dispose();
        });
        jbDecline = new JButton("Decline");
        jbDecline.addActionListener(evt -> {
            termsOfUse = false;
            dispose();
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbAgree);
        buttons.add(jbDecline);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(jtaTerms), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter selects the Agree button.
        getRootPane().setDefaultButton(jbAgree);
        pack();
    }

    /**
     * Fixed text; it wraps at word boundaries because line wrapping is on.
     */
    private static final String TERMS
            = "FOR RESEARCH USE ONLY. NOT FOR DIAGNOSTIC USE.\n\n"
            + "This software has not been cleared or approved for clinical use. Its results are "
            + "not to be used to diagnose, treat or manage any patient. Every measurement it "
            + "reports must be checked by a qualified person.\n\n"
            + "The software is provided as is, without warranty of any kind. By selecting Agree "
            + "you accept these terms of use.";

    private JTextArea jtaTerms;
    private JButton jbAgree;
    private JButton jbDecline;
}
