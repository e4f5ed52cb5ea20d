package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

  private EditorActivity start() {
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void theMainMenuListsTheRegisteredTools() {
    EditorActivity activity = start();
    UiStateMenu menuState = activity.getStateHandler().getStateModel(UiStateMenu.class);
    assertEquals("imgly_tool_mainmenu", menuState.getCurrentPanelData().getId());
    System.out.println(menuState.getToolStack().size() + " attached=" + menuState.getCurrentToolPanel().isAttached());
  }
}
