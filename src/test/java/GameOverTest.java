/*
 * Plays a game down to a single pair and removes it, which brings up the highscore form. Saving
 * with an empty name retitles the form, and a named save returns to the hall of fame (status 6)
 * and writes the record. A new game that is quit at once then reaches status 4, and a fire there
 * returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void aNewHighscoreIsSavedUnderItsNameAndAQuitWithoutOneShowsTheBanner() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        Phone.key(Canvas.FIRE);
        // Leaves exactly one pair on the board, so removing it ends the game.
        Phone.onePairAtCursor(canvas.myBoard);
        // The first fire marks the pair and the second removes it, which leaves no pair and ends
        // the game.
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        Form form = (Form) Phone.shown(Form.class);
        Phone.press(Phone.command("myHighscoreSaveCommand"));
        assertEquals("Please enter a name", form.getTitle());
        ((TextField) form.get(0)).setString("Ann");
        Phone.press(Phone.command("myHighscoreSaveCommand"));
        Phone.shown(MyGameCanvas.class);
        assertEquals(6, canvas.getStatus());
        // The stored list is '|'-separated names and scores, with the new entry ahead of the
        // default Player with 0.
        assertTrue(new String(RecordStore.openRecordStore("highScore", false).getRecord(1)).startsWith("Ann|2|Player|0|"));

        Phone.press(canvas.myHighscoreOkCommand);
        Phone.press(canvas.myPlayCommand);
        Phone.press(canvas.myQuitCommand);
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return Phone.midlet.myGameCanvas.getStatus() == 4;
            }
        });
        Phone.key(Canvas.FIRE);
        assertEquals(1, canvas.getStatus());
    }
}
