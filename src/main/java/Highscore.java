import javax.microedition.lcdui.StringItem;

/**
 * Holds a name, a score and a StringItem for the hall of fame screen.
 */
public class Highscore {

    /**
     * Stays null until setHighscore runs, because the plain Highscore() method is never called as
     * a constructor.
     */
    String name;
    int score;
    StringItem stringItem = new StringItem("","");

    // Plain method named like the class, not a constructor
    void Highscore() {
        name = "";
        score = 0;
    }

    // Plain method named like the class, not a constructor
    void Highscore(String highscoreName, int highscoreScore) {
        name = highscoreName;
        score = highscoreScore;
        String scoreString = "" + score;
        // Set the information to stringItem so it can be printed on high
        // score screen
        stringItem.setLabel(highscoreName);
        stringItem.setText(scoreString);
    }

    // Accessors and setters
    public int getScore() {
        return score;
    }
    public String getName() {
        return name;
    }
    public void setScore(int newScore) {
        score = newScore;
    }
    public void setName(String newName) {
        name = newName;
    }
    public StringItem getStringItem() {
        return stringItem;
    }
    // Set highscore and also set StringItem
    public void setHighscore(String newName,int newScore) {
        name = newName;
        score = newScore;
        String scoreString = "" + newScore;
        stringItem.setLabel(newName);
        stringItem.setText(scoreString);
    }
}
