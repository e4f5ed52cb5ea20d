/*
 * Base for UI-layer settings. isUiLayer returns true, and activation with notification calls
 * setActiveLayer on the layer list instead of selectLayer, while deactivation still calls
 * deselectLayer. The no-arg constructor passes Enum.class to a base constructor that ignores it.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

/** This class overrides methods for the {@link ly.img.android.pesdk.backend.model.state.AbsLayerSettings}
 * to mark the settings as ui layer.
 */
public abstract class AbsUILayerState extends AbsLayerSettings {

    public AbsUILayerState() {
        super(Enum.class);
    }

    @Override
    public void setActiveState(boolean activeState, boolean notifyLayerList) {
        // Repeated calls with the same value do nothing, so the list and layer callbacks fire once
        // per change.
        if (this.active != activeState) {
            this.active = activeState;
            if (activeState) {
                Integer showState = getShowState();
                if (showState != null) {
                    // The canvas mode switches before the layer list and the layer see the
                    // activation.
                    getStateModel(EditorShowState.class).setCanvasMode(showState);
                }

                if (notifyLayerList) {
                    getLayerList().setActiveLayer(this);
                }

                getOrCreateLayer().onActivated();
            } else {
                if (notifyLayerList) {
                    getLayerList().deselectLayer(this);
                }
                getOrCreateLayer().onDeactivated();
            }
        }
    }

    public AbsUILayerState(Class<? extends Enum> actionClass) {
        super(actionClass);
    }

    @Override
    public boolean isUiLayer() {
        return true;
    }

    @Override
    public void setActive(boolean newValue) {
        setActiveState(newValue, true);
    }

    public AbsUILayerState(Parcel in) {
        super(in);
    }
}
