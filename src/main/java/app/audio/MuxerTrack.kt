package app.audio

/**
 * A track that writes into a [Muxer]. Each one is registered with [Muxer.addEncoder] before any
 * track is added, so the muxer starts once every track has its format.
 */
interface MuxerTrack
