/*
 * Maps each image format to its MIME type and to the decoder that reads it. The getDecoder
 * overloads differ by source kind. Resource ids and uris build raster or XML drawable decoders,
 * while the canvas class, video source and audio source overloads each accept exactly one format.
 * Any format paired with the wrong overload throws ImageSource.UnsupportedSourceException instead
 * of returning a decoder.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder;

/**
 * The kinds of image an {@link ImageSource} can hold, each with the decoder that reads it.
 */
public enum ImageFileFormat {
    /**
     * UNSUPPORTED has no decoder of its own, yet the resource id and uri overloads still hand it
     * to RasterDecoder through their default branch.
     */
    JPEG, PNG, WEBP, GIF, BMP, HEIC, XML_DRAWABLE, VIDEO, AUDIO_COVER, CANVAS, UNSUPPORTED;

    /**
     * True once a decoder plays animated GIFs; until then GIFs are read as their first frame.
     */
    public static boolean hasGifDecoder = false;

    /**
     * The MIME type of the format, "video" for a video; a format without one of its own gives
     * application/octet-stream.
     */
    @NonNull
    public String getMimeType() {
        switch (this) {
            case JPEG:
                return "image/jpeg";
            case PNG:
                return "image/png";
            case WEBP:
                return "image/webp";
            case GIF:
                return "image/gif";
            case BMP:
                return "image/bmp";
            case HEIC:
                return "image/heic";
            case XML_DRAWABLE:
                return "application/xml";
            case VIDEO:
                return "video";
            default:
                return "application/octet-stream";
        }
    }

    @NonNull
    public Decoder getDecoder(Resources resources, @AnyRes int resourceId) {
        // Every format not named here, GIF and UNSUPPORTED included, gets a RasterDecoder; VIDEO,
        // AUDIO_COVER and CANVAS need the overloads that take their own source kind.
        switch (this) {
            case XML_DRAWABLE:
                return new XmlDrawableDecoder(resources, resourceId);
            case VIDEO:
            case AUDIO_COVER:
            case CANVAS:
                throw new ImageSource.UnsupportedSourceException();
            default:
                return new RasterDecoder(resources, resourceId);
        }
    }

    @NonNull
    public Decoder getDecoder(Resources resources, Uri uri) {
        // Same split as the resource id overload, so a format is handled the same whether it is
        // given by id or by uri.
        switch (this) {
            case XML_DRAWABLE:
                return new XmlDrawableDecoder(resources, uri);
            case VIDEO:
            case AUDIO_COVER:
            case CANVAS:
                throw new ImageSource.UnsupportedSourceException();
            default:
                return new RasterDecoder(resources, uri);
        }
    }

    @NonNull
    public Decoder getDecoder(Context context, Class<? extends CanvasDecoderDrawable> canvasClass, @Nullable Integer variant, @Nullable Map<String, String> metadata) {
        // The variant is accepted but never read here; only the context, canvas class and metadata
        // reach the decoder.
        if (this != CANVAS) {
            throw new ImageSource.UnsupportedSourceException();
        }
        return new CanvasDecoder(context, canvasClass, metadata);
    }

    @NonNull
    public Decoder getDecoder(Context context, VideoSource videoSource, @Nullable Integer variant) {
        // A variant of 1500 becomes 1,500,000 microseconds and a null variant becomes 0.
        // Multiplying by 1000L widens to long first, so large millisecond values cannot overflow
        // int.
        if (this != VIDEO) {
            throw new ImageSource.UnsupportedSourceException();
        }
        // The variant of a video source is the time of its frame in milliseconds; the decoder takes microseconds.
        return new VideoThumbnailDecoder(context, videoSource, variant != null ? variant * 1000L : 0L);
    }

    @NonNull
    public Decoder getDecoder(Context context, AudioSource audioSource, @Nullable Integer variant) {
        // Context and variant are not read; only the audio source reaches the decoder.
        if (this != AUDIO_COVER) {
            throw new ImageSource.UnsupportedSourceException();
        }
        return new AudioCoverDecoder(audioSource);
    }
}
