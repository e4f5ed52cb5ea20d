/*
 * Loads a drawable from an app resource id or from an XML file behind a Uri, keeps it in one
 * shared field, and draws it into ARGB bitmaps at a requested size, optionally cropped and in a
 * given drawable state. getDrawable loads or reloads that field: it reloads when the field was
 * cleared by recycle, or when the night mode of the default theme context no longer matches the
 * mode recorded at load. decodeAsBitmap, decodeSize, getStateList and isStateful all read the
 * drawable through it. A fair reentrant lock guards the drawable and the cached state list.
 * Reentrancy matters because decodeSize and isStateful hold the lock while calling getDrawable.
 * compatGetDrawable is a separate loader: when loading fails, it registers the drawables
 * referenced in the failing XML in the platform's preloaded drawable cache by reflection, then
 * retries.
 */
package ly.img.android.pesdk.backend.decoder.vector;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.annotation.Keep;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import androidx.core.content.ContextCompat;

import app.layout.DebugLog;

import androidx.annotation.IntRange;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

import androidx.appcompat.content.res.AppCompatResources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.sdkcore.SdkContext;
import app.sdkcore.DrawableIds;

/**
 * The {@link XmlDrawableDecoder} can be used to decode a drawable from XML.
 */
@Keep
public class XmlDrawableDecoder extends VectorDecoder {

    /**
     * Screen density is read once, when the class loads, and is shared by all instances.
     */
    private static float density = SdkContext.getResources().getDisplayMetrics().density;
    /**
     * Pixel-count threshold above which decodeAsBitmap drops the vector's cached bitmap after
     * drawing. It is 128x128 scaled by density squared: density 2.0 gives ceil(16384 * 4) = 65536
     * pixels, and density 3.0 gives 147456.
     */
    private static int maxCacheSize = (int) Math.ceil(128 * 128 * density * density);

    /**
     * Reflective handles are resolved on the first freeUpDrawableCache call and then reused by
     * every later call on every instance. The first points at the compat drawable's state object,
     * the second at the cached bitmap inside that state.
     */
    private static Field stateField = null;
    private static Field bitmapCacheField = null;
    /**
     * Lock to synchronize the resource access
     */
    private Lock lock = new ReentrantLock(true);

    /**
     * The {@link #getDrawable()} representation
     */
    @Nullable
    private Drawable drawable;

    /**
     * This state is needed to refresh the drawable in dark mode
     */
    private boolean isDrawableDarkMode;
    /**
     * A list of all states their drawable supports
     */
    private DrawableState[] stateList = null;

    /**
     * Marked with Keep so code shrinking does not remove this constructor even without direct
     * callers.
     */
    @Keep
    public XmlDrawableDecoder(@NonNull Resources resources, int resId) {
        super(resources, resId);
    }

    /**
     * Releases the render-cache bitmap held by a VectorDrawableCompat. It reads the private
     * mVectorState object, then that object's mCachedBitmap field, and sets the field to null
     * before recycling the bitmap, so the drawable keeps no reference to a recycled bitmap. Other
     * drawable types are ignored. A missing field or a wrong field type is printed and swallowed,
     * so the call then does nothing.
     */
    public static void freeUpDrawableCache(Drawable drawable) {
        if (drawable instanceof VectorDrawableCompat) {
            VectorDrawableCompat vectorDrawableCompat = (VectorDrawableCompat) drawable;

            try {
                // Each field is looked up once, from the first object seen. The state's class is
                // taken at runtime from the state object itself.
                if (stateField == null) {
                    stateField = vectorDrawableCompat.getClass().getDeclaredField("mVectorState");
                    stateField.setAccessible(true);
                }
                Object o = stateField.get(drawable);
                // A drawable without a state object has no cache to release.
                if (o == null) {
                    return;
                }
                if (bitmapCacheField == null) {
                    bitmapCacheField = o.getClass().getDeclaredField("mCachedBitmap");
                    bitmapCacheField.setAccessible(true);
                }
                Bitmap bitmap = (Bitmap) bitmapCacheField.get(o);
                if (bitmap != null) {
                    bitmapCacheField.set(o, null);
                    bitmap.recycle();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the constant state of a referenced drawable to the static preloaded-drawable cache of
     * Resources, reached by reflection through the field named sPreloadedDrawables. The entry uses
     * the same key shape as that cache, so loads that consult the cache can find it. The field is
     * handled either as an array of LongSparseArrays, with the entry appended to each, or as a
     * single LongSparseArray. Any failure, including an unexpected field type, is logged and
     * swallowed.
     */
    @SuppressLint("NewApi")
    private void inflateDrawable(int resId) {
        TypedValue tempValue = new TypedValue();
        // Resolving references means type, data and assetCookie describe the final value, not an
        // alias.
        getResources().getValue(resId, tempValue, true);

        long key;
        // color values are keyed by their data only
        if (tempValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && tempValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            key = tempValue.data;
        } else {
            // Non-color values put the asset cookie in the upper 32 bits and the data in the
            // lower: cookie 2 with data 0x7f080010 gives key 0x000000027f080010.
            key = (((long) tempValue.assetCookie) << 32) | tempValue.data;
        }
        // compatGetDrawable may itself run the XML fix-up when loading this resource fails.
        Drawable.ConstantState cs = compatGetDrawable(resId).getConstantState();
        try {
            String fName = "sPreloadedDrawables";
            Field field = Resources.class.getDeclaredField(fName);
            field.setAccessible(true);
            Object target = field.get(null);
            // The field is either an array of caches, each of which gets the entry, or a single
            // cache.
            if (target instanceof LongSparseArray[]) {
                LongSparseArray<Drawable.ConstantState>[] array
                         = (LongSparseArray<Drawable.ConstantState>[]) target;
                for (LongSparseArray<Drawable.ConstantState> anArray : array) {
                    anArray.append(key, cs);
                }
            } else if (target instanceof LongSparseArray) {
                ((LongSparseArray) target).append(key, cs);
            } else {
                // An unknown field type is turned into an exception so it reaches the same logging
                // path as reflection failures.
                throw new Exception("Unknown type of the field: " + (target == null ? "null" : target.getClass()));
            }
        } catch (Exception e) {
            DebugLog.log("ImageSource", "Unable to intercept VectorDrawable...");
            e.printStackTrace();
        }

    }

    /**
     * Parses Drawable XML to get all {@link DrawableState}s
     *
     * @param parser the XmlPullParser of the drawable File
     * @return the list of possible {@link DrawableState}s
     */
    private DrawableState[] parseStatesFromXml(XmlPullParser parser) {
        final List<DrawableState> states = new ArrayList<>();
        int eventType;

        // A null parser yields an empty array.
        if (parser != null) {
            try {
                eventType = parser.getEventType();
                // Walks every event to the end of the document. Only item start tags contribute,
                // each giving one DrawableState, in document order.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Start processing the XML file.
                    if (eventType == XmlPullParser.START_TAG) {
                        final String name = parser.getName();
                        final List<Integer> stateSet = new ArrayList<>();
                        if (name.equals("item")) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attr = parser.getAttributeName(i);
                                // Only attributes whose names appear in STATE_IDS_BY_NAME count;
                                // any other attribute on the item is skipped.
                                Integer stateId = DrawableState.STATE_IDS_BY_NAME.get(attr);
                                if (stateId != null) {
                                    // Boolean.parseBoolean is true only for "true" in any letter
                                    // case, so any other value is stored as the negated id. This
                                    // follows the Android convention that a negative id means the
                                    // state must be absent: two mapped attributes set to "true"
                                    // and "false" give {firstId, -secondId}.
                                    if (Boolean.parseBoolean(parser.getAttributeValue(i))) {
                                        stateSet.add(stateId);
                                    } else {
                                        stateSet.add(-stateId);
                                    }
                                }
                            }
                            if (stateSet.size() > 0) {
                                states.add(new DrawableState(stateSet.toArray(new Integer[0])));
                            } else {
                                // An item with no mapped attributes is stored as state_empty, so
                                // the array still holds one entry per item.
                                states.add(new DrawableState(new int[]{android.R.attr.state_empty}));
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return states.toArray(new DrawableState[0]);
    }

    /**
     * Walks a state-list style XML and, for each drawable attribute on an item tag, resolves the
     * referenced resource and passes it to inflateDrawable. This happens before compatGetDrawable
     * retries. Errors stop the walk and are printed.
     */
    private void tryToFixVectorDrawableResourceLink(XmlPullParser parser) {
        int eventType;

        if (parser != null) {
            try {
                eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Start processing the XML file.
                    if (eventType == XmlPullParser.START_TAG) {
                        final String name = parser.getName();
                        if (name.equals("item")) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attr = parser.getAttributeName(i);
                                if (attr.equals("drawable")) {
                                    String resName = parser.getAttributeValue(i);
                                    // The value is first tried without its first character, so
                                    // "@drawable/icon" becomes "drawable/icon". With a null type,
                                    // getIdentifier takes a "type/name" form and looks it up in
                                    // the app package.
                                    int resId = SdkContext.getResources().getIdentifier(
                                            resName.substring(1),
                                            null,
                                            SdkContext.getContext().getPackageName()
                                    );
                                    // 0 means no match, so the full string is tried as well.
                                    if (resId == 0) {
                                        resId = SdkContext.getResources().getIdentifier(
                                                resName,
                                                null,
                                                SdkContext.getContext().getPackageName()
                                        );
                                    }
                                    inflateDrawable(resId);
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The resources.getDrawable(id) throws an exception for not good formated VectorDrawables.
     * To fix this we are listen for the error and tries to fix it.
     *
     * @param id The id used to get the drawable
     * @return The Drawable
     */
    public Drawable compatGetDrawable(int id) {
        Drawable drawable;
        try {
            // This first attempt returns directly. The fix-up and retry run only when it throws an
            // exception of any kind.
            return ContextCompat.getDrawable(ImageSource.defaultThemeContext, id);
        } catch (final Exception e) {
            // Registers the drawables referenced by the failing XML, then loads again.
            tryToFixVectorDrawableResourceLink(getResources().getXml(id));
            try {
                drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, id);
            } catch (Resources.NotFoundException e2) {
                e2.printStackTrace();
                // On error fall back to a placeholder drawable
                drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, DrawableIds.Drawables.fallback);
            }
        }
        return drawable;
    }

    @Override
    @Nullable
    public Bitmap decodeAsBitmap(int targetWidth, int targetHeight, @Nullable RectF crop, @Nullable DrawableState state) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap;
            Canvas canvas;
            if (crop != null) {
                bitmap = Bitmap.createBitmap(
                        (int) Math.ceil(crop.width()),
                        (int) Math.ceil(crop.height()),
                        Bitmap.Config.ARGB_8888
                );
                canvas = new Canvas(bitmap);
                canvas.translate(-crop.left, -crop.top);
            } else {
                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }

            // All callers share the one drawable instance, so setting its state, bounds and filter
            // and then drawing must happen as one unit under the lock.
            lock.lock();


            // Without a state, the drawable keeps whatever state it was last given, such as
            // state_enabled from decodeSize.
            if (state != null) {
                try {
                    // setState can throw NullPointerException for malformed vector XML. The
                    // exception is logged and drawing goes on with the previous state.
                    drawable.setState(state.getStateSet());
                } catch (NullPointerException e) {
                    Log.e("PESDK", "Vector drawable xml is not well formed", e);
                }
            }

            // Bounds always span the full target size, crop or not; the crop only decides which
            // part of the canvas lands in the bitmap.
            drawable.setBounds(0, 0, targetWidth, targetHeight);
            drawable.setFilterBitmap(true);
            drawable.draw(canvas);
            // Above the threshold, the vector's cached bitmap is released right after drawing.
            // Smaller renders leave the cache in place for the next draw.
            if (targetWidth * targetHeight > maxCacheSize) {
                freeUpDrawableCache(drawable);
            }

            lock.unlock();
            // Detaches the bitmap from the canvas before it is returned.
            canvas.setBitmap(null);
            return bitmap;
        }
        return null;
    }

    @Override
    @NonNull
    public ImageSize decodeSize() {
        lock.lock();
        try {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                // A missing drawable gives ImageSize.EMPTY rather than null.
                return ImageSize.EMPTY;
            }
            // Size is read in the enabled state, so a state-dependent drawable reports its enabled
            // variant rather than whatever state an earlier draw left behind.
            drawable.setState(new int[]{android.R.attr.state_enabled});
            return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } finally {
            lock.unlock();
        }
    }

    @CheckResult
    @Override
    @Nullable
    public Drawable getDrawable() {
        // Snapshot of the cached drawable; it is returned as is unless the reload below replaces
        // it.
        Drawable drawable = this.drawable;

        lock.lock();
        try {
        // Night mode is checked on every call against the default theme context, not against this
        // decoder's resources.
        boolean newDarkmodeActive = (ImageSource.defaultThemeContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Reloads when nothing is cached (first use or after recycle) or when the night mode
        // differs from the recorded one. For example, a drawable loaded in day mode is reloaded on
        // the first call after the theme switches to night.
        if (drawable == null || newDarkmodeActive != isDrawableDarkMode) {
            // Get the drawable from resource or uri
            switch (sourceType) {
                case URI:
                    try {
                        // For a Uri source, the raw XML is parsed from getInputStream with a
                        // namespace-aware pull parser instead of coming from compiled resources.
                        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                        parserFactory.setNamespaceAware(true);
                        XmlPullParser parser = parserFactory.newPullParser();
                        InputStream inputStream = getInputStream();
                        parser.setInput(inputStream, null);
                        int type;
                        // Skips the prolog, comments and whitespace, because createFromXmlInner
                        // expects the root element as the current event.
                        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                            // Advance to the root tag
                        }

                        //Drawable or Vector
                        AttributeSet attrs = Xml.asAttributeSet(parser);
                        // createFromXmlInner picks the drawable class from the root tag and
                        // inflates it with this decoder's resources.
                        drawable = Drawable.createFromXmlInner(getResources(), parser, attrs);
                        inputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any failure above was printed and swallowed. The local then still holds the
                    // earlier snapshot, or null, which becomes the placeholder below.
                    break;
                case RESOURCE:
                    // remember the night mode this drawable was loaded for
                    isDrawableDarkMode = newDarkmodeActive;
                    // Theme attributes resolve against the default theme context, the same context
                    // whose night mode was checked above.
                    drawable = AppCompatResources.getDrawable(ImageSource.defaultThemeContext, resourceId);
                    break;
            }
            // Show as indicator if the resource is not reachable
            if (drawable == null) {
                // A drawable that draws nothing and reports transparent opacity stands in for a
                // failed load. The decode methods then produce blank output instead of failing.
                // Its intrinsic size is the Drawable default of -1, which decodeSize passes on.
                drawable = new Drawable() {
                    @Override
                    public void draw(@NonNull Canvas canvas) {
                        // Nothing to do here
                    }

                    @Override
                    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
                        // Nothing to do here
                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter cf) {
                        // Nothing to do here
                    }

                    @Override
                    public int getOpacity() {
                        // will not draw anything
                        return PixelFormat.TRANSPARENT;
                    }
                };
            }
            // Cached so later calls skip loading until recycle or a night-mode change.
            this.drawable = drawable;
        }
        } finally {
            lock.unlock();
        }
        return drawable;
    }

    @Nullable
    @Override
    public DrawableState[] getStateList() {
        // Double-checked caching: the unlocked read serves calls once the list is set, and the
        // field is read again under the lock so that only one thread parses.
        DrawableState[] stateList = this.stateList;
        if (stateList == null) {
            lock.lock();
            try {
                stateList = this.stateList;
                if (stateList == null) {
                    // Only stateful drawables are parsed, from the compiled XML of resourceId.
                    // Non-stateful ones get an empty array cached so the check is not repeated.
                    if (getDrawable().isStateful()) {
                        stateList = parseStatesFromXml(getResources().getXml(resourceId));
                        this.stateList = stateList;
                    } else {
                        this.stateList = new DrawableState[0];
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return stateList;
    }

    @Override
    public boolean isStateful() {
        lock.lock();
        try {
            final Drawable drawable = getDrawable();
            // False when no drawable could be loaded. The lock, entered again inside getDrawable,
            // keeps this check from interleaving with a reload or recycle.
            return drawable != null && drawable.isStateful();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void recycle() {
        lock.lock();
        try {
            // The next getDrawable call loads again from the source; the cached state list is
            // kept.
            this.drawable = null;
        } finally {
            lock.unlock();
        }
    }

    @Keep
    public XmlDrawableDecoder(@NonNull Resources resources, @NonNull Uri uri) {
        super(resources, uri);
    }

}
