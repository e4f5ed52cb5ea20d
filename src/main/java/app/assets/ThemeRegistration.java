package app.assets;

import app.resources.ResourceIds;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

public final class ThemeRegistration {
    /**
     * settings must be non-null, since getSettingsByClass is called on it directly.
     */
    public static void configure(SettingsHolderInterface settings) {
        settings.getSettingsByClass(UiConfigTheme.class).setTheme(ResourceIds.Style.theme);
    }
}
