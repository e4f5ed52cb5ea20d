package ly.img.android;

import android.content.Context;

/**
 * Thrown by SdkContext.initialize when the products configured for the app differ from the
 * products built into it.
 */
public class d_2 extends RuntimeException {

    public d_2(Context context) {
        super("The products configured for " + (context == null ? "this app" : context.getPackageName())
                + " do not match the editor parts built into it");
    }
}
