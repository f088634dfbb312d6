// Stands in for the suite: a user of the suite.
package com.torneno.suiteapi.personalization;

public class UserProfile {
  private final String username;

  public UserProfile(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }
}
