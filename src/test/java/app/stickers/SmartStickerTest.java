/*
 * Draws the clock, date, day and weather stickers onto Robolectric canvases and checks the drawn
 * texts and the hand path against the current time or the reported temperature. Each sticker gets
 * an editor context that carries its own StateHandler. Time checks accept the value read either
 * before or after drawing. The weather test sets a system property that the @After method clears.
 */
package app.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import app.state2.StateHandlerProvider;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.smart.WeatherProvider;

@RunWith(RobolectricTestRunner.class)
public class SmartStickerTest {

    private EditorContext context;

    @Before
    public void startEditor() {
        SdkContext.initialize(RuntimeEnvironment.getApplication());
        // A fresh context, and so a fresh StateHandler, for every test.
        context = new EditorContext(RuntimeEnvironment.getApplication());
    }

    /** The editor's context, through which a sticker finds the editor's state. */
    static class EditorContext extends ContextWrapper implements StateHandlerProvider {
        private final StateHandler stateHandler;

        EditorContext(Context base) {
            super(base);
            // The wrapper itself is the handler's context, so state models created by the handler
            // see the same context as the stickers.
            stateHandler = new StateHandler(this, new SettingsList(ProductType.PESDK));
        }

        @Override
        public StateHandler getStateHandler() {
            return stateHandler;
        }
    }

    private static ShadowCanvas drawn(CanvasDecoderDrawable sticker) {
        // Draws on a new 100×100 bitmap, so the shadow's history holds only this sticker's calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * Joins the drawn texts with '|' after each, so one text "24°C" gives "24°C|" and a canvas
     * with no text gives "".
     */
    private static String texts(ShadowCanvas canvas) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.append(canvas.getDrawnTextEvent(i).text).append('|');
        }
        return texts.toString();
    }

    @Test
    public void clockAndDateStickersDrawTheTimeAndDateTheyRead() {
        // Matches the device's 12- or 24-hour setting, the same choice expected of the digital
        // clock.
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm";
        Date before = new Date();
        ShadowCanvas digital = drawn(new DigitalClockBlackSticker(context));
        ShadowCanvas date = drawn(new DateTextSticker(context));
        ShadowCanvas day = drawn(new DayNameTextSticker(context));
        ShadowCanvas analog = drawn(new ClockBlackSticker(context));
        Date after = new Date();
        // A minute may turn while the stickers are made; they read the time once each.
        assertTrue(texts(digital).startsWith(format(pattern, before) + "|") || texts(digital).startsWith(format(pattern, after) + "|"));
        String longDate = DateFormat.getDateInstance(DateFormat.LONG).format(after);
        assertTrue(texts(date).equals(DateFormat.getDateInstance(DateFormat.LONG).format(before) + "|") || texts(date).equals(longDate + "|"));
        assertTrue(texts(day).equals(format("EEEE", before) + "|") || texts(day).equals(format("EEEE", after) + "|"));

        // The analog clock's hands, from the hour hand's tip through the centre to the minute's.
        List<ShadowPath.Point> hands = shadowOf(analog.getDrawnPath(0)).getPoints();
        // Three points: the hour hand's tip, the centre, then the minute hand's tip.
        assertEquals(3, hands.size());
        assertTrue(handsShow(hands, before) || handsShow(hands, after));
    }

    /** Whether the hands point at the hour and minute of [time]. */
    private static boolean handsShow(List<ShadowPath.Point> hands, Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // Calendar.HOUR runs 0..11 at 30° per hour, and minutes take 6° each. At 3:15 the hour tip
        // is expected at (777, 512) and the minute tip at (867, 512); the hour hand does not move
        // with the minutes.
        return pointsAt(hands.get(0), calendar.get(Calendar.HOUR) * 30.0, 265.0)
                && pointsAt(hands.get(2), calendar.get(Calendar.MINUTE) * 6.0, 355.0);
    }

    private static String format(String pattern, Date time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /** Whether a hand of [length] is turned [degrees] clockwise from twelve about (512, 512). */
    private static boolean pointsAt(ShadowPath.Point tip, double degrees, double length) {
        double radians = Math.toRadians(degrees);
        // Screen y grows downward, so the cosine is subtracted; each coordinate must fall within
        // 0.5 px.
        return Math.abs(512 + length * Math.sin(radians) - tip.getX()) < 0.5
                && Math.abs(512 - length * Math.cos(radians) - tip.getY()) < 0.5;
    }

    @After
    public void clearWeather() {
        // Clears the property so a later test starts with no temperature set.
        System.clearProperty("weather.temperature");
    }

    @Test
    public void aWeatherStickerShowsTheTemperatureItsProviderReports() throws InterruptedException {
        SmartStickerConfig config = context.getStateHandler().getStateModel(SmartStickerConfig.class);
        // Before the weather service knows a temperature the sticker shows none and starts the
        // provider.
        assertEquals("--°C|", texts(drawn(new WeatherStickerLeft(context))));

        // The test expects the provider to report 23.6, which the sticker shows rounded as 24°C.
        System.setProperty("weather.temperature", "23.6");
        config.startWeatherProvider();
        WeatherProvider provider = config.getWeatherProvider();
        // Polls for up to 500 × 10 ms = 5 s. A timeout is not asserted here and shows up as the
        // next assertion failing.
        for (int wait = 0; provider.getTemperature() == null && wait < 500; wait++) {
            Thread.sleep(10);
        }
        assertEquals("24°C|", texts(drawn(new WeatherStickerLeft(context))));
        // The Top variant must show the same text as the Left one.
        assertEquals("24°C|", texts(drawn(new WeatherStickerTop(context))));
    }
}
