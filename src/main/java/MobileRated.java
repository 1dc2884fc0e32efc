/*
 * Shows an extra menu around a game MIDlet, both at start-up and before exit, from which the user
 * can open rating and catalogue pages in the browser, recommend the game by SMS or e-mail, start
 * the game or quit. The static mr_ entry points create one shared instance and call show(). After
 * that, commandAction routes each screen's commands according to _state, and each show... method
 * sets _state before it builds its screen. A small record store keeps whether the last run ended
 * normally, a generated id (_kuid) and the user's e-mail across runs. SMS sending runs on a
 * separate thread through run(), so the wait screen can still be cancelled.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Acts as the listener for every screen it builds, and as the Runnable for the background SMS
 * send.
 */
public final class MobileRated implements CommandListener, Runnable {
  /**
   * Used as the title of both the main menu and the alert.
   */
  private static final String MOBILE_RATED = "MobileRated";
  /**
   * Name of the record store that holds the single persisted record; saveRecordStore and
   * readRecordStore both open it by this name.
   */
  private static final String RECORD_STORE_NAME = "kal_mr16";

  /**
   * German texts for all menus, titles and alerts; _XL_LANG_DOMAIN also forms the server host name
   * in the constructor.
   */
  private static final String
    _XL_LANG = "de",
    _XL_LANG_DOMAIN = "de",
    XL_OK_CMD_TEXT = "OK",
    XL_CANCEL_CMD_TEXT = "Abbrechen",
    XL_RATE_CHOICE = "Bewerten [link]",
    XL_TELL_A_FRIEND_CHOICE = "Freundschaftswerbung",
    XL_GAMES_CHOICE = "Weitere kostenlose Spiele",
    XL_APPS_CHOICE = "Weitere kostenlose Apps",
    XL_OTHER_CHOICE = "Cool Stuff [link]",
    XL_CHECK_FOR_LATEST_CHOICE = "Neueste Version? [link]",
    XL_CONTINUE_CHOICE = "Start",
    XL_EXIT_CHOICE = "Beenden",
    XL_BACK_CHOICE = "Zur\u00fcck",
    XL_TELL_A_FRIEND_SMS_CHOICE = "SMS senden",
    XL_TELL_A_FRIEND_EMAIL_CHOICE = "E-Mail senden",
    XL_FEATURED_CHOICE = "Im Spotlight [Link]",
    XL_NEW_CHOICE = "Neu [link]",
    XL_TOP_RATED_CHOICE = "Bestbewertet [link]",
    XL_POPULAR_CHOICE = "Am beliebtesten [link]",
    XL_CATEGORIES_CHOICE = "Nach Kategorie [link]",
    XL_SEARCH_CHOICE = "Suche [link]",
    XL_FREE_GAMES_TITLE = "Kostenlose Spiele",
    XL_FREE_APPS_TITLE = "Kostenlose Apps",
    XL_PLEASE_WAIT_TITLE = "BITTE WARTEN",
    XL_SENDING_SMS_TEXT = "SMS wird gesendet an:",
    XL_SENDING_EMAIL = "E-Mail wird gesendet!",
    XL_PHONE_NUMBER_TITLE = "TELEFONNUMMER",
    XL_SEND_EMAIL_TITLE = "E-MAIL SENDEN:",
    XL_TO_TEXT = "An",
    XL_FROM_TEXT = "Von (optional)",
    XL_TELL_A_FRIEND_TITLE = "FREUNDSCHAFTSWERBUNG",
    XL_SMS_SENT_TEXT = "SMS gesendet!",
    XL_SMS_NOT_SENT_TEXT = "SMS nicht gesendet.",
    XL_ERROR_TEXT = "Fehler:",
    XL_ERROR_TITLE = "FEHLER",
    XL_SORRY_ERROR_TEXT = "Leider ist ein Fehler aufgetreten. Bitte versuch es sp\u00e4ter noch einmal.";

  /**
   * commandAction checks for these two commands by reference, so screens must add these exact
   * instances for OK and Cancel to be recognised.
   */
  public static final Command
    CMD_OK = new Command(XL_OK_CMD_TEXT, Command.OK, 0),
    CMD_CANCEL = new Command(XL_CANCEL_CMD_TEXT, Command.CANCEL, 1);

  /**
   * Menu shown when the game starts; commandAction maps the selected index back into this array,
   * so order here decides which action an entry triggers.
   */
  private static final String[] START_MAIN_MENU_CHOICES = new String[] {
    XL_CONTINUE_CHOICE,
    XL_RATE_CHOICE,
    XL_TELL_A_FRIEND_CHOICE,
    XL_GAMES_CHOICE,
    XL_APPS_CHOICE,
    XL_OTHER_CHOICE,
    XL_CHECK_FOR_LATEST_CHOICE,
    XL_EXIT_CHOICE
  };

  /**
   * Menu shown when the game is ending: Exit comes first and Start is left out, since the game is
   * being left.
   */
  private static final String[] END_MAIN_MENU_CHOICES = new String[] {
    XL_EXIT_CHOICE,
    XL_RATE_CHOICE,
    XL_TELL_A_FRIEND_CHOICE,
    XL_GAMES_CHOICE,
    XL_APPS_CHOICE,
    XL_OTHER_CHOICE,
    XL_CHECK_FOR_LATEST_CHOICE
  };

  private static final String[] TELL_A_FRIEND_MENU_CHOICES = new String[] {
    XL_TELL_A_FRIEND_SMS_CHOICE,
    XL_TELL_A_FRIEND_EMAIL_CHOICE,
    XL_BACK_CHOICE
  };

  /**
   * Shared by both the games and the apps submenus; its first six entries line up index-for-index
   * with GAMES_MENU_URLS and APPS_MENU_URLS, and the last entry is Back.
   */
  private static final String[] GAMES_MENU_CHOICES = new String[] {
    XL_FEATURED_CHOICE,
    XL_NEW_CHOICE,
    XL_TOP_RATED_CHOICE,
    XL_POPULAR_CHOICE,
    XL_CATEGORIES_CHOICE,
    XL_SEARCH_CHOICE,
    XL_BACK_CHOICE
  };

  /**
   * Paths appended to _mr_server; each already contains a "?", so commandAction can add further
   * parameters with "&".
   */
  private static final String[] GAMES_MENU_URLS = new String[] {
    "/wapdir/Applications/Games/?sort=Featured",
    "/wapdir/Applications/Games/?sort=New",
    "/wapdir/Applications/Games/?sort=Rating",
    "/wapdir/Applications/Games/?sort=Popularity",
    "/wap/filters.html?ptype=Application&rcat=Games",
    "/wap/index.html?gnor=search"
  };

  private static final String[] APPS_MENU_URLS = new String[] {
    "/wapdir/Applications/Apps/?sort=Featured",
    "/wapdir/Applications/Apps/?sort=New",
    "/wapdir/Applications/Apps/?sort=Rating",
    "/wapdir/Applications/Apps/?sort=Popularity",
    "/wap/filters.html?ptype=Application&rcat=Apps",
    "/wap/index.html?gnor=search"
  };

  /**
   * Current screen, which tells commandAction how to read an incoming command; every show...
   * method sets it before it displays its screen.
   */
  private int _state = INITIAL_STATE;

  private static final int INITIAL_STATE = 0,
    ERROR_STATE = 1,
    MENU_STATE = 2,
    SMS_WAIT_STATE = 3,
    ENTER_SMS_NUMBER_STATE = 4,
    ENTER_EMAIL_STATE = 5,
    GAMES_MENU_STATE = 6,
    APPS_MENU_STATE = 7,
    TELL_A_FRIEND_MENU_STATE = 8;

  private MIDlet _midlet;

  /**
   * Base URL of the web server, built in the constructor from the language domain.
   */
  private String _mr_server;
  /**
   * Id of the persisted record; -1 means no record is known yet, so the next save adds a record
   * instead of overwriting one.
   */
  private int _recordId = -1;
  /**
   * Id generated once when the store is first created, then persisted and sent with most URLs and
   * the SMS text.
   */
  private String _kuid = new String("");
  private String _thisEmail = new String("");
  /**
   * Read from the store: whether the previous run ended through saveExit.
   */
  private boolean _lastTerminationNormal = true;
  /**
   * Written to the store: stays false while the game runs and becomes true only in saveExit, so a
   * crash leaves false behind for the next start.
   */
  private boolean _thisTerminationNormal = false;
  /**
   * Message shown once as an alert in front of the next screen; showScreen clears it after use.
   */
  private String _alertString;
  private Image _alertImage;
  /**
   * The single shared instance behind the static entry points; saveExit sets it back to null so
   * that mr_startApp can build a new one.
   */
  private static MobileRated _mobileRated = null;
  /**
   * Chooses the end menu instead of the start menu in show and in commandAction.
   */
  private boolean _endAfterExit = false;
  private String _smsNumber;
  /**
   * Set while the SMS wait screen is up; cancelling clears it, and run then shows no result when
   * the send finishes.
   */
  private boolean _waitingForSms = false;

  /**
   * Returns 1 when it creates and shows the menu, and 2 when an instance already exists, in which
   * case nothing is shown.
   */
  public static int mr_startApp(MIDlet pMidlet) {
    if (_mobileRated == null) {
      _mobileRated = new MobileRated(pMidlet);
      _mobileRated._endAfterExit = false;
      _mobileRated.show();
      return 1;
    } else {
      return 2;
    }
  }

  /**
   * On a conditional destroy, shows the end menu and returns true, leaving the actual exit to that
   * menu. On an unconditional destroy, records a normal exit and returns false. Both paths use the
   * shared instance, so mr_startApp must have run first.
   */
  public static boolean mr_destroyApp(boolean pUnconditional) {
    if (!pUnconditional) {
      // Start MobileRated.
      _mobileRated._endAfterExit = true;
      _mobileRated.show();
      // Delay ending until MobileRated returns us to notifyDestroyed.
      return true;
    } else if (pUnconditional) {
      _mobileRated.saveExit();
    }

    return false;
  }

  /**
   * Shows the end menu and returns true, so the caller should wait for the menu's Exit choice
   * instead of ending right away.
   */
  public static boolean mr_notifyDestroyed() {
    // Start MobileRated.
    _mobileRated._endAfterExit = true;
    _mobileRated.show();

    // Delay ending until MobileRated returns us to notifyDestroyed.
    return true;
  }

  public void removed_callStartApp() {}

  public void removed_callDestroyApp2(boolean pUnconditional) {}

  /**
   * The store must be read before anything is saved, so that _recordId points at the existing
   * record and no second record is added.
   */
  public MobileRated(MIDlet pMidlet) {
    super();
    _midlet = pMidlet;
    _mr_server = "http://" + _XL_LANG_DOMAIN + ".mobilerated.com";

    try {
      readRecordStore();

      // Marks this run as not yet ended normally. If the last run already ended abnormally, the
      // stored false is simply left as it is.
      if (_lastTerminationNormal) {
        _thisTerminationNormal = false;
        saveRecordStore();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Every way back to the main menu goes through here, which resets _state to MENU_STATE and shows
   * any pending alert through showScreen.
   */
  public final void show() {
    _state = MENU_STATE;
    List list;

    if (_endAfterExit) {
      list = new List(MobileRated.MOBILE_RATED, List.IMPLICIT,
                      END_MAIN_MENU_CHOICES, null);
    } else {
      list = new List(MobileRated.MOBILE_RATED, List.IMPLICIT,
                      START_MAIN_MENU_CHOICES, null);
    }

    showScreen(list);
  }

  /**
   * Used before every exit: it persists the normal-exit flag and drops the shared instance. A
   * failed save is only printed, so the exit still goes ahead.
   */
  private final void saveExit() {
    _thisTerminationNormal = true;

    try {
      saveRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    _mobileRated = null; // allow restart
  }

  /**
   * Writes the record as a boolean followed by two UTF strings. readRecordStore reads these fields
   * back in the same order, so the layout must change in both methods together.
   */
  public final void saveRecordStore() throws Exception {
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;
    RecordStore rs = null;

    try {
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      dos.writeBoolean(_thisTerminationNormal);
      dos.writeUTF(_kuid);
      dos.writeUTF(_thisEmail);
      byte[] bytes = baos.toByteArray();
      baos.close();
      dos.close();
      // Opening with create set to true also creates the store the first time, when
      // readRecordStore found it missing.
      rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);

      if (_recordId == -1) {
        _recordId = rs.addRecord(bytes, 0, bytes.length);
      } else {
        rs.setRecord(_recordId, bytes, 0, bytes.length);
      }
    } finally {
      try { if (rs != null) rs.closeRecordStore(); }
      catch (RecordStoreException ex) {}
    }
  }

  /**
   * Loads only the first record that the enumeration returns. If the store exists but holds no
   * record, the fields keep their defaults and _recordId stays -1.
   */
  public final void readRecordStore() throws Exception {
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    RecordStore rs = null;

    try {

      try {
        rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);

        if (re.numRecords() > 0) {
          _recordId = re.nextRecordId();
          bais = new ByteArrayInputStream(rs.getRecord(_recordId));
          dis = new DataInputStream(bais);
          _lastTerminationNormal = dis.readBoolean();
          _kuid = dis.readUTF();
          _thisEmail = dis.readUTF();

          bais.close();
          dis.close();
        }
      } catch (RecordStoreNotFoundException _ex) {
        // The id is the time in milliseconds, a dash, then the random int modulo 9999, which lies
        // between -9998 and 9998. For example, 1000 followed by -42 gives "1000--42".
        _kuid = new StringBuffer().append("")
          .append(System.currentTimeMillis()).append("-")
          .append(new Random().nextInt() % 9999).toString();
        saveRecordStore();
      }
    } finally {
      try { if (rs != null) rs.closeRecordStore(); }
      catch (RecordStoreException ex) {}
    }
  }

  /**
   * Any exception from a branch lands in the catch at the end and switches to the error screen.
   */
  public final void commandAction(Command pCommand, Displayable pDisplayable) {
    try {

      if (_state == INITIAL_STATE) {
        show();
      } else if (_state == ERROR_STATE) {
        // In the error state, any command leaves the game through the MIDlet's destroyApp2 with
        // unconditional true.
        callDestroyApp2(true);
      } else if (_state == MENU_STATE) {

        if (pCommand == List.SELECT_COMMAND) {
          String choice;

          // The selected index is read from whichever menu array show used, so both choices must
          // test _endAfterExit in the same way.
          if (_endAfterExit) {
            choice = END_MAIN_MENU_CHOICES[
                                           ((List)pDisplayable).getSelectedIndex()];
          } else {
            choice = START_MAIN_MENU_CHOICES[
                                             ((List)pDisplayable).getSelectedIndex()];
          }

          // Choices are compared by reference. This works because choice is taken from the same
          // arrays that hold these constants.
          if (choice == XL_CHECK_FOR_LATEST_CHOICE) {

            // Under MIDP, platformRequest returns true when the suite must exit before the request
            // can be handled, so that branch saves a normal exit and destroys the MIDlet. On false
            // the menu stays on screen.
            if (_midlet.platformRequest(
                   new StringBuffer()
                     .append(_mr_server)
                     .append("/wapdir/Application/")
                     .append(_productId)
                     .append("/")
                     .append("?src=check_latest&referrer_inst_id=")
                     .append(_instanceId)
                     .append("&kuid=")
                     .append(_kuid)
                     .toString())) {
              // Successfully connected to web site. Exit MIDlet to avoid
              // multi-processing problems.
              saveExit();
              _midlet.notifyDestroyed();
            }

          } else if ( choice == XL_GAMES_CHOICE ||
                      choice == XL_APPS_CHOICE ) {
            String title;

            if (choice == XL_GAMES_CHOICE) {
              _state = GAMES_MENU_STATE;
              title = XL_FREE_GAMES_TITLE;
            } else {
              _state = APPS_MENU_STATE;
              title = XL_FREE_APPS_TITLE;
            }

            // The games and apps submenus use the same entries; the state set just above decides
            // which URL array commandAction reads later.
            showScreen(new List(title, List.IMPLICIT,
                                GAMES_MENU_CHOICES,
                                null));
          } else if (choice == XL_RATE_CHOICE) {
            String url = new StringBuffer()
              .append(_mr_server)
              .append("/wap/review_edit.html?")
              .append("product_id=")
              .append(_productId)
              .append("&instance_id=")
              .append(_instanceId)
              .toString();

            if (_midlet.platformRequest(url)) {
              // Successfully connected to web site. Exit MIDlet to avoid
              // multi-processing problems.
              saveExit();
              _midlet.notifyDestroyed();
            }
          } else if (choice == XL_OTHER_CHOICE) {
            String url = new StringBuffer()
              .append(_mr_server)
              .append("/wap/other.html?")
              .append("referrer_inst_id=")
              .append(_instanceId)
              .append("&kuid=")
              .append(_kuid)
              .toString();

            if (_midlet.platformRequest(url)) {
              // Successfully connected to web site. Exit MIDlet to avoid
              // multi-processing problems.
              saveExit();
              _midlet.notifyDestroyed();
            }
          } else if (choice == XL_TELL_A_FRIEND_CHOICE) {
            showTellAFriendMenu();
          } else if (choice == XL_CONTINUE_CHOICE) {
            // Hands control back to the game: callStartApp runs the MIDlet's old_con and then
            // old_sa.
            callStartApp();
          } else if (choice == XL_EXIT_CHOICE) {
            saveExit();
            _midlet.notifyDestroyed();
          }

        }
      } else if (_state == TELL_A_FRIEND_MENU_STATE) {

        if (pCommand == List.SELECT_COMMAND) {
          String choice = TELL_A_FRIEND_MENU_CHOICES[
            ((List)pDisplayable).getSelectedIndex()];

          if (choice == XL_TELL_A_FRIEND_SMS_CHOICE) {
            showTellAFriendSmsScreen();
          } else if (choice == XL_TELL_A_FRIEND_EMAIL_CHOICE) {
            showTellAFriendEmailScreen();
          } else {
            show();
          }
        }
      } else if (_state == GAMES_MENU_STATE ||
                 _state == APPS_MENU_STATE) {

        if (pCommand == List.SELECT_COMMAND) {
          // Index 6 is Back. Indexes 0 to 5 pick the matching path, for example index 2 in the
          // apps state gives _mr_server plus "/wapdir/Applications/Apps/?sort=Rating".
          String choice = GAMES_MENU_CHOICES[
                                             ((List)pDisplayable).getSelectedIndex()];

          if (choice == XL_BACK_CHOICE) {
            show();
          } else {
            String url = _mr_server;

            if (_state == GAMES_MENU_STATE) {
              url = new StringBuffer()
                .append(url)
                .append(GAMES_MENU_URLS[
                  ((List)pDisplayable).getSelectedIndex()])
                .toString();
            } else {
              url = new StringBuffer()
                .append(url)
                .append(APPS_MENU_URLS[
                  ((List)pDisplayable).getSelectedIndex()])
                .toString();
            }

            url = new StringBuffer()
              .append(url)
              .append("&referrer_inst_id=")
              .append(_instanceId)
              .append("&kuid=")
              .append(_kuid)
              .toString();

            if (_midlet.platformRequest(url)) {
              // Successfully connected to web site. Exit MIDlet to avoid
              // multi-processing problems.
              saveExit();
              _midlet.notifyDestroyed();
            }
          }

        }
      } else if (_state == ENTER_SMS_NUMBER_STATE) {

        if (pCommand == MobileRated.CMD_OK) {
          TextBox screen = (TextBox)pDisplayable;
          _smsNumber = screen.getString();

          // Send the SMS in a new thread and wait for completion
          // (allows user cancellation of the waiting SMS).
          _state = SMS_WAIT_STATE;
          Form waitScreen = new Form(XL_PLEASE_WAIT_TITLE);
          waitScreen.append(new StringBuffer().append(XL_SENDING_SMS_TEXT).append(" ")
                            .append(_smsNumber).append("...")
                            .toString());
          waitScreen.addCommand(MobileRated.CMD_CANCEL);
          showScreen(waitScreen);
          _waitingForSms = true;
          Thread thread = new Thread(this);
          thread.start();
        } else {
          show();
        }
      } else if (_state == ENTER_EMAIL_STATE) {

        if (pCommand == MobileRated.CMD_OK) {
          Form form = (Form)pDisplayable;
          // The form holds To at index 0 and From at index 1, the order in which
          // showTellAFriendEmailScreen appends them.
          TextField toField = (TextField)form.get(0);
          TextField fromField = (TextField)form.get(1);

          // If the To address is blank, nothing happens and the form stays on screen.
          if (toField.getString().trim().length() > 0) {
            String url = new StringBuffer()
              .append(_mr_server)
              .append("/wap/email.html")
              .append("?to=")
              .append(SubmitHighscoreThread.encode(toField.getString().trim()))
              .toString();

            if (fromField.getString().trim().length() > 0) {
              // A non-blank From address is kept in _thisEmail, so it is saved below and filled in
              // next time.
              _thisEmail = fromField.getString().trim();
              url = new StringBuffer()
                .append(url)
                .append("&from=")
                .append(SubmitHighscoreThread.encode(_thisEmail))
                .toString();
            }

            url = new StringBuffer()
              .append(url)
              .append("&referrer_inst_id=")
              .append(_instanceId)
              .append("&kuid=")
              .append(_kuid)
              .toString();

            if (_midlet.platformRequest(url)) {
              // Successfully connected to web site. Exit MIDlet to avoid
              // multi-processing problems.
              saveExit();
              _midlet.notifyDestroyed();
              return;
            }

            // This is reached only when platformRequest returned false. The sender's address is
            // persisted and the menu comes back with a "sending" alert.
            saveRecordStore();
            _alertString = XL_SENDING_EMAIL;
            show();
          }
        } else {
          show();
        }
      } else if (_state == SMS_WAIT_STATE) {
        // Any command on the wait screen counts as cancel: the send thread goes on, but it will
        // show no result.
        _waitingForSms = false;
        show();
      } else {
        show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      showErrorScreen(ex);
    }
  }

  private final void showTellAFriendSmsScreen() {
    _state = ENTER_SMS_NUMBER_STATE;
    // The box allows phone-number input of at most 20 characters.
    TextBox screen = new TextBox(XL_PHONE_NUMBER_TITLE,
                                 "",
                                 20,
                                 TextField.PHONENUMBER);
    screen.addCommand(MobileRated.CMD_OK);
    screen.addCommand(MobileRated.CMD_CANCEL);
    showScreen(screen);
  }

  private final void showTellAFriendEmailScreen() {
    _state = ENTER_EMAIL_STATE;
    Form screen = new Form(XL_SEND_EMAIL_TITLE);
    // Both fields hold at most 50 characters. The From field starts with the stored address.
    screen.append(new TextField(XL_TO_TEXT,
                                "",
                                50,
                                TextField.EMAILADDR));
    screen.append(new TextField(XL_FROM_TEXT,
                                _thisEmail,
                                50,
                                TextField.EMAILADDR));
    screen.addCommand(MobileRated.CMD_OK);
    screen.addCommand(MobileRated.CMD_CANCEL);
    showScreen(screen);
  }

  private final void showTellAFriendMenu() {
    _state = TELL_A_FRIEND_MENU_STATE;
    List list = new List(XL_TELL_A_FRIEND_TITLE, List.IMPLICIT,
                         TELL_A_FRIEND_MENU_CHOICES,
                         null);
    list.setFitPolicy(List.TEXT_WRAP_ON);
    showScreen(list);
  }

  /**
   * Runs on the thread started from the SMS number screen, and does work only in SMS_WAIT_STATE.
   */
  public void run() {
    if (_state == SMS_WAIT_STATE) {
      try {
        // The prefix "+", unless typed, means the number typed is used as an international number.
        StringBuffer numberSb = new StringBuffer().append("sms://")
          .append(_smsNumber.startsWith("+") ? "" : "+").append(_smsNumber);
        String addr = numberSb.toString();
        MessageConnection sender = (MessageConnection)Connector.open(addr);

        try {
          TextMessage msg = (TextMessage)sender.newMessage("text");
          StringBuffer mbody = new StringBuffer()
            .append(_mr_server)
            .append("/wapdir/Application/")
            .append(_productId)
            .append("/")
            .append("?src=sms_friend&referrer_inst_id=")
            .append(_instanceId)
            .append("&kuid=")
            .append(_kuid);
          msg.setPayloadText(mbody.toString());
          sender.send(msg);
        } finally {
          // Closes the connection whether or not send throws; a failure still reaches the outer
          // catch.
          sender.close();
        }

        // This thread calls show() and changes the display only while the user is still waiting; a
        // cancelled wait has already gone back to the menu.
        if (_waitingForSms) {
          _alertString = XL_SMS_SENT_TEXT;
          show();
        }
      } catch (Exception ex) {
        if (_waitingForSms) {
          // The alert shows the not-sent text, then the error label and the exception message on a
          // second line.
          _alertString = new StringBuffer().append(XL_SMS_NOT_SENT_TEXT).append("\n")
            .append(XL_ERROR_TEXT).append(" ").append(ex.getMessage())
            .toString();
          show();
        }
      }
    }
  }

  /**
   * Sets ERROR_STATE, so the OK command on this form makes commandAction destroy the game.
   */
  private final void showErrorScreen(Exception ex) {
    _state = ERROR_STATE;
    ex.printStackTrace();
    Form errorForm = new Form(XL_ERROR_TITLE);
    errorForm.append(XL_SORRY_ERROR_TEXT);
    errorForm.addCommand(MobileRated.CMD_OK);
    showScreen(errorForm);
  }

  /**
   * Always attaches this object as the listener. When an alert is pending, it shows the alert
   * first with no timeout, then shows the screen once the alert is dismissed, and clears the alert
   * so it appears only once.
   */
  private final void showScreen(Displayable pDisplayable) {
    pDisplayable.setCommandListener(this);

    if (_alertString == null) {
      Display.getDisplay(_midlet).setCurrent(pDisplayable);
    } else {
      Alert alert = new Alert(MobileRated.MOBILE_RATED,
                              _alertString,
                              _alertImage,
                              null);
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(_midlet).setCurrent(alert, pDisplayable);
      _alertString = null;
      _alertImage = null;
    }

  }

  /**
   * Requires the MIDlet passed to the constructor to be a GameMIDlet.
   */
  public final void callStartApp() throws MIDletStateChangeException {
    ((GameMIDlet)_midlet).old_con();
    ((GameMIDlet)_midlet).old_sa();
  }

  public final void callDestroyApp2(boolean unconditional) {
    ((GameMIDlet)_midlet).destroyApp2(unconditional);
  }

  /**
   * Product and instance numbers inserted into the rating, catalogue, check-for-latest and SMS
   * URLs.
   */
  public int _productId;
  public int _instanceId;

  {
    _productId = 4650;
    _instanceId = 115405;
  }
}
