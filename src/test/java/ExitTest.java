import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheGameLoopAndTheEndMenusExitEndsTheMidlet() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        for (int i = 0; i < 6; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        List end = (List) Phone.shown(List.class);
        assertEquals(7, end.size());
        assertEquals("Beenden", end.getString(0));
        assertEquals(null, Phone.midlet.myGameThread);
        // The phone may still close the MIDlet here: the game, gone already, is not torn down twice.
        Phone.midlet.destroyApp(true);
        Phone.choose("Beenden");
        // The phone lets the MIDlet go.
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(Phone.midlet) == null;
            }
        });
    }
}
