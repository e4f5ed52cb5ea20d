/*
 * Shows the available ObviLix layouts in a horizontal list and applies the chosen one to the
 * selected ObviLix layer. onAttached builds an ItemAdapter over the configured list, caches the
 * selected layer and highlights its current layout. A click resolves the item to an ObviLix asset,
 * records its id in UiStateObviLix, and sets it plus a fresh seed on the layer. The list slides up
 * and fades in on show, and the panel slides down and fades out on exit, both over 300 ms.
 * setSelection is also bound to the ObviLixLayerSettings.CONFIG event, so it must not run before
 * onAttached has set obviLixList.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import layout.ViewAnimatorListener

import events.SourceAnnotation as OnEvent

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.ObviLix
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView

class ObviLixLayoutToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  /**
   * Cached copy that setSelection reads. It is updated only in onAttached and refresh, and only
   * when the selected layer is an ObviLix layer, so it keeps its old value otherwise.
   */
  private var currentObviLixLayerSettings: ObviLixLayerSettings? = null

  // Looked up on every access, so it always reflects the currently selected layer.
  private val selectedObviLixLayerSettings: ObviLixLayerSettings?
    get() = layerListSettings.getSelectedLayer() as? ObviLixLayerSettings

  private lateinit var obviLixUiState: UiStateObviLix

  private lateinit var assetConfig: AssetConfig

  private lateinit var layerListSettings: LayerListSettings
  /**
   * Assigned in onAttached; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var obviLixList: DataSourceIdItemList<ObviLixItem>

  private var adapter: ItemAdapter? = null
  private var listView: HorizontalListView? = null
  private lateinit var obviLixConfig: UiConfigObviLix

  init {
    obviLixUiState = stateHandler[UiStateObviLix::class]
    layerListSettings = stateHandler[LayerListSettings::class]
    obviLixConfig = stateHandler[UiConfigObviLix::class]
    assetConfig = stateHandler[AssetConfig::class]
  }

  @SuppressLint("ObjectAnimatorBinding")
  override fun createShowAnimator(panelView: View): Animator {
    // Local copy so the nullable var can be smart-cast. With a list height of 120, translationY
    // runs from 120 to 0. If there is no list, an empty 300 ms set is returned.
    val listView = listView
    val animatorSet = AnimatorSet()
    if (listView != null) {
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(listView, "translationY", listView.height.toFloat(), 0f)
      )
      animatorSet.addListener(ViewAnimatorListener(listView))
    }
    animatorSet.duration = 300
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f,  (listView?.height ?: panelView.height).toFloat())
      )
    animatorSet.addListener(ViewAnimatorListener(panelView))
    animatorSet.duration = 300
    return animatorSet
  }

  override fun onAttached(context: Context, panelView: View) {
      super.onAttached(context, panelView)

      obviLixList = obviLixConfig.obviLixList

      listView = panelView.findViewById(common.R.id.option_list)

      val stickerAdapter = ItemAdapter()
      stickerAdapter.setDataSource(obviLixList)
      stickerAdapter.setItemClickListener(ObviLixItemClickListener())

      adapter = stickerAdapter

      if (layerListSettings.getSelectedLayer() is ObviLixLayerSettings) {
        currentObviLixLayerSettings = layerListSettings.getSelectedLayer() as ObviLixLayerSettings
      }

      // Selection is applied to the adapter before the adapter is handed to the list view.
      setSelection()

      listView?.setAdapter(this@ObviLixLayoutToolPanel.adapter)
  }

  override fun onDetached() {

  }

  /**
   * A non-ObviLix selection leaves both the cache and the highlighted item unchanged.
   */
  override fun refresh() {
    if (layerListSettings.getSelectedLayer() is ObviLixLayerSettings) {
      currentObviLixLayerSettings = layerListSettings.getSelectedLayer() as ObviLixLayerSettings
      setSelection()
    }
  }

  @OnEvent("ObviLixLayerSettings.CONFIG")
  fun setSelection() {
    val obviLixList = obviLixList
    val assetId = currentObviLixLayerSettings?.stickerConfig?.id
    val item = assetId?.let {
      obviLixList.findById(it)
    } ?: return

    adapter?.setSelection(item)
    listView?.scrollItemToVisibleArea(item)
    saveLocalState()
  }

  private inner class ObviLixItemClickListener : ItemAdapter.ItemClickListener<ObviLixItem> {

    override fun onItemClick(item: ObviLixItem?) {
      // Uses the live selection rather than the cached layer, so a click affects whichever ObviLix
      // layer is selected now.
      val settings = selectedObviLixLayerSettings ?: return
      item ?: return

      // Ignores items that do not resolve to a ObviLix in the asset map.
      val obviLix = item.getAsset(assetConfig.getAssetMap(ObviLix::class.java)) ?: return

      obviLixUiState.setObviLixId(obviLix.id)
      settings.setStickerConfig(obviLix)
      // System.nanoTime gives a new seed on every click, even when the same item is clicked again.
      settings.setSeed(System.nanoTime())
      saveLocalState()
    }
  }

  /**
   * Undo history for this panel is tracked through the layer list state.
   */
  override fun getHistorySettings(): Array<Class<LayerListSettings>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getLayoutResource(): Int {
    return LAYOUT_RESOURCE
  }

  companion object {
    private val LAYOUT_RESOURCE = obvilix.R.layout.panel_text_design_layout
    private const val VALUE_2 = 2
    private const val VALUE_3 = 3
    private const val VALUE_4 = 4
    const val TOOL_ID = "imgly_tool_text_design_layout"
  }

}
