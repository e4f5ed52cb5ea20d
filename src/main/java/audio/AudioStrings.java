/*
 * Gathers the resource ids of the audio gallery list items by kind, so their views take ids from
 * one class.
 */
package audio;

import ly.img.android.R;

/**
 * Layouts, view ids, art and texts of the audio gallery items. Constants pointing at the generated R.
 */
public final class AudioStrings {
    public static final class Drawables {
        public static final int CATEGORY_ICON = R.drawable.imgly_icon_audio_category;
    }

    public static final class Icons {
        public static final int defaultCover = R.drawable.imgly_icon_audio_cover;
    }

    /**
     * The view ids looked up inside an inflated item: its texts, cover image, play/pause icon and
     * the holder around them.
     */
    public static final class Ids {
        public static final int artistView = R.id.artist;
        public static final int contentHolder = R.id.contentHolder;
        public static final int durationView = R.id.duration;
        public static final int imageView = R.id.image;
        public static final int labelView = R.id.label;
        public static final int playPauseIcon = R.id.playPauseIcon;
    }

    /**
     * The three list item layouts: a plain category, a category with a preview image, and a single
     * track.
     */
    public static final class Layout {
        public static final int CATEGORY = R.layout.imgly_list_item_audio_category;
        public static final int CATEGORY_WITH_PREVIEW = R.layout.imgly_list_item_audio_category_preview;
        public static final int TRACK = R.layout.imgly_list_item_audio_track;
    }

    public static final class Layouts {
        /**
         * Holds the same layout id as Layout.CATEGORY_WITH_PREVIEW.
         */
        public static final int CATEGORY_ITEM = R.layout.imgly_list_item_audio_category_preview;
    }

    public static final class Sources {
        public static final int DEFAULT_PREVIEW = R.drawable.imgly_icon_audio_custom;
    }

    public static final class Strings {
        public static final int audioOverlayTitle = R.string.imgly_tool_title_audio_overlay;
    }

    public static final class Texts {
        /**
         * The format string for a track's shown duration, and the same string resource as
         * co.AudioStrings.Text.durationFormat.
         */
        public static final int durationFormat = R.string.imgly_audio_duration_format;
    }
}
