/*
 * Holds a color lookup table as packed RGB ints and serves one of four prepared variants (plain,
 * reversed, mirrored, reversed-and-mirrored) according to observable flags. A table is supplied as
 * an array or read from a stream of ints; the constructors build all four variants from it at
 * once. getLUT picks the variant matching the inverted and reflected flags and rewrites that
 * array's last entry so its alpha follows the transparent-background flag. trueFloor and
 * trueCeiling are observable bounds that other code can bind to; changes to them are logged.
 */
package lorneVio.lut;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class LUTObject {

    private static final Logger LOGGER = Logger.getLogger(LUTObject.class.getName());

    private String name = null;

    /**
     * The three derived tables are built from Lut only in the constructors, so replacing Lut
     * without rebuilding them would leave getLUT serving stale data.
     */
    private int[] Lut = null;
    private int[] invLut = null;
    private int[] reflectedLut = null;
    private int[] invReflectedLut = null;

    /**
     * reset restores these defaults of 0 and 100, and the constructor logs every change to them.
     */
    private SimpleDoubleProperty trueFloor = new SimpleDoubleProperty(0);
    private SimpleDoubleProperty trueCeiling = new SimpleDoubleProperty(100);

    private SimpleBooleanProperty inverted = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty transparentBkgrnd = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty stepFunction = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty reflected = new SimpleBooleanProperty(false);
    
    /**
     * Scratch buffer reused by getLUT; getColorComponents on an RGB color fills only the first
     * three slots.
     */
    private float[] colorComponents = new float[4];
    private Color bkgrnd;

    public LUTObject(String theName) {
        this.name = theName;
        this.trueFloor.addListener((observable, oldValue, newValue)
                -> LOGGER.log(Level.INFO, String.format("trueFloor changed from %.2f to %.2f", oldValue.doubleValue(), newValue.doubleValue())));
        this.trueCeiling.addListener((observable, oldValue, newValue)
                -> LOGGER.log(Level.INFO, String.format("trueCeiling changed from %.2f to %.2f", oldValue.doubleValue(), newValue.doubleValue())));
    }

    public LUTObject(String theName, int[] theLut) {
        this(theName);

        this.Lut = theLut;
        // invLut must be built before invReflectedLut, which reads it.
        this.invLut = invertLut();
        this.reflectedLut = reflectedLut();
        this.invReflectedLut = invReflectedLut();
    }

    /**
     * The stream is read as big-endian 32-bit ints until readInt throws. Reaching the end of the
     * stream is the loop's only normal exit, so the catch is the completion path. Entries read
     * before the exception are kept, so 10 bytes give 2 entries and the last 2 bytes are dropped.
     * With a null or empty stream, all four tables stay null.
     */
    public LUTObject(String theName, InputStream is) {
        this(theName);

        if (is != null) {
            ArrayList<Integer> lutEntries = new ArrayList<>();
            Integer lut_entry;
            DataInputStream dis;

            try {
                dis = new DataInputStream(is);

                while (true) {
                    lutEntries.add(dis.readInt());
                }
            } catch (IOException e) {
                if (lutEntries.size() > 0) {
                    this.Lut = new int[lutEntries.size()];

                    for (int i = 0; i < lutEntries.size(); i++) {
                        lut_entry = lutEntries.get(i);
                        this.Lut[i] = lut_entry;
                    }

                    this.invLut = invertLut();
                    this.reflectedLut = reflectedLut();
                    this.invReflectedLut = invReflectedLut();
                }
            }
        }
    }

    /**
     * Only the name and table contents are copied; the flags and floor and ceiling values revert
     * to their defaults in the copy. Lut must be non-null.
     */
    public LUTObject deepCopy() {
        String newName = this.name;
        int[] newLut = new int[this.Lut.length];
        System.arraycopy(this.Lut, 0, newLut, 0, this.Lut.length);

        LUTObject target = new LUTObject(newName, newLut);

        return target;
    }

    public void reset() {
        this.trueFloor.set(0);
        this.trueCeiling.set(100);
    }

    public SimpleDoubleProperty getTrueFloor() {
        return this.trueFloor;
    }

    public SimpleDoubleProperty getTrueCeiling() {
        return this.trueCeiling;
    }

    public boolean getInverted() {
        return inverted.getValue();
    }

    public void setInverted(boolean value) {
        inverted.setValue(value);
    }

    public SimpleBooleanProperty getInvertedProperty() {
        return inverted;
    }

    /**
     * Reverses the table, so [a,b,c] becomes [c,b,a].
     */
    private int[] invertLut() {
        int[] iLut = new int[this.Lut.length];

        for (int i = 0; i < this.Lut.length; i++) {
            iLut[i] = this.Lut[this.Lut.length - i - 1];
        }

        return iLut;
    }

    public boolean getTransparentBkgrnd() {
        return transparentBkgrnd.getValue();
    }

    public void setTransparentBkgrnd(boolean value) {
        transparentBkgrnd.setValue(value);
    }

    public SimpleBooleanProperty getTransparentBkgrndProperty() {
        return transparentBkgrnd;
    }

    public boolean getStepFunction() {
        return stepFunction.getValue();
    }

    public void setStepFunction(boolean value) {
        stepFunction.setValue(value);
    }

    public SimpleBooleanProperty getStepFunctionProperty() {
        return stepFunction;
    }

    public boolean getReflected() {
        return reflected.getValue();
    }

    public void setReflected(boolean value) {
        reflected.setValue(value);
    }

    public SimpleBooleanProperty getReflectedProperty() {
        return reflected;
    }

    /**
     * Mirrors the table around its last entry, which appears only once, so [a,b,c] becomes
     * [a,b,c,b,a] with length 2n-1. A zero-length table gives a size of -1, and the allocation
     * throws NegativeArraySizeException.
     */
    private int[] reflectedLut() {
        int[] rLut = new int[this.Lut.length * 2 - 1];

        for (int i = 0; i < this.Lut.length; i++) {
            rLut[i] = this.Lut[i];
            rLut[rLut.length - 1 - i] = this.Lut[i];
        }

        return rLut;
    }

    /**
     * Mirrors invLut in the same way, so [c,b,a] becomes [c,b,a,b,c].
     */
    private int[] invReflectedLut() {
        int[] irLut = new int[this.invLut.length * 2 - 1];

        for (int i = 0; i < this.invLut.length; i++) {
            irLut[i] = this.invLut[i];
            irLut[irLut.length - 1 - i] = this.invLut[i];
        }

        return irLut;
    }

    public String getName() {
        return name;
    }

    public int[] getLUT() {
        // The inverted flag is tested first, and reflected then chooses between the plain and
        // mirrored form.
        int[] Lut2Return = this.getInverted() ? (this.getReflected() ? invReflectedLut : invLut) : (this.getReflected() ? reflectedLut : Lut);
        
        // Color(int) keeps only the RGB bits, so any alpha stored in the entry is discarded here.
        // For a mirrored table this last entry is a copy of the first entry of the table it
        // mirrors.
        bkgrnd = new Color(Lut2Return[Lut2Return.length - 1]);
        bkgrnd.getColorComponents(this.colorComponents);
        
        // This writes into the stored table itself, and that same array is returned, so a caller's
        // changes reach this object.
        Lut2Return[Lut2Return.length-1] = new Color(this.colorComponents[0], this.colorComponents[1], this.colorComponents[2], this.getTransparentBkgrnd() ? 0.0f : 1.0f).getRGB();
        
        return Lut2Return;
    }
}
