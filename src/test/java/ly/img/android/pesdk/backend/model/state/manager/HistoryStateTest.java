package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;

@RunWith(RobolectricTestRunner.class)
public class HistoryStateTest {

    private final StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
    private final HistoryState history = stateHandler.getStateModel(HistoryState.class);
    private final CanvasSettings canvas = stateHandler.getStateModel(CanvasSettings.class);

    /** The steps a tool panel takes: undoLocalState is updateLevel + undo, redoLocalState is redo. */
    @Test
    public void undoAndRedoRestoreASetting() {
        history.saveLevel(0, CanvasSettings.class);
        canvas.setAutoSelectSprites(false);
        history.saveLevel(0, CanvasSettings.class);
        assertTrue(history.canUndo(0));

        history.updateLevel(0, CanvasSettings.class);
        history.undo(0);
        assertTrue(canvas.getAutoSelectSprites());
        assertTrue(history.canRedo(0));

        history.redo(0);
        assertFalse(canvas.getAutoSelectSprites());
        assertFalse(history.canRedo(0));
    }

    @Test
    public void discardedLevelFallsBackToTheValuesBeforeIt() {
        HistoryState.HistoryManager manager = history.newManager(1, CanvasSettings.class).startLevel();
        canvas.setMoveSpritesWithoutSelection(true);
        manager.saveLevelState();
        canvas.setMoveSpritesWithoutSelection(false);
        canvas.setMoveSpritesWithoutSelection(true);

        manager.discardCurrentLevel();
        assertFalse(canvas.getMoveSpritesWithoutSelection());
    }

    @Test
    public void equalSnapshotIsNotSavedTwice() {
        history.saveLevel(0, CanvasSettings.class);
        history.saveLevel(0, CanvasSettings.class);
        assertFalse(history.canRedo(0));
        history.updateLevel(0, CanvasSettings.class);
        history.undo(0);
        // only the base snapshot is below: nothing was recorded there, the value stays
        assertTrue(canvas.getAutoSelectSprites());
    }
}
