/*
 * Keeps the Analytics sound flags in step with the sound, music_volume and sound_in_menu
 * preferences, then stops, restarts or changes the volume of the music channel or menu sound as
 * each one changes.
 */
package app.game;

import app.util.PrefsListener;
import app.util.PrefsStore;

final class SettingsListener implements PrefsListener {
    @Override
    public final void onChanged(String key) {
        boolean previous;
        int menuMode;
        if ("sound".equals(key)) {
            previous = Analytics.soundEnabled;
            Analytics.soundEnabled = PrefsStore.instance.getBoolean("sound", true);
            // Re-applies the menu sound state, so turning sound off drops it and turning it on
            // schedules it again.
            Analytics.setGameActive(Analytics.musicWanted);
            if (!Analytics.soundEnabled) {
                Analytics.soundChannel.setEnabled(false);
                return;
            }
            if (Analytics.musicActive) {
                Analytics.updateMusic(true, true);
            }
        } else if ("music_volume".equals(key)) {
            previous = Analytics.musicAudible;
            int volume = Analytics.getMusicVolume();
            Analytics.musicAudible = volume >= 7;
            if (!Analytics.soundEnabled || !Analytics.musicAudible) {
                Analytics.soundChannel.setEnabled(false);
                return;
            }
            // Volume stayed at 7 or more, e.g. 50 to 60: only the level changes. From 5 to 60 the
            // music resumes through updateMusic(true, false).
            if (Analytics.musicAudible && previous) {
                if (Analytics.soundChannel != null) {
                    Analytics.soundChannel.setVolume(volume);
                }
                return;
            }
            if (Analytics.musicActive) {
                Analytics.updateMusic(true, false);
            }
        } else if ("sound_in_menu".equals(key) && (menuMode = PrefsStore.instance.getInt("sound_in_menu", 2)) != Analytics.menuMusicMode) {
            Analytics.menuMusicMode = menuMode;
            if (Analytics.menuMusic != null) {
                Analytics.menuMusic.setVolume(0);
                Analytics.menuMusic.setLooping(false);
                Analytics.menuMusic = null;
            }
            if (Analytics.musicWanted) {
                Analytics.setGameActive(true);
            }
        }
    }
}
