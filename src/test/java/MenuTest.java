/*
 * Checks that UP on the first item stays there and that DOWN moves the selection. A tap on a row
 * selects that item and fires it: here it opens the hall of fame (status 6), whose OK returns to
 * the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MenuTest {

    @Test
    public void upAndDownMoveTheSelectionWithinTheListAndATapFiresAnItem() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        Phone.key(Canvas.UP);
        assertEquals(0, canvas.myGameMenu.getSelected());
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        assertEquals(2, canvas.myGameMenu.getSelected());
        // Item 3, the hall of fame: below the logo, in rows of the font's height + 2.
        int y = canvas.imageItem.getHeight() + 3 * (Font.getDefaultFont().getHeight() + 2) + 2;
        Phone.tap(canvas.getWidth() / 2, y);
        assertEquals(3, canvas.myGameMenu.getSelected());
        assertEquals(6, canvas.getStatus());
        Phone.press(canvas.myHighscoreOkCommand);
        assertEquals(1, canvas.getStatus());
    }
}
