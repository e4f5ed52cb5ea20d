package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.sdkcore.FeatureFlag;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import ly.img.android.pesdk.backend.model.constant.ERROR;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

import theme.ThemeHelper;

/**
 * Abstract class for child classes that should be shown as panel
 */
public abstract class AbstractToolPanel {
    /**
     * This value indicates that this panel shares it's history level with the
     * parent tool panel.
     * If the Tool Panel has no parent this panel will use the History Level 0.
     *
     * @see #getHistoryLevel()
     */
    public static final int USE_PARENT_HISTORY = -1;
    /**
     * This value indicates that this panel own history will be one level higher then its panel.
     *
     * @see #getHistoryLevel()
     */
    public static final int HIGHER_THEN_CHILD_HISTORY = -2;
    /**
     * Duration in milliseconds, since it is passed to Animator.setDuration.
     */
    public static final int ANIMATION_DURATION = 300;
    /**
     * View at which the ToolPanel will be attached
     */
    public ViewGroup parentView;
    public float uiDensity;
    private final StateHandler stateHandler;
    public final Class<? extends Settings>[] historySettings;
    public PanelLayout toolView;
    /**
     * This initializer runs before any subclass constructor body, so an override of
     * getHistoryLevel must not read subclass fields. The USE_PARENT_HISTORY checks below read this
     * stored value, not the resolved level.
     */
    public @IntRange(from = -2L) int toolHistoryLevel = getHistoryLevel();
    /**
     * (-999) marks the history level as not calculated yet.
     */
    private int calculatedHistoryLevel = -999;
    private Animator currentAnimator;
    private EditorShowState showState;
    private boolean isActivated = false;
    private boolean isInitiated = false;

    @Keep
    public AbstractToolPanel(@NonNull StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.showState = stateHandler.getStateModel(EditorShowState.class);
        // getHistorySettings is also called before the subclass constructor body has run. A null
        // result becomes an empty array, so historySettings is never null after construction.
        Class[] historySettings = getHistorySettings();
        if (historySettings != null) {
            this.historySettings = historySettings;
        } else {
            this.historySettings = new Class[0];
        }
    }

    /**
     * This method returns the history level that should be used for this ToolPanel.
     * If the return is USE_PARENT_HISTORY this Panel shares its history with its parent,
     * if there is a parent, if not it will use the history level 0.
     * If the return is HIGHER_THEN_CHILD_HISTORY this Panel History will be one level higher then its parent,
     * if there is a parent, if not it will use the history level 1.
     * Otherwise you can give a concrete number for the history level.
     * Sub panels will use the history based on their return value.
     *
     * @return the history level
     */
    public @IntRange(from = -2L) int getHistoryLevel() {
        return HIGHER_THEN_CHILD_HISTORY;
    }

    /**
     * This method calls getHistoryLevel() and resolves it against the history level of the parent panel.
     *
     * @return the history level that identifies the save points
     */
    private @IntRange(from = 0L) int calculatedHistoryLevel() {
        // Only the relative values (-1, -2) are resolved and cached. A concrete level is returned
        // as is on every call and never stored. For example, with a parent at level 1,
        // HIGHER_THEN_CHILD_HISTORY gives 2 and USE_PARENT_HISTORY gives 1. With no parent they
        // give 1 and 0.
        if (calculatedHistoryLevel < 0) {
            int historyLevel = getHistoryLevel();
            switch (historyLevel) {
                case HIGHER_THEN_CHILD_HISTORY: {
                    calculatedHistoryLevel = parentHistoryLevel() + 1;
                }
                break;

                case USE_PARENT_HISTORY: {
                    calculatedHistoryLevel = parentHistoryLevel();
                }
                break;

                default: {
                    return historyLevel;
                }
            }
        }
        return calculatedHistoryLevel;
    }

    /**
     * Get the calculated history level of the parent tool stack entry.
     * If there is no such entry it returns zero.
     *
     * @return the level of the parent stack entry or zero
     */
    private int parentHistoryLevel() {
        UiStateMenu.ToolStackEntry entry = stateHandler.getStateModel(UiStateMenu.class).findToolStackEntry(this);
        if (entry != null) {
            // Recurses up the tool stack, because the parent resolves its own relative level
            // against its own parent.
            return entry.toolPanel.calculatedHistoryLevel();
        }
        return 0;
    }

    public ImgLyActivity getActivity() {
        // Requires the panel view's context to be an ImgLyActivity. The cast throws otherwise, and
        // this dereferences toolView, so it fails while the panel is not attached.
        return (ImgLyActivity) toolView.getContext();
    }

    public FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getSupportFragmentManager();
    }

    /**
     * Attach the tool to a parent view.
     *
     * @param parent the view on which the tool will be attached.
     * @return the inflated view of this ToolPanel
     * @see #allowedByLicense()
     */
    @MainThread
    public final View attach(@NonNull ViewGroup parent) {
        // Throws before any field is changed when the license does not cover feature(). A null
        // feature is always allowed.
        if (!allowedByLicense()) {
            ERROR.throwFeatureNotCovered(feature());
        }
        uiDensity = parent.getResources().getDisplayMetrics().density;

        isActivated = true;
        parentView = parent;

        // The layout is inflated only once per view lifetime. It is inflated again only after
        // detach or window removal has set toolView to null.
        if (toolView == null) {
            Context context = parent.getContext();
            int layoutResource = getLayoutResource();
            toolView = new PanelLayout(this, context, layoutResource);
            // Full width and aligned to the parent bottom. These are RelativeLayout params, so the
            // parent is expected to lay out as a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toolView.setLayoutParams(params);
        }

        // This removes the ToolView from its parent if the ToolView still has one.
        if (toolView.getParent() instanceof ViewGroup) {
            ((ViewGroup) toolView.getParent()).removeView(toolView);
        }

        // adds ToolView to the new parent view
        parent.addView(toolView);
        // Kept hidden but still laid out until the work posted by callAttached shows it through
        // the show animator.
        toolView.setVisibility(View.INVISIBLE);

        return toolView;
    }

    public final boolean allowedByLicense() {
        if (feature() == null) {
            return true;
        }
        return stateHandler.isFeatureSupported(feature());
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public FeatureFlag feature() {
        return null;
    }

    /**
     * Removes the layout and the panel itself.
     */
    @MainThread
    public final void detach(boolean discardChanges) {
        // A call on a panel that is not attached does nothing, so a second detach has no effect.
        if (!isAttached()) return;

        if (stateHandler != null) {
            stateHandler.unregister(this);
        }

        // Cleared before the removal is scheduled. If attach runs again during the exit animation,
        // it sets the flag back to true and the delayed runnable leaves the view in place.
        isActivated = false;
        if (parentView != null) {
            // The delay is the exit animation duration from onBeforeDetach, so the view is removed
            // only after it has animated out. onBeforeDetach, which saves or reverts the history,
            // runs only when parentView is set.
            toolView.postDelayed(
                    () -> {
                        if (parentView != null && !isActivated) {
                            parentView.removeView(toolView);
                            parentView = null;
                            toolView = null;
                        }
                    }, onBeforeDetach(toolView, discardChanges)
            );
        }

        // Runs right away, before the exit animation ends. onDetached follows later, when the view
        // leaves the window.
        onDetach();
    }

    /**
     * Order matters. The end state is saved or reverted first, then this level's history is
     * cleared, then the stage overlap is reset, then the exit animation starts. Returns the
     * removal delay in milliseconds.
     */
    @CallSuper
    @MainThread
    public int onBeforeDetach(@NonNull View view, boolean discardChanges) {
        if (!discardChanges) {
            saveEndState();
        } else {
            revertChanges();
        }
        resetLevelHistory();
        updateStageOverlapping(-1);

        Animator animator = currentAnimator;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // When onAttached has not run yet, or createExitAnimator throws, no exit animator is
        // started and the previous animator is kept.
        if (isInitiated) {
            try {
                animator = createExitAnimator(view);
                animator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentAnimator = animator;
        isInitiated = false;
        return animator != null ? (int) animator.getDuration() : 0;

    }

    /**
     * Calling this method will reset the saved history level data.
     */
    public final void resetLevelHistory() {
        // Checks the declared value, so only panels declaring USE_PARENT_HISTORY skip this. Panels
        // with a concrete or HIGHER_THEN_CHILD_HISTORY level clear their own level.
        if (toolHistoryLevel == USE_PARENT_HISTORY) return;
        int historyLevel = calculatedHistoryLevel();
        // Clear the history that this panel created
        HistoryState historyState = getHistoryState();
        historyState.clearLevelHistory(historyLevel);
        historyState.removeLevelSettings(historyLevel);
    }

    @NonNull
    public HistoryState getHistoryState() {
        return stateHandler.getStateModel(HistoryState.class);
    }

    /**
     * Removes all changes
     */
    public void revertChanges() {
        revertToInitialState();
    }

    /**
     * Cleanly reverts all changes.
     * Do nothing on implementation that use a USE_PARENT_HISTORY level.
     */
    public void revertToInitialState() {
        if (historySettings == null) return;
        if (toolHistoryLevel == USE_PARENT_HISTORY) return;
        // Discards this panel's own level. USE_PARENT_HISTORY panels return above, so they never
        // discard the parent's level.
        int historyLevel = calculatedHistoryLevel();
        getHistoryState().discardLevel(historyLevel);
    }

    /**
     * Saves the different from the final position, like from a slider.
     * Do nothing on implementation that use a {@link #USE_PARENT_HISTORY} level.
     */
    public void saveEndState() {
        if (historySettings == null) return;
        if (toolHistoryLevel == USE_PARENT_HISTORY) return;
        int historyLevel = calculatedHistoryLevel();
        // Writes into the parent level, so this panel's changes become one entry there. For
        // example, a panel at level 2 saves into level 1. Level 0 has no parent level and saves
        // nothing.
        if (historyLevel >= 1) {
            getHistoryState().saveLevel(historyLevel - 1, historySettings);
        }
    }

    /**
     * Saves the different from the initial position, like from a slider.
     * Do nothing on implementation that use a {@link #USE_PARENT_HISTORY} level.
     */
    public void saveInitialState() {
        if (toolHistoryLevel == USE_PARENT_HISTORY) return;
        int historyLevel = calculatedHistoryLevel();
        // No initial state is created for the root level, so >= 1 is required.
        if (historyLevel >= 1) {
            HistoryState historyState = getHistoryState();
            // The start point is recorded on the parent level, and the tracked settings are
            // registered on this panel's own level.
            historyState.initLevel(historyLevel - 1, historySettings);
            historyState.setLevelSettings(historyLevel, historySettings);
        }
    }

    /**
     * Saves the settings of @historySettings on the history level of this panel.
     */
    public void saveLocalState() {
        // No USE_PARENT_HISTORY check here. Such a panel resolves to its parent's level and writes
        // into it.
        int historyLevel = calculatedHistoryLevel();
        getHistoryState().saveLevel(historyLevel, historySettings);
    }

    /**
     * Undo the last state.
     * This can be one or more changes from this panel.
     */
    public void undoLocalState() {
        int historyLevel = calculatedHistoryLevel();
        HistoryState historyState = getHistoryState();
        // The level is updated with the current settings before the history step is taken.
        historyState.updateLevel(historyLevel, historySettings);
        historyState.undo(historyLevel);
    }

    /**
     * Redo the last state.
     * This can be one or more changes.
     */
    public void redoLocalState() {
        int historyLevel = calculatedHistoryLevel();
        getHistoryState().redo(historyLevel);
    }

    /**
     * This method has no effect you must implement it in your ToolPanel.
     */
    public void refresh() {
    }

    /**
     * Update the overlapping on the stage if this panel overlays on the bottom side the image on the canvas
     * Set the overlapping to -1 if at a animation finished or at cancel.
     *
     * @param overlapping the height on the bottom side of the current stage on witch this panel overlays
     */
    public void updateStageOverlapping(int overlapping) {
        // No effect when the constructor found no EditorShowState.
        if (showState != null) {
            showState.setStageOverlap(overlapping);
        }
    }

    /**
     * Returns whether this panel can be detached.
     * */
    public boolean canDetach() {
        return true;
    }

    /**
     * This method will be called just in front of {@link #onAttached(Context, View)}.
     *
     * @param context the context from the View
     * @param view    the inflated view of this ToolPanel
     */
    public void preAttach(Context context, @NonNull View view) {
    }

    /**
     * The first post defers the work until after the current inflation and layout pass. onAttached
     * runs before saveInitialState, so values set in onAttached are part of the initial state.
     */
    public final void callAttached(final Context context, @NonNull final View view) {
        view.post(() -> {
            // prevent double flashing by setting visibility to gone
            view.setVisibility(View.GONE);

            onAttached(context, view);
            saveInitialState();

            // Set before refresh, so refresh already sees the panel as initiated.
            isInitiated = true;
            refresh();
            // A second post gives the view one more pass to measure, so show animators can read
            // view sizes. The panel is registered with the state handler only once it is visible.
            view.post(
                    () -> {
                        // Stops an animator that is still running, such as an exit animation from
                        // a detach that was just reversed.
                        if (currentAnimator != null) {
                            currentAnimator.cancel();
                        }

                        view.setVisibility(View.VISIBLE);
                        Animator animation = createShowAnimator(view);
                        animation.start();
                        currentAnimator = animation;

                        if (stateHandler != null) {
                            stateHandler.register(this);
                        }
                    });

        });
    }

    /**
     * This method will be called on the UI thread.
     * When this method gets called, the panel view exists and is attached to the parental panel view.
     * <p>
     * This method is the right place to init your view behaviour.
     *
     * @param context the context from the View
     * @param view    the inflated view of this ToolPanel
     */
    @CallSuper
    public void onAttached(Context context, @NonNull View view) {
    }

    /**
     * This method will be called when the panel starts to detach.
     */
    public void onDetach() {
    }

    /**
     * This method will be called when the panel view was removed from the window.
     * <p>
     * This method is the right place to clear your view behaviour.
     */
    public abstract void onDetached();

    /**
     * Set the layout resource id on your class.
     *
     * @return the layout resource id
     */
    @LayoutRes
    public abstract int getLayoutResource();

    /**
     * Get the {@link View} from this Panel.
     * If {@link #attach(ViewGroup)} was not called this will return null
     * else it will return the @{@link PanelLayout}.
     *
     * @return the @{@link PanelLayout} attached to this panel.
     */
    @Nullable
    public View getPanelView() {
        return toolView;
    }

    /**
     * Test if this tool is attached to some parent view.
     *
     * @return true if is attached
     */
    public boolean isAttached() {
        return toolView != null && isActivated;
    }

    public boolean isAcceptable() {
        return true;
    }

    /**
     * Returns whether the changes of this panel can be canceled.
     *
     * @return true if this panel is cancelable
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * Returns the asset config of the editor state.
     *
     * @return the current config
     */
    public AssetConfig getConfig() {
        return stateHandler.getStateModel(AssetConfig.class);
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * Check if this panel was initiated.
     *
     * @return true if was initiated
     */
    @Deprecated
    public boolean isInited() {
        return isInitiated();
    }

    /**
     * Check if this panel has a view and {@link #onAttached(Context, View)} was called.
     * This will return <b>false</b> again after the panel was detached.
     *
     * @return true if was initiated and attached
     */
    public boolean isInitiated() {
        // Becomes false again once the view leaves the window, because PanelLayout then sets
        // toolView to null.
        return toolView != null && isInitiated;
    }

    /**
     * Check if this panel is attached and it is safe to work with.
     * This is only true if {@link #onAttached(Context, View)} was already called
     * and the panel is not detached.
     *
     * @return true if it is safe to work with this panel
     */
    @MainThread
    public boolean isReady() {
        return isAttached() && isInitiated();
    }

    /**
     * Override this to provide the settings classes that are saved in the history.
     */
    @Nullable
    public Class[] getHistorySettings() {
        // Returning null is also accepted. The constructor stores it as an empty array.
        return new Class[0];
    }

    /**
     * Returns the animator used to create the enter-animation of this Panel.
     * Be aware that you must add a listener to the Animator to keep the view visible after the animation finished.
     * Similar to:
     * <p>
     * <pre>
     *     animation.addListener(new ViewVisibilityListener(view));
     * </pre>
     *
     * @param panelView the view from the panel
     * @return the enter animation
     */
    @MainThread
    @NonNull
    public abstract Animator createShowAnimator(@NonNull View panelView);

    /**
     * Returns the animator used to create the exit-animation of this panel.
     * <p>
     * Be aware that you must add a listener to the Animator to change the visibilty of the panel view when the
     * animation has finished.
     * Similar to:
     * <p>
     * <pre>
     *     animation.addListener(new ViewVisibilityListener(view));
     * </pre>
     *
     * @param panelView the view from the panel
     * @return the exit animation
     */
    @MainThread
    @NonNull
    public abstract Animator createExitAnimator(@NonNull View panelView);

    @Override
    public String toString() {
        return getClass().getName();
    }

    @Override
    public int hashCode() {
        // Equality and hash depend only on the concrete class. Two instances of the same panel
        // class are equal, so a set or map holds at most one panel per class.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    /**
     * Hook for sub classes, does nothing by default.
     *
     * @param isOk the reported state
     */
    public void onDetachPrevented(Boolean isOk) {
    }

    @SuppressLint("ViewConstructor")
    public static class PanelLayout extends RelativeLayout implements ThemeHelper.InflateListener {
        public final AbstractToolPanel panel;

        /**
         * Constructing the layout starts the attach chain. Inflation calls onInflated, which runs
         * preAttach, adds the inflated view, and then calls callAttached.
         */
        public PanelLayout(AbstractToolPanel panel, Context context, @LayoutRes int layoutRes) {
            super(context);
            this.panel = panel;
            ThemeHelper themeHelper = new ThemeHelper(ImgLyActivity.getDefaultContext(getContext()));
            themeHelper.inflate(layoutRes, this, this);
        }

        @Override
        @MainThread
        public void onInflated(View view, @LayoutRes int layoutId, ViewGroup parent) {
            // preAttach sees the inflated view before it is added to this layout.
            panel.preAttach(getContext(), view);
            parent.addView(view);
            panel.callAttached(getContext(), this);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Clearing both references makes isAttached false and makes the next attach inflate a
            // new view.
            panel.onDetached();
            panel.toolView = null;
            panel.parentView = null;
        }

        public void detachPanel() {
            // Passing false keeps the changes: the end state is saved rather than reverted.
            panel.detach(false);
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }
    }
}
