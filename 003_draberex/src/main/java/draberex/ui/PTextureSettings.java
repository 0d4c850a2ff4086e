/*
 * Builds a Swing settings panel for texture analysis: gray level domain, a fixed gray level count
 * or a variable level depth, a bracket range, theta and three option checkboxes. initComponents
 * creates and lays out the controls, then myInitComponents adjusts the theta spinner range and the
 * initial visibility and enabled state. Callers read the choices through the public getters or as
 * one TextureSettings object, and persist them through getProperties and setProperties. The
 * Re-Analyze button only fires a property change, so whoever listens on this panel decides what
 * re-analysis means.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import lorneVio.TextureSettings;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import utils.PropertiesTyped;
import utils.SpinnerTools;

/**
 * Implements AppProperties so the panel's state round-trips through a Properties object under
 * VOI_TEXTURE_* keys; all state lives in the Swing controls themselves, with no separate model
 * fields.
 */
public class PTextureSettings extends javax.swing.JPanel implements AppMessages, AppProperties {

    /** Creates new form PTextureSettings */
    public PTextureSettings() {
        // initComponents must run first because myInitComponents dereferences the controls it
        // creates; swapping these two calls would throw a NullPointerException.
        initComponents();
        myInitComponents();
    }
    /**
     * Post-builder setup applied on top of the generated layout; it runs once from the
     * constructor, before any stored properties are applied.
     */
    private void myInitComponents() {
        // Replaces the spinner's default unbounded model with an integer range of 1 to 5, starting
        // at 1 and stepping by 1, so getTheta can only return a value from 1 to 5; the arrows stop
        // at either end.
        jsTheta.setModel(new javax.swing.SpinnerNumberModel(new Integer(1), new Integer(1), new Integer(5), new Integer(1)));
        // initComponents selects Fixed by default, so at startup the gray level radio row is shown
        // and the level depth row is hidden; the two rows are always toggled as opposites.
        jpGrayLevels.setVisible(jrbLevelFixed.isSelected());
        jpLevelDepth.setVisible(!jrbLevelFixed.isSelected());
       // The bracket checkbox and its three text fields start enabled whatever the checkbox state;
       // their enabled state is only tied to the checkbox once its action handler runs, either
       // from a user click or from setProperties.
       jcbBracketSUVGrayLevels.setEnabled(true);
        jtfBracketStart.setEnabled(true);
        jtfBracketStop.setEnabled(true);
        jtfBracketStep.setEnabled(true);
       // The bracket controls and the "to" and "step" labels are forced visible here, independent
       // of the layout defaults.
       jcbBracketSUVGrayLevels.setVisible(true);
        jtfBracketStart.setVisible(true);
        jtfBracketStop.setVisible(true);
        jtfBracketStep.setVisible(true);
        jLabel8.setVisible(true);
        jLabel10.setVisible(true);
    }
    

    
    

    // <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
    private void initComponents() {//GEN-BEGIN:initComponents
        // Three button groups make each radio set mutually exclusive: one for the domain, one for
        // the level constraint and one for the eight fixed gray level counts; getFixedGrayLevels
        // walks the last group to find the chosen count.
        bgGrayLevelDomain = new javax.swing.ButtonGroup();
        bgLevelConstraints = new javax.swing.ButtonGroup();
        bgFixedGrayLevels = new javax.swing.ButtonGroup();
        jpGrayLevelDomain = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jrbLocalDomain = new javax.swing.JRadioButton();
        jrbGlobalDomain = new javax.swing.JRadioButton();
        jpGrayLevelConstraint = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jrbLevelVariable = new javax.swing.JRadioButton();
        jrbLevelFixed = new javax.swing.JRadioButton();
        jpGrayLevels = new javax.swing.JPanel();
        jrbGrayLevels4 = new javax.swing.JRadioButton();
        jLabel3 = new javax.swing.JLabel();
        jrbGrayLevels16 = new javax.swing.JRadioButton();
        jrbGrayLevels64 = new javax.swing.JRadioButton();
        jrbGrayLevels32 = new javax.swing.JRadioButton();
        jrbGrayLevels2 = new javax.swing.JRadioButton();
        jrbGrayLevels128 = new javax.swing.JRadioButton();
        jrbGrayLevels8 = new javax.swing.JRadioButton();
        jrbGrayLevels256 = new javax.swing.JRadioButton();
        jpLevelDepth = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jtfBracketStep = new javax.swing.JTextField();
        jcbBracketSUVGrayLevels = new javax.swing.JCheckBox();
        jLabel10 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jtfBracketStop = new javax.swing.JTextField();
        jtfBracketStart = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jtfLevelDepth = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jpTheta = new javax.swing.JPanel();
        jsTheta = new javax.swing.JSpinner();
        jLabel7 = new javax.swing.JLabel();
        jcbThetaInclusive = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        jpTextureOptions = new javax.swing.JPanel();
        jcbIsotropic = new javax.swing.JCheckBox();
        jLabel9 = new javax.swing.JLabel();
        jcbForceSymmetry = new javax.swing.JCheckBox();
        jcbLimitCO = new javax.swing.JCheckBox();
        jbReAnalyzeTexture = new javax.swing.JButton();

        // The domain row gets a fixed preferred size, but the top-level layout below stretches it
        // horizontally to the panel width.
        jpGrayLevelDomain.setPreferredSize(new java.awt.Dimension(219, 25));
        jLabel1.setText("Gray Level Domain:");
        jLabel1.setBorder(javax.swing.BorderFactory.createCompoundBorder());

        bgGrayLevelDomain.add(jrbLocalDomain);
        jrbLocalDomain.setText("Local");

        bgGrayLevelDomain.add(jrbGlobalDomain);
        // Global is the initial domain, which matches the "Global" fallback that setProperties
        // uses when the key is absent.
        jrbGlobalDomain.setSelected(true);
        jrbGlobalDomain.setText("Global");
        jrbGlobalDomain.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbGlobalDomainActionPerformed(evt);
            }
        });

        // Each row is its own small GroupLayout panel: label, then its controls in a line, with
        // one pixel of vertical padding above and below and the controls centered on one axis.
        GroupLayout jpGrayLevelDomainLayout = new GroupLayout(jpGrayLevelDomain);
        jpGrayLevelDomain.setLayout(jpGrayLevelDomainLayout);
        jpGrayLevelDomainLayout.setHorizontalGroup(
            jpGrayLevelDomainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpGrayLevelDomainLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jrbGlobalDomain)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbLocalDomain)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpGrayLevelDomainLayout.setVerticalGroup(
            jpGrayLevelDomainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpGrayLevelDomainLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jpGrayLevelDomainLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel1)
                    .addComponent(jrbGlobalDomain)
                    .addComponent(jrbLocalDomain))
                .addGap(1, 1, 1))
        );

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Level Constraint:");

        bgLevelConstraints.add(jrbLevelVariable);
        jrbLevelVariable.setText("Variable");
        // Fixed and Variable each have a handler; both compute the same visibility split, because
        // a click on either one changes the selection of the shared group.
        jrbLevelVariable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbLevelVariableActionPerformed(evt);
            }
        });

        bgLevelConstraints.add(jrbLevelFixed);
        // Fixed is selected by default, which is why myInitComponents shows the gray level row and
        // hides the level depth row at startup.
        jrbLevelFixed.setSelected(true);
        jrbLevelFixed.setText("Fixed");
        jrbLevelFixed.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbLevelFixedActionPerformed(evt);
            }
        });

        GroupLayout jpGrayLevelConstraintLayout = new GroupLayout(jpGrayLevelConstraint);
        jpGrayLevelConstraint.setLayout(jpGrayLevelConstraintLayout);
        jpGrayLevelConstraintLayout.setHorizontalGroup(
            jpGrayLevelConstraintLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpGrayLevelConstraintLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jrbLevelFixed)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jrbLevelVariable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpGrayLevelConstraintLayout.setVerticalGroup(
            jpGrayLevelConstraintLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpGrayLevelConstraintLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jpGrayLevelConstraintLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel2)
                    .addComponent(jrbLevelFixed)
                    .addComponent(jrbLevelVariable))
                .addGap(1, 1, 1))
        );

        // The radio texts in this group are parsed as numbers by getFixedGrayLevels, so every
        // label must remain a plain integer that fits in a short; a label such as "64 levels"
        // would make Short.parseShort throw.
        bgFixedGrayLevels.add(jrbGrayLevels4);
        jrbGrayLevels4.setText("4");

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Gray Levels:");

        bgFixedGrayLevels.add(jrbGrayLevels16);
        jrbGrayLevels16.setText("16");

        bgFixedGrayLevels.add(jrbGrayLevels64);
        // 64 is the default count here, and it is also the fallback in setFixedGrayLevel and in
        // setProperties, so all three stay in agreement.
        jrbGrayLevels64.setSelected(true);
        jrbGrayLevels64.setText("64");

        bgFixedGrayLevels.add(jrbGrayLevels32);
        jrbGrayLevels32.setText("32");

        bgFixedGrayLevels.add(jrbGrayLevels2);
        jrbGrayLevels2.setText("2");

        bgFixedGrayLevels.add(jrbGrayLevels128);
        jrbGrayLevels128.setText("128");

        bgFixedGrayLevels.add(jrbGrayLevels8);
        jrbGrayLevels8.setText("8");

        bgFixedGrayLevels.add(jrbGrayLevels256);
        jrbGrayLevels256.setText("256");

        // The radios are laid out in ascending order 2 to 256, regardless of the order in which
        // they were added to the button group above.
        GroupLayout jpGrayLevelsLayout = new GroupLayout(jpGrayLevels);
        jpGrayLevels.setLayout(jpGrayLevelsLayout);
        jpGrayLevelsLayout.setHorizontalGroup(
            jpGrayLevelsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpGrayLevelsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jrbGrayLevels2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels16)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels32)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels64)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels128)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbGrayLevels256)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpGrayLevelsLayout.setVerticalGroup(
            jpGrayLevelsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpGrayLevelsLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jpGrayLevelsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel3)
                    .addComponent(jrbGrayLevels2)
                    .addComponent(jrbGrayLevels4)
                    .addComponent(jrbGrayLevels8)
                    .addComponent(jrbGrayLevels16)
                    .addComponent(jrbGrayLevels32)
                    .addComponent(jrbGrayLevels64)
                    .addComponent(jrbGrayLevels128)
                    .addComponent(jrbGrayLevels256))
                .addGap(1, 1, 1))
        );

        // Until setProperties writes a number into this field, its text is not numeric, so
        // getBracketLevelStep parses it, catches the NumberFormatException and returns 0.0; the
        // start and stop fields behave the same way.
        jtfBracketStep.setText("jTextField3");

        jcbBracketSUVGrayLevels.setText("Bracket:");
        // Ticking or clearing the bracket checkbox enables or disables the start, stop and step
        // fields together.
        jcbBracketSUVGrayLevels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbBracketSUVGrayLevelsActionPerformed(evt);
            }
        });

        jLabel10.setText("step");

        jLabel8.setText("to");

        jtfBracketStop.setText("jTextField2");

        jtfBracketStart.setText("jTextField1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jcbBracketSUVGrayLevels)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfBracketStart, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfBracketStop, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel10)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfBracketStep, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(24, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbBracketSUVGrayLevels)
                    .addComponent(jtfBracketStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addComponent(jtfBracketStop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10)
                    .addComponent(jtfBracketStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Level Depth:");

        // The initial text uses the same two-decimal form that setGrayLevelDepth writes, and
        // equals the 0.5 default that setProperties restores.
        jtfLevelDepth.setText("0.50");

        jLabel5.setText("SUL");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfLevelDepth, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel5)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jtfLevelDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addGap(0, 0, 0))
        );

        // jpLevelDepth holds the depth row (jPanel2) and the bracket row (jPanel1) side by side,
        // so hiding jpLevelDepth hides both rows at once.
        GroupLayout jpLevelDepthLayout = new GroupLayout(jpLevelDepth);
        jpLevelDepth.setLayout(jpLevelDepthLayout);
        jpLevelDepthLayout.setHorizontalGroup(
            jpLevelDepthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpLevelDepthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpLevelDepthLayout.setVerticalGroup(
            jpLevelDepthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpLevelDepthLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jpLevelDepthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        // Style 2 is Font.ITALIC, giving a small italic hint line under the theta spinner.
        jLabel7.setFont(new java.awt.Font("Tahoma", 2, 10));
        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel7.setText("Description of 'Theta' and 'Inclusive'");

        jcbThetaInclusive.setText("Inclusive");

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText("Theta:");

        // The hint label sits in a parallel group with the spinner row, so it spans the width to
        // the right of the "Theta:" label and sits below the spinner.
        GroupLayout jpThetaLayout = new GroupLayout(jpTheta);
        jpTheta.setLayout(jpThetaLayout);
        jpThetaLayout.setHorizontalGroup(
            jpThetaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpThetaLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addGroup(jpThetaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpThetaLayout.createSequentialGroup()
                        .addComponent(jsTheta, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbThetaInclusive)
                        .addContainerGap())))
        );
        jpThetaLayout.setVerticalGroup(
            jpThetaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpThetaLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jpThetaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jsTheta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbThetaInclusive))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel7)
                .addGap(1, 1, 1))
        );

        jcbIsotropic.setText("Treat as Isotropic");

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel9.setText("Options:");

        jcbForceSymmetry.setText("Force Symmetry");

        jcbLimitCO.setText("Limit CO to VOI");

        // The three option checkboxes sit on one baseline-aligned row after a 93-pixel label, the
        // same label width used by the other rows so their controls line up.
        GroupLayout jpTextureOptionsLayout = new GroupLayout(jpTextureOptions);
        jpTextureOptions.setLayout(jpTextureOptionsLayout);
        jpTextureOptionsLayout.setHorizontalGroup(
            jpTextureOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpTextureOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(jcbIsotropic)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbForceSymmetry)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbLimitCO)
                .addContainerGap())
        );
        jpTextureOptionsLayout.setVerticalGroup(
            jpTextureOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpTextureOptionsLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jpTextureOptionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(jcbIsotropic)
                    .addComponent(jcbForceSymmetry)
                    .addComponent(jcbLimitCO))
                .addGap(1, 1, 1))
        );

        jbReAnalyzeTexture.setText("Re-Analyze");
        jbReAnalyzeTexture.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbReAnalyzeTextureActionPerformed(evt);
            }
        });

        // The panel stacks the rows top to bottom: domain, constraint, gray levels, level depth,
        // theta, options, then the button. GroupLayout honors component visibility by default, so
        // whichever of jpGrayLevels and jpLevelDepth is hidden takes up no space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbReAnalyzeTexture)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jpLevelDepth, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jpGrayLevels, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jpGrayLevelConstraint, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jpTheta, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jpGrayLevelDomain, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
            .addComponent(jpTextureOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The rows are kept at their preferred heights with 2-pixel gaps between them, and any
        // extra vertical space is given to the trailing container gap below the button.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jpGrayLevelDomain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jpGrayLevelConstraint, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jpGrayLevels, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jpLevelDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jpTheta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpTextureOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbReAnalyzeTexture)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jrbGlobalDomainActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbGlobalDomainActionPerformed
    }//GEN-LAST:event_jrbGlobalDomainActionPerformed

    /**
     * Old value 0 and new value 1 always differ, so PropertyChangeSupport never suppresses this
     * event; listeners registered for "MSG_TEXTURE_SETTINGS_CHANGED" are notified on every click,
     * and the two values carry no meaning beyond that.
     */
    private void jbReAnalyzeTextureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReAnalyzeTextureActionPerformed
        // Notify the listener
        firePropertyChange("MSG_TEXTURE_SETTINGS_CHANGED", 0, 1);
    }//GEN-LAST:event_jbReAnalyzeTextureActionPerformed

    private void jrbLevelFixedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbLevelFixedActionPerformed
       // Fixed shows the gray level radios and hides the level depth row; since both radios share
       // bgLevelConstraints, the variable handler computes the same split from the other button.
       jpGrayLevels.setVisible(jrbLevelFixed.isSelected());
        jpLevelDepth.setVisible(!jrbLevelFixed.isSelected());
    }//GEN-LAST:event_jrbLevelFixedActionPerformed

    private void jrbLevelVariableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbLevelVariableActionPerformed
        // Selecting Variable hides the fixed gray level row and shows the depth and bracket row,
        // the mirror image of the Fixed handler.
        jpGrayLevels.setVisible(!jrbLevelVariable.isSelected());
        jpLevelDepth.setVisible(jrbLevelVariable.isSelected());
    }//GEN-LAST:event_jrbLevelVariableActionPerformed

    /**
     * The handler never reads evt, so setProperties can call it with null to bring the three text
     * fields in line with a checkbox state it has just set programmatically.
     */
    private void jcbBracketSUVGrayLevelsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbBracketSUVGrayLevelsActionPerformed
        boolean isSelected = jcbBracketSUVGrayLevels.isSelected();
        jtfBracketStart.setEnabled(isSelected);
        jtfBracketStop.setEnabled(isSelected);
        jtfBracketStep.setEnabled(isSelected);
    }//GEN-LAST:event_jcbBracketSUVGrayLevelsActionPerformed
    
    /**
     * Reports only the checkbox; the bracket numbers come from the three getBracketLevel* getters.
     */
    public boolean getBracketSUVGrayLevels() {
        return jcbBracketSUVGrayLevels.isSelected();
    }
    
    /**
     * Local is the only other choice in the group, so false means Local.
     */
    public boolean isDomainGlobal() {
        return jrbGlobalDomain.isSelected();
    }
    
    /**
     * False means Variable, in which case getGrayLevelDepth holds the chosen setting instead of
     * getFixedGrayLevels.
     */
    public boolean isLevelConstraintFixed() {
        return jrbLevelFixed.isSelected();
    }
    
    /**
     * Returns the count shown on the selected radio, for example 128 when "128" is chosen. It
     * returns 0 only if no button in the group is selected, which the default selection of 64
     * normally prevents.
     */
    public short getFixedGrayLevels() {
        // Loop through all the possible choices
        for (Enumeration<AbstractButton> buttons = bgFixedGrayLevels.getElements(); buttons.hasMoreElements(); ) {
            // ButtonGroup.getElements yields the radios in the order they were added (4, 16, 64,
            // 32, 2, 128, 8, 256); the order does not matter because at most one can be selected.
            AbstractButton button = buttons.nextElement();
            if (button.isSelected())
                return Short.parseShort(button.getText().trim());
        }
        return 0;
    }
    /**
     * Maps a stored count back to its radio button, and selecting one radio in the group clears
     * the others. Values outside the eight powers of two fall back to 64; for example 100, 0 or
     * 512 all select 64.
     */
    private void setFixedGrayLevel(int depth) {
        switch (depth) {
            case 2:
                jrbGrayLevels2.setSelected(true);
                break;
            case 4:
                jrbGrayLevels4.setSelected(true);
                break;
            case 8:
                jrbGrayLevels8.setSelected(true);
                break;
            case 16:
                jrbGrayLevels16.setSelected(true);
                break;
            case 32:
                jrbGrayLevels32.setSelected(true);
                break;
            case 64:
                jrbGrayLevels64.setSelected(true);
                break;
            case 128:
                jrbGrayLevels128.setSelected(true);
                break;
            case 256:
                jrbGrayLevels256.setSelected(true);
                break;
            default:
                jrbGrayLevels64.setSelected(true);
                break;
        }
    }
    
    /**
     * Parses the depth text with Double.parseDouble, which ignores the user's locale, so "0.75"
     * gives 0.75. Text that does not parse, such as "0,75" or an empty field, gives 0.0 rather
     * than an exception.
     */
    public double getGrayLevelDepth() {
        String glDepth = jtfLevelDepth.getText();
        if (glDepth != null) {
            try {
                double levelDepth = Double.parseDouble(glDepth);
                return levelDepth;
            }
            catch(NumberFormatException nfe) {
                return 0.0;
            }
        }
        return 0.0;
    }
    
    public void setGrayLevelDepth(double depth) {
        // Locale.ROOT forces a '.' decimal separator, so the text can be read back by
        // Double.parseDouble in getGrayLevelDepth; in a comma locale "0,50" would fail to parse
        // and read back as 0.0. For example, 0.5 is written as "0.50".
        jtfLevelDepth.setText(String.format(Locale.ROOT, "%.2f", depth));
    }
    
  
    /**
     * Uses the same parse-or-0.0 rule as getGrayLevelDepth; for example "0.100" gives 0.1 and
     * "abc" gives 0.0.
     */
    public double getBracketLevelStart() {
        String bls = jtfBracketStart.getText();
        if (bls != null) {
            try {
                double value = Double.parseDouble(bls);
                return value;
            }
            catch(NumberFormatException nfe) {
                return 0.0;
            }
        }
        return 0.0;
    }
    private void setBracketLevelStart(double value) {
        // Three decimals with Locale.ROOT; the default start of 0.1 becomes "0.100" and parses
        // back unchanged.
        jtfBracketStart.setText(String.format(Locale.ROOT, "%.3f", value));
    }
    /**
     * Same parse-or-0.0 rule; the restored default "0.500" reads back as 0.5.
     */
    public double getBracketLevelStop() {
        String bls = jtfBracketStop.getText();
        if (bls != null) {
            try {
                double value = Double.parseDouble(bls);
                return value;
            }
            catch(NumberFormatException nfe) {
                return 0.0;
            }
        }
        return 0.0;
    }
    private void setBracketLevelStop(double value) {
        jtfBracketStop.setText(String.format(Locale.ROOT, "%.3f", value));
    }
    /**
     * Same parse-or-0.0 rule; a step of 0.0 is also what unparsable text produces, so callers
     * cannot tell the two cases apart.
     */
    public double getBracketLevelStep() {
        String bls = jtfBracketStep.getText();
        if (bls != null) {
            try {
                double value = Double.parseDouble(bls);
                return value;
            }
            catch(NumberFormatException nfe) {
                return 0.0;
            }
        }
        return 0.0;
    }
    private void setBracketLevelStep(double value) {
        // The default step of 0.05 becomes "0.050"; a value finer than three decimals, such as
        // 0.0125, is rounded by %.3f to "0.013" before it reaches the field.
        jtfBracketStep.setText(String.format(Locale.ROOT, "%.3f", value));
    }
    
    public int getTheta() {
        // Reads the spinner through SpinnerTools and narrows the result to an int; the model set
        // in myInitComponents keeps it between 1 and 5.
        return SpinnerTools.getValue(jsTheta).intValue();
    }
    
    public boolean getThetaInclusive() {
        return jcbThetaInclusive.isSelected();
    }
    
    public boolean getIsotropic() {
        return jcbIsotropic.isSelected();
    }
    
    public boolean getForceSymmetry() {
        return jcbForceSymmetry.isSelected();
    }
    
    public boolean getLimitCO() {
        return jcbLimitCO.isSelected();
    }
    
    /**
     * Captures a snapshot of nine current control values in the constructor's argument order. The
     * fixed count and the level depth are both passed whichever constraint is selected, together
     * with the flag that says which one applies; the bracket values are not part of this object.
     */
    public TextureSettings getTextureSettings() {
        return new TextureSettings(isDomainGlobal(), isLevelConstraintFixed(), getFixedGrayLevels(), getGrayLevelDepth(), getTheta(), getThetaInclusive(), getIsotropic(), getForceSymmetry(), getLimitCO());
    }
    
    // <editor-fold defaultstate="collapsed" desc=" AppProperties Implementation ">
   @Override
   public Properties getProperties(Properties properties) {
       // A null argument is returned unchanged with nothing written; otherwise the caller's object
       // is filled in place and also returned.
       if (properties != null) {           
           // Writes 13 keys. The domain and level are stored as the words "Global"/"Local" and
           // "Fixed"/"Variable", which setProperties matches back case-insensitively.
           properties.setProperty("VOI_TEXTURE_DOMAIN", (jrbGlobalDomain.isSelected()) ? "Global" : "Local");
           properties.setProperty("VOI_TEXTURE_LEVEL", (jrbLevelFixed.isSelected()) ? "Fixed" : "Variable");
           // Both the fixed count and the depth are saved, whichever constraint is active, so
           // switching modes after a reload does not lose the other value. If no count radio were
           // selected this writes "0", which setFixedGrayLevel would restore as 64.
           properties.setProperty("VOI_TEXTURE_GRAY_LEVELS", String.format("%d", getFixedGrayLevels()));
           // The depth goes through getGrayLevelDepth, so unparsable field text is saved as
           // "0.000"; a valid 0.5 is saved as "0.500".
           properties.setProperty("VOI_TEXTURE_GRAY_LEVEL_DEPTH", String.format(Locale.ROOT, "%.3f", getGrayLevelDepth()));
           properties.setProperty("VOI_TEXTURE_THETA", String.format("%d", SpinnerTools.getValue(jsTheta).intValue()));
           // %b writes "true" or "false", the strings that the boolean getters read back in
           // setProperties.
           properties.setProperty("VOI_TEXTURE_THETA_INCLUSIVE", String.format("%b", jcbThetaInclusive.isSelected()));
           properties.setProperty("VOI_TEXTURE_ISOTROPIC", String.format("%b", jcbIsotropic.isSelected()));
           properties.setProperty("VOI_TEXTURE_FORCE_SYMMETRY", String.format("%b", jcbForceSymmetry.isSelected()));
           properties.setProperty("VOI_TEXTURE_LIMIT_CO", String.format("%b", jcbLimitCO.isSelected()));
           properties.setProperty("VOI_TEXTURE_BRACKET_SUV_LEVELS", String.format("%b", jcbBracketSUVGrayLevels.isSelected()));
           // The bracket values are re-parsed and reformatted to three decimals, so the saved text
           // is normalized; for example a typed "0.1" is stored as "0.100".
           properties.setProperty("VOI_TEXTURE_BRACKET_START", String.format(Locale.ROOT, "%.3f", getBracketLevelStart()));
           properties.setProperty("VOI_TEXTURE_BRACKET_STOP", String.format(Locale.ROOT, "%.3f", getBracketLevelStop()));
           properties.setProperty("VOI_TEXTURE_BRACKET_STEP", String.format(Locale.ROOT, "%.3f", getBracketLevelStep()));
       }
       return properties;
   }

   @Override
   public void setProperties(Properties properties) {
       // The argument must actually be a PropertiesTyped, since the typed getters used below exist
       // only there; any other Properties instance makes this cast throw ClassCastException. A
       // null argument casts without error and skips the whole restore.
       PropertiesTyped theProperties = (PropertiesTyped) properties;
       if (theProperties != null) {
           
           // Any stored value other than "Global", compared ignoring case, selects Local; "global"
           // selects Global, while "foo" selects Local.
           String strValue = theProperties.getProperty("VOI_TEXTURE_DOMAIN", "Global");
           if (strValue.equalsIgnoreCase("Global"))
               jrbGlobalDomain.setSelected(true);
           else
               jrbLocalDomain.setSelected(true);
           
           // As with the domain, anything other than "Fixed", compared ignoring case, selects
           // Variable.
           strValue = theProperties.getProperty("VOI_TEXTURE_LEVEL", "Fixed");
           if (strValue.equalsIgnoreCase("Fixed"))
               jrbLevelFixed.setSelected(true);
           else
               jrbLevelVariable.setSelected(true);
           // setSelected on a radio button does not fire its ActionListener, so the visibility
           // that the Fixed and Variable handlers would set has to be applied here directly.
           jpGrayLevels.setVisible(jrbLevelFixed.isSelected());
           jpLevelDepth.setVisible(!jrbLevelFixed.isSelected());
           // Restore both the fixed gray level and the variable level depth
           int fixedLevel = theProperties.getPropertyAsInt("VOI_TEXTURE_GRAY_LEVELS", 64);
           setFixedGrayLevel(fixedLevel);
           double varLevel = theProperties.getPropertyAsDouble("VOI_TEXTURE_GRAY_LEVEL_DEPTH", 0.5);
           setGrayLevelDepth(varLevel);

           // The stored theta is passed to the spinner through SpinnerTools, with 1 as the
           // fallback when the key is absent.
           SpinnerTools.setValue(jsTheta, theProperties.getPropertyAsInt("VOI_TEXTURE_THETA", 1));
           jcbThetaInclusive.setSelected(theProperties.getPropertyAsBoolean("VOI_TEXTURE_THETA_INCLUSIVE", false));
           jcbIsotropic.setSelected(theProperties.getPropertyAsBoolean("VOI_TEXTURE_ISOTROPIC", false));
            jcbForceSymmetry.setSelected(theProperties.getPropertyAsBoolean("VOI_TEXTURE_FORCE_SYMMETRY", false));
            jcbLimitCO.setSelected(theProperties.getPropertyAsBoolean("VOI_TEXTURE_LIMIT_CO", false));
            
            // The checkbox is set before the bracket numbers are written into their fields.
            jcbBracketSUVGrayLevels.setSelected(theProperties.getPropertyAsBoolean("VOI_TEXTURE_BRACKET_SUV_LEVELS", false));
            // setSelected does not fire the checkbox's action event, so the handler is called
            // directly to enable or disable the three bracket fields; this is where the
            // always-enabled state left by myInitComponents is replaced by one that follows the
            // checkbox.
            jcbBracketSUVGrayLevelsActionPerformed(null);
            // The bracket fallbacks are 0.1 to 0.5 with a step of 0.05, written as "0.100",
            // "0.500" and "0.050".
            double bls = theProperties.getPropertyAsDouble("VOI_TEXTURE_BRACKET_START", 0.1);
            setBracketLevelStart(bls);
            bls = theProperties.getPropertyAsDouble("VOI_TEXTURE_BRACKET_STOP", 0.5);
            setBracketLevelStop(bls);
            bls = theProperties.getPropertyAsDouble("VOI_TEXTURE_BRACKET_STEP", 0.05);
            setBracketLevelStep(bls);
      }
   }
    // </editor-fold>
   
    
   
    // <editor-fold defaultstate="collapsed" desc=" Variable Declarations ">//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgFixedGrayLevels;
    /**
     * Holds the Local and Global radios; exactly one stays selected because Global is selected at
     * construction.
     */
    private javax.swing.ButtonGroup bgGrayLevelDomain;
    /**
     * Holds Fixed and Variable; its single selection drives which of jpGrayLevels and jpLevelDepth
     * is visible.
     */
    private javax.swing.ButtonGroup bgLevelConstraints;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton jbReAnalyzeTexture;
    /**
     * Its selected state controls only whether the three bracket fields are enabled; the fields
     * stay visible whatever its state.
     */
    private javax.swing.JCheckBox jcbBracketSUVGrayLevels;
    private javax.swing.JCheckBox jcbForceSymmetry;
    private javax.swing.JCheckBox jcbIsotropic;
    private javax.swing.JCheckBox jcbLimitCO;
    private javax.swing.JCheckBox jcbThetaInclusive;
    private javax.swing.JPanel jpGrayLevelConstraint;
    private javax.swing.JPanel jpGrayLevelDomain;
    /**
     * Visible only while Fixed is selected; myInitComponents, both constraint handlers and
     * setProperties all keep it the opposite of jpLevelDepth.
     */
    private javax.swing.JPanel jpGrayLevels;
    private javax.swing.JPanel jpLevelDepth;
    private javax.swing.JPanel jpTextureOptions;
    private javax.swing.JPanel jpTheta;
    private javax.swing.JRadioButton jrbGlobalDomain;
    private javax.swing.JRadioButton jrbGrayLevels128;
    private javax.swing.JRadioButton jrbGrayLevels16;
    private javax.swing.JRadioButton jrbGrayLevels2;
    private javax.swing.JRadioButton jrbGrayLevels256;
    private javax.swing.JRadioButton jrbGrayLevels32;
    private javax.swing.JRadioButton jrbGrayLevels4;
    private javax.swing.JRadioButton jrbGrayLevels64;
    private javax.swing.JRadioButton jrbGrayLevels8;
    private javax.swing.JRadioButton jrbLevelFixed;
    private javax.swing.JRadioButton jrbLevelVariable;
    private javax.swing.JRadioButton jrbLocalDomain;
    /**
     * Its model is replaced in myInitComponents with the 1 to 5 integer range that getTheta relies
     * on.
     */
    private javax.swing.JSpinner jsTheta;
    private javax.swing.JTextField jtfBracketStart;
    private javax.swing.JTextField jtfBracketStep;
    private javax.swing.JTextField jtfBracketStop;
    /**
     * Free text that is parsed on every read, so the depth it holds is only checked when
     * getGrayLevelDepth, getProperties or getTextureSettings reads it.
     */
    private javax.swing.JTextField jtfLevelDepth;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>   
}
