/*
 * Wraps an int array of state attribute ids so it can be parcelled and matched against other state
 * sets. findMatch walks a list of specs and returns the first one that Android's StateSet accepts
 * for a given state, so list order decides which entry wins. STATE_IDS_BY_NAME lets callers turn
 * state attribute names into these ids.
 */
package ly.img.android.pesdk.backend.model.constant;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.StateSet;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A drawable state set, as android.R.attr.state_* ids; a negative id means "must not be set".
 */
public class DrawableState implements Parcelable {

    /**
     * The state attributes of a state list drawable's item, by their XML attribute name.
     */
    public static final Map<String, Integer> STATE_IDS_BY_NAME = new HashMap<>();

    static {
        // Filled once at class load; a name not listed here gives null from the map.
        STATE_IDS_BY_NAME.put("state_pressed", android.R.attr.state_pressed);
        STATE_IDS_BY_NAME.put("state_focused", android.R.attr.state_focused);
        STATE_IDS_BY_NAME.put("state_selected", android.R.attr.state_selected);
        STATE_IDS_BY_NAME.put("state_checkable", android.R.attr.state_checkable);
        STATE_IDS_BY_NAME.put("state_checked", android.R.attr.state_checked);
        STATE_IDS_BY_NAME.put("state_enabled", android.R.attr.state_enabled);
        STATE_IDS_BY_NAME.put("state_activated", android.R.attr.state_activated);
        STATE_IDS_BY_NAME.put("state_window_focused", android.R.attr.state_window_focused);
        STATE_IDS_BY_NAME.put("state_hovered", android.R.attr.state_hovered);
    }

    private final int[] stateSet;

    public DrawableState(int... stateSet) {
        // Keeps the given array, not a copy, so later changes to it change this state. The same
        // holds for changes to the array that getStateSet returns.
        this.stateSet = stateSet;
    }

    public DrawableState(Integer[] stateSet) {
        this.stateSet = new int[stateSet.length];
        for (int i = 0; i < stateSet.length; i++) {
            // Unboxes each element, so a null entry throws a NullPointerException.
            this.stateSet[i] = stateSet[i];
        }
    }

    protected DrawableState(Parcel in) {
        this.stateSet = in.createIntArray();
    }

    public int[] getStateSet() {
        return stateSet;
    }

    /**
     * Returns the first entry of the list whose state spec matches the given state, or null.
     */
    @Nullable
    public static DrawableState findMatch(@Nullable DrawableState state, @Nullable DrawableState[] list) {
        // A null state or a null list gives null rather than a match.
        if (state == null || list == null) return null;
        for (DrawableState entry : list) {
            // The entry is the spec and the state is what it is tested against. An entry with an
            // empty spec matches every state, so a catch-all entry must come last.
            if (StateSet.stateSetMatches(entry.stateSet, state.stateSet)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the array; the parcel constructor reads it back with
        // createIntArray.
        dest.writeIntArray(stateSet);
    }

    public static final Creator<DrawableState> CREATOR = new Creator<DrawableState>() {
        @Override
        public DrawableState createFromParcel(Parcel in) {
            return new DrawableState(in);
        }

        @Override
        public DrawableState[] newArray(int size) {
            return new DrawableState[size];
        }
    };
}
