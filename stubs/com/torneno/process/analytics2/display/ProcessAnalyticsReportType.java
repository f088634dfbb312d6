// Stands in for the suite: the grid of a report, a column for each shown data column, then one for
// the threshold column when thresholds are shown (the last cell of each row).
package com.torneno.process.analytics2.display;

import com.torneno.asi.components.grid.internal.ColumnDefinition;
import com.torneno.asi.components.grid.internal.GridTypeDefinition;
import com.torneno.process.analytics2.actions.ShowReportForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.process.analytics2.Column;
import com.torneno.suiteapi.process.analytics2.ProcessReport;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

public class ProcessAnalyticsReportType {
  public GridTypeDefinition createGridType(ServiceContext sc, HttpServletRequest req, ActionForm form) {
    ProcessReport report = ((ShowReportForm) form).getProcessReport();
    Column[] data = report.getData().getColumns();
    List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    for (int i = 0; i < data.length; i++) {
      if (data[i].getShow()) {
        columns.add(new ColumnDefinition(data[i].getName(), i));
      }
    }
    if (report.getDisplay().getDisplayThresholds()) {
      columns.add(new ColumnDefinition("Threshold", data.length));
    }
    return new GridTypeDefinition(columns);
  }
}
