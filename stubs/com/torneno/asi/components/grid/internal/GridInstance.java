// Stands in for the suite: one grid shown to a user.
package com.torneno.asi.components.grid.internal;

public class GridInstance {
  private String instanceId;

  public String getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }
}
