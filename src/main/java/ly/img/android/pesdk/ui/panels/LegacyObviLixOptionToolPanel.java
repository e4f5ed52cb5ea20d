/*
 * Runs the options panel for a selected text design layer, with a main list of designs and an
 * optional quick list of option toggles. onAttached loads both lists from UiConfigObviLix, caches
 * the selected layer in obviLixSettings, marks its current design and syncs the invert option.
 * Clicks go through the two inner listeners into toggleInvert, saveLocal, saveFinal, local undo or
 * redo, or reopening the text design tool. Annotated handlers react to layer list, history, touch
 * and tool stack events by updating which toggles are enabled and whether the quick list is shown.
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

import events.SourceAnnotation;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.ObviLix;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption;
import ly.img.android.pesdk.ui.panels.item.ObviLixItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import layout.ViewAnimatorListener;

public class LegacyObviLixOptionToolPanel extends AbstractToolPanel {
  public static final String TOOL_NAME = "imgly_tool_text_design_layout_legacy";
  public static final int LAYOUT_RESOURCE = textdesignres.R.layout.imgly_panel_legacy_text_design_option;
  /**
   * These ids are matched against OptionItem.getId() in OptionItemClickListener; ID_SAVE_LOCAL,
   * ID_UNDO and ID_REDO also decide which toggles are enabled in the event handlers.
   */
  public static final int ID_INVERT = 0;
  public static final int ID_SAVE_LOCAL = 1;
  public static final int ID_SAVE_FINAL = 2;
  public static final int ID_UNDO = 3;
  public static final int ID_REDO = 4;
  public static final int ID_CLOSE = 5;
  public ItemAdapter mainAdapter;
  public ItemAdapter quickAdapter;

  public DataSourceIdItemList<ObviLixItem> designItems;
  /**
   * Cached selection, set only in onAttached and refresh and only when the selected layer is a
   * text design layer; this class never sets it back to null.
   */
  public ObviLixLayerSettings obviLixSettings;
  public HorizontalListView mainList;
  public HorizontalListView quickList;
  public LayerListSettings layerListSettings;
  public ArrayList<OptionItem> quickOptions;
  public UiConfigObviLix uiConfigObviLix;
  public AssetConfig assetConfig;
  public UiStateObviLix uiStateObviLix;

  @Keep
  public LegacyObviLixOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    // Each state model is fetched once here and reused for the panel's lifetime.
    layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
    uiConfigObviLix = getStateHandler().getStateModel(UiConfigObviLix.class);
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    uiStateObviLix = getStateHandler().getStateModel(UiStateObviLix.class);
  }

  /**
   * Flips the inversion, then reads it back from the layer so the option always shows the layer's
   * actual state. Needs obviLixSettings and quickAdapter, which are set in onAttached.
   */
  public void toggleInvert(ObviLixInvertOption option) {
    obviLixSettings.setObviLixInverted(!obviLixSettings.isInverted());
    option.setInverted(obviLixSettings.isInverted());
    quickAdapter.notifyItemChanged(option);
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet closeAnimation = new AnimatorSet();
    // Fades the panel view and slides it down by mainList's height, so mainList must already have
    // been found in onAttached.
    closeAnimation.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view, "translationY", 0f, mainList.getHeight())
    );
    closeAnimation.addListener(new ViewAnimatorListener(view));
    closeAnimation.setDuration(300);
    return closeAnimation;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View view) {
    AnimatorSet showAnimation = new AnimatorSet();
    // The passed view is not animated, only the two lists: each slides up from its own height to 0
    // while fading in, so a 120 px list starts 120 px below its resting place.
    showAnimation.playTogether(
            ObjectAnimator.ofFloat(mainList, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickList, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(mainList, "translationY", mainList.getHeight(), 0f),
            ObjectAnimator.ofFloat(quickList, "translationY", quickList.getHeight(), 0f)
    );
    showAnimation.addListener(new ViewAnimatorListener(mainList, quickList));
    showAnimation.setDuration(300);
    return showAnimation;
  }

  @Override
  public int onBeforeDetach(@NonNull View panelView, boolean fast) {
    // Reads the live selection rather than the cached field and deactivates it before the
    // superclass detach runs; the superclass result is returned unchanged.
    AbsLayerSettings layer = getObviLixSettings();
    if (layer != null) {
      layer.setActive(false);
    }
    return super.onBeforeDetach(panelView, fast);
  }

  /**
   * Selects the text design tool by id. closeObviLixTool pushes the same id onto the stack
   * instead.
   */
  @MainThread
  public void openObviLixTool() {
    getMenuState().selectToolById("imgly_tool_text_design");
  }

  @MainThread
  public void closeObviLixTool() {
    // Used by onLayerDoubleTapped after the end state is saved.
    getMenuState().pushToolById("imgly_tool_text_design");
  }

  public void saveFinal() {
    ObviLixLayerSettings layerSettings = getObviLixSettings();
    if (layerSettings != null) {
      // Removes the selected layer and then saves an end state; when no text design layer is
      // selected, nothing happens.
      layerListSettings.removeLayer(layerSettings);
      saveEndState();
    }
  }

  public void saveLocal() {
    ObviLixLayerSettings layerSettings = getObviLixSettings();
    if (layerSettings != null) {
      // The layer is moved before saveLocalState runs; with no text design layer selected, neither
      // step runs.
      layerListSettings.bringToFront(layerSettings);
      saveLocalState();
    }
  }

  @Override
  public void onDetached() {
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    // designItems and mainAdapter must exist before setSelection, which looks the design up in one
    // and selects it in the other.
    designItems = uiConfigObviLix.getObviLixList();

    mainList = view.findViewById(uires.R.id.mainList);
    quickList = view.findViewById(textdesignres.R.id.quickList);

    mainAdapter = new ItemAdapter();
    mainAdapter.setDataSource(designItems);
    mainAdapter.setItemClickListener(new ObviLixItemClickListener());
    // If the selection is another layer type, obviLixSettings keeps its old value, which is null
    // on the first attach.
    if (layerListSettings.getSelectedLayer() instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
    }

    // setSelection also scrolls mainList, although the adapter is only attached to mainList at the
    // end of this method.
    setSelection();

    // The quick list is optional in the layout; without it quickOptions stays null on a first
    // attach, and the layer list and history handlers skip their loops.
    if (quickList != null) {
      quickOptions = createQuickOptionList();
      quickAdapter = new ItemAdapter();
      quickAdapter.setDataSource(quickOptions);
      quickAdapter.setItemClickListener(new LegacyObviLixOptionToolPanel.OptionItemClickListener());
      quickList.setAdapter(quickAdapter);

      // Starts each invert option from the layer's current inversion so the toggle matches before
      // any click.
      for (OptionItem item : quickOptions) {
        if (item instanceof ObviLixInvertOption && obviLixSettings != null) {
          ((ObviLixInvertOption) item).setInverted(obviLixSettings.isInverted());
        }
      }
    }

    if (mainList != null) {
      mainList.setAdapter(mainAdapter);
    }
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    // Only LayerListSettings is listed, so layer additions, removals and reordering are the
    // tracked changes.
    return new Class[]{
            LayerListSettings.class,
    };
  }

  @SourceAnnotation(value = "EditorShowState.LAYER_DOUBLE_TAPPED", doInitCall = false)
  @MainThread
  public void onLayerDoubleTapped() {
    // Ignored while the panel is not attached.
    if (isAttached()) {
      saveEndState();
      closeObviLixTool();
    }
  }

  /**
   * Reads the selection from LayerListSettings on every call, unlike the cached obviLixSettings
   * field. Returns null when the selection is absent or of another type.
   */
  @Nullable
  public ObviLixLayerSettings getObviLixSettings() {
    AbsLayerSettings settings = layerListSettings.getSelectedLayer();
    if (settings instanceof ObviLixLayerSettings) {
      return ((ObviLixLayerSettings) settings);
    }
    return null;
  }

  @Override
  public void refresh() {
    // When the selection is not a text design layer, both the cached field and the list selection
    // are left as they were.
    if (layerListSettings.getSelectedLayer() instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
      setSelection();
    }
  }

  @SourceAnnotation(value = "ObviLixLayerSettings.CONFIG")
  public void setSelection() {
    if (obviLixSettings != null) {
      // The layer's design id is looked up in designItems; the matching item is selected and
      // scrolled into view.
      String textTheme = obviLixSettings.getStickerConfig().getId();
      ObviLixItem show = designItems.findById(textTheme);
      mainAdapter.setSelection(show);
      mainList.scrollItemToVisibleAreaSilently(show);
    }
  }

  public ArrayList<OptionItem> createQuickOptionList() {
    return uiConfigObviLix.getQuickOptionList();
  }

  @SourceAnnotation(value = {
          "LayerListSettings.LAYER_LIST",
          "LayerListSettings.SELECTED_LAYER"})
  @MainThread
  public void onLayerListChanged() {
    if (quickOptions != null) {
      for (OptionItem q : quickOptions) {
        if (q instanceof ToggleOption) {
          ToggleOption toggle = (ToggleOption) q;
          if (toggle.getId() == ID_SAVE_LOCAL) {
            // Save-local is disabled when the selected layer is already the top layer.
            toggle.setEnabled(!layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()));
          }
          // Every ToggleOption is notified, not only the one whose state changed.
          quickAdapter.notifyItemChanged(toggle);
        }
      }
    }
  }

  @SourceAnnotation(value = {
          "HistoryState.UNDO",
          "HistoryState.REDO",
          "HistoryState.HISTORY_CREATED"})
  @MainThread
  public void onHistoryChanged(HistoryState imageEditorState) {
    if (quickOptions != null) {
      for (OptionItem q : quickOptions) {
        if (q instanceof ToggleOption) {
          ToggleOption toggle = (ToggleOption) q;
          if (toggle.getId() == ID_REDO || toggle.getId() == ID_UNDO) {
            // Each toggle is enabled from its own check, called with 1; for example, with undo
            // possible and redo not, undo is enabled and redo disabled.
            toggle.setEnabled(
                    (toggle.getId() == ID_REDO && imageEditorState.canRedo(1))
                            || (toggle.getId() == ID_UNDO && imageEditorState.canUndo(1))
            );
          }
          quickAdapter.notifyItemChanged(toggle);
        }
      }
    }
  }

  @SourceAnnotation(value = "EditorShowState.LAYER_TOUCH_END", triggerDelay = 30)
  public void onLayerTouchEnd(UiStateMenu stateMenu) {
    // Saves only while this panel is the current panel, so touches that end under another panel
    // are not recorded here.
    if (stateMenu.getCurrentPanelData().panelClass == getClass()) {
      saveLocalState();
    }
  }

  public UiStateMenu getMenuState() {
    // Looked up on each call instead of being cached.
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  @SourceAnnotation(value = "UiStateMenu.TOOL_STACK_CHANGED", ignoreReverts = true, triggerDelay = 30)
  @MainThread
  public void onToolStackChanged(UiStateMenu stateMenu) {
    if (quickList != null) {
      // The quick list is shown only while this panel is the current tool; INVISIBLE keeps its
      // space in the layout.
      quickList.setVisibility(stateMenu.getCurrentToolPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public class OptionItemClickListener implements ItemAdapter.ItemClickListener<OptionItem> {
    @Override
    @MainThread
    public void onItemClick(OptionItem item) {
      // Unknown option types are ignored. An item with ID_INVERT must be a ObviLixInvertOption,
      // or the cast throws.
      switch (item.getId()) {
        case ID_INVERT:
          toggleInvert((ObviLixInvertOption) item);
          break;
        case ID_SAVE_LOCAL:
          saveLocal();
          break;
        case ID_SAVE_FINAL:
          saveFinal();
          break;
        case ID_UNDO:
          undoLocalState();
          break;
        case ID_REDO:
          redoLocalState();
          break;
        case ID_CLOSE:
          openObviLixTool();
          break;
      }
    }
  }

  public class ObviLixItemClickListener implements ItemAdapter.ItemClickListener<ObviLixItem> {

    @Override
    @MainThread
    public void onItemClick(ObviLixItem object) {
      // Applies the clicked design to the selected layer. The design id is also stored in
      // UiStateObviLix, and System.nanoTime gives a new seed on each click. Nothing changes
      // when no text design layer is selected or the item yields no design.
      ObviLixLayerSettings settings = getObviLixSettings();
      ObviLix designConfig = object.getAsset(assetConfig.getAssetMap(ObviLix.class));
      if (settings != null && designConfig != null) {
        uiStateObviLix.setObviLixId(designConfig.getId());
        settings.setStickerConfig(designConfig);
        settings.setSeed(System.nanoTime());
        // The design, id and seed are all set before the local state is saved.
        saveLocalState();
      }
    }
  }
}
