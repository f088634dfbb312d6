// Stands in for the suite: thrown for a user name the suite does not know.
package com.torneno.suiteapi.common.exceptions;

public class InvalidUserException extends Exception {
  public InvalidUserException(String message) {
    super(message);
  }
}
