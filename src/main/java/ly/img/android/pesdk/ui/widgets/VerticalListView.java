package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical RecyclerView with an empty placeholder adapter.
 */
@SuppressWarnings("CheckStyle")
public class VerticalListView extends RecyclerView {
  public VerticalListView(Context context) {
    this(context, null);
  }

  public VerticalListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Zero-item placeholder adapter, so the list always has an adapter and shows nothing until
    // another is set.
    setAdapter(new Adapter() {
      // Adapter methods

      /**
       * Callback that will create a ViewHolder and return it.
       */
      @Override
      public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Never called while getItemCount is 0. If it were, the parent itself would become the
        // item view.
        return new ViewHolder(parent) {
          @Override
          public String toString() {
            return "null";
          }
        };
      }

      /**
       * Callback that will bind the data to the ViewHolder.
       */
      @Override
      public void onBindViewHolder(ViewHolder holder, int position) {
        // empty
      }

      /**
       * Function to tell the RecyclerView how many View groups to show.
       */
      @Override
      public int getItemCount() {
        return 0;
      }
    });

    // Items are laid out in a single vertical column.
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    setLayoutManager(layoutManager);
  }
}
