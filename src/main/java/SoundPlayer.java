import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one WAV resource. It runs on its own thread so the game loop is not blocked. The player is
 * kept for 5 seconds and then closed, which cuts off anything longer.
 */
public class SoundPlayer implements Runnable {

    /** The resource is looked up through the class of the canvas that plays it. */
    private Object owner;
    private String fileName;

    public SoundPlayer(Object owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    public void run() {
        Player player = null;
        try {
            // Create an input stream for an audio file
            InputStream is = owner.getClass().getResourceAsStream(fileName);
            player = Manager.createPlayer(is, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            player.start();
            // sleep 5 seconds
            try { Thread.sleep(5000); } catch (InterruptedException ex) { ex.printStackTrace();}
            is.close();
            player.close();
        } catch (IOException ioe) {
        } catch (MediaException me) {
        }
    }
}
