// Stands in for the suite: a report with its rows, each row the cells' HTML as the grid renders it.
package com.torneno.suiteapi.process.analytics2;

import java.util.List;

public class ProcessReport {
  private final ReportData data;
  private final ReportDisplay display;
  private final List<String[]> rows;

  public ProcessReport(ReportData data, ReportDisplay display, List<String[]> rows) {
    this.data = data;
    this.display = display;
    this.rows = rows;
  }

  public ReportData getData() {
    return data;
  }

  public ReportDisplay getDisplay() {
    return display;
  }

  public List<String[]> getRows() {
    return rows;
  }
}
