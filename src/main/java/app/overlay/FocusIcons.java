/*
 * Exposes two drawable ids from the library's R class as constants for the focus tool's handle and
 * rotate icons.
 */
package app.overlay;

import ly.img.android.R;

/**
 * Art of the focus tool handles. Constants pointing at the generated R.
 */
public final class FocusIcons {
    public static final int HANDLE = R.drawable.imgly_icon_focus_handle;
    public static final int ROTATE = R.drawable.imgly_icon_focus_rotate;
}
