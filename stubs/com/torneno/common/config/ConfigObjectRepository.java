// Stands in for the suite: its configuration objects, an instance of the class asked for.
package com.torneno.common.config;

public class ConfigObjectRepository {
  public static <T> T getConfigObject(Class<T> configClass) {
    return ApplicationContextHolder.getBean(configClass);
  }
}
