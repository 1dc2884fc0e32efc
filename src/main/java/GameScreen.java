/*
 * Draws and drives a block puzzle game on one MIDP GameCanvas: a PuzzleGame model holds an integer
 * state, and that state picks what paint draws (main menu, score list, wrapped text screen or
 * board) and how update, processInput and keyPressed react. update plays any sound the model has
 * queued, steps the model in some states and asks for a repaint. processInput polls key bits and
 * compares them with the previous poll so a held key acts once, then moves the menu selection,
 * board cursor or text scroll, or switches state. Pointer callbacks only record a position and
 * flags; the draw methods hit-test them against the layout they have just computed and, on a tap,
 * call processInput with simulatedPress set so the tap counts as a fire press. Screen size,
 * measured line width, wrapped lines, scroll position and the sound option live in static fields,
 * and the sound option is kept as one record in the RMS store named options.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Final canvas owning one model and one menu; all drawing reads the screen size from the static
 * fields set in the constructor and in sizeChanged, not from getWidth or getHeight.
 */
public final class GameScreen extends GameCanvas {
	private Display display;
	/**
	 * Game board and state machine; its integer state is the switch key for paint, update,
	 * processInput and keyPressed.
	 */
	private PuzzleGame model;
	private GameMenu menu;
	private ConfigParameters configParameters;
	/**
	 * Strings are looked up by numeric id in the configured language; the ids used here run from 1
	 * to 20.
	 */
	private StringTable localizer;

	/**
	 * Drawn at the top of the menu, list and text screens; its height sets where those screens
	 * start their content and feeds the visibleRows calculation.
	 */
	private Image logo;
	private Image cursor;
	
	private Image arrowUp;
	private Image arrowDown;
	
	/**
	 * Reused for each image load in the constructor.
	 */
	private InputStream stream;
	
	/**
	 * When false, the main menu shows a hi-score line and the ad command is added and removed with
	 * the menu commands.
	 */
	private boolean adFree;
	
	/**
	 * Ten entries, filled with a default name and score 0 in the constructor; setScores copies
	 * into these same objects rather than replacing them.
	 */
	private Highscore[] scores;
	/**
	 * Widest menu label drawn so far; it only grows, so once every item has been painted the
	 * highlight bar and tap area have one width for all items.
	 */
	private static int maxLabelWidth = 0;
		
	private static int spareCounter = 0; 
    /**
     * Character offset into an over-long menu label; one offset is shared by every label that
     * needs scrolling.
     */
    private static int textScroll = 0;
    /**
     * Counts paints of over-long labels; once it passes 100 the label offset advances by one shown
     * chunk and the count restarts.
     */
    private static int textFrame = 0;
    
	/**
	 * Key bits from the previous poll in processInput; states compare against it so a held key
	 * acts once. It starts at -1 so the first poll is not taken as unchanged.
	 */
	private static int lastKeyStates = -1;
	private static int screenHeight;
	private static int screenWidth;

	/**
	 * How many bold medium "O" characters fit in the screen width minus 10; 0 means not yet
	 * measured, and the first main menu paint measures it. wrapText uses it as its line length.
	 */
	private static int charsPerLine = 0;
	/**
	 * Rows produced by wrapText for the text screen, sized 50 in the constructor; only the first
	 * lineCount entries are current.
	 */
	private static String[] lines;
	private static int lineCount = 0;
	/**
	 * Text rows that fit below the logo and title bar; 4 until recomputed from screen height, logo
	 * height and font height plus 2 pixels spacing.
	 */
	private static int visibleRows = 4;
	/**
	 * Index of the first list or text row shown; reset to 0 whenever new content is loaded.
	 */
	private static int scrollOffset = 0;
	
	/**
	 * Heading shown in the title bar of the text screen; set before each switch to state 8.
	 */
	private String title;
	
	/**
	 * 1 means on and 0 off, so the menu toggles it with 1 - soundEnabled; persisted as that single
	 * digit in record 1 of the options store.
	 */
	private static int soundEnabled = 1;
	
	/**
	 * True only after setLink received a non-empty label and URL; then menu item 2 leads to state
	 * 20 instead of 10.
	 */
	private static boolean hasLink = false;
	private static String linkLabel = "";
	private static String linkUrl = "";
	
	/**
	 * Shown on the main menu only when adFree is false.
	 */
	private int hiScore = 100;
	
	/**
	 * Last key code from keyPressed; the next getKeyStates call maps it to a direction or fire bit
	 * and resets it to -1.
	 */
	private int pendingKey = -1;
	/**
	 * Resource name passed to SoundPlayer for menu moves and selections.
	 */
	private String menuSound = "menu.wav";
	
	// Pointer properties
	private int pointerX = 0;
	/**
	 * With pointerX, the last pointer position in canvas coordinates, read by the draw methods for
	 * their hit tests.
	 */
	private int pointerY = 0;
	/**
	 * True between press and release; while true, each paint moves the menu selection or board
	 * cursor to whatever is under the pointer.
	 */
	private boolean pointerDown = false;
	/**
	 * Set on release and cleared when a tap is consumed: by a hit in drawMainMenu or drawBoard, by
	 * update in state 4, or by keyPressed in its direct states. A tap that hits nothing stays set
	 * until then.
	 */
	private boolean pointerTapped = false;

	/**
	 * True only around the processInput calls made for taps and for keys handled in keyPressed;
	 * the state blocks that test it skip their unchanged-keys return and treat it as fire.
	 */
	private boolean simulatedPress = false;
	
	/**
	 * These commands are attached and detached by the show and hide methods; addCommand and
	 * removeCommand on a Displayable throw on null, so each must be assigned before those methods
	 * run.
	 */
	public Command backCommand;
	public Command restartCommand;
	public Command continueCommand;
	public Command quitCommand;
	public Command playCommand;
	public Command yesCommand;
	public Command startCommand;
	public Command helpCommand;
	public Command scoresCommand;
	public Command optionsCommand;
	public Command adCommand;
	public Command okCommand;
	public Command mainMenuCommand;
	public Command exitCommand;

	public GameScreen(Display display) {
		// false keeps key events delivered, so keyPressed is called for number keys as well as the
		// polled getKeyStates bits.
		super(false);
		
		// Load texts
		configParameters = new ConfigParameters();
		// Configuration is read first because the string table needs its language value.
		localizer = new StringTable("canvas", configParameters.get("language"));
		// Starts ad-free; setAdFree only ever sets true again.
		adFree = true;
		
		logo = null;
		cursor = null;
		arrowUp = null;
		arrowDown = null;
		stream = null;
		scores = new Highscore[10];
		
		// Create text line buffer
		lines = new String[50];
		// Default heading for the text screen until a show method replaces it.
		title = localizer.getString(1);

		// Size screen accordingly
		GameScreen.screenHeight = this.getHeight();
		GameScreen.screenWidth = this.getWidth();
		
		this.display = display;
		
		// State 1 is the main menu, which paint and update handle; delay 0 until play starts.
		model = new PuzzleGame();
		model.setState(1);
		model.setDelay(0);
		menu = new GameMenu();

		// Must run after the menu exists, because it calls updateSoundMenu, which rewrites menu
		// item 4.
		loadSettings();
		
		// Load images
		try {
			// Each image loads in its own try, so a failure leaves only that image null; the
			// stream is closed only when createImage succeeded.
			stream = this.getClass().getResourceAsStream("/wapfrog.png");
			logo = Image.createImage(stream); 			
			stream.close();
        } catch (IOException e) {}
		
		try {
			stream = this.getClass().getResourceAsStream("/cursor.png");
			cursor = Image.createImage(stream); 			
			stream.close();
        } catch (IOException e) {}

		try {
			stream = this.getClass().getResourceAsStream("/arrow_up.png");
			arrowUp = Image.createImage(stream); 			
			stream.close();
        } catch (IOException e) {}

		try {
			stream = this.getClass().getResourceAsStream("/arrow_down.png");
			arrowDown = Image.createImage(stream); 			
			stream.close();
        } catch (IOException e) {}
        
        // Create default score list
		for (int counter = 0; counter < 10; counter++) {
			try {
				scores[counter] = new Highscore();
				scores[counter].setHighscore(localizer.getString(2), 0);
			} catch (Exception e) {}
		}
  }
    
    
	/**
	 * Show game screen.
	 */ 
	final void show() {
		// Makes this canvas current and requests a first paint.
		display.setCurrent(this);
		repaint();
	}
	
	
	/**
	 * @see GameCanvas#sizeChanged
	 */ 
	protected final void sizeChanged(int width, int height) {
		// Stores the new size and recomputes visibleRows from the default font; e.g. height 320,
		// logo 80, font 16 gives (320-80)/18-1 = 12 rows.
		GameScreen.screenHeight = height;
		GameScreen.screenWidth = width;

		// Calculate how many rows of text are visible
		Font textFont = this.getGraphics().getFont();
		int fontHeight = textFont.getHeight();		
		visibleRows = (GameScreen.screenHeight-this.logo.getHeight())/(fontHeight+2)-1;
	}
	
	
	/**
	 * @see Canvas#paint
	 */ 
	public final void paint(Graphics g) {
		// Set clipping to the whole screen
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	
		// States 6 and 7 both show the score list (7 adds a name prompt), 8 the text screen, 1 the
		// main menu; every other state draws the board.
		switch (this.model.getState()) {
			case 1:
				drawMainMenu(g);
				break;
			case 6:
				drawScoreList(g);
				break;
			case 7:
				drawScoreList(g);
				break;
			case 8:
				drawTextScreen(g);
				break;
			default:	
				drawBoard(g);
				break;
		}
	}
	
	
	/**
	 * Draw main menu.
	 */
	private void drawMainMenu(Graphics g) {
	
		// Store displayed text in temporary string
		String text;
	
		// Everything is laid out from the origin with the full screen size set in the constructor
		// or sizeChanged.
		int width = GameScreen.screenWidth;
		int height = GameScreen.screenHeight;
		
		Font textFont = g.getFont();
		int fontHeight = textFont.getHeight();
		
		// Measured once: appends "O" until the string is wider than screen width minus 10. E.g. 10
		// px per letter on a 240 px screen: 24 letters give 240 > 230, so charsPerLine = 23. If 79
		// letters still fit, it stays 0 and is measured again on the next paint.
		if (charsPerLine == 0) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			textFont = g.getFont();
			String letters = "";
			int charWidth = 0;
			for (int letterCount = 1; letterCount < 80; letterCount++) {
				letters = letters + "O";
				charWidth = textFont.stringWidth(letters); 
				if (charWidth > GameScreen.screenWidth-10) {
					charsPerLine = letterCount-1;
					break;
				}
			}
			// Calculate how many rows of text are visible
			visibleRows = (GameScreen.screenHeight-this.logo.getHeight())/(fontHeight+2)-1;
		}
		
		final int x = 0;
		final int y = 0;
		
		g.setColor(0);
		g.fillRect(x, y, width, height);
		
		// Logo centred horizontally at the top; anchor 0 places its top-left corner at that point.
		g.drawImage(logo, x+width/2-this.logo.getWidth()/2, y, 0);

		// String 19, the hi-score and string 20 on one line just under the top, on a black backing
		// as wide as the text.
		if (!adFree) {
			text = localizer.getString(19)+", "+this.hiScore+" "+localizer.getString(20);
			int scoreWidth = textFont.stringWidth(text);
			g.setColor(0);
			g.fillRect(x+width/2-scoreWidth/2, y+fontHeight, scoreWidth, fontHeight);
			g.setColor(0xffffff);
			g.drawString(text, x+width/2-scoreWidth/2, y+fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		
		// The menu block first sits so its last row ends at the bottom; if that leaves a gap below
		// the logo, the gap is halved twice. E.g. height 320, 7 items at 18 px, logo 80: top 194,
		// then 137, then 109.
		int top = y+height-(fontHeight+2)*menu.getCount();
		if (top > this.logo.getHeight()) top = top-(top-this.logo.getHeight())/2; 
		if (top > this.logo.getHeight()) top = top-(top-this.logo.getHeight())/2; 

		// Draw menu items
		for (int counter = 0; counter < menu.getCount(); counter++) {
			// Each item is one row of fontHeight + 2 pixels below top; the row index drives both
			// drawing and hit tests.
			text = menu.getItem(counter);
			
			// If menu text is longer than desired for one screen line...
			if (text.length() > charsPerLine) {
			
				// If text scroll point is past end of active text string, reset
				if (textScroll >= text.length()) {
					textScroll = 0;
				}

				// Display substring			
				try {
					// Takes a window of charsPerLine characters from textScroll and cuts it back
					// to its last space so words are not split; a tail shorter than the window is
					// taken whole. E.g. window 10 on "Play a new game now" at offset 0: "Play a
					// new" becomes "Play a".
					if (text.length() >= (textScroll + charsPerLine)) {
						text = text.substring(textScroll, textScroll+charsPerLine);
						if (text.lastIndexOf(' ') > 0) {
							text = text.substring(0, text.lastIndexOf(' '));
						}
					} else {
						text = text.substring(textScroll, text.length());
					}

				} catch (Exception e) {
					System.out.println("Exception (ad text length; "+textScroll+", "+(textScroll + charsPerLine - 1)+", "+text.length()+"); "+e.toString());
				}
				
				// After 101 paints the offset moves forward by the length just shown, so the next
				// window begins right after it; once past the end, the offset check above restarts
				// at 0.
				textFrame++;
				
				if (textFrame > 100) {
					textScroll += text.length();
					textFrame = 0;
				}
			}
		
			// Font is set per item because the hit tests and highlight use the bold medium width
			// of this label.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			int labelWidth = g.getFont().stringWidth(text);
			// The highlight is sized from the widest label seen, so it does not change width as
			// the selection moves.
			maxLabelWidth = (maxLabelWidth < labelWidth) ? labelWidth : maxLabelWidth;
			int labelX = x+width/2-labelWidth/2;
			
			// Selected item gets a green bar 5 px wider on each side than maxLabelWidth and white
			// text; others are light grey.
			if (menu.getSelected() == counter) {
				g.setColor(0x7aaf24);
				g.fillRect(x+width/2-maxLabelWidth/2-5, top+counter*(fontHeight+2), maxLabelWidth+10, fontHeight);
				g.setColor(0xffffff);
			} else {
				g.setColor(0xdddddd);
			}
		
			// If pointer has been pressed, check if menu position should be changed
			if (pointerDown) {
				if (pointerX >= x+width/2-maxLabelWidth/2-5 && pointerX <= x+width/2-maxLabelWidth/2-5+maxLabelWidth+10 && 
					pointerY >= top+counter*(fontHeight+2) && pointerY <=top+counter*(fontHeight+2)+fontHeight) {
					menu.setSelected(counter);
				}
			}
			
			// A tap inside an item's bar selects it and activates it through processInput with
			// simulatedPress, so it acts as fire; pointerTapped is cleared first so later rows in
			// this loop do not fire again.
			if (pointerTapped) {
				if (pointerX >= x+width/2-maxLabelWidth/2-5 && pointerX <= x+width/2-maxLabelWidth/2-5+maxLabelWidth+10 && 
					pointerY >= top+counter*(fontHeight+2) && pointerY <=top+counter*(fontHeight+2)+fontHeight) {
					menu.setSelected(counter);
					
					simulatedPress = true;
					pointerTapped = false;
					processInput();
					simulatedPress = false;
				}
			}
			
			g.drawString(text, labelX, top+counter*(fontHeight+2), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	/**
	 * Draw game board.
	 */
	private void drawBoard(Graphics g) {
		int width = GameScreen.screenWidth;
		int height = GameScreen.screenHeight;
		
		// Grid size comes from static PuzzleGame methods, so it does not depend on this model
		// instance.
		int gridWidth = PuzzleGame.getWidth();
		int gridHeight = PuzzleGame.getHeight();
	
        final int x = 0;
        final int y = 0;
		
		Font textFont = g.getFont();
		int fontHeight = textFont.getHeight();
		// Score line uses string 3 followed by the current score.
		String text = localizer.getString(3)+" "+this.model.getScore(); 

		int chainLength = this.model.getChainLength();
		
		// Adds the chain bonus n*(n-1) when it exceeds 1; e.g. chain 3 shows "( + 6 )", chain 2
		// shows "( + 2 )", chains 0 and 1 show nothing.
		if ((chainLength * (chainLength-1)) > 1) {
			text = text+" ( + "+(chainLength * (chainLength-1))+" )";
		}
		
		int cellSize;
		
		// Determine cell size
		if (width/gridWidth > (height-fontHeight)/gridHeight) {
			cellSize = (height-fontHeight)/gridHeight;
		} else {
			cellSize = width/gridWidth;
		}
		
		// Centres the grid horizontally; the leftover width is split evenly, with integer division
		// dropping any odd pixel.
		int left = (width - cellSize * gridWidth)/2;
		
		// Clean background
		g.setColor(0);
		g.fillRect(x, y, width, height);
		
		g.setColor(0xffffff);
		// White board background under the score line; empty cells are drawn white on top of it.
		g.fillRect(x+left, y+fontHeight, cellSize*gridWidth, cellSize*gridHeight);
		
		int textWidth = textFont.stringWidth(text);
		int textStart = 0;
			
		g.setColor(0xffffff);
		g.setFont(textFont);
        g.drawString(text, x+left, y, Graphics.TOP | Graphics.LEFT);

		// If pointer has been pressed, move cursor to the touched cell
		if (pointerDown) {
			// The cell under the pointer is found by integer division of the offset by the cell
			// size. The right and bottom edges are exclusive, so a touch is always on a cell.
			if (pointerX >= x+left && pointerX < x+left + cellSize*gridWidth && 
				pointerY >= y+fontHeight && pointerY <y+fontHeight + cellSize*gridHeight) {
				this.model.setCursorX((pointerX - (x+left))/cellSize);
				this.model.setCursorY((pointerY - (y+fontHeight))/cellSize);
			}
		}
			
		// A tap on a cell moves the cursor there and then acts as fire through processInput, which
		// in state 2 sends input code 10 to the model.
		if (pointerTapped) {
			if (pointerX >= x+left && pointerX < x+left + cellSize*gridWidth && 
				pointerY >= y+fontHeight && pointerY < y+fontHeight + cellSize*gridHeight) {
				this.model.setCursorX((pointerX - (x+left))/cellSize);
				this.model.setCursorY((pointerY - (y+fontHeight))/cellSize);
					
				simulatedPress = true;
				pointerTapped = false;
				processInput();
				simulatedPress = false;
			}
		}		
		
		for (int counterX = 0; counterX < gridWidth; counterX++) {
			for (int counterY = 0; counterY < gridHeight; counterY++) {
				// Cell value picks the colour: -1 is white, 0 to 9 each map to a fixed colour, any
				// other value is black.
				switch (this.model.getCell(counterX, counterY)) {
					case -1:
						g.setColor(0xffffff);
						break;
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
					case 8:
						g.setColor(0);
						break;
					case 9:
						g.setColor(0xff0000);
						break;
					default:
						g.setColor(0);
						break;
				}
		        // Each cell is a rounded square inset 1 px: four circles of diameter
		        // (cellSize-2)/3 at the corners plus two rectangles inset by a sixth. E.g.
		        // cellSize 24: diameter 7, far circles offset 14, rectangles inset 3 and 16 px
		        // long.
		        g.fillArc(x+left+counterX*cellSize+1, y+counterY*cellSize+fontHeight+1, (cellSize-2)/3, (cellSize-2)/3, 0, 360);
		        g.fillArc(x+left+counterX*cellSize+1+2*(cellSize-2)/3, y+counterY*cellSize+fontHeight+1, (cellSize-2)/3, (cellSize-2)/3, 0, 360);
		        g.fillArc(x+left+counterX*cellSize+1+2*(cellSize-2)/3, y+counterY*cellSize+fontHeight+1+2*(cellSize-2)/3, (cellSize-2)/3, (cellSize-2)/3, 0, 360);
		        g.fillArc(x+left+counterX*cellSize+1, y+counterY*cellSize+fontHeight+1+2*(cellSize-2)/3, (cellSize-2)/3, (cellSize-2)/3, 0, 360);
		        g.fillRect(x+left+counterX*cellSize+1+(cellSize-2)/6, y+counterY*cellSize+fontHeight+1, cellSize-2-2*(cellSize-2)/6, cellSize-2);
		        g.fillRect(x+left+counterX*cellSize+1, y+counterY*cellSize+fontHeight+1+(cellSize-2)/6, cellSize-2, cellSize-2-2*(cellSize-2)/6);
		        
		        if (this.model.getCell(counterX, counterY) != -1) {
		        	g.setColor(0);
		        }
			}
		}
		
		g.setColor(0);
		// Black outline around the whole grid, drawn after the cells.
		g.drawRect(x+left, y+fontHeight, gridWidth*cellSize, gridHeight*cellSize);
		// The cursor image's top-left corner is placed at the centre of the model's cursor cell.
		g.drawImage(this.cursor, x+left+this.model.getCursorX()*cellSize+cellSize/2, y+this.model.getCursorY()*cellSize+cellSize/2+fontHeight, 0);
		
		// While the model reports its first tick, the logo and a four-line banner are drawn
		// centred over the board; the banner width comes from the last line.
		if (this.model.isFirstTick()) { 
			// Draw logo
			g.drawImage(this.logo, x+width/2-this.logo.getWidth()/2, (height-fontHeight)/2-2-this.logo.getHeight(), 0);

			String puzzler = "gamestudio.example";
			int puzzlerWidth = textFont.stringWidth(puzzler);

			// Draw banner background and border
			g.setColor(0);
			// Three fills build the frame: black outer, white one pixel in, then yellow one pixel
			// narrower and shorter, leaving a white edge on the right and bottom.
			g.fillRect((width-puzzlerWidth-2)/2-2, (height-fontHeight)/2-2, puzzlerWidth+8, 4*fontHeight+4);
			g.setColor(0xffffff);
			g.fillRect((width-puzzlerWidth-2)/2-1, (height-fontHeight)/2-1, puzzlerWidth+6, 4*fontHeight+2);
			g.setColor(0xffff00);				
			g.fillRect((width-puzzlerWidth-2)/2-1, (height-fontHeight)/2-1, puzzlerWidth+5, 4*fontHeight+1);

			g.setColor(0);
			g.setFont(textFont);

			String prefix = "5uper";
			// First line is left-aligned to the banner, the second centred, the third
			// right-aligned, and the fourth spans the full width.
			g.drawString(prefix, (width-puzzlerWidth)/2, (height-fontHeight)/2, Graphics.TOP | Graphics.LEFT);

			prefix = "block";
			g.drawString(prefix, (width-textFont.stringWidth(prefix))/2, (height-fontHeight)/2+fontHeight, Graphics.TOP | Graphics.LEFT);

			prefix = "buster";
			g.drawString(prefix, (width+puzzlerWidth)/2-textFont.stringWidth(prefix), (height-fontHeight)/2+2*fontHeight, Graphics.TOP | Graphics.LEFT);

			g.drawString(puzzler, (width-puzzlerWidth)/2, (height-fontHeight)/2+3*fontHeight, Graphics.TOP | Graphics.LEFT);
		}

		// When the model is settled, the same banner is drawn plus a boxed string 4 at a quarter
		// of the height.
		if (this.model.isSettled()) { 
			// Draw logo
			g.drawImage(this.logo, x+width/2-this.logo.getWidth()/2, (height-fontHeight)/2-2-this.logo.getHeight(), 0);

			String puzzler = "gamestudio.example";
			int puzzlerWidth = textFont.stringWidth(puzzler);

			// Draw banner background and border
			g.setColor(0);
			g.fillRect((width-puzzlerWidth-2)/2-2, (height-fontHeight)/2-2, puzzlerWidth+8, 4*fontHeight+4);
			g.setColor(0xffffff);
			g.fillRect((width-puzzlerWidth-2)/2-1, (height-fontHeight)/2-1, puzzlerWidth+6, 4*fontHeight+2);
			g.setColor(0xffff00);				
			g.fillRect((width-puzzlerWidth-2)/2-1, (height-fontHeight)/2-1, puzzlerWidth+5, 4*fontHeight+1);

			g.setColor(0);
			g.setFont(textFont);

			String prefix = "5uper";
			g.drawString(prefix, (width-puzzlerWidth)/2, (height-fontHeight)/2, Graphics.TOP | Graphics.LEFT);

			prefix = "block";
			g.drawString(prefix, (width-textFont.stringWidth(prefix))/2, (height-fontHeight)/2+fontHeight, Graphics.TOP | Graphics.LEFT);

			prefix = "buster";
			g.drawString(prefix, (width+puzzlerWidth)/2-textFont.stringWidth(prefix), (height-fontHeight)/2+2*fontHeight, Graphics.TOP | Graphics.LEFT);

			g.drawString(puzzler, (width-puzzlerWidth)/2, (height-fontHeight)/2+3*fontHeight, Graphics.TOP | Graphics.LEFT);
		
			// The box is sized from string 4's width in the board's current font.
			text = localizer.getString(4);
			textWidth = textFont.stringWidth(text);

			g.setColor(0);
			// Black, then white one pixel smaller, then black one pixel smaller again, leaving a
			// thin white edge on the right and bottom.
			g.fillRect((width-textWidth-2)/2-2, (height-fontHeight)/4-2, textWidth+8, fontHeight+4);
			g.setColor(0xffffff);				
			g.fillRect((width-textWidth-2)/2-2, (height-fontHeight)/4-2, textWidth+7, fontHeight+3);
			g.setColor(0);
			g.fillRect((width-textWidth-2)/2-2, (height-fontHeight)/4-2, textWidth+6, fontHeight+2);
			g.setColor(0xffffff);

			g.setFont(textFont);
			g.drawString(text, (width-textWidth)/2, (height-fontHeight)/4, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	/**
	 * Draw list of scores.
	 */
	private void drawScoreList(Graphics g) {
		int width = GameScreen.screenWidth;
		int height = GameScreen.screenHeight;

		// Get fonts
		Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		int fontHeight = textFont.getHeight();
		
		// Reset font
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        final int x = 0;
        final int y = 0;
	
		// Clean background
		g.setColor(0);
		g.fillRect(x, y, width, height);
	
		// Draw logo
		g.drawImage(this.logo, x+width/2-this.logo.getWidth()/2, y, 0);
		
		// List panel starts directly under the logo.
		int top = y+this.logo.getHeight();
		
		// Reset font
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		
		// Draw background
		g.setColor(0x7aaf24);
		// Green panel covers the title row plus visibleRows + 1 list rows, plus one pixel.
		g.fillRect(0, top, GameScreen.screenWidth, 1+(this.visibleRows+2)*fontHeight);
		
		// Draw scroll-up arrow if scrolled down
		if (this.scrollOffset > 0) {
			g.drawImage(arrowUp, GameScreen.screenWidth-arrowUp.getWidth()-2, top+fontHeight+2, 0);
		}
		
		// Draw scroll-down arrow if more info below
		if (this.scrollOffset <= this.lineCount-this.visibleRows-2) {
			// E.g. 10 lines and 4 visible rows: the arrow shows while the offset is at most 4, the
			// last offset at which row 9 is still hidden.
			g.drawImage(arrowDown, GameScreen.screenWidth-arrowDown.getWidth()-2, top+fontHeight*(this.visibleRows+2)+2-arrowDown.getHeight(), 0);
		}			

		g.setColor(0);
		// Black title bar inset one pixel inside the green panel.
		g.fillRect(x+1, top+1, GameScreen.screenWidth-2, fontHeight+2);
		g.setColor(0xffffff);

		// Draw title of screen
		g.drawString(localizer.getString(5), x+5, top+2, Graphics.TOP | Graphics.LEFT);
		
		// One more row than visibleRows is drawn, and the loop is limited by lineCount. The score
		// list sets lineCount to 10 in showScoreList and showResetConfirm, to match the scores array.
		for (int counter = this.scrollOffset; counter < this.scrollOffset+this.visibleRows+1 && counter < this.lineCount; counter++) {
			// Each row has the 1-based rank, the name indented by the width of "10. " so names
			// line up for ranks 1 to 10, and the score right-aligned clear of the arrow column.
			String number = ""+(counter+1)+". ";
			String name = scores[counter].name;
			String suffix = " "+scores[counter].score;
			String message = name + "........." + suffix;

			g.setColor(0xffffff);

			int suffixWidth = textFont.stringWidth(suffix);

			// Table version
			g.drawString(number, x+5, top+1+(counter+1-this.scrollOffset)*fontHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString(name, x+5+textFont.stringWidth("10. "), top+1+(counter+1-this.scrollOffset)*fontHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString(suffix, x+width-suffixWidth-5-this.arrowUp.getWidth()-2, top+1+(counter+1-this.scrollOffset)*fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		
		// State 7 overlays a centred black box with string 6 above string 7; the box width follows
		// string 7.
		if (this.model.getState() == 7) {
			String enterName = localizer.getString(7);
			int enterWidth = textFont.stringWidth(enterName);

			g.setColor(0);
			// The box reaches one row and 5 px above the screen middle and one row and 5 px below
			// it.
			g.fillRect((x+width/2)-enterWidth/2-5, (y+height/2)-fontHeight-5, enterWidth+10, 2*fontHeight+10);

			g.setColor(0xffffff);
			g.drawString(enterName, x+width/2-enterWidth/2, y+height/2, Graphics.TOP | Graphics.LEFT);
			g.drawString(localizer.getString(6), x+width/2-enterWidth/2, y+height/2-fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	/**
	 * Draw text screen.
	 */
	private void drawTextScreen(Graphics g) {
		int width = GameScreen.screenWidth;
		int height = GameScreen.screenHeight;

        final int x = 0;
        final int y = 0;

		Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		int fontHeight = textFont.getHeight();
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

		// Clean background
		g.setColor(0);
		g.fillRect(x, y, width, height);
	
		// Draw logo
		g.drawImage(this.logo, x+width/2-this.logo.getWidth()/2, y, 0);
		
		int top = y+this.logo.getHeight();
		
		// Draw background
		g.setColor(0x7aaf24);
		// Same panel, arrows and title bar as the score list, so both screens share the
		// visibleRows and scrollOffset rules.
		g.fillRect(0, top, GameScreen.screenWidth, 1+(this.visibleRows+2)*fontHeight);
		
		// Draw scroll-up arrow if scrolled down
		if (this.scrollOffset > 0) {
			g.drawImage(arrowUp, GameScreen.screenWidth-arrowUp.getWidth()-2, top+fontHeight+2, 0);
		}
		
		// Draw scroll-down arrow if more info below
		if (this.scrollOffset <= this.lineCount-this.visibleRows-2) {
			g.drawImage(arrowDown, GameScreen.screenWidth-arrowDown.getWidth()-2, top+fontHeight*(this.visibleRows+2)+2-arrowDown.getHeight(), 0);
		}			

		g.setColor(0);
		g.fillRect(x+1, top+1, GameScreen.screenWidth-2, fontHeight+2);
		g.setColor(0xffffff);

		// Draw title of screen
		g.drawString(title, x+5, top+2, Graphics.TOP | Graphics.LEFT);
		
		// Draws lines from scrollOffset, at most visibleRows + 1 of them, stopping at lineCount.
		for (int counter = this.scrollOffset; counter < this.scrollOffset+this.visibleRows+1 && counter < this.lineCount; counter++) {
			g.drawString(this.lines[counter], x+5, top+1+(counter-this.scrollOffset+1)*fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	/**
	 * Update game state.
	 */
	public final void update() {
		
		// Play pending sound
		if (model.getSound() != "") {
			// A queued sound is played once and cleared from the model before any state handling.
			playSound(model.getSound());
			model.clearSound();			
		}

		// States 1, 2, 6 and 12 to 15 step the model and repaint; 4, 5, 7 and 8 only repaint; any
		// other state does neither.
		switch (this.model.getState()) {
			case 1:
				this.model.update();
				repaint();
				break;
			case 2:
				this.model.update();
				repaint();
				break;
			case 4:
				// On the splash state a pending tap is handled here as a fire press, since no draw
				// method hit-tests it.
				if (pointerTapped) {	
					pointerTapped = false;
					simulatedPress = true;
					processInput();
					simulatedPress = false;
				}
				repaint();
				break;
			case 5:
				repaint();
				break;
			case 6:
				this.model.update();
				repaint();
				break;
			case 7:
				repaint();
				break;
			case 8:
				repaint();
				break;
			case 12:
				this.model.update();
				repaint();
				break;
			case 13:
				this.model.update();
				repaint();
				break;
			case 14:
				this.model.update();
				repaint();
				break;
			case 15:
				this.model.update();
				repaint();
				break;
			default:
				break;
		}
	}

	
	/**
	 * Process user input.
	 */
	public final void processInput() {

		// Pass keys to the model
		if (this.model.getState() == 2) {
			// Each state block polls keys and returns from the whole method when the bits are
			// unchanged. Blocks are checked in order against the current state, so one that
			// changes state can let a later block run in the same call, e.g. menu item 5 sets
			// state 8 and the scroll block follows.
			int virtualKeys = this.getKeyStates();
			
			// If no key change, do nothing
			if (lastKeyStates == virtualKeys && !simulatedPress) {
				lastKeyStates = virtualKeys;
				return;
			}

			lastKeyStates = virtualKeys;

			// Directions map to model codes left 4, right 2, up 1, down 3 and fire 10; several set
			// bits send several codes in one call.
			if ((virtualKeys & GameCanvas.LEFT_PRESSED) != 0) {
				model.handleInput(4);
			}

			if ((virtualKeys & GameCanvas.RIGHT_PRESSED) != 0) {
				model.handleInput(2);
			}

			if ((virtualKeys & GameCanvas.UP_PRESSED) != 0) {
				model.handleInput(1);
			}

			if ((virtualKeys & GameCanvas.DOWN_PRESSED) != 0) {
				model.handleInput(3);
			}

			// A tap counts as fire even when no key bit is set.
			if ((virtualKeys & GameCanvas.FIRE_PRESSED) != 0 || simulatedPress) {
				model.handleInput(10);
			}
		}

		// State 12 only records the key bits, so a later change is seen as new.
		if (this.model.getState() == 12) {
			int virtualKeys = this.getKeyStates();

			// If no key change, do nothing
			if (lastKeyStates == virtualKeys && !simulatedPress) {
				lastKeyStates = virtualKeys;
				return;
			}

			lastKeyStates = virtualKeys;
		}

		if (this.model.getState() == 13) {
			int virtualKeys = this.getKeyStates();

			// If no key change, do nothing
			if (lastKeyStates == virtualKeys && !simulatedPress) {
				lastKeyStates = virtualKeys;
				return;
			}

			lastKeyStates = virtualKeys;

			// Fire or any directly handled key resets the model and returns to play state 2.
			if ((virtualKeys & GameCanvas.FIRE_PRESSED) != 0 || simulatedPress) {
				model.reset();
				setState(2);
			}
		}
	
		// Process input for main menu screen
		if (this.model.getState() == 1) {
		
			int virtualKeys = this.getKeyStates();
			
			// If no key pressed, do nothing
			if (lastKeyStates == virtualKeys && !simulatedPress) {
				lastKeyStates = virtualKeys;
				return;
			}

			lastKeyStates = virtualKeys;
			
			// Up and down move the selection, each with the menu sound.
			if ((virtualKeys & GameCanvas.UP_PRESSED) != 0) {
				playSound(menuSound);
				menu.menuUp();
			}

			if ((virtualKeys & GameCanvas.DOWN_PRESSED) != 0) {
				playSound(menuSound);
				menu.menuDown();
			}

			if ((virtualKeys & GameCanvas.FIRE_PRESSED) != 0 || simulatedPress) {
				playSound(menuSound);
				// Process menu items
				switch (menu.getSelected()) {
					case 0:
						hideMainMenu();
						model.setDelay(50);
						newGame();
						break;
					case 1:
						setState(9);
						break;
					case 2:
						if (hasLink) {
							setState(20);
						} else {
							setState(10);
						}
						break;
					case 3:
						showScoreList();
						break;
					case 4:
						// Flips between 1 and 0, then writes the new digit to the options store.
						soundEnabled = 1 - soundEnabled;
						// Save sound setting
						String toSave = ""+soundEnabled;
						
						try {
							RecordStore recordStore = RecordStore.openRecordStore("options", true);
							
							byte[] rec = toSave.getBytes();
							
							// RMS gives the first record of a store id 1, so an empty store gets a
							// new record and otherwise record 1 is overwritten.
							if (recordStore.getNumRecords() == 0) {
								recordStore.addRecord(rec, 0, rec.length);
							} else {
								recordStore.setRecord(1, rec, 0, rec.length);
							}
							// A store error is swallowed; the in-memory toggle and the menu label
							// still change.
							recordStore.closeRecordStore();
						} catch (RecordStoreException ex) {}
						
						updateSoundMenu();
						break;
					case 5: 
						hideMainMenu();
						// Switches to the text screen with string 8 as heading and string 9
						// wrapped into lines, then attaches that screen's commands.
						this.title = this.localizer.getString(8);					
						this.wrapText(this.localizer.getString(9));
						this.setState(8); 
						this.addCommand(playCommand);
						if (!this.adFree) {
							this.addCommand(adCommand);
						}
						addCommand(optionsCommand);
						addCommand(mainMenuCommand);
						addCommand(exitCommand);
						break;
					case 6:
						// State 3 with delay 0; nothing in processInput handles state 3.
						setState(3);
						model.setDelay(0);
						break;
					default:
						break;
				}
			}
		}

		// Hide splash screen and return to main menu
		if (this.model.getState() == 4) {
			// Leaving the splash has no unchanged-keys return, so a held fire acts on every call.
			final int virtualKeys = this.getKeyStates();
			lastKeyStates = virtualKeys;

			if ((virtualKeys & GameCanvas.FIRE_PRESSED) != 0 || simulatedPress) {
				model.setState(1);
				model.setDelay(50);
			}
		}
		
		// If scroll of text is required
		if (this.model.getState() == 8 || this.model.getState() == 6) {
			// Process input here
			int virtualKeys = getKeyStates();
			
			// If no key pressed, or same key as last, do nothing
			if (lastKeyStates == virtualKeys) {
				lastKeyStates = virtualKeys;
				return;
			}
			
			lastKeyStates = virtualKeys;
			
			// This block's unchanged-keys return does not look at simulatedPress. Up stops at
			// offset 0.
			if ((virtualKeys & GameCanvas.UP_PRESSED) != 0) {
				scrollOffset -= (scrollOffset>0)?(1):(0);
			}

			if ((virtualKeys & GameCanvas.DOWN_PRESSED) != 0) {
				// Down stops once the offset passes lineCount - visibleRows - 2; e.g. 10 lines and
				// 4 rows allow offsets 0 to 5, the last showing rows 5 to 9.
				scrollOffset += (scrollOffset<=lineCount-visibleRows-2)?(1):(0);
			}			
		}
			
		// Go back to main menu
		if (this.model.getState() == 13) {
			// Runs only when the earlier state 13 block neither returned nor started play; fire
			// here leads to the main menu.
			final int virtualKeys = this.getKeyStates();

			// If no key pressed, do nothing
			if (lastKeyStates == virtualKeys && !simulatedPress) {
				lastKeyStates = virtualKeys;
				return;
			}
			
			lastKeyStates = virtualKeys;
		
			if ((virtualKeys & GameCanvas.FIRE_PRESSED) != 0 || simulatedPress) {
				setState(1);
			}
		}
		
		// Fire or any directly handled key moves from state 5 to state 13.
		if (this.model.getState() == 5) {
			final int virtualKeys = this.getKeyStates();

			// If no key pressed, do nothing
			if (lastKeyStates == virtualKeys && !simulatedPress) {
				lastKeyStates = virtualKeys;
				return;
			}
			
			lastKeyStates = virtualKeys;
		
			if ((virtualKeys & GameCanvas.FIRE_PRESSED) != 0 || simulatedPress) {
				setState(13);
			}
		}		
	}
	
	
	/**
	 * Retrieve key states, mapping a pending number key to a direction or fire.
	 */
	public final int getKeyStates() {
		// If number key 2, 4, 5, 6 or 8 was pressed since the last call, only the matching up,
		// left, fire, right or down bit is returned in place of the hardware bits; any other key,
		// or none, returns the hardware bits.
		final int virtualKeys = super.getKeyStates();
		int mask;

		switch (pendingKey) {
			case GameCanvas.KEY_NUM2:
				mask = GameCanvas.UP_PRESSED;
				break;
			case GameCanvas.KEY_NUM4:
				mask = GameCanvas.LEFT_PRESSED;
				break;
			case GameCanvas.KEY_NUM5:
				mask = GameCanvas.FIRE_PRESSED;
				break;
			case GameCanvas.KEY_NUM6:
				mask = GameCanvas.RIGHT_PRESSED;
				break;
			case GameCanvas.KEY_NUM8:
				mask = GameCanvas.DOWN_PRESSED;
				break;
			default:
				mask = virtualKeys;
				break;
		}

		// Cleared on every call, so a number key affects exactly one poll.
		pendingKey = -1;

		return mask;
	}		
	
	
	/**
	 * Triggered when a key is pressed (must be directly handled).
	 * 
	 * @param	keyCode		Code of key pressed
	 */
	protected final void keyPressed(final int keyCode) {
		// Stored for the next getKeyStates call, which processInput makes below in the directly
		// handled states.
		pendingKey = keyCode;
		
		if (this.model.getState() == 2) {
			String keyName = getKeyName(keyCode).toUpperCase();
		}
		
		// Handle these screens directly on key press
		if (this.model.getState() == 12) {		
			// States 12, 13, 4 and 5 act on the key press itself with simulatedPress set, so any
			// key counts as fire there.
			pointerTapped = false;
			simulatedPress = true;
			processInput();
			simulatedPress = false;				
		}

		if (this.model.getState() == 13) {		
			pointerTapped = false;
			simulatedPress = true;
			processInput();
			simulatedPress = false;				
		}

		if (this.model.getState() == 4) {		
			pointerTapped = false;
			simulatedPress = true;
			processInput();
			simulatedPress = false;				
		}
		
		if (this.model.getState() == 5) {		
			pointerTapped = false;
			simulatedPress = true;
			processInput();
			simulatedPress = false;				
		}					
	}
	
	
	/**
	 * Return model delay.
	 */
	public final int getDelay() {
		// Delay value held by the model: 0 on the menu and 50 once play or the menu after the
		// splash starts.
		return this.model.getDelay();
	}
	
	
	/**
	 * Check if game is over.
	 */
	public final boolean isGameOver() {
		// Same settled flag that makes drawBoard show the end banner.
		return this.model.isSettled();
	}
		
	
	/**
	 * Return current score.
	 */
	public final int getScore() {
		return this.model.getScore();
	}
	
	
	/**
	 * Return current game state.
	 */
	public final int getState() {
		return this.model.getState();
	}
		
	
	/**
	 * Set new game state.
	 * 
	 * @param	newState		New state
	 */
	public final void setState(final int newState) {
		// Passes straight to the model; commands are not changed here.
		this.model.setState(newState);
	}
	
	
	/**
	 * Show main menu
	 */
	public final void showMainMenu() {
        // The menu items themselves are drawn by paint; only the soft commands are attached here.
        setState(1);

        addCommand(this.startCommand);
        if (!this.adFree) {
			addCommand(this.adCommand);
		}
	}
	
	
	
	/**
	 * Hide main menu
	 */
	public final void hideMainMenu() {
		removeCommand(this.startCommand);
		if (!this.adFree) {
			removeCommand(this.adCommand);
		}
	}
	
	
	/**
	 * Show score list
	 */
	public final void showScoreList() {
		// Initialize dialog
		
		hideMainMenu();
		// lineCount 10 matches the ten fixed score slots, so the row loop and scroll limits work
		// on ranks.
		setState(6);
		this.lineCount = 10;
		scrollOffset = 0;
		addCommand(this.continueCommand);
		addCommand(this.restartCommand);
		addCommand(this.backCommand);
		addCommand(this.mainMenuCommand);
		addCommand(this.exitCommand);
    }
	
	
	/**
	 * Hide score list
	 */
	public final void hideScoreList() {
		// Re-shows the main menu before removing the list commands.
		showMainMenu();
        removeCommand(continueCommand);
		removeCommand(restartCommand);
		removeCommand(backCommand);
		removeCommand(mainMenuCommand);
		removeCommand(exitCommand);
    }

	
	/**
	 * Show reset scores confirm
	 */
	public final void showResetConfirm() {
		// Initialize dialog
		
		hideMainMenu();
		// State 7 draws the score list with the name prompt overlay.
		setState(7);
		this.lineCount = 10;
		scrollOffset = 0;

		this.addCommand(this.yesCommand);
		this.addCommand(this.quitCommand);
    }
	
	
	/**
	 * Hide reset scores confirm
	 */
	public final void hideResetConfirm() {
		removeCommand(yesCommand);
		removeCommand(quitCommand);
	}
	
	
	/**
	 * Set scores to entered values
	 */
	public final void setScores(final Highscore[] newScores) {
		// Copies name and score of the first ten entries into the existing objects; newScores
		// needs at least ten non-null entries.
		for (int counter = 0; counter < 10; counter++) {
			scores[counter].name = newScores[counter].name;
			scores[counter].score = newScores[counter].score;
		}
	}
	
	
	/**
	 * Start a new game
	 */
	public final void newGame() {
        addCommand(helpCommand);
		addCommand(scoresCommand);
        
		model.setDelay(50);
		// Reset comes before startGame, after the delay is set to 50.
		model.reset();
		model.startGame();
    }
	

	/**
	 * Hide the in-game commands
	 */
	public final void hideGameCommands() {
		removeCommand(helpCommand);
		removeCommand(scoresCommand);
	}
	
	
	/**
	 * Hide play commands and show main menu
	 */
	public final void hidePlayCommands() {
		// showMainMenu runs first, setting state 1 and adding the start command, before the
		// play-screen commands are removed.
		showMainMenu();
        removeCommand(playCommand);
		if (!this.adFree) {
			removeCommand(this.adCommand);
		}
        
		removeCommand(adCommand);
		removeCommand(this.optionsCommand);
		removeCommand(mainMenuCommand);
        removeCommand(exitCommand);
	}	
	
	
	/**
	 * Show about game screen
	 */
	public final void showAbout() {
	
		// hidePlayCommands calls showMainMenu, which adds the start command, so hideMainMenu must
		// follow to take it off again.
		hidePlayCommands();
		hideMainMenu();
		// Initialize dialog
		this.title = this.localizer.getString(10);
		// The newlines force line breaks in wrapText, giving one line each for the game name,
		// version and credit.
		this.wrapText(this.configParameters.get("game")+"\nVersion "+this.configParameters.get("version")+"\nDeveloped by gamestudio.example");

		this.setState(8);
        this.addCommand(this.okCommand);
		this.addCommand(mainMenuCommand);
        addCommand(exitCommand);
    }
	
	
	/**
	 * Hide about game screen
	 */
	public final void hideAbout() {
		showMainMenu();
		removeCommand(okCommand);
		removeCommand(this.mainMenuCommand);
        removeCommand(exitCommand);
	}
	

	/**
	 * Show message
	 */
	public final void showMessage(String message) {
	
		// Only heading, lines and state change; commands on the canvas stay as they are.
		title = localizer.getString(12);					
		wrapText(message);
		setState(8);
	}	
	
	
	/**
	 * Wrap text to make it appropriate to display
	 */
	private static void wrapText(final String text) {
		// Breaks text into lines of about charsPerLine characters at the last space or newline
		// seen, dropping that character. E.g. "ab cd ef" with charsPerLine 4 gives "ab cd" and
		// "ef". It needs charsPerLine measured by a main menu paint first.
		int firstSpaceCut = 0;
		int lastSpaceCut = 0;
        int lineCounter = 0;
	
		for (int counterX = 0; counterX < text.length(); counterX++) {
            if (text.substring(counterX, counterX+1).equals(" ")) {
                lastSpaceCut = counterX;
            }
		
			// Write newlines too
			if (text.substring(counterX, counterX+1).equals("\n")) {
                lastSpaceCut = counterX;
			}

			// A line ends once it runs more than charsPerLine past its start, at a newline, or at
			// the last character.
			if (counterX-firstSpaceCut > GameScreen.charsPerLine || text.substring(counterX, counterX+1).equals("\n") || counterX == text.length()-1) {

				// Skip the newline character
				if (text.substring(counterX, counterX+1).equals("\n")) {
					// Steps past the newline; if that reaches the last character, the cut below
					// moves past it.
					counterX++;
				}
					
				if (counterX == text.length()-1) {
					lastSpaceCut = counterX+1;
				}
				
			    // The line runs from its start to the last cut; the next starts one past the cut,
			    // and scanning resumes there.
			    lines[lineCounter] = text.substring(firstSpaceCut, lastSpaceCut);
                firstSpaceCut = lastSpaceCut+1;
				lastSpaceCut = lastSpaceCut+1;
				counterX = lastSpaceCut;
                lineCounter++;
			}
			
			// Stop overflow
			if (lineCounter >= GameScreen.lines.length) {
				break;
			}
		}
		
		// Shared static results: the text screen reads lineCount rows starting at offset 0.
		GameScreen.lineCount = lineCounter;
		GameScreen.scrollOffset = 0;
	}
	
	
	/**
	 * Play sound file
	 */
	private void playSound(String file) {
		// If sound is not enabled, do nothing
		if (soundEnabled == 0) {
			return;
		}
		
		// Each sound runs a new SoundPlayer on its own thread; start returns at once.
		new Thread(new SoundPlayer(this, file)).start();
	}

	
	/**
	 * Load user preferences
	 */
	private void loadSettings() {
		RecordStore store = null;
		
		// If the record is missing, this writes a default of "1" and then calls itself again, only
		// when the default was written.
		try {
			// Opening without create throws when the store is missing, and a missing record 1
			// throws InvalidRecordIDException, a RecordStoreException; both land in the catch.
			store = RecordStore.openRecordStore("options", false);

			byte[] readRec = store.getRecord(1);
			store.closeRecordStore();
			String fetched = new String(readRec);
			
			// Parsed as an int; a non-numeric record raises NumberFormatException, which this
			// method does not catch.
			soundEnabled = Integer.parseInt(fetched); 
			
			// Relabels menu item 4 to match the stored value.
			updateSoundMenu();
			
		} catch (RecordStoreException ex) {
			// Create default options
			String toSave = "1";
			
			try {
				RecordStore recordStore = RecordStore.openRecordStore("options", true);
				
				byte[] rec = toSave.getBytes();
				
				// Same add-or-overwrite rule as the menu toggle, so the default becomes record 1.
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(rec, 0, rec.length);
				} else {
					recordStore.setRecord(1, rec, 0, rec.length);
				}
				recordStore.closeRecordStore();
			
				// Retry
				loadSettings();
			} catch (RecordStoreException rex) {}
		}
	}
	
	/**
	 * Item 4 shows string 13 when sound is on and string 14 when it is off.
	 */
	private void updateSoundMenu() {
		// Update menus accordingly to reflect option choice
		menu.setItem(4, (soundEnabled==1)?(localizer.getString(13)):(localizer.getString(14)));
	}
	
	
	/**
	 * Reset current game.
	 */
	public final void resetGame() {
		// Marks the model settled, so isGameOver returns true and the board shows the end banner.
		this.model.setSettled();
	}	
	
	
	/**
	 * Process pointer deviation - begins press
	 */
	public final void pointerPressed(int x, int y) {
		// Pointer callbacks only record state; drawMainMenu and drawBoard act on it during the
		// next paint.
		pointerX = x;
		pointerY = y;
		pointerDown = true;
	}
		
	
	/**
	 * Process pointer deviation - moves while down
	 */
	public final void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerDown = true;
	}
		
	
	/**
	 * Process pointer deviation - final
	 */
	public final void pointerReleased(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerDown = false;
		// A release is a tap; pointerDown is cleared so drags stop moving the selection.
		pointerTapped = true;
		simulatedPress = false;
	}
		
	
	/**
	 * Set ad-free state (always enables it).
	 * 
	 * @param	newAdFree		Requested ad-free state
	 */
	public final void setAdFree(final boolean newAdFree) {
		this.adFree = true;
	}
	
	/**
	 * Check ad-free state.
	 */
	public final boolean isAdFree() {
		return this.adFree;
	}
	
	
	/**
	 * Get normalized string for key.
	 */
	public final String localize(String key) {
		// Reads from configParameters, not from the string table.
		return configParameters.get(key);
	}
	
	
	/**
	 * Set hi-score.
	 */
	public final void setHiScore(final int hiScore) {
		// Shown on the main menu only while adFree is false.
		this.hiScore = hiScore;
	}
	
	
	/**
	 * Set advertisement link
	 */
	public final void setLink(final String label, final String url) {
		// hasLink is set first and cleared again if label or URL is empty; only a full pair
		// renames menu item 2. A null label or URL throws on equals.
		hasLink = true;
		linkLabel = label;
		linkUrl = url;
		
		if (!linkLabel.equals("") && !linkUrl.equals("")) {
			menu.setItem(2, linkLabel);
		} else {
			hasLink = false;
		}
	}
	
	
	/**
	 * Return advertisement link URL.
	 */
	public static String getLinkUrl() {
		// Returns the last stored URL, even when hasLink has been cleared.
		return linkUrl;
	}
}
