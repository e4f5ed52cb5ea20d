/*
 * Checks ThreadUtils's four ways of running code. A MainThreadRunnable runs only when the paused
 * main looper is idled, and an invoke that comes while a run is already queued adds no extra run.
 * A WorkerTask invoked or queued again while it is running runs once more after it, on a worker
 * thread. runSyncOnMainThread called from a background task blocks until the main thread has run
 * the code and returns its result. lockRenderThread and unlockRenderThread count, and the GL
 * thread is released only by the last unlock. Latches and polling loops wait on the other threads,
 * each with a 5 s limit.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

  @Test
  public void mainThreadTaskRunsAfterTheCallerOncePerPostAndAgainWhenItPostsItself() {
    AtomicInteger runs = new AtomicInteger();
    ThreadUtils.MainThreadRunnable task = new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        // Like StickerRenderer.invalidateCache: the first run posts itself once more.
        if (runs.incrementAndGet() == 1) {
          ThreadUtils.runOnMainThread(this);
        }
      }
    };

    ThreadUtils.runOnMainThread(task);
    task.invoke();
    // A post and an invoke before the looper runs add up to one run, and none has happened yet.
    assertEquals(0, runs.get());

    shadowOf(Looper.getMainLooper()).idle();
    // The first run reposts the task, which runs within the same idle, so 2.
    assertEquals(2, runs.get());
  }

  @Test
  public void workerTaskInvokedWhileRunningRunsOnceMoreOffTheMainThread() throws Exception {
    // started marks the first run entered, release holds it there, secondRun marks the next run.
    CountDownLatch started = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch secondRun = new CountDownLatch(1);
    AtomicInteger runs = new AtomicInteger();
    AtomicBoolean ranOnMain = new AtomicBoolean();
    ThreadUtils.WorkerTask task = new ThreadUtils.WorkerTask("test") {
      @Override
      public void run() {
        // compareAndSet from false only ever sets it to true, so one run on the main thread is
        // enough to fail the last check.
        ranOnMain.compareAndSet(false, ThreadUtils.thisIsUiThread());
        if (runs.incrementAndGet() == 1) {
          started.countDown();
          try {
            release.await();
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
        } else {
          secondRun.countDown();
        }
      }
    };

    task.invoke();
    assertTrue(started.await(5, TimeUnit.SECONDS));
    // Both the invoke and the addTask happen while the first run is blocked on release.
    task.invoke();
    ThreadUtils.getWorker().addTask(task);
    release.countDown();

    assertTrue(secondRun.await(5, TimeUnit.SECONDS));
    // Leaves time for a third run to show up, so the count of 2 proves the two requests became one
    // extra run.
    Thread.sleep(100);
    assertEquals(2, runs.get());
    assertFalse(ranOnMain.get());
  }

  @Test
  public void runSyncOnMainThreadHandsTheMainThreadsResultToAWorker() throws Exception {
    AtomicReference<Object> answer = new AtomicReference<>();
    ThreadUtils.runInBackground(() -> {
      // The worker blocks here until the main thread runs thisIsUiThread, which only happens when
      // the loop below idles the looper.
      answer.set(ThreadUtils.runSyncOnMainThread(ThreadUtils::thisIsUiThread));
      return null;
    });

    long end = System.currentTimeMillis() + 5000;
    // Idles the looper every 5 ms for up to 5 s; answer stays null until the worker has its
    // result.
    while (answer.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    assertEquals(Boolean.TRUE, answer.get());
  }

  @Test
  public void glRunnerRunsOnTheGlThreadWhichTheLastUnlockReleases() {
    ThreadUtils.lockRenderThread();
    ThreadUtils.lockRenderThread();
    egl.GlThread glThread = ThreadUtils.getGlThread();
    // runAndWait returns the thread its code ran on, which must be the GL thread.
    assertEquals(glThread, ThreadUtils.getGlThreadRunner().runAndWait(Thread::currentThread));

    // One unlock of two leaves the thread running.
    ThreadUtils.unlockRenderThread();
    assertEquals(glThread, ThreadUtils.getRunningGlThread());
    ThreadUtils.unlockRenderThread();
    assertEquals(null, ThreadUtils.getRunningGlThread());
    assertTrue(glThread.isReleased());
  }
}
