/*
 * Fixes StateObservable's type parameter to Enum values and adds nothing else; it is not
 * Parcelable, so it is never saved.
 */
package ly.img.android.pesdk.backend.model.state.manager;

/**
 * A state model that lives only in its StateHandler and is not saved.
 */
public class ImglyState extends StateObservable<Enum<?>> {
    public ImglyState() {
    }
}
