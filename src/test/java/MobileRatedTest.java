/*
 * Walks MobileRated's eight-entry start menu, whose labels are German: the new-games and rating
 * links, then tell-a-friend by e-mail. It reads back the stored record and exits. It then checks
 * that the captured URL requests carry the referrer instance, the kuid from the record and the
 * percent-encoded addresses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MobileRatedTest {

    @Test
    public void theStartMenuRequestsItsLinksSendsEmailsAndExits() throws Exception {
        ByteArrayOutputStream output = Phone.output();
        Phone.start();
        assertEquals(8, ((List) Phone.current()).size());
        Phone.choose("Weitere kostenlose Spiele");
        Phone.choose("Neu [link]");
        Phone.choose("Zur\u00fcck");
        Phone.choose("Bewerten [link]");

        Phone.choose("Freundschaftswerbung");
        Phone.choose("E-Mail senden");
        Form form = (Form) Phone.shown(Form.class);
        ((TextField) form.get(1)).setString("me@example.org");
        // Only the sender is filled in, so OK leaves the form on screen.
        Phone.press(MobileRated.CMD_OK);
        assertEquals(form, Phone.current());
        ((TextField) form.get(0)).setString("you@example.org");
        Phone.press(MobileRated.CMD_OK);
        assertEquals("E-Mail wird gesendet!", ((Alert) Phone.shown(Alert.class)).getString());
        Phone.press(Alert.DISMISS_COMMAND);
        // The record keeps the termination flag, the kuid and the sender's address.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("kal_mr16", false).getRecord(1)));
        // The flag is skipped, and the kuid is read so the expected URLs can include it.
        record.readBoolean();
        String kuid = record.readUTF();
        assertEquals("me@example.org", record.readUTF());

        Phone.choose("Beenden");
        // Waits for the MIDlet to end before the captured output is checked.
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(Phone.midlet) == null;
            }
        });
        String server = "http://de.mobilerated.com";
        assertTrue(output.toString().contains(Phone.REQUEST + server
                + "/wapdir/Applications/Games/?sort=New&referrer_inst_id=115405&kuid=" + kuid));
        assertTrue(output.toString().contains(Phone.REQUEST + server + "/wap/review_edit.html?product_id=4650&instance_id=115405"));
        // '@' appears as %40 in both addresses.
        assertTrue(output.toString().contains(Phone.REQUEST + server
                + "/wap/email.html?to=you%40example.org&from=me%40example.org&referrer_inst_id=115405&kuid=" + kuid));
    }
}
