/*
 * Holds the resource id of the sprite duration tool's title under a named constant.
 */
package sprite;

import ly.img.android.R;

/**
 * Title of the sprite duration tool. Constants pointing at the generated R.
 */
public final class SpriteDurationStrings {
    public static final class Strings {
        public static final int spriteDuration = R.string.imgly_tool_title_sprite_duration;
    }
}
