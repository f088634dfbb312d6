// Stands in for the suite: its reports, read from suite.report.<id>.* in the data file.
package com.torneno.suiteapi.process.analytics2;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Builds the report from suite properties alone: |-split columns, comma-listed hidden ids,
 * optional threshold column, rows read from row.1 until the first missing number.
 */
public class ProcessAnalyticsService {
  public ProcessReport getProcessReport(Long id) throws PrivilegeException {
    Properties data = AbstractConfiguration.suiteProperties();
    String key = "suite.report." + id + ".";
    String names = data.getProperty(key + "columns");
    if (names == null) {
      throw new IllegalArgumentException("No report with id " + id);
    }
    List<String> hidden = Arrays.asList(data.getProperty(key + "hidden", "").split("\\s*,\\s*"));
    String[] columnNames = names.split("\\|");
    Column[] columns = new Column[columnNames.length];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new Column(i, columnNames[i], !hidden.contains(String.valueOf(i)));
    }
    String threshold = data.getProperty(key + "threshold");
    ReportDisplay display = new ReportDisplay(threshold != null, threshold == null ? -1 : Integer.parseInt(threshold.trim()));
    List<String[]> rows = new ArrayList<String[]>();
    for (int n = 1; data.getProperty(key + "row." + n) != null; n++) {
      rows.add(data.getProperty(key + "row." + n).split("\\|", -1));
    }
    return new ProcessReport(new ReportData(columns), display, rows);
  }
}
