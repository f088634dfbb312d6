// Stands in for the suite: its analytics configuration, report aliases read from
// conf.analytics.alias.<alias>.
package com.torneno.process.analytics2.config;

import com.torneno.common.config.AbstractConfiguration;

public class AnalyticsConfig extends AbstractConfiguration {
  public AnalyticsConfig() {
    super("conf.analytics");
  }

  /** The report id of the alias, or null when the alias is unknown. */
  public Long getReportId(String alias) {
    String id = getString("alias." + alias, null);
    return id == null ? null : Long.valueOf(id.trim());
  }
}
