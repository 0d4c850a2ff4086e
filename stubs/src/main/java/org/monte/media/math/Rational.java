/*
 * Stand-in for org.monte.media.math.Rational, which no registry serves. Written from the calls in
 * this project: a fraction (a frame rate or a sample duration) and its inverse. MovieWriter reads
 * the numerator and denominator.
 */
package org.monte.media.math;

public class Rational {

    private final long num;
    private final long den;

    public Rational(long num, long den) {
        this.num = num;
        this.den = den;
    }

    /** Returns den/num. */
    public Rational inverse() {
        return new Rational(den, num);
    }

    public long getNumerator() {
        return num;
    }

    public long getDenominator() {
        return den;
    }
}
