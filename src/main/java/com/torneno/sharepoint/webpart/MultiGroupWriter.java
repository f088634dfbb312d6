/*
 * Writes each captured group in turn, letting the first nested matcher that accepts it produce the
 * XML and falling back to plain text otherwise. The handler must be a non-empty ReportCellMatcher
 * array, and the match context is passed on to the nested matchers.
 */
package com.torneno.sharepoint.webpart;

import com.torneno.sharepoint.webpart.ReportCellMatcher.ReportCellMatcherContext;

public class MultiGroupWriter implements PatternWriterDelegate {

  private ReportCellMatcher[] patterns = null;
  private String[] groups = null;
  private ReportCellMatcherContext matchContext = null;

  public void initialize(Object handler, String[] extra,ReportCellMatcherContext matchContext) {
    ReportCellMatcher[] patterns = (ReportCellMatcher[]) handler;

    if (patterns == null || patterns.length == 0) {
      throw new IllegalArgumentException("patterns cannot be empty");
    }

    this.patterns = patterns;
    this.groups = extra;
    this.matchContext = matchContext;
  }

  public void write(StringBuffer xml){
    for (int i = 0; i < groups.length; i++) {
      boolean matched = false;
      // see if any ReportCellMatchers match the contents of the current group
      for (int j = 0; !matched && j < patterns.length; j++) {
        XmlCellWriter writer = patterns[j].match(groups[i],matchContext);
        if (writer != null) {
          writer.write(xml);
          matched = true;
        }
      }
      if (!matched) {
        // no matcher matched, write the group as plain text
        XmlCellWriter writer = new TextWriter(groups[i]);
        writer.write(xml);
      }
    }
  }
}
