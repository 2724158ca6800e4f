/*
 * Plays the next music_ track in the shuffled order, wrapping to the first, each time an event
 * arrives; musicTracks must already be built by Analytics.updateMusic.
 */
package app.game;

import app.util.EventCallback;

final class MusicListener implements EventCallback {
    @Override
    public final void onEvent(String eventName, Object[] eventParams) {
        Analytics.musicIndex += 1;
        if (Analytics.musicIndex >= Analytics.musicTracks.length) {
            Analytics.musicIndex = 0;
        }
        Analytics.soundChannel.play(new StringBuilder("music_").append(Analytics.musicTracks[Analytics.musicIndex]).toString(), Analytics.musicListener);
    }
}
