/*
 * A game MIDlet: it builds the localized commands, the forms and the game canvas, then handles
 * every command from the canvas and from both forms in commandAction. startApp asks an external
 * hook for a result: 0 runs old_con, which builds everything and loads the saved scores, and then
 * old_sa, which starts a GameThread over the canvas; 2 runs only old_sa. A ten-entry highscore
 * table lives in the highscore array and in record 1 of the "highScore" store as "name|score|"
 * pairs. readHighscore parses that record, insertHighscore sorts a new entry in and saves it, and
 * both pass the array to the canvas. A submission sets submitHighscoreFlag, and the game thread
 * polls that flag and the response through isSubmitHighscoreThreadOn and
 * getSubmitHighscoreThreadResult.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Registered as the CommandListener of the canvas and of both forms, so every command arrives in
 * commandAction.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    // Configuration parameters and StringTable
    private ConfigParameters configParameters;

    /**
     * Every label and title comes from rm.getString by integer id, so old_con builds rm before any
     * command, field or form.
     */
    private StringTable rm;

    // Commands
    private Command myExitCommand;
    /**
     * commandAction matches commands by object identity, and old_con copies these same instances
     * into the canvas, so these fields must not be replaced after setup.
     */
    private Command myPlayCommand;
    private Command myPauseCommand;
    private Command myQuitCommand;
    private Command myResumeCommand;
    private Command myAboutCommand;
    private Command myHighscoreSaveCommand;
    private Command myHighscoreSaveSubmitCommand;
    private Command myHighscoreResetCommand;
    private Command myHighscoreSubmitCommand;
    private Command myHighscoreOkCommand;
    private Command myCancelCommand;
    private Command myOkCommand;
    private Command myResetOkCommand;
    public Command myAboutOkCommand;
    public Command myAboutBrowseCommand;
    public Command myFBFanBrowseCommand;
    public Command myRegisterSubmitCommand;
    public Command myRegisterSaveCommand;
    public Command myRegisterMemberCommand;

    // General variables
    InputStream is = null;
    Image imageItem = null;
    /**
     * Filled by setUniqueID from the "uniqueid" store and appended to imei; it stays "" if that
     * store cannot be opened.
     */
    String uniqueid = "";
    /**
     * A semicolon-joined identity string built at the end of old_con and passed to each
     * submission.
     */
    String imei = null;
    /**
     * Cached copy of the stored e-mail, "" when none is stored; saveEmail updates it together with
     * the store.
     */
    String email = null;

    /**
     * True from submitHighscore until the game thread gets a non-empty response and calls
     * setSubmitHighscoreThreadOff.
     */
    private boolean submitHighscoreFlag = false;
    
    // Forms
    private Form optionForm;
    private Form highscoreForm;
    private Form howToPlayForm;
    private Form aboutForm;
    private Form newHighscoreForm;
    private Form registerForm;
    private Form resetForm;

    private SubmitHighscoreThread submitHighscoreThread;

    // Text Fields
    private TextField textFieldName;
    private TextField textFieldEmail;
    private TextField textFieldNameReg;
    private TextField textFieldEmailReg;

    private String highscoreString;
    /**
     * Exactly ten entries, kept in descending score order by insertHighscore: index 0 is the best
     * and index 9 the lowest.
     */
    private Highscore highscore[];

    /**
     * Holds the finished game's score between setHighscoreForm and the save commands that insert
     * it.
     */
    private int currentScore = 0;

    MyGameCanvas myGameCanvas;
    GameThread myGameThread;
    Display myDisplay;
    
    /**
     * Shows Pause while the game runs; setPlayCommand below shows Resume while it is paused.
     */
    void setPauseCommand() {
        myGameCanvas.removeCommand(myResumeCommand);
        myGameCanvas.addCommand(myPauseCommand);
    }
    
    void setPlayCommand() {
        myGameCanvas.removeCommand(myPauseCommand);
        myGameCanvas.addCommand(myResumeCommand);
    }

/**
 * Builds a new GameThread on each call; go() then calls start(), because a fresh instance has not
 * started yet.
 */
public void old_sa() throws MIDletStateChangeException {
        myGameThread = new GameThread(myGameCanvas, this);
        myGameThread.go();
        myGameCanvas.start();
    }
    
/**
 * Reached both from the platform through destroyApp and from the game's own exit through
 * destroyApp2.
 */
public void old_da(boolean unconditional) throws MIDletStateChangeException {
        // Resets the game and pauses the loop before the references are dropped. After an exit
        // from the game's menu they are gone already, when the phone then destroys the MIDlet.
        if (myGameThread != null)
            myGameThread.requestStop();
        myGameThread = null;
        myGameCanvas = null;
        System.gc();                // Take out the garbage
    }
    

    /**
     * Called by the game thread once the canvas status reaches 3, and does the same
     * destroy-then-notify pair as the Exit command.
     */
    public void closeMidlet() {
        destroyApp2(false);
        notifyDestroyed2();
    }
    
    /**
     * Relies on old_sa having run, since myGameThread is set only there.
     */
    public void pauseApp() {
        myGameThread.pause();
    }
    
    // The CommandListener implementation
    public void commandAction(Command command, Displayable displayable) {
        // This chain handles the game and menu commands; the separate chain below handles the form
        // commands. Each command object matches one branch at most.
        if (command == myPlayCommand) {
            myGameCanvas.removeMenu();
            myGameCanvas.newGame();
        } else if (command == myPauseCommand) {             
            setPlayCommand();
            myGameThread.pause();
        } else if (command == myResumeCommand) { 
            setPauseCommand();
            myGameThread.go();
        } else if (command == myExitCommand) {
            destroyApp2(false);
            notifyDestroyed2();
        } else if (command == myQuitCommand) {
            // Only marks the game as over; the game thread sees isGameOver with status 2 and
            // decides between the name form and the menu.
            myGameThread.setGameOver();
        } else if (command == myHighscoreSubmitCommand) {
            submitHighscore();
        } else if (command == myHighscoreResetCommand) {
            myGameCanvas.removeHallOfFame();
            myGameCanvas.displayResetHighscore();
        } else if (command == myResetOkCommand) {
            // Order matters: the defaults are written to the store first, then read back into the
            // array and handed to the canvas before the hall of fame is shown again.
            resetHighscore();
            readHighscore();
            myGameCanvas.removeResetHighscore();
            myGameCanvas.displayHallOfFame();
        } else if (command == myCancelCommand) {
            myGameCanvas.removeResetHighscore();
            myGameCanvas.displayHallOfFame();
        } else if (command == myAboutCommand) {
            myGameCanvas.displayAbout();
        } else if (command == myAboutOkCommand) {
        	myGameCanvas.removeAbout();
        } else if (command == myAboutBrowseCommand) {
            try {
                // Opens the URL under the config key through the platform; an IOException is only
                // printed.
                this.platformRequest(this.configParameters.get("siteUrl"));
            } catch (IOException ex) {
                System.out.println(ex.toString());
            }
        } else if (command == myFBFanBrowseCommand) {
            try {
                this.platformRequest(this.configParameters.get("shareUrl"));
            } catch (IOException ex) {
                System.out.println(ex.toString());
            }
        }

        if (command == myHighscoreSaveCommand) {
            // A non-empty e-mail is saved whatever the name holds. The score is inserted only with
            // a name; an empty name keeps the form open and retitles it with string 26.
            if (!textFieldEmail.getString().equals("")) {
                saveEmail(textFieldEmail.getString());
            }
            if (!textFieldName.getString().equals("")) {
                insertHighscore(textFieldName.getString(), currentScore);
                myDisplay.setCurrent(myGameCanvas);
                myGameCanvas.displayHallOfFame();
            } else {
                newHighscoreForm.setTitle(rm.getString(26));
            }
        } else if (command == myRegisterMemberCommand) {
            myDisplay.setCurrent(registerForm);
        } else if (command == myHighscoreSaveSubmitCommand) {
            if (!textFieldEmail.getString().equals("")) {
                saveEmail(textFieldEmail.getString());
            }
            if (!textFieldName.getString().equals("")) {
                insertHighscore(textFieldName.getString(), currentScore);
                myDisplay.setCurrent(myGameCanvas);
                submitHighscore();
            } else {
                newHighscoreForm.setTitle(rm.getString(26));
            }
        } else if (command == myRegisterSaveCommand) {
            // Both register commands need an e-mail; without one the form stays and is retitled
            // with string 27.
            if (!textFieldEmailReg.getString().equals("")) {
                saveEmail(textFieldEmailReg.getString());
                myDisplay.setCurrent(myGameCanvas);
            } else {
                registerForm.setTitle(rm.getString(27));
            }
        } else if (command == myRegisterSubmitCommand) {
            if (!textFieldEmailReg.getString().equals("")) {
                saveEmail(textFieldEmailReg.getString());
                myDisplay.setCurrent(myGameCanvas);
                submitHighscore();
            } else {
                registerForm.setTitle(rm.getString(27));
            }
        } else if (command == myOkCommand) {
            myGameCanvas.removeHelp();
        } else if (command == myHighscoreOkCommand) {
            myGameCanvas.removeHallOfFame();
        } 
    }

    /**
     * Returns its argument unchanged; the parameter shadows the field, so no state changes.
     */
    public Form setHighscoreForm(Form highscoreForm) {
        return highscoreForm;
    }

    // Set the highscore to the RMS
    public void setHighScore(int score) {
        // Writes a bare number into record 1, e.g. score 420 stores "420", in the same store and
        // record that saveHighscore fills with the pipe list.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("highScore", true);
            String data = "" + score;
            byte[] rec = data.getBytes();
            // RMS record ids start at 1, so the first add creates record 1 and later calls
            // overwrite it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(rec, 0, rec.length);
            } else {
                rs.setRecord(1, rec, 0, rec.length);
            }
        } catch (RecordStoreException e) {
        }
    }

    // Get the highscore from the RMS
    public int getHighScore() {
        // Parses record 1 as an integer; a RecordStoreException, including a missing store since
        // create is false, yields 0.
        int score = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("highScore", false);
            byte[] data = rs.getRecord(1);
            String record = new String(data);
            score = Integer.parseInt(record);
        } catch (RecordStoreException e) {
            score = 0;
        }
        return score;
    }

    // Save the highscore text file to RMS
    public void saveHighscore() {
        int i = 0;
        highscoreString = "";
        
        // Needs all ten entries non-null. Example: Ann 50 and Bob 30 at the top give
        // "Ann|50|Bob|30|", followed by eight more pairs.
        while (i < 10) {
           highscoreString = highscoreString + highscore[i].getName() + "|" + highscore[i].getScore() + "|";
           i++;
        }

        // Write the highscore record to RMS
	RecordStore rs = null;
        try {
                rs = RecordStore.openRecordStore("highScore",true);
                byte [] rec = highscoreString.getBytes();
		if(rs.getNumRecords() == 0)
			rs.addRecord(rec,0,rec.length);
		else
			rs.setRecord(1,rec,0,rec.length);
		rs.closeRecordStore();
	} catch (RecordStoreException e){}
    }

    // Reset the highscore
    public void resetHighscore() {

        RecordStore rs = null;

	try {
		// Opens or creates the store and writes ten default pairs: string 25 as the name, score 0,
		// in the same format that saveHighscore writes.
		rs = RecordStore.openRecordStore("highScore",true);

		// Create a list of default highscores
                highscoreString = rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|" + rm.getString(25) + "|0|";

        	byte [] rec = highscoreString.getBytes();
		if (rs.getNumRecords() == 0) {
			rs.addRecord(rec,0,rec.length);
                }
		else {
			rs.setRecord(1,rec,0,rec.length);
                }
		rs.closeRecordStore();
	} catch (RecordStoreException e) {
        }

   }

    // Read the highscore text file from RMS
    public void readHighscore() {
   
	// This local shadows the highscoreString field, so reading leaves the field untouched.
	String highscoreString = "";
        RecordStore rs = null;
        int i = 0;
	int score = 0;
	String name = "";
	int index = 0;
	int index2 = 0;

	try {
		// With create false, a store that does not exist yet throws, so the first run falls
		// through to resetHighscore.
		rs = RecordStore.openRecordStore("highScore", false);
		byte [] data = rs.getRecord(1);
		rs.closeRecordStore();
		highscoreString = new String(data);

		try {
			// Trace for "Ann|50|...": the pipe at 3 gives the name "Ann" and index 4; the pipe at
			// 6 gives the score "50" and index 7. A missing pipe makes substring throw, and a bad
			// number throws NumberFormatException. Either way the stored defaults are rewritten,
			// while the array keeps the entries already parsed.
			for (i = 0; i < 10; i++) {
				index2 = highscoreString.indexOf('|',index);
				name = highscoreString.substring(index,index2);
				index = index2+1;
				index2 = highscoreString.indexOf('|',index);
				score = Integer.parseInt(highscoreString.substring(index,index2));
				index = index2+1;
                                highscore[i].setHighscore(name,score);
			}
		} catch (Exception ex) {
			resetHighscore();
		}
        } catch (RecordStoreException e) {
		resetHighscore();
	}
        // Runs on every path, so the canvas gets the array even after a reset.
        myGameCanvas.setHighscore(highscore);
    }

    public int getMinimumHighscore() {
        // The lowest entry, because the table is kept descending; GameThread opens the name form
        // only for a score strictly above it.
        return highscore[9].getScore();
    }

    // Insert the current score into the highscore list
    public void insertHighscore(String name,int score) {
        int i = 0;
        // Doesn't allow the use of the pipe symbol in the name
        name = name.replace('|','-');
        if(name.length() > 20) {
            name = name.substring(0,20);
        }
        // Insert the score into the right position in the highscore list
        highscore[9].setHighscore(name,score);
        // Bubbles the new entry up while it beats the one above. Example:
        // 90,50,40,30,20,10,5,5,5,5 plus 45 gives 90,50,45,40,30,20,10,5,5,5. A tie stops the
        // loop, so the new entry lands below the equal scores.
        for (i=9;(i >= 1) && (highscore[i].getScore() > highscore[i-1].getScore());i--) {
            highscore[i].setHighscore(highscore[i-1].getName(),highscore[i-1].getScore());
            highscore[i-1].setHighscore(name,score);
        }
        saveHighscore();

        // Write the new list of highscores to the canvas
        myGameCanvas.setHighscore(highscore);
    }

    /**
     * Keeps the score for the later insert and shows the name form, titled with string 28 and the
     * score.
     */
    public void setHighscoreForm(int score) {
        currentScore = score;
        newHighscoreForm.setTitle(rm.getString(28) + " " + score);
        myDisplay.setCurrent(newHighscoreForm);
    }


    public void submitHighscore() {
        // Passes the identity string, the top entry's name and score as text, and the cached
        // e-mail; the flag lets the game thread poll for the response.
        submitHighscoreThread = new SubmitHighscoreThread(myDisplay,imei,highscore[0].getName(),"" + highscore[0].getScore(),this.email);
        submitHighscoreFlag = true;
    }

    public void setUniqueID() {
        RecordStore rs = null;

	try {
		rs = RecordStore.openRecordStore("uniqueid", true);
		// On the first run the id is "uid" plus the current millisecond time; later runs reuse the
		// stored id.
		String uid = "uid" + System.currentTimeMillis();
                byte [] rec = uid.getBytes();
		if (rs.getNumRecords() == 0) {
			rs.addRecord(rec,0,rec.length);
                        this.uniqueid = uid;
                } else {
			this.uniqueid = new String(rs.getRecord(1));
                }
		rs.closeRecordStore();
	} catch (RecordStoreException e) {
	}

    }

    public boolean isSubmitHighscoreThreadOn() {
        return submitHighscoreFlag;
    }

    public void setSubmitHighscoreThreadOff() {
        this.submitHighscoreFlag = false;
    }
    public String getSubmitHighscoreThreadResult() {
        // Returns "" while no submission is flagged; the game thread treats a result of "" as no
        // result yet.
        if (this.submitHighscoreFlag) {
             return submitHighscoreThread.getResponse();
        } else {
            return "";
        }
    }

    public void showMsg(String msg) {
        // Shows a text box titled with string 29, holding up to 1024 characters with no input
        // constraint.
        TextBox t = new TextBox(rm.getString(29), msg, 1024, 0);
        myDisplay.setCurrent(t);
    }

    public void browseWapfrog() {
        try {
            this.platformRequest(this.configParameters.get("siteUrl"));
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
    }

    // Get the saved email from the RMS
    public String getEmail() {
        String email;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("email", false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            // RMS returns null for a record with no data, so an empty record and a missing store
            // both give "".
            if (data == null) {
                return "";
            } else {
                email = new String(data);
            }
        } catch (RecordStoreException e) {
            return "";
        }
        return email;
    }

    public void saveEmail(String email) {
        // The field changes first, so the cached e-mail is updated even if the store write fails.
        this.email = email;
        RecordStore rs = null;
        try {
                rs = RecordStore.openRecordStore("email",true);
                byte [] rec = email.getBytes();
		if(rs.getNumRecords() == 0) {
			rs.addRecord(rec,0,rec.length);
                } else {
			rs.setRecord(1,rec,0,rec.length);
                }
		rs.closeRecordStore();
	} catch (RecordStoreException e){}
    }
    
    /**
     * The order is required: config and rm come first, the e-mail is read before the text fields
     * so they can be prefilled, and the canvas and the array exist before readHighscore, which
     * calls myGameCanvas.setHighscore. setUniqueID runs before imei is built so the id can be
     * appended.
     */
    public void old_con() {
        configParameters = new ConfigParameters();
        rm = new StringTable("midlet", configParameters.get("language"));

        // Create Commands
        myExitCommand = new Command(rm.getString(1), Command.EXIT, 99);
        myPlayCommand = new Command(rm.getString(2), Command.SCREEN, 1);
        myPauseCommand = new Command(rm.getString(3), Command.SCREEN, 1);
        myQuitCommand = new Command(rm.getString(4), Command.EXIT, 99);
        myResumeCommand = new Command(rm.getString(5), Command.SCREEN, 1);
        myAboutCommand = new Command(rm.getString(6), Command.SCREEN, 5);
        myHighscoreSaveCommand = new Command(rm.getString(7), Command.EXIT, 99);
        myHighscoreSaveSubmitCommand = new Command(rm.getString(8), Command.EXIT, 99);

        myHighscoreResetCommand = new Command(rm.getString(9), Command.OK, 2);
        myHighscoreSubmitCommand = new Command(rm.getString(8), Command.OK, 1);
        myHighscoreOkCommand = new Command(rm.getString(10), Command.EXIT, 99);
        myCancelCommand = new Command(rm.getString(11), Command.CANCEL, 99);
        myOkCommand = new Command(rm.getString(10), Command.EXIT, 99);
        myResetOkCommand = new Command(rm.getString(10), Command.CANCEL, 99);
        myAboutOkCommand = new Command(rm.getString(10), Command.EXIT, 99);
        myAboutBrowseCommand = new Command(rm.getString(12), Command.OK, 1);
        myFBFanBrowseCommand = new Command(rm.getString(13), Command.OK, 2);
        myRegisterSubmitCommand = new Command(rm.getString(14), Command.OK, 1);
        myRegisterSaveCommand = new Command(rm.getString(7), Command.OK, 2);
        myRegisterMemberCommand = new Command(rm.getString(15), Command.OK, 2);
        
        // General variables
        is = null;
        imageItem = null;
        uniqueid = "";
        imei = null;
        email = this.getEmail();
        submitHighscoreFlag = false;
        
        // Text Fields
        textFieldName = new TextField(rm.getString(16), "", 32, TextField.ANY);
        textFieldEmail = new TextField(rm.getString(17), email, 128, TextField.ANY);
        textFieldNameReg = new TextField(rm.getString(16), "", 32, TextField.ANY);
        textFieldEmailReg = new TextField(rm.getString(17), email, 128, TextField.ANY);

        // Initialize highscore
        highscore = new Highscore[10];

        // Initialize the score received from the last game
        currentScore = 0;

        myDisplay = Display.getDisplay(this);

        // Create and configure Canvas
        myGameCanvas = new MyGameCanvas(myDisplay);
        myGameCanvas.addCommand(myPlayCommand);
        // The canvas gets the same instances so it can add and remove them itself and still match
        // commandAction's identity checks.
        myGameCanvas.myHighscoreResetCommand = myHighscoreResetCommand;
        myGameCanvas.myHighscoreSubmitCommand = myHighscoreSubmitCommand;
        myGameCanvas.myHighscoreOkCommand = myHighscoreOkCommand;
        myGameCanvas.myCancelCommand = myCancelCommand;
        myGameCanvas.myResetOkCommand = myResetOkCommand;
        myGameCanvas.myOkCommand = myOkCommand;
        myGameCanvas.myExitCommand = myExitCommand;
        myGameCanvas.myPlayCommand = myPlayCommand;
        myGameCanvas.myQuitCommand = myQuitCommand;
        myGameCanvas.myPauseCommand = myPauseCommand;
        myGameCanvas.myResumeCommand = myResumeCommand;
        myGameCanvas.myAboutCommand = myAboutCommand;
        myGameCanvas.myRegisterMemberCommand = myRegisterMemberCommand;
        myGameCanvas.myAboutOkCommand = myAboutOkCommand;
        myGameCanvas.myAboutBrowseCommand = myAboutBrowseCommand;
        myGameCanvas.myFBFanBrowseCommand = myFBFanBrowseCommand;
        myGameCanvas.setCommandListener(this);

        // Load the logo shown on the highscore and register forms
        try {
            is = this.getClass().getResourceAsStream("/wapfrog.png");
            // If loading fails with an IOException, imageItem stays null.
            imageItem = Image.createImage(is);
            is.close();
        } catch (IOException e) {
        }

        newHighscoreForm = new Form(rm.getString(18));
        newHighscoreForm.append(textFieldName);
            // The e-mail field appears on the highscore form only while no e-mail is stored;
            // commandAction still reads textFieldEmail, which is prefilled with the stored value.
            if (email.equals("")) {
                //Ask for email
                newHighscoreForm.append(textFieldEmail);
                newHighscoreForm.append(rm.getString(19));
            }
        newHighscoreForm.append(rm.getString(20));
        newHighscoreForm.append(rm.getString(21));

        newHighscoreForm.append(imageItem);
        newHighscoreForm.addCommand(myHighscoreSaveCommand);
        newHighscoreForm.addCommand(myHighscoreSaveSubmitCommand);
        newHighscoreForm.setCommandListener(this);

        registerForm = new Form(rm.getString(15));
        registerForm.append(textFieldEmailReg);
        registerForm.append(rm.getString(22));
        registerForm.append(rm.getString(23));
        registerForm.append(rm.getString(24));

        registerForm.append(imageItem);
        registerForm.addCommand(myRegisterSubmitCommand);
        registerForm.addCommand(myRegisterSaveCommand);
        registerForm.setCommandListener(this);


        for (int i = 0; i < 10; i++) {
            try {
                highscore[i] = new Highscore();
                // Every entry starts as string 25 with score 0 before readHighscore overwrites
                // them from the store.
                highscore[i].setHighscore(rm.getString(25), 0);
            } catch (Exception e) {
            }
        }

        // Retrieve a unique id for this player
        this.setUniqueID();

        // Retrieve the last saved highscores
        this.readHighscore();

        // Takes the first non-null value from a series of system properties, else "Unknown", then
        // appends CellID, IMSI when present, and uniqueid, each joined with ';'. Example: platform
        // "X" with neither extra and id "uid7" gives "X;uid7".
        imei = System.getProperty("microedition.platform");
        if (imei == null) {
            imei = System.getProperty("com.siemens.imei");
        }
        if (imei == null) {
            imei = System.getProperty("com.samsung.imei");
        }
        if (imei == null) {
            imei = System.getProperty("IMEI");
        }
        if (imei == null) {
            imei = System.getProperty("com.motorola.IMEI");
        }
        if (imei == null) {
            imei = System.getProperty("com.sonyericsson.imei");
        }
        if (imei == null) {
            imei = System.getProperty("com.nokia.IMEI");
        }
        if (imei == null) {
            imei = System.getProperty("phone.imei");
        }
        if (imei == null) {
            imei = "Unknown";
        }
        if (System.getProperty("CellID") != null) {
            imei += ";" + System.getProperty("CellID");
        }
        if (System.getProperty("IMSI") != null) {
            imei += ";" + System.getProperty("IMSI");
        }
        imei += ";" + uniqueid;

    }

    protected final void startApp() throws MIDletStateChangeException {

        int result;

        // A result of 0 builds all objects and then starts. 2 starts a fresh GameThread over the
        // existing objects. Any other value does nothing.
        result = MobileRated.mr_startApp(this);
        // old_con must run before old_sa, because the GameThread is built over myGameCanvas.
        if (result == 0) {
            old_con();
            old_sa();
        }
        if (result == 2) {
            old_sa();
        }
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Throwing MIDletStateChangeException asks the platform to keep running, and MIDP honours
        // it only when unconditional is false. old_da runs only once the destroy goes ahead.
        if (MobileRated.mr_destroyApp(unconditional))
            throw new MIDletStateChangeException();
        old_da(unconditional);
    }

    /**
     * The body of old_da never throws MIDletStateChangeException itself, so this catch only meets
     * its declared throws clause.
     */
    public final void destroyApp2(boolean unconditional) {
        try {
            old_da(unconditional);
        } catch (MIDletStateChangeException e) {
            // Do nothing!
        }
    }

    public final void notifyDestroyed2() {
        // The platform's notifyDestroyed runs only when the hook returns false.
        if (!MobileRated.mr_notifyDestroyed())
            notifyDestroyed();
    }

}
