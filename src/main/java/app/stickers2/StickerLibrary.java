/*
 * Builds two sticker categories: an animated one whose items come from drawable resources, and a
 * smart one whose items are built from drawable classes. Each call constructs new item lists and
 * category objects, so callers get independent instances. The animated category gets its items
 * from animatedStickerItems. The smart category walks SmartStickerConfigLoader's sticker list and
 * asks the loader for each sticker's id.
 */
package app.stickers2;

import app.assets.SmartStickerConfigLoader;
import app.stickers.ClockBlackSticker;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * Abstract and made only of static methods, so it serves as a holder and is not instantiated.
 */
public abstract class StickerLibrary {

  /**
   * Uses the rainbow drawable as the category icon, the same image as one of its items, and fills
   * the category with a newly built item list.
   */
  public static StickerCategoryItem animatedStickerCategory() {
    return new StickerCategoryItem(
        "imgly_sticker_category_animated",
        R.string.sticker_category_name_animated,
        ImageSource.create(R.drawable.sticker_animated_rainbow),
        animatedStickerItems()
    );
  }

  public static DataSourceIdItemList<ImageStickerItem> animatedStickerItems() {
    // Items are added in the fixed order below, and the list keeps that order; each item pairs a
    // string id with a name resource and a drawable.
    DataSourceIdItemList<ImageStickerItem> list = new DataSourceIdItemList<>();
    list.add(new ImageStickerItem("imgly_sticker_animated_camera", R.string.sticker_name_animated_camera, ImageSource.create(R.drawable.sticker_animated_camera)));
    list.add(new ImageStickerItem("imgly_sticker_animated_clouds", R.string.sticker_name_animated_clouds, ImageSource.create(R.drawable.sticker_animated_clouds)));
    list.add(new ImageStickerItem("imgly_sticker_animated_coffee", R.string.sticker_name_animated_coffee, ImageSource.create(R.drawable.sticker_animated_coffee)));
    list.add(new ImageStickerItem("imgly_sticker_animated_fire", R.string.sticker_name_animated_fire, ImageSource.create(R.drawable.sticker_animated_fire)));
    list.add(new ImageStickerItem("imgly_sticker_animated_flower", R.string.sticker_name_animated_flower, ImageSource.create(R.drawable.sticker_animated_flower)));
    list.add(new ImageStickerItem("imgly_sticker_animated_gift", R.string.sticker_name_animated_gift, ImageSource.create(R.drawable.sticker_animated_gift)));
    list.add(new ImageStickerItem("imgly_sticker_animated_heart", R.string.sticker_name_animated_heart, ImageSource.create(R.drawable.sticker_animated_heart)));
    list.add(new ImageStickerItem("imgly_sticker_animated_movie_clap", R.string.sticker_name_animated_movie_clap, ImageSource.create(R.drawable.sticker_animated_movie_clap)));
    list.add(new ImageStickerItem("imgly_sticker_animated_rainbow", R.string.sticker_name_animated_rainbow, ImageSource.create(R.drawable.sticker_animated_rainbow)));
    list.add(new ImageStickerItem("imgly_sticker_animated_stars", R.string.sticker_name_animated_stars, ImageSource.create(R.drawable.sticker_animated_stars)));
    list.add(new ImageStickerItem("imgly_sticker_animated_sun", R.string.sticker_name_animated_sun, ImageSource.create(R.drawable.sticker_animated_sun)));
    list.add(new ImageStickerItem("imgly_sticker_animated_thumbs_up", R.string.sticker_name_animated_thumbs_up, ImageSource.create(R.drawable.sticker_animated_thumbs_up)));
    return list;
  }

  /**
   * The smart stickers, drawn when they are shown: clocks, dates, day names and weather.
   */
  public static StickerCategoryItem smartStickerCategory() {
    // Unlike the animated list, these items come from a class list, so adding a smart sticker
    // means adding its class there rather than here.
    DataSourceIdItemList<ImageStickerItem> list = new DataSourceIdItemList<>();
    for (Class<? extends CanvasDecoderDrawable> sticker : SmartStickerConfigLoader.SMART_STICKERS) {
      // Each item gets its id from idOf and no display name. The (String) cast makes the null
      // select the constructor that takes a String name. ImageSource is built from the class
      // instead of a resource id.
      list.add(new ImageStickerItem(SmartStickerConfigLoader.idOf(sticker), (String) null, ImageSource.create(sticker)));
    }
    // The category icon is also built from a drawable class, ClockBlackSticker, rather than loaded
    // from a drawable resource.
    return new StickerCategoryItem(
        "imgly_sticker_category_smart",
        R.string.sticker_category_name_smart,
        ImageSource.create(ClockBlackSticker.class),
        list
    );
  }
}
