/*
 * Stand-in for androidx.lifecycle's lifecycleScope (lifecycle-runtime, which no registry here
 * serves as a jar), on the Fragment stand-in: a coroutine scope on the main thread that is
 * cancelled when the fragment is destroyed.
 */
@file:JvmName("LifecycleScopeKt")

package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private object MainDispatcher : CoroutineDispatcher() {
  private val handler = Handler(Looper.getMainLooper())

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    // Always posts, even from the main thread, where androidx's lifecycleScope uses
    // Dispatchers.Main.immediate and runs at once.
    handler.post(block)
  }
}

private val scopes = WeakHashMap<Fragment, CoroutineScope>()

val Fragment.lifecycleScope: CoroutineScope
  get() = synchronized(scopes) {
    scopes.getOrPut(this) { CoroutineScope(SupervisorJob() + MainDispatcher) }
  }

/** Ends the fragment's scope; the fragment manager calls it when the fragment is destroyed. */
fun cancelLifecycleScope(fragment: Fragment) {
  synchronized(scopes) { scopes.remove(fragment) }?.cancel()
}
