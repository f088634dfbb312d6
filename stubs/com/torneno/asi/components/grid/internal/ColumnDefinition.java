// Stands in for the suite: a grid column, showing one cell of each row, left aligned.
package com.torneno.asi.components.grid.internal;

public class ColumnDefinition {
  private final String displayName;
  private final int cellIndex;

  public ColumnDefinition(String displayName, int cellIndex) {
    this.displayName = displayName;
    this.cellIndex = cellIndex;
  }

  /** The rows here are all String arrays, so every row class has the same cell. */
  public CellDefinition getCellDefinition(Class<?> rowClass) {
    return new CellDefinition(new int[] { cellIndex });
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getTextAlign() {
    return "left";
  }
}
