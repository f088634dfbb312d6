// Stands in for the suite: the columns of a grid.
package com.torneno.asi.components.grid.internal;

import java.util.List;

public class GridTypeDefinition {
  private final List<ColumnDefinition> columns;

  public GridTypeDefinition(List<ColumnDefinition> columns) {
    this.columns = columns;
  }

  public List<ColumnDefinition> getColumns() {
    return columns;
  }
}
