/*
 * Lets the user browse audio track categories, preview tracks and pick one as the video's audio
 * overlay. Views are bound in preAttach and the adapters are built in onAttached, which then
 * replays the saved category through onItemClick. Clicks are handled by item type: a built-in
 * category swaps the track list, a custom category shows a per-category AudioFragment, and a track
 * toggles the selection and starts a preview. uiStateAudio (selected category and track) and the
 * single audioSourcePlayer are shared by the list and by every custom fragment's listeners. On
 * detach the selection is moved into AudioOverlaySettings, first on a worker thread and then on
 * the main thread.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import audio.R
import layout.ViewAnimatorListener as PanelAnimatorListener
import app.layout.PcmAudioData
import customaudio.AudioFragment
import events.SourceAnnotation
import app.sdkcore.FeatureFlag
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.CustomAudioTrackCategoryItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Registers itself as a callback on uiConfigAudio.audioTrackLists in onAttached and removes it in
 * onDetached, so the list callbacks only fire while the panel is attached.
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  ItemAdapter.ItemClickListener<AbstractIdItem>, DataSourceArrayList.Callback {
  /* UiConfig */
  private val uiConfigAudio: UiConfigAudio = stateHandler[UiConfigAudio::class]
  private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
  private val uiStateAudio: UiStateAudio = stateHandler[UiStateAudio::class]
  private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]

  /**
   * The one preview player for both built-in tracks and custom fragments; assigning a new
   * audioSource replaces whatever was previewing.
   */
  private val audioSourcePlayer: AudioSourcePlayer = AudioSourcePlayer(stateHandler)

  /**
   * Created in onAttached, so any path that touches these must run after attach.
   */
  private lateinit var categoryListAdapter: ItemAdapter
  private lateinit var audioListAdapter: ItemAdapter

  /**
   * Nullable because the layout may lack R.id.expandView; createShowAnimator then animates
   * audioListView instead and the expand helpers do nothing.
   */
  private var expandView: DraggableExpandView? = null
  /**
   * Bound in preAttach, which must run before onAttached reads these views.
   */
  private lateinit var customAudioContainer: View
  private lateinit var audioListView: RecyclerView
  private lateinit var categoryListView: RecyclerView


  /**
   * Reselects only when the changed index is the selected category, e.g. selectedCategory 2 and
   * index 2 changed, so the highlight and scroll follow the replaced item.
   */
  private fun syncCategorySelection(position: Int) {
    if (uiStateAudio.selectedCategory == position) {
      categoryListAdapter.setSelection(categoryListAdapter.dataSource[position])
      categoryListAdapter.scrollToPosition(position)
    }
  }

  /**
   * Example: fromIndex 1, toIndex 4 with selectedCategory 2 reselects item 2, while
   * selectedCategory 4 does nothing; the size check keeps the index lookup in bounds.
   */
  private fun syncCategorySelectionRange(fromIndex: Int, toIndex: Int) {
    // The range is half-open. The selected category must satisfy fromIndex <= selected < toIndex.
    if (fromIndex <= uiStateAudio.selectedCategory && uiStateAudio.selectedCategory < toIndex &&
      uiStateAudio.selectedCategory < categoryListAdapter.dataSource.size
    ) {
      categoryListAdapter.setSelection(categoryListAdapter.dataSource[uiStateAudio.selectedCategory])
      categoryListAdapter.scrollToPosition(uiStateAudio.selectedCategory)
    }
  }

  /**
   * Highlights the row whose id matches the selected track; this only runs when the data source is
   * a DataSourceIdItemList, and with no selected track the id passed to findById is null.
   */
  private fun refreshAudioList() {
    val dataSourceIdItemList = audioListAdapter.dataSource
    if (dataSourceIdItemList is DataSourceIdItemList) {
      val item = uiStateAudio.selectedTrack
      val ida = item?.id
      audioListAdapter.setSelection(dataSourceIdItemList.findById(ida))
    }

  }

  /**
   * Calls release on each AudioFragment found in the fragment manager; no transaction is involved.
   */
  private fun releaseAudioFragments() {
    val fragmentManager = supportFragmentManager

    for (fragment in fragmentManager.fragments) {
      if (fragment is AudioFragment) {
        fragment.release()
      }
    }
  }

  /**
   * A single transaction is created on the first AudioFragment found and detaches them all;
   * nothing is committed when there are none. Detached fragments stay in the manager, which is why
   * a later findFragmentByTag can reattach them.
   */
  private fun removeAudioFragments() {
    val fragmentManager = supportFragmentManager
    var fragmentTransaction: FragmentTransaction? = null
    for (fragment in fragmentManager.fragments) {
      if (fragment is AudioFragment) {
        if (fragmentTransaction == null) {
          fragmentTransaction = fragmentManager.beginTransaction()
        }
        fragmentTransaction?.detach(fragment)
      }
    }

    fragmentTransaction?.commit()
  }

  /**
   * Uses show rather than attach and commits allowing state loss; like the removal above, it opens
   * no transaction when no AudioFragment exists.
   */
  private fun attachAudioFragments() {
    val fragmentManager = supportFragmentManager
    var fragmentTransaction: FragmentTransaction? = null
    for (fragment in fragmentManager.fragments) {
      if (fragment is AudioFragment) {
        if (fragmentTransaction == null) {
          fragmentTransaction = fragmentManager.beginTransaction()
        }
        fragmentTransaction?.show(fragment)
      }
    }

    fragmentTransaction?.commitAllowingStateLoss()
  }

  /**
   * Dispatches on item type: built-in category, custom category or single track. Any other item,
   * including null, does nothing.
   */
  override fun onItemClick(item: AbstractIdItem?) {
    if (item is AudioTrackCategoryItem) {
      removeAudioFragments()

      audioListView.visibility = View.VISIBLE
      customAudioContainer.visibility = View.GONE

      // The stored adapter index is read back in onAttached to restore this category.
      uiStateAudio.selectedCategory = categoryListAdapter.indexOf(item)

      audioListView.scrollToPosition(0)
      audioListAdapter.setDataSource(item.trackList)

      expandView?.post(Runnable {
        collapseExpandViewOnCategory()
      })

    } else if (item is CustomAudioTrackCategoryItem) {
      removeAudioFragments()

      val fragmentManager = supportFragmentManager
      audioListView.visibility = View.GONE
      customAudioContainer.visibility = View.VISIBLE

      uiStateAudio.selectedCategory = categoryListAdapter.indexOf(item)
      // One tag per category id, e.g. id "x" gives "CUSTOM_AUDIO_FRAGMENT_TAGx", so each custom
      // category keeps its own fragment instance.
      val tagCustomAudio = "$TAG_CUSTOM_AUDIO_FRAGMENT${item.id}"
      var audioFragment = fragmentManager.findFragmentByTag(tagCustomAudio)
      if (audioFragment == null) {
        try {
          // Instantiated by reflection; a class that cannot be built or is not an AudioFragment
          // throws and is caught below, so no fragment is added.
          audioFragment = item.fragmentClass.newInstance() as AudioFragment
          // Drops any current preview source and plays the asset only when play is true. It then
          // makes the asset the selected track and pauses every other AudioFragment, so only this
          // one keeps playing.
          audioFragment.setOnAudioSelectedListener { asset, play ->
            if (hasAudioAsset()) {
              audioSourcePlayer.audioSource = null
            }
            if (play) {
              audioSourcePlayer.audioSource = asset?.audioSource?.createPCMAudioData()
              if (audioSourcePlayer.audioSource != null) {
                audioSourcePlayer.play()
              } else {
                audioSourcePlayer.stop()
              }
            }
            clearAudioSelection()
            uiStateAudio.selectedTrack = asset
            if (asset != null) {
              for (fragment in supportFragmentManager.fragments) {
                if (fragment is AudioFragment && fragment !== audioFragment) {
                  fragment.pauseAudio()
                }
              }
            }
          }

          // Relays the fragment's play, pause and stop to the shared player, but only while that
          // player holds a source.
          audioFragment.setOnStateChangeListener { state ->
            if (audioSourcePlayer.audioSource != null) {
              when (state) {
                AudioFragment.State.STOPPED ->
                  audioSourcePlayer.stop()
                AudioFragment.State.PAUSED ->
                  audioSourcePlayer.pause()
                AudioFragment.State.PLAY ->
                  audioSourcePlayer.play()
                else ->
                  Unit
              }
            }
          }

          // Reports the player's state back to the fragment; without a source it always answers
          // STOPPED.
          audioFragment.setStateProvider {
            val hasAudioSource = audioSourcePlayer.audioSource != null
            if (hasAudioSource && audioSourcePlayer.isPlaying) {
              AudioFragment.State.PLAY
            } else if (hasAudioSource && audioSourcePlayer.isStopped) {
              AudioFragment.State.STOPPED
            } else if (hasAudioSource) {
              AudioFragment.State.PAUSED
            } else {
              AudioFragment.State.STOPPED
            }
          }

          // Clears the shared selection and stops audio in every other AudioFragment.
          audioFragment.setOnClearListener {
            clearAudioSelection()
            for (fragment in supportFragmentManager.fragments) {
              if (fragment is AudioFragment && fragment !== audioFragment) {
                fragment.stopAudio()
              }
            }
          }

          fragmentManager
            .beginTransaction()
            .add(R.id.customAudioContainer, audioFragment, tagCustomAudio)
            .commit()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      } else {
        // Reuses the fragment detached by removeAudioFragments above.
        fragmentManager.beginTransaction().attach(audioFragment).commit()
      }

      expandView?.post(Runnable {
        collapseExpandViewOnCustom()
      })

    } else if (item is AudioTrackItem) {
      trimSettings.setTrimmingEnabled(true)

      val asset = item.getAsset(assetConfig.getAssetMap(AudioTrackAsset::class.java))
      // Clicking the already selected asset deselects it: with track A selected, clicking A gives
      // null and nothing plays, while clicking B selects and plays B.
      val selectedTrack = if (asset != uiStateAudio.selectedTrack) asset else null

      if (asset == null) {
        clearAudioSelection()
      } else {
        // Custom fragments are silenced so only the built-in track previews.
        for (fragment in supportFragmentManager.fragments) {
          if (fragment is AudioFragment) {
            fragment.stopAudio()
            fragment.pauseAudio()
          }
        }
      }

      uiStateAudio.selectedTrack = selectedTrack

      // Builds a fresh PcmAudioData for each selection; a null track leaves the player without a
      // source, so play is skipped.
      audioSourcePlayer.audioSource = selectedTrack?.audioSource?.let { PcmAudioData(it) }

      if (audioSourcePlayer.audioSource != null) {
        audioSourcePlayer.play()
      }
    }
  }

  /**
   * Acts only when a track is selected; the list highlight is cleared in a posted runnable rather
   * than immediately.
   */
  private fun clearAudioSelection() {
    if (hasAudioAsset()) {
      uiStateAudio.selectedTrack = null
      audioListView.post { clearAudioListAdapter() }
    }
  }

  /**
   * Fades the panel out while sliding it down by the track list's height, over 300 ms.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", *floatArrayOf(1F, 0F)),
      ObjectAnimator.ofFloat(panelView, "translationY", *floatArrayOf(0F, audioListView.height.toFloat())))
    animatorSet.addListener(PanelAnimatorListener(panelView))
    animatorSet.setDuration(300)
    return animatorSet
  }

  /**
   * The category list slides up from its own full height, and the expand view (or the track list)
   * slides up from half its height.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    val animator = expandView ?: audioListView

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(categoryListView, "alpha", 0F, 1F),
      ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0F),
      ObjectAnimator.ofFloat(animator, "alpha", 0F, 1F),
      ObjectAnimator.ofFloat(animator, "translationY", animator.height / 2F, 0F))
    animatorSet.addListener(PanelAnimatorListener(categoryListView, animator))
    animatorSet.setDuration(300)

    return animatorSet
  }

  /**
   * Order matters here: the fragments are shown, the adapters are built, and then the saved
   * category is replayed through onItemClick so the track list or custom fragment matches the
   * state.
   */
  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    attachAudioFragments()


    uiConfigAudio.audioTrackLists.let { data ->
      data.addCallback(this)
      categoryListAdapter = ItemAdapter()
      categoryListAdapter.setDataSource(data)
      categoryListAdapter.setItemClickListener(this)
      categoryListView.adapter = categoryListAdapter

      audioListAdapter = ItemAdapter()
      audioListAdapter.setItemClickListener(this)
      audioListView.adapter = audioListAdapter

      // selectedCategory must be a valid index into audioTrackLists, and the item must implement
      // DataSourceInterface, or this line throws.
      val item = categoryListAdapter.dataSource[uiStateAudio.selectedCategory] as DataSourceInterface
      categoryListAdapter.setSelection(item)
      onItemClick(item as? AbstractIdItem)

      if (hasAudioAsset()) {
        // The track highlight is restored in a posted runnable.
        categoryListView.post { refreshAudioList() }
      }
    }

    trimSettings.setTrimmingEnabled(true)
  }

  /**
   * The preview is stopped and the selection is taken and cleared synchronously; the overlay
   * update continues on the thread below.
   */
  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    audioSourcePlayer.audioSource = null
    audioSourcePlayer.stop()
    val asset = uiStateAudio.selectedTrack
    uiStateAudio.selectedTrack = null

    // Caching the track's uri runs off the main thread. When changes are kept, video playback is
    // stopped first, and whether it was playing is remembered so it can be resumed afterwards.
    Thread(Runnable {
      asset?.audioSource?.cacheUriIfNeeded(stateHandler)
      val isVideoPlaying = videoState.isPlaying
      if (!revertChanges && isVideoPlaying) {
        videoState.stopVideo()
      }
      ThreadUtils.runOnMainThread {
        // When reverting, the overlay keeps its previous track and only the follow-up below runs.
        if (!revertChanges) {
          audioOverlaySettings.startTime = 0L
          audioOverlaySettings.audioTrack = asset
          audioOverlaySettings.volume = 0F
        }
        // With no overlay track the tool stack is reset; otherwise the video seeks to 0 and
        // resumes if it was playing before.
        if (audioOverlaySettings.audioTrack == null) {
          uiStateMenu.resetToolStack()
        } else {
          videoState.requestSeek(0)
          if (isVideoPlaying) {
            videoState.startVideo()
          }
        }
        trimSettings.setTrimmingEnabled(false)
      }
    }).start()
    return super.onBeforeDetach(panelView, revertChanges)
  }

  /**
   * Fragments are released and then detached in one transaction.
   */
  override fun onDetach() {
    // Fragments are released before removeAudioFragments runs on the same set.
    releaseAudioFragments()
    removeAudioFragments()
  }

  override fun getLayoutResource(): Int = LAYOUT_RES

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)


    expandView = view.findViewById(R.id.expandView)
    audioListView = view.findViewById(R.id.songList)
    customAudioContainer = view.findViewById(R.id.customAudioContainer)
    categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
  }

  override fun isCancelable(): Boolean = true

  /**
   * An empty array, so no settings are tracked for history by this panel.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>>? = emptyArray()

  /**
   * Calls expand(); it is a no-op when expandView is null.
   */
  private fun collapseExpandViewOnCategory() = expandView?.expand()

  private fun collapseExpandViewOnCustom() = expandView?.expand()

  /**
   * Clears only the adapter highlight, not uiStateAudio.
   */
  private fun clearAudioListAdapter() = audioListAdapter.setSelection(null)

  /**
   * Runs 100 ms later on the track list's message queue rather than inside the callback.
   */
  override fun onItemChanged(data: List<*>, index: Int) {
    audioListView.postDelayed({ syncCategorySelection(index) }, 100)
  }

  /**
   * Indices are captured before removal and checked 100 ms later against the list as it stands
   * then.
   */
  override fun beforeItemRangeRemoved(data: List<*>, fromIndex: Int, toIndex: Int) {
    audioListView.postDelayed({ syncCategorySelectionRange(fromIndex, toIndex) }, 100)
  }

  /**
   * The remaining list changes need no selection sync here.
   */
  override fun onItemRangeAdded(data: List<*>, fromIndex: Int, toIndex: Int) = Unit
  override fun onItemRangeRemoved(data: List<*>, fromIndex: Int, toIndex: Int) = Unit
  override fun onItemAdded(data: List<*>, index: Int) = Unit
  override fun onItemRemoved(data: List<*>, index: Int) = Unit
  override fun beforeItemRemoved(data: List<*>, index: Int) = Unit
  override fun onListChanged(data: List<*>) = Unit

  final override fun feature() = FeatureFlag.AUDIO

  /**
   * Editor pause, resume and shutdown events are forwarded to the preview player.
   */
  @SourceAnnotation("EditorShowState.PAUSE", doInitCall = false)
  fun onEditorPause() {
    audioSourcePlayer.onAppPause()
  }

  @SourceAnnotation("EditorShowState.RESUME", doInitCall = false)
  fun onEditorResume() {
    audioSourcePlayer.onAppResume()
  }

  @SourceAnnotation("EditorShowState.SHUTDOWN", doInitCall = false)
  fun onEditorShutdown() {
    audioSourcePlayer.onAppStop()
  }

  /**
   * Undoes the addCallback made in onAttached.
   */
  override fun onDetached() {
    uiConfigAudio.audioTrackLists.removeCallback(this)
  }

  /**
   * A track counts as selected whether it came from the built-in list or from a custom fragment.
   */
  private fun hasAudioAsset(): Boolean {
    return uiStateAudio.selectedTrack != null
  }

  /**
   * TAG_CUSTOM_AUDIO_FRAGMENT is only a prefix; the category id is appended in onItemClick.
   */
  companion object {
    const val TOOL_ID = "imgly_tool_audio_gallery"
    const val TAG_CUSTOM_AUDIO_FRAGMENT = "CUSTOM_AUDIO_FRAGMENT_TAG"
    private val LAYOUT_RES = R.layout.audio_gallery_panel
  }
}
