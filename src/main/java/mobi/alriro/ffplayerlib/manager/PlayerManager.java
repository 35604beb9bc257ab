package mobi.alriro.ffplayerlib.manager;

import android.media.MediaPlayer;

/** One MediaPlayer shared by the screens that play a saved file; release frees it. */
public class PlayerManager {
    private static PlayerManager instance;
    private MediaPlayer player;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
