/*
 * Checks the sound option through simulated key presses and a sound output file. A menu move
 * should write to the file. Choosing the fifth item should switch sound off, so later moves write
 * nothing. The choice should be stored as record 1 of "options" and read back into
 * MyGameCanvas.sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundTest {

    private static final File DEVICE = new File(System.getenv("SOUND_OUT"));

    /** Waits until the sound device stand-in has been given a sound. */
    private static void played() throws Exception {
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return DEVICE.length() > 0;
            }
        });
    }

    @Test
    public void menuMovesPlayUntilTheSoundItemSwitchesSoundOff() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        // Deleting the file first means played() passes only once a new sound has been written.
        DEVICE.delete();
        Phone.key(Canvas.DOWN);
        played();
        // Together with the first press, these moves bring the cursor from item 0 to item 4, the
        // sound item.
        for (int i = 0; i < 3; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        assertEquals("Sound: off", canvas.myGameMenu.getItem(4));
        played();
        Thread.sleep(1000);
        // The one-second pauses give any sound time to reach the file, both before it is deleted
        // and before its absence is checked.
        DEVICE.delete();
        Phone.key(Canvas.DOWN);
        Thread.sleep(1000);
        assertFalse(DEVICE.exists());
        // A restart reads the choice back.
        assertEquals("0", new String(RecordStore.openRecordStore("options", false).getRecord(1)));
        MyGameCanvas.sound = 1;
        canvas.readOptions();
        assertEquals(0, MyGameCanvas.sound);
        // Without record 1 the default can't be written back, and reading ends there.
        RecordStore.openRecordStore("options", false).deleteRecord(1);
        canvas.readOptions();
    }
}
