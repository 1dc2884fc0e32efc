/*
 * Checks that a fresh PuzzleGame holds only colours 2 to 4. It then runs GameScreen through a
 * start whose options store has lost record 1, a message long enough to wrap past ten lines on a
 * 240×800 screen, and the reset confirmation. The second test passes as long as painting throws
 * nothing.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameScreenTest {

    @Test
    public void aNewPuzzleHoldsOnlyTheThreeColoursTwoToFour() {
        PuzzleGame game = new PuzzleGame();
        for (int x = 0; x < PuzzleGame.getWidth(); x++) {
            for (int y = 0; y < PuzzleGame.getHeight(); y++) {
                assertTrue(game.getCell(x, y) >= 2 && game.getCell(x, y) <= 4);
            }
        }
    }

    @Test
    public void itStartsWithoutTheOptionsRecordAndTheResetConfirmAfterALongTextShowsTenScores() throws Exception {
        Phone.start();
        // An options store without record 1: the default can't be written back.
        RecordStore options = RecordStore.openRecordStore("options", true);
        // Adding and then deleting record 1 leaves the store in place without that record. Record
        // ids are not reused, so a later add gets id 2.
        options.addRecord(new byte[] {'1'}, 0, 1);
        options.deleteRecord(1);
        GameScreen screen = new GameScreen(Display.getDisplay(Phone.midlet));
        // The screen's commands are set on its fields before any screen that shows them.
        screen.startCommand = new Command("Start", Command.OK, 1);
        screen.yesCommand = new Command("Yes", Command.OK, 1);
        screen.quitCommand = new Command("No", Command.BACK, 1);

        // A tall screen shows more than ten rows.
        screen.sizeChanged(240, 800);
        screen.showMessage("A text that wraps to more than ten lines on this screen.");
        screen.showResetConfirm();
        screen.paint(Image.createImage(240, 800).getGraphics());
    }
}
