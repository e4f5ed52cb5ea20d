/*
 * Checks resources that the code looks up by id, inside a themed Robolectric context. Layouts must
 * contain the views their holders fetch, strings must accept the argument types callers pass, art
 * must decode, fonts must load and theme attributes must resolve. The popup test routes the
 * prompt's and the error popup's callbacks into one list, which checks both the order and the
 * values reported.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.binding.PromptView;
import app.sdkcore.DrawableIds;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import ly.img.android.pesdk.ui.widgets.ErrorPopupView;
import ly.img.android.R;
import obvilix.ObviLixStrings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources the code names: layouts hold the views looked up, texts format, art decodes, the theme answers. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  /**
   * A theme wrapper, so attributes referenced by layouts and drawables resolve when inflated here.
   */
  private final Context context =
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), ResourceIds.Style.theme);
  private final Resources res = context.getResources();

  private View inflate(int layout) {
    // Passing a parent supplies layout params, and attachToRoot false returns the layout's own
    // root view.
    return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
  }

  @Test
  public void promptAndErrorPopupShowTheirTextsAndReportTheirButtons() {
    FrameLayout root = new FrameLayout(context);
    List<Boolean> results = new ArrayList<>();
    // The Kotlin callback must return Unit, hence Unit.INSTANCE from the Java lambda.
    PromptView prompt = new PromptView(context).setListenerCallback(result -> {
      results.add(result);
      return Unit.INSTANCE;
    });
    prompt.show(root, "Unlock?", "Needs a licence.", "Yes", "No");
    assertEquals("Needs a licence.", ((TextView) root.findViewById(ResourceIds.Id.MESSAGE)).getText().toString());
    assertEquals("No", ((TextView) root.findViewById(ResourceIds.Id.NEGATIVE_BUTTON)).getText().toString());
    // Cancel is expected to report false; the error popup's OK below reports true.
    root.findViewById(ResourceIds.Id.CANCEL_BUTTON).performClick();
    ErrorPopupView error = new ErrorPopupView(context).setListenerFunction(confirm -> {
      results.add(confirm);
      return Unit.INSTANCE;
    });
    error.show("Export failed", "No space left.", root);
    assertEquals("No space left.", ((TextView) root.findViewById(widgets.R.id.content)).getText().toString());
    root.findViewById(widgets.R.id.buttonOk).performClick();
    assertEquals(Arrays.asList(false, true), results);
    // Both popups must remove themselves from the root once a button is clicked.
    assertEquals(0, root.getChildCount());
  }

  @Test
  public void itemLayoutsHoldTheViewsTheirHoldersLookUp() {
    View color = inflate(ResourceIds.Layout.colorItem);
    assertNotNull(color.findViewById(ObviLixStrings.Id.colorView));
    assertTrue(color.findViewById(ResourceIds.Id.label) instanceof TextView);
    View holder = color.findViewById(ObviLixStrings.Id.contentHolder);
    holder.setSelected(true);
    // getCurrent returns the selector's drawable for the current state, which is expected to be a
    // ColorDrawable in both states.
    int selected = ((ColorDrawable) holder.getBackground().getCurrent()).getColor();
    holder.setSelected(false);
    assertNotEquals("a selected item looks different", selected,
        ((ColorDrawable) holder.getBackground().getCurrent()).getColor());
  }

  @Test
  public void textsFormatWithTheArgumentsTheCodePasses() {
    // The arguments have the types the callers pass. A mismatch with a format conversion throws
    // IllegalFormatConversionException, which this test would surface.
    assertEquals("1:05.3", res.getString(uiresources.R.string.trim_slider_time_format, 1L, 5L, 3));
    assertEquals("2:07", res.getString(audio.AudioStrings.Texts.durationFormat, 2L, 7L));
    assertEquals("45%", res.getString(filter.FilterStrings.Texts.intensityValue, 45));
    assertEquals("Exporting… 45.6%", res.getString(resources.R.string.imgly_generic_exporting_template, "45.6%"));
    assertEquals("White", res.getString(ResourceIds.Strings.white));
  }

  @Test
  public void artDecodesToBitmaps() {
    Bitmap image = BitmapFactory.decodeResource(res, DrawableIds.drawable.default_image);
    assertEquals(256, image.getWidth());
    Bitmap undo = BitmapFactory.decodeResource(res, ResourceIds.Drawable2.iconUndo);
    Bitmap redo = BitmapFactory.decodeResource(res, ResourceIds.Drawable2.iconRedo);
    // Pixel (8, 32) is compared to show that the undo and redo icons decode to different art.
    assertNotEquals("two icons tell apart", undo.getPixel(8, 32), redo.getPixel(8, 32));
    Drawable selector = res.getDrawable(R.drawable.imgly_item_background, context.getTheme());
    assertNotNull(selector);
  }

  @Test
  public void fontsNamedByTheFontAssetsLoad() throws Exception {
    String[] fonts = context.getAssets().list("fonts");
    // Exactly 44 files in assets/fonts, so adding or removing a font changes this count.
    assertEquals(44, fonts.length);
    for (String font : fonts) {
      // The file name is the failure message, so a font that fails to load is named in the report.
      assertNotNull(font, Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
    }
  }

  @Test
  public void themeAnswersTheColoursTheViewsRead() {
    TypedArray a = context.obtainStyledAttributes(ResourceIds.Style.theme,
        new int[] {ResourceIds.Attr.foregroundColor, app.sdkcore.R.attr.backgroundColor});
    // Values come back in the order of the attribute array: index 0 must be opaque white, and
    // index 1 must equal the library's background colour resource.
    assertEquals(0xFFFFFFFF, a.getColor(0, 0));
    assertEquals(res.getColor(R.color.imgly_background, null), a.getColor(1, 0));
    // TypedArray instances are pooled and must be recycled after use.
    a.recycle();
  }
}
