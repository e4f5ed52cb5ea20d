/*
 * Drives EditorActivity through its menus and result paths under Robolectric. Each test starts the
 * editor with start, which stores the controller that finish later takes down, and settle runs the
 * main looper after every click. tap and openAdjustmentAndBrighten click through list views as a
 * user would, and stack reads the tool stack back as panel ids. The save tests check the result
 * intent, its status and URIs, and whether an output file was written.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import gldevice.ShadowCutPngBitmapFactory;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private EditorActivity start() {
    // A default intent with no source or output path.
    return start(new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class));
  }

  /**
   * Set by every start and read by finish, so every test must start an editor.
   */
  private ActivityController<EditorActivity> controller;

  private EditorActivity start(ImgLyIntent intent) {
    controller = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    settle();
    return controller.get();
  }

  /** A finished editor lets go of the render thread it holds. */
  @After
  public void finish() {
    // Finishes the editor only if it is not already finishing, then runs the rest of its
    // lifecycle.
    if (!controller.get().isFinishing()) controller.get().finish();
    controller.pause().stop().destroy();
  }

  private static void settle() {
    // Advances the main looper's clock by one second, running every task due in that time, delayed
    // ones included.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static UiStateMenu menu(EditorActivity activity) {
    return activity.getStateHandler().getStateModel(UiStateMenu.class);
  }

  /** Clicks the view the list shows for the item, as a tap on it does. */
  private static void tap(HorizontalListView list, Object item) {
    ItemAdapter adapter = (ItemAdapter) list.getAdapter();
    int index = adapter.indexOf((ly.img.android.pesdk.ui.adapter.DataSourceInterface) item);
    // The child at the item's adapter index is taken as the item's view.
    ViewGroup holder = (ViewGroup) list.getChildAt(index);
    View content = holder.findViewById(R.id.contentHolder);
    (content != null ? content : holder).performClick();
    settle();
  }

  /** Opens the adjustment tool from the main menu and moves the brightness slider. */
  private static AdjustmentToolPanel openAdjustmentAndBrighten(EditorActivity activity) {
    MenuToolPanel mainMenu = (MenuToolPanel) menu(activity).getCurrentToolPanel();
    ToolItem adjust = null;
    for (ToolItem item : mainMenu.getTools()) {
      if (item.getId().equals("imgly_tool_adjustment")) adjust = item;
    }
    tap(mainMenu.listView, adjust);

    AdjustmentToolPanel panel = (AdjustmentToolPanel) menu(activity).getCurrentToolPanel();
    assertTrue(panel.isAttached());
    AdjustOption brightness = null;
    for (Object option : ((ItemAdapter) panel.optionList.getAdapter()).getDataSource()) {
      if (option instanceof AdjustOption && ((AdjustOption) option).getId() == AdjustmentToolPanel.MODE_BRIGHTNESS) {
        brightness = (AdjustOption) option;
      }
    }
    tap(panel.optionList, brightness);
    // Calls the panel's slider listener directly with 0.5, as a drag would; the tests then read
    // brightness 0.5.
    panel.onValueChanging(panel.seekSlider, 0.5f);
    settle();
    return panel;
  }

  private static ArrayList<String> stack(EditorActivity activity) {
    ArrayList<String> ids = new ArrayList<>();
    // The ids follow the stack's order, main menu first.
    for (UiStateMenu.ToolStackEntry entry : menu(activity).getToolStack()) ids.add(entry.panelData.getId());
    return ids;
  }

  @Test
  public void theMainMenuListsTheRegisteredToolsAndShowsThem() {
    EditorActivity activity = start();
    assertEquals("[imgly_tool_mainmenu]", stack(activity).toString());
    MenuToolPanel mainMenu = (MenuToolPanel) menu(activity).getCurrentToolPanel();
    assertTrue(mainMenu.isAttached());

    ArrayList<String> tools = new ArrayList<>();
    for (ToolItem item : mainMenu.getTools()) tools.add(item.getId() + "=" + item.getName());
    // every top-level tool the program registers, in the menu's order, named by their titles; the
    // tools' option and colour panels are opened from their tools, and a photo editor lists no
    // video tool
    assertEquals("[imgly_tool_transform=Transform, imgly_tool_filter=Filter, imgly_tool_adjustment=Adjust,"
        + " imgly_tool_focus=Focus, imgly_tool_sticker_selection=Stickers, imgly_tool_text=Text,"
        + " imgly_tool_text_design=Text design, imgly_tool_overlay=Overlay, imgly_tool_frame=Frame,"
        + " imgly_tool_brush=Brush]", tools.toString());
    // The list shows exactly the tools the panel names, no more.
    assertEquals(tools.size(), mainMenu.listView.getAdapter().getItemCount());
  }

  @Test
  public void choosingAToolOpensItsPanelAndCancelLeavesItWithoutItsChange() {
    EditorActivity activity = start();
    ColorAdjustmentSettings colors = activity.getStateHandler().getStateModel(ColorAdjustmentSettings.class);
    AdjustmentToolPanel panel = openAdjustmentAndBrighten(activity);
    assertEquals("[imgly_tool_mainmenu, imgly_tool_adjustment]", stack(activity).toString());
    assertEquals(0.5f, colors.getBrightness(), 0f);
    // The title bar shows the tool's title on top.
    ViewGroup titles = activity.findViewById(R.id.title_container);
    assertEquals("Adjust", ((TextView) titles.getChildAt(0)).getText().toString());

    // Cancel pops the adjustment panel and puts the brightness back to 0.
    activity.findViewById(R.id.imgly_cancel_button).performClick();
    settle();
    assertEquals("[imgly_tool_mainmenu]", stack(activity).toString());
    assertFalse(panel.isAttached());
    assertEquals(0f, colors.getBrightness(), 0f);
  }

  @Test
  public void acceptKeepsThePanelsChange() {
    EditorActivity activity = start();
    ColorAdjustmentSettings colors = activity.getStateHandler().getStateModel(ColorAdjustmentSettings.class);
    openAdjustmentAndBrighten(activity);

    // Accept pops the panel but keeps the brightness at 0.5.
    activity.findViewById(R.id.imgly_accept_button).performClick();
    settle();
    assertEquals("[imgly_tool_mainmenu]", stack(activity).toString());
    assertEquals(0.5f, colors.getBrightness(), 0f);
  }

  @Test
  public void cancelAtTheMainMenuClosesTheEditorWithACanceledResult() {
    EditorActivity activity = start();
    activity.findViewById(R.id.imgly_cancel_button).performClick();
    settle();

    assertTrue(activity.isFinishing());
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    EditorSDKResult result = new EditorSDKResult(shadow.getResultIntent());
    assertSame(EditorSDKResult.Status.CANCELED, result.getStatus());
  }

  @Test
  public void saveWithoutAChangeFinishesWithTheSourceAndNoExport() {
    File output = new File(folder.getRoot(), "unused.png");
    // The source path names no file. With no change made, the editor finishes with the source URI
    // and writes nothing to the output path.
    EditorActivity activity = start(new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class)
        .setSourcePath("/photos/photo.jpg").setOutputPath(output.getPath()));
    activity.findViewById(R.id.imgly_accept_button).performClick();
    settle();

    assertTrue(activity.isFinishing());
    EditorSDKResult result = new EditorSDKResult(shadowOf(activity).getResultIntent());
    assertSame(EditorSDKResult.Status.DONE_WITHOUT_EXPORT, result.getStatus());
    assertEquals(Uri.fromFile(new File("/photos/photo.jpg")), result.getResultUri());
    assertFalse(output.exists());
  }

  @Test
  @Config(shadows = ShadowCutPngBitmapFactory.class)
  public void saveWritesTheEditedPhotoToTheOutputPathAndFinishesWithIt() throws Exception {
    File source = folder.newFile("photo.png");
    Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
    // An opaque 160 x 120 picture to edit.
    bitmap.eraseColor(0xFF336699);
    try (FileOutputStream out = new FileOutputStream(source)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    File output = new File(folder.getRoot(), "edited.png");
    EditorActivity activity = start(new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class)
        .setSourcePath(source.getPath()).setOutputPath(output.getPath()));
    openAdjustmentAndBrighten(activity);
    // The first accept only closes the adjustment panel and returns to the main menu.
    activity.findViewById(R.id.imgly_accept_button).performClick();
    settle();
    // at the main menu the accept button saves
    activity.findViewById(R.id.imgly_accept_button).performClick();
    // Up to 1000 rounds of 10 ms each, about 10 s, with idle() running every task due in each
    // round.
    for (int wait = 0; !activity.isFinishing(); wait++) {
      if (wait > 1000) fail("the export does not end");
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    EditorSDKResult result = new EditorSDKResult(shadow.getResultIntent());
    assertSame(EditorSDKResult.Status.EXPORT_DONE, result.getStatus());
    assertEquals(Uri.fromFile(output), result.getResultUri());
    assertEquals(Uri.fromFile(source), result.getSourceUri());
    BitmapFactory.Options image = new BitmapFactory.Options();
    assertNotNull(BitmapFactory.decodeFile(output.getPath(), image));
    // The output keeps the source's 160 x 120 size.
    assertEquals(160, image.outWidth);
    assertEquals(120, image.outHeight);
  }
}
