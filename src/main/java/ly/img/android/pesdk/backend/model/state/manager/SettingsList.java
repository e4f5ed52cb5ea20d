/*
 * Holds the settings of one editor session outside a StateHandler. Models are created on first
 * request, keyed by class, and attached to this list. When parcelled, only the Parcelable,
 * persistent models are written, and the Parcel constructor reattaches each model it reads. A
 * StateHandler built from this list takes over the models that getStates returns.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.sdkcore.FeatureFlag;
import app.sdkcore.SdkContext;
import app.sdkcore.ProductType;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * The settings of one editor session, before and after the editor runs. It makes each settings
 * model on first request, is handed to the editor in an Intent (Parcelable) and gives its models
 * to the StateHandler that the editor builds from it.
 */
public class SettingsList implements SettingsHolderInterface {

    private final ProductType product;
    /**
     * Insertion-ordered, so models are parcelled and handed over in the order they were created or
     * read. All access is guarded by synchronizing on this map.
     */
    private final LinkedHashMap<Class<? extends StateObservable<?>>, StateObservable<?>> states = new LinkedHashMap<>();
    private boolean saveUriPermissions = false;
    /**
     * Set only through setModified; a parcel or copy always starts with false.
     */
    private boolean dirty = false;

    /**
     * A new list of the product; the assets and tools of the build are registered into it.
     */
    public SettingsList(ProductType product) {
        this(product, true);
    }

    /**
     * registerDefaults false builds an empty list without ImglyEventDispatcher.addSettings;
     * StateHandler.getSettingsList uses this before filling the list itself.
     */
    SettingsList(ProductType product, boolean registerDefaults) {
        this.product = product;
        if (registerDefaults) {
            ImglyEventDispatcher.addSettings(this);
        }
    }

    @SuppressWarnings("unchecked")
    protected SettingsList(Parcel in) {
        // Reads in the same order writeToParcel writes: the product, the uri flag, the count and
        // then the models.
        product = (ProductType) in.readSerializable();
        saveUriPermissions = in.readByte() == 1;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            StateObservable<?> state = in.readParcelable(SettingsList.class.getClassLoader());
            // Keyed by runtime class, so a model written under any key comes back under its
            // concrete class.
            states.put((Class<? extends StateObservable<?>>) state.getClass(), state);
            state.attachSettingsHolder(this);
        }
    }

    /**
     * Writes the product, the uri flag and every model that is Parcelable and persistent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(product);
        dest.writeByte((byte) (saveUriPermissions ? 1 : 0));
        ArrayList<Parcelable> persistent = new ArrayList<>();
        // The models are collected under the lock but written outside it, so parcelling a model
        // never runs while the map is locked.
        synchronized (states) {
            for (StateObservable<?> state : states.values()) {
                // Models that are not Parcelable, such as an ImglyState, are skipped, and so are
                // Settings whose isPersistent2 returns false.
                if (state instanceof Parcelable && !(state instanceof Settings && !((Settings<?>) state).isPersistent2())) {
                    persistent.add((Parcelable) state);
                }
            }
        }
        dest.writeInt(persistent.size());
        for (Parcelable state : persistent) {
            dest.writeParcelable(state, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };

    /**
     * @return the settings model of the class; it is made on the first request
     */
    @SuppressWarnings("unchecked")
    public <T extends StateObservable> T getSettingsModel(Class<T> settingsClass) {
        // Creation happens under the lock, so concurrent first requests still get one shared
        // instance.
        synchronized (states) {
            StateObservable<?> state = states.get(settingsClass);
            if (state == null) {
                // The model is stored and attached before onCreate runs, so onCreate already sees
                // its holder.
                state = StateHandler.instantiate(settingsClass);
                states.put((Class<? extends StateObservable<?>>) (Class<?>) settingsClass, state);
                state.attachSettingsHolder(this);
                state.onCreate();
            }
            return (T) state;
        }
    }

    /**
     * Puts a model made elsewhere into the list, replacing the one of its class.
     */
    @SuppressWarnings("unchecked")
    void putState(StateObservable<?> state) {
        synchronized (states) {
            // Replaces any model of the same runtime class and does not attach the new one.
            states.put((Class<? extends StateObservable<?>>) state.getClass(), state);
        }
    }

    public boolean isSaveUriPermissions() {
        return saveUriPermissions;
    }

    public void setSaveUriPermissions(boolean saveUriPermissions) {
        this.saveUriPermissions = saveUriPermissions;
    }

    @Override
    public <StateClass extends Settings<?>> StateClass getSettingsOf(KClass<StateClass> stateClass) {
        return getSettingsModel(JvmClassMappingKt.getJavaClass(stateClass));
    }

    @Override
    public <StateClass extends Settings<?>> StateClass getSettingsByClass(Class<StateClass> stateClass) {
        return getSettingsModel(stateClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <StateClass extends StateObservable<?>> StateClass getStateByClass(Class<StateClass> stateClass) {
        return getSettingsModel(stateClass);
    }

    @Override
    public <StateClass extends StateObservable<?>> StateClass getStateByKClass(KClass<StateClass> stateClass) {
        return getStateByClass(JvmClassMappingKt.getJavaClass(stateClass));
    }

    @Override
    public Map<Class<? extends StateObservable<?>>, StateObservable<?>> getStates() {
        synchronized (states) {
            // Returns a read-only snapshot, so later changes to the list do not show in it.
            return Collections.unmodifiableMap(new LinkedHashMap<>(states));
        }
    }

    @Override
    public void registerSettings(Class<? extends Settings<?>> settingsClass) {
        // Creates the model right away instead of on its first request.
        getSettingsModel(settingsClass);
    }

    @Override
    public boolean isFeatureSupported(FeatureFlag feature) {
        return isFeatureSupported(product, feature);
    }

    /**
     * The licence of the build decides which features of a product may be used.
     */
    static boolean isFeatureSupported(ProductType product, FeatureFlag feature) {
        return SdkContext.hasFeature(product, feature);
    }

    @Override
    public ProductType getFeatureMap() {
        return product;
    }

    /**
     * @return a list with copies of the models, made through a Parcel
     */
    @Override
    public SettingsHolderInterface copy() {
        // The copy is a parcel round trip, so each model is rebuilt through its own CREATOR.
        // Non-persistent and non-Parcelable models are left out, and the dirty flag starts as
        // false.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds the parcel so that reading starts at the first byte written.
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when writing or reading throws.
            parcel.recycle();
        }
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
     * Lets go of the models, for example once a StateHandler has taken them over.
     */
    @Override
    public void release() {
        synchronized (states) {
            // Only forgets the models; they stay attached to this list and keep their values.
            states.clear();
        }
    }
}
