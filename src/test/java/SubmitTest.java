/*
 * Checks the message shown after a highscore submission. With nothing listening on the proxy port,
 * the message must begin with the error text. After HighscoreServer is started there and a named
 * one-pair game is submitted, the message must be the server's answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SubmitTest {

    private static void waitForResult(final MyGameCanvas canvas) throws Exception {
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return canvas.getStatus() == 8 && !Phone.midlet.isSubmitHighscoreThreadOn();
            }
        });
        assertEquals("Highscore submission", canvas.msgTitle);
    }

    @Test
    public void theResultDialogShowsTheErrorTextOrTheServersAnswer() throws Exception {
        // The game's server is reached through the proxy settings; first nothing answers there.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "18089");
        MyGameCanvas canvas = Phone.startGame();
        // One DOWN and then FIRE select the second menu item, which here leads to a submission
        // result.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        waitForResult(canvas);
        assertTrue(Phone.message(), Phone.message().startsWith("The highscore could not be sent:"));

        stubs.HighscoreServer.main(new String[] {"18089"});
        Phone.press(canvas.myPlayCommand);
        Phone.onePairAtCursor(canvas.myBoard);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        Form form = (Form) Phone.shown(Form.class);
        ((TextField) form.get(0)).setString("Ann Lee");
        Phone.press(Phone.command("myHighscoreSaveSubmitCommand"));
        waitForResult(canvas);
        // The server has received only this score, so its rank is 1 of 1. It also accepted the
        // check value, which for score 2 is 2 × 191 + 41 = 423.
        assertEquals("Thank you, Ann Lee! Your score 2 is number 1 of 1 received.", Phone.message());
    }
}
