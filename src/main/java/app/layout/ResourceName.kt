package app.layout

import app.sdkcore.SdkContext

/** The entry name of this resource id, such as "intro_video" for R.raw.intro_video. */
val Int.resourceName: String
  get() = SdkContext.getContext().resources.getResourceEntryName(this)
