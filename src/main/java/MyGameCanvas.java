/*
 * Draws and drives a MIDP game screen whose behaviour depends on an integer status kept in the
 * Board. Status 1 shows the menu, 6 and 7 the hall of fame (7 adds a reset confirmation), 8 a
 * scrolling text dialog, and other values the playing grid with score, cursor and intro or game
 * over boxes. advance() plays any sound the board queued, moves the board and repaints, while
 * checkKeys() reads getKeyStates and turns changes in key state into board moves or menu actions.
 * Pointer callbacks only record coordinates and flags; paint and advance later turn a release over
 * a target into a simulated fire press by raising pointerClickKey around a checkKeys call. The
 * sound option is stored as text in a one-record store and mirrored into the label of menu item 4.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * <code>MyGameCanvas</code> is one of the main components
 * of this MIDlet.  It draws the game board, the menu and
 * the dialogs according to the state of the board, and
 * listens to the keypad and the pointer.
 */
public class MyGameCanvas extends GameCanvas  {
    /** Reference to the Display object */
    Display myDisplay;
    /** Instance to the Board object */
    Board myBoard;
    /** Instance to the GameMenu object */
    GameMenu myGameMenu;

    /** Configuration parameters */
    private ConfigParameters configParameters = new ConfigParameters();
    /** StringTable used for international parameters */
    private StringTable rm = new StringTable("canvas", configParameters.get("language"));

    /** Logo image */
    Image imageItem = null;
    /** Cursor image */
    Image cursorImage = null;
    /** Up arrow image */
    Image upArrow = null;
    /** Down arrow image */
    Image downArrow = null;
    /** Input stream */
    InputStream is = null;
    
    /** Hi score data */
    Highscore[] myHighscore = new Highscore[10];

    /** Width of menu */
    static int menuWidth = 0;
    /** Font size used for the hall of fame and dialogs */
    static int fontSize = 0;
    /** Previous key state */
    static int prevKeyState = -1;
    /** Screen dimensions */
    static int height, width;

    /** Max number of letters in a line */
    static int maxLettersInLine = 0;
    /** Message handling variables */
    static String[] msgLine;
    /**
     * Number of filled entries in msgLine, or 10 while the hall of fame is shown; the paging loops
     * and the scroll limit both stop at this count.
     */
    static int msgLines = 0;
    /**
     * Recomputed on the first menu paint from the screen height; the dialog and hall of fame show
     * maxLinesInMessage + 1 rows per page below a header row.
     */
    static int maxLinesInMessage = 4;
    /**
     * Index of the first visible row; downward scrolling stops once it passes msgLines -
     * maxLinesInMessage - 2.
     */
    static int currentMsgLine = 0;

    /** Title of message dialog */
    String msgTitle = rm.getString(1);

    /** Previous status */
    static int prevStatus = 0;

    /**
     * Sound enabled/disabled flag (1 = sound on
     * 0 = sound off).
     */
    static int sound = 1;
    /** Menu sound */
    String MENUSOUND = "menu.wav";

    /** Pointer positions */
    int pointerX = 0;
    int pointerY = 0;
    /**
     * pointerDisplay is true from press or drag until release, so each paint moves the menu
     * selection or board cursor under the pointer; pointerClick is set on release and cleared by
     * whichever paint or advance handles it.
     */
    boolean pointerDisplay = false;
    boolean pointerClick = false;
    /**
     * Raised only around a checkKeys call so that checkKeys treats the click as a fire press and
     * skips its unchanged-key-state test.
     */
    boolean pointerClickKey = false;


    /** Available commands */
    public Command myHighscoreResetCommand;
    /**
     * Each display method below adds its group of these commands and the matching remove method
     * takes the same group away, so the pairs must stay in step.
     */
    public Command myHighscoreSubmitCommand;
    public Command myHighscoreOkCommand;
    public Command myCancelCommand;
    public Command myOkCommand;
    public Command myResetOkCommand;
    public Command myExitCommand;
    public Command myPlayCommand;
    public Command myQuitCommand;
    public Command myPauseCommand;
    public Command myResumeCommand;
    public Command myAboutCommand;
    public Command myRegisterMemberCommand;
    public Command myAboutOkCommand;
    public Command myAboutBrowseCommand;
    public Command myFBFanBrowseCommand;

    /**
     * Constructor. A new Board and GameMenu are
     * instantiated, the options are read, the images
     * are loaded and the highscores are initialized.
     * @param d Reference to the Display object
     */
    public MyGameCanvas(Display d) {
        // false leaves key events delivered to the canvas in addition to being latched for
        // getKeyStates.
        super(false);

        // Room for 50 wrapped dialog rows; prepareMessage stops filling at this length.
        msgLine = new String[50];

	    // Screen size is read once here and shared through statics by every paint method.
	    height=getHeight();
        width=getWidth();

        myDisplay = d;

        // The board starts in status 1, the menu, with speed 0.
        myBoard = new Board();
        myBoard.setStatus(1);
        myBoard.setSpeed(0);

        myGameMenu = new GameMenu();

        // read menu options
        readOptions();

        // initialize images
        try {
            is = this.getClass().getResourceAsStream("/wapfrog.png");
            // An IOException leaves the image field null; the paint methods draw these images and
            // read their sizes.
            imageItem = Image.createImage(is);
            is.close();
        } catch (IOException Ex) {
        }

        try {
            is = this.getClass().getResourceAsStream("/cursor.png");
            cursorImage = Image.createImage(is);
            is.close();
        } catch (IOException Ex) {
        }

        try {
            is = this.getClass().getResourceAsStream("/arrow_up.png");
            upArrow = Image.createImage(is);
            is.close();
        } catch (IOException Ex) {
        }
        try {
            is = this.getClass().getResourceAsStream("/arrow_down.png");
            downArrow = Image.createImage(is);
            is.close();
        } catch (IOException Ex) {
        }

        // initialize highscores
        for(int i = 0 ; i < 10 ; i++ ){
            // Each of the ten slots starts with the name from string 2 and a score of zero;
            // setHighscore later copies into these same objects, so they must exist before it
            // runs.
            try {
                myHighscore[i] = new Highscore();
                myHighscore[i].setHighscore(rm.getString(2),0);
            } catch (Exception ex) { }
        }

    }
    
    /**
     * Paints the screen for the current board status: the menu,
     * the hall of fame, a dialog, or the game board with the
     * score, the cursor and the intro or game over boxes.
     * @param g Graphics object to draw on
     */
    public void paint(Graphics g)  {

	    // Full-screen clip so every branch can fill the whole background.
	    g.setClip(0,0,width,height);

        // Statuses 6 and 7 share the hall of fame painter, which draws the reset confirmation box
        // itself when the status is 7.
        switch(myBoard.getStatus()) {
            // menu
            case 1:
                paintMenu(g);
                break;

            // hall of fame
            case 6:
                paintHallOfFame(g);
                break;

            // reset highscore
            case 7:
                paintHallOfFame(g);
                break;

            // dialog
            case 8:
                paintDialog(g);
                break;

            default:
                // variable values
                int x = 0;
                int y = 0;
                int w = width;
                int h = height;
                int col = myBoard.getCol();
                int row = myBoard.getRow();
                Font font = g.getFont();
                int fontHeight = font.getHeight();
                // The bonus shown is n*(n-1) for a score check of n: n = 3 gives 3*2 = 6 and
                // appends " ( + 6 )", n = 2 gives 2, and n of 0 or 1 gives 0 and no bonus text.
                String str = rm.getString(3) + " " + myBoard.getScore();
                int s = myBoard.getScoreCheck();
                s *= s - 1;
                if(s > 1) { str += " ( + " + s + " )"; }

                // step should fit both horizontally and vertically
                if(((w-x)/col) > ((h-y-fontHeight)/row)) {
                    // Cell size s is the smaller of width/col and (height - score line)/row; a
                    // 240x320 screen, 16-pixel font and 10x12 board give min(24, 304/12 = 25) =
                    // 24, and xStart = (240 - 240)/2 = 0.
                    s = (h-y-fontHeight)/row;
                } else {
                    s = (w-x)/col;
                }

                // find x offset to center the game area
                int xStart = (w-x - s*col)/2;

                // clear background
                g.setColor(0x000000);
	            g.fillRect(x, y, w, h);

                g.setColor(0xffffff);
                // The white grid area starts under the score line, at y + fontHeight, and is
                // exactly s*col by s*row.
                g.fillRect(xStart, y + fontHeight, s*col, s*row);

                // update score string
                int fontWidth = font.stringWidth(str);

                // change color
                g.setColor(0xffffff);
                g.setFont(font);

                // display score
                g.drawString(str, xStart, y, Graphics.TOP|Graphics.LEFT);

                // check bounds on pointer
                if((pointerDisplay) && (pointerX >= xStart) && (pointerX < xStart + s*col) && (pointerY >= y + fontHeight) && (pointerY < y + fontHeight + s*row)) {
                    // While the pointer is held over the grid, the cell under it becomes the
                    // player position: column (pointerX - xStart)/s and row (pointerY -
                    // fontHeight)/s.
                    myBoard.setHumanI((pointerX-xStart)/s);
                    myBoard.setHumanJ((pointerY-y-fontHeight)/s);
                }

                // A release inside the grid first moves the player position, then runs checkKeys
                // as a fire press, which in status 2 sets direction 10; pointerClick is cleared
                // before the call so the click is handled once.
                if((pointerClick) && (pointerX >= xStart) && (pointerX < xStart + s*col) && (pointerY >= y + fontHeight) && (pointerY < y + fontHeight + s*row)) {
                    myBoard.setHumanI((pointerX-xStart)/s);
                    myBoard.setHumanJ((pointerY-y-fontHeight)/s);
                    pointerClickKey = true;
                    pointerClick = false;
                    checkKeys();
                    pointerClickKey = false;
                }

                // draw nodes
                for (int i = 0; i < col; i++) {
                    for(int j = 0; j < row; j++) {
                        // set spot color
                        switch(myBoard.getXY(i,j)) {
                            // The cell value selects the fill colour; -1 paints white like the
                            // empty grid and any unlisted value paints black.
                            case 0:
                                g.setColor(0xffff00);
                                break;
                            case 1:
                                g.setColor(0x228b22);
                                break;
                            case 2:
                                g.setColor(0x0000ff);
                                break;
                            case 3:
                                g.setColor(0xff8c00);
                                break;
                            case 4:
                                g.setColor(0xff0000);
                                break;
                            case 5:
                                g.setColor(0x9932cc);
                                break;
                            case 6:
                                g.setColor(0x8b4513);
                                break;
                            case 7:
                                g.setColor(0xbebebe);
                                break;
                            case -1:
                                g.setColor(0xffffff);
                                break;
                            case 8:
                                g.setColor(0x000000);
                                break;
                            case 9:
                                g.setColor(0xff0000);
                                break;
                            default:
                                g.setColor(0x000000);
                                break;
                        }
                        // Each cell is a rounded square inside a one-pixel margin: four circles of
                        // diameter (s-2)/3 at the corners plus two rectangles inset by (s-2)/6.
                        // For s = 24 the circles are 7 wide at offsets 1 and 1 + 14 = 15, and the
                        // rectangles are inset by 3 and 16 long.
                        g.fillArc(xStart + (i)*s+1, y + (j)*s + fontHeight+1, (s-2)/3, (s-2)/3, 0, 360);
                        g.fillArc(xStart + (i)*s+1 + 2*(s-2)/3, y + (j)*s + fontHeight+1, (s-2)/3, (s-2)/3, 0, 360);
                        g.fillArc(xStart + (i)*s+1 + 2*(s-2)/3, y + (j)*s + fontHeight+1 + 2*(s-2)/3, (s-2)/3, (s-2)/3, 0, 360);
                        g.fillArc(xStart + (i)*s+1, y + (j)*s + fontHeight+1 + 2*(s-2)/3, (s-2)/3, (s-2)/3, 0, 360);
                        g.fillRect(xStart + (i)*s+1+(s-2)/6, y + (j)*s + fontHeight+1, s-2-2*(s-2)/6, s-2);
                        g.fillRect(xStart + (i)*s+1, y + (j)*s + fontHeight+1+(s-2)/6, s-2, s-2-2*(s-2)/6);
                        if(myBoard.getXY(i,j) != -1) {
                            g.setColor(0x000000);
                        }
                    }
                }

                // draw bounding box
                g.setColor(0x000000);
                // The cursor image's top-left corner is anchored at the centre of the player's
                // cell, not centred on it.
                g.drawRect(xStart, y + fontHeight, col*s, row*s);
                g.drawImage(cursorImage, xStart+myBoard.getHumanI()*s+s/2, y+myBoard.getHumanJ()*s+s/2 + fontHeight, Graphics.TOP|Graphics.LEFT); 

                // display intro
                if(myBoard.isNotStarted()) {
                    // The logo sits just above the vertical middle of the area below the score
                    // line; the framed box below it is four font lines tall and sized from the
                    // width of the longest title line.
                    g.drawImage(imageItem, x+w/2-imageItem.getWidth()/2, (h-y-fontHeight)/2-2-imageItem.getHeight(), Graphics.TOP|Graphics.LEFT);

                    fontWidth = font.stringWidth("gamestudio.example");

                    g.setColor(0x000000);
                    // Black, white and yellow rectangles stacked one pixel apart form the frame of
                    // the title box.
                    g.fillRect((w-x-fontWidth-2)/2-2, (h-y-fontHeight)/2-2, fontWidth+8, fontHeight*4+4);
                    g.setColor(0xFFFFFF);
                    g.fillRect((w-x-fontWidth-2)/2-1, (h-y-fontHeight)/2-1, fontWidth+6, fontHeight*4+2);
                    g.setColor(0xFFFF00);
                    g.fillRect((w-x-fontWidth-2)/2-1, (h-y-fontHeight)/2-1, fontWidth+5, fontHeight*4+1);
                    g.setColor(0x000000);
                    g.setFont(font);
                    // The first title line is left-aligned to the box, the second centred on the
                    // screen and the third right-aligned to the same measured width.
                    g.drawString("5uper",(w-x-fontWidth)/2,(h-y-fontHeight)/2, Graphics.TOP|Graphics.LEFT);
                    g.drawString("block",(w-x-font.stringWidth("block"))/2,(h-y-fontHeight)/2+fontHeight*1, Graphics.TOP|Graphics.LEFT);
                    g.drawString("buster",(w-x+fontWidth)/2-font.stringWidth("buster"),(h-y-fontHeight)/2+fontHeight*2, Graphics.TOP|Graphics.LEFT);
                    g.drawString("gamestudio.example",(w-x-fontWidth)/2,(h-y-fontHeight)/2+fontHeight*3, Graphics.TOP|Graphics.LEFT);

                }

                // display game over
                if(myBoard.isGameOver()) {
                    // Game over repeats the intro logo and title box, then adds the message box
                    // above it.
                    g.drawImage(imageItem, x+w/2-imageItem.getWidth()/2, (h-y-fontHeight)/2-2-imageItem.getHeight(), Graphics.TOP|Graphics.LEFT);
                    fontWidth = font.stringWidth("gamestudio.example");
                    g.setColor(0x000000);
                    g.fillRect((w-x-fontWidth-2)/2-2, (h-y-fontHeight)/2-2, fontWidth+8, fontHeight*4+4);
                    g.setColor(0xFFFFFF);
                    g.fillRect((w-x-fontWidth-2)/2-1, (h-y-fontHeight)/2-1, fontWidth+6, fontHeight*4+2);
                    g.setColor(0xFFFF00);
                    g.fillRect((w-x-fontWidth-2)/2-1, (h-y-fontHeight)/2-1, fontWidth+5, fontHeight*4+1);
                    g.setColor(0x000000);
                    g.setFont(font);
                    g.drawString("5uper",(w-x-fontWidth)/2,(h-y-fontHeight)/2, Graphics.TOP|Graphics.LEFT);
                    g.drawString("block",(w-x-font.stringWidth("block"))/2,(h-y-fontHeight)/2+fontHeight*1, Graphics.TOP|Graphics.LEFT);
                    g.drawString("buster",(w-x+fontWidth)/2-font.stringWidth("buster"),(h-y-fontHeight)/2+fontHeight*2, Graphics.TOP|Graphics.LEFT);
                    g.drawString("gamestudio.example",(w-x-fontWidth)/2,(h-y-fontHeight)/2+fontHeight*3, Graphics.TOP|Graphics.LEFT);

                    // The text from string 4 gets its own box a quarter of the way down the area;
                    // each later rectangle is one pixel narrower and shorter, leaving a thin
                    // offset edge.
                    fontWidth = font.stringWidth(rm.getString(4));
                    g.setColor(0x000000);
                    g.fillRect((w-x-fontWidth-2)/2-2, (h-y-fontHeight)/4-2, fontWidth+8, fontHeight+ 4);
                    g.setColor(0xFFFFFF);
                    g.fillRect((w-x-fontWidth-2)/2-2, (h-y-fontHeight)/4-2, fontWidth+7, fontHeight+ 3);
                    g.setColor(0x000000);
                    g.fillRect((w-x-fontWidth-2)/2-2, (h-y-fontHeight)/4-2, fontWidth+6, fontHeight + 2);
                    g.setColor(0xFFFFFF);
                    g.setFont(font);
                    g.drawString(rm.getString(4),(w-x-fontWidth)/2,(h-y-fontHeight)/4, Graphics.TOP|Graphics.LEFT);
                }
                break;
       }
    }

    /**
     * Paint the game menu
     */
    public void paintMenu(Graphics g) {

        // variable values
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        Font font = g.getFont();
        int fontHeight = font.getHeight();
        String str = "";

        // measure how many letters and message lines fit on the screen
        if(maxLettersInLine == 0) {
            // Measured once, on the first menu paint: letters "O" are added until the bold medium
            // string is wider than width - 10, and the last count that fit is kept. If all 79 fit,
            // the value stays 0 and the measurement repeats on the next menu paint.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            font = g.getFont();
            for(int i = 1 ; i < 80 ; i++) {
                str += "O";
                if(font.stringWidth(str) > width - 10) {
                	maxLettersInLine = i-1;
                    break;
                }
            }
            // Rows per page come from the height left below the logo divided by the line pitch
            // fontHeight + 2, minus one; 320 high, a 60-pixel logo and a 16-pixel font give 260/18
            // - 1 = 13.
            maxLinesInMessage = (height-imageItem.getHeight())/(fontHeight + 2)-1;
        }

        int xStart = (w-x)/2;

        // clear background
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.drawImage(imageItem, x+w/2-imageItem.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);

        // Menu items are laid out below the logo, fontHeight + 2 pixels apart.
        y += imageItem.getHeight();

        for(int i = 0 ; i < myGameMenu.getCount() ; i++) {

            str = myGameMenu.getItem(i);

            // find max string width
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int fontWidth = g.getFont().stringWidth(str);

            // set menu width
            menuWidth = (menuWidth < fontWidth)?fontWidth:menuWidth;

            // find x start pos
            xStart = (w-x)/2 - fontWidth/2;

            // set text color;
            if(myGameMenu.getSelected() == i) {
                g.setColor(0x7AAF24);
                // The highlight bar is centred on the screen and extends 5 pixels past menuWidth
                // on each side, so every item gets the same bar width.
                g.fillRect((w-x)/2 - menuWidth/2-5, y + i*(fontHeight+2), menuWidth+10, fontHeight);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0xDDDDDD);
            }

            // check bounds on pointer
            if((pointerDisplay) && (pointerX >= (w-x)/2 - menuWidth/2-5) && (pointerX <= (w-x)/2 - menuWidth/2-5 + menuWidth+10) && (pointerY >= y + i*(fontHeight+2)) && (pointerY <= y + i*(fontHeight+2) + fontHeight)) {
                // Hovering selects the item whose bar rectangle contains the pointer; both edges
                // count as inside here, unlike the grid test.
                myGameMenu.setSelected(i);
            }

            if((pointerClick) && (pointerX >= (w-x)/2 - menuWidth/2-5) && (pointerX <= (w-x)/2 - menuWidth/2-5 + menuWidth+10) && (pointerY >= y + i*(fontHeight+2)) && (pointerY <= y + i*(fontHeight+2) + fontHeight)) {
                // A release on an item selects it and runs checkKeys as a fire press, which in
                // status 1 executes that menu entry.
                myGameMenu.setSelected(i);
                pointerClickKey = true;
                pointerClick = false;
                checkKeys();
                pointerClickKey = false;
            }

            // draw string
            g.drawString(str, xStart, y + i*(fontHeight + 2), Graphics.TOP|Graphics.LEFT);

        }

    }

    /**
     * Paint the Hall of Fame
     */
    public void paintHallOfFame(Graphics g) {

        // variable values
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        // This font only measures widths and row height; drawing uses the bold medium font set on
        // g, and fontSize 0 equals Font.SIZE_MEDIUM, so the two agree while fontSize is unchanged.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
        int fontHeight = font.getHeight();

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        int xStart = (w-x)/2;

        // clear background
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.drawImage(imageItem, x+w/2-imageItem.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);

        int yStart = y + imageItem.getHeight();

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        g.setColor(0x7AAF24);
        // The green panel covers the header row plus maxLinesInMessage + 1 entry rows and one
        // extra pixel.
        g.fillRect(x, yStart, width, 1+(maxLinesInMessage+2)*fontHeight);

        // draw arrows
        if(currentMsgLine > 0) {
            g.drawImage(upArrow, width - upArrow.getWidth()-2, yStart + fontHeight+2, Graphics.TOP|Graphics.LEFT);
        }

        // The down arrow shows while checkKeys would still allow another downward step, using the
        // same limit.
        if(currentMsgLine <= (msgLines - maxLinesInMessage - 2)) {
            g.drawImage(downArrow, width - downArrow.getWidth()-2, yStart + fontHeight*(maxLinesInMessage+2)+2 - downArrow.getHeight(), Graphics.TOP|Graphics.LEFT);
        }

        // header
        g.setColor(0x000000);
        g.fillRect(x+1, yStart+1, width-2, fontHeight+2);
        g.setColor(0xFFFFFF);
        g.drawString(rm.getString(5), x+5, yStart + 2, Graphics.LEFT|Graphics.TOP);

        // Draws at most maxLinesInMessage + 1 entries from currentMsgLine; the k-th visible entry
        // sits k + 1 font heights below the panel top, under the header.
        for (int i = currentMsgLine ; (i < currentMsgLine + maxLinesInMessage + 1) && (i < msgLines) ; i++) {
            String numberStr = "" + (i+1) + ". ";
            String nameStr = myHighscore[i].getName();
            String scoreStr = " " + myHighscore[i].getScore();
            String dotStr = nameStr + "........."+scoreStr;

            // rank, name and score
            g.setColor(0xFFFFFF);
            int fontWidth = font.stringWidth(scoreStr);
            // Names start after the width of "10. " so ranks of one and two digits keep the name
            // column aligned; scores end 5 pixels before the arrow column.
            int xNameStart = font.stringWidth("10. ")+5;
            int xScoreStart = w - fontWidth - 5 - upArrow.getWidth()-2;
            g.drawString(numberStr, x + 5, yStart + 1 + (i - currentMsgLine + 1) * fontHeight, Graphics.TOP|Graphics.LEFT);
            g.drawString(nameStr, xNameStart, yStart + 1 + (i - currentMsgLine + 1) * fontHeight, Graphics.TOP|Graphics.LEFT);
            g.drawString(scoreStr, xScoreStart, yStart+1 + (i - currentMsgLine + 1) * fontHeight, Graphics.TOP|Graphics.LEFT);
        }

        // reset highscore confirmation
        if(myBoard.getStatus() == 7) {
            // In status 7 a black box centred on the screen shows string 6 above string 7, both
            // placed and sized from the width of string 7.
            String str = rm.getString(7);
            int fontWidth = font.stringWidth(str);
            g.setColor(0x000000);
            g.fillRect((w- x)/2-fontWidth/2-5, (h-y)/2-fontHeight-5, fontWidth+10, 2*fontHeight+10);
            g.setColor(0xFFFFFF);
            g.drawString(str, (w- x)/2-fontWidth/2 , (h-y)/2, Graphics.TOP|Graphics.LEFT);
            str = rm.getString(6);
            g.drawString(str, (w- x)/2-fontWidth/2 , (h-y)/2 - fontHeight, Graphics.TOP|Graphics.LEFT);
        }

    }

    /**
     * Paint the Dialog
     */
    public void paintDialog(Graphics g) {

        // variable values
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
        int fontHeight = font.getHeight();

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        int xStart = (w-x)/2;

        // clear background
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.drawImage(imageItem, x+w/2-imageItem.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);

        // The message panel starts directly under the logo, with the same layout and arrows as the
        // hall of fame.
        y += imageItem.getHeight();

        g.setColor(0x7AAF24);
        g.fillRect(x, y, width, 1+(maxLinesInMessage+2)*fontHeight);

        // draw arrows
        if(currentMsgLine > 0) {
            g.drawImage(upArrow, width - upArrow.getWidth()-2, y + fontHeight+2, Graphics.TOP|Graphics.LEFT);
        }

        if(currentMsgLine <= (msgLines - maxLinesInMessage - 2)) {
            g.drawImage(downArrow, width - downArrow.getWidth()-2, y + fontHeight*(maxLinesInMessage+2)+2 - downArrow.getHeight(), Graphics.TOP|Graphics.LEFT);
        }

        // header
        g.setColor(0x000000);
        g.fillRect(x+1, y+1, width-2, fontHeight+2);
        g.setColor(0xFFFFFF);
        g.drawString(msgTitle, x+5, y + 2, Graphics.LEFT|Graphics.TOP);

        // Rows come from msgLine as filled by prepareMessage, paged the same way as the hall of
        // fame entries.
        for (int i = currentMsgLine ; (i < currentMsgLine + maxLinesInMessage + 1) && (i < msgLines) ; i++) {
            // message lines
            g.drawString(msgLine[i], x + 5, y + 1 + (i - currentMsgLine + 1) * fontHeight, Graphics.TOP|Graphics.LEFT);
        }

    }

    /**
     * Makes this canvas the current display and repaints it.
     */
    void start() {
        // Showing this canvas and requesting a repaint makes paint draw the screen for the current
        // status.
        myDisplay.setCurrent(this);
	    repaint();
    } 

    /**
     * Plays a pending sound, moves the board where needed and repaints.
     */
    public void advance()  {
        // A pending board sound is played once and then cleared on the board.
        if(myBoard.getWav() != "") {
            playWav(myBoard.getWav());
            myBoard.resetWav();
        }
        // Statuses 1, 2, 6 and 12 to 15 move the board before repainting; 4, 5, 7 and 8 only
        // repaint; any other status does neither.
        switch(myBoard.getStatus()) {

        case 1:
            myBoard.move();
            repaint();
            break;

        case 2:
            myBoard.move();
            repaint();
            break;

        case 4:
            // In status 4 a pointer release acts as a fire press, which checkKeys turns into a
            // return to the menu.
            if(pointerClick) {
                pointerClick = false;
                pointerClickKey = true;
                checkKeys();
                pointerClickKey = false;
            }
            repaint();
            break;

        case 5:
            repaint();
            break;

        case 6:
            myBoard.move();
            repaint();
            break;

        case 7:
            repaint();
            break;

        case 8:
            repaint();
            break;

        case 12:
            myBoard.move();
            repaint();
            break;

        case 13:
            myBoard.move();
            repaint();
            break;

        case 14:
            myBoard.move();
            repaint();
            break;

        case 15:
            myBoard.move();
            repaint();
            break;

        default:
            break;
        }
    }

    /**
     * Checks keypad keys and pointer clicks and acts on them
     * according to the board status.
     */
    public void checkKeys() {

        if(myBoard.getStatus() == 2) {

            int keyState = getKeyStates( );

            // Only a change in key state is acted on, so a held key triggers once; a pointer click
            // bypasses this test. prevKeyState is static and shared by every status block.
            if(prevKeyState == keyState && (!pointerClickKey)) {
                prevKeyState = keyState;
                return;
            }

            prevKeyState = keyState;

	        // Directions are 1 up, 2 right, 3 down, 4 left and 10 fire; when several keys are
	        // down, the later tests overwrite the earlier ones.
	        if((keyState & LEFT_PRESSED) != 0) {
                myBoard.setHumanDirection(4);
	        }
	        if((keyState & RIGHT_PRESSED) != 0) {
                myBoard.setHumanDirection(2);
	        }
	        if((keyState & UP_PRESSED) != 0) {
                myBoard.setHumanDirection(1);
	        }
	        if((keyState & DOWN_PRESSED) != 0) {
                myBoard.setHumanDirection(3);
	        }
	        if((keyState & FIRE_PRESSED) != 0 || pointerClickKey) {
                myBoard.setHumanDirection(10);
	        }
        }

        if(myBoard.getStatus() == 12) {

            int keyState = getKeyStates( );

            if(prevKeyState == keyState && (!pointerClickKey)) {
                prevKeyState = keyState;
                return;
            }

            prevKeyState = keyState;

	        if((keyState & FIRE_PRESSED) != 0 || pointerClickKey) {
	        }
        }

        // In status 13, fire or a click resets the board and returns to play status 2.
        if(myBoard.getStatus() == 13) {

            int keyState = getKeyStates( );

            if(prevKeyState == keyState && (!pointerClickKey)) {
                prevKeyState = keyState;
                return;
            }

            prevKeyState = keyState;

	        if((keyState & FIRE_PRESSED) != 0 || pointerClickKey) {
                myBoard.reset();
                setStatus(2);
	        }
        }

        // Status blocks are checked in sequence against the current status, so a status changed by
        // an earlier block can be seen by a later one in the same call.
        if(myBoard.getStatus() == 1) {

            int keyState = getKeyStates( );

            if(prevKeyState == keyState && (!pointerClickKey)) {
                prevKeyState = keyState;
                return;
            }

            prevKeyState = keyState;

	        if((keyState & UP_PRESSED) != 0) {
                // Each menu key plays the menu sound first, unless sound is off.
                playWav(MENUSOUND);
                myGameMenu.menuUp();
	        }

            if((keyState & DOWN_PRESSED) != 0) {
                playWav(MENUSOUND);
                myGameMenu.menuDown();
	        }

	        if((keyState & FIRE_PRESSED) != 0 || pointerClickKey) {
                playWav(MENUSOUND);
                // Entries: 0 starts a game, 1 and 2 set statuses 9 and 10, 3 opens the hall of
                // fame, 4 toggles sound, 5 shows help, and 6 sets status 3 and stops the board.
                switch(myGameMenu.getSelected()) {

                    case 0:
                        removeMenu();
                        myBoard.setSpeed(50);
                        newGame();
                        break;

                    case 1:
                        setStatus(9);
                        break;

                    case 2:
                        setStatus(10);
                        break;

                    case 3:
                        displayHallOfFame();
                        break;

                    case 4:
                        // 1 - sound flips between 1 and 0; the new value is stored and the label
                        // of menu item 4 is updated to match.
                        sound = 1 - sound;
                        saveOptions();
                        setOptions();
                        break;

                    case 5:
                        displayHelp();
                        break;

                    case 6:
                        setStatus(3);
                        myBoard.setSpeed(0);
                        break;

                    default:
                        break;

                }
	        }
        }

        // Status 4 does not skip repeated key states: any fire press or click returns to the menu
        // at speed 50.
        if(myBoard.getStatus() == 4) {
            int keyState = getKeyStates( );
            prevKeyState = keyState;
	        if(((keyState & FIRE_PRESSED) != 0) || pointerClickKey) {
                myBoard.setStatus(1);
                myBoard.setSpeed(50);
	        }
	    }

        // scroll dialogs and the hall of fame
        if((myBoard.getStatus() == 8) || (myBoard.getStatus() == 6)) {
            // Scrolling ignores repeated key states and clicks. With 10 hall of fame entries and
            // maxLinesInMessage 4, the limit is 4, so the last step goes from 4 to 5 and shows
            // entries 6 to 10.
            int keyState = getKeyStates( );
            if(prevKeyState == keyState) {
                prevKeyState = keyState;
                return;
            }
            prevKeyState = keyState;
	        if((keyState & UP_PRESSED) != 0) {
                currentMsgLine -= (currentMsgLine > 0)?1:0;
	        }

            if((keyState & DOWN_PRESSED) != 0) {
                currentMsgLine += (currentMsgLine <= (msgLines - maxLinesInMessage - 2))?1:0;
	        }
	    }

    }

    /**
     * Erases all the key states.
     */
    public void flushKeys() {
        // getKeyStates clears the latched presses, so the return value is not needed here.
        getKeyStates();
    }

    /**
     * Does nothing.
     */
    public void reset() {
    }

    /**
     * Returns the board speed.
     * @return Board speed
     */
    public int getSpeed() {
        return myBoard.getSpeed();
    }

    /**
     * Checks if the game is over.
     * @return True if game is over, and false otherwise
     */
    public boolean isGameOver() {
        return myBoard.isGameOver();
    }

    /**
     * Initialize the game over screen
     */
    public void initGameOver() {
    }

    /**
     * Does nothing.
     */
    void runMenuItem() {
    }

    /**
     * Return the game score
     */
    public int getScore() {
        return myBoard.getScore();
    }

    /**
     * Return the game status
     */
    public int getStatus() {
        return myBoard.getStatus();
    }

    /**
     * Set the game status
     */
    public void setStatus(int s) {
        // The status is kept only in the board; the canvas reads it back through getStatus.
        myBoard.setStatus(s);
    }

    /**
     * Display menu
     */
    public void displayMenu() {
        setStatus(1);
        addCommand(myPlayCommand);
    }

    /**
     * Remove menu
     */
    public void removeMenu() {
        removeCommand(myPlayCommand);
    }

    /**
     * Display the hall of fame
     */
    public void displayHallOfFame() {
        removeMenu();
        setStatus(6);
        // msgLines is set to the ten highscore slots so the shared paging and scrolling logic
        // starts at the top of the list.
        msgLines = 10;
        currentMsgLine = 0;
        addCommand(myHighscoreOkCommand);
        addCommand(myHighscoreSubmitCommand);
        addCommand(myHighscoreResetCommand);
        addCommand(myAboutBrowseCommand);
        addCommand(myFBFanBrowseCommand);
    }

    /**
     * Remove the hall of fame
     */
    public void removeHallOfFame() {
        // Returns to the menu status first, then takes away the hall of fame commands.
        displayMenu();
        removeCommand(myHighscoreOkCommand);
        removeCommand(myHighscoreSubmitCommand);
        removeCommand(myHighscoreResetCommand);
        removeCommand(myAboutBrowseCommand);
        removeCommand(myFBFanBrowseCommand);
    }

    /**
     * Display the reset highscore dialog
     */
    public void displayResetHighscore() {
        removeMenu();
        // Status 7 keeps the hall of fame painted and adds the confirmation box.
        setStatus(7);
        addCommand(myResetOkCommand);
        addCommand(myCancelCommand);
    }

    /**
     * Remove the menu display of the reset highscore dialog
     */
    public void removeResetHighscore() {
        // Only the commands are removed; the status is left as it is.
        removeCommand(myResetOkCommand);
        removeCommand(myCancelCommand);
    }

    /**
     * Sets the highscore
     * @param h Reference to highscores
     */
    public void setHighscore(Highscore[] h) {
        // Copies the first ten names and scores into the existing slots, so h must hold at least
        // ten non-null entries.
        for(int i = 0 ; i < 10 ; i++) {
            myHighscore[i].setName(h[i].getName());
            myHighscore[i].setScore(h[i].getScore());
        }
    }

    /**
     * Sets new game
     */
    public void newGame() {
        // Adds the in-game commands and sets speed 50, then resets the board before starting the
        // new game on it.
        addCommand(myQuitCommand);
        addCommand(myPauseCommand);
        myBoard.setSpeed(50);
        myBoard.reset();
        myBoard.newGame();
    }

    /**
     * Removes the in game commands
     */
    public void removeInGameCommands() {
        removeCommand(myQuitCommand);
        removeCommand(myPauseCommand);
    }

    /**
     * Displays help
     */
    public void displayHelp() {
        removeMenu();
        // The title and text come from strings 8 and 9; the text is wrapped before status 8 shows
        // it.
        msgTitle = rm.getString(8);
        prepareMessage(rm.getString(9));

        setStatus(8);
        addCommand(myOkCommand);
        addCommand(myRegisterMemberCommand);
        addCommand(myAboutCommand);
        addCommand(myAboutBrowseCommand);
        addCommand(myFBFanBrowseCommand);
    }

    /**
     * Removes help
     */
    public void removeHelp() {
        displayMenu();
        removeCommand(myOkCommand);
        removeCommand(myRegisterMemberCommand);
        removeCommand(myAboutCommand);
        removeCommand(myAboutBrowseCommand);
        removeCommand(myFBFanBrowseCommand);
    }

    /**
     * Displays about
     */
    public void displayAbout() {
        // removeHelp also calls displayMenu, which sets status 1 and adds the play command, so
        // removeMenu takes that command away again before the about dialog is shown.
        removeHelp();
        removeMenu();
        msgTitle = rm.getString(10);
        prepareMessage(rm.getString(11));

        setStatus(8);
        addCommand(myAboutOkCommand);
        addCommand(myAboutBrowseCommand);
        addCommand(myFBFanBrowseCommand);
    }

    /**
     * Removes about
     */
    public void removeAbout() {
        displayMenu();
        removeCommand(myAboutOkCommand);
        removeCommand(myAboutBrowseCommand);
        removeCommand(myFBFanBrowseCommand);
    }

    /**
     * Display the result from the highscore submission
     */
    public void displayHighscoreSubmitResults(String str) {
        // removeHallOfFame sets status 1 through displayMenu, so the prevStatus saved next is the
        // menu status and removeHighscoreSubmitResults returns to the menu.
        removeHallOfFame();
        msgTitle = rm.getString(12);
        prepareMessage(str);
        prevStatus = getStatus();
        setStatus(8);
    }

    /**
     * Removes the result from the highscore submission
     */
    public void removeHighscoreSubmitResults() {
        setStatus(prevStatus);
    }

    /** Private functions **/
    /**
     * Get last index of string, in a string
     * @param str Search string
     * @param source String to look in
     * @return Index of last occurrence of search string
     */
    private int lastIndexOf(String str, String source) {
        int i = 0;
        for(i = source.length() - str.length() ; i > 0 ; i--) {
            if(source.substring(i, str.length()) == str) {
                return i;
            }
        }
        return i;
    }

    /**
     * Prepares a message for formatted display
     * @param msg Message text
     */
    private void prepareMessage(String msg) {
        // Splits msg into msgLine rows. last tracks the latest space or newline, and a row is cut
        // there when it grows past maxLettersInLine characters or at a newline; at the final
        // character the row runs to the end of the string.
        int i = 0;
        int row = 0;
        int newLine = 0;
        int last = 0;

        for(i = 0; i < msg.length(); i++) {
            if(msg.substring(i, i+1).equals(" ")) {
                last = i;
            }
            if(msg.substring(i, i+1).equals("\n")) {
                last = i;
            }
            if((i - (newLine) > maxLettersInLine) || msg.substring(i, i+1).equals("\n") || (i == (msg.length()-1))) {
                if(msg.substring(i, i+1).equals("\n")) {
                    i++;
                }

                if(i == (msg.length()-1)) {
                    last = i+1;
                }
                // With maxLettersInLine 5, "one two three" gives "one" when i reaches 6, "two" at
                // i = 10 and "three" at the final character; the separator is dropped because the
                // next row starts one past it.
                msgLine[row] = msg.substring(newLine, last);
                last++;
                newLine = last;
                // The for-step adds one more to i, so scanning resumes just after the start of the
                // new row.
                i = last;
                row++;
            }
            // Filling stops once all 50 rows of msgLine are used.
            if(row >= msgLine.length) {
                break;
            }
        }
        // Scrolling is reset so every new message opens at its first row.
        msgLines = row;
        currentMsgLine = 0;
    }

    /** Play sound file */
    public void playWav(String fileName) {
        // Sound 0 mutes; otherwise the file name and this canvas go to a SoundPlayer that runs on
        // a new thread, so the caller does not wait for it.
        if(sound == 0) {
            return;
		}

        new Thread(new SoundPlayer(this, fileName)).start();
    }

    /** Play sound file */
    public void playFile(String fileName) {
        if(sound == 0) {
            return;
		}

        try {
			// The file name is passed to Manager.createPlayer as a locator string; the player
			// plays once, and IO or media errors are ignored.
			Player p = Manager.createPlayer(fileName);
			p.setLoopCount(1);
			// The player is closed once it has played to the end.
			p.addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player player, String event, Object eventData) {
					if (PlayerListener.END_OF_MEDIA.equals(event)) player.close();
				}
			});
			p.start();
        } catch (IOException ioe) {
        } catch (MediaException e) {
        }
    }

    /** Reset the options */
    public void resetOptions() {
        // The default option is "1", sound on. Record 1 is replaced if it exists and added
        // otherwise. The options are read again only when the default was written.
        String options = "1";
        try {
            RecordStore recordStore = RecordStore.openRecordStore("options", true );
            byte[] bytes = options.getBytes();
            if(recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
            // Reading the store back sets sound from the written text and updates the menu label.
            readOptions();
        } catch (RecordStoreException ex) { }
    }

    /** Read the options */
    public void readOptions() {
        int index = 0;
        try {
            // The store is opened without creating it; a missing store or record raises a
            // RecordStoreException subclass, which falls back to resetOptions and its default of
            // "1".
            RecordStore recordStore = RecordStore.openRecordStore("options", false );
            byte[] bytes = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            String options = new String( bytes );
            // The record holds the sound flag as decimal text, "1" or "0".
            sound = Integer.parseInt(options);
            // reset menu
            setOptions();
        } catch (RecordStoreException ex) { resetOptions(); }
    }

    /** Save the options */
    public void saveOptions() {
        // The flag is stored as text in record 1, which is added when the store is still empty and
        // overwritten otherwise.
        String options = "" + sound;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("options", true );
            byte[] bytes = options.getBytes();
            if(recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) { }
    }

    /**
     * Set menu in options
     */
    private void setOptions() {
        // Menu item 4 shows string 13 when sound is 1 and string 14 otherwise.
        myGameMenu.setItem(4, (sound == 1)?rm.getString(13):rm.getString(14));
    }

    /**
     * Sets game over status
     */
    public void setGameOver() {
        myBoard.setGameOver();
    }

    /** Overridden pointer press method */
    public void pointerPressed(int x, int y) {
        // Press and drag only record the position and turn on hover tracking; the selection or
        // cursor moves during the next paint.
        pointerX = x;
        pointerY = y;
        pointerDisplay = true;
    }

    /** Overridden pointer dragged method */
    public void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDisplay = true;
    }

    /** Overridden pointer release method */
    public void pointerReleased(int x, int y) {
        // Release ends hover tracking and raises pointerClick, which the next menu or grid paint,
        // or advance in status 4, handles as a fire press.
        pointerX = x;
        pointerY = y;
        pointerDisplay = false;
        pointerClick = true;
        pointerClickKey = false;
    }
}
