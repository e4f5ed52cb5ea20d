/*
 * Lists blend modes and maps each to a lowercase display name, which fromName turns back into a
 * mode, with NORMAL as the fallback.
 */
package app.editor.types;

public enum BlendMode {
  NORMAL,
  OVERLAY,
  HARD_LIGHT,
  SOFT_LIGHT,
  MULTIPLY,
  DARKEN,
  LIGHTEN,
  SCREEN,
  COLOR_BURN;

  /**
   * Matches case-sensitively against getName, not the constant name, so "soft light" gives
   * SOFT_LIGHT but "SOFT_LIGHT" falls back to NORMAL; a null name throws NullPointerException.
   */
  public static BlendMode fromName(String name) {
    for (BlendMode mode : BlendMode.values()) {
      if (name.equals(mode.getName())) {
        return mode;
      }
    }
    return NORMAL;
  }

  public static BlendMode[] all() {
    return new BlendMode[]{
        NORMAL,
        OVERLAY,
        HARD_LIGHT,
        SOFT_LIGHT,
        MULTIPLY,
        DARKEN,
        LIGHTEN,
        SCREEN,
        COLOR_BURN};
  }

  public String getName() {
    switch (this) {
      case NORMAL:
        return "normal";
      case OVERLAY:
        return "overlay";
      case SOFT_LIGHT:
        return "soft light";
      case HARD_LIGHT:
        return "hard light";
      case MULTIPLY:
        return "multiply";
      case DARKEN:
        return "darken";
      case LIGHTEN:
        return "lighten";
      case SCREEN:
        return "screen";
      case COLOR_BURN:
        return "color burn";
    }
    // Every constant returns inside the switch; this line exists because Java requires a return
    // after a switch with no default.
    return "";
  }
}
