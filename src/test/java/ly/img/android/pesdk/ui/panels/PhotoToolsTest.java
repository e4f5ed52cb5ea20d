package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assets.ColorFilterAssets;
import app.assets.FilterToolRegistration;
import app.sdkcore.ProductType;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {

  private EditorActivity start() {
    FilterToolRegistration.configure(null);
    SettingsList settings = new SettingsList(ProductType.PESDK);
    ColorFilterAssets.addColorFilterAssets(settings);
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    intent.setSettingsList(settings);
    EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void filter() {
    EditorActivity activity = start();
    UiStateMenu menu = activity.getStateHandler().getStateModel(UiStateMenu.class);
    MenuToolPanel mainMenu = (MenuToolPanel) menu.getCurrentToolPanel();
    System.out.println("tools " + mainMenu.getTools());
    menu.pushToolById("imgly_tool_filter");
    shadowOf(Looper.getMainLooper()).idle();
    FilterToolPanel panel = (FilterToolPanel) menu.getCurrentToolPanel();
    System.out.println("attached " + panel.isAttached() + " " + panel.adapter.getItemCount());
    FilterItem item = null;
    for (AbstractIdItem i : ((java.util.List<AbstractIdItem>) panel.adapter.getDataSource())) {
      System.out.println(" item " + i.getClass().getSimpleName() + " " + i.getId());
    }
    panel.listView.getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("count after folder " + panel.adapter.getItemCount() + " children " + panel.listView.getChildCount());
    panel.listView.getChildAt(3).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    FilterSettings fs = activity.getStateHandler().getStateModel(FilterSettings.class);
    System.out.println("filter " + fs.getFilterAsset().getId());
    ly.img.android.pesdk.backend.views.EditorPreview preview = activity.findViewById(ly.img.android.R.id.imgly_editor_preview);
    try { java.lang.reflect.Field f = ly.img.android.pesdk.backend.views.GlGround.class.getDeclaredField("roxOperator"); f.setAccessible(true); System.out.println("chain " + f.get(preview)); } catch (Exception e) { throw new RuntimeException(e); }
    menu.onCancelClicked();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("after cancel " + fs.getFilterAsset().getId());
  }
}
