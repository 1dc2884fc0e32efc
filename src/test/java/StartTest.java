/*
 * Starts the game and checks that it opens in status 1 with the seven labelled menu items and an
 * image of non-zero width, and that painting the canvas completes without throwing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheMainMenuWithSevenLabelledItems() throws Exception {
        MyGameCanvas canvas = Phone.startGame();
        assertEquals(1, canvas.getStatus());
        assertEquals(7, canvas.myGameMenu.getCount());
        assertEquals("Play", canvas.myGameMenu.getItem(0));
        assertEquals("Sound: on", canvas.myGameMenu.getItem(4));
        assertEquals("Exit", canvas.myGameMenu.getItem(6));
        assertTrue(canvas.imageItem.getWidth() > 0);
        Phone.paint(canvas);
    }
}
