/*
 * Checks that destroyApp(false) during a game refuses by throwing MIDletStateChangeException and
 * shows the end menu, whose first entry is Beenden. It then checks that pauseApp still runs
 * without error afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;

public class DestroyTest {

    @Test
    public void aConditionalDestroyIsHeldOffByTheEndMenuAndLeavesTheGameWhole() throws Exception {
        Phone.startGame();
        try {
            Phone.midlet.destroyApp(false);
            fail();
        } catch (MIDletStateChangeException e) {
        }
        assertEquals("Beenden", ((List) Phone.shown(List.class)).getString(0));
        // The game is still there when the phone pauses the MIDlet.
        Phone.midlet.pauseApp();
    }
}
