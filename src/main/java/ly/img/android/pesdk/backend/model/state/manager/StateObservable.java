package ly.img.android.pesdk.backend.model.state.manager;

import app.sdkcore.ProductType;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Base of every state model. It is bound to a {@link SettingsHolderInterface} (a SettingsList) or
 * to a {@link StateHandler}, reaches the other models through it and fires its events there.
 *
 * @param <E> kept for the subclasses' declarations; it is not used here
 */
public abstract class StateObservable<E> {

    /**
     * Thrown when a model is asked for another model while it is bound to nothing that holds it.
     */
    public static class StateUnboundedException extends RuntimeException {
        public StateUnboundedException(String message) {
            super(message);
        }
    }

    private volatile StateHandler stateHandler = null;
    private volatile SettingsHolderInterface settingsHolder = null;

    /**
     * @return the StateHandler this model is bound to, or null
     */
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * @return the holder this model is bound to (the StateHandler once there is one), or null
     */
    public SettingsHolderInterface getSettingsHolder() {
        return settingsHolder;
    }

    /**
     * @return true once the model is part of a StateHandler
     */
    public boolean isBound() {
        return stateHandler != null;
    }

    public void attachStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.settingsHolder = stateHandler;
        onBind(stateHandler);
    }

    public void attachSettingsHolder(SettingsHolderInterface settingsHolder) {
        if (settingsHolder instanceof StateHandler) {
            attachStateHandler((StateHandler) settingsHolder);
        } else {
            this.settingsHolder = settingsHolder;
        }
    }

    /**
     * Called when the StateHandler lets go of this model; the handler is still readable here.
     */
    public void unbindHandler() {
    }

    /**
     * Lets go of the StateHandler and holder after {@link #unbindHandler()}; the model is then
     * bound to nothing.
     */
    void detachStateHandler() {
        stateHandler = null;
        settingsHolder = null;
    }

    /**
     * Called when the model is bound to a StateHandler.
     */
    protected void onBind(StateHandler stateHandler) {
    }

    /**
     * Called once after the holder that made this model has bound it.
     */
    protected void onCreate() {
    }

    /**
     * Called by models that finish their own binding in {@link #onBind(StateHandler)}.
     */
    protected void onBindComplete() {
    }

    /**
     * @return the model of the given class from the holder this model is bound to
     * @throws StateUnboundedException if it is bound to nothing that holds such a model
     */
    @SuppressWarnings("unchecked")
    public <T extends StateObservable> T getStateModel(Class<T> stateClass) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            return handler.getStateModel(stateClass);
        }
        SettingsHolderInterface holder = settingsHolder;
        if (holder != null && Settings.class.isAssignableFrom(stateClass)) {
            return (T) holder.getSettingsByClass((Class<Settings<?>>) (Class<?>) stateClass);
        }
        throw new StateUnboundedException(getClass().getSimpleName() + " is not bound, " + stateClass.getSimpleName() + " is not reachable");
    }

    public <T extends StateObservable> T getStateModel(KClass<T> stateClass) {
        return getStateModel(JvmClassMappingKt.getJavaClass(stateClass));
    }

    /**
     * @return true if the settings of the named class are in the build and have changes
     */
    public boolean hasChangesByName(String className) {
        StateHandler handler = stateHandler;
        Settings<?> settings = handler != null ? handler.findStateModel(className, Settings.class) : null;
        return settings != null && settings.hasChanges();
    }

    public boolean hasChangesByClass(Class<? extends Settings> settingsClass) {
        return getStateModel(settingsClass).hasChanges();
    }

    /**
     * @return the product of the holder this model is bound to, or null when unbound
     */
    public ProductType getProduct() {
        SettingsHolderInterface holder = settingsHolder;
        return holder != null ? holder.getFeatureMap() : null;
    }

    /**
     * Fires the event on the StateHandler; unbound models fire nothing.
     */
    public void dispatchEvent(String event) {
        dispatchEvent(event, false);
    }

    public final void dispatchEvent(String event, boolean isRevert) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            handler.dispatchEvent(event, isRevert);
        }
    }

    /**
     * Makes the model of the named class, if the class is part of the build.
     *
     * @return the model, or null when the class is not there
     */
    public StateObservable<?> loadStateClass(String className) {
        StateHandler handler = stateHandler;
        return handler != null ? handler.findStateModel(className, StateObservable.class) : null;
    }
}
