package fp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import events.CallRegistry;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

/**
 * The event tables of every class that handles events, by class, collected from the handler maps.
 * ImglyEventDispatcher looks each registered object's classes up here.
 */
public class EventAccessorRegistry {

    public static final HashMap<Class<?>, CallRegistry> eventAccessors = new HashMap<>();

    /**
     * The handler maps; each holds a static map cyviRia from class to table.
     */
    private static final String[] HANDLER_MAPS = {
            "cyviria.AdjustmentHandlers",
            "cyviria.AudioCompositionHandlers",
            "cyviria.AudioCyviRia",
            "cyviria.BackgroundRemoveHandlers",
            "cyviria.BlendHandlers",
            "cyviria.ColorHandlers",
            "cyviria.EffectHandlers",
            "cyviria.FilterHandlers",
            "cyviria.FocusHandlers",
            "cyviria.FrameHandlers",
            "cyviria.FrameSettingsHandlers",
            "cyviria.ImageFilterHandlers",
            "cyviria.MiscHandlers",
            "cyviria.ObviLixHandlers",
            "cyviria.OperatorHandlers",
            "cyviria.OverlayHandlers",
            "cyviria.SettingsHandlers",
            "cyviria.SmartStickerHandlers",
            "cyviria.SpriteDurationHandlers",
            "cyviria.StickerHandlers",
            "cyviria.TextOptionCyviRia",
            "cyviria.TransformCyviRia",
            "cyviria.UiStateHandlers",
            "cyviria.VideoCyviRia",
            "cyviria.VideoTrimHandlers",
    };

    /**
     * The tables that no handler map holds, each after the class whose instances it serves.
     */
    private static final String[][] TABLES = {
            {"ly.img.android.pesdk.backend.model.state.HistoryState", "editor.sync.HistoryStateCalls"},
            {"ly.img.android.pesdk.backend.model.state.EditorShowState", "editor.sync.EditorShowCalls"},
            {"ly.img.android.pesdk.backend.model.state.LayerListSettings", "editor.sync.LayerListCalls"},
            {"ly.img.android.pesdk.backend.model.state.LoadState", "editor.sync.LoadStateCalls"},
            {"ly.img.android.pesdk.backend.model.state.TransformSettings", "editor.sync.TransformSettingsCalls"},
            {"ly.img.android.pesdk.backend.model.state.VideoState", "editor.sync.VideoStateCalls"},
            {"ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation", "app.render.operator.LoadCalls"},
            {"ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation", "app.render.operator.LayerCombineCalls"},
            {"ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation", "app.render.operator.WatermarkCalls"},
            {"ly.img.android.pesdk.ui.panels.BrushToolPanel", "app.toolpanel.BrushToolCallbacks"},
            {"app.overlay.ColorPipetteLayer", "app.overlay.ImageRectCallbacks"},
            {"app.overlay.AspectRotationListener", "app.overlay.RotationCallbacks"},
            {"layers.WorldTransformListener", "layers.TransformCallbacks"},
            {"layers.TransformAwareLayer", "layers.SyncTransformCallbacks"},
            {"ly.img.android.pesdk.backend.views.GlGround", "ly.img.android.pesdk.backend.views.GlGroundCalls"},
            {"ly.img.android.pesdk.ui.activity.EditorActivity", "ly.img.android.pesdk.ui.activity.EditorActivityCalls"},
    };

    static {
        // Looked up by name: a build without a part leaves that part's tables out.
        for (String name : HANDLER_MAPS) {
            try {
                //noinspection unchecked
                eventAccessors.putAll((Map<Class<?>, CallRegistry>) Class.forName(name).getField("cyviRia").get(null));
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        for (String[] table : TABLES) {
            try {
                eventAccessors.put(Class.forName(table[0]), (CallRegistry) Class.forName(table[1]).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Registers the tools and assets of the build into a new settings holder.
     */
    public static void register(SettingsHolderInterface settingsHolder) {
        Method configureAll;
        try {
            // Looked up by name, like the handler maps: a build without the asset registrations
            // leaves the holder empty.
            configureAll = Class.forName("app.assets.ToolRegistrations").getMethod("configureAll", Object.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return;
        }
        try {
            configureAll.invoke(null, settingsHolder);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
