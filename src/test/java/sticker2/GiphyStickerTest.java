package sticker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.sdkcore.ProductType;
import giphyapi.GiphyStandInServer;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.giphy.model.state.GiphySettings;
import ly.img.android.pesdk.giphy.panels.items.GiphyStickerCategoryItem;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import resources.R;

/**
 * The Giphy category of the sticker tool in the started editor, against the local stand-in of the
 * sticker service: 70 stickers rated g, every second one a cat, and one cat rated r.
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyStickerTest {

  private static GiphyStandInServer server;
  private ActivityController<EditorActivity> editor;
  private View giphyView;

  @BeforeClass
  public static void startServer() throws Exception {
    // One 8×8 black GIF in a temporary directory serves as the image of all 71 stickers.
    File image = Files.createTempDirectory("giphy").resolve("sticker.gif").toFile();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", image);
    List<GiphyStandInServer.Sticker> stickers = new ArrayList<>();
    for (int i = 0; i < 70; i++) {
      // Even i gives "happy cat i" and odd i gives "dog i", with id "s" + i, so 35 titles hold cat
      // and s3 is dog 3.
      stickers.add(new GiphyStandInServer.Sticker("s" + i, (i % 2 == 0 ? "happy cat " : "dog ") + i, "g", image));
    }
    // The trending count of 70 and the cat count of 35 hold only if this r-rated sticker stays out
    // of the rating=g results.
    stickers.add(new GiphyStandInServer.Sticker("rude", "rude cat", "r", image));
    server = new GiphyStandInServer("test-key", stickers);
    System.setProperty("giphy.baseUrl", server.getBaseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  /** Starts the editor with the API key (none if null) and opens the Giphy category of the sticker tool. */
  private void openGiphy(String apiKey) {
    SettingsList settings = new SettingsList(ProductType.PESDK);
    settings.getSettingsModel(GiphySettings.class).setApiKey(apiKey);
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    intent.setSettingsList(settings);
    // setup drives the activity through create, start, resume and visible, and idle then runs what
    // those steps posted.
    editor = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    idle();
    UiStateMenu menu = editor.get().getStateHandler().getStateModel(UiStateMenu.class);
    MenuToolPanel mainMenu = (MenuToolPanel) menu.getCurrentToolPanel();
    // Uses the adapter index as the child index, which works only while the list is unscrolled and
    // the row is laid out.
    for (DataSourceInterface item : ((ItemAdapter) mainMenu.listView.getAdapter()).getDataSource()) {
      if (((ToolItem) item).getId().equals(StickerToolPanel.TOOL_ID)) {
        tap(mainMenu.listView.getChildAt(((ItemAdapter) mainMenu.listView.getAdapter()).indexOf(item)));
      }
    }
    StickerToolPanel panel = (StickerToolPanel) menu.getCurrentToolPanel();
    ItemAdapter categories = panel.categoryAdapter;
    for (DataSourceInterface item : categories.getDataSource()) {
      if (item instanceof GiphyStickerCategoryItem) {
        tap(panel.categoryListView.getChildAt(categories.indexOf(item)));
      }
    }
    // getRootView widens later lookups, such as those for the search field and the empty-state
    // views, to the whole view tree around the list.
    giphyView = panel.customStickerContainer.findViewById(R.id.giphy_sticker_list).getRootView();
  }

  @After
  public void closeEditor() {
    editor.get().finish();
    // Destroying runs FragmentActivity.onDestroy, which removes the fragments and cancels their
    // coroutine scopes before the next test.
    editor.pause().stop().destroy();
  }

  private static void idle() {
    // Moves the main looper's clock 100 ms ahead and runs what falls due, such as posted fragment
    // commits.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static void tap(View view) {
    view.performClick();
    idle();
  }

  /** Runs the main thread until the condition holds, for ten seconds at most. */
  private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    // 500 rounds of 20 ms make ten seconds; sleeping gives other threads time, and idle runs what
    // they post.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      idle();
    }
    assertTrue(what, condition.getAsBoolean());
  }

  private RecyclerView grid() {
    return giphyView.findViewById(R.id.giphy_sticker_list);
  }

  private List<String> shownTitles() {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < grid().getChildCount(); i++) {
      titles.add(String.valueOf(grid().getChildAt(i).getContentDescription()));
    }
    return titles;
  }

  private List<String> serviceRequests() {
    List<String> requests = new ArrayList<>();
    for (String request : server.getRequests()) {
      if (request.startsWith("/v1/")) {
        requests.add(request);
      }
    }
    return requests;
  }

  @Test
  public void trendingShowsTheFirstPagesThenLoadsTheNext() throws Exception {
    // The server's log is shared by every test, so this baseline leaves earlier tests' requests
    // out.
    int before = serviceRequests().size();
    openGiphy("test-key");
    waitFor("all 70 stickers rated g are shown", () -> grid().getChildCount() == 70);
    assertEquals("happy cat 0", shownTitles().get(0));
    assertEquals("dog 69", shownTitles().get(69));
    List<String> requests = serviceRequests().subList(before, serviceRequests().size());
    // Offset 0 with limit 60 is a first load of three pages of 20, and the next request asks for
    // one page of 20 from offset 60.
    assertTrue(requests.get(0), requests.get(0).startsWith("/v1/stickers/trending?offset=0&limit=60&rating=g"));
    assertTrue(requests.get(1), requests.get(1).startsWith("/v1/stickers/trending?offset=60&limit=20&rating=g"));
  }

  @Test
  public void searchShowsOnlyMatchesAndAnEmptyResultShowsTheNoResultsText() throws Exception {
    openGiphy("test-key");
    EditText search = giphyView.findViewById(R.id.search_input);
    // No submit is needed, so setting the text alone must start the search; 35 is the number of
    // even i from 0 to 68.
    search.setText("cat");
    waitFor("the 35 cats rated g are shown", () -> grid().getChildCount() == 35);
    for (String title : shownTitles()) {
      assertTrue(title, title.startsWith("happy cat"));
    }
    View empty = giphyView.findViewById(R.id.empty_state_layout);
    assertEquals(View.GONE, empty.getVisibility());

    search.setText("zebra");
    waitFor("the no-results text shows", () -> empty.getVisibility() == View.VISIBLE);
    assertEquals(0, grid().getChildCount());
    // The query is filled into the giphy_no_results string, so the text must name zebra.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.giphy_no_results, "zebra"),
        ((TextView) giphyView.findViewById(R.id.empty_state_text)).getText().toString());
  }

  @Test
  public void noApiKeyShowsTheMissingKeyTextAndMakesNoCall() throws Exception {
    int before = serviceRequests().size();
    openGiphy(null);
    // Nothing is awaited, so a 200 ms pause and an idle let any stray call reach the server before
    // the count is checked.
    Thread.sleep(200);
    idle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.giphy_api_key_missing), ShadowToast.getTextOfLatestToast());
    assertEquals(before, serviceRequests().size());
    assertEquals(0, grid().getChildCount());
  }

  @Test
  public void aChosenStickerIsAddedAsALayer() throws Exception {
    openGiphy("test-key");
    waitFor("stickers are shown", () -> grid().getChildCount() > 3);
    // Child 3 is the fourth sticker in trending order, s3, so its layer id is expected as
    // giphy_s3.
    tap(grid().getChildAt(3));
    LayerListSettings layers = editor.get().getStateHandler().getStateModel(LayerListSettings.class);
    waitFor("the sticker is added", () -> layers.getSelectedLayer() instanceof ImageStickerLayerSettings);
    ImageStickerLayerSettings layer = (ImageStickerLayerSettings) layers.getSelectedLayer();
    assertEquals("giphy_s3", layer.getStickerConfigValue().getId());
  }
}
