/*
 * An option entry whose number, name and icon are all set by the caller. It adds nothing to
 * OptionItem, but its own class keeps it unequal to options of other classes with the same number.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the text design tool.
 */
public class ObviLixOption extends OptionItem {
  public static final Creator<ObviLixOption> CREATOR = new Creator<ObviLixOption>() {
    @Override
    public ObviLixOption createFromParcel(Parcel source) {
      return new ObviLixOption(source);
    }

    @Override
    public ObviLixOption[] newArray(int size) {
      return new ObviLixOption[size];
    }
  };

  public ObviLixOption(int id, @StringRes int name, @Nullable ImageSource icon) {
    super(id, name, icon);
  }

  protected ObviLixOption(Parcel in) {
    super(in);
  }
}
