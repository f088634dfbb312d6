// Stands in for the suite: its password configuration, read from conf.password.sharepoint.secretkey.
package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;

public class PasswordConfiguration extends AbstractConfiguration {
  public PasswordConfiguration() {
    super("conf.password");
  }

  public String getSharepointSecretKey() {
    return getString("sharepoint.secretkey", null);
  }
}
