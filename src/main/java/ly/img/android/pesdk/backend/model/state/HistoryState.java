/*
 * Keeps a layered undo and redo history of editor settings and saves it to a Parcel. Each level
 * holds SettingsSnapshot objects, and each snapshot maps a settings class to a memento. Index 0 of
 * a level is not stored: it resolves to the current snapshot of the level below, or to baseState
 * for level 0, and recordSetting fills baseState. A per-level index in currentIndices, read
 * through getCurrentIndex, picks the current snapshot; saving drops any redo tail and appends,
 * while undo, redo and discard move the index and restore mementos into the live settings.
 * HistoryManager drives one level from 1 upward and needs startLevel first; only one level
 * survives a Parcel round trip, and the registered classes wait in pendingSettings until
 * flushPendingSettings.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.IntRange;
import androidx.annotation.Size;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyPersistableState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class HistoryState extends ImglyPersistableState {
    /**
     * Snapshot at index 0 of level 0. recordSetting fills it only while restored is false;
     * otherwise it is read from the Parcel.
     */
    public final SettingsSnapshot baseState;
    /**
     * True only for instances built from a Parcel, and it stops recordSetting from changing
     * baseState.
     */
    public final boolean restored;
    public static final boolean DEBUG = false;
    @NonNull
    public final SparseIntArray currentIndices = new SparseIntArray();
    /**
     * Lookups create missing levels, so get never returns null.
     */
    public final LevelMap levels = new LevelMap();
    /**
     * Settings classes registered per level. writeToParcel saves their union, not the grouping per
     * level.
     */
    public final SparseArray<Class<? extends Settings>[]> levelSettings = new SparseArray<>();
    /**
     * Set by the Parcel constructor and used up once by flushPendingSettings.
     */
    public Class<? extends Settings>[] pendingSettings = null;

    /**
     * Pushes mementos for the pending classes as a new level 0 snapshot. If they match the current
     * snapshot, pushSettings returns -1 and the index stays put. pendingSettings is cleared either
     * way, so a second call does nothing, and unlike saveLevel no event is dispatched.
     */
    public void flushPendingSettings() {
        if (pendingSettings != null && pendingSettings.length > 0) {
            int nIndex = levels.get(0).pushSettings(pendingSettings);
            if (nIndex >= 0) {
                currentIndices.append(0, nIndex);
            }
            pendingSettings = null;
        }
    }

    public static final Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>() {
        @Override
        public HistoryState createFromParcel(Parcel in) {
            return new HistoryState(in);
        }

        @Override
        public HistoryState[] newArray(int size) {
            return new HistoryState[size];
        }
    };

    /**
     * Restores the HistoryState from a Parcel.
     *
     * @param in The Parcel to restore the state
     */
    public HistoryState(Parcel in) {
        // The reads below must follow writeToParcel exactly: superclass data, baseState, the level
        // flag with its index and Level, then the class list.
        super(in);
        baseState = new SettingsSnapshot(in);
        restored = true;
        // Registers an empty class array for level 0, as the no-argument constructor also does.
        setLevelSettings(0);


        // Flag 1 means writeToParcel found at least one level index. The index is stored raw and
        // clamped later by getCurrentIndex.
        if (in.readByte() == 1) {
            currentIndices.append(0, in.readInt());
            levels.append(0, new Level(in));
        }

        // The Parcel holds only the classes, not their values, so flushPendingSettings later reads
        // the values from the live state models.
        pendingSettings = new Class[in.readInt()];
        for (int i = 0; i < pendingSettings.length; i++) {
            pendingSettings[i] = (Class<? extends Settings>) in.readSerializable();
        }
    }

    /**
     * A fresh history starts with an empty baseState that recordSetting can fill.
     */
    public HistoryState() {
        baseState = new SettingsSnapshot();
        restored = false;
        setLevelSettings(0);
    }

    @SafeVarargs
    @NonNull
    public final HistoryManager newManager(@IntRange(from = 1) int level, @Size(min = 1)
    @NonNull Class<? extends Settings>... settings) {
        // The manager stays inactive until its startLevel runs. level should be 1 or more because
        // the manager also writes to level - 1.
        return new HistoryManager(level, settings);
    }

    /**
     * Please don't use this method. Use {@link #newManager(int, Class[])} instead!
     *
     * @deprecated Get a new manager
     */
    @Nullable
    @Deprecated
    public final HistoryManager newManagerWithoutSettings(@IntRange(from = 1) int level) {
        throw new RuntimeException("You do not need an HistoryManager without historySettings");
    }


    @Nullable
    public SettingsSnapshot getCurrentState(
            @IntRange(from = 0) int level) {
        return getStateAt(level, 0);
    }

    @Nullable
    public SettingsSnapshot getNextState(
            @IntRange(from = 0) int toLevel) {
        return getStateAt(toLevel, 1);
    }

    @Nullable
    public SettingsSnapshot getPreviousState(
            @IntRange(from = 0) int toLevel) {
        return getStateAt(toLevel, -1);
    }

    @Nullable
    public SettingsSnapshot getStateAt(
            @IntRange(from = 0) int level, int relativPosition) {
        // Adds the offset to the clamped index and reads through Level.get, which returns null
        // past the end. Example: at index 0 an offset of -1 calls get(-1), which shifts to -2 and
        // returns the level below's current snapshot (baseState for level 0), not null.
        return levels.get(level).get(getCurrentIndex(level) + relativPosition);
    }


    public boolean isRestored() {
        return restored;
    }


    public boolean canRedo(@IntRange(from = 0) int level) {
        // size() counts the slot at index 0, so with two stored snapshots size() is 3 and redo is
        // possible while the index is 0 or 1.
        return levels.get(level).size() - 1 > getCurrentIndex(level);
    }

    public boolean canUndo(@IntRange(from = 0) int level) {
        // Index 0 is the inherited snapshot, so undo is offered only above it.
        return getCurrentIndex(level) > 0;
    }

    /**
     * Registers the settings classes that belong to the given level.
     *
     * @param level        the history level
     * @param settingsClasses the settings classes of this level
     */
    @SafeVarargs
    public final void setLevelSettings(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... settingsClasses) {
        levelSettings.append(level, settingsClasses);
    }

    public void removeLevelSettings(@IntRange(from = 0) int level) {
        levelSettings.remove(level);
    }

    @Override
    public void unbindHandler() {
        super.unbindHandler();
        // The handler is fetched after the superclass call. With no handler, nothing is released.
        StateHandler stateHandler = getStateHandler();
        if (stateHandler != null) {
            // levels.get(i) looks up key i, not position i, and creates an empty level for a
            // missing key.
            for (int i = 0; i < levels.size(); i++) {
                Level level = levels.get(i);
                for (SettingsSnapshot state : level) {
                    state.releaseHandler(stateHandler);
                }
            }
            baseState.releaseHandler(stateHandler);
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        baseState.writeState(dest, flags);
        // Only the first entry of each sparse array, the lowest key, is written, with its raw
        // index; other levels are not saved.
        if (currentIndices.size() != 0) {
            dest.writeByte((byte) 1);
            dest.writeInt(currentIndices.valueAt(0));
            levels.valueAt(0).writeLevel(dest, flags);
        } else {
            dest.writeByte((byte) 0);
        }

        // The set writes each class once even when several levels register it.
        HashSet<Class<? extends Settings>> classHashSet = new HashSet<>();
        for (int i = 0; i < levelSettings.size(); i++) {
            classHashSet.addAll(Arrays.asList(levelSettings.valueAt(i)));
        }
        dest.writeInt(classHashSet.size());
        for (Class<? extends Settings> e : classHashSet) {
            dest.writeSerializable(e);
        }

    }

    @events.SourceAnnotation("LoadSettings.SOURCE")
    @MainThread
    public void reset() {
        // Clears level 0's snapshots and index and empties baseState, then dispatches
        // HISTORY_CREATED. Entries and indices of higher levels are kept.
        levels.get(0).clear();
        currentIndices.put(0, 0);
        baseState.settings.clear();
        dispatchEvent(HistoryTags.HISTORY_CREATED_TAG);
    }

    public void undo(@IntRange(from = 0) int level) {
        // The previous snapshot is read before the index moves, since both use the clamped index.
        // At index 0 the stored index becomes -1 and later reads clamp it back to 0, while
        // getPreviousState still returns the inherited snapshot, which is applied.
        SettingsSnapshot state = getPreviousState(level);
        currentIndices.append(level, getCurrentIndex(level) - 1);

        if (state != null) {
            state.applySettings();
            dispatchEvent(HistoryTags.UNDO_TAG);
        }

    }

    public void redo(@IntRange(from = 0) int level) {
        // At the last entry getNextState returns null, so nothing is applied and no event fires.
        // The stored index still grows by one, and getCurrentIndex clamps it back to the last
        // entry.
        SettingsSnapshot nextState = getNextState(level);

        currentIndices.append(level, getCurrentIndex(level) + 1);

        if (nextState != null) {
            nextState.applySettings();
            dispatchEvent(HistoryTags.REDO_TAG);
        }
    }

    public void clearLevelHistory(@IntRange(from = 0) int level) {
        // Only stored snapshots are removed. The raw index is left as is and clamps to 0 because
        // size() drops to 1.
        levels.get(level).clear();
        dispatchEvent(HistoryTags.LEVEL_LIST_CREATED_TAG);
    }

    @SafeVarargs
    public final void saveLevel(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... settingsKeys) {
        // pushSettings returns the new size(), one above the appended entry's index, e.g. 2 for a
        // first entry at index 1; getCurrentIndex clamps it to that entry. A -1 result means
        // nothing differed, so the index and event are skipped.
        int newPosition = levels.get(level).pushSettings(settingsKeys);
        if (newPosition >= 0) {
            currentIndices.append(level, newPosition);
            dispatchEvent(HistoryTags.HISTORY_CREATED_TAG);
        }
    }

    public void discardLevel(@IntRange(from = 0) int level) {
        // Index 0 resolves to the level below's current snapshot (or baseState for level 0), so
        // discarding restores the values the level started from. Stored entries stay in the list,
        // and REDO_TAG is dispatched.
        SettingsSnapshot snapshot = levels.get(level).get(0);
        currentIndices.append(level, 0);

        if (snapshot != null) {
            snapshot.applySettings();
            dispatchEvent(HistoryTags.REDO_TAG);
        }
    }

    @SafeVarargs
    public final void updateLevel(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... settingsKeys) {
        // Overwrites mementos in place without adding an entry, so entries after the current one
        // stay intact.
        levels.get(level).updateCurrent(settingsKeys);
        dispatchEvent(HistoryTags.HISTORY_CREATED_TAG);
    }

    @SafeVarargs
    public final void initLevel(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... settingsKeys) {
        // Fills only classes the current snapshot lacks, so values already recorded there are
        // kept.
        levels.get(level).initMissingSettings(settingsKeys);
        dispatchEvent(HistoryTags.HISTORY_CREATED_TAG);
    }

    public void recordSetting(@NonNull Class<? extends Settings> key, Settings.SettingsMemento memento) {
        // Ignored on a restored history, whose baseState came from the Parcel.
        if (!restored) {
            baseState.putSetting(key, memento);
        }
    }

    @IntRange(from = 0)
    public int getCurrentIndex(@IntRange(from = 0) int level) {
        // Clamps into 0..size()-1, and unknown keys default to 0. Example: a stored 3 on a level
        // with one snapshot (size() 2) gives 1, and -1 gives 0. Calling it creates the level if it
        // is absent.
        return Math.min(Math.max(currentIndices.get(level, 0), 0), levels.get(level).size() - 1);
    }

    @annotations.ConstantsHolder
    public static final class HistoryTags {
        public static final String PREFIX = "HistoryState.";
        public static final String UNDO_TAG = PREFIX + "UNDO";
        public static final String REDO_TAG = PREFIX + "REDO";
        public static final String LEVEL_LIST_CREATED_TAG = PREFIX + "HISTORY_LEVEL_LIST_CREATED";
        public static final String CURRENT_STATE_UPDATED_TAG = PREFIX + "CURRENT_STATE_UPDATED";
        public static final String HISTORY_CREATED_TAG = PREFIX + "HISTORY_CREATED";
    }

    /**
     * A missing key gets a new Level whose baseIndex is that key, which Level uses to find its own
     * index and the level below.
     */
    public class LevelMap extends SparseArray<HistoryState.Level> {
        @Override
        @NonNull
        public Level get(@IntRange(from = 0) int key) {
            Level list = super.get(key);
            if (list == null) {
                list = new Level(key);
                put(key, list);
            }
            return list;
        }
    }

    /**
     * Indices are shifted by one slot: get resolves index 0, and index i from 1 is stored element
     * i - 1. size(), get and removeRange use this shifted view, while writeLevel and super calls
     * use the real list.
     */
    public class Level extends ArrayList<SettingsSnapshot> {

        @IntRange(from = 0)
        public final int baseIndex;

        public Level(@IntRange(from = 0) int baseIndex) {
            this.baseIndex = baseIndex;
        }

        /**
         * Reads the count and snapshots first and baseIndex last, matching writeLevel.
         */
        public Level(Parcel in) {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                add(new SettingsSnapshot(in));
            }
            baseIndex = in.readInt();
        }

        /**
         * Drops every index above index and keeps index itself. Example: three stored snapshots
         * (size() 4) and index 1 call removeRange(2, 4), which removes stored elements 1 and 2,
         * that is indices 2 and 3.
         */
        public void truncateAfter(@IntRange(from = 0) int index) {
            int size = size();
            if (size > 0 && size >= index + 1) {
                removeRange(index + 1, size);
            }
        }

        /**
         * Shifts both indices of {@link java.util.ArrayList#removeRange(int, int)} by -1,
         * because index 0 is the virtual base snapshot that is not stored in the list.
         */
        @Override
        public void removeRange(@IntRange(from = 1) int fromIndex, int toIndex) {
            super.removeRange(fromIndex - 1, toIndex - 1);
        }

        /**
         * Shifts {@link java.util.ArrayList#get(int)} by one.
         * Index 0 returns the current {@link SettingsSnapshot} of the level below this one,
         * or the base state for level 0. Index 1 reflects the first entry of this level.
         */
        @Override
        @Nullable
        public SettingsSnapshot get(@IntRange(from = 0) int index) {
            index--;
            if (index >= 0) {
                return index < super.size() ? super.get(index) : null;
            } else {
                // Index 0 of a level above 0 is the current snapshot of the level below, so levels
                // chain down to baseState. An index past the end returns null, which lets redo run
                // off the end without applying anything.
                return baseIndex <= 0 ? baseState : levels.get(baseIndex - 1).getCurrentSnapshot();
            }
        }

        @SafeVarargs
        @IntRange(from = -1)
        public final int pushSettings(@NonNull Class<? extends Settings>... settingsKeys) {
            // Captures the live mementos of the given classes and appends them only if they differ
            // from the current snapshot. Entries after the current index are dropped first, so a
            // new save discards the redo tail.
            SettingsSnapshot state = new SettingsSnapshot();

            for (Class<? extends Settings> key : settingsKeys) {
                //noinspection unchecked
                state.putSetting(key, getStateModel(key).createMemento());
            }

            // Only keys of the new snapshot are compared; keys present only in the current
            // snapshot do not count as a difference.
            if (getCurrentSnapshot().differsFrom(state)) {
                truncateAfter(getCurrentIndex(baseIndex));
                add(state);
                return size();
            }

            return -1;
        }

        /**
         * Writes the current values of the given settings into the current snapshot.
         *
         * @param settingsKeys Settings to write
         */
        @SafeVarargs
        public final void updateCurrent(@NonNull Class<? extends Settings>... settingsKeys) {
            // When the level's index is 0, this is the level below's current snapshot or
            // baseState, so the write lands there.
            SettingsSnapshot targetSnapshot = getCurrentSnapshot();

            for (Class<? extends Settings> key : settingsKeys) {
                //noinspection unchecked
                targetSnapshot.putSetting(key, getStateModel(key).createMemento());
            }
        }

        /**
         * This method puts all settings keys that are missing inside this current snapshot
         *
         * @param settingsKeys Setting to check and add
         */
        @SafeVarargs
        public final void initMissingSettings(@NonNull Class<? extends Settings>... settingsKeys) {
            SettingsSnapshot targetSnapshot = getCurrentSnapshot();

            for (Class<? extends Settings> key : settingsKeys) {
                if (targetSnapshot.hasSetting(key)) {
                    continue;
                }
                //noinspection unchecked
                Settings.SettingsMemento memento = getStateModel(key)
                        .createMemento();
                // A class whose model gives no memento stays absent, so a later call tries it
                // again.
                if (memento == null) {
                    continue;
                }
                targetSnapshot.putSetting(key, memento);
            }
        }

        @Override
        public int size() {
            // Counts the index 0 slot, so an empty level has size 1 and the last valid index is
            // size() - 1.
            return super.size() + 1;
        }

        /**
         * @return The current snapshot of the level with this id.
         */
        public @NonNull
        SettingsSnapshot getCurrentSnapshot() {
            // The clamped index lies in 0..size()-1, where get returns a stored entry or the
            // inherited one.
            return get(getCurrentIndex(baseIndex));
        }

        /**
         * @return snapshot at the end of the snapshot list
         */
        public @NonNull
        SettingsSnapshot getEndSnapshot() {
            // With no stored entries this is the inherited snapshot at index 0.
            return get(size() - 1);
        }

        public final void writeLevel(Parcel dest, int flags) {
            // Writes only the stored entries, through super. The index 0 slot is not saved, since
            // it is rebuilt from baseIndex.
            dest.writeInt(super.size());
            for (int i = 0; i < super.size(); i++) {
                super.get(i).writeState(dest, flags);
            }
            dest.writeInt(baseIndex);
        }
    }

    public class SettingsSnapshot {
        /**
         * A class may map to null, which the Parcel format marks with a 0 byte.
         */
        public final HashMap<Class<? extends Settings>, Settings.SettingsMemento> settings = new HashMap<>();

        public SettingsSnapshot() {
        }

        public SettingsSnapshot(Parcel in) {
            // Reads the count, then for each entry the class, a presence byte and, if that byte is
            // 1, the memento, as writeState writes them.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Class<? extends Settings> key = (Class<? extends Settings>) in.readSerializable();
                if (in.readByte() == 1) {
                    settings.put(key, new Settings.SettingsMemento(in));
                } else {
                    settings.put(key, null);
                }
            }
        }

        public final void writeState(Parcel out, int flags) {
            out.writeInt(settings.size());
            for (Map.Entry<Class<? extends Settings>, Settings.SettingsMemento> entry : settings.entrySet()) {
                out.writeSerializable(entry.getKey());
                if (entry.getValue() != null) {
                    out.writeByte((byte) 1);
                    entry.getValue().writeToParcel(out, flags);
                } else {
                    out.writeByte((byte) 0);
                }

            }
        }

        public boolean differsFrom(SettingsSnapshot targetSnapshot) {
            // A missing or null entry here, or a memento whose differsFrom reports true, counts as
            // a difference. Example: this {A, B} against a target {A} with equal A gives false.
            for (Map.Entry<Class<? extends Settings>, Settings.SettingsMemento> entry : targetSnapshot.settings.entrySet()) {
                Settings.SettingsMemento oldMemento = settings.get(entry.getKey());

                if (oldMemento == null || oldMemento.differsFrom(entry.getValue())) {
                    return true;
                }
            }
            return false;
        }

        public final void releaseHandler(@NonNull StateHandler stateHandler) {
            for (Settings.SettingsMemento memento : settings.values()) {
                // Null entries hold nothing to release.
                if (memento == null) {
                    continue;
                }
                memento.release(stateHandler);
            }
        }

        public void applySettings() {
            // Models whose isRevertible is false keep their live values; for the rest the stored
            // memento, null included, is passed to restoreMemento.
            for (Map.Entry<Class<? extends Settings>, Settings.SettingsMemento> entry : settings.entrySet()) {
                @SuppressWarnings("unchecked")
                Class<Settings> key = (Class<Settings>) entry.getKey();
                Settings setting = getStateModel(key);

                if (!setting.isRevertible()) {
                    continue;
                }

                //noinspection unchecked
                setting.restoreMemento(entry.getValue());
            }
        }

        public void putSetting(Class<? extends Settings> key, Settings.SettingsMemento val) {
            settings.put(key, val);
        }

        public boolean hasSetting(Class<? extends Settings> key) {
            return settings.containsKey(key);
        }

    }

    /**
     * Use is startLevel, then any of saveLevelState, rollbackLevel and undoLevel, then one of
     * acceptLevel or discardCurrentLevel, after which checkActive throws.
     */
    public class HistoryManager {
        @IntRange(from = 1)
        public int level;
        @Size(min = 1)
        @NonNull
        public Class<? extends Settings>[] settingTypes;
        /**
         * checkActive requires levelStarted and rejects levelFinished.
         */
        public boolean levelStarted = false;
        public boolean levelFinished = false;

        @SafeVarargs
        public HistoryManager(@IntRange(from = 1) int level, @Size(min = 1) @NonNull Class<? extends Settings>... settingTypes) {
            this.level = level;
            this.settingTypes = settingTypes;
        }

        public void checkActive() {
            if (!levelStarted) {
                throw new IllegalStateException("You need to call startLevelHistory() before you can save the states");
            }
            if (levelFinished) {
                throw new IllegalStateException("Level is already accepted or discard, do not use this HistoryManager again");
            }
        }


        /**
         * Accept the level and save the current states to the level above
         */
        public void acceptLevel() {
            checkActive();
            levelFinished = true;
            // The values become a new undoable step of the level below if they differ from its
            // current snapshot. This level's own entries are left in place.
            saveLevel(level - 1, settingTypes);
        }

        /**
         * Discard the level and apply the current states as declared before
         */
        public void discardCurrentLevel() {
            checkActive();
            levelFinished = true;
            // Applies this level's index 0, which holds the values captured by startLevel.
            discardLevel(level);
        }

        /**
         * Saves the current state of the declared settings as a new snapshot of this level,
         * if it differs from the current snapshot.
         */
        public void saveLevelState() {
            checkActive();
            saveLevel(level, settingTypes);
        }

        /**
         * Applies the next state of this level.
         */
        public void undoLevel() {
            checkActive();
            // Calls redo on this level, so the index moves forward.
            redo(level);
        }

        /**
         * Reset level history and get the current state of the declared settings and save it to the
         * level above. Then you can use the current state of the declared settings as start value.
         *
         * @return this
         */
        public HistoryManager startLevel() {
            // Does not call checkActive, and a finished manager stays finished. initLevel on level
            // - 1 makes sure the inherited snapshot holds every declared class, so
            // discardCurrentLevel can restore each of them.
            clearLevelHistory(level);
            initLevel(level - 1, settingTypes);
            levelStarted = true;
            return this;
        }

        /**
         * The current state of the declared settings will be written into the current
         * {@link ly.img.android.pesdk.backend.model.state.HistoryState.SettingsSnapshot}.
         * Then the state before the current one will be applied.
         */
        public void rollbackLevel() {
            checkActive();
            // Stores the live values into the current snapshot first so they can be redone, then
            // steps back one and applies the previous snapshot.
            updateLevel(level, settingTypes);
            undo(level);
        }

    }
}
