// Stands in for the suite: one page of a report's rows.
package com.torneno.suiteapi.process.analytics2;

public class ReportResultPage {
  private final Object[] results;
  private final Class<?>[] columnTypes;

  public ReportResultPage(Object[] results, Class<?>[] columnTypes) {
    this.results = results;
    this.columnTypes = columnTypes;
  }

  public Object[] getResults() {
    return results;
  }

  public Class<?>[] getColumnTypes() {
    return columnTypes;
  }
}
