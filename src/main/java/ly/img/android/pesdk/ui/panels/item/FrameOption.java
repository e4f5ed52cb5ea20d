/*
 * An option entry of the frame tool whose number, name and icon are all set by the caller. It adds
 * nothing to OptionItem, but its own class keeps it unequal to options of other classes with the
 * same number.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the frame tool (how the frame fits the image).
 */
public class FrameOption extends OptionItem {
  public static final Creator<FrameOption> CREATOR = new Creator<FrameOption>() {
    @Override
    public FrameOption createFromParcel(Parcel source) {
      return new FrameOption(source);
    }

    @Override
    public FrameOption[] newArray(int size) {
      return new FrameOption[size];
    }
  };

  public FrameOption(int id, @StringRes int name, @Nullable ImageSource icon) {
    super(id, name, icon);
  }

  protected FrameOption(Parcel in) {
    super(in);
  }
}
