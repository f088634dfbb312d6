// Stands in for the suite: its users are the names listed in suite.users of the data file,
// matched case-sensitively.
package com.torneno.suiteapi.personalization;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;

public class UserProfileService {
  public UserProfile getUser(String username) throws InvalidUserException {
    for (String known : AbstractConfiguration.suiteProperties().getProperty("suite.users", "").split(",")) {
      if (known.trim().equals(username)) {
        return new UserProfile(username);
      }
    }
    throw new InvalidUserException("No such user: " + username);
  }
}
