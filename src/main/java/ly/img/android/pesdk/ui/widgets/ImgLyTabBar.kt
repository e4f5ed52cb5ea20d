/*
 * Tab bar that inflates the tab_bar layout and fills its HorizontalListView with the page titles
 * of the assigned ImgLyTabContentHolder.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet

import app.resources.ResourceIds

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.utils.DataSourceArrayList

class ImgLyTabBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {

  private val inflater = ImgLyActivity.getThemedInflater(context, defStyleAttr)

  private val tabList: HorizontalListView

  /**
   * Assigning a holder rebuilds the tabs; null leaves the current adapter in place.
   */
  var tabContentHolder: ImgLyTabContentHolder? = null
    set(value) {
      field = value
      updateTabs()
    }

  init {
    inflater.inflate(ResourceIds.Layout.tab_bar, this)
    tabList = findViewById(ResourceIds.Id.tabList)
  }

  fun updateTabs() {
    val holder = tabContentHolder ?: return
    tabList.adapter = ItemAdapter().apply {
      setDataSource(DataSourceArrayList(holder.pageTitles))
      // Clicking a title sets the holder's page to that title's index; the first title, if any,
      // starts selected.
      setItemClickListener { item -> holder.page = this.indexOf(item) }
      setSelection(holder.pageTitles.getOrNull(0))
    }
  }
}
