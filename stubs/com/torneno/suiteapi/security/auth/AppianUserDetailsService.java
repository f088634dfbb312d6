// Stands in for the suite: Spring Security's details of a suite user, with no password or rights.
package com.torneno.suiteapi.security.auth;

import com.torneno.suiteapi.personalization.UserProfile;

import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

public class AppianUserDetailsService {
  public AppianUserDetailsService(boolean unused) {
  }

  public UserDetails getUserDetails(UserProfile user) {
    return new User(user.getUsername(), "", Collections.<GrantedAuthority>emptyList());
  }
}
