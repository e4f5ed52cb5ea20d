package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsListParcelTest {

    private static SettingsList roundTrip(SettingsList list) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(list, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(SettingsList.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void settingsListSurvivesAParcelRoundTrip() {
        SettingsList list = new SettingsList(ProductType.VESDK);
        list.setSaveUriPermissions(true);
        list.getSettingsModel(CanvasSettings.class).setAutoSelectSprites(false);
        list.getSettingsModel(LoadSettings.class).setSource(Uri.parse("file:///tmp/a.jpg"));

        SettingsList copy = roundTrip(list);

        assertEquals(ProductType.VESDK, copy.getFeatureMap());
        assertTrue(copy.isSaveUriPermissions());
        assertFalse(copy.getSettingsModel(CanvasSettings.class).getAutoSelectSprites());
        assertEquals(Uri.parse("file:///tmp/a.jpg"), copy.getSettingsModel(LoadSettings.class).getSource());
        assertNotSame(list.getSettingsModel(CanvasSettings.class), copy.getSettingsModel(CanvasSettings.class));
    }

    @Test
    public void stateHandlerTakesOverTheSettingsAndSavesThemWithItsHistory() {
        SettingsList list = new SettingsList(ProductType.PESDK);
        CanvasSettings canvas = list.getSettingsModel(CanvasSettings.class);
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), list);
        assertSame(canvas, stateHandler.getStateModel(CanvasSettings.class));
        assertSame(stateHandler, canvas.getStateHandler());

        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        history.saveLevel(0, CanvasSettings.class);
        canvas.setAutoSelectSprites(false);
        history.saveLevel(0, CanvasSettings.class);

        SettingsList saved = roundTrip(stateHandler.getSettingsList());
        StateHandler restored = new StateHandler(RuntimeEnvironment.getApplication(), saved);
        assertFalse(restored.getStateModel(CanvasSettings.class).getAutoSelectSprites());

        HistoryState restoredHistory = restored.getStateModel(HistoryState.class);
        assertTrue(restoredHistory.isRestored());
        restoredHistory.undo(0);
        assertTrue(restored.getStateModel(CanvasSettings.class).getAutoSelectSprites());
    }
}
