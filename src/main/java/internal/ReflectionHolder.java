/*
 * Holds one shared INSTANCE and declares no other state or behavior.
 */
package internal;

import org.jetbrains.annotations.NotNull;

public final class ReflectionHolder {
    @NotNull
    public static final ReflectionHolder INSTANCE = new ReflectionHolder();
}
