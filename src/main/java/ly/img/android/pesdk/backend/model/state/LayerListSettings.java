package ly.img.android.pesdk.backend.model.state;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import annotations.ConstantsHolder;
import events.SourceAnnotation;

import layers.ImageLayer;

import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdkcore.SdkContext;
import app.sdkcore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

import app.state2.LayerSettingsList;

/**
 * Holds the ordered list of layer settings, the selected and the active layer and the background color.
 */
public class LayerListSettings extends ImglySettings {
    /**
     * Parcelable requirement; it rebuilds instances through the Parcel constructor, which reads
     * fields in the same order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel parcel) {
            return new LayerListSettings(parcel);
        }

        @Override
        public LayerListSettings[] newArray(int parcelSize) {
            return new LayerListSettings[parcelSize];
        }
    };

    /**
     * Stays null until the Parcel constructor or updateLocks creates it, so methods that use the
     * list assume one of these has already run.
     */
    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    private LayerSettingsList layerSettingsList = new LayerSettingsList(this);

    /**
     * layersLock and writeLock are the read and write sides of this one lock. Many readers can
     * hold the read side at once, and the write side excludes everyone else.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public Lock layersLock = this.lock.readLock();

    @Nullable
    public AbsLayerSettings selectedLayer;
    @Nullable
    public AbsUILayerState activeLayer;
    public Lock writeLock = this.lock.writeLock();
    /**
     * These flags are volatile so that a write on one thread is seen by other threads without
     * taking the lock.
     */
    public volatile boolean previewBusy = false;
    public volatile boolean exportBusy = false;
    /**
     * Null until a color is set. Otherwise it holds four floats in the order red, green, blue,
     * alpha, each meant to be in 0..1. getBackgroundColorArgb needs it to be non-null.
     */
    public float[] backgroundColor = null;
    /**
     * True only after setBackgroundColorInt or setBackgroundColorArray. setDefaultBackgroundColor clears it again, so a color
     * taken from the theme is not treated as an explicit choice.
     */
    public boolean hasBackgroundColor = false;
    public Bitmap previewBitmap = null;

    public LayerListSettings() {
    }

    /**
     * Entries read here may still be AbsStaticLayerReferance placeholders. updateLocks or
     * resolveLayerAt replaces them with live layers later.
     */
    public LayerListSettings(Parcel parcel) {
        super(parcel);
        layerSettingsList = new LayerSettingsList(this);

        // The class loader of AbsLayerSettings is passed so the parcelled subclasses can be found
        // when they are recreated.
        parcel.readList(layerSettingsList, AbsLayerSettings.class.getClassLoader());
        backgroundColor = parcel.createFloatArray();
        hasBackgroundColor = parcel.readByte() == (byte) 1;
    }

    /**
     * With a StateHandler this rebuilds the list. UI states go first in a fixed order,
     * placeholders are resolved, holders are attached, later duplicates of UI states are dropped,
     * and frame and brush are appended if missing. Without a StateHandler, each entry is only
     * resolved and attached.
     */
    @Override
    public void updateLocks() {
        super.updateLocks();
        SettingsHolderInterface settingsHolder = getSettingsHolder();
        if (layerSettingsList == null) {
            layerSettingsList = new LayerSettingsList(this);
        }


        StateHandler stateHandler = getStateHandler();
        if (stateHandler != null) {
            // If we have a StateHandler, collect all UI layer states from it and put them at the start of the layer list

            final AbsLayerSettings[] uiStates = new AbsLayerSettings[]{
                    stateHandler.findStateModel("ly.img.android.pesdk.backend.model.state.ColorPipetteState", AbsLayerSettings.class),
                    stateHandler.findStateModel("ly.img.android.pesdk.backend.model.state.FocusSettings", AbsLayerSettings.class),
                    stateHandler.findStateModel("ly.img.android.pesdk.backend.model.state.OverlaySettings", AbsLayerSettings.class),
                    stateHandler.findStateModel("ly.img.android.pesdk.backend.model.state.TransformSettings", AbsLayerSettings.class)
            };


            // Frame and brush keep their current position when already listed. They are appended
            // only when absent.
            final AbsLayerSettings[] notArrangableLayers = {
                    stateHandler.findStateModel("ly.img.android.pesdk.backend.model.state.FrameSettings", AbsLayerSettings.class),
                    stateHandler.findStateModel("ly.img.android.pesdk.backend.model.state.BrushSettings", AbsLayerSettings.class)};
            boolean[] frameBrushLayerAlreadyHasBeenIn = new boolean[2];

            // Counts the UI states inserted at the front. For example, if three of the four are
            // found, they fill indexes 0 to 2 and the scan starts at 3.
            int insertIndex = 0;
            for (int i = 0; i < uiStates.length; i++) {
                if (uiStates[i] != null) {
                    // Null lookups are skipped, so a missing state model leaves no gap.
                    insertLayer(insertIndex++, uiStates[i]);
                }
            }

            List<AbsLayerSettings> layerList = getLayerList();
            // size() is read again on every pass because entries can be removed below.
            for (int index = insertIndex; index < layerList.size(); index++) {
                AbsLayerSettings layer = layerList.get(index);
                if (layer instanceof AbsStaticLayerReferance) {
                    // Swaps a parcelled placeholder for the live layer it refers to.
                    layer = ((AbsStaticLayerReferance) layer).resolveLayer(stateHandler);
                    layerList.set(index, layer);
                }
                layer.attachHolder(settingsHolder);

                for (int i = 0; i < notArrangableLayers.length; i++) {
                    if (notArrangableLayers[i] == layer) {
                        frameBrushLayerAlreadyHasBeenIn[i] = true;
                        break;
                    }
                }

                // A UI state found past the front block is the same instance that was just
                // inserted there. Removing it leaves exactly one copy, and index-- makes the next
                // pass check the entry that shifted into this slot.
                for (int i = 0; i < uiStates.length; i++) {
                    if (uiStates[i] == layer) {
                        layerList.remove(index--);
                        break;
                    }
                }
            }

            // This runs after the scan, so missing frame and brush layers end up at the end of the
            // list.
            for (int i = 0; i < notArrangableLayers.length; i++) {
                AbsLayerSettings frameBrushLayer = notArrangableLayers[i];
                if (!frameBrushLayerAlreadyHasBeenIn[i] && frameBrushLayer != null) {
                    addLayer(frameBrushLayer);
                }
            }


            // Set Default bg color
            if (backgroundColor == null || !hasBackgroundColor) {
                // setDefaultBackgroundColor checks hasBackgroundColor itself. A stored default
                // color, where the flag is false, is taken again from the current theme, while an
                // explicit color is kept.
                setDefaultBackgroundColor();
            }

            finishSetup();
        } else {
            // If stateHandler is not set then only the attach part has to be done
            for (int index = 0; index < layerSettingsList.size(); index++) {
                // resolveLayerAt takes the write lock once per index and calls notifyAttached
                // after releasing it.
                resolveLayerAt(index);
            }
        }
    }

    /**
     * Sets the background color to the default one of the theme.
     * BackgroundColor is only set to the default one if no color was explicitly set.
     *
     * @see #setBackgroundColorInt(int)
     */
    public void setDefaultBackgroundColor() {
        if (!hasBackgroundColor) {
            UiConfigTheme uiConfig = getStateModel(UiConfigTheme.class);
            int themeResId = uiConfig.getTheme();
            // The color comes from the theme's backgroundColor attribute, with
            // R.color.defaultBackgroundColor as the fallback when the theme does not define it.
            // The TypedArray must be recycled after use.
            TypedArray a = SdkContext.getContext().obtainStyledAttributes(themeResId, new int[]{R.attr.backgroundColor});
            @ColorInt int bgColor = a.getColor(0, SdkContext.getResources().getColor(R.color.defaultBackgroundColor));
            a.recycle();
            setBackgroundColorInt(bgColor);
            // setBackgroundColorInt has just set the flag to true. It is cleared here so this
            // theme default can be replaced later.
            hasBackgroundColor = false;
        }
    }

    /**
     * Detaches and releases the {@link ImageLayer} instances of all layer settings.
     */
    public void releaseLayers() {
        // The list lock is taken first and each layer's layerLock second. Other code that takes
        // both locks should use the same order.
        writeLock.lock();
        try {
            for (AbsLayerSettings settings : layerSettingsList) {
                settings.layerLock.lock();
                try {
                    ImageLayer layer = settings.layer;
                    if (layer != null) {
                        layer.onDetached();
                    }
                    settings.layer = null;
                } finally {
                    settings.layerLock.unlock();
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes the given layer
     *
     * @param layer the layer which should be removed
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     * @see #addLayer(AbsLayerSettings)
     */
    public LayerListSettings removeLayer(AbsLayerSettings layer) {
        // Dispatched before removal, so listeners still find the layer in the list.
        dispatchEvent(LayerListEvents.REMOVE_LAYER);


        // The selection is cleared while the layer is still listed, so it gets
        // setActiveState(false) first. layer must not be null, because notifyDetached is called on
        // it below.
        if (selectedLayer == layer) {
            selectLayer(null);
        }

        writeLock.lock();
        layerSettingsList.remove(layer);
        writeLock.unlock();

        // If the layer was not in the list, remove does nothing, but notifyDetached and both
        // events still run.
        layer.notifyDetached();
        dispatchEvent(LayerListEvents.LAYER_LIST);
        return this;
    }

    /**
     * Adds a layer to the end of the layer list. If the layer is already in the list it is moved to the end.
     *
     * @param layer The new layer to be added
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     * @see #removeLayer(AbsLayerSettings)
     */
    public LayerListSettings addLayer(AbsLayerSettings layer) {
        // A null layer is ignored and the method returns this.
        if (layer != null) {
            writeLock.lock();
            // A movable layer is kept once per exact class. Classes are compared with ==, so a
            // subclass does not replace its parent. If the given instance is already listed, it is
            // the instance found here, so it moves to the end.
            if (layer.isMovable()) {
                // Only one layer of this class is kept,
                // so remove any existing layer of the same type
                Class layerClass = layer.getClass();
                AbsLayerSettings oldInstance = null;
                for (int i = 0, size = layerSettingsList.size(); i < size; i++) {
                    AbsLayerSettings settings = layerSettingsList.get(i);
                    if (settings.getClass() == layerClass) {
                        oldInstance = settings;
                        break;
                    }
                }
                if (oldInstance != null) {
                    layerSettingsList.remove(oldInstance);
                }
            } else {
                // Remove the layer itself, so it is added again at the end
                layerSettingsList.remove(layer);
            }

            layerSettingsList.add(layer);

            // Only attachable layers get the holder here, while insertLayer always attaches.
            if (!layer.isBound()) {
                layer.attachHolder(getSettingsHolder());
            }

            writeLock.unlock();
            // The attach callback and both events run after the write lock is released.
            layer.notifyAttached();
            dispatchEvent(LayerListEvents.ADD_LAYER);
            dispatchEvent(LayerListEvents.LAYER_LIST);
        }
        return this;
    }

    /**
     * Adds a new layer at the specified index to the layer list.
     *
     * @param layer The new layer to be added
     * @param index The index where to insert the layer
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     * @see #addLayer(AbsLayerSettings)
     */
    public LayerListSettings insertLayer(int index, AbsLayerSettings layer) {
        // There is no null check and no duplicate removal, so inserting a layer that is already
        // listed gives two entries. index must be between 0 and size, as the List contract
        // requires.
        writeLock.lock();
        layerSettingsList.add(index, layer);

        layer.attachHolder(getSettingsHolder());

        writeLock.unlock();
        layer.notifyAttached();

        dispatchEvent(LayerListEvents.ADD_LAYER);
        dispatchEvent(LayerListEvents.LAYER_LIST);
        return this;
    }

    /**
     * Adds a new layer to the layer list and sets it as the new selected layer.
     *
     * @param layer The new layer to be added
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     * @see #addLayer
     * @see #selectLayer
     * @see #removeLayer
     */
    public LayerListSettings addAndSelectLayer(AbsLayerSettings layer) {
        // For a null layer, addLayer does nothing and selectLayer(null) clears the selection.
        addLayer(layer);
        selectLayer(layer);
        return this;
    }

    /**
     * Moves an existing layer to the end of the layer list.
     *
     * @param layer to be moved to the top
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     */
    public LayerListSettings bringToFront(AbsLayerSettings layer) {
        if (layer != null) {
            // BRING_TO_FRONT is always dispatched. LAYER_LIST fires only when the order actually
            // changed.
            dispatchEvent(LayerListEvents.BRING_TO_FRONT);

            boolean hasChanged = false;
            writeLock.lock();
            try {
                int indexOfLayer = layerSettingsList.lastIndexOf(layer);

                // A layer that is not found (-1) or is already last leaves the list unchanged.
                if (indexOfLayer >= 0 && indexOfLayer != layerSettingsList.lastIndex()) {
                    layerSettingsList.remove(layer);
                    layerSettingsList.add(layer);
                    hasChanged = true;
                }
            } finally {
                writeLock.unlock();
            }

            if (hasChanged) {
                dispatchEvent(LayerListEvents.LAYER_LIST);
            }
        }
        return this;
    }

    /**
     * Returns a copy of the current layer list.
     *
     * @return a copy of the current layer list.
     * @see AbsLayerSettings
     */
    public List<AbsLayerSettings> getLayers() {
        // This is a shallow copy holding the same layer instances, filled under the read lock so a
        // concurrent write cannot interleave.
        LayerSettingsList modelStates = new LayerSettingsList(this);
        layersLock.lock();
        try {
            modelStates.addAll(layerSettingsList);
        } finally {
            layersLock.unlock();
        }
        return modelStates;
    }

    /**
     * Returns the internal layer list.
     *
     * @return the internal layer list.
     */
    public List<AbsLayerSettings> getLayerList() {
        // This is the live list with no lock taken. Callers that use it across threads should wrap
        // the use in lockLayers/unlockLayers or the write lock.
        return layerSettingsList;
    }


    /**
     * Deselects the given layer. If it is the active layer, the active layer is cleared and the selected layer is
     * selected again. If it is the selected layer, no layer will be selected anymore.
     *
     * @param deselectLayer the layer to deselect
     * @return true if the layer has been deselected, false otherwise.
     */
    public boolean deselectLayer(@NonNull AbsLayerSettings deselectLayer) {
        // The active layer is checked first. selectedLayer is unchanged, so selectLayer takes its
        // reselect branch and restores that layer's canvas mode.
        if (activeLayer == deselectLayer) {
            activeLayer = null;
            dispatchEvent(LayerListEvents.ACTIVE_LAYER);

            // select the currently selected layer again
            selectLayer(selectedLayer);

            return true;
        } else if (selectedLayer == deselectLayer) {
            selectLayer(null);
            dispatchEvent(LayerListEvents.SELECTED_LAYER);
            return true;
        }
        return false;
    }

    /**
     * Returns the current active layer, or the selected layer if no layer is active.
     *
     * @return the active layer, else the selected layer, or null if there is none
     * @see LayerListSettings#selectLayer(AbsLayerSettings)
     * @see LayerListSettings#setActiveLayer(AbsUILayerState)
     */
    @Nullable
    public AbsLayerSettings getCurrentLayer() {
        // An active UI layer takes priority over the selected layer.
        return activeLayer != null ? activeLayer : selectedLayer;
    }

    /**
     * Returns the actual index of the specified layer in the layer-list. Top most layer got the highest index.
     *
     * @param layer to get the index for
     * @return the layer index
     */
    public int indexOfLayer(AbsLayerSettings layer) {
        // Returns -1 when the layer is absent. Index 0 is the bottom layer.
        return layerSettingsList.indexOf(layer);
    }

    /**
     * Returns the current backgroundColor as ArgbInt
     *
     * @return the ArgbInt backgroundColor
     */
    @ColorInt
    public int getBackgroundColorArgb() {
        // The stored order is RGBA, but Color.argb takes alpha first. For example, [1, 0.5, 0, 1]
        // gives alpha 255, red 255, green 128 (127.5 rounded) and blue 0, which is 0xFFFF8000.
        return Color.argb(
                Math.round(backgroundColor[3] * 255f),
                Math.round(backgroundColor[0] * 255f),
                Math.round(backgroundColor[1] * 255f),
                Math.round(backgroundColor[2] * 255f));
    }

    /**
     * @return returns the current selectedLayer
     */
    @Nullable
    public AbsLayerSettings getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * Selects a specific layer. Null clears the current selected layer.
     * If the layer is already the selected layer, its show state is applied to the {@link EditorShowState} and
     * a reselect event is dispatched.
     *
     * @param layer  which should be set to selected. Only one layer can be selected.
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     */
    public LayerListSettings selectLayer(@Nullable AbsLayerSettings layer) {
        // On a change, the old layer is deactivated before the new one is activated. Clearing the
        // selection returns the canvas to its default mode.
        if (selectedLayer != layer) {
            if (selectedLayer != null) {
                selectedLayer.setActiveState(false, false);
            }

            selectedLayer = layer;
            if (layer != null) {
                layer.setActiveState(true, false);
            } else {
                EditorShowState showState = getStateModel(EditorShowState.class);
                showState.setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            dispatchEvent(LayerListEvents.SELECTED_LAYER);
        } else {
            // Selecting the same non-null layer again reapplies its show state, falling back to
            // the default mode when that is null. Reselecting null does nothing.
            if (selectedLayer != null) {
                // Get the showState of the layer
                @Nullable
                Integer showState = selectedLayer.getShowState();

                EditorShowState showBusState = getStateModel(EditorShowState.class);
                showBusState.setCanvasMode(showState != null ? showState : EditorShowState.defaultCanvasMode);

                // Notify that the same layer was selected again
                dispatchEvent(LayerListEvents.RESELECTED_LAYER);
            }
        }
        return this;
    }

    /**
     * Sets the given layer as the active layer and deactivates the previous one
     *
     * @param layer layer to be set to active
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     */
    public LayerListSettings setActiveLayer(@Nullable AbsUILayerState layer) {
        // Setting the layer that is already active does nothing and dispatches no event.
        if (activeLayer != layer) {
            if (activeLayer != null) {
                activeLayer.setActiveState(false, false);
            }

            activeLayer = layer;
            if (layer != null) {
                layer.setActiveState(true, false);
            } else {
                EditorShowState showState = getStateModel(EditorShowState.class);
                showState.setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            dispatchEvent(LayerListEvents.ACTIVE_LAYER);
        }
        return this;
    }

    /**
     * Returns the current backgroundColor as FloatArray,
     * The first three value are the RGB of the color in 0-1f floats,
     * and the fourth value is the alpha value
     *
     * @return the current backgroundColor
     * @see #getBackgroundColorArgb
     * @see #setBackgroundColorArray
     * @see #setBackgroundColorInt
     */
    public float[] getBackgroundColor() {
        // Returns the internal array. Writing into it changes the color without a BACKGROUND_COLOR
        // event.
        return backgroundColor;
    }

    /**
     * Sets the background via int argb
     *
     * @param color the ARGB color int to set the background to.
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     * @see #setBackgroundColorArray
     * @see #getBackgroundColorArgb
     */
    public LayerListSettings setBackgroundColorInt(@ColorInt int color) {
        // A new array is allocated each time, so arrays handed out earlier keep their old values.
        // For example, 0x80FF0000 becomes [1, 0, 0, 0.50196].
        backgroundColor = new float[4];
        backgroundColor[0] = Color.red(color) / 255f;
        backgroundColor[1] = Color.green(color) / 255f;
        backgroundColor[2] = Color.blue(color) / 255f;
        backgroundColor[3] = Color.alpha(color) / 255f;
        hasBackgroundColor = true;
        dispatchEvent(LayerListEvents.BACKGROUND_COLOR);
        return this;
    }

    /**
     * Sets the background via color array.
     * The first three value gets interpreted as RGB of the color,
     * and optional the fourth value is interpreted as the alpha value.
     *
     * @param collArray the color to set the background to.
     *                  The first three value gets interpreted as RGB of the color,
     *                  and the optional fourth value is interpreted as the alpha value
     *                  values be in the range from 0 to 1 (represents 0-100%)
     * @return the current {@link LayerListSettings} and returns it to call for chained calls.
     * @see #setBackgroundColorInt
     * @see #getBackgroundColorArgb
     */
    public LayerListSettings setBackgroundColorArray(float[] collArray) {
        // Three values get alpha 1. The values are copied as given, without clamping.
        if (collArray.length == 3 || collArray.length == 4) {
            backgroundColor = new float[4];
            backgroundColor[0] = collArray[0];
            backgroundColor[1] = collArray[1];
            backgroundColor[2] = collArray[2];
            backgroundColor[3] = collArray.length == 4 ? collArray[3] : 1f;
            hasBackgroundColor = true;
            dispatchEvent(LayerListEvents.BACKGROUND_COLOR);
        } else
            throw new IllegalArgumentException("The color array must have size 3 for RGB or size 4 RGBA, values are in range of 0f - 1f");
        return this;
    }

    /**
     * Updates the size and the image rect of all layers when the image rect of the editor changes.
     *
     * @param editorShowState the show state holding the image and canvas rect
     */
    @MainThread
    @SourceAnnotation("EditorShowState.IMAGE_RECT")
    public void updateImageRect(EditorShowState editorShowState) {
        // Holds the read lock while iterating. getOrCreateLayer may create a layer that did not
        // exist yet.
        layersLock.lock();
        try {
            Rect imageRect = editorShowState.getImageRect();
            for (AbsLayerSettings layer : layerSettingsList) {
                Rect savedCanvasRect = editorShowState.getCanvasRectRef();
                ImageLayer imageLayer = layer.getOrCreateLayer();
                imageLayer.onSizeChanged(savedCanvasRect.width(), savedCanvasRect.height());
                imageLayer.setImageRect(imageRect);
            }
        } finally {
            layersLock.unlock();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @MainThread
    public boolean hasChanges() {
        // Returns true if any layer reports changes. An empty list gives false.
        for (AbsLayerSettings layerSettings : layerSettingsList) {
            if (layerSettings.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LayerListSettings that = (LayerListSettings) o;

        try {
            layersLock.lock();

            LayerSettingsList thisList = this.layerSettingsList;
            LayerSettingsList thatList = that.layerSettingsList;

            // List equality compares the entries in order, so the same layers in a different order
            // are not equal.
            return thisList.equals(thatList);
        } finally {
            layersLock.unlock();
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same list that equals compares, which keeps hashCode consistent with equals.
        result = 31 * result + layerSettingsList.hashCode();
        return result;
    }

    /**
     * Checks whether the given layer is the last layer of the list.
     *
     * @param layer the layer to check.
     * @return true if the layer is the top layer, false otherwise.
     */
    public Boolean isTopLayer(AbsLayerSettings layer) {
        layersLock.lock();
        try {
            // A negative index means the list is empty, so the result is false. The layer is
            // compared by identity.
            int index = layerSettingsList.lastIndex();
            return index >= 0 && layerSettingsList.get(index) == layer;
        } finally {
            layersLock.unlock();
        }
    }

    @Override
    public void reset() {
        // The write lock is reentrant, so insertLayer, addLayer and resolveLayerAt can lock it
        // again inside updateLocks without deadlock. updateLocks rebuilds the UI states, frame,
        // brush and default background.
        super.reset();
        writeLock.lock();
        try {
            layerSettingsList.clear();
            updateLocks();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);


        // The write order (list, color array, flag byte) must match the order in the Parcel
        // constructor.
        layersLock.lock();
        try {
            List<AbsLayerSettings> filtered = new ArrayList<AbsLayerSettings>(layerSettingsList.size());
            for (int i = 0; i < layerSettingsList.size(); i++) {
                AbsLayerSettings layerSettings = layerSettingsList.get(i);
                // UI layers are not written, because updateLocks inserts them again from the
                // StateHandler. Movable layers are written as placeholders that are resolved after
                // reading.
                if (!layerSettings.isUiLayer()) {
                    if (layerSettings.isMovable()) {
                        filtered.add(new AbsStaticLayerReferance(layerSettings));
                    } else {
                        filtered.add(layerSettings);
                    }
                }
            }


            dest.writeList(filtered);
            dest.writeFloatArray(this.backgroundColor);
            // Written as 1 or 0 to match the readByte() == 1 check on reading.
            dest.writeByte(hasBackgroundColor ? (byte) 1 : (byte) 0);
        } finally {
            layersLock.unlock();
        }
    }

    /**
     * Takes the read lock. Every call must be paired with unlockLayers on the same thread, because
     * unlocking without holding the lock throws IllegalMonitorStateException.
     */
    public void lockLayers() {
        layersLock.lock();
    }

    public void unlockLayers() {
        layersLock.unlock();
    }

    /**
     * The placeholder is resolved through the settings holder. notifyAttached runs after the write
     * lock is released.
     */
    public final void resolveLayerAt(int index) {
        AbsLayerSettings layer;
        writeLock.lock();
        try {
            SettingsHolderInterface settingsHolder = getSettingsHolder();
            layer = layerSettingsList.get(index);

            if (layer instanceof AbsStaticLayerReferance) {
                layer = ((AbsStaticLayerReferance) layer).resolveLayer(settingsHolder);
                layerSettingsList.set(index, layer);
            }

            layer.attachHolder(settingsHolder);
        } finally {
            writeLock.unlock();
        }
        layer.notifyAttached();
    }

    public void markPreviewDirty() {
        dispatchEvent(LayerListEvents.PREVIEW_DIRTY);
    }

    /**
     * Tells the listeners that the layer list has been built.
     */
    private void finishSetup() {
        dispatchEvent(LayerListEvents.LAYER_LIST);
    }

    /**
     * Holds the class relevant Event names of the {@link LayerListSettings}.
     */
    @ConstantsHolder
    public static final class LayerListEvents {
        public static final String PREFIX = "LayerListSettings.";

        /**
         * {@link LayerListSettings} has been reverted
         */
        public static final String STATE_REVERTED = PREFIX + "STATE_REVERTED";
        /**
         * Called if a new layer has been added
         *
         * @see LayerListSettings#addLayer(AbsLayerSettings)
         */
        public static final String ADD_LAYER = PREFIX + "ADD_LAYER";
        /**
         * Called if the order of the layers changes.
         *
         * @see LayerListSettings#addLayer(AbsLayerSettings)
         * @see LayerListSettings#removeLayer(AbsLayerSettings)
         */
        public static final String LAYER_LIST = PREFIX + "LAYER_LIST";
        /**
         * Called before an layer is removed from the LayerList
         *
         * @see LayerListSettings#removeLayer(AbsLayerSettings)
         */
        public static final String REMOVE_LAYER = PREFIX + "REMOVE_LAYER";
        /**
         * Called if a new {@link AbsUILayerState} will get activated
         *
         * @see LayerListSettings#setActiveLayer(AbsUILayerState)
         */
        public static final String ACTIVE_LAYER = PREFIX + "ACTIVE_LAYER";
        /**
         * Called if another layer will get selected
         *
         * @see LayerListSettings#selectLayer(AbsLayerSettings)
         */
        public static final String SELECTED_LAYER = PREFIX + "SELECTED_LAYER";
        /**
         * Called if the {@link LayerListSettings#selectedLayer} was selected again
         *
         * @see LayerListSettings#selectLayer(AbsLayerSettings)
         */
        public static final String RESELECTED_LAYER = PREFIX + "RESELECTED_LAYER";
        /**
         * Called if the background color of the layers will change
         *
         * @see LayerListSettings#setBackgroundColorArray
         * @see LayerListSettings#setBackgroundColorInt
         */
        public static final String BACKGROUND_COLOR = PREFIX + "BACKGROUND_COLOR";
        /**
         * Called if a layer is brought to front
         *
         * @see LayerListSettings#bringToFront(AbsLayerSettings)
         */
        public static final String BRING_TO_FRONT = PREFIX + "BRING_TO_FRONT";
        /**
         * Called if the preview is marked as dirty
         */
        public static final String PREVIEW_DIRTY = PREFIX + "PREVIEW_DIRTY";
    }
}
