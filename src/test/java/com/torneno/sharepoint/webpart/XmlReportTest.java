/*
 * Fetches reports as XML from the running webapp and queries them with XPath. report signs a
 * request for /report/ plus an id or alias, checks the XML content type in any letter case and
 * parses the body; all gathers the text or the node names of a node set.
 */
package com.torneno.sharepoint.webpart;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XmlReportTest {

  private static Document report(String idOrAlias, String... nameValues) throws Exception {
    HttpURLConnection connection = WebApp.signed("/report/" + idOrAlias, nameValues);
    assertEquals("text/xml;charset=utf-8", connection.getContentType().toLowerCase());
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream());
  }

  /** The texts of the nodes that the path selects, or their names. */
  private static List<String> all(Document doc, String path, boolean names) throws Exception {
    NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.NODESET);
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < nodes.getLength(); i++) {
      values.add(names ? nodes.item(i).getNodeName() : nodes.item(i).getTextContent());
    }
    return values;
  }

  @Test
  public void reportAsXml() throws Exception {
    String user = "<a href=\"#\" onclick=\"doUserDetail('jsmith')\">John</a>";
    String photo = "<nobr><a href=\"#\" onclick=\"doUserDetail('jsmith')\"><img src=\"/suite/img/jsmith.gif\"/></a><a href=\"#\">John</a></nobr>";
    String green = "<img src=\"/suite/img/green.gif\" />";
    // Report 5 has four cells per row for three columns, the last being the threshold image;
    // column 1, Notes, is hidden, and maxrows 2 cuts each page to two rows.
    WebApp.suite("conf.sharepoint.report.maxrows=2", "conf.analytics.alias.orders=5",
        "suite.report.5.columns=Order|Notes|Owner", "suite.report.5.hidden=1", "suite.report.5.threshold=2",
        "suite.report.5.row.1=<span class=\"n\">b</span>|x|" + user + "|" + green,
        "suite.report.5.row.2=a|y|" + user + "|" + green,
        "suite.report.5.row.3=c|z|" + photo + "|" + green,
        "suite.report.6.columns=Empty");

    // Sorting on c0 descending by cell text orders c, b, a, and the two-row cut keeps c and b; the
    // span in row 1 comes out as its text b.
    Document doc = report("5", "user", "jsmith", "sortcol", "c0", "sortdir", "desc");
    assertEquals(Arrays.asList("c0", "c2", "th2"), all(doc, "//coldef/id", false));
    assertEquals(Arrays.asList("c", "b"), all(doc, "//row/cell[1]/text", false));
    // In document order: the session element, then row c's cells (text, imagelink for the photo,
    // image for the threshold) and row b's (text, link, image); the hidden Notes column gives no
    // cell.
    assertEquals(Arrays.asList("session", "text", "imagelink", "image", "text", "link", "image"), all(doc, "/report/session | //cell/*", true));
    assertEquals(Arrays.asList("webpart/user/jsmith", "img/green.gif"), all(doc, "//row[2]/cell/*/url", false));

    // The alias resolves to report 5; with no sort the rows keep data order, b and a.
    assertEquals(Arrays.asList("b", "a"), all(report("orders", "user", "jsmith"), "//row/cell[1]/text", false));
    assertEquals(404, WebApp.signed("/report/99", "user", "jsmith").getResponseCode());
    assertEquals(404, WebApp.signed("/report/nosuch", "user", "jsmith").getResponseCode());
    // A report with no rows yields just the session element.
    assertEquals(Arrays.asList("session"), all(report("6", "user", "jsmith"), "/report/*", true));
  }
}
