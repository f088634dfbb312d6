package com.torneno.sharepoint.webpart;

import java.nio.charset.Charset;

public class Base64 {

  /** Decodes Base64 text; characters outside the Base64 alphabet are skipped, never thrown on. */
  public static byte[] decode(String text, String encoding) {
    // An encoding name Java does not know throws UnsupportedCharsetException here.
    return org.apache.commons.codec.binary.Base64.decodeBase64(text.getBytes(Charset.forName(encoding)));
  }
}
