import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    @Test
    public void fireMarksAGroupAndFireAgainRemovesIt() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        Phone.key(Canvas.FIRE);
        assertEquals(2, canvas.getStatus());
        Board board = canvas.myBoard;
        int i = board.getHumanI();
        Phone.key(Canvas.LEFT);
        assertEquals(i - 1, board.getHumanI());
        i = board.getHumanI();
        int j = board.getHumanJ();
        // No two equal neighbours but one pair: the cursor's cell and the one below.
        for (int x = 0; x < board.getCol(); x++) {
            for (int y = 0; y < board.getRow(); y++) {
                board.setXY(x, y, x == i && (y == j || y == j + 1) ? 2 : (x + y) % 2);
            }
        }
        Phone.key(Canvas.FIRE);
        assertEquals(2, board.getScoreCheck());
        Phone.key(Canvas.FIRE);
        assertEquals(2, board.getScore());
        assertEquals(-1, board.getXY(i, 0));
        assertEquals(-1, board.getXY(i, 1));
        assertEquals((i + j + 1) % 2, board.getXY(i, j + 1));
    }
}
