package com.torneno.sharepoint.webpart;

/* handler interpreted as name of webservice
*  group 0 is the link text, group 1 the resource, others interpreted as parameters
*/
public class LinkMapWriter implements PatternWriter {

  /**
   * Builds a URL such as "webpart/svc/r?p1=a&p2=b" from groups ["text","r","a","b"].
   */
  private String url = "";
  private String text = "";

  public void initialize(Object handler, String[] extra){
    text = extra[0];

    StringBuilder buf = new StringBuilder();
    buf.append("webpart/");
    buf.append((String)handler);
    buf.append("/");
    buf.append(XmlUtils.encodeUrl(extra[1]));
    // The query starts only when there are parameter groups beyond the text and resource.
    if(extra.length>2){
      buf.append("?");
    }
    for(int i=2;i<extra.length;i++){
      if(i>2){
        buf.append("&");
      }
      // Parameter names are numbered from p1 for group 2, so p1 is the first value after the
      // resource.
      buf.append("p" + (i-1));
      buf.append("="+XmlUtils.encodeUrl(extra[i]));
    }

    url = buf.toString();
  }


  public void write(StringBuffer xml){

    //build the link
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
