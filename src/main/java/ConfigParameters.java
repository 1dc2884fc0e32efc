/**
 * Returns fixed configuration strings by parameter name, and an empty string for any name it does
 * not match. The two link parameters append the language code that the same method returns.
 */
class ConfigParameters {
    public String get(String parameter) {
        if (parameter == "site") {
            return "ArcadeSite";
        } else if (parameter == "game") {
            return "5uperBlockBuster";
        } else if (parameter == "version") {
            return "2.6";
        } else if (parameter == "scoreparam1") {
            return "191";
        } else if (parameter == "scoreparam2") {
            return "41";
        } else if (parameter == "siteUrl") {
            return "http://www.arcade-site.example/?lang=" + get("language");
        } else if (parameter == "shareUrl") {
            return "http://m.facebook.com/sharer.php?u=http://www.arcade-site.example/index.php?gameid=3&lang=" + get("language");
        } else if (parameter == "language") {
            // Takes the first two letters of the microedition.locale system property. Falls back
            // to en if the property is missing, is shorter than two characters, or its letters do
            // not appear in the supported list.
            String locale = System.getProperty("microedition.locale");
            if (locale == null || locale.length() < 2) {
                return "en";
            }
            String language = locale.substring(0,2) ;
            String languages = "en,de,es,pt,it,fr,ru,he";
            if (languages.indexOf(language) < 0) {
                return "en";                                                //Default to English if no local is available
            } else {
                return language;
            }
        } else {
            return "";
        }
    }
}
