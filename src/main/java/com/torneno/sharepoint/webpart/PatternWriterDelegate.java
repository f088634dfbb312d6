/*
 * Like PatternWriter, but it also receives the match context so it can run nested matchers.
 */
package com.torneno.sharepoint.webpart;

import com.torneno.sharepoint.webpart.ReportCellMatcher.ReportCellMatcherContext;

public interface PatternWriterDelegate extends XmlCellWriter {

  public void initialize(Object handler, String[] match, ReportCellMatcherContext matchContext);
}
