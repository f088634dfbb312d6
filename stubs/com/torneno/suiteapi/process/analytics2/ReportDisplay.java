// Stands in for the suite: how a report is shown, here whether and for which column thresholds are.
package com.torneno.suiteapi.process.analytics2;

public class ReportDisplay {
  private final boolean displayThresholds;
  private final int thresholdColumnLocalId;

  public ReportDisplay(boolean displayThresholds, int thresholdColumnLocalId) {
    this.displayThresholds = displayThresholds;
    this.thresholdColumnLocalId = thresholdColumnLocalId;
  }

  public boolean getDisplayThresholds() {
    return displayThresholds;
  }

  public int getThresholdColumnLocalId() {
    return thresholdColumnLocalId;
  }
}
