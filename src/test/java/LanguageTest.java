/*
 * Starts with a German locale and checks the German labels of the menu, of the Play command and of
 * the help dialog reached through the sixth item. It then paints the canvas and opens the
 * registration form, whose title is also German.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void aGermanPhoneShowsGermanTextsOnEveryScreen() throws Exception {
        System.setProperty("microedition.locale", "de-DE");
        MyGameCanvas canvas = Phone.startGame();
        assertEquals("Spielen", canvas.myGameMenu.getItem(0));
        // Item 4 is the sound toggle, and its label carries the current state, which here is on.
        assertEquals("Ton: an", canvas.myGameMenu.getItem(4));
        assertEquals("Spielen", canvas.myPlayCommand.getLabel());
        for (int i = 0; i < 5; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        assertEquals(8, canvas.getStatus());
        assertEquals("Hilfe", canvas.msgTitle);
        assertTrue(Phone.message().startsWith("Bewege den Cursor mit den Pfeiltasten."));
        Phone.paint(canvas);
        Phone.press(canvas.myRegisterMemberCommand);
        assertEquals("Registrieren", Phone.shown(Form.class).getTitle());
    }
}
