/*
 * Holds the active flag of a loop thread and a one-shot wake signal guarded by a lock.
 */
package app.layout

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The loop state of a [LoopThread]: the loop runs while it is active, and it can wait for work
 * until someone wakes it.
 */
class Looper {
  /**
   * Volatile, so the loop sees a write from another thread without taking the lock.
   */
  @Volatile
  var active: Boolean = true

  var running: Boolean
    get() = active
    set(value) {
      active = value
    }

  val isRunning: Boolean
    get() = active

  private val lock = ReentrantLock()
  private val workSignal = lock.newCondition()
  private var woken = false

  /** Wakes a loop that waits in [waitForWork]; a wake before the wait is kept for it. */
  fun wake() {
    lock.withLock {
      woken = true
      workSignal.signalAll()
    }
  }

  /** Waits until [wake] is called or the loop is no longer active. */
  fun waitForWork() {
    lock.withLock {
      // The condition is checked again after every await. Clearing active alone doesn't end a wait
      // that is already blocked; a wake() is needed for that.
      while (!woken && active) {
        workSignal.await()
      }
      // The wake is consumed, so each wake() releases one pass, even when the wait ended because
      // active was cleared.
      woken = false
    }
  }

  /** Drops a wake that no wait has taken yet. */
  fun drain() {
    lock.withLock {
      woken = false
    }
  }
}
