package app.resources;

import ly.img.android.R;

/**
 * Layout, view ids and texts of the audio overlay options panel. Constants pointing at the generated R.
 */
public final class AudioStrings {
    public static final class Ids {
        public static final int audio_title = R.id.audio_title;
        public static final int option_list = R.id.optionList;
        public static final int volume_slider = R.id.volume_slider;
    }

    public static final class Layout {
        public static final int audio_overlay_options_panel = R.layout.imgly_panel_tool_audio_overlay_options;
    }

    public static final class Strings {
        public static final int slider_label_negative = R.string.imgly_audio_volume_negative;
        public static final int slider_label_neutral = R.string.imgly_audio_volume_neutral;
        public static final int slider_label_positive = R.string.imgly_audio_volume_positive;
        public static final int title_artist_format = R.string.imgly_audio_title_artist_format;
    }
}
