// Stands in for the suite: its report view action, of which the module calls only setContext.
package com.torneno.process.analytics2.actions;

import com.torneno.suiteapi.process.analytics2.ProcessReport;

import javax.servlet.http.HttpServletRequest;

public class ShowReport {
  public static void setContext(ShowReportForm form, ProcessReport report, HttpServletRequest req) {
    req.setAttribute("showReportForm", form);
    req.setAttribute("processReport", report);
  }
}
