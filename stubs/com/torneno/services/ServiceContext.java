// Stands in for the suite: the context a service call is made in, that of one user.
package com.torneno.services;

public class ServiceContext {
  private final String username;

  public ServiceContext(String username) {
    this.username = username;
  }
}
