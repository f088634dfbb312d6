// Stands in for the suite: keeps a grid on the session under its instance id.
package com.torneno.asi.components.grid.internal;

import javax.servlet.http.HttpServletRequest;

public class GridAction {
  public static void setGridOnSession(HttpServletRequest req, GridInstance grid) {
    req.getSession().setAttribute("grid." + grid.getInstanceId(), grid);
  }
}
