/*
 * Describes a tool panel by its tool id and panel class, and builds the panel from that class by
 * reflection when the editor needs it. In a Parcel the class travels as a Serializable right after
 * the data AbstractAsset writes. The Parcel constructor reads the two back in that same order, so
 * writeToParcel and that constructor must change together.
 */
package ly.img.android.pesdk.ui.model.data;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A tool panel the editor can open: its tool id and the panel class, created on demand with the
 * editor's StateHandler.
 */
public class PanelData extends AbstractAsset {
  public static final Creator<PanelData> CREATOR = new Creator<PanelData>() {
    @Override
    public PanelData createFromParcel(Parcel source) {
      return new PanelData(source);
    }

    @Override
    public PanelData[] newArray(int size) {
      return new PanelData[size];
    }
  };

  @NonNull
  public final Class<? extends AbstractToolPanel> panelClass;

  public PanelData(@NonNull String id, @NonNull Class<? extends AbstractToolPanel> panelClass) {
    super(id);
    this.panelClass = panelClass;
  }

  @SuppressWarnings("unchecked")
  protected PanelData(Parcel in) {
    super(in);
    // The cast is unchecked, so whatever class the parcel holds is accepted here and only fails
    // once it is used.
    panelClass = (Class<? extends AbstractToolPanel>) in.readSerializable();
  }

  /** A new panel of this class for the StateHandler, or null if it can not be made. */
  @Nullable
  public AbstractToolPanel createToolPanel(StateHandler stateHandler) {
    try {
      // Looks up a public constructor taking exactly one StateHandler. A missing constructor, an
      // abstract class or an exception thrown inside the constructor all land in the catch, so
      // callers must handle the null result.
      return panelClass.getConstructor(StateHandler.class).newInstance(stateHandler);
    } catch (ReflectiveOperationException e) {
      Log.e("IMGLY", "Can not create the tool panel " + panelClass.getName(), e);
      return null;
    }
  }

  @Override
  public Class<? extends AbstractAsset> getConfigType() {
    return PanelData.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(panelClass);
  }
}
