// Stands in for the suite: its base Struts action, whose execute runs the action's main.
package com.torneno.common.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class BaseViewAction extends Action {
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception {
    return main(mapping, form, req, res);
  }

  public abstract ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception;
}
