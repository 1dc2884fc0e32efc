/*
 * Checks Board's two-step removal. A fire on a cell marks its group and sets getScoreCheck to the
 * group's size. A second fire inside the marked group removes it and scores. A fire elsewhere, or
 * on a single cell, unmarks the group. The board helper copies the given columns and fills every
 * later column with -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

    private Board board(int[][] columns) {
        Board board = new Board();
        for (int i = 0; i < board.getCol(); i++) {
            for (int j = 0; j < board.getRow(); j++) {
                board.setXY(i, j, i < columns.length ? columns[i][j] : -1);
            }
        }
        return board;
    }

    /**
     * Alternates color and color + 1 down the 11 rows, so no two vertical neighbours match.
     * column(0) beside column(2) differs in every row as well.
     */
    private static int[] column(int color) {
        int[] column = new int[11];
        for (int j = 0; j < 11; j++) {
            column[j] = (j % 2 == 0) ? color : color + 1;
        }
        return column;
    }

    private void fireAt(Board board, int i, int j) {
        // Places the cursor before move, so the fire acts on cell (i, j).
        board.setHumanI(i);
        board.setHumanJ(j);
        board.setHumanDirection(10);
        board.move();
    }

    @Test
    public void aNewBoardHoldsOnlyTheThreeColoursTwoToFour() {
        Board board = new Board();
        for (int i = 0; i < board.getCol(); i++) {
            for (int j = 0; j < board.getRow(); j++) {
                assertTrue(board.getXY(i, j) >= 2 && board.getXY(i, j) <= 4);
            }
        }
    }

    @Test
    public void removingAWholeColumnClosesTheGap() {
        int[] full = new int[11];
        for (int j = 0; j < 11; j++) {
            full[j] = 4;
        }
        Board board = board(new int[][] {column(0), full, column(2)});
        fireAt(board, 1, 5);
        // All 11 cells of the middle column are 4, so the marked group has 11 cells.
        assertEquals(11, board.getScoreCheck());
        // The same cell again lies inside the marked group, so this fire removes the group rather
        // than unmarking it.
        fireAt(board, 1, 5);
        assertEquals(110, board.getScore());
        // The third column moved into the gap, and the second is now the last filled one.
        assertEquals(2, board.getXY(1, 0));
        // column(2) began with 2 and 3, so these values show it shifted one column to the left.
        assertEquals(3, board.getXY(1, 1));
        assertEquals(-1, board.getXY(2, 10));
    }

    @Test
    public void aSingleCellIsMarkedThenUnmarkedWithoutScore() {
        Board board = board(new int[][] {column(0), column(2)});
        fireAt(board, 0, 0);
        assertEquals(1, board.getScoreCheck());
        // A marked cell of colour 0 reads 10 while it is marked, and reads 0 again once unmarked.
        assertEquals(10, board.getXY(0, 0));
        fireAt(board, 0, 0);
        assertEquals(0, board.getScoreCheck());
        assertEquals(0, board.getXY(0, 0));
        assertEquals(0, board.getScore());
        // column(0) beside column(2) has no equal neighbours, so the board reports game over.
        assertTrue(board.isGameOver());
    }

    @Test
    public void fireOffTheMarkedGroupUnmarksIt() {
        // Two copies of column(0) put equal cells side by side in every row, so (0,0) and (1,0)
        // form a group of 2.
        Board board = board(new int[][] {column(0), column(0)});
        fireAt(board, 0, 0);
        assertEquals(2, board.getScoreCheck());
        assertFalse(board.isGameOver());
        // (0,1) holds colour 1, outside the marked pair, so the pair is unmarked and nothing is
        // scored.
        fireAt(board, 0, 1);
        assertEquals(0, board.getScoreCheck());
        assertEquals(0, board.getXY(1, 0));
        assertEquals(0, board.getScore());
    }
}
