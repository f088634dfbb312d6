/*
 * Writes text inside a CDATA-wrapped text element; the text comes from the constructor or from
 * group 0, and defaults to empty.
 */
package com.torneno.sharepoint.webpart;

public class TextWriter implements PatternWriter {

  private String text = "";

  public TextWriter() {
    super();
  }

  public TextWriter(String text){
    super();
    this.text = text;
  }

  public void initialize(Object handler, String[] extra){
    text = extra[0];
  }

  public void write(StringBuffer xml){
    xml.append("<text>");
    xml.append(XmlUtils.encloseInCData(text));
    xml.append("</text>");
  }
}
