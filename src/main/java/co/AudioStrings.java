/*
 * Holds the resource ids of the two handle images and of the duration text of the slider that
 * picks the audio play window.
 */
package co;

import ly.img.android.R;

/**
 * Art and texts of the audio play window slider. Constants pointing at the generated R.
 */
public final class AudioStrings {
    public static final class Image {
        public static final int leftHandle = R.drawable.imgly_audio_handle_left;
        public static final int rightHandle = R.drawable.imgly_audio_handle_right;
    }

    public static final class Text {
        public static final int durationFormat = R.string.imgly_audio_duration_format;
    }
}
