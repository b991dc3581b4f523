package app.media;

/**
 * The application's playback session holder: Home replaces it with a new one whenever no
 * playback-related screen (live TV, recordings, categories, search) is attached.
 */
public class PlaybackManager {
}
