package ly.img.android.pesdk.utils;

/**
 * Callbacks for DataSourceArrayList.Item additions and removals.
 */
public interface ItemChangeListener {
  void onItemAdded(DataSourceArrayList.Item item);

  void onItemRemoved(DataSourceArrayList.Item item);

}
