// Stands in for the suite: the service context of the user that the session was set up for.
package com.torneno.services;

import com.torneno.security.auth.AppianPortalSessionAuthenticationStrategy;
import com.torneno.suiteapi.personalization.UserProfile;

import javax.servlet.http.HttpServletRequest;

public class WebServiceContextFactory {
  public static ServiceContext getServiceContext(HttpServletRequest req) {
    UserProfile user = (UserProfile) req.getSession().getAttribute(AppianPortalSessionAuthenticationStrategy.SESSION_USER);
    return new ServiceContext(user.getUsername());
  }
}
