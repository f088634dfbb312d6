// Stands in for the suite: its configuration base. Reads <prefix>.<key> from the data file
// stubs/suite.properties (another with -Dsuite.properties=FILE), afresh on every read.
package com.torneno.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class AbstractConfiguration {
  private final String prefix;

  protected AbstractConfiguration(String prefix) {
    this.prefix = prefix;
  }

  protected String getString(String key, String defaultValue) {
    return suiteProperties().getProperty(prefix + "." + key, defaultValue);
  }

  protected int getInt(String key, int defaultValue) {
    String value = getString(key, null);
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }

  /** The whole data file, read now. */
  public static Properties suiteProperties() {
    String file = System.getProperty("suite.properties", "stubs/suite.properties");
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read the suite's data file " + file, e);
    }
    return properties;
  }
}
