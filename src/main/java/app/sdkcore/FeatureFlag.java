package app.sdkcore;

/**
 * The editor features that a product's configuration covers.
 */
public enum FeatureFlag {
    ADJUSTMENTS,
    AUDIO,
    BRUSH,
    COMPOSITION,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    TEXT_DESIGN,
    TRIM,
    VIDEO_LIBRARY
}
