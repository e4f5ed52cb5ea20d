package customaudio

/**
 * The fragment a CustomAudioTrackCategoryItem names: the audio tool creates it when its category
 * is chosen and shows it in place of the track list.
 */
abstract class CustomAudioFragment : AudioFragment()
