/*
 * Returns a ready writer for matching cell text, else null; the context carries a path for
 * building patterns.
 */
package com.torneno.sharepoint.webpart;

public interface ReportCellMatcher {

  XmlCellWriter match(String s,ReportCellMatcherContext matchContext);

  static class ReportCellMatcherContext {

    final String appianPath;

    ReportCellMatcherContext(String appianPath) {
      this.appianPath = appianPath;
    }
  }

}
