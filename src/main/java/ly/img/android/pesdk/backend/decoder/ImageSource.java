/*
 * Wraps one image origin (an Android resource id, a Uri, a CanvasDecoderDrawable class with an
 * optional variant, a video or audio source, or a set of per-state sources) behind a single
 * parcelable handle. The constructor used fixes sourceType, and most accessors switch on it.
 * getImageFormat works out the format lazily, from the resource file extension or from the
 * stream's leading header bytes, and getDecoder uses that format to create one Decoder and cache
 * it. Size, rotation and the vector and static flags are also cached after first use.
 * writeToParcel and the Parcel constructor carry these caches across and must read fields in the
 * same order they are written.
 */
package ly.img.android.pesdk.backend.decoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import app.layout.Bitmaps;
import app.layout.UriUtils;

import app.editor.types.ImageSignature;

import androidx.annotation.AnyRes;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import app.sdkcore.SdkContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ImageSource implements Parcelable {

    /**
     * Shared by every instance: getResources reads it, and getContext falls back to it. Each
     * instance copies it into its own weak reference when constructed, so replacing it through
     * setContextThemeWrapper only changes the context of instances created later, or of those
     * whose reference has been cleared.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context defaultThemeContext = SdkContext.getContext();

    /**
     * Rebuilds instances through the Parcel constructor, which restores fields in writeToParcel
     * order.
     */
    public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel in) {
            return new ImageSource(in);
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };

    /**
     * Filled by the varargs constructor and copied by the metadata and Parcel constructors. It is
     * null for the resource, Uri, canvas, video and audio constructors.
     */
    @Nullable
    private final StateSource[] stateSourceList;
    public final SOURCE_TYPE sourceType;
    @AnyRes
    private int resourceId = 0;
    @Nullable
    private Uri uri = null;
    private Class<? extends CanvasDecoderDrawable> canvasClass = null;
    @Nullable
    private Integer variant = null;
    @Nullable
    private Drawable drawable;
    /**
     * Parallel to stateSourceList: index i holds entry i's drawableState. getStateDecoder relies
     * on this alignment to turn a matched state back into its source.
     */
    private final DrawableState[] stateList;
    private Decoder decoder;
    /**
     * Tri-state caches: null means not yet computed. They are parcelled as 2 for null, 1 for true
     * and 0 for false.
     */
    private Boolean isVector = null;
    private Boolean isStaticBitmap = null;
    private ImageFileFormat imageFormat;
    private HashMap<String, String> metadata;
    private ImageSize imageSize = null;
    /**
     * Stays 1 unless a canvas class declares a static VARIANT_COUNT. Video sources use
     * Integer.MAX_VALUE, so any position counts as a variant.
     */
    private int variantCount = 1;
    private AudioSource audioCoverSource = null;
    private VideoSource videoSource = null;
    /**
     * -1 marks "not yet asked". getRotation fills it from the decoder on first call.
     */
    private int rotation = -1;
    private String providerName;
    private boolean fixExifRotation = false;
    /**
     * Held weakly so a cached source does not keep an Activity alive. getContext falls back to the
     * static default once the referent is collected.
     */
    private WeakReference<Context> context = new WeakReference<>(defaultThemeContext);

    @Keep
    public ImageSource(@NonNull Uri uri) {
        this.sourceType = SOURCE_TYPE.URI;
        this.stateSourceList = null;
        this.stateList = null;
        this.uri = uri;
        runInfoPreCache();
    }

    @Keep
    public ImageSource(@DrawableRes @AnyRes int resourceId) {
        // Id 0 becomes NONE. getDecoder then builds a NullDecoder for it, and getDrawable returns
        // an empty transparent drawable.
        this.sourceType = resourceId == 0 ? SOURCE_TYPE.NONE : SOURCE_TYPE.RESOURCE;
        this.stateSourceList = null;
        this.stateList = null;
        this.resourceId = resourceId;
        runInfoPreCache();
    }

    @Keep
    @SuppressWarnings("unchecked, WeakerAccess")
    public ImageSource(Class<? extends CanvasDecoderDrawable> canvasClass,
                              @Nullable Integer variant) {
        this.variant = variant;

        // Reads a static VARIANT_COUNT field reflectively, hence the null receiver. A class
        // without the field keeps the default count of 1.
        try {
            this.variantCount = canvasClass.getDeclaredField("VARIANT_COUNT").getInt(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException ignored) {
        }

        // Walks the class hierarchy, so a PROVIDER_NAME declared on a superclass is also found.
        this.providerName = searchProviderField(canvasClass);

        this.sourceType = SOURCE_TYPE.CANVAS;
        this.stateSourceList = null;
        this.stateList = null;
        this.canvasClass = canvasClass;
        runInfoPreCache();
    }

    /**
     * Only canvas sources may be copied with new metadata. The map is copied into a fresh HashMap,
     * so later edits to the caller's map do not reach this source. Caches such as decoder and size
     * are not copied, so the copy decodes afresh with the new metadata.
     */
    public ImageSource(ImageSource other, Map<String, String> metadata) {
        this.sourceType = other.sourceType;
        if (this.sourceType == SOURCE_TYPE.CANVAS) {
            this.variant = other.variant;
            this.variantCount = other.variantCount;
            this.providerName = other.providerName;
            this.stateSourceList = other.stateSourceList;
            this.stateList = other.stateList;
            this.canvasClass = other.canvasClass;
            this.metadata = new HashMap<>(metadata);
            runInfoPreCache();
        } else {
            throw new IllegalArgumentException("ImageSource constructor with another" +
                    " ImageSource and metadata only allowed for `CanvasDecoderDrawable`.");
        }
    }

    /**
     * stateList is built here from each entry's drawableState, keeping the two arrays
     * index-aligned.
     */
    public ImageSource(@NonNull StateSource... stateSourceList) {
        this.sourceType = SOURCE_TYPE.STATE_SET;
        this.stateSourceList = stateSourceList;
        this.stateList = new DrawableState[stateSourceList.length];
        for (int i = 0; i < stateSourceList.length; i++) {
            stateList[i] = stateSourceList[i].drawableState;
        }
    }

    /**
     * The default position is stored as variant and passed to the video decoder as the frame
     * selector.
     */
    public ImageSource(final VideoSource videoSource, int defaultPosition) {
        this.sourceType = SOURCE_TYPE.VIDEO;
        this.variant = defaultPosition;
        this.variantCount = Integer.MAX_VALUE;
        this.videoSource = videoSource;
        this.stateSourceList = null;
        this.stateList = null;
    }

    @Keep
    public ImageSource(AudioSource audioSource) {
        this.audioCoverSource = audioSource;
        this.sourceType = SOURCE_TYPE.AUDIO_COVER;
        this.stateSourceList = null;
        this.stateList = null;
        runInfoPreCache();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any change on one side must
     * be mirrored on the other.
     */
    public ImageSource(Parcel in) {
        int tmpSourceType = in.readInt();
        // -1 restores a null type. Any other value is an ordinal, so reordering SOURCE_TYPE would
        // make older parcels decode as the wrong type.
        this.sourceType = tmpSourceType == -1 ? null : SOURCE_TYPE.values()[tmpSourceType];
        this.uri = UriUtils.restoreFromParcel((Uri) in.readParcelable(Uri.class.getClassLoader()));
        this.resourceId = in.readInt();
        this.imageSize = in.readParcelable(ImageSize.class.getClassLoader());
        this.imageFormat = (ImageFileFormat) in.readSerializable();
        this.rotation = in.readInt();
        this.fixExifRotation = in.readInt() != 0;
        int int_bool = in.readInt();
        // Decodes the tri-state encoding: 2 is null (not yet computed), 1 is true, anything else
        // false.
        this.isVector = int_bool == 2 ? null : int_bool == 1;
        int_bool = in.readInt();
        this.isStaticBitmap = int_bool == 2 ? null : int_bool == 1;
        this.canvasClass = (Class<? extends CanvasDecoderDrawable>) in.readSerializable();
        this.metadata = (HashMap<String, String>) in.readSerializable();
        this.providerName = in.readString();
        // The parcel returns a plain Parcelable[], so the entries are copied into a typed array.
        Parcelable[] stateParcelables = in.readParcelableArray(StateSource.class.getClassLoader());
        this.stateSourceList = stateParcelables == null ? null
                : Arrays.copyOf(stateParcelables, stateParcelables.length, StateSource[].class);
        if (stateSourceList != null) {
            this.stateList = new DrawableState[stateSourceList.length];
            for (int i = 0; i < stateSourceList.length; i++) {
                stateList[i] = stateSourceList[i].drawableState;
            }
        } else {
            this.stateList = null;
        }

        this.videoSource = in.readParcelable(VideoSource.class.getClassLoader());
        this.variant = (Integer) in.readValue(Integer.class.getClassLoader());
        this.variantCount = in.readInt();
        this.audioCoverSource = (AudioSource) in.readValue(AudioSource.class.getClassLoader());

        // The decoder itself is not parcelled. Building it here and flagging it again keeps EXIF
        // correction in force after unparcelling.
        if (fixExifRotation) {
            getDecoder().fixExifRotation();
        }
    }

    @Keep
    public static ImageSource create(@AnyRes int res) {
        return new ImageSource(res);
    }

    @Keep
    public static ImageSource create(@AnyRes int res, boolean forceToConvert) {
        ImageSource imageSource = new ImageSource(res);
        // Presetting the flag skips the resource checks in isStaticImage: forceToConvert true
        // makes the source non-static, false makes it static.
        imageSource.isStaticBitmap = !forceToConvert;
        return imageSource;
    }

    /**
     * The minimum of two entries is only an annotation hint. The constructor accepts any length,
     * including zero.
     */
    @Keep
    public static ImageSource create(@Size(min = 2) @NonNull StateSource... stateSources) {
        return new ImageSource(stateSources);
    }

    @Keep
    public static ImageSource create(VideoSource videoSource) {
        // Starts the video source at position 0.
        return new ImageSource(videoSource, 0);
    }

    @Keep
    public static ImageSource create(VideoSource videoSource, int defaultPosition) {
        return new ImageSource(videoSource, defaultPosition);
    }

    public static ImageSource create(AudioSource audioSource) {
        return new ImageSource(audioSource);
    }

    @Keep
    public static ImageSource create(Class<? extends CanvasDecoderDrawable> clazz) {
        return new ImageSource(clazz, null);
    }

    @Keep
    public static ImageSource create(Class<? extends CanvasDecoderDrawable> clazz, int variant) {
        return new ImageSource(clazz, variant);
    }

    @Keep
    public static ImageSource create(Uri uri) {
        return new ImageSource(uri);
    }

    @Keep
    public static ImageSource create(ImageSource source, Map<String, String> onlineDataMap) {
        return new ImageSource(source, onlineDataMap);
    }

    @Keep
    public static ImageSource createFromBase64String(String value) {
        return new ImageSource(UriUtils.fromBase64(value));
    }

    @Keep
    public static ImageSource create(File file) {
        // Turns the file into a file Uri, so the result behaves as a URI source.
        return create(Uri.fromFile(file));
    }

    /**
     * Resolves the resource to its file path and chooses the format from the text after the last
     * dot, lower-cased. Example: "res/drawable-nodpi/photo.PNG" gives "png", so the result is PNG.
     * Without a dot, lastIndexOf returns -1 and substring(0) keeps the whole path, which matches
     * no case. A missing resource yields UNSUPPORTED instead of an exception.
     */
    @CheckResult
    public static ImageFileFormat readFormat(int resId) throws IOException {
        try {
            Resources res = SdkContext.getResources();
            TypedValue value = new TypedValue();
            res.getValue(resId, value, true);
            String string = value.string.toString().toLowerCase();

            int dotPos = string.lastIndexOf(".");
            String extension = string.substring(dotPos + 1).toLowerCase();

            switch (extension) {
                case "jpg":
                case "jpeg":
                    return ImageFileFormat.JPEG;
                case "png":
                    return ImageFileFormat.PNG;
                case "webp":
                    return ImageFileFormat.WEBP;
                case "xml":
                    return ImageFileFormat.XML_DRAWABLE;
                case "bmp":
                    return ImageFileFormat.BMP;
                case "gif":
                    return ImageFileFormat.GIF;
            }

            // Unknown or missing extensions fall back to sniffing the resource's header bytes.
            Uri uri = Decoder.resourceToUri(getResources(), resId);

            return readFormat(Decoder.getInputStream(uri));
        } catch (Resources.NotFoundException e) {
            return ImageFileFormat.UNSUPPORTED;
        }
    }

    /**
     * Detects the format from the first 12 bytes. The stream is always closed before returning, so
     * callers must not reuse it.
     */
    @CheckResult
    public static ImageFileFormat readFormat(InputStream fileInputStream) throws IOException {
        // Wrapping guarantees mark/reset support, which plain InputStreams may lack.
        if (!(fileInputStream instanceof BufferedInputStream)) {
            fileInputStream = new BufferedInputStream(fileInputStream);
        }
        // The reset right after mark returns to the mark, the current position, so the header read
        // starts where the caller left the stream.
        fileInputStream.mark(Integer.MAX_VALUE);

        int checkerBlockSize = 12; // number of header bytes used for signature detection
        byte[] header = new byte[checkerBlockSize];

        fileInputStream.reset();
        //noinspection ResultOfMethodCallIgnored
        fileInputStream.read(header, 0, checkerBlockSize);
        fileInputStream.reset();
        fileInputStream.close();

        ImageSignature imageType = ImageSignature.fromHeader(header);
        // An unrecognised header is treated as JPEG rather than UNSUPPORTED. Only signatures that
        // fromHeader returns but this switch does not list reach UNSUPPORTED.
        if (imageType == null) {
            return ImageFileFormat.JPEG;
        }
        switch (imageType) {
            case JPEG_JFIF:
            case JPEG_EXIF:
            case JPEG_RAW:
            case JPEG_UNKNOWN:
                return ImageFileFormat.JPEG;
            case PNG:
                return ImageFileFormat.PNG;
            case HEIC:
                return ImageFileFormat.HEIC;
            case XML:
                return ImageFileFormat.XML_DRAWABLE;
            case GIF89a:
            case GIF87a:
                return ImageFileFormat.GIF;
            case WEBP:
                return ImageFileFormat.WEBP;
            case BMP:
                return ImageFileFormat.BMP;
            default:
                return ImageFileFormat.UNSUPPORTED;
        }
    }

    /**
     * Replaces the shared fallback context. Existing instances keep the context they captured
     * until its weak reference is cleared.
     */
    public static void setContextThemeWrapper(ContextThemeWrapper contextThemeWrapper) {
        ImageSource.defaultThemeContext = contextThemeWrapper;
    }

    public static Resources getResources() {
        return defaultThemeContext.getResources();
    }

    /**
     * Equality depends on the source type. Video sources compare videoSource by identity and
     * variant by value, resources by id, URIs with Uri.equals, and audio covers by identity.
     * Canvas and state-set sources are equal only to the same object, through the identity check
     * at the top.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ImageSource other = (ImageSource) obj;

        if (this.sourceType != other.sourceType) {
            return false;
        }

        if (this.sourceType == SOURCE_TYPE.VIDEO) {
            // Null-safe variant comparison: two null variants match, and a null and a non-null
            // variant do not.
            return this.videoSource == other.videoSource
                    && (this.variant != null
                    ? this.variant.equals(other.variant) : other.variant == null);
        } else if (this.sourceType == SOURCE_TYPE.RESOURCE) {
            return this.resourceId == other.resourceId;
        } else if (this.sourceType == SOURCE_TYPE.URI) {
            return this.uri != null ? this.uri.equals(other.uri) : other.uri == null;
        } else if (this.sourceType == SOURCE_TYPE.CANVAS) {
            return false;
        } else if (this.sourceType == SOURCE_TYPE.STATE_SET) {
            return false;
        } else if (this.sourceType == SOURCE_TYPE.AUDIO_COVER) {
            return this.audioCoverSource == other.audioCoverSource;
        } else {
            return false;
        }
    }

    private void runInfoPreCache() {
        // Intentionally empty.
    }

    /**
     * The flag is stored so the Parcel constructor can apply it again. getDecoder creates the
     * decoder first if needed.
     */
    public void fixExifRotation() {
        this.fixExifRotation = true;
        getDecoder().fixExifRotation();
    }

    /**
     * JPEG, GIF, PNG and unsupported formats are copied byte for byte from the decoder's Uri.
     * Every other format is rendered to a Bitmap and re-encoded as PNG, where the quality argument
     * is ignored because PNG is lossless. NO_WRAP gives a single line without newlines. On an
     * IOException, or an empty payload such as a null bitmap, the result is "" or the encoding of
     * zero bytes.
     */
    public String getAsBase64() {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            switch (getImageFormat()) {
                case UNSUPPORTED:
                case JPEG:
                case GIF:
                case PNG: {
                    InputStream nis = Decoder.getInputStream(getDecoder().getUri());
                    // Copies in 16 KiB chunks until read reports -1 at the end of the stream.
                    byte[] chunk = new byte[16 * 1024];
                    int byteRead;
                    while ((byteRead = nis.read(chunk, 0, chunk.length)) != -1) {
                        byteArrayOutputStream.write(chunk, 0, byteRead);
                    }
                    break;
                }
                default: {
                    Bitmap bitmap = getBitmap();
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                    }
                }
            }
            String base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            byteArrayOutputStream.close();
            return base64;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Computed once and cached. Only RESOURCE sources can be static, and only when
     * Bitmaps.isDynamic rejects the id and it is not a GIF that a GIF decoder could animate. Other
     * types are non-static unless a factory preset the flag.
     */
    @Keep
    public boolean isStaticImage() {
        if (isStaticBitmap == null) {
            isStaticBitmap = sourceType == SOURCE_TYPE.RESOURCE &&
                    !Bitmaps.isDynamic(resourceId) &&
                    !(ImageFileFormat.hasGifDecoder && Bitmaps.isGif(resourceId));
        }

        return isStaticBitmap;
    }

    /**
     * Returns false for sources with the "VESDK" scheme and for sources with an empty size.
     */
    public boolean isSupportedImage() {
        if (uri != null && "VESDK".equals(uri.getScheme())) {
            return false;
        }
        // getSize may block while the decoder reads the image. A zero size marks the source as
        // unsupported.
        return !getSize().isZero();
    }

    /**
     * Only canvas decoders are invalidated. The cached size is cleared with them so the next
     * getSize asks the decoder again. Drawable, rotation and format stay cached.
     */
    public void invalidate() {
        if (this.decoder instanceof CanvasDecoder) {
            ((CanvasDecoder) this.decoder).invalidate();
            this.imageSize = null;
        }
    }

    @CheckResult
    public boolean isVector() {
        // Creates the decoder on first call if needed, then caches its answer.
        if (isVector == null) {
            isVector = getDecoder().isVector();
        }

        return isVector;
    }

    /**
     * Logs a warning when a drawable resource is not placed in "res/drawable-nodpi".
     * <p>
     * For more information see: <a href="https://developer.android.com/guide/practices/screens_support.html#DensityConsiderations">Android Developers</a>
     */
    public void logErrorIfScaledResource() {
        // Example: "res/drawable-xhdpi/pic.png" contains "/drawable" but not "/drawable-nodpi" and
        // is not XML, so it is logged. "res/drawable-nodpi/pic.png" and "res/raw/pic.png" are not.
        // Failures are swallowed because this is only a hint.
        if (sourceType == SOURCE_TYPE.RESOURCE) {
            String logtag = "ImageSource";
            try {
                TypedValue value = new TypedValue();
                getResources().getValue(resourceId, value, true);
                String src = value.string.toString();

                if (!src.contains("/drawable-nodpi") && !src.contains("/raw")
                        && src.contains("/drawable") && !src.endsWith(".xml")) {
                    Log.e(logtag,
                            "Critical Warning: Please put your image resource \"" + src + "\" into"
                            + " the \"res/drawable-nodpi/\" folder! "
                                    + "https://developer.android.com/guide/practices/screens_support"
                                    + ".html#DensityConsiderations");
                }
            } catch (Exception e) {
                // It is not a error, only a hint
            }
        }
    }

    /**
     * Created once and cached. The format picks the decoder, and each source type passes the
     * matching origin to an overload of getDecoder. STATE_SET decodes from its first entry only;
     * per-state decoders come from getStateDecoder.
     */
    @CheckResult
    @NonNull
    public Decoder getDecoder() {
        if (decoder == null) {
            switch (sourceType) {
                case CANVAS:
                    decoder = getImageFormat().getDecoder(getContext(), canvasClass, variant, metadata);
                    break;
                case RESOURCE:
                    decoder = getImageFormat().getDecoder(getContext().getResources(), resourceId);
                    break;
                case STATE_SET:
                    decoder = getImageFormat().getDecoder(getContext().getResources(), UriUtils.normalize(stateSourceList[0].uri));
                    break;
                case URI:
                    // The normalised Uri is written back, so getUri and later calls see the
                    // normalised form.
                    uri = UriUtils.normalize(uri);
                    decoder = getImageFormat().getDecoder(getContext().getResources(), uri);
                    break;
                case AUDIO_COVER:
                    decoder = getImageFormat().getDecoder(getContext(), audioCoverSource, variant);
                    break;
                case VIDEO:
                    decoder = getImageFormat().getDecoder(getContext(), videoSource, variant);
                    break;
                case NONE:
                    decoder = new NullDecoder(getContext().getResources(), 0);
                    break;
                default:
                    break;
            }
        }
        return decoder;
    }

    /**
     * Adds one BitmapDrawable per state, each rendered at the requested size with orientation
     * fixed. With no states, a single entry under the empty state set is added, and that entry
     * matches every state.
     */
    @CheckResult
    public StateListDrawable createStateListDrawable(ImageSize imageSize) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        DrawableState[] stateList = getStateList();
        if (stateList != null && stateList.length > 0) {
            for (DrawableState drawableState : stateList) {
                stateListDrawable.addState(drawableState.getStateSet(),
                        new BitmapDrawable(SdkContext.getResources(), this.getBitmap(imageSize.width,
                                imageSize.height, true, drawableState)));
            }
        } else {
            stateListDrawable.addState(new int[0], new BitmapDrawable(SdkContext.getResources(),
                    this.getBitmap(imageSize.width, imageSize.height, true)));
        }

        return stateListDrawable;
    }

    /**
     * Built once and cached. The RESOURCE, URI, STATE_SET and NONE cases assign it here.
     */
    @CheckResult
    @NonNull
    public Drawable getDrawable() {
        if (drawable == null) {
            switch (sourceType) {
                case RESOURCE:
                case URI:
                    drawable = getDecoder().getDrawable();
                    break;
                case STATE_SET:
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    // Each state gets its own decoder from getStateDecoder, so entries may come
                    // from different Uris.
                    drawable = stateListDrawable;

                    for (StateSource stateSource : stateSourceList) {
                        stateListDrawable.addState(stateSource.drawableState.getStateSet(), getStateDecoder(stateSource).getDrawable());
                    }
                    break;

                case NONE:
                    // Draws nothing and reports itself as transparent, so a NONE source still
                    // yields a usable drawable.
                    drawable = new Drawable() {
                        @Override
                        public void draw(@NonNull Canvas canvas) {
                        }

                        @Override
                        public void setAlpha(@IntRange(from = 0, to = 255) int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.TRANSPARENT;
                        }
                    };
                    break;
            }
        }
        return drawable;
    }

    /**
     * Computed once and cached, including failures. An IOException or SecurityException stores
     * UNSUPPORTED, so detection is not retried.
     */
    @CheckResult
    public ImageFileFormat getImageFormat() {
        if (imageFormat == null) {
            try {
                switch (sourceType) {
                    case RESOURCE:
                        imageFormat = readFormat(resourceId);
                        break;
                    case URI:
                        // Normalises and stores the Uri before opening it, as getDecoder does.
                        uri = UriUtils.normalize(uri);
                        imageFormat = readFormat(Decoder.getInputStream(uri));
                        break;
                    case AUDIO_COVER:
                        imageFormat = ImageFileFormat.AUDIO_COVER;
                        break;
                    case VIDEO:
                        imageFormat = ImageFileFormat.VIDEO;
                        break;
                    case CANVAS:
                        imageFormat = ImageFileFormat.CANVAS;
                        break;
                    case STATE_SET:
                        // Only the first entry is sniffed, and its format is used to decode every
                        // state.
                        imageFormat = readFormat(Decoder.getInputStream(UriUtils.normalize(stateSourceList[0].uri)));
                        break;
                    case NONE:
                        imageFormat = ImageFileFormat.UNSUPPORTED;
                        break;
                    default:
                }
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                imageFormat = ImageFileFormat.UNSUPPORTED;
            }
        }
        return imageFormat;
    }

    /**
     * Allowed only for RESOURCE sources. A NONE source, although built from id 0, throws.
     */
    @Keep
    public int getResourceId() {
        if (!hasResourceId()) {
            throw new NonStaticResourceException();
        }
        return resourceId;
    }

    /**
     * Resource sources are converted to a Uri on each call. URI sources return the stored value,
     * normalised if getDecoder or getImageFormat has already run. All other types return null.
     */
    @Nullable
    public Uri getUri() {
        Uri ret = null;
        switch (sourceType) {
            case RESOURCE:
                ret = Decoder.resourceToUri(getResources(), resourceId);
                break;
            case URI:
                ret = uri;
                break;
            case AUDIO_COVER:
            case CANVAS:
            case STATE_SET:
            case NONE:
                break;
            case VIDEO:
            default:
                break;
        }
        return ret;
    }

    /**
     * The decoder reference is kept, so a later getDecoder returns the same instance.
     */
    public void recycle() {
        if (decoder != null) {
            decoder.recycle();
        }
    }

    /**
     * Decodes at the decoder's natural size with orientation fixed. It uses the main decoder, so a
     * state-set source renders its first entry for any state.
     */
    @CheckResult
    @Nullable
    public Bitmap getBitmap(@Nullable DrawableState drawableState) {
        Decoder decoder = getDecoder();
        ImageSize imageSize = decoder.getSize();
        return decoder.getBitmap(imageSize.width, imageSize.height, true, drawableState);
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(int width, int height, boolean fixedOrientation, @Nullable DrawableState drawableState) {

        // Unlike the overload above, routes through getStateDecoder, so a state-set source decodes
        // the entry matching the requested state.
        return getStateDecoder(drawableState).getBitmap(width, height, fixedOrientation, drawableState);
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(int width, int height, boolean fixedOrientation, int[] normalizedStateSet) {
        // Wraps a raw state set so it follows the DrawableState path.
        DrawableState drawableState = new DrawableState(normalizedStateSet);
        return getBitmap(width, height, fixedOrientation, drawableState);
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(int width, int height, boolean fixedOrientation) {
        return getBitmap(width, height, fixedOrientation, (DrawableState) null);
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(@NonNull RectF src, @NonNull RectF dst) {
        // The region overloads pass the source and destination rectangles to the main decoder.
        // Integer Rects are converted to RectF first.
        return getDecoder().getBitmap(src, dst);
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(@NonNull RectF src, @NonNull Rect dst) {
        return getDecoder().getBitmap(src, new RectF(dst));
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(@NonNull Rect src, @NonNull Rect dst) {
        return getDecoder().getBitmap(new RectF(src), new RectF(dst));
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(@NonNull Rect src, @NonNull RectF dst) {
        return getDecoder().getBitmap(new RectF(src), dst);
    }

    /**
     * Full natural size, orientation fixed, no state.
     */
    @CheckResult
    @Nullable
    public Bitmap getBitmap() {
        Decoder decoder = getDecoder();
        ImageSize imageSize = decoder.getSize();
        return decoder.getBitmap(imageSize.width, imageSize.height, true, null);
    }

    @CheckResult
    @Nullable
    public Bitmap getBitmap(@NonNull MultiRect rect, int desiredHeight) {
        // desiredHeight is passed to the decoder together with the region.
        return getDecoder().getBitmap(rect, desiredHeight);
    }

    /**
     * Falls back to the shared default once the weak reference has been cleared.
     */
    public Context getContext() {
        Context retContext = context.get();
        if (retContext == null) {
            retContext = defaultThemeContext;
        }
        return retContext;
    }

    /**
     * Returns a copy, so callers cannot change this source's metadata. It is null when none was
     * set.
     */
    public Map<String, String> getMetadata() {
        return metadata == null ? null : new HashMap<>(metadata);
    }

    @CheckResult
    @Nullable
    public InputStream getRawStream() throws FileNotFoundException {
        Uri uri = getUri();
        if (uri != null) {
            return new BufferedInputStream(Decoder.getInputStream(UriUtils.normalize(uri)));
        } else {
            return null;
        }
    }

    @CheckResult
    @NonNull
    public ImageSize getSize() {
        if (this.imageSize == null) {
            if (!ThreadUtils.thisIsUiThread()) {
                imageSize = getDecoder().getSize();
            } else {
                ThreadUtils.ResultHolder resultHolder = new ThreadUtils.ResultHolder();
                resultHolder.lock();

                final ImageSource imageSource = this;

                new Thread(() -> {
                    try {
                        resultHolder.setResult(imageSource.getDecoder().getSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultHolder.setResult(ImageSize.ZERO);
                    }
                }).start();

                imageSize = (ImageSize) resultHolder.waitForResult();
            }
        }

        return imageSize;
    }

    /**
     * A decoder that itself returns -1 leaves the sentinel in place, so it is asked again on every
     * call.
     */
    public int getRotation() {
        if (rotation == -1) {
            Decoder decoder = getDecoder();
            rotation = decoder.getRotation();
        }
        return rotation;
    }

    /**
     * State-set sources use their own list. Other sources ask the decoder, creating it if needed.
     */
    @Nullable
    public DrawableState[] getStateList() {
        return stateList == null ? getDecoder().getStateList() : stateList;
    }

    /**
     * Finds the entry matching the requested state and decodes that entry's Uri. Example: with
     * stateList [pressed, default], a pressed request gives index 0. No match, or a match not
     * present in the list, also falls back to index 0. A new decoder is built on every call and
     * not cached.
     */
    @CheckResult
    @NonNull
    public Decoder getStateDecoder(DrawableState drawableState) {
        switch (sourceType) {
            case STATE_SET:
                DrawableState match = DrawableState.findMatch(drawableState, stateList);
                int index = match == null ? 0 : Math.max(0, Arrays.asList(stateList).indexOf(match));
                return getImageFormat().getDecoder(getResources(), UriUtils.normalize(stateSourceList[index].uri));
            default:
                return getDecoder();
        }
    }

    @CheckResult
    @NonNull
    public Decoder getStateDecoder(@NonNull StateSource stateSource) {
        switch (sourceType) {
            case STATE_SET:
                return getImageFormat().getDecoder(getResources(), UriUtils.normalize(stateSource.uri));
            default:
                return getDecoder();
        }
    }

    public int getVariantCount() {
        return variantCount;
    }

    /**
     * Returns a fresh source with no cached data. Only CANVAS and VIDEO use the argument; the
     * other types recreate the same origin. AUDIO_COVER reaches the RuntimeException.
     */
    public ImageSource getVariant(int variant) {

        switch (sourceType) {
            case RESOURCE:
                return ImageSource.create(resourceId);
            case CANVAS:
                return ImageSource.create(canvasClass, variant);
            case STATE_SET:
                return ImageSource.create(stateSourceList);
            case NONE:
                return ImageSource.create(0);
            case URI:
                return ImageSource.create(uri);
            case VIDEO:
                return ImageSource.create(videoSource, variant);
        }

        throw new RuntimeException("unhandled source");
    }

    /**
     * Unboxes variant, so a source created without one throws NullPointerException here.
     */
    public int getVariantIndex() {
        return variant;
    }

    /**
     * Combines resourceId, videoSource and uri with the factor 31. Example: resource id 5 with no
     * video or Uri gives 31*(31*5+0)+0 = 4805. Sources that equals treats as equal share these
     * fields, so they hash alike.
     */
    @Override
    public int hashCode() {
        int result = this.resourceId;
        result = 31 * result + (this.videoSource != null ? this.videoSource.hashCode() : 0);
        result = 31 * result + (this.uri != null ? this.uri.hashCode() : 0);
        return result;
    }

    /**
     * The argument must be non-null. When no provider name was found, the result is false.
     */
    public boolean hasProvider(String providerName) {
        return providerName.equals(this.providerName);
    }

    @Keep
    public boolean hasResourceId() {
        return sourceType == SOURCE_TYPE.RESOURCE;
    }

    /**
     * Static images are never stateful. Otherwise state sets always are, and other sources defer
     * to their decoder.
     */
    public boolean isStateful() {
        return !isStaticImage() && (sourceType == SOURCE_TYPE.STATE_SET || getDecoder().isStateful());
    }

    /**
     * Reads a static PROVIDER_NAME from the class and then from each superclass in turn, so the
     * nearest declaration wins. Reaching the top of the hierarchy without one returns null.
     */
    public String searchProviderField(Class<?> clazz) {
        try {
            return (String) clazz.getDeclaredField("PROVIDER_NAME").get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Class superClass = clazz.getSuperclass();
            if (superClass != null) {
                return searchProviderField(superClass);
            } else {
                return null;
            }
        }
    }

    public void setContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Decoder, drawable and context are not written: they are rebuilt lazily after unparcelling.
     * The order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType == null ? -1 : sourceType.ordinal());
        dest.writeParcelable(UriUtils.prepareForParcel(uri), flags);
        dest.writeInt(resourceId);
        dest.writeParcelable(imageSize, flags);
        dest.writeSerializable(imageFormat);
        dest.writeInt(rotation);
        dest.writeInt(fixExifRotation ? 1 : 0);
        dest.writeInt(isVector == null ? 2 : isVector ? 1 : 0);
        dest.writeInt(isStaticBitmap == null ? 2 : isStaticBitmap ? 1 : 0);
        dest.writeSerializable(canvasClass);
        dest.writeSerializable(metadata);
        dest.writeString(providerName);
        dest.writeParcelableArray(stateSourceList, flags);
        dest.writeParcelable(videoSource, flags);
        dest.writeValue(variant);
        dest.writeInt(variantCount);
        dest.writeValue(audioCoverSource);
    }

    /**
     * Ordinals are written to parcels, so the order of these constants must stay stable.
     */
    public enum SOURCE_TYPE {
        STATE_SET, RESOURCE, CANVAS, VIDEO, AUDIO_COVER, URI, NONE
    }

    @Deprecated
    public static final class UnsupportedFormatException extends RuntimeException {
        public UnsupportedFormatException() {
            super("Unsupported Format");
        }
    }

    public static final class UnsupportedSourceException extends RuntimeException {
        public UnsupportedSourceException() {
            super("Unsupported Input-Source Type");
        }
    }

    /**
     * Thrown by getResourceId for any source that is not RESOURCE.
     */
    public static final class NonStaticResourceException extends RuntimeException {
        public NonStaticResourceException() {
            super("Can't get resource id from a Non-Resource-ImageFile please check hasResourceId()");
        }
    }

}
