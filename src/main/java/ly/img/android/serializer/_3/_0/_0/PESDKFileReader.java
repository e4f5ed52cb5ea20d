/*
 * Binds the IMGLYFileReader base to a settings holder, adding nothing beyond the constructor.
 */
package ly.img.android.serializer._3._0._0;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.serializer._3.IMGLYFileReader;

public final class PESDKFileReader extends IMGLYFileReader {

  public PESDKFileReader(SettingsHolderInterface settingsList) {
    super(settingsList);
  }

}
