/*
 * Supplies this plugin's settings from the configuration section passed to the superclass, plus a
 * secret key fetched from the password configuration bean. The plugin counts as enabled only when
 * that key is non-blank.
 */
package com.torneno.sharepoint;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.suite.PasswordConfiguration;

import org.apache.commons.lang.StringUtils;

public class SharePointConfiguration extends AbstractConfiguration {
  private static final int DEFAULT_MAX_ROWS = 300;

  public SharePointConfiguration() {
    super("conf.sharepoint");
  }

  public String getSecretKey(){
      PasswordConfiguration passwordConfig = (PasswordConfiguration)ApplicationContextHolder.getBean(PasswordConfiguration.class);
      return passwordConfig.getSharepointSecretKey();
  }

  public boolean isPluginEnabled(){
      return StringUtils.isNotBlank(this.getSecretKey());
  }

  public Integer getReportMaxRows(){
      return getInt("report.maxrows", DEFAULT_MAX_ROWS);
  }

  /*
   * Returns null if no custom link found
   */
  public String getCustomLinkForObject(String objectType){
    // Reads the key "link." plus the type, e.g. "link.task"; the null default lets LinkMaps.get
    // fall back to its built-in template.
    return getString("link."+objectType, null);
  }

}
