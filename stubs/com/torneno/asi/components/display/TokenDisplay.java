// Stands in for the suite: renders tokens for each row, here the row's cells that the tokens name.
package com.torneno.asi.components.display;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TokenDisplay {
  public static StringBuffer[] getTokenContents(HttpServletRequest req, HttpServletResponse res, Object[] rows, int[] tokens,
      Object formatter, boolean html) {
    StringBuffer[] contents = new StringBuffer[rows.length];
    for (int i = 0; i < rows.length; i++) {
      contents[i] = new StringBuffer();
      for (int token : tokens) {
        contents[i].append(((String[]) rows[i])[token]);
      }
    }
    return contents;
  }
}
