import java.util.Random;

/**
 * Grid state, cursor and scoring for one board. A cell holds a colour type, -1 when empty, or its
 * type plus 10 while it is marked as part of a chain.
 */
public final class PuzzleGame {

  // Constants
  private static int height = 11;
  private static int width = 11;
  private static int colorCount = 3;

  // Model
  private int[] cells;
  private int cursorX;    //cursor column
  private int cursorY;    //cursor row
  private int action;     //control: up, down, left, right, action
  private boolean chainPending = false;  //does this level have marked cells?
  private Random random;  //random number generator
  private boolean settled = false;  //are there no moves left?

  /** True until the first update. */
  private boolean firstTick = true;

  private int score = 0;
  private int chainLength = 0;

  private int delay = 250;
  private int state = 1;
  private String sound = ""; 

  /** Constructor **/
  public PuzzleGame() {
    random = new Random();
    // Create the grid
    cells = new int[width * height];
    reset();
  }  

  public final void reset() {
    // Generate random contents.
    for(int i = 0; i < width; i++) {
      for(int j = 0; j < height; j++) {
        // Types start at 2, so they never collide with -1 (empty) or with marked values of 10 and
        // above.
        cells[i + j * height] = 2 + random.nextInt(colorCount);
      }
    }

    // Set the cursor to the centre
    cursorX = width / 2;
    cursorY = height / 2;

    // A pending action of 2 is applied on the first update, which moves the cursor one column
    // right of centre.
    action = 2;
    chainPending = false;
    chainLength = 0;
  }

  public final void startGame() {
    settled = false;
    score = 0;
    delay = 50;
    state = 2;
  } 

  public final void update() {
    // isFirstTick reports true only until this first call.
    firstTick = false;

    // Select the appropriate action
    switch(action) {
      case 1:
        // Reset any marked cells
        if(chainPending) {
          clearMarked();
        }
        // Move the cursor
        cursorY -= 1;
        break;

      case 3:
        // Reset any marked cells
        if(chainPending) {
          clearMarked();
        }
        // Move the cursor
        cursorY += 1;
        break;
      case 2:
        // Reset any marked cells
        if(chainPending) {
          clearMarked();
        }
        // Move the cursor
        cursorX += 1;
        break;
      case 4:
        // Reset any marked cells
        if(chainPending) {
          clearMarked();
        }
        // Move the cursor
        cursorX -= 1;
        break;
      case 10:
        // If there are no marked cells around the cursor, set them
        if(!chainPending) {
          // Make sure we have a cell selected
          if (getCell(cursorX,cursorY)!=-1){
            // floodFill marks the connected same-type region and returns its size, for example 1
            // for an isolated cell.
            chainLength = floodFill(cursorX,cursorY,getCell(cursorX,cursorY));
            sound = "menu.wav";
          }
        }
        // If the user wants to detonate the cells
        else {
          // Too few marked cells, or the cursor is not on a marked cell: unmark
          if(chainLength < 2 || getCell(cursorX, cursorY)<10){
            clearMarked();
            sound = "menu.wav";
          }      
          // Explode all marked (>= 10) cells
          else{
            boolean shifted = false;
              // Drop the cells above each marked cell into its place
              for (int y = height-1 ; y >= 0; y--) {
                for (int x = 0; x < width; x++) {
                  if (getCell(x, y)>=10) {
                    while (getCell(x, y)>=10) {
                      for (int z = y; z >= 0; z--) {
                        // At z = 0 the read of row -1 returns -1, so the top cell becomes empty.
                        setCell(x, z, getCell(x, z-1));
                      }
                    }
                  }
                }  
              }

      // Shift columns left to close empty columns
      do{ 
        // After each shift the scan starts over, and setting x = width ends the current pass.
        shifted = false;
        boolean emptyColumn = false;
        int firstEmpty = 0;
        for (int x = 0; x < width; x++) {
          if (emptyColumn) {
            // A column counts as empty when its bottom cell is -1, because gravity has already
            // packed cells downward. A non-empty column to the right of an empty one triggers a
            // shift.
            if (getCell(x, height-1)!= -1){
              shifted = true;
              for (int y = firstEmpty; y < width; y++) {
                for (int z = 0; z < height; z++) {
                  setCell(y, z, getCell(y+1, z));
                }
              }
              x = width;
            }
          } 
          else {
          if (getCell(x, height-1)== -1){
            emptyColumn = true;
            firstEmpty = x;
          }
          }
        }
          
      } while(shifted);
    

           chainPending = false;
           // The score grows quadratically with chain size, for example 5 cells give 5*4 = 20
           // points.
           score += chainLength*(chainLength-1);
           chainLength = 0;
           sound =  "explosion.wav";
          }
        }
        break;
    }
    // Each handleInput applies to a single update only.
    action = 0;

    // Keep the cursor within bounds
    if(cursorY < 0) {
      cursorY = 0;
    }
    if(cursorY >= width) {
      cursorY = width - 1;
    }
    if(cursorX < 0) {
      cursorX = 0;
    }
    if(cursorX >= height) {
      cursorX = height - 1;
    }
    
    // Check if the level is in a state where there are no more moves (it is finished).
    settled = true;
    // The board is settled when no non-empty cell has an equal neighbour to the right or below.
    // Reads past the edge return -1, which never equals a non-empty cell.
    for(int x = 0; x < width; x++) {
      for(int y = 0; y < height; y++) {
        if(getCell(x, y)!= -1) {
          if(getCell(x, y) == getCell(x, y + 1)) { settled = false; }
          if(getCell(x, y) == getCell(x + 1, y)) { settled = false; }
        }
      }
    }

  }

  /** Grid dimensions **/
  public static int getWidth() {return width; }
  public static int getHeight() { return height;  }

  /** Sets the action performed by the next update **/
  public final void handleInput(int a) { action = a; }

  /** Returns the cell at (x, y), or -1 outside the grid **/
  public final int getCell(int x, int y) {
    if(x < 0 || x >= width || y < 0 || y >= height) {
      return -1;
    }
    return cells[x + y * width];
  }

  private void setCell(int x, int y, int type) {
    if(x < 0 || x >= width || y < 0 || y >= height) {
      return;
    }
    cells[x + y * width] = type;
  }

  /** Returns true if no more moves are possible. **/
  public final boolean isSettled() { return settled; }

  /** Returns the score */
  public final int getScore() { return score; }

  /** Returns the delay */
  public final int getDelay() { return delay; }

  /** Returns true if this level has just been started. */
  public final boolean isFirstTick() { return firstTick; }

  /** Returns the column of the cursor position */
  public final int getCursorX() { return cursorX; }

  /** Returns the row of the cursor position */
  public final int getCursorY() { return cursorY;}

  /** Sets the column of the cursor position */
  public final void setCursorX(int x) {
    if(x >= 0 && x < width) {
      cursorX = x;
    }
  }

  /** Sets the row of the cursor position */
  public final void setCursorY(int y) {
    if(y >= 0 && y < height) {   cursorY = y; }
  }

  /**
   * Adding 10 to each visited cell makes it stop matching morphTo, so no cell is counted twice.
   * Recursion depth can reach the full cell count.
   */
  private int floodFill(int x, int y, int morphTo){
    int connected = 1;
    chainPending = true;
    setCell(x,y,morphTo + 10);
    if(getCell(x,y-1) == morphTo){connected += floodFill(x,y-1,morphTo);}
    if(getCell(x,y+1) == morphTo){connected += floodFill(x,y+1,morphTo);}
    if(getCell(x+1,y) == morphTo){connected += floodFill(x+1,y,morphTo);}
    if(getCell(x-1,y) == morphTo){connected += floodFill(x-1,y,morphTo);}
    return connected;
  }

/**
 * This undoes floodFill by subtracting 10 from every marked cell, which restores its type.
 */
private void clearMarked(){
  for(int i = 0; i < width; i++) {
    for(int j = 0; j < height; j++) {
      if (getCell(i,j)>=10){
        setCell(i,j,getCell(i,j)-10);
      }
    }
  }
  chainPending = false;
  chainLength = 0;
}
  public final int getChainLength(){
    return chainLength;
  }

  public final void setState(int _state) {
    state = _state;
  }

 public final int getState() {
  return state;
 }

  public final void setDelay(int _delay) {
      delay = _delay;
  }

  public final void setSettled(){
    settled = true;
  }
  public final String getSound() {
      return sound;
  }

  public final void clearSound(){
      sound = "";
  }
}
