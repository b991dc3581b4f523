package hr.cs.aviion.player.track;

/**
 * An audio track of the playing stream, known by its language code.
 */
public class PlayerAudioTrack {
    /**
     * The code as the stream declares it, for example "deu".
     */
    private String language;

    public PlayerAudioTrack(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
