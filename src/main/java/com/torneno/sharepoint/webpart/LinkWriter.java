/*
 * Writes a link element using group 1 as the url and group 0 as the text, adding nothing beyond
 * CDATA wrapping.
 */
package com.torneno.sharepoint.webpart;

public class LinkWriter implements PatternWriter {

  private String url = "";
  private String text = "";

  public void initialize(Object handler, String[] extra){
    url = extra[1];
    text = extra[0];
  }

  public void write(StringBuffer xml){
    xml.append("<link>");
    xml.append("<url>");
    xml.append(XmlUtils.encloseInCData(url));
    xml.append("</url>");
    xml.append("<text>");
    xml.append(XmlUtils.encloseInCData(text));
    xml.append("</text>");
    xml.append("</link>");
  }
}
