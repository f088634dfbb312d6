/*
 * Writes an imagelink element whose url is "webpart/<handler>/<resource>", taking the resource,
 * image and link text from match groups 0, 1 and 2.
 */
package com.torneno.sharepoint.webpart;

public class ImageLinkWriter implements PatternWriter {

  private String handler = "";
  private String resource = "";
  private String image = "";
  private String text = "";

  public void initialize(Object handler, String[] extra){
    this.handler = (String)handler;
    resource = extra[0];
    //for non-standard image names such as doc/...gif, prepend with 'webpart/'
    image = extra[1].startsWith("doc/") ? "webpart/" + extra[1] : extra[1]; 
    text = extra[2];
  }

  public void write(StringBuffer xml){
    xml.append("<imagelink>");
    xml.append("<image>");
    xml.append(XmlUtils.encloseInCData(image));
    xml.append("</image>");
    xml.append("<url>");
    xml.append(XmlUtils.encloseInCData("webpart/" + handler + "/" + resource));
    xml.append("</url>");
    xml.append("<text>");
    xml.append(XmlUtils.encloseInCData(text));
    xml.append("</text>");
    xml.append("</imagelink>");
  }
}
