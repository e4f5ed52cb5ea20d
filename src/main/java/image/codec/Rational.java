/*
 * Holds a numerator/denominator pair of longs that cannot be reassigned, with field-by-field
 * equality, a copy constructor, a floating-point view and an "n/d" text form.
 */
package image.codec;

public class Rational {
	public final long numerator, denominator;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		return (o instanceof Rational) && numerator == ((Rational)o).numerator && denominator == ((Rational)o).denominator;
	}

	public Rational(Rational rational) {
		this.numerator = rational.numerator;
		this.denominator = rational.denominator;
	}

	public Rational(long numerator, long denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public long getDenominator() {
		return denominator;
	}

	public long getNumerator() {
		return numerator;
	}

	/**
	 * Divides as doubles, so a zero denominator gives infinity or NaN instead of throwing.
	 */
	public double toDouble() {
		return (double)numerator / (double)denominator;
	}

	@Override
	public String toString() {
		return numerator + "/" + denominator;
	}
}
