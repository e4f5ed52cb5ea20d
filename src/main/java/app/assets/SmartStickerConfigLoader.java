/*
 * Lists the smart sticker drawable classes in one array and turns each into an ImageStickerAsset,
 * whose id comes from idOf and whose image source is created from the class itself.
 * registerSmartStickers walks SMART_STICKERS in array order, so the array decides the order of
 * additions. idOf lets other code rebuild a sticker's id from its class.
 */
package app.assets;

import app.stickers.BlackDateTextSticker;
import app.stickers.BlackOutlineDateSticker;
import app.stickers.BlueDateTextSticker;
import app.stickers.ClockBlackOutlineSticker;
import app.stickers.ClockBlackSticker;
import app.stickers.ClockWhiteOutlineSticker;
import app.stickers.ClockWhiteSticker;
import app.stickers.DateTextSticker;
import app.stickers.DayNameBlackOutlineSticker;
import app.stickers.DayNameBlackSticker;
import app.stickers.DayNameBlueSticker;
import app.stickers.DayNameNunitoSticker;
import app.stickers.DayNameTextSticker;
import app.stickers.DayNameTransparentSticker;
import app.stickers.DayNameWhiteSticker;
import app.stickers.DigitalClockBlackSticker;
import app.stickers.DigitalClockBlueSticker;
import app.stickers.DigitalClockBoldSticker;
import app.stickers.DigitalClockNunitoSticker;
import app.stickers.DigitalClockOutlineSticker;
import app.stickers.DigitalClockTransparentSticker;
import app.stickers.DigitalClockWhiteSticker;
import app.stickers.NunitoDateSticker;
import app.stickers.TransparentDateTextSticker;
import app.stickers.WeatherStickerDarkLeft;
import app.stickers.WeatherStickerFontLeft;
import app.stickers.WeatherStickerLeft;
import app.stickers.WeatherStickerTop;
import app.stickers.WhiteDateSticker;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the smart stickers: clocks, dates, day names and weather, drawn when they are shown.
 */
public final class SmartStickerConfigLoader {

  /**
   * Java cannot create an array of a generic type such as Class<? extends CanvasDecoderDrawable>,
   * so a raw Class array is assigned, and that needs the unchecked warning suppressed. Every entry
   * must still be a CanvasDecoderDrawable subclass, because the compiler no longer checks it.
   */
  @SuppressWarnings("unchecked")
  public static final Class<? extends CanvasDecoderDrawable>[] SMART_STICKERS = new Class[] {
      ClockBlackSticker.class, ClockBlackOutlineSticker.class, ClockWhiteSticker.class, ClockWhiteOutlineSticker.class,
      DigitalClockBlackSticker.class, DigitalClockBlueSticker.class, DigitalClockBoldSticker.class,
      DigitalClockNunitoSticker.class, DigitalClockOutlineSticker.class, DigitalClockTransparentSticker.class,
      DigitalClockWhiteSticker.class,
      DateTextSticker.class, BlackDateTextSticker.class, BlackOutlineDateSticker.class, BlueDateTextSticker.class,
      NunitoDateSticker.class, TransparentDateTextSticker.class, WhiteDateSticker.class,
      DayNameTextSticker.class, DayNameBlackSticker.class, DayNameBlackOutlineSticker.class, DayNameBlueSticker.class,
      DayNameNunitoSticker.class, DayNameTransparentSticker.class, DayNameWhiteSticker.class,
      WeatherStickerLeft.class, WeatherStickerDarkLeft.class, WeatherStickerFontLeft.class, WeatherStickerTop.class
  };

  /**
   * The id of a smart sticker's asset, such as imgly_sticker_smart_ClockBlackSticker.
   */
  public static String idOf(Class<? extends CanvasDecoderDrawable> sticker) {
    // The id rests on the class's simple name alone. Renaming a sticker class changes its id, and
    // two classes with the same simple name in different packages would get the same id.
    return "imgly_sticker_smart_" + sticker.getSimpleName();
  }

  /**
   * Adds every smart sticker to the ImageStickerAsset map; they draw in their own colours.
   */
  public static void registerSmartStickers(SettingsHolderInterface settingsHolder) {
    // Each class in SMART_STICKERS gets one asset; ImageSource.create is given the class rather
    // than a bitmap.
    ConfigMap<ImageStickerAsset> config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(ImageStickerAsset.class);
    for (Class<? extends CanvasDecoderDrawable> sticker : SMART_STICKERS) {
      config.add(new ImageStickerAsset(idOf(sticker), ImageSource.create(sticker), ImageStickerAsset.OptionMode.NO_OPTIONS));
    }
  }
}
