/*
 * Offers two percentage settings, density and %RSD, each built from a checkbox, a spinner and a %
 * label, and converts between the percent shown and a fraction used by callers. The constructor
 * builds the widgets, then myInitComponents replaces the spinner models and sets checkbox
 * defaults, so that call order has to stay. Getters read a spinner through SpinnerTools and divide
 * by 100, while setters accept either a fraction or a percent and scale fractions up before
 * writing. No getter here reads the checkboxes.
 */
package draberex.ui;

import javax.swing.SpinnerNumberModel;

import utils.SpinnerTools;

public class PPaxModifiers extends javax.swing.JPanel
{

    /**
     * Creates new panel PPaxModifiers
     */
    public PPaxModifiers()
    {
        initComponents();
        myInitComponents();
    }

    /**
     * Both spinners run from 1 to 99 in steps of 1, so callers see fractions from 0.01 to 0.99;
     * density starts at 50 and checked, RSD at 15 and unchecked.
     */
    private void myInitComponents()
    {
        jcbPaxDensity.setSelected(true);
        jsPaxDensity.setModel(new SpinnerNumberModel(new Double(50.0), new Double(1.0), new Double(99), new Double(1.0)));
        jcbPaxRSD.setSelected(false);
        jsPaxRSD.setModel(new SpinnerNumberModel(new Double(15.0), new Double(1.0), new Double(99), new Double(1.0)));
    }

    /**
     * Returns the spinner percent as a fraction, e.g. 50 becomes 0.5, whether or not jcbPaxDensity
     * is checked.
     */
    public Double getPaxDensity()
    {
        Number nDensity = SpinnerTools.getValue(jsPaxDensity);
        return nDensity.doubleValue() / 100.0;
    }

    /**
     * Values below 1.0 are taken as fractions and multiplied by 100, so 0.35 and 35 both store 35,
     * and getPaxDensity then returns 0.35. Exactly 1.0 counts as 1 percent, not 100, and comes
     * back as 0.01.
     */
    public void setPaxDensity(double density)
    {
        SpinnerTools.setValue(jsPaxDensity, new Double(density < 1.0 ? density * 100.0 : density));
    }

    /**
     * Scales the same way as getPaxDensity: a spinner value of 15 returns 0.15, independent of the
     * jcbPaxRSD checkbox.
     */
    public Double getPaxRSD()
    {
        Number nRSD = SpinnerTools.getValue(jsPaxRSD);
        return nRSD.doubleValue() / 100.0;
    }

    /**
     * Follows the same fraction-or-percent rule as setPaxDensity, e.g. 0.2 stores 20 and 20 also
     * stores 20.
     */
    public void setPaxRSD(double minRSD)
    {
        SpinnerTools.setValue(jsPaxRSD, new Double(minRSD < 1.0 ? minRSD * 100.0 : minRSD));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jcbPaxDensity = new javax.swing.JCheckBox();
        jcbPaxRSD = new javax.swing.JCheckBox();
        jsPaxDensity = new javax.swing.JSpinner();
        jsPaxRSD = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jcbPaxDensity.setText("Density");

        jcbPaxRSD.setText("%RSD");

        // The horizontal layout adds the spinner at its preferred size, so it stays 58 pixels
        // wide; the vertical group overrides the 20-pixel height with 28.
        jsPaxDensity.setMinimumSize(new java.awt.Dimension(58, 20));
        jsPaxDensity.setPreferredSize(new java.awt.Dimension(58, 20));

        jsPaxRSD.setMinimumSize(new java.awt.Dimension(58, 20));
        jsPaxRSD.setPreferredSize(new java.awt.Dimension(58, 20));

        jLabel1.setText("%");

        jLabel4.setText("%");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The leading gap grows without limit, which pushes both rows against the right edge of
        // the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jcbPaxDensity)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jsPaxDensity, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jcbPaxRSD)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jsPaxRSD, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4))))
        );

        // Gives the two checkboxes the same width, so both spinners start at the same x position
        // whatever the caption length.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jcbPaxDensity, jcbPaxRSD});

        // Spinners are fixed at 28 pixels high, and the trailing gap grows, so spare height
        // collects below the two rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbPaxDensity)
                    .addComponent(jsPaxDensity, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbPaxRSD)
                    .addComponent(jsPaxRSD, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addGap(0, 0, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JCheckBox jcbPaxDensity;
    private javax.swing.JCheckBox jcbPaxRSD;
    private javax.swing.JSpinner jsPaxDensity;
    private javax.swing.JSpinner jsPaxRSD;
    // End of variables declaration//GEN-END:variables
}
