package ly.img.android.pesdk.backend.model.state.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Parcel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.layout.UriUtils;
import app.sdkcore.FeatureFlag;
import app.sdkcore.ProductType;
import app.state2.StateHandlerProvider;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Holds the state models of one editor and delivers their events. A model is made on its first
 * request, bound to this handler and registered for the events its class handles; the settings of
 * the SettingsList the handler is built from are taken over.
 */
public class StateHandler implements SettingsHolderInterface {

    /**
     * Thrown when no StateHandler can be found for a Context.
     */
    public static class StateHandlerNotFoundException extends RuntimeException {
        public StateHandlerNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * A callback for events, with whether the event comes from a revert.
     */
    public interface EventCallback {
        void onEvent(String event, boolean isRevert);
    }

    private final Context context;
    private final ProductType product;
    private final LinkedHashMap<Class<?>, StateObservable<?>> states = new LinkedHashMap<>();
    private final ImglyEventDispatcher eventDispatcher = new ImglyEventDispatcher(this);
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private boolean retained = false;
    private boolean dirty = false;
    private Context appContext;

    public StateHandler(Context context) {
        this(context, null, null);
    }

    public StateHandler(Context context, SettingsList settingsList) {
        this(context, null, settingsList);
    }

    /**
     * @param stateOptions the product; null takes the one of the settings list
     * @param settingsList the settings to take over; null starts from a new list
     */
    public StateHandler(Context context, ProductType stateOptions, SettingsList settingsList) {
        this.context = context;
        if (settingsList == null) {
            settingsList = new SettingsList(stateOptions != null ? stateOptions : ProductType.PESDK);
        }
        this.product = stateOptions != null ? stateOptions : settingsList.getFeatureMap();

        ArrayList<StateObservable<?>> taken = new ArrayList<>(settingsList.getStates().values());
        synchronized (states) {
            for (StateObservable<?> state : taken) {
                states.put(state.getClass(), state);
            }
            for (StateObservable<?> state : taken) {
                bind(state);
            }
        }
    }

    /**
     * Makes a model through its constructor that takes the arguments.
     */
    @SuppressWarnings("unchecked")
    static <T> T instantiate(Class<T> stateClass, Object... args) {
        try {
            for (java.lang.reflect.Constructor<?> constructor : stateClass.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                boolean fits = types.length == args.length;
                for (int i = 0; fits && i < types.length; i++) {
                    fits = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
                }
                if (fits) {
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance(args);
                }
            }
            throw new NoSuchMethodException(stateClass.getName() + " has no constructor for the arguments");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't create " + stateClass.getName(), e);
        }
    }

    private void bind(StateObservable<?> state) {
        state.attachStateHandler(this);
        if (state instanceof Settings) {
            ((Settings<?>) state).updateLocks();
        }
        eventDispatcher.onStateAction(state);
    }

    // region finders

    /**
     * @return the StateHandler of the editor that the context belongs to
     * @throws StateHandlerNotFoundException if the context belongs to no editor
     */
    public static StateHandler findInViewContext(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof StateHandlerProvider) {
                return ((StateHandlerProvider) current).getStateHandler();
            }
            current = current instanceof ContextWrapper ? ((ContextWrapper) current).getBaseContext() : null;
        }
        throw new StateHandlerNotFoundException("No StateHandler in the context " + context);
    }
    // endregion

    // region models

    /**
     * @return the model of the class; it is made, bound and registered on the first request
     */
    @SuppressWarnings("unchecked")
    public <T extends StateObservable> T getStateModel(Class<T> stateClass) {
        if (stateClass == SaveSettings.class) {
            // The save settings are those of the product.
            Class<? extends SaveSettings> productClass = product == ProductType.VESDK ? VideoEditorSaveSettings.class : PhotoEditorSaveSettings.class;
            return (T) getStateModel(productClass);
        }
        synchronized (states) {
            StateObservable<?> state = states.get(stateClass);
            if (state == null && java.lang.reflect.Modifier.isAbstract(stateClass.getModifiers())) {
                // An abstract model, such as SaveSettings, is the one of its subclasses in use.
                for (StateObservable<?> candidate : states.values()) {
                    if (stateClass.isInstance(candidate)) return (T) candidate;
                }
            }
            if (state == null) {
                state = (StateObservable<?>) instantiate(stateClass);
                states.put(stateClass, state);
                bind(state);
                state.onCreate();
            }
            return (T) state;
        }
    }

    public <T extends StateObservable> T getStateModel(KClass<T> stateClass) {
        return getStateModel(JvmClassMappingKt.getJavaClass(stateClass));
    }

    public <T extends StateObservable> T get(Class<T> stateClass) {
        return getStateModel(stateClass);
    }

    public <T extends StateObservable> T get(KClass<T> stateClass) {
        return getStateModel(stateClass);
    }

    /**
     * @return the model of the named class, or null if that class is not in the build or is no
     * stateClass
     */
    @SuppressWarnings("unchecked")
    public <T> T findStateModel(String className, Class<T> stateClass) {
        try {
            Class<?> found = Class.forName(className);
            if (stateClass.isAssignableFrom(found) && StateObservable.class.isAssignableFrom(found)) {
                return (T) getStateModel((Class<StateObservable>) found);
            }
        } catch (ClassNotFoundException ignored) {
            // the class is not part of this build
        }
        return null;
    }

    /**
     * Makes a layer's settings with the constructor that takes the arguments, bound to this
     * handler; the layer shows once it is added to the LayerListSettings.
     */
    public <T extends Settings> T createLayerSettings(Class<T> settingsClass, Object... args) {
        T settings = instantiate(settingsClass, args);
        bind(settings);
        return settings;
    }

    @Override
    public <StateClass extends Settings<?>> StateClass getSettingsOf(KClass<StateClass> stateClass) {
        return getStateModel(stateClass);
    }

    @Override
    public <StateClass extends Settings<?>> StateClass getSettingsByClass(Class<StateClass> stateClass) {
        return getStateModel(stateClass);
    }

    @Override
    public <StateClass extends StateObservable<?>> StateClass getStateByClass(Class<StateClass> stateClass) {
        return getStateModel(stateClass);
    }

    @Override
    public <StateClass extends StateObservable<?>> StateClass getStateByKClass(KClass<StateClass> stateClass) {
        return getStateModel(stateClass);
    }

    @Override
    public Map<Class<? extends StateObservable<?>>, StateObservable<?>> getStates() {
        LinkedHashMap<Class<? extends StateObservable<?>>, StateObservable<?>> copy = new LinkedHashMap<>();
        synchronized (states) {
            for (StateObservable<?> state : states.values()) {
                //noinspection unchecked
                copy.put((Class<? extends StateObservable<?>>) state.getClass(), state);
            }
        }
        return Collections.unmodifiableMap(copy);
    }

    @Override
    public void registerSettings(Class<? extends Settings<?>> settingsClass) {
        getStateModel(settingsClass);
    }

    /**
     * @return a SettingsList with the models of this handler that are saved with the settings
     */
    public SettingsList getSettingsList() {
        SettingsList settingsList = new SettingsList(product, false);
        for (StateObservable<?> state : getStates().values()) {
            if (state instanceof Settings || state instanceof ImglyPersistableState) {
                settingsList.putState(state);
            }
        }
        return settingsList;
    }

    @Override
    public SettingsHolderInterface copy() {
        return getSettingsList().copy();
    }
    // endregion

    // region events

    /**
     * Registers the object for the events its class handles.
     */
    public void register(Object object) {
        eventDispatcher.onStateAction(object);
    }

    public void unregister(Object object) {
        eventDispatcher.onStateUpdate(object);
    }

    /**
     * Delivers the event to the registered handlers, on the threads their tables name.
     */
    public void dispatchEvent(String event, boolean isRevert) {
        eventDispatcher.onStateFlag(event, isRevert);
    }
    // endregion

    // region product

    @Override
    public ProductType getFeatureMap() {
        return product;
    }

    @Override
    public boolean isFeatureSupported(FeatureFlag feature) {
        return SettingsList.isFeatureSupported(product, feature);
    }
    // endregion

    // region lifecycle

    /**
     * @return the application context, in which {@link #findInViewContext} finds this handler; the
     *     handler keeps it, as the image sources it is given to hold it weakly
     */
    public synchronized Context appContext() {
        if (appContext == null) {
            appContext = new AppContext(context.getApplicationContext(), this);
        }
        return appContext;
    }

    /** The application context of one editor, which hands out the editor's handler. */
    private static class AppContext extends ContextWrapper implements StateHandlerProvider {
        private final StateHandler stateHandler;

        AppContext(Context base, StateHandler stateHandler) {
            super(base);
            this.stateHandler = stateHandler;
        }

        @Override
        public StateHandler getStateHandler() {
            return stateHandler;
        }
    }

    /**
     * @return the uri to read the content of uri from: its cached copy once one was made
     */
    public Uri resolve(Uri uri) {
        return UriUtils.resolve(uri);
    }

    public void bindActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Marks the handler as kept over a configuration change of its activity.
     */
    public void markAsRetained() {
        retained = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setModified(boolean isModified) {
        dirty = isModified;
    }

    /**
     * Unbinds every model from this handler.
     */
    @Override
    public void release() {
        for (StateObservable<?> state : getStates().values()) {
            state.unbindHandler();
            state.detachStateHandler();
        }
    }

    /**
     * A StateHandler is not parcelled itself; its settings are, through {@link #getSettingsList()}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        getSettingsList().writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    // endregion
}
