package com.cynelix.mobile.util;

public final class StringUtil {
  private StringUtil() {}

  /**
   * True for null and "" only; whitespace counts as content.
   */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
