package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import layout.DelayedTrigger;

import app.overlay.ColorPipetteLayer;

import layers.ImageLayer;

import annotations.ConstantsHolder;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State that keeps track of the picked color.
 */
public class ColorPipetteState extends AbsUILayerState implements DelayedTrigger.Listener<Enum<?>> {
    public static final Parcelable.Creator<ColorPipetteState> CREATOR
            = new Parcelable.Creator<ColorPipetteState>() {
        public ColorPipetteState createFromParcel(Parcel in) {
            return new ColorPipetteState(in);
        }

        public ColorPipetteState[] newArray(int size) {
            return new ColorPipetteState[size];
        }
    };
    /**
     * Tells if a sample was requested and not consumed yet.
     */
    public final AtomicBoolean sampleRequested = new AtomicBoolean(true);
    /**
     * The position of the pipette.
     */
    public float positionX = -1f;
    /**
     * A position of -1 means no position yet. hasPosition needs both values strictly above 0.
     */
    public float positionY = -1f;
    @ColorInt public int pickedColor = 0;
    @ColorInt public int smoothColor = 0;
    /**
     * Static, so it is shared by all instances. Each setColor mixes in 1/factor of the new color:
     * 10 gives 10% new and 90% old. It must be positive.
     */
    public static int smoothingFactor = 10;
    @ColorInt public int centerPixel = 0;
    /**
     * pixelLock serializes updatePixels. bitmapLock guards the current/previous swap and readers
     * of currentBitmap.
     */
    public final Lock pixelLock = new ReentrantLock();

    public final Lock bitmapLock = new ReentrantLock();
    public Bitmap currentBitmap = null;
    public Bitmap previousBitmap = null;

    public final DelayedTrigger<Enum<?>> smoothTimer = new DelayedTrigger<Enum<?>>(null).setListener(this);

    public ColorPipetteState() {
    }

    /**
     * Set the position for the ColorPipette in ui orientation.
     *
     * @param positionX
     * @param positionY
     */
    public void setPosition(float positionX, float positionY) {
        // Negative input is clamped to 0, which hasPosition still treats as no position.
        this.positionX = Math.max(positionX, 0f);
        this.positionY = Math.max(positionY, 0f);
        dispatchEvent(ActionKeys.POSITION);
    }

    /**
     * Makes the given bitmap the current bitmap.
     *
     * @param bitmap the new bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        bitmapLock.lock();
        // The old current bitmap is kept so that updatePixels can reuse it.
        previousBitmap = currentBitmap;
        currentBitmap = bitmap;
        bitmapLock.unlock();
    }

    /**
     * Writes the pixels into a bitmap and makes it the current bitmap.
     *
     * @param pixels
     * @param width
     * @param height
     */
    public void updatePixels(int[] pixels, int width, int height) {
        pixelLock.lock();
        // Reuses the previous bitmap when its size matches, avoiding a new allocation each frame.
        // It is written outside bitmapLock because readers only take currentBitmap.
        Bitmap bitmap = previousBitmap;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Takes the middle element: length 9 gives index 4, and an even length 4 gives index 1.
        // The array must not be empty.
        centerPixel = pixels[(pixels.length - 1) / 2];
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Lock order is pixelLock, then bitmapLock.
        bitmapLock.lock();
        previousBitmap = currentBitmap;
        currentBitmap = bitmap;
        bitmapLock.unlock();
        pixelLock.unlock();
    }

    @Override
    public void onTrigger(Enum abt) {
        // Only the top layer syncs. Once no setColor call has restarted the timer, smoothColor
        // snaps to pickedColor.
        if (isTopLayer()) {
            smoothColor = pickedColor;
            dispatchEvent(ActionKeys.COLOR);
            dispatchEvent(ActionKeys.SMOOTH_COLOR);
        }
    }

    public void resetSmoothColor() {
        smoothColor = pickedColor;
        dispatchEvent(ActionKeys.SMOOTH_COLOR);
    }

    /**
     * Returns the current bitmap and locks it.
     * Remember to call {@link #unlockBitmap()} after get the pixels.
     *
     * @return the current bitmap
     */
    @Nullable
    public Bitmap getBitmap() {
        // Returns with bitmapLock still held. The same thread must call unlockBitmap, because the
        // ReentrantLock is owned by the locking thread.
        bitmapLock.lock();
        return currentBitmap;
    }

    /**
     * Sets the picked color and blends it into the smooth color.
     *
     * @param newColor the new color
     */
    public void setColor(int newColor) {
        // Forces full alpha, so the picked color is always opaque.
        newColor = newColor | 0xFF000000;

        int aValue0 = Color.alpha(smoothColor);
        int aValue1 = Color.alpha(newColor);
        int rValue0 = Color.red(smoothColor);
        int rValue1 = Color.red(newColor);
        int gValue0 = Color.green(smoothColor);
        int gValue1 = Color.green(newColor);
        int bValue0 = Color.blue(smoothColor);
        int bValue1 = Color.blue(newColor);

        // With factor 10, a smooth red of 0 and a new red of 200 give 0.9*0 + 0.1*200 = 20.
        float mix1 = 1f / smoothingFactor;
        float mix0 = 1f - mix1;

        smoothColor = Color.argb(
                Math.round(mix0 * aValue0 + mix1 * aValue1 + .001f),
                Math.round(mix0 * rValue0 + mix1 * rValue1),
                Math.round(mix0 * gValue0 + mix1 * gValue1),
                Math.round(mix0 * bValue0 + mix1 * bValue1));

        if (pickedColor != newColor) {
            pickedColor = newColor;
            dispatchEvent(ActionKeys.COLOR);
        }
        // Compares full ARGB values, so SMOOTH_COLOR keeps firing until smoothing reaches the new
        // color.
        if (newColor != smoothColor) {
            dispatchEvent(ActionKeys.SMOOTH_COLOR);
        }
        // Integer math: with factor 10 this is 1000*10/60 = 166. Each call restarts the delay.
        smoothTimer.triggerDelayed(1000 * smoothingFactor / 60);
    }

    public ColorPipetteState(Parcel in) {
        super(in);
    }

    /**
     * Atomic, so only one caller gets true for each request.
     */
    public boolean consumeSampleRequest() {
        return sampleRequested.compareAndSet(true, false);
    }

    /**
     * @return the last picked color sample
     */
    @ColorInt
    public int getPickedColor() {
        return pickedColor;
    }

    /**
     * Returns the x position
     *
     * @return the position x
     */
    public float getPositionX() {
        return positionX;
    }

    /**
     * Returns the y position.
     *
     * @return the position y
     */
    public float getPositionY() {
        return positionY;
    }

    public int getSmoothColor() {
        return smoothColor;
    }

    public boolean hasPosition() {
        // The non-short-circuit & evaluates both sides. Both values must be strictly positive.
        return positionX > 0f & positionY > 0f;
    }

    /**
     * Applies the center pixel
     */
    public void applyCenterPixel() {
        setColor(centerPixel);
    }

    /**
     * Unlocks the bitmap after the layer is done with getPixels
     */
    public void unlockBitmap() {
        bitmapLock.unlock();
    }

    @NonNull
    @Override
    public ImageLayer createLayer() {
        return new ColorPipetteLayer(getStateHandler());
    }

    @Nullable
    @Override
    public String getLayerName() {
        return null;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Nullable
    @Override
    public Integer getShowState() {
        // The canvas mode that setActiveState switches to when this layer is activated.
        return 2;
    }

    /**
     * Marks this settings that a sample was requested.
     */
    public void requestSample() {
        sampleRequested.set(true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only superclass state is written. Position, colors and bitmaps start at their defaults
        // in a parceled copy.
        super.writeToParcel(dest, flags);
    }

    @ConstantsHolder
    public static final class ActionKeys {
        public static final String PREFIX = "ColorPipetteState.";
        public static final String STATE_REVERTED = PREFIX + "STATE_REVERTED";
        public static final String POSITION = PREFIX + "POSITION";
        public static final String COLOR = PREFIX + "COLOR";
        public static final String SMOOTH_COLOR = PREFIX + "SMOOTH_COLOR";
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

}
