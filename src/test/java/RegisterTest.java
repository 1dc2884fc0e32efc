/*
 * Opens registration from the help dialog. Saving or submitting an empty e-mail keeps the form and
 * retitles it with a hint. A given address is stored in the email record store and placed,
 * percent-encoded, in the highscore thread's URL, which is read by reflection. The test then waits
 * until the canvas shows a dialog titled Highscore submission.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RegisterTest {

    @Test
    public void anEmptyEmailShowsTheHintOnTheRegisterFormAndAGivenOneIsKeptAndSubmitted() throws Exception {
        final MyGameCanvas canvas = Phone.startGame();
        for (int i = 0; i < 5; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        Phone.press(canvas.myRegisterMemberCommand);
        Form form = (Form) Phone.shown(Form.class);
        Phone.press(Phone.midlet.myRegisterSaveCommand);
        assertEquals("Please enter an e-mail", form.getTitle());
        // Submitting with the field still empty also stays on the form.
        Phone.press(Phone.midlet.myRegisterSubmitCommand);
        assertEquals(form, Phone.current());

        ((TextField) form.get(0)).setString("ann@example.org");
        Phone.press(Phone.midlet.myRegisterSubmitCommand);
        Phone.shown(MyGameCanvas.class);
        assertEquals("ann@example.org", new String(RecordStore.openRecordStore("email", false).getRecord(1)));
        Field thread = GameMIDlet.class.getDeclaredField("submitHighscoreThread");
        thread.setAccessible(true);
        Field url = SubmitHighscoreThread.class.getDeclaredField("url");
        url.setAccessible(true);
        // The '&' on both sides shows that the address is a whole parameter, with '@' escaped as
        // %40.
        assertTrue(((String) url.get(thread.get(Phone.midlet))).contains("&email=ann%40example.org&"));
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return "Highscore submission".equals(canvas.msgTitle);
            }
        });
    }
}
