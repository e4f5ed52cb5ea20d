package app.util;

import hj.f_2;

import androidx.annotation.Nullable;

import qj.l_2;

import rj.i0_2;
import rj.l0_2;

import si.c1_2;
import si.p_2;
import si.w0_2;

public final class CloseablesKt {
    @c1_2(version = "1.2")
    @w0_2
    public static final void closeWithCause(@Nullable AutoCloseable autoCloseable, @Nullable Throwable cause) {
        try {
            if (autoCloseable == null) {
                return;
            }
            if (cause == null) {
                autoCloseable.close();
                return;
            }
            try {
                autoCloseable.close();
            } catch (Throwable suppressed) {
                p_2.a(cause, suppressed);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @f_2
    @c1_2(version = "1.2")
    public static final <T extends AutoCloseable, R> R useWhile(T closeable, l_2<? super T, ? extends R> block) {
        l0_2.p(block, "block");
        R result;
        try {
            result = block.invoke(closeable);
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                i0_2.d(1);
                closeWithCause(closeable, error);
                i0_2.c(1);
            }
        }
        i0_2.d(1);
        // Success path: the cause is null, so a failure inside close() propagates to the caller.
        closeWithCause(closeable, null);
        i0_2.c(1);
        return result;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
