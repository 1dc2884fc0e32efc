/*
 * Opens the About dialog in two ways, from the main menu's third item and from Help's About
 * command, and checks that both return to the menu (status 1). It also checks that the site link
 * and the share link reach the phone's URL handler, whose requests are captured from standard
 * output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AboutTest {

    @Test
    public void theAboutItemAndHelpsAboutOpenTheDialogAndTheLinksAreRequested() throws Exception {
        ByteArrayOutputStream output = Phone.output();
        MyGameCanvas canvas = Phone.startGame();
        // Two downs select item index 2, which opens the About dialog (status 8).
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals(8, canvas.getStatus());
        assertEquals("About", canvas.msgTitle);
        assertTrue(Phone.message().startsWith("Block Puzzle, version 2.6."));
        Phone.press(canvas.myFBFanBrowseCommand);
        Phone.press(canvas.myAboutOkCommand);
        assertEquals(1, canvas.getStatus());

        // Three more downs from index 0, where the menu was left, reach the help item.
        for (int i = 0; i < 3; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        assertEquals("Help", canvas.msgTitle);
        Phone.press(canvas.myAboutCommand);
        assertEquals("About", canvas.msgTitle);
        Phone.press(canvas.myAboutOkCommand);
        assertEquals(1, canvas.getStatus());
        // Gives the link requests time to reach the captured output before it is read.
        Thread.sleep(300);
        assertTrue(output.toString().contains(Phone.REQUEST + "http://www.arcade-site.example/?lang=en"));
        assertTrue(output.toString().contains(Phone.REQUEST
                + "http://m.facebook.com/sharer.php?u=http://www.arcade-site.example/index.php?gameid=3&lang=en"));
    }
}
