package fp;

import java.lang.reflect.Method;
import java.util.HashMap;

import editor.sync.HistoryStateCalls;
import events.CallRegistry;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

/**
 * The event tables of every class that handles events, by class, collected from the handler maps.
 * ImglyEventDispatcher looks each registered object's classes up here.
 */
public class EventAccessorRegistry {

    public static final HashMap<Class<?>, CallRegistry> eventAccessors = new HashMap<>();

    static {
        // the tables that no handler map holds
        eventAccessors.put(HistoryState.class, new HistoryStateCalls());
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
