/*
 * Inserts three scores and checks their order and the cleaning of the names. It then opens the
 * hall of fame from the menu's fourth item (status 6) and works through reset. The reset command
 * asks first (status 7), cancel keeps the list, and OK restores the default entry Player with 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HallOfFameTest {

    @Test
    public void theListKeepsItsOrderAndResetAsksFirstThenRestoresTheDefaults() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        Phone.midlet.insertHighscore("Ann", 5);
        Phone.midlet.insertHighscore("Bob", 5);
        Phone.midlet.insertHighscore("Cy|Di", 7);
        // An equal score stays below the older one; a '|' would split the stored entry.
        assertEquals("Cy-Di", canvas.myHighscore[0].getName());
        assertEquals("Ann", canvas.myHighscore[1].getName());
        assertEquals("Bob", canvas.myHighscore[2].getName());

        // Three downs reach index 3, the hall of fame.
        for (int i = 0; i < 3; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        assertEquals(6, canvas.getStatus());
        Phone.press(canvas.myHighscoreResetCommand);
        assertEquals(7, canvas.getStatus());
        Phone.press(canvas.myCancelCommand);
        assertEquals(6, canvas.getStatus());
        assertEquals("Cy-Di", canvas.myHighscore[0].getName());
        // After the cancel, reset is asked again, and this time it is confirmed.
        Phone.press(canvas.myHighscoreResetCommand);
        Phone.press(canvas.myResetOkCommand);
        assertEquals(6, canvas.getStatus());
        assertEquals("Player", canvas.myHighscore[0].getName());
        assertEquals(0, canvas.myHighscore[0].getScore());
    }
}
