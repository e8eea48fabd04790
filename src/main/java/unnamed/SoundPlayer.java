package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through javax.microedition.media. A sound is loaded by name and started
 * with a loop count; a sound with no data, or a device without audio, is skipped quietly.
 */
public final class SoundPlayer {
    private static boolean enabled = true;
    private final Hashtable players = new Hashtable();

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isPlaying() {
        return enabled;
    }

    /** Loads a sound under its file name, ready to start. */
    public void playSound(String name, byte[] data, boolean loop) {
        if (data == null || !enabled) {
            return;
        }
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
            player.prefetch();
            if (loop) {
                player.setLoopCount(-1);
            }
            this.players.put(name, player);
        } catch (Exception e) {
            // no audio: the sound is skipped
        }
    }

    /** Starts a loaded sound with the given loop count (-1 repeats it until stopped). */
    public void setVolume(String name, int loopCount) {
        Player player = (Player) this.players.get(name == null ? "" : name);
        if (player != null && enabled) {
            try {
                player.stop();
                player.setLoopCount(loopCount);
                player.start();
            } catch (Exception e) {
                // no audio: the sound is skipped
            }
        }
    }

    /** Starts a loaded sound again. */
    public void play(String name) {
        setVolume(name, 1);
    }

    public void start() {
        startAll(true);
    }

    public void resume() {
        startAll(true);
    }

    public void pause() {
        startAll(false);
    }

    private void startAll(boolean start) {
        for (Enumeration all = this.players.elements(); all.hasMoreElements();) {
            Player player = (Player) all.nextElement();
            try {
                if (start) {
                    player.start();
                } else {
                    player.stop();
                }
            } catch (Exception e) {
                // no audio: the sound is skipped
            }
        }
    }

    public void stop() {
        pause();
        for (Enumeration all = this.players.elements(); all.hasMoreElements();) {
            ((Player) all.nextElement()).close();
        }
        this.players.clear();
    }
}
