/*
 * Keeps the ordered list of clips that make up a video composition, behind a fair read-write lock
 * that the clips also use for their neighbour links. Mutators take the write lock, change the
 * list, then dispatch events. Most of them also call onUpdateVideoTime, which writes the
 * composition length into VideoState and can reset TrimSettings. Each clip derives its start time
 * from its predecessor's end, so positions on the timeline follow list order, and internalGetIndex
 * maps a global time back to a list index inside the trim window. The initial clip is built from
 * LoadState's video source in updateLocks or onSourceInfoChanged.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.MainThread
import composition.CompositionPart
import composition.CompositionPartListener
import app.layout.nullableProperty
import annotations.ConstantsHolder as EventDeclaration
import events.SourceAnnotation as ListenerAnnotation
import app.sdkcore.FeatureFlag
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.WeakCallSet
import app.layout.loopClamp
import app.layout.modulo
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * A null parcel creates fresh settings, and a parcel restores saved ones through ImglySettings.
 */
open class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
      override fun createFromParcel(source: Parcel): VideoCompositionSettings = VideoCompositionSettings(source)
      override fun newArray(size: Int): Array<VideoCompositionSettings?> = arrayOfNulls(size)
    }
  }

  /**
   * Every name is TAG followed by a suffix, so names stay unique across settings classes.
   */
  @EventDeclaration
  object Events {
    const val TAG = "VideoCompositionSettings"
    const val STATE_REVERTED = TAG + ".STATE_REVERTED"
    const val VIDEO_ADDED = TAG + ".VIDEO_ADDED"
    const val VIDEO_REMOVED = TAG + ".VIDEO_REMOVED"
    const val VIDEO_LIST_CHANGED = TAG + ".VIDEO_LIST_CHANGED"
    const val VIDEO_START_TIME = TAG + ".VIDEO_START_TIME"
  }

  final override fun allowsEditing(): Boolean = isFeatureAllowed(FeatureFlag.COMPOSITION)

  /**
   * Setting the flag makes the next onSourceInfoChanged rebuild or reset the list instead of
   * returning early.
   */
  @ListenerAnnotation("LoadSettings.SOURCE")
  fun onSourceChanged() {
    hasChangesFlag = true
  }

  @ListenerAnnotation("LoadState.SOURCE_INFO")
  @MainThread
  fun onSourceInfoChanged() {
    val firstPart = readParts { firstOrNull() }
    // An empty list never returns here, so the first source info always seeds a part.
    if (!hasChangesFlag && firstPart != null) {
      return
    }

    // Returning here skips the reset at the end, so hasChangesFlag stays set for the next call.
    val source = getStateModel(LoadState::class.java).videoSource ?: return
    if (source.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
      // If the first part already uses this source, its trim is only widened to the full clip, for
      // example 1s..3s of a 5s clip becomes 0..5s. Each trim setter calls onUpdateVideoTime on its
      // own. Any other source replaces the whole list with a single part.
      if (firstPart?.videoSource == source) {
        if (firstPart.isTrimmed) {
          firstPart.trimStart = 0L
          firstPart.trimEnd = firstPart.sourceDuration
        }
      } else {
        partListLock.write {
          videosValue.clear()
          videosValue.add(CompositionPartImpl(ly.img.android.pesdk.backend.model.VideoPart(source)).also {
            // Parts need settings to reach partListLock and onUpdateVideoTime; without it their
            // next and previous read as null.
            it.settings = this@VideoCompositionSettings
          })
        }
        dispatchEvent(Events.VIDEO_LIST_CHANGED)
      }
      // Passing false keeps the TrimSettings seek and end time.
      onUpdateVideoTime(false)
    }

    hasChangesFlag = false
  }

  private var hasChangesFlag = false

  /**
   * Both are resolved on first access rather than at construction.
   */
  val videoState: VideoState by lazy { getStateModel(VideoState::class.java) }
  val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }

  /* Video List and Set Methods */

  /**
   * Should be a instance of @{link ArrayList} and is always a [DataSourceArrayList] at runtime
   */
  private var videosValue: DataSourceArrayList<CompositionPart> by SettingsProperty(
      DataSourceArrayList<CompositionPart>(true),
      DataSourceArrayList::class.java,
      RevertStrategy.NONE,
      true,
      arrayOf<String>(),
      null,
      ::acquirePartListReadLock,
      ::releasePartListReadLock,
      ::acquirePartListWriteLock,
      ::releasePartListWriteLock
  )
  /**
   * Fair mode hands the lock out in roughly arrival order. A thread holding only the read lock
   * cannot take the write lock, so calling a mutator inside readParts deadlocks. A thread holding
   * the write lock may take read locks, which the part getters rely on.
   */
  private val partListLock = ReentrantReadWriteLock(true)

  /**
   * Takes no lock; iterate the result inside readParts.
   */
  fun getParts(): List<CompositionPart> {
    return videosValue
  }

  fun acquirePartListReadLock() {
    partListLock.readLock().lock()
  }

  fun releasePartListReadLock() {
    partListLock.readLock().unlock()
  }

  /**
   * The lock is held for the whole action and released in finally, even on exceptions or non-local
   * returns from the inline lambda.
   */
  inline fun <T> readParts(action: List<CompositionPart>.() -> T): T {
    acquirePartListReadLock()
    val result: T
    try {
      result = action(getParts())
    } finally {
      releasePartListReadLock()
    }
    return result
  }

  /**
   * Same as readParts, but the list arrives as a parameter instead of a receiver.
   */
  inline fun <T> withParts(action: (List<CompositionPart>) -> T): T = readParts(action)

  private fun acquirePartListWriteLock() {
    partListLock.writeLock().lock()
  }

  private fun releasePartListWriteLock() {
    partListLock.writeLock().unlock()
  }

  /**
   * Add a video to video composition
   *
   * @param videoPart the video part to add
   */
  fun addVideoPart(videoPart: ly.img.android.pesdk.backend.model.VideoPart) {
    // Runs before the allowsEditing check, so the first part can set the load source even when
    // editing is disabled, unless source is already set.
    if (videosValue.isEmpty()) {
      val loadSettings: LoadSettings = getStateModel(LoadSettings::class)
      if (loadSettings.source == null) {
        loadSettings.source = videoPart.videoSource.getSourceAsUri()
      }
    }

    // With editing disabled the part is not added, and only the load source may have been set
    // above.
    if (allowsEditing()) {
      partListLock.write {
        videosValue.add(CompositionPartImpl(videoPart).also {
          it.settings = this@VideoCompositionSettings
        })
      }

      // Update duration of VideoState
      onUpdateVideoTime()
      // onUpdateVideoTime above uses its default, so trim and seek are reset before listeners hear
      // of the new part.
      dispatchEvent(Events.VIDEO_ADDED)
      dispatchEvent(Events.VIDEO_LIST_CHANGED)
    }
  }

  /**
   * Remove a video part from video composition
   *
   * @param part the video part you want to remove.
   */
  fun removePart(part: CompositionPart?) {
    // The return value of remove is not checked, so an absent part still triggers both events and
    // a trim reset.
    if (part != null) {
      partListLock.write {
        videosValue.remove(part)
      }
      dispatchEvent(Events.VIDEO_REMOVED)
      dispatchEvent(Events.VIDEO_LIST_CHANGED)
      onUpdateVideoTime()
    }
  }

  /**
   * Remove all parts from video composition
   */
  fun clearParts() {
    // Events fire even when the list was already empty; afterwards VideoState duration becomes 1
    // because there is no last part.
    partListLock.write {
      videosValue.clear()
    }
    dispatchEvent(Events.VIDEO_REMOVED)
    dispatchEvent(Events.VIDEO_LIST_CHANGED)
    onUpdateVideoTime()
  }

  /**
   * Swap two parts in the list
   *
   * @param part the first video part
   * @param with the second video part
   */
  fun swapParts(part: CompositionPart, with: CompositionPart) {
    // indexOf matches parts through equals, which compares uuids. Unknown or identical parts leave
    // the order unchanged, but VIDEO_LIST_CHANGED is still sent. The total duration does not
    // change with order, so onUpdateVideoTime is not called.
    partListLock.write {
      val index1 = getParts().indexOf(part)
      val index2 = getParts().indexOf(with)
      if (index1 >= 0 && index2 >= 0 && index1 != index2) {
        videosValue.swapAt(index1, index2)
      }
    }
    dispatchEvent(Events.VIDEO_LIST_CHANGED)
  }

  /**
   * Swap two parts in the list by index.
   *
   * @param index1 the first index
   * @param index2 the second index
   */
  fun swapPartsAt(index1: Int, index2: Int) {
    partListLock.write {
      // Indices are checked here only for sign and inequality.
      if (index1 >= 0 && index2 >= 0 && index1 != index2) {
        videosValue.swapAt(index1, index2)
      }
    }
    dispatchEvent(Events.VIDEO_LIST_CHANGED)
  }

  /**
   * Move a part to [newIndex]
   *
   * @param part the part you want to move
   * @param newIndex the target index you want to move to
   */
  fun movePart(part: CompositionPart, newIndex: Int) {
    partListLock.write {
      // newIndex counts positions after the removal: in [A,B,C], movePart(A, 2) gives [B,C] and
      // then [B,C,A].
      videosValue.remove(part)
      videosValue.add(newIndex, part)
    }
    dispatchEvent(Events.VIDEO_LIST_CHANGED)
  }

  /**
   * Returns the part or null at a some time point
   *
   * @param atTimeInNano time point in nano seconds
   * @param offset index offset in the list, positive and negative values are allowed
   * @param loop enables looping of the list if it has no next or previous entry (default = false, positive and negative values are allowed)
   * @param ignoreTrim ignore trim information of the fist ([atTimeInNano] = 0) and the last element
   *
   * @see getPart
   */
  fun getPart(atTimeInNano: Long, offset: Int = 0, loop: Boolean = false, ignoreTrim: Boolean = false): CompositionPart? {
    return partListLock.read {
      // elementAtOrNull turns the -1 "not found" index into null.
      getParts().elementAtOrNull(internalGetIndex(atTimeInNano, offset, loop, ignoreTrim))
    }
  }

  /**
   * Returns the part of index -1 if no part was found
   *
   * @param atTimeInNano time point in nano seconds
   * @param offset index offset in the list, positive and negative values are allowed
   * @param loop enables looping of the list if it has no next or previous entry (default = false, positive and negative values are allowed)
   *
   * @see getPart
   */
  fun getPartIndex(atTimeInNano: Long, offset: Int = 0, loop: Boolean = false): Int {
    return partListLock.read {
      // ignoreTrim is left at false, so the index is always limited to the trim window.
      internalGetIndex(atTimeInNano, offset, loop)
    }
  }

  private fun internalGetIndex(atTimeInNano: Long, offset: Int = 0, loop: Boolean = false, ignoreTrim: Boolean = false): Int {
    return partListLock.read {
      // The window is the trim range; a negative trim end, as set by onUpdateVideoTime, means "up
      // to the total duration".
      val lowerBound = if (ignoreTrim) 0L else trimSettings.startTime
      val upperBound = trimSettings.endTime.takeIf { !ignoreTrim && it >= 0 } ?: getTotalDurationInNano()

      val time = when {
        // Wraps the time into the window, for example lower 2s, upper 10s, time 12s gives 10s % 8s
        // + 2s = 4s. The coercion avoids a division by zero for an empty window.
        loop -> (atTimeInNano - lowerBound) % (upperBound - lowerBound).coerceAtLeast(1L) + lowerBound
        // Without looping, times outside the inclusive window give -1.
        atTimeInNano in lowerBound..upperBound -> atTimeInNano
        else -> return@read -1
      }

      var currentTime = 0L
      var currentIndex = -1
      var lowerIndex = -1
      var upperIndex = -1

      // A single pass over the parts. currentTime is each part's running start, summed from
      // durations from 0. lowerIndex is the first part ending at or after lowerBound, upperIndex
      // is the last starting at or before upperBound, and currentIndex is the last starting at or
      // before time. For durations 4s, 3s, 5s and time 5s, the starts are 0, 4s and 7s, so
      // currentIndex is 1.
      getParts().forEachIndexed { index, part ->
        if (part.endTime >= lowerBound && lowerIndex == -1) {
          lowerIndex = index
        }
        if (currentTime <= upperBound) {
          upperIndex = index
        }
        if (currentTime <= time) {
          currentIndex = index
        }

        currentTime += part.duration
      }

      // Happens for an empty list, among others.
      if (currentIndex < 0) {
        return@read -1
      }

      val idx = if (loop) {
        // With looping, the offset wraps inside lowerIndex..upperIndex: with indices 0..2, current
        // 2 and offset +1, modulo(3, 3) gives index 0.
        modulo(currentIndex + offset - lowerIndex, (upperIndex - lowerIndex + 1).coerceAtLeast(1)) + lowerIndex
      } else {
        currentIndex + offset
      }

      if (idx in lowerIndex..upperIndex) {
        idx
      } else {
        -1
      }
    }
  }

  /**
   * An empty list gives 1 here, whereas getTotalDurationInNano gives 0. Neither takes the lock.
   */
  fun getLastPartEndTime(): Long {
    return getParts().lastOrNull()?.endTime ?: 1L
  }

  fun getTotalDurationInNano(): Long {
    val endTime = getParts().lastOrNull()?.endTime ?: 0L
    // The first part's startTime comes from its previous link and is 0 when it has none.
    val startTime = getParts().firstOrNull()?.startTime ?: 0L
    return endTime - startTime
  }


  /**
   * Runs after restore as well as at setup. It seeds one part from LoadState if the list is empty,
   * then rebinds settings on every part, because settings are not parceled. The cast throws for
   * parts of any other class.
   */
  override fun updateLocks() {
    super.updateLocks()

    // Create a CompositionPartImpl for initial input
    val videoSource = getStateModel(LoadState::class.java).videoSource
    if (videoSource != null
        && videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        && videosValue.size == 0) {

      videosValue.add(CompositionPartImpl(ly.img.android.pesdk.backend.model.VideoPart(videoSource)))
    }

    videosValue.forEach {
      (it as CompositionPartImpl).settings = this@VideoCompositionSettings
    }

    // An empty list stores -1 here, while onUpdateVideoTime stores 1.
    videoState.durationInNanoValue = getParts().lastOrNull()?.endTime ?: -1L
  }


  override fun hasChanges(): Boolean {
    val videoSource = getStateModel(LoadState::class.java).videoSource
    val first = getParts().firstOrNull()

    // An empty list reports no changes; one untrimmed part with LoadState's source counts as
    // unchanged.
    return getParts().size > 1 || (first != null && (first.videoSource != videoSource || first.isTrimmed))
  }

  fun onUpdateVideoTime(resetTrim: Boolean = true) {
    // Stores the last end minus 1, so parts ending at 10s give 10s - 1ns; an empty list gives 1.
    videoState.durationInNanoValue = getParts().lastOrNull()?.let { it.endTime - 1 } ?: 1L

    if (resetTrim) {
      // An end time of -1 makes internalGetIndex fall back to the total duration.
      trimSettings.seekTimeInNano = 0
      trimSettings.endTime = -1
    }

    dispatchEvent(Events.VIDEO_START_TIME)
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }


  /**
   * Use [VideoPart] instead.
   */
  @Deprecated(
      message = "Class Moved to ly.img.android.pesdk.backend.model.VideoPart",
      replaceWith = ReplaceWith("ly.img.android.pesdk.backend.model.VideoPart")
  )
  /**
   * A thin subclass; a trim end of -1 is turned into the full source duration once it is wrapped
   * in CompositionPartImpl.
   */
  class VideoPart(videoSource: VideoSource, trimStartInNanoseconds: Long = 0, trimEndInNanoseconds: Long = -1) : ly.img.android.pesdk.backend.model.VideoPart(videoSource, trimStartInNanoseconds, trimEndInNanoseconds) {

    /**
     * @see VideoPart.VideoPart
     */
    constructor(uri: Uri, trimStartInNanoseconds: Long = 0, trimEndInNanoseconds: Long = -1) : this(VideoSource.create(uri), trimStartInNanoseconds, trimEndInNanoseconds)

  }

  /**
   * A list element whose identity is its uuid, so a copy restored from a parcel equals the
   * original. Timing is derived from neighbour links and needs settings to be set.
   */
  internal class CompositionPartImpl(
      videoPart: ly.img.android.pesdk.backend.model.VideoPart,
      val uuid: String = UUID.randomUUID().toString()
  ) : DataSourceArrayList.Listenable<CompositionPart>, Parcelable, CompositionPart {

    private val listeners: PartListeners = PartListeners()

    override fun removeListener(listener: CompositionPartListener) {
      listeners.remove(listener)
    }

    override fun addListener(listener: CompositionPartListener) {
      listeners.addCallback(listener)
    }

    override val videoSource: VideoSource = videoPart.videoSource
    /**
     * Created once from the video source when the part is built.
     */
    override val audioSource: AudioSource = AudioSource.create(videoSource)

    override var next: CompositionPart? = null
      get() = settings?.partListLock?.read { field }

    override var previous: CompositionPart? = null
      get() = settings?.partListLock?.read { field }

    override var trimStart: Long = videoPart.trimStart
      set(value) {
        field = value
        notifyChanged()
      }

    /**
     * A trim end of zero or less becomes the full source duration, fetched at construction, or 0
     * when no format info is available.
     */
    override var trimEnd: Long = videoPart.trimEnd.takeIf { it > 0 } ?: sourceDuration
      set(value) {
        field = value
        notifyChanged()
      }

    private fun notifyChanged() {
      settings?.onUpdateVideoTime()
      listeners.onVideoPartChanged(this)
    }

    /**
     * Not written to the parcel; updateLocks, onSourceInfoChanged and addVideoPart assign it.
     */
    var settings: VideoCompositionSettings? by nullableProperty()

    /**
     * Reads in the same order that writeToParcel writes: the VideoPart first, then the uuid.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<ly.img.android.pesdk.backend.model.VideoPart>(ly.img.android.pesdk.backend.model.VideoPart::class.java.classLoader)!!,
        parcel.readString()!!
    )

    override fun toGlobalTime(internalPresentationTimeInNano: Long): Long {
      // With startTime 4s and trimStart 1s, an internal time of 1.5s maps to 4.5s.
      return internalPresentationTimeInNano + startTime - trimStart
    }

    override fun toLocalTime(globalPresentationTimeInNano: Long, clamp: Boolean): Long {
      // The inverse of toGlobalTime; with clamp, the result goes through loopClamp with the trim
      // bounds.
      val time = globalPresentationTimeInNano - startTime + trimStart
      return when (clamp) {
        true -> loopClamp(time, trimStart, trimEnd)
        else -> time
      }
    }

    override val sourceDuration: Long
      get() {
        // Fetched on every access, which isTrimmed, trimEnd's initializer and duration all rely
        // on.
        val format = videoSource.fetchFormatInfo()
        return format?.durationInNano ?: 0L
      }

    override val startTime: Long
      get() = previous?.endTime ?: 0L

    override val endTime: Long
      get() = startTime + duration

    override fun isLast(): Boolean {
      return next == null
    }

    override val duration: Long
      get() {
        // Since trimEnd is set from the source duration when not positive, the else branch is
        // reached only if trimEnd is later set to zero or less.
        if (trimEnd > 0) {
          return this.trimEnd - this.trimStart
        } else {
          return sourceDuration
        }
      }

    override val isTrimmed: Boolean
      get() = trimStart != 0L || trimEnd != sourceDuration

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
      // Writes a fresh snapshot of source and trims, then the uuid; links, listeners and settings
      // are not written.
      dest.writeParcelable(ly.img.android.pesdk.backend.model.VideoPart(this.videoSource, this.trimStart, this.trimEnd), flags)
      dest.writeString(this.uuid)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Any object that is not a CompositionPartImpl is unequal; hashCode also uses only the uuid,
      // so both agree.
      if (uuid != (other as? CompositionPartImpl)?.uuid) return false

      return true
    }

    override fun hashCode(): Int {
      return uuid.hashCode()
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<CompositionPartImpl> {
        override fun createFromParcel(source: Parcel): CompositionPartImpl = CompositionPartImpl(source)
        override fun newArray(size: Int): Array<CompositionPartImpl?> = arrayOfNulls(size)
      }
    }

    /**
     * The set is itself a listener and forwards each change to every member it holds.
     */
    private class PartListeners : WeakCallSet<CompositionPartListener>(), CompositionPartListener {
      override fun onVideoPartChanged(part: CompositionPart) {
        this.forEach {
          it.onVideoPartChanged(part)
        }
      }
    }
  }
}
