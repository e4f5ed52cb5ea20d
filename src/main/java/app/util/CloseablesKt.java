/*
 * Closes an AutoCloseable after a block runs, keeping the block's failure as the main error.
 * useWhile invokes the block, then calls closeWithCause with the block's throwable, or with null
 * on success. closeWithCause either lets a close failure escape or attaches it as suppressed to
 * the given cause. Anything escaping closeWithCause is rethrown through sneakyThrow, so checked
 * exceptions from close() pass without being declared.
 */
package app.util;

import kotlin.internal.InlineOnly;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.InlineMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.SinceKotlin;
import kotlin.ExceptionsKt;
import kotlin.PublishedApi;

public final class CloseablesKt {
    @SinceKotlin(version = "1.2")
    @PublishedApi
    public static final void closeWithCause(@Nullable AutoCloseable autoCloseable, @Nullable Throwable cause) {
        try {
            if (autoCloseable == null) {
                return;
            }
            // With no cause, a close() failure is not caught locally; it reaches the outer catch,
            // which rethrows it unchanged.
            if (cause == null) {
                autoCloseable.close();
                return;
            }
            try {
                autoCloseable.close();
            } catch (Throwable suppressed) {
                ExceptionsKt.addSuppressed(cause, suppressed);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @InlineOnly
    @SinceKotlin(version = "1.2")
    public static final <T extends AutoCloseable, R> R useWhile(T closeable, Function1<? super T, ? extends R> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        R result;
        try {
            result = block.invoke(closeable);
        } catch (Throwable error) {
            // Closing happens in finally, so the block's error is rethrown after close and carries
            // any close failure as suppressed.
            try {
                throw error;
            } finally {
                InlineMarker.finallyStart(1);
                closeWithCause(closeable, error);
                InlineMarker.finallyEnd(1);
            }
        }
        // On success the resource is closed with a null cause, so a close() failure propagates
        // here and the result is not returned.
        InlineMarker.finallyStart(1);
        closeWithCause(closeable, null);
        InlineMarker.finallyEnd(1);
        return result;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
