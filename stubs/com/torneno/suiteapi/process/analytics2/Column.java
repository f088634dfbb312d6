// Stands in for the suite: a data column of a report; local ids count from 0 in the data file.
package com.torneno.suiteapi.process.analytics2;

public class Column {
  private final int localId;
  private final String name;
  private final boolean show;

  public Column(int localId, String name, boolean show) {
    this.localId = localId;
    this.name = name;
    this.show = show;
  }

  public String getName() {
    return name;
  }

  public boolean getShow() {
    return show;
  }

  public String getStringId() {
    return "c" + localId;
  }
}
