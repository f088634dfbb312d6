// Stands in for the suite: its constants, the sort orders.
package com.torneno.suiteapi.common;

public class Constants {
  public static final int SORT_ORDER_ASCENDING = 0;
  public static final int SORT_ORDER_DESCENDING = 1;
}
