/*
 * Looks up a named group on a GroupContainer by delegating to NamedGroupRegistry.getGroup when the
 * container implements that interface, and returns whatever it yields, including null.
 */
package namedgroups;

import groups.GroupContainer;
import groups.NamedGroup;
import groups.NamedGroupRegistry;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import kotlin.SinceKotlin;

/**
 * Returns a group with given name whenever found.
 *
 * @see GroupContainer
 * @see NamedGroupRegistry
 */
public final class GroupLookup {
    @Nullable
    @SinceKotlin(version = "1.2")
    public static final NamedGroup getGroupByName(@NotNull GroupContainer receiver, @NotNull String name) {
        // A null receiver or name throws here, before any lookup.
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        NamedGroupRegistry registry2;
        if (receiver instanceof NamedGroupRegistry) {
            registry2 = (NamedGroupRegistry) receiver;
        } else {
            registry2 = null;
        }
        if (registry2 != null) {
            return registry2.getGroup(name);
        }
        // Containers that are not a NamedGroupRegistry end here, so callers get
        // UnsupportedOperationException rather than a null result.
        throw new UnsupportedOperationException("Retrieving groups by name is not supported on this platform.");
    }
}
