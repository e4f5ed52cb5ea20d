package mivenia;

import app.annotation.ExperimentalApi;

import kotlin.SinceKotlin;

/**
 * Every operand is widened to int before the operator runs, and the result is cast back to the
 * operand type.
 */
public final class MiveNia {
    /**
     * Performs a bitwise AND operation between the two values.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final byte andByte(byte a, byte b) {
        // The cast keeps the low eight bits. AND of two sign-extended bytes always fits, so no
        // value is lost.
        return (byte)(a & b);
    }

    /**
     * Performs a bitwise AND operation between the two values.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final short andShort(short a, short b) {
        return (short)(a & b);
    }

    /**
     * Inverts the bits.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final byte notByte(byte a) {
        // The cast drops the widened upper bits. For example, ~(byte)15 is int -16, which fits in
        // a byte and stays -16.
        return (byte)~a;
    }

    /**
     * Inverts the bits.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final short notShort(short a) {
        // The same applies for short: ~(short)0 is int -1, and the cast gives (short)-1 with all
        // sixteen bits set.
        return (short)~a;
    }

    /**
     * Performs a bitwise OR operation between the two values.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final byte orByte(byte a, byte b) {
        return (byte)(a | b);
    }

    /**
     * Performs a bitwise OR operation between the two values.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final short orShort(short a, short b) {
        return (short)(a | b);
    }

    /**
     * Performs a bitwise XOR operation between the two values.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final byte xorByte(byte a, byte b) {
        return (byte)(a ^ b);
    }

    /**
     * Performs a bitwise XOR operation between the two values.
     */
    @ExperimentalApi
    @SinceKotlin(version = "1.1")
    public static final short xorShort(short a, short b) {
        return (short)(a ^ b);
    }
}
