/*
 * Feeds a RecyclerView from a list of items. Each item's layout is inflated, and its holder class
 * is created by reflection, with one view type per distinct (layout, holder) pair. items()
 * rebuilds the shown list on every call, placing the open folder's children right after the
 * folder, so adapter positions refer to that combined list. Selection is one selected item plus,
 * with multi select, a list of additional ones. Holders report taps back through dispatchSelection
 * and dispatchOnItemClick. When the source is a DataSourceArrayList, listObserver turns its change
 * callbacks into RecyclerView notifications.
 */
package ly.img.android.pesdk.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Shows a list of {@link DataSourceInterface} items, one view per item: the item names its layout
 * and the {@link ItemViewHolder} class that binds it. A tap on an item can select it (one item at
 * a time) and is reported to the {@link ItemClickListener}.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

  /** Holders whose createAsyncData is their own run it here, off the main thread. */
  private static final ExecutorService asyncDataWorker = Executors.newSingleThreadExecutor();

  /**
   * Never null, because setDataSource replaces null with an empty list.
   */
  private List<? extends DataSourceInterface> dataSource = Collections.emptyList();
  @Nullable
  private DataSourceInterface selectedItem;
  /** The folder whose items show after it, one folder at a time; a tap on a folder opens or closes it. */
  @Nullable
  private FolderItem openFolder;
  /** With multi select, a selection is added to the items selected before instead of replacing them. */
  private boolean multiSelect = false;
  private final ArrayList<DataSourceInterface> selectedItems = new ArrayList<>();
  @Nullable
  private ItemClickListener itemClickListener;
  /** The (layout, holder class) pairs seen so far; a pair's index is its view type. */
  private final ArrayList<Object[]> viewTypes = new ArrayList<>();
  private final ArrayList<RecyclerView> attachedTo = new ArrayList<>();
  /** Shows the changes of an observed DataSourceArrayList (held here: the list keeps it weakly). */
  private final DataSourceArrayList.Callback listObserver = new DataSourceArrayList.Callback() {
    @Override
    public void onListChanged(@NonNull List<?> list) {
      notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(@NonNull List<?> list, int index) {
      // While a folder is open, indexes in the source list differ from shown positions, so the
      // whole list is redrawn. The same fallback appears in each callback below.
      if (openFolder != null) {
        notifyDataSetChanged();
        return;
      }
      notifyItemChanged(index);
    }

    @Override
    public void onItemAdded(@NonNull List<?> list, int index) {
      if (openFolder != null) {
        notifyDataSetChanged();
        return;
      }
      notifyItemInserted(index);
    }

    @Override
    public void beforeItemRemoved(@NonNull List<?> list, int index) {
    }

    @Override
    public void onItemRemoved(@NonNull List<?> list, int index) {
      if (openFolder != null) {
        notifyDataSetChanged();
        return;
      }
      notifyItemRemoved(index);
    }

    @Override
    public void onItemRangeAdded(@NonNull List<?> list, int fromIndex, int toIndex) {
      if (openFolder != null) {
        notifyDataSetChanged();
        return;
      }
      // The count is toIndex minus fromIndex. For example, fromIndex 3 and toIndex 5 inserts 2
      // items starting at position 3.
      notifyItemRangeInserted(fromIndex, toIndex - fromIndex);
    }

    @Override
    public void beforeItemRangeRemoved(@NonNull List<?> list, int fromIndex, int toIndex) {
    }

    @Override
    public void onItemRangeRemoved(@NonNull List<?> list, int fromIndex, int toIndex) {
      if (openFolder != null) {
        notifyDataSetChanged();
        return;
      }
      notifyItemRangeRemoved(fromIndex, toIndex - fromIndex);
    }
  };

  public ItemAdapter() {
  }

  /**
   * Shows the given items, in their order. Later changes to a DataSourceArrayList show at once;
   * those to another list after notifyDataSetChanged or one of the item notifications.
   */
  public void setDataSource(@Nullable List<? extends DataSourceInterface> dataSource) {
    // Detaches from the old list first, so that list stops notifying this adapter.
    if (this.dataSource instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) this.dataSource).removeCallback(listObserver);
    }
    if (dataSource instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) dataSource).addCallback(listObserver);
    }
    this.dataSource = dataSource == null ? Collections.<DataSourceInterface>emptyList() : dataSource;
    notifyDataSetChanged();
  }

  @NonNull
  public List<? extends DataSourceInterface> getDataSource() {
    return dataSource;
  }

  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

  public void setItemClickListener(@Nullable ItemClickListener<? extends DataSourceInterface> listener) {
    itemClickListener = listener;
  }

  /**
   * Marks the item as the selected one (null selects none) and redraws the old and the new one.
   */
  public void setSelection(@Nullable DataSourceInterface item) {
    if (item != null && !dataSource.contains(item)) {
      // An item inside a folder is shown by opening its folder.
      for (DataSourceInterface folder : dataSource) {
        // If several folders hold the item, each match opens in turn and the last one stays open.
        if (folder instanceof FolderItem && ((FolderItem) folder).getItemList().contains(item)) {
          openFolder = (FolderItem) folder;
          notifyDataSetChanged();
        }
      }
    }
    DataSourceInterface old = selectedItem;
    selectedItem = item;
    // Selecting null also clears the multi selection. The list is emptied before the redraws, so
    // each of those items binds as unselected.
    if (item == null && !selectedItems.isEmpty()) {
      ArrayList<DataSourceInterface> cleared = new ArrayList<>(selectedItems);
      selectedItems.clear();
      for (DataSourceInterface selected : cleared) {
        notifyItemChanged(selected);
      }
    }
    // With multi select on, selecting A and then B leaves both A and B in selectedItems. A is not
    // redrawn and still binds as selected. With multi select off, A is redrawn as unselected and B
    // as selected.
    if (multiSelect && item != null && !selectedItems.contains(item)) {
      selectedItems.add(item);
    } else if (old != null && old != item) {
      notifyItemChanged(old);
    }
    if (item != null) {
      notifyItemChanged(item);
    }
  }

  @Nullable
  public DataSourceInterface getSelection() {
    return selectedItem;
  }

  /** Redraws the item, if the list holds it. */
  public void notifyItemChanged(@Nullable DataSourceInterface item) {
    int index = indexOf(item);
    if (index >= 0) {
      notifyItemChanged(index);
    }
  }

  /** The item's position in the list, or -1. */
  public int indexOf(@Nullable DataSourceInterface item) {
    // Searches the shown list, so an item inside the open folder also has a position.
    return item == null ? -1 : items().indexOf(item);
  }

  /** The shown items: those of the data source, with the open folder's items after the folder. */
  @NonNull
  private List<? extends DataSourceInterface> items() {
    // If the open folder is not in the source list, the source list is shown unchanged.
    int folderIndex = openFolder == null ? -1 : dataSource.indexOf(openFolder);
    if (folderIndex < 0) {
      return dataSource;
    }
    // Works on a copy so the source list is never changed. The copy is rebuilt on every call to
    // getItemCount, getItemViewType or onBindViewHolder.
    ArrayList<DataSourceInterface> items = new ArrayList<>(dataSource);
    items.addAll(folderIndex + 1, openFolder.getItemList());
    return items;
  }

  /**
   * Moves an item to another position, in the list and on screen: the list shows it as one move,
   * so the moved item's view keeps its holder.
   */
  @SuppressWarnings("unchecked")
  public void moveItem(int from, int to) {
    // The observer is removed during the move, so the list's own remove and add callbacks do not
    // reach the adapter. A single notifyItemMoved then reports the change.
    List<DataSourceInterface> list = (List<DataSourceInterface>) dataSource;
    if (list instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) list).removeCallback(listObserver);
    }
    list.add(to, list.remove(from));
    if (list instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) list).addCallback(listObserver);
    }
    notifyItemMoved(from, to);
  }

  /** The item view holder behind a list view holder, or null if it is none of this adapter's. */
  @Nullable
  public ItemViewHolder transformViewHolder(@Nullable RecyclerView.ViewHolder viewHolder) {
    return viewHolder instanceof ItemViewHolder ? (ItemViewHolder) viewHolder : null;
  }

  @Override
  public int getItemCount() {
    return items().size();
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is the index of the item's (layout, holder class) pair, in the order pairs are
    // first seen. For example, the first (L1, H1) item gets 0 and the first (L2, H1) item gets 1.
    DataSourceInterface item = items().get(position);
    int layout = item.getLayout();
    Class<?> holderClass = item.getViewHolderClass();
    for (int i = 0; i < viewTypes.size(); i++) {
      // The layout is compared as an unboxed int, and the holder class by identity.
      if ((Integer) viewTypes.get(i)[0] == layout && viewTypes.get(i)[1] == holderClass) {
        return i;
      }
    }
    viewTypes.add(new Object[]{layout, holderClass});
    return viewTypes.size() - 1;
  }

  /**
   * Scrolls the lists that show this adapter to the item at the position.
   */
  public void scrollToPosition(int position) {
    for (RecyclerView view : attachedTo) {
      view.scrollToPosition(position);
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    attachedTo.add(recyclerView);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    attachedTo.remove(recyclerView);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType indexes viewTypes, which getItemViewType has already filled for this position.
    int layout = (Integer) viewTypes.get(viewType)[0];
    Class<?> holderClass = (Class<?>) viewTypes.get(viewType)[1];
    View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    ViewHolder holder;
    try {
      // The holder class needs a constructor that takes a single View. setAccessible makes it
      // usable even when it is not public. A missing constructor becomes an IllegalStateException
      // naming the class.
      Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
      constructor.setAccessible(true);
      holder = (ViewHolder) constructor.newInstance(view);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Can not create the view holder " + holderClass.getName(), e);
    }
    if (holder instanceof ItemViewHolder) {
      ItemViewHolder itemHolder = (ItemViewHolder) holder;
      itemHolder.adapter = this;
      // A holder counts as vertical only when its parent is a RecyclerView whose
      // LinearLayoutManager, or a subclass such as GridLayoutManager, is vertical.
      RecyclerView.LayoutManager layoutManager = parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
      itemHolder.isInVerticalLayout = layoutManager instanceof LinearLayoutManager
          && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
    }
    return holder;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onBindViewHolder(ViewHolder holder, int position) {
    if (holder instanceof ItemViewHolder) {
      DataSourceInterface item = items().get(position);
      ((ItemViewHolder) holder).bind(item, item == selectedItem || selectedItems.contains(item));
    }
  }

  void dispatchSelection(ItemViewHolder<?, ?> holder) {
    // Taps on unbound or non-selectable items leave the selection unchanged.
    if (holder.currentData != null && holder.currentData.isSelectable()) {
      setSelection(holder.currentData);
    }
  }

  @SuppressWarnings("unchecked")
  void dispatchOnItemClick(ItemViewHolder<?, ?> holder) {
    if (holder.currentData instanceof FolderItem) {
      // Tapping the open folder closes it, and tapping another folder opens that one instead. The
      // click listener is told either way.
      openFolder = holder.currentData == openFolder ? null : (FolderItem) holder.currentData;
      notifyDataSetChanged();
    }
    if (itemClickListener != null && holder.currentData != null) {
      itemClickListener.onItemClick(holder.currentData);
    }
  }

  /** Told of a tap on an item. */
  public interface ItemClickListener<T extends DataSourceInterface> {
    void onItemClick(T entity);
  }

  /** The list's view holder; an {@link ItemViewHolder} binds an item to it. */
  public abstract static class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(@NonNull View itemView) {
      super(itemView);
    }
  }

  /**
   * Binds an item of type D to its view. A holder that overrides createAsyncData gets it run off
   * the main thread for each item, and its result handed to bindData(data, asyncData).
   */
  public abstract static class ItemViewHolder<D extends DataSourceInterface, A> extends ViewHolder {
    /**
     * Async results are posted back through the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    ItemAdapter adapter;
    /** The item bound last, or null. */
    @Nullable
    protected D currentData;
    /** The view takes taps unless a holder clears this. */
    protected boolean receiveTouches = true;
    protected boolean isInVerticalLayout = false;
    public final float uiDensity;
    /** The editor state of the activity this view belongs to. */
    protected final StateHandler stateHandler;
    private final boolean hasAsyncData;

    public ItemViewHolder(@NonNull View itemView) {
      super(itemView);
      uiDensity = itemView.getResources().getDisplayMetrics().density;
      stateHandler = StateHandler.findInViewContext(itemView.getContext());
      boolean ownAsyncData;
      try {
        // Detects whether a subclass overrides createAsyncData. After erasure, the parameter type
        // D is DataSourceInterface, so that is the type looked up. An overriding subclass declares
        // the method itself, so the declaring class differs from ItemViewHolder.
        ownAsyncData = getClass().getMethod("createAsyncData", DataSourceInterface.class).getDeclaringClass() != ItemViewHolder.class;
      } catch (NoSuchMethodException e) {
        ownAsyncData = false;
      }
      hasAsyncData = ownAsyncData;
      // The holder receives state events only while its view is attached. A detached, recycled
      // view is unregistered.
      itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          stateHandler.register(ItemViewHolder.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
          stateHandler.unregister(ItemViewHolder.this);
        }
      });
    }

    public StateHandler getStateHandler() {
      return stateHandler;
    }

    public abstract void bindData(D data);

    public void bindData(D data, A asyncData) {
    }

    @Nullable
    public A createAsyncData(D data) {
      return null;
    }

    public void setSelectedState(boolean selected) {
    }

    final void bind(D item, boolean selected) {
      // currentData is set before anything else, because the async result later compares against
      // it.
      currentData = item;
      bindData(item);
      item.onBind(itemView);
      // This only ever turns clicking off. A holder that clears receiveTouches keeps an
      // unclickable view.
      if (!receiveTouches) {
        itemView.setClickable(false);
      }
      setSelectedState(selected);
      if (hasAsyncData) {
        // The single-thread worker computes async data one item at a time, in bind order, for
        // every adapter.
        asyncDataWorker.execute(() -> {
          A asyncData = createAsyncData(item);
          // A null result is never posted, so bindData(data, asyncData) only receives non-null
          // data.
          if (asyncData != null) {
            mainHandler.post(() -> {
              // By the time the result arrives, the holder may have been rebound to another item.
              // The identity check drops such stale results.
              if (currentData == item) {
                bindData(item, asyncData);
              }
            });
          }
        });
      }
    }

    /** Makes the bound item the adapter's selected one, if it is selectable. */
    public void dispatchSelection() {
      if (adapter != null) {
        adapter.dispatchSelection(this);
      }
    }

    /** Reports a tap on the bound item to the adapter's click listener. */
    public void dispatchOnItemClick() {
      if (adapter != null) {
        adapter.dispatchOnItemClick(this);
      }
    }

    /** Binds the item again, after it changed. */
    public void dispatchInvalidate() {
      if (adapter != null) {
        // With no bound item, currentData is null, indexOf returns -1, and nothing is redrawn.
        adapter.notifyItemChanged(currentData);
      }
    }
  }
}
