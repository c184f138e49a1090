/*
 * Event types that the player posts on the event bus: empty markers for buffering, playing and
 * gone, and ActualState, an immutable snapshot of both flags.
 */
package br.com.cyroto.rcappmundo.base.events;

public class PlayerStatus {
    public static class IsPlaying{}
    public static class IsBuffering{}
    public static class IsGone{}
    public static class ActualState{
        private final boolean buffering;
        private final boolean playing;

        public ActualState(boolean buffering, boolean playing) {
            this.buffering = buffering;
            this.playing = playing;
        }

        public boolean isPlaying() {
            return playing;
        }

        public boolean isBuffering() {
            return buffering;
        }
    }
}
