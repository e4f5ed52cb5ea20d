/*
 * Runs the frame options panel. Option taps switch the slider mode or open the frame list, slider
 * drags write scale or opacity into FrameSettings, and quick options move the frame to the front
 * or step the history. Events from FrameSettings, HistoryState, LayerListSettings and UiStateMenu
 * arrive through the SourceAnnotation methods and resync the slider and the enabled quick options.
 * These do nothing until onAttached has run, and the frame is marked active from attach until
 * onBeforeDetach.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import events.SourceAnnotation;
import layout.ViewAnimatorListener;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The frame tool: the options of {@link UiConfigFrame} for the frame of {@link FrameSettings}.
 * The resize options show a slider for the frame's width, {@link #OPTION_OPACITY} one for its
 * opacity and {@link #OPTION_REPLACE} the frames ({@link FrameToolPanel}), which also open when the
 * tool starts without a frame. The quick option {@link #OPTION_TO_FRONT} brings the frame above the
 * other layers.
 */
public class FrameOptionToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<OptionItem>,
    SeekSlider.SeekSliderListener {

  public static final String TOOL_ID = "imgly_tool_frame";

  // Option ids; 0 and 1 are the quick options' to-front toggle and space.
  public static final int OPTION_TO_FRONT = 0;
  /**
   * onItemClick switches on these ids, so they must match the ids UiConfigFrame's items carry; an
   * unknown id is ignored.
   */
  public static final int OPTION_REPLACE = 2;
  public static final int OPTION_RESIZE_INSIDE = 3;
  public static final int OPTION_RESIZE_TILE = 4;
  public static final int OPTION_RESIZE_OUTSIDE = 5;
  public static final int OPTION_OPACITY = 6;
  public static final int OPTION_UNDO = 7;
  public static final int OPTION_REDO = 8;

  // Slider modes
  public static final int MODE_NONE = 0;
  /**
   * MODE_WIDTH makes the slider write the frame scale and MODE_OPACITY the opacity, while
   * MODE_NONE hides it and writes nothing.
   */
  public static final int MODE_WIDTH = 1;
  public static final int MODE_OPACITY = 2;

  public final FrameSettings frameSettings;
  public final LayerListSettings layerListSettings;
  public final UiConfigFrame uiConfig;

  public int mode = MODE_NONE;
  public HorizontalListView optionList;
  @Nullable
  public HorizontalListView quickOptionList;
  public SeekSlider seekSlider;
  public ItemAdapter optionAdapter;
  public ItemAdapter quickOptionAdapter;
  public ArrayList<OptionItem> quickOptions;

  /**
   * Takes a single StateHandler, the signature PanelData.createToolPanel looks up by reflection.
   * The three settings are fetched once and kept for the panel's life.
   */
  @Keep
  public FrameOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = stateHandler.getStateModel(FrameSettings.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.imgly_panel_tool_frame;
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);
    // Marks the frame active for as long as this panel is attached; onBeforeDetach clears it
    // again.
    frameSettings.setActive(true);

    optionList = panel.findViewById(R.id.optionList);
    optionAdapter = new ItemAdapter();
    optionAdapter.setDataSource(uiConfig.getOptionList());
    optionAdapter.setItemClickListener(this);
    optionList.setAdapter(optionAdapter);

    // The layout may lack a quick option list. The adapter is still built and fed, but it is only
    // set on the view when the view exists; the event handlers update the items either way.
    quickOptionList = panel.findViewById(R.id.quickOptionList);
    quickOptions = uiConfig.getQuickOptionsList();
    quickOptionAdapter = new ItemAdapter();
    quickOptionAdapter.setDataSource(quickOptions);
    quickOptionAdapter.setItemClickListener(this);
    if (quickOptionList != null) {
      quickOptionList.setAdapter(quickOptionAdapter);
    }

    seekSlider = panel.findViewById(R.id.seekSlider);
    seekSlider.setOnSeekBarChangeListener(this);
    // The slider works on the 0 to 1 range and starts invisible, since mode starts as MODE_NONE.
    seekSlider.setRange(0, 1);
    seekSlider.setAlpha(0);

    // Sets the to-front option's enabled state at attach instead of waiting for a layer event.
    onLayerListChanged();
    // The push is posted rather than called, so it runs after onAttached has returned.
    if (frameSettings.getFrameConfig().isNone()) {
      // Without a frame the frames are shown first.
      panel.post(this::openFrameList);
    }
  }

  public void openFrameList() {
    // Pushes the frame chooser onto UiStateMenu's tool stack. When the chooser is left again,
    // onToolStackChanged decides whether this tool stays open.
    getStateHandler().getStateModel(UiStateMenu.class).pushToolById(FrameToolPanel.TOOL_ID);
  }

  @Override
  public void onItemClick(@NonNull OptionItem item) {
    switch (item.getId()) {
      case OPTION_TO_FRONT:
        // Moving the frame is saved as a history step that undo can reverse, since
        // getHistorySettings includes LayerListSettings.
        frameSettings.addToLayerList();
        saveLocalState();
        break;
      case OPTION_REPLACE:
        setMode(MODE_NONE);
        openFrameList();
        break;
      case OPTION_RESIZE_INSIDE:
      case OPTION_RESIZE_TILE:
      case OPTION_RESIZE_OUTSIDE:
        // All three resize options share MODE_WIDTH, so tapping any of them while the width slider
        // shows hides it. Tapping inside and then tile gives MODE_WIDTH, then MODE_NONE.
        setMode(mode == MODE_WIDTH ? MODE_NONE : MODE_WIDTH);
        break;
      case OPTION_OPACITY:
        setMode(mode == MODE_OPACITY ? MODE_NONE : MODE_OPACITY);
        break;
      case OPTION_UNDO:
        undoLocalState();
        break;
      case OPTION_REDO:
        redoLocalState();
        break;
    }
  }

  /**
   * Shows the slider for the mode's value, or hides it for {@link #MODE_NONE}.
   */
  public void setMode(int mode) {
    this.mode = mode;
    if (mode == MODE_NONE) {
      // Only MODE_NONE clears the list's selection; switching to another mode leaves it as it is.
      optionAdapter.setSelection(null);
    }
    updateSlider();
  }

  /**
   * Moves the slider to the value of the current mode, after a change of the frame or the history.
   */
  @MainThread
  public void updateSlider() {
    if (seekSlider == null) {
      return;
    }
    // Outside MODE_WIDTH the slider moves to the opacity, and under MODE_NONE it also fades out.
    // With MODE_OPACITY and an opacity of 0.5, the value animates to 0.5 and alpha to 1.
    float value = mode == MODE_WIDTH ? frameSettings.getFrameScale() : frameSettings.getFrameOpacity();
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), value),
        ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), mode == MODE_NONE ? 0 : 1)
    );
    animatorSet.addListener(new ViewAnimatorListener(seekSlider));
    animatorSet.setDuration(ANIMATION_DURATION);
    animatorSet.start();
  }

  @Override
  public void onValueChanging(SeekSlider slider, float value) {
    // Writes every intermediate value straight into FrameSettings so the frame follows the drag;
    // nothing is recorded until the drag is committed.
    if (mode == MODE_WIDTH) {
      frameSettings.setFrameScale(value);
    } else if (mode == MODE_OPACITY) {
      frameSettings.setFrameOpacity(value);
    }
  }

  @Override
  public void onValueCommitted(SeekSlider slider, float value) {
    // Saves one history step per finished drag, whatever the mode.
    saveLocalState();
  }

  /**
   * A new frame was set.
   */
  @SourceAnnotation("FrameSettings.FRAME_CONFIG")
  @MainThread
  @Override
  public void refresh() {
    // Skips events that arrive before onAttached has built the adapter.
    if (optionAdapter != null) {
      updateSlider();
    }
  }

  /**
   * Enables the undo and redo quick options as the history allows.
   */
  @SourceAnnotation({"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED"})
  @MainThread
  public void onHistoryChanged(HistoryState historyState) {
    if (quickOptions == null) {
      return;
    }
    for (OptionItem option : quickOptions) {
      // Touches only toggle options with the undo or redo ids, each enabled from the history at
      // this panel's level. The slider then follows the value that undo or redo restored.
      if (option instanceof ToggleOption && (option.getId() == OPTION_UNDO || option.getId() == OPTION_REDO)) {
        ((ToggleOption) option).setEnabled(option.getId() == OPTION_UNDO
            ? historyState.canUndo(getHistoryLevel()) : historyState.canRedo(getHistoryLevel()));
        quickOptionAdapter.notifyItemChanged(option);
      }
    }
    updateSlider();
  }

  /**
   * Enables the to-front quick option while the frame is not the top layer.
   */
  @SourceAnnotation({"LayerListSettings.LAYER_LIST", "LayerListSettings.SELECTED_LAYER"})
  @MainThread
  public void onLayerListChanged() {
    if (quickOptions == null) {
      return;
    }
    for (OptionItem option : quickOptions) {
      if (option instanceof ToggleOption && option.getId() == OPTION_TO_FRONT) {
        ((ToggleOption) option).setEnabled(!Boolean.TRUE.equals(layerListSettings.isTopLayer(frameSettings)));
        quickOptionAdapter.notifyItemChanged(option);
      }
    }
  }

  /**
   * Back on top without a frame (the frames were left without choosing one), the tool is left too.
   */
  @SourceAnnotation(value = "UiStateMenu.TOOL_STACK_CHANGED", triggerDelay = 30)
  @MainThread
  public void onToolStackChanged(UiStateMenu menuState) {
    // Leaves the tool only when this panel is on top again and no frame is set. That happens when
    // the chooser opened at attach is closed without a pick; with a frame set, the tool stays.
    if (menuState.getCurrentToolPanel() == this && frameSettings.getFrameConfig().isNone()) {
      menuState.leaveTool(true);
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View panel, boolean discardChanges) {
    frameSettings.setActive(false);
    return super.onBeforeDetach(panel, discardChanges);
  }

  @Override
  public void onDetached() {
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    // Undo and redo at this level restore both the frame and the layer order.
    return new Class[]{FrameSettings.class, LayerListSettings.class};
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades in while sliding up from one panel height below its place.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 0, 1),
        ObjectAnimator.ofFloat(panel, "translationY", panel.getHeight(), 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Reverses the show animation, fading out while sliding down by the panel's height.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
        ObjectAnimator.ofFloat(panel, "translationY", 0, panel.getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
