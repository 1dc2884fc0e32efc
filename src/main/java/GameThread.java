/**
 * One loop drives the game. It polls a pending highscore submit, handles game over once per game,
 * advances on its own timer, and ends the MIDlet at status 3.
 */
public class GameThread extends Thread {

	volatile boolean myShouldPause;
        /**
         * Static, so it is shared by every GameThread. old_sa makes a new thread on each start,
         * and run() clears this flag.
         */
        static boolean myShouldStop;
        boolean myAlreadyStarted;
	MyGameCanvas myGameCanvas;
        static GameMIDlet myMIDlet;
        int gameTick = 0;
        int pauseBetweenGameTicks = 10;

        // We need to know what we'll be updating
	GameThread(MyGameCanvas gameCanvas, GameMIDlet midlet) {
            // Save the given parameters
            myGameCanvas = gameCanvas;
            myMIDlet = midlet;
	}
        /**
         * Only the first call starts the thread. Every later call flips the pause flag, so calling
         * it while running pauses.
         */
        void go() {
            if (myAlreadyStarted == false) {
                // This is the initial startup case
                myAlreadyStarted = true;
                // Launch ourselves !
                start();
            } else {
                // Toggle the pause state
                myShouldPause = ! myShouldPause;
            }
        }
        void pause() {
            myShouldPause = true;
        }
        void requestStop() {
            myGameCanvas.newGame();
            pause();
        }
	public void run() {
            myGameCanvas.flushKeys(); // discard keys pressed before the game loop starts
            myShouldStop = false;
            myShouldPause = false;
            do {

               if ((myMIDlet.isSubmitHighscoreThreadOn())) {
                    String response = myMIDlet.getSubmitHighscoreThreadResult();
                    if (response != "") {
                        myMIDlet.setSubmitHighscoreThreadOff();
                            myGameCanvas.displayHighscoreSubmitResults(response);
                    }
                }

                // First, check if we are in "gameover" state
                if (myGameCanvas.isGameOver() && myGameCanvas.getStatus() == 2) {
                        // Moving status off 2, to 5 or 4, keeps this block from running again for
                        // the same game.
                        myGameCanvas.removeInGameCommands();
                        // Only a score strictly above entry 9 opens the name form.
                        if (myMIDlet.getMinimumHighscore() < myGameCanvas.getScore()) {
                                // This is a new highscore
                                myGameCanvas.setStatus(5);
                                myGameCanvas.initGameOver();
                                myMIDlet.setHighscoreForm(myGameCanvas.getScore());
                        } else {
                                // This is standard game over
                                myGameCanvas.displayMenu();
                                myGameCanvas.setStatus(4); 
                                myGameCanvas.initGameOver();
                        }
                }
                // If we have received a request to stop, let's stop
                if (myShouldStop) {
                        return;
                }
                // See if we can advance
                if (! myShouldPause) {
                        gameTick++;
                        // Each pass sleeps about 10 ms. With speed 100, the game advances once
                        // gameTick reaches 11, roughly every 110 ms.
                        if (myGameCanvas.getSpeed() < gameTick*pauseBetweenGameTicks) {
                                // check keys
                                myGameCanvas.checkKeys();
                                // Advance the game one tick
                                myGameCanvas.advance();
                                // Reset the counter
                                gameTick = 0;
                                // Keys are linked to the game speed
                        }
			// Let's give up the cpu a little bit
			try {
				sleep(pauseBetweenGameTicks);
			} catch (InterruptedException Ex){}
                }
                // Check if the hall of fame has to be displayed
                if (myGameCanvas.getStatus() == 9) {
                    try {
                        myGameCanvas.displayHallOfFame();
                        myMIDlet.submitHighscore();
                    } catch (Exception ex) {

                    }
                }
                // Check if the about screen has to be displayed
                if (myGameCanvas.getStatus() == 10) {
                    try {
                    	myGameCanvas.displayAbout();
                        myMIDlet.browseWapfrog();
                    } catch (Exception ex) {
                    }
                }
                

            } while (myGameCanvas.getStatus() != 3);

                // Reached when status becomes 3. A stop request returns above without closing the
                // MIDlet.
                myMIDlet.closeMidlet();

        }

        public void setGameOver() {
            myGameCanvas.setGameOver();
        }

}
