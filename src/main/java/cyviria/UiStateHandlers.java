/*
 * Maps twelve editor UI classes to their call registries in one static map filled at class
 * initialization. They are the two UI state classes, the color option panel and color view holder,
 * the root view, title bar, progress view and tool container, and four accept or cancel buttons.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;

import app.state.LayerListStateHandler;
import app.state.UiStateMenuStateHandler;
import app.toolpanel.ColorPipetteCallbacks;
import app.binding.EditorProgressBinding;
import app.binding.TitleBarMenuBinding;
import app.binding.ProgressViewBinding;
import app.binding.ToolContainerBinding;
import eventcalls.AcceptButtonCalls;
import eventcalls.AcceptTextButtonCalls;
import eventcalls.CancelButtonCalls;
import eventcalls.CancelTextButtonCalls;
import ui.handlers.ColorPipetteHandler;

public class UiStateHandlers {

    /**
     * Keys are Class objects, which compare by identity, so a subclass of any key finds no entry
     * here.
     */
    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(UiState.class, new UiStateMenuStateHandler());
        cyviRia.put(UiStateMenu.class, new LayerListStateHandler());
        cyviRia.put(ColorOptionToolPanel.class, new ColorPipetteCallbacks());
        cyviRia.put(ColorViewHolder.class, new ColorPipetteHandler());
        cyviRia.put(EditorRootView.class, new EditorProgressBinding());
        cyviRia.put(ImgLyTitleBar.class, new TitleBarMenuBinding());
        cyviRia.put(ProgressView.class, new ProgressViewBinding());
        cyviRia.put(ToolContainer.class, new ToolContainerBinding());
        // The icon and text variants of the accept and cancel buttons are distinct classes, so
        // each variant needs its own line and its own registry.
        cyviRia.put(AcceptButton.class, new AcceptButtonCalls());
        cyviRia.put(AcceptTextButton.class, new AcceptTextButtonCalls());
        cyviRia.put(CancelButton.class, new CancelButtonCalls());
        cyviRia.put(CancelTextButton.class, new CancelTextButtonCalls());
    }
}
