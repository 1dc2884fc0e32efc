import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone of the tests: MicroEmulator, headless in the test JVM, starts GameMIDlet as a phone
 * does; the methods act on the screen as a user would.
 */
final class Phone {

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameMIDlet midlet;

    /** Starts the MIDlet and waits for MobileRated's start menu. */
    static GameMIDlet start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        waitUntil(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && current() instanceof List;
            }
        });
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the MIDlet and chooses Start: the game canvas shows its main menu. */
    static MyGameCanvas startGame() throws Exception {
        start();
        choose("Start");
        waitUntil(new Condition() {
            public boolean holds() {
                return current() instanceof MyGameCanvas;
            }
        });
        return midlet.myGameCanvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Selects the entry with this label in the list on screen. */
    static void choose(String label) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Presses the soft key of this command on the screen shown. */
    static void press(Command command) {
        display().commandAction(command, current());
    }

    /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
    static void key(int gameAction) throws Exception {
        Canvas canvas = (Canvas) current();
        display().keyPressed(canvas.getKeyCode(gameAction));
        display().keyReleased(canvas.getKeyCode(gameAction));
        // The game loop reads keys on its ticks; two ticks later the key has been read and let go.
        Thread.sleep(300);
    }

    /** Taps the screen at (x, y). */
    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(300);
    }

    /** Paints the canvas as the phone would, into an image of the screen's size. */
    static Image paint(MyGameCanvas canvas) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        return screen;
    }

    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
