/*
 * Presents a float range on top of an integer SeekBar inflated from a layout: progress runs from 0
 * to steps and maps linearly onto min..max. The setters only store fields and queue one posted
 * PendingUpdate, which later pushes the latest value and range into the SeekBar, so several setter
 * calls in a row cost a single SeekBar update. SeekBar callbacks are relayed to a
 * FloatSliderListener, and touches anywhere on the container are shifted and forwarded to the
 * SeekBar.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;

import resources.R;

public class ImgLyFloatSlider extends ImgLyUIRelativeContainer implements SeekBar.OnSeekBarChangeListener {

  @NonNull
  public final SeekBar seekBar;
  public float min = 0;
  public float max = 1;
  /**
   * Number of integer SeekBar positions between min and max; with the defaults one step is 0.001.
   */
  public int steps = 1000;
  public float value = 0;

  /**
   * Non-null only while a posted update has not yet run; schedulePendingUpdate reuses it instead
   * of posting again.
   */
  public PendingUpdate pendingUpdate = null;
  public FloatSliderListener listener;

  public ImgLyFloatSlider(Context context) {
    this(context, null);
  }

  public ImgLyFloatSlider(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImgLyFloatSlider(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    View view = inflate(context, R.layout.imgly_view_float_slider, this);
    seekBar = (SeekBar) view.findViewById(R.id.imgly_view_float_slider_seek_bar);
    seekBar.setOnSeekBarChangeListener(this);
  }

  /**
   * Clamps progress to 0..steps, then interpolates; e.g. progress 250 of 1000 with min 0 and max 1
   * gives 0.25.
   */
  public static float progressToValue(int progress, float min, float max, int steps) {
    float origin = Math.min(Math.max(progress, 0), steps);
    return (origin / (float) steps) * (max - min) + min;
  }

  /**
   * Inverse of progressToValue: clamps to min..max, normalizes, scales by steps and rounds; e.g.
   * 0.5 with min -1, max 1 and steps 1000 gives 1.5 / 2 = 0.75, times 1000 is 750.
   */
  public static int valueToProgress(float value, float min, float max, int steps) {
    float origin = value;
    origin = Math.min(Math.max(origin, min), max);

    origin = origin - min;
    origin = origin / (max - min);
    origin = origin * steps;
    return Math.round(origin);
  }

  /**
   * Maps max itself, so with max above min this equals steps.
   */
  public final int getMaxProgress() {
    return valueToProgress(max, min, max, steps);
  }

  public float getMax() {
    return max;
  }

  public float getMin() {
    return min;
  }

  public final void updateSeekBar(
      float value, float min, float max, int steps
  ) {
    // The maximum is set before the progress so the new progress is not capped by an older,
    // smaller maximum.
    seekBar.setMax(getMaxProgress());
    seekBar.setProgress(valueToProgress(value, min, max, steps));
  }

  public float getPercentageProgress() {
    return (float) seekBar.getProgress() / (float) getMaxProgress();
  }

  public int getSteps() {
    return steps;
  }

  public float getValue() {
    return value;
  }

  public final void schedulePendingUpdate() {
    // The first call posts the runnable; later calls before it runs only overwrite its fields, so
    // the SeekBar receives the most recent values.
    if (pendingUpdate == null) {
      post(pendingUpdate = new PendingUpdate());
    }

    pendingUpdate.value = value;
    pendingUpdate.steps = steps;
    pendingUpdate.min = min;
    pendingUpdate.max = max;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags write value; programmatic changes from updateSeekBar still reach the
    // listener but leave value as the setter stored it.
    float newValue = progressToValue(progress, min, max, steps);
    if (fromUser) {
      value = newValue;
    }

    if (listener != null) {
      listener.onValueChanged(this, newValue, fromUser);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (listener != null) {
      listener.onTrackingStarted(this);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (listener != null) {
      listener.onTrackingStopped(this);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    // Shifts the event into the SeekBar's horizontal coordinates so a touch anywhere in the
    // container drives it; returning true keeps the rest of the gesture coming here.
    event.offsetLocation(-seekBar.getX(), 0);
    seekBar.onTouchEvent(event);
    return true;
  }

  public void setMax(float max) {
    this.max = max;
    schedulePendingUpdate();
  }

  public void setMin(float min) {
    this.min = min;
    schedulePendingUpdate();
  }

  public void setOnSeekBarChangeListener(FloatSliderListener listener) {
    this.listener = listener;
  }

  public void setPercentageProgress(float percentageProgress) {
    // Rounds the fraction to a whole progress step first; e.g. 0.5 with the defaults gives
    // progress 500 and value 0.5.
    this.setValue(progressToValue(
        Math.round(getMaxProgress() * percentageProgress),
        min,
        max,
        steps
    ));
  }

  public void setSteps(int steps) {
    this.steps = steps;
    schedulePendingUpdate();
  }

  public void setValue(float value) {
    this.value = value;
    schedulePendingUpdate();
  }

  public class PendingUpdate implements Runnable {
    public float value;
    public float min;
    public float max;
    public int steps;

    @Override
    public void run() {
      // Cleared before updating so any setter called from now on posts a fresh update.
      pendingUpdate = null;
      updateSeekBar(value, min, max, steps);
    }
  }

  public interface FloatSliderListener {
    void onValueChanged(ImgLyFloatSlider slider, float newValue, boolean fromUser);

    void onTrackingStarted(ImgLyFloatSlider slider);

    void onTrackingStopped(ImgLyFloatSlider slider);
  }
}
