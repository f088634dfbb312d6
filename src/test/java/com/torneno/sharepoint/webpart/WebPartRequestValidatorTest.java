/*
 * Checks WebPartRequestValidator.isValid against digests from its own generateDigest, encoded as
 * Base64 and always made over PATH with p1 set to true, so a call passes only when key, time and
 * parameters all match the signed ones.
 */
package com.torneno.sharepoint.webpart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class WebPartRequestValidatorTest {

  private static final String KEY = "secret";
  private static final String PATH = "/process/7";

  private static Map<String, String> params(String p1) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("user", "jsmith");
    params.put("p1", p1);
    return params;
  }

  private static String sign(String key, Date timestamp) {
    return Base64.encodeBase64String(WebPartRequestValidator.generateDigest(key, timestamp, PATH, params("true")));
  }

  @Test
  public void signatureRules() {
    Date now = new Date();
    assertTrue(WebPartRequestValidator.isValid(KEY, now, PATH, params("true"), sign(KEY, now)));
    assertFalse("changed value", WebPartRequestValidator.isValid(KEY, now, PATH, params("false"), sign(KEY, now)));
    assertFalse("wrong key", WebPartRequestValidator.isValid(KEY, now, PATH, params("true"), sign("other", now)));
    // 25 * 60 * 60 * 1000 = 90,000,000 ms; even with a correct signature for that time, a
    // timestamp this old must be refused.
    Date old = new Date(now.getTime() - 25 * 60 * 60 * 1000L);
    assertFalse("25 hours old", WebPartRequestValidator.isValid(KEY, old, PATH, params("true"), sign(KEY, old)));
    // Text that is not Base64 must give false rather than an exception.
    assertFalse("not Base64", WebPartRequestValidator.isValid(KEY, now, PATH, params("true"), "%%not base64!!"));
  }
}
