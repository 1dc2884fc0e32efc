/*
 * Sends tell-a-friend by SMS from the start menu to the number 4912345 and checks the sent alert.
 * It also checks the printed message: its number gains a leading '+', and its text is the game's
 * link with the referrer instance and a kuid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SmsTest {

    @Test
    public void tellAFriendBySmsSendsTheLinkAndShowsTheSentAlert() throws Exception {
        ByteArrayOutputStream output = Phone.output();
        Phone.start();
        Phone.choose("Freundschaftswerbung");
        Phone.choose("SMS senden");
        ((TextBox) Phone.shown(TextBox.class)).setString("4912345");
        // OK on the number box sends the message, after which the alert is shown.
        Phone.press(MobileRated.CMD_OK);
        assertEquals("SMS gesendet!", ((Alert) Phone.shown(Alert.class)).getString());
        assertTrue(output.toString().contains("SMS to +4912345: "
                + "http://de.mobilerated.com/wapdir/Application/4650/?src=sms_friend&referrer_inst_id=115405&kuid="));
    }
}
