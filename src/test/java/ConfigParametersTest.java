/*
 * Checks that the language comes from microedition.locale when the game has texts for it, as for
 * Hebrew, and falls back to English for an unsupported language or an unreadable locale.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigParametersTest {

    @Test
    public void theLanguageIsThePhonesWhenTheGameHasItAndEnglishOtherwise() {
        System.setProperty("microedition.locale", "he-IL");
        assertEquals("he", new ConfigParameters().get("language"));
        System.setProperty("microedition.locale", "nl-NL");
        assertEquals("en", new ConfigParameters().get("language"));
        System.setProperty("microedition.locale", "x");
        assertEquals("en", new ConfigParameters().get("language"));
    }
}
