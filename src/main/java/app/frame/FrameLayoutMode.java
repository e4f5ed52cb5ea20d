/*
 * Plain enum whose ordinals are HorizontalInside = 0 and VerticalInside = 1.
 */
package app.frame;

/**
 * How the four image groups of a patch frame share the corners: the horizontal (top and bottom)
 * groups run from edge to edge, or the vertical (left and right) ones do.
 */
public enum FrameLayoutMode {
  HorizontalInside,
  VerticalInside
}
