/*
 * Holds the UI settings for a sprite-duration screen as an ImglySettings subclass, whose only
 * property is the quick-option list shown above the trim view. It always reports no changes and no
 * revert support, and it is rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable

import app.resources.ResourceIds

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * With this instance you can change the behaviour ef the editor with custom options like
 * which tools should be shown.
 *
 */
class UiConfigSpriteDuration @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  /**
   * Returns false for every instance, whatever the property holds.
   */
  override fun isRevertible(): Boolean {
    return false
  }

  /**
   * Returns false unconditionally, so edits to the option list are never reported as changes.
   */
  override fun hasChanges(): Boolean {
    return false
  }

  /**
   * Options of the trim view: a play/pause toggle followed by undo and redo.
   */
  var quickOptionListTrimView: DataSourceArrayList<OptionItem> by SettingsProperty(
      DataSourceArrayList<OptionItem>().apply {
        // Three groups are passed: an empty one, the play/pause toggle with id 0, then undo and
        // redo with ids 1 and 2.
        SpaceItem.addItemsWithSpacing(list = this, groups = listOf(
            listOf(),
            listOf(ToggleOption(0, ResourceIds.string.play_pause_title, ImageSource.create(ResourceIds.drawable.imgly_icon_play_pause_option)
            )),
            listOf(HistoryOption(1, ResourceIds.drawable.imgly_icon_undo, false),
                HistoryOption(2, ResourceIds.drawable.imgly_icon_redo, false)))
        )
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null
  )

  /**
   * Delegates entirely to ImglySettings; the override widens clone to public.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigSpriteDuration> = object : Parcelable.Creator<UiConfigSpriteDuration> {
      // The non-null parcel goes to the constructor, which hands it to ImglySettings.
      override fun createFromParcel(parcel: Parcel): UiConfigSpriteDuration {
        return UiConfigSpriteDuration(parcel)
      }

      // Slots start null until the caller fills them.
      override fun newArray(size: Int): Array<UiConfigSpriteDuration?> {
        return arrayOfNulls(size)
      }
    }
  }
}
