/*
 * Runnable posted by FilterCallbackHandler.onInit. When run, it fetches FilterSettings from the
 * stored ActionContext and hands it to the stored holder, so the holder sees the model as of run
 * time.
 */
package ui.handlers;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/** Main-thread task for filter changes. */
public class FilterUpdateTask extends ThreadUtils.MainThreadRunnable {
    public final ImageFilterViewHolder holder;
    public final ActionContext context;

    public FilterUpdateTask(ImageFilterViewHolder holder, ActionContext context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void run() {
        holder.onValueChanged(context.getStateModel(FilterSettings.class));
    }
}
