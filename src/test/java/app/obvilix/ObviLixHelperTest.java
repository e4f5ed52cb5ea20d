/*
 * Lays out one sentence with ObviLixHelper using a design and a seed, draws it onto a Robolectric
 * canvas and reads the drawn strings back from the canvas shadow. Each layout call replaces what
 * the next draw shows, so the test switches designs on a single helper. It checks that the words
 * survive the layout, that the two designs differ, and that a repeated seed gives the same result.
 */
package app.obvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocks;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixCelebrate;

@RunWith(RobolectricTestRunner.class)
public class ObviLixHelperTest {

    private StateHandler stateHandler;

    @Before
    public void startEditor() {
        // SdkContext is initialized before the StateHandler is constructed, in the same order used
        // by the other editor tests here.
        SdkContext.initialize(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
    }

    private static final String TEXT = "every day is a good day to start";

    /** The texts the design draws, in order, each checked to be drawn in the given colour. */
    private static List<String> draw(ObviLixHelper helper, int color) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // A fresh 200×200 canvas on each call keeps the text history of earlier draws out of the
        // result.
        helper.draw(canvas, 200f, color, false);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent event = shadow.getDrawnTextEvent(i);
            // Every drawn text must use the colour passed to draw, so any text drawn in another
            // paint colour fails here.
            assertEquals(color, event.paint.getColor());
            texts.add(event.text);
        }
        return texts;
    }

    @Test
    public void aTextDesignLaysOutTheTextAndChangesLayoutAndColour() {
        ObviLixHelper helper = new ObviLixHelper(stateHandler);
        // Seed 42 is reused below to show that the same seed and text reproduce the same layout.
        helper.layout(new ObviLixBlocks(), TEXT, 42L);
        assertTrue(helper.isLaidOut());

        // Blocks sets the text upper-cased, its words in order over its rows.
        List<String> blocks = draw(helper, Color.RED);
        assertTrue(blocks.size() > 1);
        // Joining the rows with single spaces must give back the whole upper-cased sentence, so no
        // word is dropped, split or reordered across rows.
        assertEquals(TEXT.toUpperCase(Locale.ROOT), String.join(" ", blocks));

        // Another layout for the same text: Celebrate lower-cases the rows set in its first font.
        helper.layout(new ObviLixCelebrate(), TEXT, 42L);
        List<String> celebrate = draw(helper, Color.BLUE);
        assertNotEquals(blocks, celebrate);
        assertEquals(TEXT, String.join(" ", celebrate).toLowerCase(Locale.ROOT));
        // Rows alternate in case: even rows must already equal their lower-cased form, and odd
        // rows their upper-cased form.
        for (int row = 0; row < celebrate.size(); row++) {
            String expected = row % 2 == 0 ? celebrate.get(row).toLowerCase(Locale.ROOT) : celebrate.get(row).toUpperCase(Locale.ROOT);
            assertEquals(expected, celebrate.get(row));
        }

        // The same seed lays the same text out alike.
        helper.layout(new ObviLixBlocks(), TEXT, 42L);
        // Switching back to Blocks with the same seed must reproduce the first draw's rows
        // exactly, though the text colour changes.
        assertEquals(blocks, draw(helper, Color.GREEN));
    }
}
