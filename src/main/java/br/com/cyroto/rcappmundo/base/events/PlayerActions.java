package br.com.cyroto.rcappmundo.base.events;

/**
 * Marker classes with no fields; only their type carries meaning.
 */
public class PlayerActions {
    /**
     * Plays the radio
     */
    public static class Play{}
    /**
     * Stops the radio
     */
    public static class Stop{}
}
