/*
 * Tests the asset library under Robolectric. The first test builds settings, checks the number of
 * assets of each type and checks that a copied settings list keeps the same counts; it then loads
 * a sticker, an overlay, a font and a frame, and resolves a layout id. The second test serves a
 * font through a content uri and loads it once its file copy exists.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import app.layout.UriUtils;
import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.text_design.layout.ObviLix;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocksLight;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AssetRegistrationTest {

  @Before
  public void setUp() {
    // Runs before each test, so every SettingsList is built with the SDK context set to the test
    // application.
    SdkContext.initialize(RuntimeEnvironment.getApplication());
  }

  private static void assertLibrary(AssetConfig config) {
    // Counts the entries in each asset type's map; both the new list and its copy must match these
    // totals.
    assertEquals(9, config.getAssetMap(BlendModeAsset.class).size());
    assertEquals(18, config.getAssetMap(ObviLix.class).size());
    assertEquals(119, config.getAssetMap(ImageStickerAsset.class).size());
    assertEquals(7, config.getAssetMap(OverlayAsset.class).size());
    assertEquals(5, config.getAssetMap(FrameAsset.class).size());
    assertEquals(70, config.getAssetMap(FilterAsset.class).size());
    assertEquals(8, config.getAssetMap(CropAspectAsset.class).size());
    assertEquals(64, config.getAssetMap(FontAsset.class).size());
  }

  @Test
  public void aNewSettingsListHasItsAssetLibraryFilledOnce() {
    SettingsList settings = new SettingsList(ProductType.PESDK);
    AssetConfig config = settings.getSettingsModel(AssetConfig.class);
    assertLibrary(config);
    // Handed on in a Parcel, as an intent or a saved state hands it to the editor, the list keeps
    // its library and registers nothing again.
    assertLibrary(((SettingsList) settings.copy()).getSettingsModel(AssetConfig.class));

    // The registered assets resolve: their images decode and their fonts load.
    ImageStickerAsset sticker = config.getAsset(ImageStickerAsset.class, "imgly_sticker_emoticons_grin");
    // A positive width means the sticker's image source could report its size.
    assertTrue(sticker.getImageSource().getSize().width > 0);
    // The overlay's bitmap must decode to a non-null value.
    assertNotNull(config.getAsset(OverlayAsset.class, "imgly_overlay_golden").getImageSource().getBitmap());
    Typeface font = config.getAsset(FontAsset.class, "imgly_font_aleo_bold").getTypeface();
    // A typeface other than Typeface.DEFAULT shows that the asset produced its own font.
    assertNotEquals(Typeface.DEFAULT, font);
    // The frame asset resolves to a custom patch frame.
    assertTrue(config.getAsset(FrameAsset.class, "imgly_frame_dia").getCustomPatchFrameAsset() != null);
    // A layout id finds the current layout, not the legacy one registered after it.
    assertEquals(ObviLixBlocksLight.class, config.getAsset(ObviLix.class, ObviLixBlocksLight.DEFAULT_IDENTIFIER).getClass());
  }

  @Test
  public void aFontFromAUriThatWasCopiedBeforeLoadsFromItsCopy() throws Exception {
    Uri uri = Uri.parse("content://fonts/aleo_bold.otf");
    // Robolectric's content resolver is told to serve the bundled test font at this uri.
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
        .registerInputStream(uri, RuntimeEnvironment.getApplication().getAssets().open("fonts/imgly_font_aleo_bold.otf"));
    // An earlier font asset for the same uri made the copy.
    UriUtils.toFile(uri);

    // The new asset reads the same uri, so its typeface has to come from the file that
    // UriUtils.toFile made.
    assertNotEquals(Typeface.DEFAULT, new FontAsset("my_font", uri).getTypeface());
  }
}
