/*
 * Two constants, with Repeat at ordinal 0 and Stretch at ordinal 1.
 */
package app.frame;

/**
 * How an edge image fills the length of a frame side: repeated tiles or one stretched image.
 */
public enum FrameTileMode {
  Repeat,
  Stretch
}
