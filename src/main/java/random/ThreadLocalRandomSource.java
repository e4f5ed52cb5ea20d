/*
 * Adapts RandomWrapper to ThreadLocalRandom: each method fetches the calling thread's generator
 * with ThreadLocalRandom.current() and forwards to it. This object keeps no state of its own, and
 * separate threads never share a generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import androidx.annotation.NonNull;

import platform.RandomWrapper;

import kotlin.jvm.internal.Intrinsics;

/** {@link RandomWrapper} implementation that delegates all calls to {@link ThreadLocalRandom}. */
public final class ThreadLocalRandomSource extends RandomWrapper {
    
    @Override
    public double nextDoubleBounded(double until)
    {
        return ThreadLocalRandom.current().nextDouble(until);
    }
    
    @Override
    public int nextIntRange(int from, int until)
    {
        // The lower bound is inclusive and the upper exclusive; ThreadLocalRandom throws
        // IllegalArgumentException unless from is less than until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }
    
    @Override
    public long nextLongBounded(long until)
    {
        return ThreadLocalRandom.current().nextLong(until);
    }
    
    @Override
    public long nextLongRange(long from, long until)
    {
        return ThreadLocalRandom.current().nextLong(from, until);
    }
    
    @Override
    public @NonNull Random getRandom()
    {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        
        return current;
    }
}
