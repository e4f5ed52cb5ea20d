package app.view

import android.os.Build
import android.os.ext.SdkExtensions

/** Whether the system photo picker (MediaStore.ACTION_PICK_IMAGES) is on this device. */
object PhotoPickerSupport {
    // The picker ships with Tiramisu, and reaches R and S through the R extension, level 2.
    fun isAvailable(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
}
