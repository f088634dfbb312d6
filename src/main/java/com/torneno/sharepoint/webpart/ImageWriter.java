/*
 * Writes an image element for the url in group 0, with optional width and height taken from an
 * Integer[] handler.
 */
package com.torneno.sharepoint.webpart;

public class ImageWriter implements PatternWriter {

  private Integer width = -1;
  private Integer height = -1;
  private String  url   = "";

  public void initialize(Object handler, String[] extra){
    // When non-null, the handler must hold at least two entries.
    Integer[] dimensions = (Integer[])handler;
    // A null handler keeps both sizes at -1, which write() omits, since only values above zero are
    // written.
    if(dimensions!=null){
      width = dimensions[0];
      height = dimensions[1];
    }
    url = extra[0];
    url = url.startsWith("doc/") ? "webpart/" + url : url; //for non-standard image names such as doc/...gif, prepend with 'webpart/'
  }

  public void write(StringBuffer xml){
    xml.append("<image>");
    xml.append("<url>");
    xml.append(XmlUtils.encloseInCData(url));
    xml.append("</url>");
    if (width>0){
      xml.append("<width>");
      xml.append(""+width);
      xml.append("</width>");
    }
    if (height>0){
      xml.append("<height>");
      xml.append(""+height);
      xml.append("</height>");
    }
    xml.append("</image>");
  }
}
