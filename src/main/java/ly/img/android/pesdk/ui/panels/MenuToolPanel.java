/*
 * Builds the editor's main menu, a horizontal list of tool items that stays at the bottom of the
 * tool stack. getTools filters the configured tool list by product and license. onAttached hands
 * the result to an ItemAdapter with this panel as the click listener, and a click pushes the
 * chosen tool's id onto the menu state, which opens that tool above. The show and exit animations
 * fade the panel while sliding it by its own height.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.sdkcore.ProductType;
import layout.ViewAnimatorListener;
import ly.img.android.R;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The main menu: the panel at the bottom of the tool stack, listing the tools of
 * {@link UiConfigMainMenu}. Choosing a tool opens its panel on top.
 */
public class MenuToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<ToolItem> {

  /**
   * This is the unique string, by witch the panel can be referred to in the {@link UiStateMenu}
   */
  public static final String TOOL_ID = "imgly_tool_mainmenu";

  /**
   * Bound in onAttached, so it is null until the panel view exists.
   */
  public HorizontalListView listView;
  public final UiConfigMainMenu menuConfig;
  public final UiStateMenu menuState;

  @Keep
  public MenuToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    // Both state models are read once here; the tool list comes from menuConfig and clicks go to
    // menuState.
    menuConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
    menuState = stateHandler.getStateModel(UiStateMenu.class);
  }

  /**
   * The main menu holds the editor's own history, the level the tools save into.
   */
  @Override
  public int getHistoryLevel() {
    return 0;
  }

  /**
   * @return the tools of the menu whose panel exists and is covered by the product; a photo editor
   * leaves out the video tools
   */
  public ArrayList<ToolItem> getTools() {
    ArrayList<ToolItem> tools = new ArrayList<>();
    // Video tools are dropped unless the feature map is VESDK, so every other product hides the
    // ids in VIDEO_TOOL_IDS.
    boolean isVideoEditor = getStateHandler().getFeatureMap() == ProductType.VESDK;
    for (ToolItem item : menuConfig.getToolList()) {
      if (!isVideoEditor && UiConfigMainMenu.VIDEO_TOOL_IDS.contains(item.getId())) continue;
      PanelData panelData = UiState.findPanel(item.getId());
      // A tool is listed only if a panel can be created for its id and that panel's
      // allowedByLicense is true. An id without PanelData, or one that yields a null panel, is
      // skipped.
      AbstractToolPanel panel = panelData != null ? panelData.createToolPanel(getStateHandler()) : null;
      if (panel != null && panel.allowedByLicense()) {
        tools.add(item);
      }
    }
    return tools;
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);
    listView = panel.findViewById(R.id.listView);
    ItemAdapter adapter = new ItemAdapter();
    // The tool list is computed once per attach, so changes to the menu config appear on the next
    // attach.
    adapter.setDataSource(getTools());
    adapter.setItemClickListener(this);
    listView.setAdapter(adapter);
  }

  @Override
  public void onItemClick(@NonNull ToolItem item) {
    menuState.pushToolById(item.getId());
  }

  @Override
  public void onDetached() {
  }

  @Override
  public int getLayoutResource() {
    return R.layout.imgly_panel_tool_main_menu;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Both parts run together for ANIMATION_DURATION: alpha goes from 0 to 1 while the panel rises
    // from one panel height below into place.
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
    // The exact reverse of the show animation: the panel fades out while moving down by its own
    // height.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
        ObjectAnimator.ofFloat(panel, "translationY", 0, panel.getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
