package layout;

import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;

import app.sdkcore.SdkContext;

/** Loads typefaces from the app's assets or from files; null when a font can't be read. */
public final class FontUtils {

    private FontUtils() {
    }

    @Nullable
    public static Typeface loadAsset(String assetName) {
        try {
            return Typeface.createFromAsset(SdkContext.getContext().getAssets(), assetName);
        } catch (RuntimeException e) {
            Log.e("FontUtils", "Can't load font asset " + assetName, e);
            return null;
        }
    }

    @Nullable
    public static Typeface loadFile(File file) {
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            Log.e("FontUtils", "Can't load font file " + file, e);
            return null;
        }
    }
}
