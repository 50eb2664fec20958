/*
 * Hands out a StringBuilder one line at a time by keeping a cursor; each '\n' is consumed but not
 * returned.
 */
package com.cynelix.mobile.util;

final class LineReader {
  
  private static final int NEWLINE_LENGTH = "\n".length();
  
  private StringBuilder buffer;
  private int position;
  
  public LineReader(final StringBuilder buffer) {
    this.buffer = buffer;
  }
  
  public String readLine() {
    String line = null;
    
    // "a\nb" gives "a", then "b", then null. "a\n" gives "a", then null, with no empty trailing
    // line.
    if (position < buffer.length()) {
      final int newlineIndex = buffer.indexOf("\n", position);
      if (newlineIndex >= 0) {
        line = buffer.substring(position, newlineIndex);
        position = newlineIndex + NEWLINE_LENGTH;
      } else if (position < buffer.length()) {
        line = buffer.substring(position);
        position = buffer.length();
      }
    }
    
    return line;
  }
  
}
