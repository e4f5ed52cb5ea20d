/*
 * Three visibility choices, which all() returns in a new array in declaration order.
 */
package app.editor.types;

public enum CropOverlayVisibility {
  SHOW_NEVER,
  SHOW_WHEN_CROP_UNMATCHED,
  SHOW_ALWAYS;

  public static CropOverlayVisibility[] all() {
    return new CropOverlayVisibility[]{SHOW_NEVER, SHOW_WHEN_CROP_UNMATCHED, SHOW_ALWAYS};
  }
}
