import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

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

    /** What the phone writes to its output when the MIDlet asks it to open a URL. */
    static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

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

    /**
     * Starts the MIDlet and chooses Start: the game canvas shows its main menu. It waits for the
     * game loop's first sleep, after it has discarded keys pressed before it.
     */
    static MyGameCanvas startGame() throws Exception {
        start();
        choose("Start");
        MyGameCanvas canvas = (MyGameCanvas) shown(MyGameCanvas.class);
        waitUntil(new Condition() {
            public boolean holds() {
                return midlet.myGameThread.getState() == Thread.State.TIMED_WAITING;
            }
        });
        return canvas;
    }

    /** Collects what is written to standard output from now on; the console still gets it too. */
    static ByteArrayOutputStream output() {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                output.write(b);
                console.write(b);
            }
        }, true));
        return output;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until a screen of this type is shown, and returns it. */
    static Displayable shown(final Class type) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    /** Selects the entry with this label in the list on screen, once the list shows it. */
    static void choose(final String label) throws Exception {
        final int[] index = new int[1];
        waitUntil(new Condition() {
            public boolean holds() {
                if (current() instanceof List) {
                    List list = (List) current();
                    for (index[0] = 0; index[0] < list.size(); index[0]++) {
                        if (list.getString(index[0]).equals(label)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        List list = (List) current();
        list.setSelectedIndex(index[0], true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    /** Presses the soft key of this command on the screen shown. */
    static void press(Command command) {
        display().commandAction(command, current());
    }

    /** A command of GameMIDlet that only the MIDlet holds, by its field name. */
    static Command command(String name) throws Exception {
        java.lang.reflect.Field field = GameMIDlet.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Command) field.get(midlet);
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

    /**
     * Lays out a board with no two equal neighbours but one pair: the cursor's cell and the one
     * below it. It waits first for a new game's first tick, which moves the cursor.
     */
    static void onePairAtCursor(Board board) throws Exception {
        Thread.sleep(300);
        int i = board.getHumanI();
        int j = board.getHumanJ();
        for (int x = 0; x < board.getCol(); x++) {
            for (int y = 0; y < board.getRow(); y++) {
                board.setXY(x, y, x == i && (y == j || y == j + 1) ? 2 : (x + y) % 2);
            }
        }
    }

    /** The text of the canvas's message dialog, its lines joined by spaces. */
    static String message() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < MyGameCanvas.msgLines; i++) {
            text.append(i == 0 ? "" : " ").append(MyGameCanvas.msgLine[i]);
        }
        return text.toString();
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
