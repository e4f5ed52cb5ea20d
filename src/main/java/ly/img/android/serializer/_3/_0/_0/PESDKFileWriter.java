/*
 * Binds the IMGLYFileWriter base to a settings list, adding nothing beyond the constructor.
 */
package ly.img.android.serializer._3._0._0;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.serializer._3.IMGLYFileWriter;

public final class PESDKFileWriter extends IMGLYFileWriter {

  public PESDKFileWriter(SettingsList settingsList) {
    super(settingsList);
  }

}
