package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;

@RunWith(RobolectricTestRunner.class)
public class StateDispatchTest {

    private final StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));

    @Test
    public void newSourceResetsTheHistoryOnTheMainThread() {
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        CanvasSettings canvas = stateHandler.getStateModel(CanvasSettings.class);
        history.saveLevel(0, CanvasSettings.class);
        canvas.setAutoSelectSprites(false);
        history.saveLevel(0, CanvasSettings.class);
        assertEquals(3, history.levels.get(0).size());

        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.parse("file:///tmp/a.jpg"));
        // HistoryStateCalls names the main thread for LoadSettings.SOURCE: posted, not yet run
        assertEquals(3, history.levels.get(0).size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.levels.get(0).size());
    }

    @Test
    public void objectRegisteredLaterReplaysOnlyTheEventsAlreadySeen() {
        HistoryState before = new HistoryState();
        stateHandler.register(before);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, before.currentIndices.size());

        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.parse("file:///tmp/a.jpg"));
        HistoryState after = new HistoryState();
        stateHandler.register(after);
        shadowOf(Looper.getMainLooper()).idle();
        // reset() ran for the replayed LoadSettings.SOURCE
        assertEquals(1, after.currentIndices.size());
    }

    @Test
    public void aReleasedHandlerLeavesItsModelsUnbound() {
        CanvasSettings canvas = stateHandler.getStateModel(CanvasSettings.class);
        stateHandler.release();
        assertFalse(canvas.isBound());
    }
}
