package com.torneno.sharepoint.webpart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

public class XmlUtils {

  /**
   * Wraps text in a CDATA section; a "]]>" in the text is split over two sections so the XML stays
   * well-formed.
   */
  public static String encloseInCData(String text) {
    return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
  }

  public static String encodeUrl(String value) {
    try {
      // Form encoding: a space becomes "+", and any byte outside letters, digits and ".-*_"
      // becomes %XX of its UTF-8 form.
      return URLEncoder.encode(value, WebPartRequestValidator.ENCODING_UTF_8);
    } catch (UnsupportedEncodingException e) {
      throw new Error(e); // UTF-8 is always supported
    }
  }

  /** Makes a request value safe to show in an HTML page. */
  public static String filterValue(String value) {
    return StringEscapeUtils.escapeHtml(value);
  }
}
