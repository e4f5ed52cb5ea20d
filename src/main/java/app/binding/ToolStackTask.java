package app.binding;

import events.ActionContext;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Reads UiStateMenu from the context in run, so onToolStackChanged gets the menu state at run
 * time, not when the task was built.
 */
public class ToolStackTask extends ThreadUtils.MainThreadRunnable {
    private final ToolContainer toolStack;
    private final ActionContext context;

    public ToolStackTask(final ToolContainer container, final ActionContext context) {
        this.toolStack = container;
        this.context = context;
    }

    @Override
    public void run() {
        toolStack.onToolStackChanged(context.getStateModel(UiStateMenu.class));
    }
}
