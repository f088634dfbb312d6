// Stands in for the suite: its session set-up puts the user on the HTTP session.
package com.torneno.security.auth;

import com.torneno.suiteapi.personalization.UserProfile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppianPortalSessionAuthenticationStrategy {
  public static final String SESSION_USER = "suite.user";

  public boolean initializeAppianSession(UserProfile user, HttpServletRequest req, HttpServletResponse res) {
    req.getSession().setAttribute(SESSION_USER, user);
    return true;
  }
}
