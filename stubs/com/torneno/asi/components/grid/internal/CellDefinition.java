// Stands in for the suite: what a grid cell shows, as tokens that are cell indexes of a row.
package com.torneno.asi.components.grid.internal;

public class CellDefinition {
  private final int[] tokens;

  public CellDefinition(int[] tokens) {
    this.tokens = tokens;
  }

  public int[] getTokens() {
    return tokens;
  }
}
