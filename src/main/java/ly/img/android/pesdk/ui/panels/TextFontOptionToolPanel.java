/*
 * Shows the font choices for the selected text layer in two lists and applies the font the user
 * taps. A horizontal option list sits alongside a vertical preview list inside an expandable view.
 * onAttached fills each list's adapter from the UI config and marks the layer's current font in
 * both, scrolling the horizontal list to it. onItemClick keeps both selections in step, stores the
 * font id in the UI state and, when a text layer is selected, swaps its font asset and notifies
 * the layer. The panel reports history level 2 with LayerListSettings as its history settings.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import layout.ViewAnimatorListener;
import app.resources.ResourceIds;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import texttool.TextStrings;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;

/**
 * Panel to show and apply font option to the selected text layer.
 */
public class TextFontOptionToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<FontItem> {
    public static final String TOOL_NAME = "imgly_tool_text_font";
    public static final int LAYOUT_RESOURCE = TextStrings.Layouts.TEXT_FONT_OPTIONS_TOOL_PANEL;

    //Ui
    public UiConfigText uiConfig;
    public UiStateText uiState;

    public LayerListSettings layerListSettings;
    public AssetConfig assetConfig;

    public HorizontalListView horizontalList;
    public DraggableExpandView expandView;
    public ItemAdapter fontListAdapter;
    public ItemAdapter fontAdapter;
    public VerticalListView verticalList;


    @Keep
    public TextFontOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        uiState = stateHandler.getStateModel(UiStateText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull final View panel) {
        // Slides the panel by the horizontal list's height rather than the panel's own.
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(panel, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(panel, "translationY",
                        0, horizontalList.getHeight())
        );
        animator.addListener(new ViewAnimatorListener(panel));
        animator.setDuration(300L);
        return animator;
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panel) {
        // Animates child views instead of the panel: both lists fade in, the horizontal list
        // slides up by its height, and the expand view rises from half its height.
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(horizontalList, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(verticalList, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(horizontalList, "translationY",
                        horizontalList.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(expandView, "translationY",
                        expandView.getHeight() / 2f, 0)
        );
        animator.addListener(new ViewAnimatorListener(horizontalList, verticalList));
        animator.setDuration(300L);
        return animator;
    }

    @Override
    public void onAttached(Context context, @NonNull View panel) {
        super.onAttached(context, panel);

        horizontalList = panel.findViewById(ResourceIds.Id.OPTION_LIST);

        expandView = panel.findViewById(TextStrings.Ids.EXPAND_VIEW);
        verticalList = panel.findViewById(TextStrings.Ids.VERTICAL_LIST);

        TextLayerSettings layerSettings = getTextLayerSettings();

        fontAdapter = new ItemAdapter();
        fontListAdapter = new ItemAdapter();
        // The horizontal list shows the resolved font list and the vertical list the preview list;
        // both adapters report clicks to this panel.
        fontListAdapter.setDataSource(uiConfig.resolveFontList());
        fontAdapter.setDataSource(uiConfig.getFontPreviewList());

        FontItem selectedItem = null;
        if (layerSettings != null) {
            // The layer's current font is looked up by id in the config font list; the item found,
            // or null, becomes the selection of both adapters.
            String id = layerSettings.getStickerConfig().getFont().getId();
            selectedItem = (FontItem) uiConfig.getFontList().findById(id, false);
            fontListAdapter.setSelection(selectedItem);
            fontAdapter.setSelection(selectedItem);

            // Sets a static field on FontAsset, shared by all its instances, to the layer's
            // external font name.
            FontAsset.externalFontName = layerSettings.getStickerConfig().getExternalFontName();
        }
        fontListAdapter.setItemClickListener(this);
        fontAdapter.setItemClickListener(this);
        // The horizontal list and the vertical preview list each keep a single selection.
        fontListAdapter.setMultiSelect(false);
        fontAdapter.setMultiSelect(false);

        horizontalList.setAdapter(fontListAdapter);
        verticalList.setAdapter(fontAdapter);

        // Scrolls only when the layer's font was found, using its index in getFontList.
        if (selectedItem != null) {
            final int position = uiConfig.getFontList().indexOf(selectedItem);
            horizontalList.scrollToPosition(position);
        }
    }

    @Override
    public int onBeforeDetach(@NonNull final View panel, boolean applied) {
        // Keeps the parent's returned delay and only adds collapsing the expand view.
        int anmiTime = super.onBeforeDetach(panel, applied);

        expandView.collapse();

        return anmiTime;
    }

    public final TextLayerSettings getTextLayerSettings() {
        // Returns null when nothing is selected or the selected layer is not a text layer.
        AbsLayerSettings selectedLayer = layerListSettings.getSelectedLayer();

        return (selectedLayer instanceof TextLayerSettings) ? (TextLayerSettings) selectedLayer : null;
    }

    @Override
    public void onDetached() {

    }

    @Override
    public int getHistoryLevel() {
        return 2;
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    public void onItemClick(FontItem fontItem) {
        // Both adapters get the new selection so the two lists agree, and the horizontal list
        // scrolls the item into view.
        expandView.collapse();
        fontListAdapter.setSelection(fontItem);
        fontAdapter.setSelection(fontItem);
        horizontalList.scrollItemToVisibleAreaSilently(fontItem);

        // The font id is stored even with no text layer selected; an existing text layer gets the
        // asset resolved from the font asset map, and notifyConfigChanged reports the change.
        uiState.setFontId(fontItem.getIdentifier());
        TextLayerSettings textLayerSettings = getTextLayerSettings();
        if (textLayerSettings != null) {
            textLayerSettings.getStickerConfig().setFont(fontItem.resolveAsset(assetConfig.getAssetMap(FontAsset.class)));
            textLayerSettings.notifyConfigChanged();
        }
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }
}
