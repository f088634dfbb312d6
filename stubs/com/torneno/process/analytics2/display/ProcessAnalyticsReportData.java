// Stands in for the suite: fetches a page of a report's rows, sorted by the sort column's cell text
// in the sort order when a known column is set, and cut to the batch size.
package com.torneno.process.analytics2.display;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.process.analytics2.ProcessReport;
import com.torneno.suiteapi.process.analytics2.ReportData;
import com.torneno.suiteapi.process.analytics2.ReportResultPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessAnalyticsReportData {
  public static ReportResultPage getPageImpl(ServiceContext sc, ProcessReport report) {
    ReportData data = report.getData();
    List<String[]> rows = new ArrayList<String[]>(report.getRows());
    final int sortColumn = data.getSortColumnLocalId();
    if (sortColumn >= 0 && sortColumn < data.getColumns().length) {
      Comparator<String[]> byText = new Comparator<String[]>() {
        public int compare(String[] a, String[] b) {
          return text(a[sortColumn]).compareTo(text(b[sortColumn]));
        }
      };
      Collections.sort(rows, data.getSortOrder() == Constants.SORT_ORDER_DESCENDING ? Collections.reverseOrder(byText) : byText);
    }
    Object[] results = rows.subList(0, Math.min(rows.size(), data.getBatchSize())).toArray();
    Class<?>[] columnTypes = new Class<?>[data.getColumns().length];
    Arrays.fill(columnTypes, String.class);
    return new ReportResultPage(results, columnTypes);
  }

  private static String text(String html) {
    return html.replaceAll("<[^>]*>", "");
  }
}
