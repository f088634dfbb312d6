// Stands in for the suite: runs the call as it is, there being no rights to switch here.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public class SpringSecurityContextHelper {
  public static <T> T runAsAdmin(Callable<T> call) {
    try {
      return call.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
