package jk

/**
 * Marker interface without members.
 */
public interface z2_2
