// Stands in for the suite: the report instances of one session. A new instance holds no report
// yet, so its caller loads the report.
package com.torneno.process.analytics2.display;

import com.torneno.suiteapi.process.analytics2.ProcessReport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ReportCache {
  private final Map<String, Long> reportIds = new ConcurrentHashMap<String, Long>();

  public static synchronized ReportCache getInstance(HttpServletRequest req) {
    HttpSession session = req.getSession();
    ReportCache cache = (ReportCache) session.getAttribute(ReportCache.class.getName());
    if (cache == null) {
      cache = new ReportCache();
      session.setAttribute(ReportCache.class.getName(), cache);
    }
    return cache;
  }

  public ReportInstance createReportInstance(String instanceId, Long reportId) {
    reportIds.put(instanceId, reportId);
    return new ReportInstance();
  }

  public void clearCachedReport(String instanceId) {
    reportIds.remove(instanceId);
  }

  public static class ReportInstance {
    public ProcessReport getProcessReport() {
      return null;
    }
  }
}
