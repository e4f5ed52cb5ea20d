/*
 * Draws a horizontal slider whose thumb position is stored as a fraction, percentage, mapped
 * linearly onto minValue..maxValue. An optional snap value opens a dead zone of snapThreshold
 * pixels on each side of its track position: valueToX and xToNormalized stretch the two track
 * halves around that gap so any touch inside it lands exactly on the snap value. Touch positions
 * become fractions through xToNormalized, fractions become pixels through valueToX, and a
 * SeekSliderListener hears onValueChanging while moving and onValueCommitted on release. Drawing
 * paints the inactive track split at the snap or zero point, then the active span from the neutral
 * start point to the thumb.
 */
package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.layout.Easing;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView;

import androidx.annotation.Nullable;

import resources.R;

public class SeekSlider extends ImgLyUIView {
  public static final float DEFAULT_MIN = -100f;
  public static final float DEFAULT_MAX = 100f;
  public static final float DEFAULT_STEP = 1f;
  public static final boolean DEFAULT_ENABLED = true;
  public static final int DEFAULT_PADDING = 8;
  public static final int DEFAULT_TRACK_SCALE = 10;
  public static final int DEFAULT_INACTIVE_COLOR = Color.GRAY;
  public static final int DEFAULT_ACTIVE_COLOR = Color.argb(255, 51, 181, 229);

  public static final int OPAQUE_ALPHA = 255;
  public static final int GREEN_CHANNEL_MASK = 0xFF00;

  /**
   * The listener to be notified upon state change.
   */
  public SeekSliderListener changeListener;

  /**
   * Half the thumb bitmap width; also serves as edge padding so the thumb stays fully visible at
   * both ends, and as the horizontal hit radius.
   */
  public final float thumbRadius;
  public final float thumbHalfHeight;
  public final float trackHeight;
  public final float edgePadding;

  public final RectF trackRect = new RectF();

  public final int inactiveColor;
  public final int activeColor;

  public Bitmap thumbBitmap;
  public Bitmap thumbPressedBitmap;
  /**
   * Half width in pixels of the snap dead zone: 10 dp, rounded.
   */
  public int snapThreshold;
  public boolean dragging;
  /**
   * True while the current gesture began on the thumb; dragging marks that the thumb is actually
   * following the pointer.
   */
  public boolean touchActive;
  public float minValue;
  public float maxValue;
  public float touchX;
  public Paint paint;
  /**
   * Thumb position as a fraction of the range, normally between 0 and 1.
   */
  public float percentage = 0;
  public int touchSlop;
  public int activePointerId = 0xFF;
  public int steps = -1;
  /**
   * When null the track maps linearly; otherwise positions near it snap onto it.
   */
  public Float snapValue = null;
  /**
   * Value from which the active track is drawn to the thumb.
   */
  public float neutralStartPoint = 0f;
  /**
   * Strips at the left and right edge of this view excluded from system gestures, recomputed on
   * each layout.
   */
  public Rect leftExclusionRect;
  public Rect rightExclusionRect;
  public List<Rect> exclusionRects;

  public SeekSliderTooltipFormatter tooltipFormatter = null;
  public ImgLyTooltip tooltip = null;

  public SeekSlider(Context context) {
    this(context, null);
  }

  public SeekSlider(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("PMD.InvertedDetectionRule")
  public SeekSlider(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekSlider, defStyleAttr, 0);

    ImageSource thumbImage = ImageSource.create(
        typedArray.getResourceId(R.styleable.SeekSlider_imgly_image, R.drawable.imgly_slider_thumb));
    thumbBitmap = thumbImage.getBitmap(new DrawableState(
        android.R.attr.state_enabled
        ));
    thumbPressedBitmap = thumbImage.getBitmap(new DrawableState(
        android.R.attr.state_enabled,
        android.R.attr.state_pressed
        ));
    minValue = typedArray.getFloat(R.styleable.SeekSlider_imgly_min, DEFAULT_MIN);
    maxValue = typedArray.getFloat(R.styleable.SeekSlider_imgly_max, DEFAULT_MAX);
    inactiveColor = typedArray.getColor(R.styleable.SeekSlider_imgly_inactiveColor, DEFAULT_INACTIVE_COLOR);
    activeColor = typedArray.getColor(R.styleable.SeekSlider_imgly_activeColor, DEFAULT_ACTIVE_COLOR);

    typedArray.recycle();

    thumbRadius = thumbBitmap.getWidth() * 0.5f;
    thumbHalfHeight = thumbBitmap.getHeight() * 0.5f;
    // DEFAULT_PADDING times 0.25 makes the track 2 dp high.
    trackHeight = density * DEFAULT_PADDING * 0.25f;
    snapThreshold = Math.round(density * DEFAULT_TRACK_SCALE);
    edgePadding = thumbRadius;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    setFocusable(true);
    setFocusableInTouchMode(true);

    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    leftExclusionRect = new Rect();
    rightExclusionRect = new Rect();
    exclusionRects = new ArrayList<>();
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // From API 29, excludes a strip at each side of the view as wide as the window's system
    // gesture inset on that side, so drags starting there reach the slider instead of the system
    // gesture.
    if (Build.VERSION.SDK_INT >= 29) {
      Insets sysGestureInsets = getRootView().getRootWindowInsets().getSystemGestureInsets();
      leftExclusionRect.set(0, 0, sysGestureInsets.left, getHeight());
      rightExclusionRect.set(getWidth() - sysGestureInsets.right, 0, getWidth(), getHeight());

      exclusionRects.clear();
      exclusionRects.add(leftExclusionRect);
      exclusionRects.add(rightExclusionRect);
      setSystemGestureExclusionRects(exclusionRects);
    }
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // The 200 px default width applies only when the parent leaves width unspecified; any other
    // mode, AT_MOST included, takes the full offered width, while height is the thumb height
    // capped by the offered height.
    int width = 200;
    int height = thumbBitmap.getHeight();
    int widthSize;
    int heightSize;

    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      widthSize = MeasureSpec.getSize(widthMeasureSpec);
      width = widthSize;
    }

    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      heightSize = MeasureSpec.getSize(heightMeasureSpec);
      height = Math.min(height, heightSize);
    }

    setMeasuredDimension(width, height);
  }

  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    // One dp gap cut into the track around the snap point.
    float trackPadding = 1 * density;
    int neutralPoint = valueToX(valueToNormalized(neutralStartPoint));
    int nullPoint = valueToX(valueToNormalized(0));
    // Without a snap value the inactive track is split at value 0, with no gap.
    int snapPoint = (snapValue != null) ? valueToX(valueToNormalized(snapValue)) : nullPoint;
    int startPointView = valueToX(valueToNormalized(minValue));
    int endPointView = valueToX(valueToNormalized(maxValue));

    // draw seek track
    trackRect.set(
        edgePadding,
        (int) ((getHeight() - trackHeight) * 0.5f),
        snapPoint - ((snapValue != null && snapPoint < endPointView - 2 * trackPadding) ? trackPadding : 0),
        (int) ((getHeight() + trackHeight) * 0.5f)
        );
    // The left inactive part set above ends at the split point, shortened by the gap only when a
    // snap value exists and the split lies more than two gaps inside the right end.
    paint.setColor(inactiveColor);
    canvas.drawRect(trackRect, paint);

    // The right inactive part mirrors this: it starts after the gap unless the split is within two
    // gaps of the left end, and reaches the right padding.
    trackRect.set(
        snapPoint + ((snapValue != null && snapPoint > startPointView + 2 * trackPadding) ? trackPadding : 0),
        (int) ((getHeight() - trackHeight) * 0.5f),
        getWidth() - edgePadding,
        (int) ((getHeight() + trackHeight) * 0.5f)
        );
    canvas.drawRect(trackRect, paint);

    // The active span runs from the neutral point to the thumb on whichever side the thumb is;
    // e.g. neutral 0 in -100..100 with the thumb at fraction 0.75 fills from the middle to the
    // right.
    if (neutralPoint < valueToX(percentage)) {
      trackRect.left = neutralPoint + ((snapValue != null && snapPoint > startPointView + 2 * trackPadding) ? trackPadding : 0);
      trackRect.right = valueToX(percentage);
    } else {
      trackRect.right = neutralPoint - ((snapValue != null && snapPoint < endPointView - 2 * trackPadding) ? trackPadding : 0);
      trackRect.left = valueToX(percentage);
    }
    paint.setColor(activeColor);
    canvas.drawRect(trackRect, paint);

    // The pressed bitmap is shown while the gesture began on the thumb.
    drawThumb(valueToX(percentage), touchActive, canvas);
  }

  /**
   * Centers the chosen bitmap horizontally on x and vertically on the canvas.
   */
  public final void drawThumb(float x, boolean pressed, Canvas canvas) {
    // draw center (scrubber)
    canvas.drawBitmap(
        pressed ? thumbPressedBitmap : thumbBitmap,
        x - thumbRadius,
        (canvas.getHeight() * 0.5f) - thumbHalfHeight,
        paint
    );
  }

  /**
   * Linear inverse of valueToNormalized, without clamping; e.g. 0.25 in -100..100 gives -50.
   */
  public final float normalizedToValue(float normalized) {
    return minValue + normalized * (maxValue - minValue);
  }

  public final float valueToNormalized(float value) {
    // Clamps into the range first, so values outside it map to 0 or 1; e.g. -50 in -100..100 gives
    // 0.25.
    value = Easing.clamp(value, minValue, maxValue);
    if (0 == maxValue - minValue) {
      // prevent zero devision
      return 0;
    }
    return (value - minValue) / (maxValue - minValue);
  }

  /**
   * Returns the normalized value that corresponds to the X-coordinate in pixels.
   *
   * @param x The X-coordinate in pixels.
   * @return The normalized value between 0 and 1.
   */
  public final float xToNormalized(float x) {
    // A view no wider than both paddings has no usable track.
    if (getWidth() <= edgePadding * 2) {
      return 0f;
    }

    // Without a snap value, the usable width between the paddings maps linearly onto 0..1,
    // clamped.
    if (snapValue == null) {
      return Math.min(1f, Math.max(0f, (x - edgePadding)
          / (Math.round(getWidth() - edgePadding * 2))));
    }
    float width = Math.round(getWidth() - 2 * edgePadding);
    float ulDistance = x - edgePadding;
    float snapNormalized = getNormalizedSnapValue();
    float snapPointPx = width * snapNormalized;
    float converted = ulDistance - snapPointPx;
    // Inside the dead zone the snap fraction is returned exactly.
    if (Math.abs(converted) < snapThreshold) {
      return snapNormalized;
    }
    // Removes the dead zone from the distance, then scales the rest against the pixels left on
    // that side; e.g. padding 20, usable width 400, snap 0.5 (200 px), threshold 10: x 320 gives
    // 300 - 200 = 100, minus 10 is 90, 90 / 190 times 0.5 is about 0.237, so about 0.737.
    converted += (converted > 0) ? -snapThreshold : snapThreshold;

    if (converted > 0) {
      converted /= (width - snapPointPx - snapThreshold);
      converted *= (1 - snapNormalized);
    } else {
      converted /= (snapPointPx - snapThreshold);
      converted *= snapNormalized;
    }


    return Math.min(1f, Math.max(0f, snapNormalized + converted));
  }

  /**
   * Unboxes snapValue, so every caller checks it for null first.
   */
  private float getNormalizedSnapValue() {
    return valueToNormalized(Easing.clamp(snapValue, minValue, maxValue));
  }

  /**
   * Keeps the stored fraction, so getValue maps it onto the new range.
   */
  public void setRange(float minValue, float maxValue) {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  /**
   * Returns the X-coordinate in pixels that corresponds to the Normalized value.
   *
   * @param normalized The normalized value.
   * @return The X-coordinate in pixels that corresponds to the Normalized value.
   */
  public final int valueToX(float normalized) {
    // Usable width rounded the same way as in xToNormalized so the two mappings stay inverse.
    int width = Math.round(getWidth() - 2 * edgePadding);
    if (snapValue == null) {
      return (int) (normalized * width + edgePadding);
    }
    float snapNormalized = getNormalizedSnapValue();
    float snapPointPx = width * snapNormalized;
    float converted = normalized - snapNormalized;
    // Above the snap point, fractions map onto the pixels right of the dead zone; with the
    // xToNormalized numbers, 0.737 gives 0.237 / 0.5 times 190 + 20 + 200 + 10, about 320.
    if (converted > 0) {
      return (int) (converted / (1 - snapNormalized) * (width - snapPointPx - snapThreshold)
          + edgePadding + snapPointPx + snapThreshold);
    }
    // Below the snap point the same mapping runs toward the left padding; the snapNormalized check
    // avoids dividing by zero when the snap sits at the minimum.
    if (converted < 0 && snapNormalized > 0) {
      return (int) (converted / snapNormalized * (snapPointPx - snapThreshold)
          + edgePadding + snapPointPx - snapThreshold);
    }
    // Exactly at the snap fraction the thumb sits on the snap pixel.
    return (int) (snapPointPx + edgePadding);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // A disabled slider consumes nothing, so touches pass on to parents.
    if (!isEnabled()) {
      return false;
    }

    int pointerIndex;
    int action = event.getAction() & MotionEvent.ACTION_MASK;

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Remember where the motion event started
        pointerIndex = event.getPointerCount() - 1;
        touchX = event.getX(pointerIndex);
        activePointerId = event.getPointerId(pointerIndex);
        // Only a down on the thumb starts a drag at once; otherwise the base view handles the down
        // and its result is returned.
        touchActive = isTouchOnThumb(touchX);
        if (touchActive) {
          setPressed(true);
          invalidate();
          startDragging();
          updateFromTouch(event);
          disallowParentIntercept();
        } else {
          return super.onTouchEvent(event);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchActive) {
          if (dragging) {
            updateFromTouch(event);
          } else {
            // Without an active drag, a drag starts only after the pointer travels more than the
            // touch slop from where it went down.
            final float x = event.getX(event.findPointerIndex(activePointerId));
            if (Math.abs(x - touchX) > touchSlop) {
              setPressed(true);
              invalidate();
              startDragging();
              updateFromTouch(event);
              disallowParentIntercept();
            }
          }

          // Moves report the value only while the gesture belongs to the thumb.
          if (changeListener != null) {
            changeListener.onValueChanging(this, normalizedToValue(percentage));
          }
        }

        // The tooltip is refreshed on every move.
        updateTooltip(true);
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          updateFromTouch(event);
          stopDragging();
          setPressed(false);
        } else {
          startDragging();
          updateFromTouch(event);
          stopDragging();
        }

        touchActive = false;
        updateTooltip(false);
        invalidate();

        // Release reports the final value twice: first as a change, then as a commit.
        if (changeListener != null) {
          final float value = normalizedToValue(percentage);
          changeListener.onValueChanging(this, value);
          changeListener.onValueCommitted(this, value);
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A newly added finger takes over tracking from its own position.
        pointerIndex = event.getPointerCount() - 1;
        touchX = event.getX(pointerIndex);
        activePointerId = event.getPointerId(pointerIndex);
        invalidate();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        handlePointerUp(event);
        invalidate();
        break;
      case MotionEvent.ACTION_CANCEL:
        // Cancel ends a drag without notifying the listener, so no commit follows the last
        // onValueChanging.
        if (dragging) {
          stopDragging();
          setPressed(false);
        }

        updateTooltip(false);
        invalidate();
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Keeps ancestors, such as scroll containers, from intercepting the rest of the gesture.
   */
  public final void disallowParentIntercept() {
    if (getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }

  public final void handlePointerUp(MotionEvent event) {
    // Decodes which pointer left from the index bits of the action.
    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    int pointerId = event.getPointerId(pointerIndex);
    if (pointerId == activePointerId) {
      // This was our active pointer going up. Choose a new
      // active pointer and adjust accordingly.
      final int newPointerIndex = (0 == pointerIndex) ? 1 : 0;
      touchX = event.getX(newPointerIndex);
      activePointerId = event.getPointerId(newPointerIndex);
    }
  }

  /**
   * Sets the normalized value, clamped to be at least 0. The View will get invalidated
   * when calling this method.
   *
   * @param value The new normalized value to set.
   */
  private void setNormalizedValue(float value) {
    percentage = Math.max(0, value);
    invalidate();
  }

  /**
   * Set the value. The View will get invalidated when calling this method.
   *
   * @param value The new value to set.
   */
  public void setValue(float value) {
    // Out-of-range values are clamped by valueToNormalized.
    percentage = valueToNormalized(value);
    invalidate();
  }

  public final void updateFromTouch(final MotionEvent event) {
    // Reads the tracked pointer, which need not be the first in the event.
    final int index = event.findPointerIndex(activePointerId);
    final float x = event.getX(index);

    setNormalizedValue(xToNormalized(x));
  }

  public void updateTooltip(boolean visible) {
    ImgLyTooltip currentTooltip = tooltip;
    // Text exists only when showing is requested and a formatter is set; otherwise any shown
    // tooltip is detached and dropped.
    String text = (visible && tooltipFormatter != null) ? tooltipFormatter.format(getValue()) : null;

    if (text != null) {
      if (currentTooltip == null) {
        // Created on the first shown text and reused for later moves.
        currentTooltip = ImgLyTooltip.create(this);
        tooltip = currentTooltip;
      }

      // Placed at the thumb's current x.
      int centerX = valueToX(percentage);
      currentTooltip.showText(text, centerX, 0f);
    } else if (currentTooltip != null) {
      currentTooltip.detach();
      tooltip = null;
    }
  }

  /**
   * @return True if the thumb is selected.
   */
  public final boolean isTouchOnThumb(float touchX) {
    return isWithinThumb(touchX, percentage);
  }

  public float getMax() {
    return maxValue;
  }

  public float getMin() {
    return minValue;
  }

  public float getNeutralStartPoint() {
    return neutralStartPoint;
  }

  public float getPercentageProgress() {
    return percentage;
  }

  @Nullable
  public Float getSnapValue() {
    return snapValue;
  }

  public float getValue() {
    return normalizedToValue(percentage);
  }

  /**
   * Tests if the x coordinate is within the thumb at the given normalized value.
   *
   * @param touchX the x coordinate of touch
   * @param value the normalized value of the thumb
   * @return true if the coordinate is within the value thumb
   */
  public final boolean isWithinThumb(float touchX, float value) {
    // Horizontal test only: within thumbRadius pixels of the thumb centre.
    return Math.abs(touchX - valueToX(value)) <= thumbRadius;
  }

  public void setMax(float max) {
    maxValue = max;
  }

  public void setMin(float min) {
    minValue = min;
  }

  public void setNeutralStartPoint(float neutralPoint) {
    this.neutralStartPoint = neutralPoint;
  }

  public void setOnSeekBarChangeListener(SeekSliderListener listener) {
    this.changeListener = listener;
  }

  /**
   * Stores the fraction as given, without clamping or invalidating.
   */
  public void setPercentageProgress(float value) {
    percentage = value;
  }

  public void setSnapValue(@Nullable Float snapValue) {
    this.snapValue = snapValue;
  }

  public void setSteps(int steps) {
    this.steps = steps;
  }

  public void startDragging() {
    dragging = true;
  }

  public void stopDragging() {
    dragging = false;
  }

  /**
   * An interface for listening to {@link SeekSlider} events.
   *
   */
  public interface SeekSliderListener {
    /**
     * onValueChanging fires on moves and on release; onValueCommitted fires only on release.
     */
    void onValueCommitted(SeekSlider view, float newValue);
    void onValueChanging(SeekSlider view, float newValue);
  }

  public interface SeekSliderTooltipFormatter {
    String format(float newValue);
  }
}
