// Stands in for the suite: its bean lookup gives a new instance of the class asked for.
package com.torneno.common.config;

public class ApplicationContextHolder {
  public static <T> T getBean(Class<T> beanClass) {
    try {
      return beanClass.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("No bean of " + beanClass, e);
    }
  }
}
