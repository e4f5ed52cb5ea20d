/*
 * Shows the settings of an edited photo going into a JSON file and from it into a new settings
 * list. It writes a blank 400 x 300 PNG to the cache folder, points a new SettingsList at it, and
 * edits through a StateHandler built on that list with a crop and a contrast value.
 * PESDKFileWriter writes the handler's list to a file, whose text is printed, and PESDKFileReader
 * fills a second, new list from it; the crop and contrast read back are printed. Nothing is
 * asserted: the output is only printed.
 */
package ly.img.android.serializer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.serializer._3._0._0.PESDKFileReader;
import ly.img.android.serializer._3._0._0.PESDKFileWriter;

/** The README's example: the settings of an edited photo go into a file and from it into a new settings list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFileExample {
  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Initialized before any SettingsList is created.
    SdkContext.initialize(context);
    File photo = new File(context.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      // A blank 400 x 300 bitmap; PNG is lossless, so the quality of 100 makes no difference.
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    SettingsList settings = new SettingsList(ProductType.PESDK);
    // Set before the StateHandler is built on this list.
    settings.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo));

    // The editor edits the photo through its StateHandler: a crop and more contrast.
    StateHandler editor = new StateHandler(context, settings);
    // In pixels of the 400 x 300 photo: a 200 x 150 part of it.
    editor.getStateModel(TransformSettings.class).setCropRect(new RectF(50, 50, 250, 200));
    editor.getStateModel(ColorAdjustmentSettings.class).setContrast(0.4f);

    File file = new File(context.getCacheDir(), "settings.json");
    // The handler's list holds the crop and contrast set above.
    new PESDKFileWriter(editor.getSettingsList()).writeJson(file);
    System.out.println(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

    SettingsList restored = new SettingsList(ProductType.PESDK);
    new PESDKFileReader(restored).readJson(file);
    // getCropRect fills the MultiRect it is given and returns it.
    System.out.println("crop " + restored.getSettingsModel(TransformSettings.class).getCropRect(new MultiRect()).toShortString()
        + ", contrast " + restored.getSettingsModel(ColorAdjustmentSettings.class).getContrast());
  }
}
