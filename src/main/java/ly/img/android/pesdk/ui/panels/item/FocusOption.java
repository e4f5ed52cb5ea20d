/*
 * An option entry for a focus mode whose number picks both the mode and, from two parallel tables,
 * its name and icon.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import uicore.R;

/**
 * A focus mode in the focus tool's list; its number is the mode's position in FocusSettings.Mode.
 */
public class FocusOption extends OptionItem {
  public static final Creator<FocusOption> CREATOR = new Creator<FocusOption>() {
    @Override
    public FocusOption createFromParcel(Parcel source) {
      return new FocusOption(source);
    }

    @Override
    public FocusOption[] newArray(int size) {
      return new FocusOption[size];
    }
  };

  /** Name and icon of each mode, in the order of FocusSettings.Mode. */
  private static final int[] NAMES = {R.string.imgly_focus_option_none, R.string.imgly_focus_option_radial,
      R.string.imgly_focus_option_mirrored, R.string.imgly_focus_option_linear, R.string.imgly_focus_option_gaussian};
  private static final int[] ICONS = {R.drawable.imgly_icon_focus_none, R.drawable.imgly_icon_focus_radial,
      R.drawable.imgly_icon_focus_mirrored, R.drawable.imgly_icon_focus_linear, R.drawable.imgly_icon_focus_gaussian};

  /**
   * The id must lie from 0 to 4, or the table lookup throws ArrayIndexOutOfBoundsException; id 1,
   * for example, takes the radial name and icon.
   */
  public FocusOption(int id) {
    super(id, NAMES[id], ImageSource.create(ICONS[id]));
  }

  protected FocusOption(Parcel in) {
    super(in);
  }

  public FocusSettings.MODE getFocusMode() {
    // Maps the number back through the enum's ordinal order, so id 1 gives the second MODE
    // constant; the two tables above must follow that same order.
    return FocusSettings.MODE.values()[getId()];
  }
}
