// Stands in for the suite: its configuration factory, an instance of the class asked for.
package com.torneno.suite.cfg;

import com.torneno.common.config.ApplicationContextHolder;

public class ConfigurationFactory {
  public static <T> T getConfiguration(Class<T> configurationClass) {
    return ApplicationContextHolder.getBean(configurationClass);
  }
}
