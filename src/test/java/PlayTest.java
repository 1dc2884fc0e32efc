import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PlayTest {

    @Test
    public void fireMarksAGroupFireAgainRemovesItAndNoPairLeftEndsTheGame() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        Phone.key(Canvas.FIRE);
        assertEquals(2, canvas.getStatus());
        Board board = canvas.myBoard;
        int i = board.getHumanI();
        Phone.key(Canvas.LEFT);
        assertEquals(i - 1, board.getHumanI());
        // Paused, the arrows do nothing; the loop spins long enough to be compiled, then Resume.
        Phone.press(Phone.command("myPauseCommand"));
        Phone.key(Canvas.LEFT);
        assertEquals(i - 1, board.getHumanI());
        Thread.sleep(1000);
        Phone.press(Phone.command("myResumeCommand"));
        Phone.key(Canvas.LEFT);
        assertEquals(i - 2, board.getHumanI());
        i = board.getHumanI();
        int j = board.getHumanJ();
        Phone.onePairAtCursor(board);
        Phone.key(Canvas.FIRE);
        assertEquals(2, board.getScoreCheck());
        Phone.key(Canvas.FIRE);
        assertEquals(2, board.getScore());
        // The column falls by two: the top two cells are empty.
        assertEquals(-1, board.getXY(i, 0));
        assertEquals(-1, board.getXY(i, 1));
        assertEquals((i + j + 1) % 2, board.getXY(i, j + 1));
        // No two equal neighbours are left, and 2 beats the lowest highscore.
        assertEquals("New highscore: 2", Phone.shown(Form.class).getTitle());
    }
}
