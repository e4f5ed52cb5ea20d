/*
 * Runs the editor under Robolectric with native graphics and prints what it finds, checking
 * nothing. It builds the launch intent, points it at the photo from the system property when one
 * is given, and brings the activity up. It pumps the main looper until the load reports a source
 * type, then reads the UiStateMenu state model to print the tool stack and the main menu's tools.
 * Last, it draws the window's decor view into a bitmap, writes it as PNG and tears the activity
 * down through the controller.
 */
package ly.img.android.pesdk.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.item.ToolItem;

/**
 * The host's part: start the editor on the photo given as -Dphoto, let it settle, print the tool
 * stack and the main menu, and write the screen to -Dscreen (target/editor-screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorExample {
  @Test
  public void run() throws Exception {
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    String photo = System.getProperty("photo");
    if (photo != null) intent.setSourcePath(new File(photo).getAbsolutePath());
    // setup() takes the activity through create, start, resume and visible, so its views and state
    // handler exist when control returns.
    ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    EditorActivity activity = controller.get();
    LoadState loadState = activity.getStateHandler().getStateModel(LoadState.class);
    // Waits at most 500 rounds of 10 ms, about five seconds, for the source state to leave
    // UNKNOWN. The sleep gives background loading real time, and idle() runs what it posted to the
    // main thread. Without a photo the loop is skipped.
    for (int wait = 0; photo != null && loadState.getSourceState() == LoadState.SourceType.UNKNOWN && wait < 500; wait++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // One more simulated second lets delayed main-thread work finish before the menus and the
    // screen are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    System.out.println("photo: " + photo + " (" + loadState.getSourceState() + ")");
    UiStateMenu menuState = activity.getStateHandler().getStateModel(UiStateMenu.class);
    for (UiStateMenu.ToolStackEntry entry : menuState.getToolStack()) {
      System.out.println("tool stack: " + entry.panelData.getId() + " (" + entry.toolPanel + ")");
    }
    // The cast assumes the main menu is the current panel; any other panel would throw
    // ClassCastException here.
    for (ToolItem item : ((MenuToolPanel) menuState.getCurrentToolPanel()).getTools()) {
      System.out.println("main menu: " + item.getId() + " \"" + item.getName() + "\"");
    }

    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // A relative path resolves against the working directory, so the default lands in target/ of
    // the directory the test runs from.
    File out = new File(System.getProperty("screen", "target/editor-screen.png")).getAbsoluteFile();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("screen: " + out + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    System.out.println("without a GPU the preview draws nothing: the photo's place under the title bar"
        + " stays black; the title bar, the buttons and the panels are drawn");
    activity.finish();
    controller.pause().stop().destroy();
  }
}
