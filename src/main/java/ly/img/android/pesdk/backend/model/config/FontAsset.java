/*
 * Describes a font that comes from an app asset name, a local file or a uri, and turns it into a
 * Typeface when asked. A uri that is not yet cached is converted to a file by cacheExternalAsset2,
 * which then clears the uri. On the UI thread getTypeface queues that conversion on a worker
 * instead of waiting and returns the default typeface meanwhile. The lock guards uri and file in
 * isReady, cacheExternalAsset2 and writeToParcel; the spacing values travel with the font.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import layout.FontUtils;
import app.layout.UriUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.utils.ThreadUtils;

public class FontAsset extends AbstractAsset {

    /**
     * Always returns Typeface.DEFAULT, so its empty asset name is never loaded.
     */
    public static FontAsset DEFAULT = new FontAsset("DEFAULT", "") {
        @NonNull
        @Override
        public Typeface getTypeface() {
            return Typeface.DEFAULT;
        }
    };

    /**
     * When non-null it wins over file in getTypeface.
     */
    public final @Nullable String assetName;
    /**
     * Non-null while the font still comes from a uri; cacheExternalAsset2 clears it once it has a
     * file.
     */
    public @Nullable Uri uri = null;
    public @Nullable File file = null;
    public boolean external;
    public float spacingX = 0;
    public float spacingY = 1f;

    /**
     * One lock per instance, shared by the readers and writers of uri and file.
     */
    public Lock lock = new ReentrantLock();

    public static String externalFontName;

    public FontAsset(@NonNull String identifier, @NonNull File file) {
        super(identifier);
        this.file = file;
        assetName = null;
    }

    public FontAsset(@NonNull String identifier, @NonNull Uri asset) {
        super(identifier);

        // Asset uris, as judged by UriUtils, are kept by asset name so they load through
        // FontUtils.loadAsset; any other uri is kept for later conversion.
        if (asset != null && UriUtils.isAssetUri(asset)) {
            this.assetName = UriUtils.getAssetName(asset);
            this.uri = null;
            this.file = null;
        } else {
            this.assetName = null;
            this.uri = asset;
            this.file = null;
        }
    }

    public FontAsset(@NonNull String identifier, @NonNull String assetName) {
        super(identifier);
        this.assetName = assetName;
    }

    public FontAsset(Parcel in) {
        super(in);
        // Read in the same order writeToParcel writes.
        assetName = in.readString();
        file = (File) in.readSerializable();
        uri = in.readParcelable(Uri.class.getClassLoader());
        external = in.readByte() != 0;
        spacingX = in.readFloat();
        spacingY = in.readFloat();
    }

    public static final Parcelable.Creator<FontAsset> CREATOR = new Parcelable.Creator<FontAsset>() {
        @Override
        public FontAsset createFromParcel(Parcel in) {
            return new FontAsset(in);
        }

        @Override
        public FontAsset[] newArray(int size) {
            return new FontAsset[size];
        }
    };

    /**
     * Returns true only when this call converted a uri to a file; false when there is no uri, the
     * uri is already cached, or another thread got there first.
     */
    public boolean cacheExternalAsset2() {
        if (uri != null && !isReady()) {
            lock.lock();
            try {
                // Checked again under the lock because another thread may have converted and
                // cleared the uri after the unlocked check.
                if (uri == null) {
                    return false;
                }
                file = UriUtils.toFile(uri);
                uri = null;
            } finally {
                lock.unlock();
            }
            return true;
        }
        return false;
    }

    @NonNull
    public Typeface getTypeface() {

        // The uri is read once up front so every later branch uses the same value even if another
        // thread clears the field.
        Uri currentUri = uri;

        if (!isReady()) {
            // Returns the default at once and leaves the real font to a later call, made after the
            // queued task has converted the uri.
            if (ThreadUtils.thisIsUiThread()) {
                Log.e("ImgLySdk", "Please call FontAsset cacheExternalAsset() before you use external asset in main thread.");
                ThreadUtils.getWorker().addTask(new ThreadUtils.WorkerTask("font_loader" + System.identityHashCode(this)) {
                    @Override
                    public void run() {
                        Log.e("ImgLySdk", "Preload FontAsset");
                        FontAsset.this.cacheExternalAsset2();
                    }
                });
                return Typeface.DEFAULT;
            } else {
                // Off the UI thread the conversion runs synchronously and the method goes on to
                // load the font.
                cacheExternalAsset2();
            }
        } else {
            // A ready font may still hold a cached uri: a file uri supplies its path directly, any
            // other goes through UriUtils.toFile, and the uri itself is kept.
            if (currentUri != null && "file".equals(currentUri.getScheme())) {
                String filePath = currentUri.getPath();
                if (filePath != null) {
                    file = new File(filePath);
                }
            } else if (currentUri != null) {
                file = UriUtils.toFile(currentUri);
            }
        }
        Typeface tf = null;
        String currentAssetName = assetName;
        if (currentAssetName != null) {
            tf = FontUtils.loadAsset(currentAssetName);
        } else {
            File currentFile = file;
            if (currentFile != null) {
                tf = FontUtils.loadFile(currentFile);
            }
        }
        // Any failure to load falls back to the default and logs the id, so the result is never
        // null.
        if (tf == null) {
            tf = Typeface.DEFAULT;
            Log.e("IMGLY", "Font loading error for asset with id: " + getId());
        }
        return tf;
    }

    public boolean isReady() {
        lock.lock();
        try {
            Uri currentUri = uri;
            if (currentUri != null) {
                // With a uri, readiness is the UriUtils cache state; without one the font is a
                // file or an asset and counts as ready.
                return UriUtils.isCached(currentUri);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    public FontAsset setSpacing(float spacingX, float spacingY) {
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        // Returns this so the call can be chained.
        return this;
    }

    public float getSpacingX() {
        return spacingX;
    }

    public float getSpacingY() {
        return spacingY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return FontAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(assetName);
        // File and uri are written under the lock so they come from the same moment.
        lock.lock();
        try {
            dest.writeSerializable(file);
            dest.writeParcelable(uri, flags);
        } finally {
            lock.unlock();
        }
        dest.writeByte((byte) (external ? 1 : 0));
        dest.writeFloat(spacingX);
        dest.writeFloat(spacingY);
    }
}
