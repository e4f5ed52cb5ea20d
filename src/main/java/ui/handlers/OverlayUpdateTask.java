/*
 * Runnable posted by OverlayCallbackHandler.onInit. When run, it fetches OverlaySettings from the
 * stored ActionContext and passes it to the stored holder, so the holder gets the model as of run
 * time.
 */
package ui.handlers;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/** Main-thread task for overlay changes. */
public class OverlayUpdateTask extends ThreadUtils.MainThreadRunnable {
    public final OverlayViewHolder holder;
    public final ActionContext context;

    public OverlayUpdateTask(OverlayViewHolder holder, ActionContext context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void run() {
        holder.onValueChanged(context.getStateModel(OverlaySettings.class));
    }
}
