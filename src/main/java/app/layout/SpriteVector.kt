/*
 * Holds a sprite's position, width, height and rotation twice, once in a source space and once in
 * a destination space, linked by a transformation matrix and its inverse. Each of the eight values
 * lives in a delegate with a dirty flag. Writing one side stores the value, clears its flag and
 * flags the counterpart. Reading a flagged side recomputes it once from the counterpart's stored
 * value. The matrix comes from updateTransformation or from matching rectangle corners in
 * setSourceAndDestination, and both also fix the source context size used by the relative and
 * ratio accessors. When atomic, delegate reads and writes and the bulk setters share one reentrant
 * lock, and instances are pooled through the companion object.
 */
package app.layout

import app.geometry.ObjectPool
import app.geometry.Owned
import app.geometry.Recyclable
import app.geometry.TransformMatrix
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Keeps a source and a destination vector (position, width, height, rotation) in sync through a
 * transformation and its inverse. Each side is recomputed lazily from the other one when read.
 */
open class SpriteVector(
  isAtomic: Boolean = false,
) : Owned, Recyclable {
  private var parent : Owned? = null
  /**
   * When true, every delegate read and write and every runLocked block takes lock; it can be
   * switched at any time through setAtomic.
   */
  private var atomic: Boolean = isAtomic
  private val lock = ReentrantLock()

  override fun getOwner(): Owned? = parent
  override fun setOwner(value: Owned?) {
    parent = value
  }

  fun isAtomic(): Boolean = atomic
  fun setAtomic(value: Boolean) {
    atomic = value
  }

  fun getLock(): ReentrantLock = lock

  /** Runs [block] while holding the lock if this vector is atomic. */
  inline fun runLocked(block: () -> Unit) {
    // The lock is reentrant, so delegate getters and setters called inside block take it again
    // without deadlocking.
    if (isAtomic()) {
      getLock().withLock { block() }
    } else {
      block()
    }
  }

  /**
   * Size of the source context that the relative and ratio accessors scale by. It stays 1.0 until
   * internalUpdateTransformation sets it, so relative and raw values match until then.
   */
  private var sourceContextWidth: Double = 1.0
  private var sourceContextHeight: Double = 1.0

  /**
   * For a context of 1920 x 1080 this gives 1080 here and 1920 in maxSourceContextSize.
   */
  val minSourceContextSize: Double
    get() = min(sourceContextWidth, sourceContextHeight)

  val maxSourceContextSize: Double
    get() = max(sourceContextWidth, sourceContextHeight)

  /**
   * transformation maps source to destination and inverseTransformation maps back. The inverse is
   * recomputed only in internalUpdateTransformation and cleared together with the matrix in reset.
   */
  private val transformation: TransformMatrix = TransformMatrix.permanent()
  private val inverseTransformation: TransformMatrix = TransformMatrix.permanent()

  // Every source value is computed from its destination counterpart through the inverse
  // transformation and vice versa; setting one side marks the other one as dirty.
  private var sourceRotationDelegate: FloatDelegate = object : FloatDelegate(0f, {
    destinationRotationDelegate.setDirty(true)
  }) {
    // Ignores its argument and reads the destination's stored value through getRawValue, not
    // through its getter, so a stale destination is not refreshed first.
    override fun updateValue(value: Float): Float =
      inverseTransformation.mirrorAngle(destinationRotationDelegate.getRawValue())
  }

  private var destinationRotationDelegate: FloatDelegate = object : FloatDelegate(0f, {
    sourceRotationDelegate.setDirty(true)
  }) {
    override fun updateValue(value: Float): Float =
      transformation.mirrorAngle(sourceRotationDelegate.getRawValue())
  }

  private var sourceWidthDelegate: FloatDelegate = object : FloatDelegate(0f, {
    destinationWidthDelegate.setDirty(true)
  }) {
    override fun updateValue(value: Float): Float =
      inverseTransformation.mapRadius(destinationWidthDelegate.getRawValue())
  }

  private var destinationWidthDelegate: FloatDelegate = object : FloatDelegate(0f, {
    sourceWidthDelegate.setDirty(true)
  }) {
    override fun updateValue(value: Float): Float =
      transformation.mapRadius(sourceWidthDelegate.getRawValue())
  }

  private var sourceHeightDelegate: FloatDelegate = object : FloatDelegate(0f, {
    destinationHeightDelegate.setDirty(true)
  }) {
    override fun updateValue(value: Float): Float =
      inverseTransformation.mapRadius(destinationHeightDelegate.getRawValue())
  }

  private var destinationHeightDelegate: FloatDelegate = object : FloatDelegate(0f, {
    sourceHeightDelegate.setDirty(true)
  }) {
    override fun updateValue(value: Float): Float =
      transformation.mapRadius(sourceHeightDelegate.getRawValue())
  }

  /**
   * Recomputes in place: it copies the destination point into this delegate's own array, maps it
   * through the inverse and returns that same array. sourcePositionRaw therefore hands out one
   * array whose contents change with later updates.
   */
  private var sourcePositionDelegate: ValueDelegate<SpriteVector, FloatArray> = ValueDelegate(floatArrayOf(0f, 0f), { raw ->
    destinationPositionDelegate.getRawValue().copyInto(raw)
    inverseTransformation.mapPoints(raw)
    raw
  }) { destinationPositionDelegate.setDirty(true) }

  private var destinationPositionDelegate: ValueDelegate<SpriteVector, FloatArray> = ValueDelegate(floatArrayOf(0f, 0f), { raw ->
    sourcePositionDelegate.getRawValue().copyInto(raw)
    transformation.mapPoints(raw)
    raw
  }) { sourcePositionDelegate.setDirty(true) }

  /**
   * The rotation, width and height properties are writable through their delegates. The two
   * position properties are read-only and are changed by writing into the delegate's array and
   * then calling invalidate.
   */
  var sourceRotationRaw: Float by sourceRotationDelegate
  var destinationRotationRaw: Float by destinationRotationDelegate
  var sourceWidthRaw: Float by sourceWidthDelegate
  var destinationWidthRaw: Float by destinationWidthDelegate
  var sourceHeightRaw: Float by sourceHeightDelegate
  var destinationHeightRaw: Float by destinationHeightDelegate
  val sourcePositionRaw: FloatArray by sourcePositionDelegate
  val destinationPositionRaw: FloatArray by destinationPositionDelegate

  /**
   * Scratch buffers reused by setSourceAndDestination, each holding the four corners passed to
   * setPolyToPoly.
   */
  private val sourcePoints = FloatArray(8 /* 4 corners * (x, y) */)
  private val destinationPoints = FloatArray(8 /* 4 corners * (x, y) */)

  /**
   * Lazy holder used for the position arrays. updateFromRaw receives the current value and returns
   * the recomputed one, and onSet runs after every write to flag the counterpart.
   */
  inner class ValueDelegate<R, T : Any> {
    constructor(
      value: T,
      updateFromRaw: (rawType: T) -> T,
      onSet: () -> Unit
    ) {
      this.value = value
      this.updateFromRaw = updateFromRaw
      this.onSet = onSet
    }

    private var value: T
    fun getRawValue(): T = value

    private var updateFromRaw: (rawType: T) -> T
    fun getUpdateFromRaw(): (rawType: T) -> T = updateFromRaw

    private var onSet: () -> Unit
    fun getOnSet(): () -> Unit = onSet

    // Starts dirty, so the first read recomputes from the counterpart instead of returning the
    // initial value.
    private var dirty = true
    fun isDirty(): Boolean = dirty

    // For callers that changed the stored value in place: marks it current and runs onSet, so the
    // counterpart is recomputed on its next read.
    fun invalidate() {
      dirty = false
      onSet()
    }

    fun setDirty(dirty: Boolean) {
      this.dirty = dirty
    }

    fun setOnSet(onSet: () -> Unit) {
      this.onSet = onSet
    }

    fun setUpdateFromRaw(updateFromRaw: (T) -> T) {
      this.updateFromRaw = updateFromRaw
    }

    fun setRawValue(value: T) {
      this.value = value
    }

    // The flag is cleared before updateFromRaw runs, so each dirty period recomputes at most once,
    // and if updateFromRaw throws the value stays marked current. When atomic, the check and the
    // update happen under the lock, so two threads don't both recompute.
    operator fun getValue(thisRef: R, property: KProperty<*>): T {
      val owner = this@SpriteVector
      if (owner.isAtomic()) {
        owner.getLock().withLock {
          if (dirty) {
            dirty = false
            value = updateFromRaw(value)
          }
        }
      } else {
        if (dirty) {
          dirty = false
          value = this.updateFromRaw(value)
        }
      }
      return value
    }

    // Stores the value, marks it current and flags the counterpart through onSet, under the lock
    // when atomic.
    operator fun setValue(thisRef: R, property: KProperty<*>, value: T) {
      val lock = this@SpriteVector.takeIf { it.isAtomic() }?.getLock()

      if (lock != null) lock.withLock {
        this.value = value
        dirty = false
        onSet()
      } else {
        this.value = value
        dirty = false
        onSet()
      }
    }
  }

  /**
   * Float version of ValueDelegate; each subclass supplies updateValue, which computes this side
   * from the counterpart's stored value.
   */
  abstract inner class FloatDelegate : Any {
    constructor(
      value: Float,
      onSet: () -> Unit
    ) {
      this.value = value
      this.onSet = onSet
    }

    abstract fun updateValue(value: Float): Float

    private var value: Float
    fun getRawValue(): Float = value

    private var dirty: Boolean = true

    /**
     * Same lazy scheme as ValueDelegate.getValue, going through the accessor methods instead of
     * the fields.
     */
    operator fun getValue(thisRef: SpriteVector, property: KProperty<*>): Float {
      val owner = this@SpriteVector
      if (owner.isAtomic()) {
        val lock = owner.getLock()
        lock.withLock {
          if (isDirty()) {
            setDirty(false)
            setRawValue(updateValue(getRawValue()))
          }
        }
      } else {
        if (isDirty()) {
          setDirty(false)
          setRawValue(updateValue(getRawValue()))
        }
      }

      // Return the updated value
      return getRawValue()
    }

    operator fun setValue(
      thisRef: SpriteVector,
      property: KProperty<*>,
      value: Float,
    ) {
      val owner = this@SpriteVector
      if (owner.isAtomic()) {
        owner.getLock().withLock {
          setRawValue(value)
          setDirty(false)
          getOnSet().invoke()
        }
      } else {
        setRawValue(value)
        setDirty(false)
        getOnSet().invoke()
      }
    }

    fun invalidate() {
      setDirty(false)
      getOnSet().invoke()
    }

    private var onSet: () -> Unit

    fun isDirty(): Boolean = dirty

    fun setDirty(dirty: Boolean) {
      this.dirty = dirty
    }

    fun setOnSet(onSet: () -> Unit) {
      this.onSet = onSet
    }

    fun getOnSet(): () -> Unit = onSet

    fun setRawValue(value: Float) {
      this.value = value
    }
  }

  /** The larger one of source width and height; setting it keeps the aspect ratio. */
  var sourceRadiusRaw: Float
    get() = if (!sourceWidthRaw.isFinite()) {
      sourceHeightRaw
    } else if (!sourceHeightRaw.isFinite()) {
      sourceWidthRaw
    } else {
      max(sourceWidthRaw, sourceHeightRaw)
    }
    set(value) {
      // Keep the current ratio between width and height, otherwise use a 1-1 ratio
      val ratio: Float = (sourceWidthRaw / sourceHeightRaw).takeIf { it.isFinite() } ?: 1f
      // Example: width 200 and height 100 give ratio 2, so setting 50 yields 50 x 25. Width 100
      // and height 200 give ratio 0.5, so setting 50 yields 25 x 50. A zero height makes the ratio
      // non-finite, and 1 is used. Each write flags the matching destination value.
      if (sourceWidthRaw >= sourceHeightRaw) {
        sourceWidthRaw = value
        sourceHeightRaw = value / ratio
      } else {
        sourceWidthRaw = ratio * value
        sourceHeightRaw = value
      }
    }

  /** The larger one of destination width and height; setting it keeps the aspect ratio. */
  var destinationRadiusRaw: Float
    get() = if (!destinationWidthRaw.isFinite()) {
      destinationHeightRaw
    } else if (!destinationHeightRaw.isFinite()) {
      destinationWidthRaw
    } else {
      max(destinationWidthRaw, destinationHeightRaw)
    }
    set(value) {
      // Keep the current ratio between width and height, otherwise use a 1-1 ratio
      val ratio: Float = (destinationWidthRaw / destinationHeightRaw).takeIf { it.isFinite() } ?: 1f
      // Same ratio rule as sourceRadiusRaw; each write flags the matching source value for
      // recomputation through the inverse.
      if (destinationWidthRaw >= destinationHeightRaw) {
        destinationWidthRaw = value
        destinationHeightRaw = value / ratio
      } else {
        destinationWidthRaw = ratio * value
        destinationHeightRaw = value
      }
    }

  /**
   * Radius as a fraction of the larger context side. With a 1920 x 1080 context, radius 960 reads
   * as 0.5, and setting 0.25 stores 480.
   */
  var sourceRadiusRelativeToMax: Double
    get() = sourceRadiusRaw / maxSourceContextSize
    set(value) {
      sourceRadiusRaw = (value * maxSourceContextSize).toFloat()
    }

  /**
   * Uses the smaller side instead: with a 1080-high context, setting 0.5 stores 540.
   */
  var sourceRadiusRelativeToMin: Double
    get() = sourceRadiusRaw / minSourceContextSize
    set(value) {
      sourceRadiusRaw = (value * minSourceContextSize).toFloat()
    }

  /**
   * The width and height variants scale the same way but set one dimension only, without keeping
   * the aspect ratio.
   */
  var sourceWidthRelativeToMax: Double
    get() = sourceWidthRaw / maxSourceContextSize
    set(value) {
      sourceWidthRaw = (value * maxSourceContextSize).toFloat()
    }

  var sourceWidthRelativeToMin: Double
    get() = sourceWidthRaw / minSourceContextSize
    set(value) {
      sourceWidthRaw = (value * minSourceContextSize).toFloat()
    }

  var sourceHeightRelativeToMax: Double
    get() = sourceHeightRaw / maxSourceContextSize
    set(value) {
      sourceHeightRaw = (value * maxSourceContextSize).toFloat()
    }

  var sourceHeightRelativeToMin: Double
    get() = sourceHeightRaw / minSourceContextSize
    set(value) {
      sourceHeightRaw = (value * minSourceContextSize).toFloat()
    }

  /**
   * Position as a fraction of the context axis: x 480 in a 1920-wide context gives 0.25. Reading
   * it may first recompute the source position.
   */
  val sourceRatioX: Double
    get() = sourcePositionRaw[0] / sourceContextWidth

  val sourceRatioY: Double
    get() = sourcePositionRaw[1] / sourceContextHeight

  /**
   * Read through the position delegates, so after the other side changes they return recomputed
   * coordinates.
   */
  val sourceX: Float get() = sourcePositionRaw[0]
  val sourceY: Float get() = sourcePositionRaw[1]

  val destinationX: Float get() = destinationPositionRaw[0]
  val destinationY: Float get() = destinationPositionRaw[1]

  /** Sets the transformation so that the corners of [source] map onto those of [destination]. */
  open fun setSourceAndDestination(
    source: MultiRect,
    destination: MultiRect
  ) {
    runLocked {
      // writeCorners fills each eight-float buffer, and setPolyToPoly fits the matrix that maps
      // the four source corners onto the four destination corners.
      transformation.setPolyToPoly(
        sourcePoints.also { source.writeCorners(it) }, 0,
        destinationPoints.also { destination.writeCorners(it) }, 0, 4
      )

      // The source rectangle's size becomes the context size. Doing this inside the same block
      // means that, when atomic, no reader sees the new matrix with the old inverse.
      internalUpdateTransformation(transformation, source.width().toDouble(), source.height().toDouble())
    }
  }

  /**
   * Sets the source relative to the context size. If only one of [width] and [height] is finite,
   * it is used as the radius.
   */
  open fun setRelativeSource(
    x: Double = Double.NaN,
    y: Double = Double.NaN,
    width: Double,
    height: Double = Double.NaN,
    rotation: Float = Float.NaN,
  ) {
    runLocked {
      // Size cases: if only width or only height is finite, it scales the radius by the smaller
      // context side. If both are finite, each scales by the smaller side, not by its own axis. If
      // neither is finite, the size is left as is. Example: width 0.5 in a 1920 x 1080 context
      // sets radius 540.
      if (width.isFinite() && !height.isFinite()) {
        sourceRadiusRaw = (width * minSourceContextSize).toFloat()
      } else if (!width.isFinite() && height.isFinite()) {
        sourceRadiusRaw = (height * minSourceContextSize).toFloat()
      } else if (width.isFinite() && height.isFinite()) {
        sourceWidthRaw = (width * minSourceContextSize).toFloat()
        sourceHeightRaw = (height * minSourceContextSize).toFloat()
      }
      if (rotation.isFinite()) {
        sourceRotationRaw = rotation
      }
      // x and y scale by their own axis. Each write calls invalidate, which keeps the source and
      // flags the destination position; a non-finite coordinate keeps its stored value.
      if (x.isFinite()) {
        sourcePositionDelegate.getRawValue()[0] = (x * sourceContextWidth).toFloat()
        sourcePositionDelegate.invalidate()
      }
      if (y.isFinite()) {
        sourcePositionDelegate.getRawValue()[1] = (y * sourceContextHeight).toFloat()
        sourcePositionDelegate.invalidate()
      }
    }
  }

  open fun setRelativeSource(
    x: Double = Double.NaN,
    y: Double = Double.NaN,
    radius: Double,
    rotation: Float = Float.NaN,
  ) {
    // Passing NaN as the height routes radius into the radius-only branch.
    setRelativeSource(x, y, radius, Double.NaN, rotation)
  }

  open fun setRelativeSource(
    x: Double = Double.NaN,
    y: Double = Double.NaN,
    rotation: Float = Float.NaN,
  ) {
    // NaN width and height leave the size unchanged.
    setRelativeSource(x, y, Double.NaN, Double.NaN, rotation)
  }

  /**
   * Sets the source. If only one of [width] and [height] is finite, it is used as the radius.
   */
  open fun setSource(
    x: Float = sourceX,
    y: Float = sourceY,
    width: Float,
    height: Float,
    rotation: Float = sourceRotationRaw,
  ) {
    // The defaults read the current source values through the getters when the call is made,
    // before this block runs. Unlike setDestination, rotation and position are written
    // unconditionally, so an explicit NaN is stored.
    runLocked {
      if (width.isFinite() && !height.isFinite()) {
        sourceRadiusRaw = width
      } else if (!width.isFinite() && height.isFinite()) {
        sourceRadiusRaw = height
      } else if (width.isFinite() && height.isFinite()) {
        sourceWidthRaw = width
        sourceHeightRaw = height
      }
      sourceRotationRaw = rotation
      sourcePositionDelegate.getRawValue()[0] = x
      sourcePositionDelegate.getRawValue()[1] = y
      // One invalidate covers both coordinates and flags the destination position.
      sourcePositionDelegate.invalidate()
    }
  }

  open fun setSource(
    x: Float = sourceX,
    y: Float = sourceY,
    radius: Float,
    rotation: Float = sourceRotationRaw,
  ) {
    setSource(x, y, radius, Float.NaN, rotation)
  }

  open fun setSource(
    x: Float = sourceX,
    y: Float = sourceY,
    rotation: Float = sourceRotationRaw,
  ) {
    setSource(x, y, Float.NaN, Float.NaN, rotation)
  }

  /**
   * Sets the destination. If only one of [width] and [height] is finite, it is used as the radius;
   * values that are not finite are left unchanged.
   */
  open fun setDestination(
    x: Float = Float.NaN,
    y: Float = Float.NaN,
    width: Float,
    height: Float,
    rotation: Float = Float.NaN,
  ) {
    // Non-finite arguments leave the matching value untouched.
    runLocked {
      if (width.isFinite() && !height.isFinite()) {
        destinationRadiusRaw = width
      } else if (!width.isFinite() && height.isFinite()) {
        destinationRadiusRaw = height
      } else if (width.isFinite() && height.isFinite()) {
        destinationWidthRaw = width
        destinationHeightRaw = height
      }
      if (rotation.isFinite()) {
        destinationRotationRaw = rotation
      }
      var changed = false
      if (x.isFinite()) {
        destinationPositionDelegate.getRawValue()[0] = x
        changed = true
      }
      if (y.isFinite()) {
        destinationPositionDelegate.getRawValue()[1] = y
        changed = true
      }
      // invalidate runs only if a coordinate was written, so a call that changes only size or
      // rotation does not flag the source position.
      if (changed) {
        destinationPositionDelegate.invalidate()
      }
    }
  }

  open fun setDestination(
    x: Float = Float.NaN,
    y: Float = Float.NaN,
    radius: Float = Float.NaN,
    rotation: Float = Float.NaN,
  ) {
    setDestination(x, y, radius, Float.NaN, rotation)
  }

  open fun offsetSourcePosition(x: Float, y: Float) {
    // The current coordinates are read through the getters, which refresh a stale source from the
    // destination, before runLocked starts. Example: source (10, 20) offset by (5, -5) becomes
    // (15, 15).
    val sourceX = sourceX
    val sourceY = sourceY
    runLocked {
      sourcePositionDelegate.getRawValue()[0] = sourceX + x
      sourcePositionDelegate.getRawValue()[1] = sourceY + y
      sourcePositionDelegate.invalidate()
    }
  }

  open fun offsetDestinationPosition(x: Float, y: Float) {
    // Same as offsetSourcePosition, with the destination refreshed from the source when it is
    // stale.
    val destinationX = destinationX
    val destinationY = destinationY
    runLocked {
      destinationPositionDelegate.getRawValue()[0] = destinationX + x
      destinationPositionDelegate.getRawValue()[1] = destinationY + y
      destinationPositionDelegate.invalidate()
    }
  }

  open fun setSourceRatioPosition(x: Float, y: Float) {
    runLocked {
      // x and y are fractions of the context size: 0.5, 0.5 in a 1920 x 1080 context stores (960,
      // 540).
      sourcePositionDelegate.getRawValue()[0] = (x * sourceContextWidth).toFloat()
      sourcePositionDelegate.getRawValue()[1] = (y * sourceContextHeight).toFloat()
      sourcePositionDelegate.invalidate()
    }
  }

  open fun updateTransformation(
    transform: TransformMatrix? = null,
    widthf: Double = 1.0,
    heightf: Double = 1.0
  ) {
    runLocked {
      // widthf and heightf become the source context size, and a null transform resets the matrix.
      internalUpdateTransformation(transform, widthf, heightf)
    }
  }

  open fun updateTransformation(
    transform: TransformMatrix? = null,
    widthf: Float,
    heightf: Float
  ) {
    // Only converts the sizes to Double; the Int overload below does the same.
    updateTransformation(transform, widthf.toDouble(), heightf.toDouble())
  }

  open fun updateTransformation(
    transform: TransformMatrix? = null,
    widthf: Int,
    heightf: Int
  ) {
    updateTransformation(transform, widthf.toDouble(), heightf.toDouble())
  }

  private fun internalUpdateTransformation(
    transform: TransformMatrix?,
    widthf: Double = 1.0,
    heightf: Double = 1.0
  ) {
    // Takes no lock itself; both callers shown here run it inside runLocked.
    this.sourceContextWidth = widthf
    this.sourceContextHeight = heightf
    if (transform == null) transformation.reset()
    else transformation.set(transform)
    transformation.invert(inverseTransformation)

    // The side that is up to date stays, the other one gets recomputed
    destinationWidthDelegate.setDirty(!sourceWidthDelegate.isDirty())
    destinationHeightDelegate.setDirty(!sourceHeightDelegate.isDirty())
    destinationPositionDelegate.setDirty(!sourcePositionDelegate.isDirty())
    destinationRotationDelegate.setDirty(!sourceRotationDelegate.isDirty())
  }

  open fun setDestinationPosition(x: Float, y: Float) {
    runLocked {
      destinationPositionDelegate.getRawValue()[0] = x
      destinationPositionDelegate.getRawValue()[1] = y
      destinationPositionDelegate.invalidate()
    }
  }

  open fun setSourcePosition(
    x: Float,
    y: Float,
  ) {
    runLocked {
      sourcePositionDelegate.getRawValue()[0] = x
      sourcePositionDelegate.getRawValue()[1] = y
      sourcePositionDelegate.invalidate()
    }
  }

  /**
   * Pool whose factory builds non-atomic instances with the default constructor.
   */
  companion object : ObjectPool<SpriteVector>(1000, { SpriteVector() }) {
    /** The pool itself, for callers that name it. */
    @JvmField
    val POOL: ObjectPool<SpriteVector> = this

    @JvmStatic
    override fun obtain(): SpriteVector = super.obtain()
  }

  override fun recycle() {
    // Returns this instance to the companion pool.
    Companion.release(this)
  }

  fun finalize() {
    // Also returns the instance to the pool when the garbage collector finalizes it.
    Companion.release(this)
  }

  override fun reset() {
    // Clears both matrices and the context size and flags all eight delegates, but keeps the
    // stored raw values, the atomic flag and the owner. The first read of either side afterwards
    // recomputes it from the other side's stored value.
    this.inverseTransformation.reset()
    this.transformation.reset()
    this.sourceContextWidth = 1.0
    this.sourceContextHeight = 1.0
    sourceWidthDelegate.setDirty(true)
    sourceHeightDelegate.setDirty(true)
    sourcePositionDelegate.setDirty(true)
    sourceRotationDelegate.setDirty(true)
    destinationWidthDelegate.setDirty(true)
    destinationHeightDelegate.setDirty(true)
    destinationPositionDelegate.setDirty(true)
    destinationRotationDelegate.setDirty(true)
  }

  /**
   * Reads the values through their getters, so printing can recompute stale values and, when
   * atomic, takes the lock.
   */
  override fun toString(): String = "TransformedVector(sourceContextWidth=$sourceContextWidth, sourceContextHeight=$sourceContextHeight, transformation=$transformation, sourceRotationRaw=${sourceRotationRaw}, destinationRotationRaw=${destinationRotationRaw}, sourceRadiusRaw=${sourceRadiusRaw}, destinationRadiusRaw=${destinationRadiusRaw}, sourcePositionRaw=${sourcePositionRaw}, destinationPositionRaw=${destinationPositionRaw})"
}
