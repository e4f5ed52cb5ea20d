/*
 * Maps a tool id to the string resource of its title and resolves the text only when getName is
 * called, so the title comes from the resources current at that moment. Only the resource id is
 * parcelled, written after the data AbstractAsset writes.
 */
package ly.img.android.pesdk.ui.model.data;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;

/**
 * The title the title bar shows while the tool with this id is open.
 */
public class TitleData extends AbstractAsset {
  public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
    @Override
    public TitleData createFromParcel(Parcel source) {
      return new TitleData(source);
    }

    @Override
    public TitleData[] newArray(int size) {
      return new TitleData[size];
    }
  };

  @StringRes
  private final int nameRes;

  public TitleData(@NonNull String id, @StringRes int name) {
    super(id);
    this.nameRes = name;
  }

  protected TitleData(Parcel in) {
    super(in);
    nameRes = in.readInt();
  }

  /** The title, in the app's language. */
  @NonNull
  public String getName() {
    // An id that is not a string resource makes getString throw rather than return a fallback.
    return SdkContext.getResources().getString(nameRes);
  }

  @Override
  public Class<? extends AbstractAsset> getConfigType() {
    return TitleData.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(nameRes);
  }
}
