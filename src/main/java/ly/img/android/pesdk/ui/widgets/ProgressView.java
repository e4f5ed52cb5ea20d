/*
 * Shows a status text while the state reports an export or a load and hides itself otherwise, and
 * during an export rewrites the text with a percentage. It registers with the StateHandler of its
 * view context on construction, and the two annotated methods take the ProgressState events named
 * in their annotations.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import events.SourceAnnotation;

import androidx.annotation.MainThread;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;

import resources.R;

public class ProgressView extends ImgLyUIRelativeContainer {
  public Resources resources = getResources();

  public TextView progressText;

  public ProgressView(Context context) {
    this(context, null, 0);
  }

  public ProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    Context viewContext = getContext();

    LayoutInflater inflater = ImgLyActivity.getInflater(viewContext);
    View view = inflater.inflate(R.layout.imgly_view_progress, this);

    progressText = (TextView) view.findViewById(R.id.imgly_view_progress_progressText);

    // Registers at construction so that state events reach the @MainThread methods.
    register();
  }

  public void register() {
    try {
      if (!isInEditMode()) {
        // Skipped in edit mode; outside it, a context without a StateHandler makes construction
        // fail with a RuntimeException.
        StateHandler.findInViewContext(getContext()).register(this);
      }
    } catch (StateHandler.StateHandlerNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  @MainThread
  @SourceAnnotation({"ProgressState.EXPORT_START", "ProgressState.EXPORT_FINISH", "ProgressState.LOADING_START",
      "ProgressState.LOADING_FINISH"})
  public void updateVisibility(ProgressState progressState) {

    boolean isExporting = progressState.isExporting();
    boolean isLoading = progressState.isLoading();

    // Export takes precedence over loading when both flags are set; with neither, the view is GONE
    // and takes no layout space.
    if (isExporting) {
      progressText.setText(R.string.imgly_generic_exporting_with_ellipsis);
      setVisibility(View.VISIBLE);
    } else if (isLoading) {
      progressText.setText(R.string.imgly_generic_loading_with_ellipsis);
      setVisibility(View.VISIBLE);
    } else {
      setVisibility(View.GONE);
    }
  }

  @MainThread
  @SourceAnnotation("ProgressState.EXPORT_PROGRESS")
  public void updateProgressText(ProgressState progressState) {
    // Progress events arriving outside an export leave the text unchanged.
    if (progressState.isExporting()) {
      // Truncates to one decimal place: 0.4567 becomes 456 after the int cast, then 45.6, shown as
      // 45.6%.
      float progress = (int) (progressState.getExportProgress() * 1000) / 10f;
      String percentageProgress = progress + "%";
      String progressT = resources.getString(R.string.imgly_generic_exporting_template, percentageProgress);
      progressText.setText(progressT);
    }
  }
}
