// Stands in for the suite: its environments, of which the module names the designer.
package com.torneno.ap2.environment;

public class EnvironmentUtils {
  public enum Environment {
    DESIGNER("designer");

    private final String id;

    Environment(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
