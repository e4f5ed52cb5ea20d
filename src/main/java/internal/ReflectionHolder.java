package internal;

import nullness.NotNull;

/**
 * Holds no state. Use the shared INSTANCE.
 */
public final class ReflectionHolder {
    @NotNull
    public static final ReflectionHolder INSTANCE = new ReflectionHolder();
}
