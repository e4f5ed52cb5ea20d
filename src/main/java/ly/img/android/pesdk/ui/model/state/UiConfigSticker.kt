/*
 * Holds the sticker panel's UI settings: the sticker category list, the tool options, the quick
 * option bar and the color palette. Each is a SettingsProperty with the PRIMITIVE revert strategy.
 * The replace methods call setAll on the existing data source instead of assigning a new list.
 * addPersonalSticker rebuilds the personal category from a copy of its items plus the new sticker,
 * then writes it back at its old index or at a computed slot. updateLocks drops option 16 unless
 * the product is VESDK.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.StickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.resources.ResourceIds.Drawable2
import app.resources.ResourceIds.Strings
import app.sdkcore.ProductType
import stickerres.StickerStrings

/**
 * With no parcel, the constructor builds an instance from the defaults below; the CREATOR passes
 * the parcel through to ImglySettings.
 */
class UiConfigSticker @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Kept private so the public stickerLists getter is read-only; callers change its content only
   * through calls such as setAll, add or index assignment.
   */
  private var stickerListsValue: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
      DataSourceIdItemList<AbstractIdItem>(),
      RevertStrategy.PRIMITIVE
  )

  /**
   * This is a List is used to create the sticker panel.
   */
  val stickerLists: DataSourceIdItemList<AbstractIdItem>
    get() = stickerListsValue

  /**
   * This is a optionItem List to display the options.
   */
  var optionList: DataSourceArrayList<OptionItem> by SettingsProperty(
      DataSourceArrayList<OptionItem>().apply {
        // The order of these add calls is the order of the list; option 16 is removed later by
        // updateLocks for products other than VESDK.
        add(StickerOption(16))
        add(StickerOption(14))
        add(StickerOption(13))
        add(
            ActivatableOption(
                15,
                StickerStrings.Labels.activatableTitle,
                Drawable2.iconActivatable
            )
        )
        add(StickerColorOption(2, 0))
        add(StickerColorOption(1, 0))
        add(StickerOption(12))
        add(StickerOption(10))
        add(StickerOption(11))
      },
      RevertStrategy.PRIMITIVE
  )

  /**
   * This is a QuickOptionItem List to display the quick options.
   */
  var quickOptionList: DataSourceArrayList<OptionItem> by SettingsProperty(
      DataSourceArrayList<OptionItem>().apply {
        add(
            QuickOptionItem(
                0,
                StickerStrings.Labels.addTitle,
                ImageSource.create(Drawable2.iconAdd)
            )
        )
        add(
            QuickOptionItem(
                7,
                StickerStrings.Labels.deleteTitle,
                ImageSource.create(Drawable2.iconDelete)
            )
        )
        // The SpaceFillItem entries split the quick options into three groups: add and delete,
        // flip and front, undo and redo.
        add(SpaceFillItem(1))
        add(
            QuickOptionItem(
                3,
                StickerStrings.Labels.flipTitle,
                ImageSource.create(Drawable2.iconHorizontalFlip)
            )
        )
        add(
            ToggleOption(
                6,
                StickerStrings.Labels.frontTitle,
                ImageSource.create(Drawable2.iconToFront)
            )
        )
        add(SpaceFillItem(1))
        add(HistoryOption(9, Drawable2.iconUndo, false))
        add(HistoryOption(8, Drawable2.iconRedo, false))
      },
      RevertStrategy.PRIMITIVE
  )

  /**
   * This is a list of Colors to display.
   */
  var stickerColorList: DataSourceArrayList<ColorItem> by SettingsProperty(
      DataSourceArrayList<ColorItem>().apply {
        // The pipette entry comes first, ahead of the fixed colors.
        add(ColorPipetteItem(Strings.pipette))
        add(ColorItem(Strings.transparent, ColorAsset(Color.TRANSPARENT)))
        add(ColorItem(Strings.white, ColorAsset(Color.WHITE)))
        // The hex literals are ARGB with full alpha and are Long values above Int.MAX_VALUE; toInt
        // keeps the same 32 bits, so 0xFF_7D7D7D becomes a negative Int that Android reads as the
        // intended color.
        add(ColorItem(Strings.gray, ColorAsset(0xFF_7D7D7D.toInt())))
        add(ColorItem(Strings.black, ColorAsset(Color.BLACK)))
        add(ColorItem(Strings.lightBlue, ColorAsset(0xFF_66CCFF.toInt())))
        add(ColorItem(Strings.blue, ColorAsset(0xFF_6686FF.toInt())))
        add(ColorItem(Strings.violet, ColorAsset(0xFF_8666FF.toInt())))
        add(ColorItem(Strings.purple, ColorAsset(0xFF_BD67E3.toInt())))
        add(ColorItem(Strings.pink, ColorAsset(0xFF_FF65CB.toInt())))
        add(ColorItem(Strings.red, ColorAsset(0xFF_E75050.toInt())))
        add(ColorItem(Strings.orange, ColorAsset(0xFF_F28855.toInt())))
        add(ColorItem(Strings.gold, ColorAsset(0xFF_FECC66.toInt())))
        add(ColorItem(Strings.yellow, ColorAsset(0xFF_FFF763.toInt())))
        add(ColorItem(Strings.lime, ColorAsset(0xFF_CBFF65.toInt())))
        add(ColorItem(Strings.lightGreen, ColorAsset(0xFF_9CEF96.toInt())))
        add(ColorItem(Strings.turquoise, ColorAsset(0xFF_54FFEA.toInt())))
      },
      RevertStrategy.PRIMITIVE
  )
    /**
     * The private setter stops outside code from swapping the list object, so palette changes go
     * through replaceStickerColors.
     */
    private set

  /**
   * Replaces the current [stickerColorList] with the given [ColorItem]s.
   */
  fun replaceStickerColors(vararg stickerColorList: ColorItem) {
    // The vararg is spread into a List so that both overloads share the same setAll path.
    this.stickerColorList.setAll(listOf(*stickerColorList))
  }

  /**
   * Replaces the current [stickerColorList] with the given [ColorItem]s.
   */
  fun replaceStickerColors(stickerColorList: List<ColorItem>) {
    this.stickerColorList.setAll(stickerColorList)
  }

  /**
   * Replaces the current [stickerLists] with the given [AbstractIdItem]s.
   */
  fun replaceStickerLists(vararg stickerLists: AbstractIdItem) {
    // stickerLists has no setter, so replacing its content in place is the only way to swap its
    // items.
    this.stickerLists.setAll(listOf(*stickerLists))
  }

  /**
   * Replaces the current [stickerLists] with the given [AbstractIdItem]s.
   */
  fun replaceStickerLists(stickerLists: List<AbstractIdItem>) {
    this.stickerLists.setAll(stickerLists)
  }

  override fun updateLocks() {
    // The base lock update runs first; removeAll then drops every option with id 16, and later
    // calls find nothing left to remove.
    super.updateLocks()
    if (this.getProduct() != ProductType.VESDK) {
      optionList.removeAll { it.getId() == 16 }
    }
  }

  fun addPersonalSticker(imageStickerItem: ImageStickerItem) {
    // The safe cast gives null both when no item has the id and when the item is not a
    // StickerCategoryItem; either case starts a fresh list with capacity 1.
    val category = findStickerList(PERSONAL_CATEGORY_ID) as? StickerCategoryItem
    // The existing items are copied into a new ArrayList, so adding the sticker leaves the old
    // category's list untouched.
    val categoryList =
        if (category == null) ArrayList<ImageStickerItem>(1) else ArrayList<ImageStickerItem>(category.getItems())

    categoryList.add(imageStickerItem)

    // Search personal sticker position
    val pos = stickerLists.indexOfFirst {
      return@indexOfFirst if (it is PersonalStickerAddItem) {
        false
      } else {
        if (it.getId() == PERSONAL_CATEGORY_ID) {
          // Found!
          true
        } else {
          if (category == null) {
            // pos found!
            true
          } else {
            // category exists, but this item is not the personal category
            false
          }
        }
      }
    }
    // The category thumbnail is taken from the sticker just added, so each addition changes the
    // category icon.
    val categoryItem = StickerCategoryItem(
        PERSONAL_CATEGORY_ID, StickerStrings.Labels.personalCategoryTitle,
        imageStickerItem.thumbnailSource,
        categoryList
    )

    // pos is -1 when the list is empty or holds only add items, so the category is appended. A new
    // category is inserted before the matched item. An existing one is replaced at its own index.
    when {
      //Not found
      pos < 0 -> stickerLists.add(categoryItem)
      // No category there at all
      category == null -> stickerLists.add(pos, categoryItem)
      // update the old version
      else -> stickerLists[pos] = categoryItem
    }
  }

  enum class StickerKind

  /**
   * Find an item of [stickerLists] defined by [id].
   *
   * @param id of the item to look for.
   * @return the item with the given [id] or null.
   */
  fun findStickerList(id: String?): AbstractIdItem? =
      stickerLists.findById(id)

  companion object {
    // The same id serves the lookup, the position search and the rebuilt category, so they have to
    // stay equal.
    internal const val PERSONAL_CATEGORY_ID = "imgly_sticker_category_personal"

    // @JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
    // up.
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigSticker> =
        object : Parcelable.Creator<UiConfigSticker> {
          override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)

          // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
          override fun newArray(size: Int): Array<UiConfigSticker?> =
              arrayOfNulls(size)
        }
  }

  override fun clone(): Any = super.clone()

  override fun isPersistent2(): Boolean = false
}
