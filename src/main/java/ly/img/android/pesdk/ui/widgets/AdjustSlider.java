/*
 * Horizontal scale slider that draws tick marks under a centered numeric label and changes its
 * value when dragged sideways. onSizeChanged sets the bounds and the edge-fading gradient.
 * updateValueText places the label's rectangle, and dispatchDraw draws the ticks into an offscreen
 * layer that fades the edges and cuts out the label area. Touch input and setValue both go through
 * applyValue, which clamps the value to [minValue, maxValue], redraws and notifies the listener.
 * The drawing constants are static and therefore shared by every slider.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.layout.TouchGesture;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

import app.resources.ResourceIds;

public class AdjustSlider extends AppCompatTextView {

    /**
     * Transparent edges and an opaque center form the gradient whose alpha, applied with DST_IN,
     * fades the ticks toward both sides.
     */
    public static int edgeColor = 0x00000000;
    public static int centerColor = 0xFF000000;
    /**
     * Zero alpha, so drawing it with DST_IN erases the ticks under the label.
     */
    public static int fadeColor = 0x00000000;
    public static float tickStrokeWidth = 2f;
    /**
     * Static, and each constructor overwrites it with its theme color, so the most recently built
     * slider sets it for all.
     */
    public static int tickColor = 0x99FFFFFF;
    public static float tickSize = 2f;
    /**
     * Sizes are in dp and are multiplied by density when drawn: major tick 6, one value unit every
     * 10.
     */
    public static float majorTickHeight = tickSize * 3f;
    public static float pixelsPerUnit = tickSize * 5f;
    public RectF bounds = new RectF();
    public Paint tickPaint;
    public Paint fadePaint;
    public Paint maskPaint;
    public LinearGradient gradient;
    public float value = 0;
    public float density = 1f;
    public RectF textBounds = new RectF();
    public float maxValue = 360;
    public float minValue = -360;

    public ChangeListener changeListener;
    public float valueAtTouchDown = 0;

    public AdjustSlider(Context context) {
        this(context, null);
    }

    public AdjustSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(defStyleAttr, new int[]{ResourceIds.Attr.foregroundColor});
        // The color is read from the style given by defStyleAttr, defaulting to opaque white.
        tickColor = typedArray.getColor(0, 0xFFFFFFFF);
        typedArray.recycle();
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(tickSize * density);

        fadePaint = new Paint();
        fadePaint.setColor(fadeColor);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        density = getResources().getDisplayMetrics().density;

        setGravity(Gravity.CENTER);

        updateValueText();
    }

    public void updateValueText() {
        // The cast truncates toward zero before rounding, so only one decimal is kept. For
        // example, 12.37 becomes 123 and shows "12.3", while 12.0 becomes 120 and shows "12"
        // without a decimal.
        int roundedValue = Math.round((int) (value * 10));
        String text = (roundedValue % 10 == 0 ? roundedValue / 10 : roundedValue / 10f) + "";
        setText(text);
        float width = getPaint().measureText(text);
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float height = metrics.bottom - metrics.top;
        // Centers the label rectangle in bounds. Before the first size change, bounds is empty and
        // the rectangle sits around (0, 0).
        textBounds.set(bounds.centerX() - (width / 2f), bounds.centerY() - (height / 2f), bounds.centerX() + (width / 2f), bounds.centerY() + (height / 2f));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines both DST_IN passes to the ticks, so the label drawn later
        // by super is not faded.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        drawTicks(canvas, bounds.centerY(), bounds.width(), value);
        // Multiplies the tick alpha by the gradient: ticks are fully visible at the center and
        // vanish at the left and right edges.
        canvas.drawRect(bounds, maskPaint);
        canvas.drawRect(textBounds, fadePaint);
        canvas.restore();

        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);

        // Rebuilt on every size change because the gradient spans exactly the view width.
        gradient = new LinearGradient(0, 0, w, 0, new int[]{edgeColor, centerColor, edgeColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        maskPaint.setShader(gradient);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        TouchGesture gesture = TouchGesture.obtainDefault(event);
        // A dirty gesture stores the current value as the drag base. Later events measure the
        // total horizontal distance from that base, so the value does not drift.
        if (gesture.isDirty()) {
            valueAtTouchDown = value;
        } else {
            TouchGesture.TransformDiff diff = gesture.obtainDiff();
            // With density 2, one unit is 20 px, so dragging right by 40 px lowers the value by 2
            // and the ticks follow the finger.
            float offsetValue = diff.xDiff / (pixelsPerUnit * density);
            applyValue(valueAtTouchDown - offsetValue, true);
            diff.recycle();
        }
        gesture.recycle();
        return true;
    }

    public void drawTicks(Canvas canvas, float top, float width, float offset) {
        MultiRect tickRect = MultiRect.obtainRect(0, 0, tickSize * density, tickSize * density);
        // startValue is the value at the left edge. For example, with width 400, density 2 and
        // offset 5, 20 units are visible: startValue is -5 and the loop runs i from -5 to 14.
        float startValue = offset - ((width / (pixelsPerUnit * density)) / 2f);

        int startIndex = (int) Math.floor(startValue);
        int endIndex = (int) Math.ceil(offset + ((width / (pixelsPerUnit * density)) / 2));
        for (int i = startIndex; i < endIndex; i++) {
            // Ticks outside [minValue, maxValue] are skipped, leaving blank space past the limits.
            if (i >= minValue && i <= maxValue) {
                // Places tick i by its distance from the left-edge value. In the example above, i
                // = 0 lands at (0 - (-5)) * 20 = 100 px.
                float xPos = (i - startValue) * pixelsPerUnit * density;
                // The zero tick is drawn taller (majorTickHeight) in its own rectangle, and the
                // loop then skips the regular tick.
                if (i == 0) {
                    MultiRect master = MultiRect.obtainRect(xPos, top - (majorTickHeight / 2f) * density, xPos + tickStrokeWidth * density, top + (majorTickHeight / 2f) * density);
                    canvas.drawRect(master, tickPaint);
                    master.recycle();
                    continue;
                }
                // A single pooled rectangle is moved to each minor tick, then recycled after the
                // loop.
                tickRect.offsetTo(xPos, top - (tickSize / 2f) * density);
                canvas.drawRect(tickRect, tickPaint);
            }
        }
        tickRect.recycle();
    }


    public void applyValue(float value, boolean fromUser) {
        // Clamps to the range. setMax and setMin do not re-clamp the current value; that only
        // happens on the next call here.
        this.value = Math.max(Math.min(value, maxValue), minValue);
        updateValueText();
        invalidate();
        if (changeListener != null) {
            changeListener.onValueChanged(this, this.value, fromUser);
        }
    }

    public float getMax() {
        return maxValue;
    }

    public void setMax(float max) {
        this.maxValue = max;
    }

    public float getMin() {
        return minValue;
    }

    public void setMin(float min) {
        this.minValue = min;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Programmatic changes report fromUser as false, while drags report true.
        applyValue(value, false);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Called after each applyValue with the already clamped value.
     */
    public interface ChangeListener {
        void onValueChanged(AdjustSlider slider, float value, boolean fromUser);
    }
}
