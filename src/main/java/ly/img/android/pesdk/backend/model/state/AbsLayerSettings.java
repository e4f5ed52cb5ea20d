package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;

import app.layout.TouchGesture;

import layers.ImageLayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public abstract class AbsLayerSettings extends ImglySettings {
    /**
     * A shared layer that ignores every call and is never selectable. It is returned when no real
     * layer can be made and is never stored in layer, so a later call tries creation again.
     */
    public static final ImageLayer NO_OP_LAYER = new ImageLayer() {
        @Override
        public void setImageRect(@NonNull Rect imageRect) {

        }

        @Override
        public void onMotionEvent(@NonNull TouchGesture touchGesture) {

        }

        @Override
        public void onSizeChanged(int width, int height) {

        }

        @Override
        public boolean onAttached() {
            return false;
        }

        @Override
        public boolean onDetached() {
            return false;
        }

        @Override
        public boolean doRespondOnClick(@NonNull TouchGesture touchGesture) {
            return false;
        }

        @Override
        public void onActivated() {

        }

        @Override
        public void onDeactivated() {

        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public boolean isRelativeToCrop() {
            return false;
        }
    };
    /**
     * The list the layer can belong to
     */
    public LayerListSettings layerList = null;
    /**
     * The layer delivered by this holder
     */
    public ImageLayer layer = null;
    /**
     * A lock to make the creation of the layer stable.
     */
    public Lock layerLock = new ReentrantLock(true);
    /**
     * The ready state of this layer
     */
    public boolean ready = false;
    /**
     * Only setActiveState changes this, and only on a real transition, so activation callbacks
     * fire once per change.
     */
    public boolean active = false;

    @Deprecated
    public AbsLayerSettings(Class<? extends Enum> actionClass) {
    }

    public AbsLayerSettings() {
    }

    public AbsLayerSettings(Parcel in) {
        super(in);
    }


    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * A StateHandler takes precedence over the generic holder path. A null holder is ignored.
     */
    public void attachHolder(@NonNull SettingsHolderInterface holder) {
        if (holder instanceof StateHandler) {
            super.attachStateHandler((StateHandler) holder);
        } else if (holder != null) {
            super.attachSettingsHolder(holder);
        }
    }


    /**
     * Returns the layer of this settings and creates it if needed.
     * If the settings are not bound, a layer that does nothing is returned.
     *
     * @return the requested layer
     */
    @NonNull
    public final ImageLayer getOrCreateLayer() {
        // This first read is done without the lock. It is checked again under the lock below.
        ImageLayer response = this.layer;
        // Create the layer is only if we are part of the hierarchy
        if (response == null && isBound()) {
            try {
                // The state is fetched before the lock is taken, so an unbound exception here
                // never leaves the lock held.
                EditorShowState ess = getStateModel(EditorShowState.class);
                Rect imageRect = ess.getImageRect();
                Rect canvasRect = ess.getCanvasRectRef();

                layerLock.lock();
                // Checks again under the fair lock because another thread may have created the
                // layer since the first read.
                if (layer == null) {
                    try {
                        response = createLayer();
                        layer = response;
                    } catch (StateObservable.StateUnboundedException e) {
                        //We're not in the current tree
                        return NO_OP_LAYER;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return NO_OP_LAYER;
                    } finally {
                        // The finally block releases the lock on success and on both early
                        // returns. Size setup then runs outside the lock.
                        layerLock.unlock();
                    }

                    //Apply the current size if it is already known
                    if (imageRect.width() > 1) {
                        response.onSizeChanged(canvasRect.width(), canvasRect.height());
                        response.setImageRect(imageRect);
                    }
                } else {
                    // This branch releases the lock itself because the finally above only covers
                    // the creation path.
                    layerLock.unlock();
                    response = layer;
                }
            } catch (StateObservable.StateUnboundedException e) {
                return NO_OP_LAYER;
            }
        } else if (response == null) {
            response = NO_OP_LAYER;
        }
        return response;
    }


    /**
     * Returns the layer list this AbsLayerSettings belongs to.
     *
     * @return the layer list
     */
    public LayerListSettings getLayerList() {
        // The lookup result is cached after the first call, so later calls return the same list.
        if (layerList == null) {
            layerList = getStateModel(LayerListSettings.class);
        }
        return layerList;
    }

    /**
     * Sets the active state of this layer and optionally notifies the layer list.
     */
    public void setActiveState(boolean activeState, boolean notifyLayerList) {
        // Nothing happens when the state is unchanged.
        if (this.active != activeState) {
            this.active = activeState;
            if (activeState) {
                // The canvas mode switches before the list is notified and before the layer is
                // activated.
                Integer showState = getShowState();
                if (showState != null) {
                    getStateModel(EditorShowState.class).setCanvasMode(showState);
                }

                if (notifyLayerList) {
                    getLayerList().selectLayer(this);
                }

                // getOrCreateLayer never returns null, so this call and onDeactivated work even
                // when unbound.
                getOrCreateLayer().onActivated();
            } else {
                if (notifyLayerList) {
                    getLayerList().deselectLayer(this);
                }
                getOrCreateLayer().onDeactivated();
            }
        }
    }

    public final boolean isTopLayer() {
        return getLayerList().getCurrentLayer() == this;
    }

    /**
     * Add this settings to the current layer list.
     */
    public void addToLayerList() {
        // Unlike getLayerList, this looks up the list fresh each time and does not cache it.
        getStateModel(LayerListSettings.class).bringToFront(this);
    }

    /**
     * Marks the preview of the layer list as dirty.
     */
    public void flushLayerList() {
        getLayerList().markPreviewDirty();
    }

    /**
     * Unbound settings skip the callback entirely instead of reaching NO_OP_LAYER.
     */
    public void notifyAttached() {
        if (isBound()) {
            getOrCreateLayer().onAttached();
        }
    }

    public void notifyDetached() {
        if (isBound()) {
            getOrCreateLayer().onDetached();
        }
    }

    /**
     * @return true if the layer is visible on the screen
     */
    public boolean isVisibleOnStart() {
        return true;
    }

    /**
     * Override this method to mark a setting as Ui layer
     *
     * @return true is this settings is a ui layer
     */
    public boolean isUiLayer() {
        return false;
    }

    /**
     * Creates a new in stance of the layer for this settings.
     *
     * @return the newly created instance
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    @NonNull
    public abstract ImageLayer createLayer()
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException;

    public ImageLayer getLayer() {
        return layer;
    }

    /**
     * The next getOrCreateLayer call builds a new layer.
     */
    public void resetLayer() {
        layer = null;
    }

    /**
     * Returns the name of this layer.
     *
     * @return String theLayer name
     */
    @Nullable
    public abstract String getLayerName();

    public float getAspect() {
        return 1;
    }

    /**
     * Returns the ready state set by {@link #setReady(boolean)}.
     *
     * @return true if the layer is ready
     */
    public final boolean isReady() {
        return ready;
    }

    /**
     * @return true if this layer can be moved by the user
     */
    public abstract boolean isMovable();

    /**
     * Always notifies the layer list.
     */
    public void setActive(boolean newValue) {
        setActiveState(newValue, true);
    }


    /**
     * Returns the canvas mode to switch to when this layer gets activated.
     * <p>
     * Also null is possible, then the mode is not changed.
     *
     * @return a mode to switch to
     */
    @Nullable
    public Integer getShowState() {
        return null;
    }

    public void setReady(boolean state) {
        this.ready = state;
    }
}
