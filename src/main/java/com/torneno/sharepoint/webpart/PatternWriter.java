/*
 * Writer set up from a handler and the captured groups before write() is called.
 */
package com.torneno.sharepoint.webpart;

public interface PatternWriter extends XmlCellWriter {

  public void initialize(Object handler, String[] match);
}
