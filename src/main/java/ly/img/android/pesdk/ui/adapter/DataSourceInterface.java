package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A data source for {@link ItemAdapter}.
 */
public interface DataSourceInterface extends Parcelable {

  /**
   * The name of the data source.
   *
   * @return name
   */
  @Nullable
  String getName();

  /**
   * Return the id of the layout
   *
   * @return id of the layout
   */
  @LayoutRes
  int getLayout();

  /**
   * Returns the ViewHolder class for the DataSource
   *
   * @return ViewHolder class
   */
  @NonNull
  Class<? extends ItemAdapter.ViewHolder> getViewHolderClass();

  /**
   * Returns the id of the layout for the given name.
   *
   * @param name of the Section or null
   * @return A id that points to a layout
   */
  @LayoutRes
  int getLayout(String name);

  /**
   * Returns if the item can be selected.
   *
   * @return true if the item is selectable
   */
  boolean isSelectable();

  /**
   * Indicates that the DataSource is updating itself.
   *
   * @return true if the DataSource is updating itself
   */
  boolean isDirty();

  /**
   * Sets the dirty flag of the DataSource.
   */
  void setDirtyFlag(boolean isDirty);

  /**
   * Binds the data source to the given view.
   */
  void onBind(View view);
}
