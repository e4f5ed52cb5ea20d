/*
 * Shows the video parts of a composition as a horizontal strip of tiles, with an optional trailing
 * add tile, and lets the user add, open and reorder parts. Once a state handler is attached, the
 * list is built on a posted task from the composition settings. Tapping the add tile opens an
 * in-app library, or else an external picker whose results become new parts. Dragging moves tiles
 * in the adapter as the finger moves, and the move is written back to the settings only when the
 * drag ends.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.layout.ResettableLazy
import app.sdkcore.SdkContext
import app.sdkcore.DrawableIds
import app.sdkcore.MediaType as SourceType
import resources.R
import composition.CompositionPart
import parts.DataSourceList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.ThreadUtils
import java.lang.reflect.InvocationTargetException

/**
 * Special list View which is used in compositions to show content as list.
 */
open class VideoComposerView @Keep @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalListView(
  context, attrs, defStyleAttr
) {

  /**
   * Each state model is looked up once, on first access, from whatever state handler the view
   * holds at that moment.
   */
  private val uiConfig: UiConfigComposition by lazy {
    stateHandler.getStateModel(UiConfigComposition::class.java)
  }

  private val menuState: UiStateMenu by lazy {
    stateHandler.getStateModel(UiStateMenu::class.java)
  }

  private val videoState: VideoState by lazy {
    stateHandler.getStateModel(VideoState::class.java)
  }

  private val videoCompositionSettings: VideoCompositionSettings by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }

  /**
   * This placeholder is replaced in setListAdapter, so every reader, including the touch callback,
   * must go through this property rather than keep an earlier instance.
   */
  private var adapter = ItemAdapter()


  @SuppressLint("NotifyDataSetChanged")
  fun openVideoPicker() {
    // The external picker is used only when the library check returns false.
    if (!isVideoLibraryAvailable()) {
      val activity = (context as ImgLyContext).activity
      val intent = Intent(uiConfig.addVideoIntent)
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      try {
        activity.startActivityForResultWithCallback(intent) { resultCode: Int, data: Intent? ->
          data?.also {
            if (resultCode == Activity.RESULT_OK) {
              val videos = mutableListOf<VideoPart>()
              // Multi-selection results arrive as clip data; each URI is resolved, and non-video
              // entries are dropped without a message.
              val clipData = it.clipData
              if (clipData != null) {
                for (idx in 0 until clipData.itemCount) {
                  val item = clipData.getItemAt(idx)
                  item.uri?.also { itemUri ->
                    val resolvedUri = stateHandler.resolve(itemUri)
                    if (resolvedUri != null && SourceType.fromUri(resolvedUri) == SourceType.VIDEO) {
                      videos.add(VideoPart(resolvedUri))
                    }
                  }
                }
              } else {
                val selectedData = it.data?.let { selectedUri ->
                  stateHandler.resolve(selectedUri)
                }
                // A single selection that cannot be resolved or is not a video shows a toast and
                // adds nothing.
                if (selectedData == null || SourceType.fromUri(selectedData) != SourceType.VIDEO) {
                  Toast.makeText(
                    SdkContext.getContext(),
                    DrawableIds.Strings.invalid_video_selection,
                    Toast.LENGTH_LONG
                  ).show()
                } else {
                  videos.add(VideoPart(selectedData))
                }
              }

              // Parts are added and the list refreshed in one task on the view's message queue,
              // not inside the result callback.
              post {
                videos.forEach { video ->
                  videoCompositionSettings.addVideoPart(video)
                }
                adapter.notifyDataSetChanged()
              }
            }
          }
        }
      } catch (e: ActivityNotFoundException) {
        Toast.makeText(
          SdkContext.getContext(),
          DrawableIds.Strings.no_video_picker,
          Toast.LENGTH_LONG
        ).show()
      }
    }
  }

  @Suppress("ReturnCount")
  fun isVideoLibraryAvailable(): Boolean {
    // Looks up a static openIfEnabled method by reflection and returns its Boolean result. Any
    // missing class or method, access failure or exception thrown inside the call yields false.
    return try {
      val state = (context as ImgLyContext).stateHandler
      val openIfEnabled = Class.forName("ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel")
        .getDeclaredMethod("openIfEnabled", StateHandler::class.java)
      openIfEnabled.invoke(null, state) as Boolean
    } catch (noClassDef: NoClassDefFoundError) {
      false
    } catch (classNotFound: ClassNotFoundException) {
      false
    } catch (noSuchMethod: NoSuchMethodException) {
      false
    } catch (illegalAccess: IllegalAccessException) {
      false
    } catch (invocationTarget: InvocationTargetException) {
      false
    }
  }

  private fun setListAdapter(list: List<DataSourceInterface>) {
    // A new adapter is created for each list, so a click listener set on an earlier adapter does
    // not carry over.
    adapter = ItemAdapter().apply {
      setDataSource(list)
    }
    setAdapter(adapter)
    adapter.setItemClickListener { entry: DataSourceInterface? ->
      when (entry) {
        is VideoAddItem -> {
          openVideoPicker()
        }
        is VideoItem -> {
          videoState.selectVideo(entry.video)
          menuState.pushToolById("imgly_tool_composition_trim")
        }
      }
      // The listener must return Unit, and other item types do nothing.
      Unit
    }
  }

  override fun onAttachStateHandler(stateHandler: StateHandler?) {
    super.onAttachStateHandler(stateHandler)
    // Throws if the handler is null. The flag decides both whether an add-tile factory is passed
    // and whether the extra count is 1 or 0.
    val allowAddMoreVideoClips =
      stateHandler!!.getStateModel(UiConfigComposition::class).allowAddVideoClips
    post {
      setListAdapter(
        DataSourceList(
          videoCompositionSettings.getParts(),
          if (allowAddMoreVideoClips) {
            { _: Int ->
              VideoAddItem()
            }
          } else {
            null
          },
          if (allowAddMoreVideoClips) 1 else 0,
          ::VideoItem
        )
      )

      // Touching the lazy value creates the helper, and the helper's initializer also attaches it
      // to this view.
      itemTouchHelperLazy.value.attachToRecyclerView(this)

      itemAnimator = DefaultItemAnimator()
    }
  }

  override fun onDetachStateHandler(stateHandler: StateHandler?) {
    super.onDetachStateHandler(stateHandler)
    // Using ifInitialized detaches an existing helper without creating a new one just to tear it
    // down.
    itemTouchHelperLazy.ifInitialized {
      it.attachToRecyclerView(null)
    }
    adapter.setItemClickListener(null)
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }


  /**
   * Resettable so the helper can be rebuilt. It is created on first use in the posted task of
   * onAttachStateHandler.
   */
  private val itemTouchHelperLazy = ResettableLazy {
    ItemTouchHelper(TouchCallback()).apply {
      attachToRecyclerView(this@VideoComposerView)
    }
  }


  /**
   * Drag flags cover all horizontal directions and the swipe flags are 0, so tiles can be dragged
   * but never swiped away.
   */
  @Keep
  inner class TouchCallback :
    ItemTouchHelper.SimpleCallback(
      ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
      0
    ) {


    override fun onMove(
      recyclerView: RecyclerView,
      viewHolder: RecyclerView.ViewHolder,
      target: RecyclerView.ViewHolder
    ): Boolean {
      // With three videos and an add tile, itemCount is 4 and maxPosition is 2, so a move from or
      // to position 3 is refused.
      val fromPosition = viewHolder.adapterPosition
      val toPosition = target.adapterPosition
      val maxPosition = adapter.itemCount - 2
      return if (fromPosition > maxPosition || toPosition > maxPosition) {
        // Only VideoItems are allowed to change the position, the last position is excluded
        cancelLongPress()
        false
      } else {
        val sourceTile = transformViewHolder(viewHolder)
        val targetTile = transformViewHolder(target)
        if (sourceTile is VideoItemViewHolder && targetTile is VideoItemViewHolder) {
          // Recording the target marks that a real move happened. clearView skips the settings
          // update when this is still null.
          latestTarget = target
          // Only the adapter order changes here, once per step of the drag. The settings are
          // updated in clearView.
          adapter.moveItem(fromPosition, toPosition)
          true
        } else {
          cancelLongPress()
          false
        }
      }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
      // no change
    }

    override fun getDragDirs(
      recyclerView: RecyclerView,
      viewHolder: RecyclerView.ViewHolder
    ): Int {
      // Returning 0 means the last tile can never be picked up.
      return if (viewHolder.adapterPosition > adapter.itemCount - 2) {
        0
      } else {
        super.getDragDirs(recyclerView, viewHolder)
      }
    }

    override fun interpolateOutOfBoundsScroll(
      recyclerView: RecyclerView,
      viewSize: Int,
      viewSizeOutOfBounds: Int,
      totalSize: Int,
      msSinceStartScroll: Long
    ): Int {
      // The auto-scroll speed near an edge grows with the overhang. For example, 250 px outside
      // the bounds scrolls 25 px per call.
      return viewSizeOutOfBounds / 10
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      val target = latestTarget ?: return
      // The holder's final adapter position is the drop slot. For example, dragging the first tile
      // past two others ends at 2, and the part is moved to index 2.
      val toPosition = viewHolder.adapterPosition
      if (toPosition <= adapter.itemCount - 2) {
        // Both tiles must hold video items. A holder bound to the add tile has null data, so the
        // cast still succeeds and the null check below catches it.
        val sourceTile = transformViewHolder(viewHolder) as? VideoItemViewHolder
        val targetTile = transformViewHolder(target) as? VideoItemViewHolder
        if (sourceTile != null && targetTile != null) {
          videoCompositionSettings.apply {
            acquirePartListReadLock()
            try {
              getParts()
              sourceTile.data?.video?.also { sourceVideo ->
                movePart(sourceVideo, toPosition)
                adapter.notifyDataSetChanged()
              }
            } finally {
              releasePartListReadLock()
            }
          }
        }
      }
      // Cleared so the next drag starts with no recorded target.
      latestTarget = null
    }

    private var latestTarget: RecyclerView.ViewHolder? = null
    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }
  }

  @Keep
  class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
    /**
     * Holds the bound item only when it is a VideoItem, and null otherwise, because the add tile
     * uses this holder class too.
     */
    var data: VideoItem? = null
    override fun bindData(dataSource: AbstractItem?) {
      super.bindData(dataSource)
      data = dataSource as? VideoItem
    }
  }

  @Keep
  class VideoAddItem() : AbstractItem("Video1") {
    /**
     * Equality is by class alone, so every add tile equals every other. The constant hash code is
     * consistent with this.
     */
    override fun equals(other: Any?) = VideoAddItem::class == other?.let { it::class }

    override fun hashCode() = 0

    override fun isSelectable(): Boolean = false

    override fun getViewHolderClass() = VideoItemViewHolder::class.java

    override fun getLayout() = R.layout.imgly_list_item_video_add_item

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoAddItem> {
        // The add tile carries no state, so a fresh instance is returned without reading the
        // parcel.
        override fun createFromParcel(source: Parcel): VideoAddItem {
          return VideoAddItem()
        }

        override fun newArray(size: Int): Array<VideoAddItem?> = arrayOfNulls(size)
      }
    }
  }

  @Keep
  class VideoItem(
    val video: CompositionPart
  ) : AbstractItem(
    null, video.videoSource.getThumbnailImageSource()
  ) {
    /**
     * Identity equality, so two tiles for the same part are still different items.
     */
    override fun equals(other: Any?): Boolean = this === other

    override fun isSelectable(): Boolean = true

    override fun hashCode(): Int = super.hashCode()

    override fun getViewHolderClass() = VideoItemViewHolder::class.java

    override fun getLayout() = R.layout.imgly_list_item_video_item

    override fun toString(): String {
      // Falls back to "unknown" when the item has no name, which is always the case here, since
      // the constructor passes null.
      return name ?: "unknown"
    }


    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(source: Parcel): VideoItem {
          TODO()
        }

        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
      }
    }
  }
}
