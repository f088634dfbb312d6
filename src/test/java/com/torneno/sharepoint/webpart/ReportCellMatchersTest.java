/*
 * Checks which XML the cell matchers of XmlReport write for the HTML of one report cell. xml tries
 * the matchers in list order with a context for /suite and returns the output of the first that
 * gives a writer, so the expected results also depend on that order.
 */
package com.torneno.sharepoint.webpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReportCellMatchersTest {

  /** The XML that the first of XmlReport's matchers to take the cell writes, or null. */
  private static String xml(String html) {
    ReportCellMatcher.ReportCellMatcherContext context = new ReportCellMatcher.ReportCellMatcherContext("/suite");
    for (ReportCellMatcher matcher : XmlReport.matchers) {
      XmlCellWriter writer = matcher.match(html, context);
      if (writer != null) {
        StringBuffer xml = new StringBuffer();
        writer.write(xml);
        return xml.toString();
      }
    }
    return null;
  }

  /**
   * Unlike XmlUtils.encloseInCData this does not split "]]>", so it only fits texts without that
   * sequence, as all texts here are.
   */
  private static String cd(String text) {
    return "<![CDATA[" + text + "]]>";
  }

  private static String link(String url, String text) {
    return "<link><url>" + cd(url) + "</url><text>" + cd(text) + "</text></link>";
  }

  private static final String USER = "<a href=\"#\" onclick=\"doUserDetail('jsmith')\">John</a>";

  @Test
  public void links() {
    String mail = "<a href=\"mailto:j@example.com\">Mail</a>";
    // A mailto link is expected back whole, as text.
    assertEquals("<text>" + cd(mail) + "</text>", xml(mail));
    assertEquals(link("webpart/user/jsmith", "John"), xml(USER));
    // Two links separated by "; " give two link elements back to back, with the separator dropped.
    assertEquals(link("webpart/user/jsmith", "John") + link("webpart/group/7", "Team"),
        xml(USER + "; <a href=\"#\" onclick=\"doGroupDetail('7')\">Team</a>"));
    assertEquals(link("webpart/user/jsmith", "John"), xml("<input type=\"checkbox\" name=\"row\">&nbsp;" + USER));
    // Only the taskId is kept; the &amp;x=1 after it is dropped.
    assertEquals(link("webpart/task/9", "Review"), xml("<a href=\"/suite/process/prepareTaskDetails.do?taskId=9&amp;x=1\">Review</a>"));
    // processId 7 becomes the path, and showDashboard=true comes back as p1=true.
    assertEquals(link("webpart/process/7?p1=true", "Order"),
        xml("<a href=\"/suite/process/switchprocessdashboardordetails.do?processId=7&showDashboard=true\">Order</a>"));
    assertEquals(link("webpart/doc/12", "spec.pdf"), xml("<a href=\"/suite/doc/12/spec.pdf\">spec.pdf</a>"));
    assertEquals(link("https://intranet/page", "Page"), xml("<a href=\"https://intranet/page\">Page</a>"));
  }

  @Test
  public void images() {
    assertEquals("<imagelink><image>" + cd("personalization/photo/jsmith.gif") + "</image><url>" + cd("webpart/user/jsmith")
        + "</url><text>" + cd("John") + "</text></imagelink>",
        xml("<nobr><a href=\"#\" onclick=\"doUserDetail('jsmith')\"><img src=\"/suite/personalization/photo/jsmith.gif\"/></a>"
            + "<a href=\"#\">John</a></nobr>"));
    // An image with class collabImage gets a fixed 40 by 40 size; the other images here get none.
    assertEquals("<image><url>" + cd("img/c.gif") + "</url><width>40</width><height>40</height></image>",
        xml("<img class=\"collabImage\" src=\"/suite/img/c.gif\" />"));
    assertEquals("<image><url>" + cd("webpart/doc/5/logo.gif") + "</url></image>", xml("<img src=\"/suite/doc/5/logo.gif\" />"));
  }

  @Test
  public void plainHtmlIsLeftToXmlReport() {
    // Null means no matcher took the cell; XmlReport then writes such a span as its text, as
    // XmlReportTest expects.
    assertNull(xml("<span class=\"x\">plain</span>"));
  }
}
