/*
 * Holds the state of a same-colour block puzzle on an 11 by 11 grid, stored row by row in one int
 * array, along with cursor, score and sound state. A caller sets a direction or action code with
 * setHumanDirection and then calls move, which moves the cursor or selects or removes a group, and
 * then recomputes gameOver. check flood-fills a group and adds 10 to each member; unCheck
 * subtracts it again, and removeBlocks drops marked cells out, closes column gaps and scores the
 * group. getXY returns -1 both for an emptied cell and for a position off the grid.
 */
import java.util.Random;

public class Board {

    static int ROW = 11;
    static int COL = 11;
    static int COLORS = 3;
    
    /**
     * Cell values run from 2 to 1+COLORS for a colour; that value plus 10 marks a selected cell,
     * and -1 is an emptied cell.
     */
    int[] board;
    int computerI,  computerJ;
    int humanI,  humanJ;
    int computerDirection, humanDirection;        //1-North, 2-East, 3-South, 4-West
    boolean humanFault,  computerFault;
    boolean checked = false;
    Random rand;
    boolean gameOver = false;
    boolean notStarted = true;
    int score = 0;
    int scoreCheck = 0;
    int faults = 4;
    int level = 1;
    /**
     * These starting values differ from those newGame sets: speed is 250 here and 50 there, and
     * status is 1 here and 2 there.
     */
    int speed = 250;
    private int status = 1;
    /**
     * Sound file name that move sets for the caller to read through getWav; resetWav empties it.
     */
    private String WAV = "";

    public Board() {
        rand = new Random();
        board = new int[ROW * COL];
        reset();
    }

    public void reset() {

        // Random Grid
        for (int i = 0; i < COL; i++) {
            for (int j = 0; j < ROW; j++) {
                // With COLORS at 3, each cell gets a random colour of 2, 3 or 4.
                board[i + ROW * j] = 2 + rand.nextInt(COLORS);
            }
        }
        
        // Computer position
        computerI = COL * 2 / 3;
        // With 11 columns and 11 rows, the computer starts at column 7, row 5, and the human
        // cursor starts at the centre, 5, 5.
        computerJ = ROW / 2;

        // Human cursor position
        humanI = COL / 2;
        humanJ = ROW / 2;

        // Directions: 1-North, 2-East, 3-South, 4-West
        computerDirection = 4;
        humanDirection = 2;

        humanFault = false;
        computerFault = false;

        checked = false;
        scoreCheck = 0;
    }

    public void newGame() {
        gameOver = false;
        score = 0;
        faults = 4;
        level = 1;
        speed = 50;
        setStatus(2);
    }

    public void move() {
        notStarted = false;
        // Codes 1 to 4 drop any selection and step the cursor one cell. Code 10 selects or fires.
        // Any other code, including the 0 left by the previous call, only clamps the cursor and
        // reruns the game-over scan.
        switch (humanDirection) {
            case 1:
                if (checked) {
                    unCheck();
                }
                humanJ--;
                break;
            case 2:
                if (checked) {
                    unCheck();
                }
                humanI++;
                break;
            case 3:
                if (checked) {
                    unCheck();
                }
                humanJ++;
                break;
            case 4:
                if (checked) {
                    unCheck();
                }
                humanI--;
                break;
            case 10:                
                // The first press flood-fills the group under the cursor if that cell is not
                // empty. The second press removes the group only if it has at least two cells and
                // the cursor still sits on a marked cell; otherwise the marks are cleared.
                if (checked == false) {
                    if (getXY(humanI, humanJ) != -1) {
                        scoreCheck = check(humanI, humanJ, getXY(humanI, humanJ));
                        WAV = "menu.wav";
                    }
                } else {
                    if (scoreCheck >= 2 && getXY(humanI, humanJ) >= 10) {
                        removeBlocks();
                        WAV = "explosion.wav";
                    } else {
                        unCheck();
                        WAV = "menu.wav";
                    }
                }
                break;
        }
        // Resetting the code means one setHumanDirection call gives one action; the cursor is then
        // clamped back onto the grid.
        humanDirection = 0;
        if (humanJ < 0) {
            humanJ = 0;
        }
        if (humanJ >= COL) {
            humanJ = COL - 1;
        }
        if (humanI < 0) {
            humanI = 0;
        }
        if (humanI >= ROW) {
            humanI = ROW - 1;
        }
        
        // Check that a game is possible
        gameOver = true;
        for (int i = 0; i < COL; i++) {
            for (int j = 0; j < ROW; j++) {
                if (getXY(i, j) != -1) {
                    if (getXY(i, j) == getXY(i, j + 1)) gameOver = false;
                    if (getXY(i, j) == getXY(i + 1, j)) gameOver = false;
                }
            }
        }
    }

    public boolean getHumanFault() {
        return humanFault;
    }

    public boolean getComputerFault() {
        return computerFault;
    }

    public int getCol() {
        return COL;
    }

    public int getRow() {
        return ROW;
    }

    public void setHumanDirection(int d) {
        humanDirection = d;
    }

    public void setComputerDirection(int d) {
        computerDirection = d;
    }

    public int getXY(int x, int y) {
        if (x < 0 || x >= COL || y < 0 || y >= ROW) {
            return -1;
        }
        return board[x + y * COL];
    }

    public void setXY(int x, int y, int c) {
        if (x < 0 || x >= COL || y < 0 || y >= ROW) {
            return;
        }
        board[x + y * COL] = c;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public int getFaults() {
        return faults;
    }

    public int getScore() {
        return score;
    }

    /**
     * Counts cells holding value 2 and multiplies by level: seven such cells at level 2 give 14.
     */
    int getLevelScore() {
        int levelScore = 0;
        for (int i = 0; i < COL; i++) {
            for (int j = 0; j < ROW; j++) {
                levelScore += getXY(i, j) == 2 ? 1 : 0;
            }
        }
        return levelScore * level;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isNotStarted() {
        return notStarted;
    }

    public int getHumanI() {
        return humanI;
    }

    public int getHumanJ() {
        return humanJ;
    }

    /**
     * A value out of range is ignored rather than clamped, so the cursor keeps its old position.
     */
    public void setHumanI(int i) {
        if (i >= 0 && i < COL) {
            humanI = i;
        }
    }
    
    public void setHumanJ(int j) {
        if (j >= 0 && j < ROW) {
            humanJ = j;
        }
    }

    /**
     * Recursive flood fill over the four neighbours. Each cell becomes color+10 before the
     * recursion, so it no longer equals color and is counted once; the return value is the group
     * size.
     */
    private int check(int i, int j, int color) {
        int checkedScore = 1;
        checked = true;
        setXY(i, j, color + 10);
        if (getXY(i, j - 1) == color) {
            checkedScore += check(i, j - 1, color);
        }
        if (getXY(i, j + 1) == color) {
            checkedScore += check(i, j + 1, color);
        }
        if (getXY(i + 1, j) == color) {
            checkedScore += check(i + 1, j, color);
        }
        if (getXY(i - 1, j) == color) {
            checkedScore += check(i - 1, j, color);
        }
        return checkedScore;
    }

    /**
     * Restores every marked cell to its colour and forgets the pending group size.
     */
    private void unCheck() {
        for (int i = 0; i < COL; i++) {
            for (int j = 0; j < ROW; j++) {
                if (getXY(i, j) >= 10) {
                    setXY(i, j, getXY(i, j) - 10);
                }
            }
        }
        checked = false;
        scoreCheck = 0;
    }

    private void removeBlocks() {
        boolean blankCol = false;
        boolean startOver = false;

        // Gravity pass from the bottom row up: a marked cell is removed by shifting the cells
        // above it down one row, repeated while a marked cell lands there. Row 0 copies row -1, so
        // the top fills with -1.
        for (int j = ROW - 1; j >= 0; j--) {
            for (int i = 0; i < COL; i++) {
                if (getXY(i, j) >= 10) {
                    do {
                        for (int k = j; k >= 0; k--) {
                            setXY(i, k, getXY(i, k - 1));
                        }
                    } while (getXY(i, j) >= 10);
                }
            }
        }

        // After gravity, a column is empty when its bottom cell is -1. A non-empty column to the
        // right of an empty column at k shifts every column from k one place left, and the last
        // column takes -1 from off the grid. The scan repeats until no gap remains.
        do {
            startOver = false;
            blankCol = false;
            int k = 0;
            for (int i = 0; i < COL; i++) {
                if (blankCol) {
                    if (getXY(i, ROW - 1) != -1) {
                        startOver = true;
                        for (int m = k; m < COL; m++) {
                            for (int j = 0; j < ROW; j++) {
                                setXY(m, j, getXY(m + 1, j));
                            }
                        }
                        i = COL;
                    }
                } else {
                    if (getXY(i, ROW - 1) == -1) {
                        blankCol = true;
                        k = i;
                    }
                }
            }
        } while (startOver);
        checked = false;
        // A group of n cells scores n*(n-1): five cells add 20.
        score += scoreCheck * (scoreCheck - 1);
        scoreCheck = 0;
    }

    public int getScoreCheck() {
        return scoreCheck;
    }

    public void setStatus(int s) {
        status = s;
    }

    public int getStatus() {
        return status;
    }

    public void setSpeed(int s) {
        speed = s;
    }

    public void setGameOver() {
        gameOver = true;
    }

    public String getWav() {
        return WAV;
    }
    
    public void resetWav() {
        WAV = "";
    }
    
}
