/*
 * Builds a highscore-submission URL in the constructor and fetches it on its own thread, which the
 * constructor starts as its last step. The scheme and host are cut from the configured site URL,
 * and each query value passes through encode, so spaces, '@' or non-ASCII letters arrive as
 * percent escapes. run reads the whole body, decodes it as UTF-8, trims it and publishes it
 * through the volatile response field that getResponse reads. On any exception that field gets an
 * error text instead.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

/**
 * Sends one highscore entry to the game's server over HTTP. The thread starts itself when it is
 * created; getResponse returns "" until the server has answered or the request has failed.
 */
public class SubmitHighscoreThread extends Thread {

    private String url;
    private volatile String response = "";

    public SubmitHighscoreThread(Display display, String imei, String name, String score, String email) {
        ConfigParameters configParameters = new ConfigParameters();
        // The server is the site's host; the check value lets it tell a score the game sent.
        String siteUrl = configParameters.get("siteUrl");
        // check = score × scoreparam1 + scoreparam2, so a score of 12 with parameters 3 and 5
        // gives 41. A score or parameter that is not a decimal integer makes parseInt throw here,
        // in the constructor, so no thread is started.
        int check = Integer.parseInt(score) * Integer.parseInt(configParameters.get("scoreparam1"))
                + Integer.parseInt(configParameters.get("scoreparam2"));
        url = siteUrl.substring(0, siteUrl.indexOf('/', "http://".length())) + "/highscore.php"
                + "?site=" + encode(configParameters.get("site"))
                + "&game=" + encode(configParameters.get("game"))
                + "&version=" + encode(configParameters.get("version"))
                + "&name=" + encode(name)
                + "&score=" + encode(score)
                + "&imei=" + encode(imei)
                + "&email=" + encode(email)
                + "&check=" + check;
        // Started only after url is assigned, because run reads it.
        start();
    }

    public void run() {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            in = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            byte[] buffer = new byte[256];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.append(new String(buffer, 0, read, "UTF-8"));
            }
            // Assigned once, after the whole body is read, so a caller polling getResponse never
            // sees part of an answer. volatile makes the write visible to that caller's thread.
            response = answer.toString().trim();
        } catch (Exception e) {
            // Any failure, including a SecurityException from Connector.open, also ends the wait
            // with a non-empty text.
            response = "The highscore could not be sent: " + e.getMessage();
        } finally {
            try {
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (IOException e) {
            }
        }
    }

    public String getResponse() {
        return response;
    }

    /** URL-encodes a value as UTF-8; CLDC has no URLEncoder. */
    static String encode(String value) {
        StringBuffer encoded = new StringBuffer();
        try {
            byte[] bytes = (value == null ? "" : value).getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns bytes above 127 into 128–255 before the comparisons and the hex
                // lookup.
                int b = bytes[i] & 0xFF;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                        || b == '-' || b == '_' || b == '.' || b == '~') {
                    encoded.append((char) b);
                } else {
                    // Writes the high nibble, then the low one. '@' (0x40) becomes %40, and the
                    // UTF-8 bytes 0xC3 0xBC of 'ü' become %C3%BC.
                    encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4))
                            .append("0123456789ABCDEF".charAt(b & 0xF));
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        return encoded.toString();
    }
}
