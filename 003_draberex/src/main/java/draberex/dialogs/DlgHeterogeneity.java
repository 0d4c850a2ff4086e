package draberex.dialogs;

/**
 * Heterogeneity display of a disease object. The main window only holds a field of this type;
 * nothing opens it yet.
 */
public class DlgHeterogeneity extends javax.swing.JDialog {
}
