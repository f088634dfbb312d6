/*
 * Drives the webapp over HTTP through WebApp, which starts one embedded server on first use and
 * shares it across tests; each test first rewrites the data file so its key, users and links apply
 * to the requests after it. Signed requests are expected to redirect into the suite, and bad ones
 * to fail with 400, 403 or 404.
 */
package com.torneno.sharepoint.webpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.sharepoint.SharePointConfiguration;

import java.net.HttpURLConnection;
import java.util.Date;

import org.junit.Test;

public class WebPartServletTest {

  private static String redirect(HttpURLConnection connection) throws Exception {
    assertEquals(302, connection.getResponseCode());
    String location = connection.getHeaderField("Location");
    // Cutting at "/suite/" drops scheme, host and the random port, so paths compare as plain text.
    return location.substring(location.indexOf("/suite/"));
  }

  @Test
  public void opensSuiteObjects() throws Exception {
    WebApp.suite();
    HttpURLConnection process = WebApp.signed("/process/7", "user", "jsmith", "p1", "true");
    assertEquals("/suite/process/switchprocessdashboardordetails.do?showDashboard=true&processId=7&appian_environment=designer",
        redirect(process));
    assertTrue(process.getHeaderFields().get("Set-Cookie").toString().contains("JSESSIONID="));
    // A browser that comes back with its session gets a new session id.
    String session = process.getHeaderField("Set-Cookie").split(";")[0];
    HttpURLConnection task = WebApp.signed("/task/9", "user", "jsmith");
    task.setRequestProperty("Cookie", session);
    assertEquals("/suite/apps/system.tasks/system.defaultitem/task/9", redirect(task));
    assertFalse(task.getHeaderField("Set-Cookie").startsWith(session));
  }

  @Test
  public void customLinkReplacesTarget() throws Exception {
    // The {0} in the template takes the id from the path, jsmith, and the environment parameter is
    // joined to that query with "&".
    WebApp.suite("conf.sharepoint.link.user=people/profile.do?name={0}");
    assertEquals("/suite/people/profile.do?name=jsmith&appian_environment=designer",
        redirect(WebApp.signed("/user/jsmith", "user", "jsmith")));
  }

  @Test
  public void requestGate() throws Exception {
    // With no secret key in the data file even a well-formed request is refused with 403.
    WebApp.data("suite.users=jsmith");
    assertEquals("no key", 403, WebApp.signed("/user/jsmith", "user", "jsmith").getResponseCode());
    WebApp.suite();
    // "/user" has no id after the type, a 400 like a missing signature or an unreadable timestamp,
    // whereas a bad key, an expired time or an unknown user give 403.
    assertEquals("no id", 400, WebApp.signed("/user", "user", "jsmith").getResponseCode());
    assertEquals("no signature", 400, WebApp.get("/user/jsmith?user=jsmith&timestamp=2026-01-01+10%3A00%3A00").getResponseCode());
    assertEquals("bad timestamp", 400, WebApp.get("/user/jsmith?user=jsmith&timestamp=yesterday&signature=abc").getResponseCode());
    assertEquals("wrong key", 403, WebApp.signed("other", new Date(), "/user/jsmith", "user", "jsmith").getResponseCode());
    Date old = new Date(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
    assertEquals("expired", 403, WebApp.signed(WebApp.KEY, old, "/user/jsmith", "user", "jsmith").getResponseCode());
    assertEquals("unknown user", 403, WebApp.signed("/user/nobody", "user", "nobody").getResponseCode());
    assertEquals("unknown type", 404, WebApp.signed("/nosuch/1", "user", "jsmith").getResponseCode());
  }

  @Test
  public void userNameForms() throws Exception {
    WebApp.suite();
    // The user parameter names the requester and the path the target; a domain prefix or a name in
    // another case than the user list is expected to pass.
    assertEquals(302, WebApp.signed("/user/jsmith", "user", "DOMAIN\\jsmith").getResponseCode());
    assertEquals(302, WebApp.signed("/user/jsmith", "user", "administrator").getResponseCode());
    assertEquals(302, WebApp.signed("/user/jsmith", "user", "JSmith").getResponseCode());
  }

  @Test
  public void pluginEnabledByNonBlankKey() throws Exception {
    WebApp.suite();
    assertTrue(new SharePointConfiguration().isPluginEnabled());
    // A key of only spaces must count as no key.
    WebApp.data("conf.password.sharepoint.secretkey=  ");
    assertFalse(new SharePointConfiguration().isPluginEnabled());
  }
}
