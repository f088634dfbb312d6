// Stands in for the suite: a report's columns and how its rows are asked for.
package com.torneno.suiteapi.process.analytics2;

import com.torneno.suiteapi.common.Constants;

/**
 * Stores sort and batch settings only; stub rows come prebuilt, so these change nothing.
 */
public class ReportData {
  private final Column[] columns;
  private int sortColumnLocalId = -1;
  private int sortOrder = Constants.SORT_ORDER_ASCENDING;
  private int batchSize = Integer.MAX_VALUE;

  public ReportData(Column[] columns) {
    this.columns = columns;
  }

  public Column[] getColumns() {
    return columns;
  }

  public int getSortColumnLocalId() {
    return sortColumnLocalId;
  }

  public void setSortColumnLocalId(Integer sortColumnLocalId) {
    this.sortColumnLocalId = sortColumnLocalId;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }
}
