/*
 * Base for state models that are parcelled with their holder's settings. The constructor and
 * writeToParcel here read and write nothing, so a subclass's own data begins exactly where its
 * super call leaves the parcel.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state model that is saved with the settings of its StateHandler. Subclasses write their data
 * after calling {@link #writeToParcel(Parcel, int)} and read it back in their Parcel constructor.
 */
public abstract class ImglyPersistableState extends ImglyState implements Parcelable {

    public ImglyPersistableState() {
    }

    public ImglyPersistableState(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
