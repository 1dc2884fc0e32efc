import java.io.InputStream;

/**
 * An immutable list of lines from a UTF-8 text resource, with lines separated by CRLF.
 */
final class StringTable {

  private String[] lines = null;
  private int lineCount;

  /**
   * Constructs a new StringTable class.
   * @param _filename The base name of the .txt file to get strings from.
   * @param _locale The locale part of the file name, for example 'en'.
   */
  public StringTable(String _filename, String _locale) {
    String allStrings = readResource(_locale + "." +  _filename + ".txt");
    
    // First, count the strings
    String seek = "\r\n";
    String find = allStrings;
    // The count starts at 1 because the text after the last separator is also a line, even when it
    // is empty.
    lineCount = 1;
    while(find.indexOf(seek) > -1) {
      lineCount += 1;
      find = find.substring(find.indexOf(seek) + 1);
    }
    lines = new String[lineCount];

    // Now, extract them
    lineCount = 0;
    seek = "\r\n";
    find = allStrings;
    int index = find.indexOf(seek);
    while(index >= 0) {
      lines[lineCount] = find.substring(0, index);
      find = find.substring(index + seek.length());
      index = find.indexOf(seek);
      lineCount += 1;
    }
    // The remainder after the last CRLF becomes the final entry.
    lines[lineCount] = find;
    lineCount += 1;
  }

  /** Retrieves the string from the file associated with this StringTable class
    * corresponding to 'lineNumber'. Line numbers start from 1, not zero! */
  public final String getString(int lineNumber) {
    String buf = "";
    try {
      // A lineNumber of 0 or below causes an array exception. That exception is caught, and an
      // empty string is returned.
      if(lineNumber - 1 < lines.length) {
        buf = lines[lineNumber - 1];
      }
    }
    catch (Exception e) {    
      System.out.println("exception on getString: " + e.toString());
    }
    return buf;
  }

  /** Reads the specified UTF-8 text resource into a string,
    * dropping a leading BOM. */
  private final String readResource(String _name) {
    // Any read failure, including a missing resource, yields whatever was decoded so far, which
    // may be an empty string.
    StringBuffer out = new StringBuffer(256);
    try {
      // Local variables:
      int codePointsRead = 0;
      // Prepare a surrogates buffer:
      int[] surrogates = new int[2];
      // Open the stream connection:
      InputStream in = this.getClass().getResourceAsStream(_name);
      for(int c = 0; (c = readCodePoint(in)) != -1;  ) {
        // Only a U+FEFF that is the first code point is dropped as a BOM.
        codePointsRead += 1;
        // Check if we have a surrogate pair:
        if (c > 65535) {
          toSurrogates(c, surrogates);
          out.append((char) surrogates[0]);
          out.append((char) surrogates[1]);
        }
        else {
          // Drop the BOM marker:      
          if ((codePointsRead != 1) || (c != 65279)) {
            out.append((char) c);
          }
        }
      }
      in.close();
    }
    catch (Exception e) {
    }
    // Return the string:
    return new String(out);
  }

  // Returns the next Unicode code point:
  private static final int readCodePoint(InputStream in) {
    if(in == null) {
      return -1;
    } 
    int ch = -1;
    int bytesLeft = 0;
    boolean seqComplete = false;
    // First, read one byte from stream:
    int c = 0;
    try {
      c = in.read();
      // This loop accumulates one UTF-8 sequence. Each continuation byte adds 6 bits at a
      // decreasing shift, for example a 3-byte sequence fills bits 12, 6 and 0.
      while ((!seqComplete) && (c != -1)) {
        // Check if we got a continuation byte:
        if ((bytesLeft > 0) && ((c & 0xC0) == 0x80)){
          bytesLeft -= 1;
          ch = ch | ((c & 0x3F) << (bytesLeft * 6));
          if (bytesLeft == 0) {
            seqComplete = true;
          }
        }
        else {
          // A byte that is not an expected continuation starts a new sequence. A stray
          // continuation byte matches no branch here, so it is skipped.
          ch = 0;
          bytesLeft = 0;
          // Now, determine the sequence length:
          if ((c & 0x80) == 0x00) {
            bytesLeft = 0;
            seqComplete = true;
            ch = c;
          }
          else if ((c & 0xE0) == 0xC0) {
            bytesLeft = 1;
            ch = (c & 0x1F) << 6;
          }
          else if ((c & 0xF0) == 0xE0) {
            bytesLeft = 2;
            ch = (c & 0x0F) << 12;
          }
          else if ((c & 0xF8) == 0xF0) {
            bytesLeft = 3;
            ch = (c & 0x07) << 18;
          }
        }
        // End of stream in the middle of a sequence drops the partial character.
        if ((seqComplete == false) && ((c = in.read()) == -1)) {
          return -1;
        }
      }
    }
    catch (Exception e) {
      System.out.println(e.toString());
      // An incomplete sequence yields no code point
      ch = -1;
    }
    return ch;
  }
  
  // Converts a code point to surrogates:
  private static final void toSurrogates(int _ch, int[] _surrogates) {
    // Worked example: for U+1F600, w = 0, x = 0x3D and y = 0x200, which gives the pair D83D DE00.
    int w = ((_ch >> 16) &0x1F) - 1;
    int x = ( _ch >> 10) & 0x3F;
    int y = _ch & 0x3FF;
    _surrogates[0] = 0xD800 | (w << 6) | x;
    _surrogates[1] = 0xDC00 | y; 
  }
}
