package ly.img.android.pesdk.utils;

/**
 * Callbacks for DataSourceArrayList.Listenable additions and removals.
 */
public interface ItemChangeListener {
  void onItemAdded(DataSourceArrayList.Listenable<?> item);

  void onItemRemoved(DataSourceArrayList.Listenable<?> item);

}
