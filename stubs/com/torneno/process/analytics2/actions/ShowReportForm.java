// Stands in for the suite: the form of its report views.
package com.torneno.process.analytics2.actions;

import com.torneno.suiteapi.process.analytics2.ProcessReport;

import org.apache.struts.action.ActionForm;

public class ShowReportForm extends ActionForm {
  private Long reportId;
  private String instanceId;
  private ProcessReport processReport;

  public Long getReportId() {
    return reportId;
  }

  public void setReportId(Long reportId) {
    this.reportId = reportId;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public ProcessReport getProcessReport() {
    return processReport;
  }

  public void setProcessReport(ProcessReport processReport) {
    this.processReport = processReport;
  }
}
