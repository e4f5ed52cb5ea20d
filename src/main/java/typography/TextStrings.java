/*
 * Holds the resource id of the default preview text, read from the generated R.
 */
package typography;

import ly.img.android.R;

/**
 * Default text of the font previews. Constants pointing at the generated R.
 */
public final class TextStrings {
    public static final class Strings {
        public static final int default_text = R.string.imgly_text_default;
    }
}
