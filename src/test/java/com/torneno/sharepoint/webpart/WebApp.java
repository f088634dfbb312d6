package com.torneno.sharepoint.webpart;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The webapp as web.xml joins it, in embedded Jetty at /suite on a free port, and signed requests to it. */
class WebApp {
  static final String KEY = "test-key";
  /**
   * This is zero until the first request starts the server. After that, every test in the JVM
   * shares one server.
   */
  private static int port;

  /** Writes a data file of these lines for the stand-ins and points suite.properties at it. */
  static void data(String... lines) throws Exception {
    File file = File.createTempFile("suite", ".properties");
    file.deleteOnExit();
    // Each call writes a new file, and the property points all later reads at it, so a test must
    // set its data before its requests.
    Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    System.setProperty("suite.properties", file.getPath());
  }

  /** The data file with the key and the users Administrator and jsmith, then these lines. */
  static void suite(String... lines) throws Exception {
    // The key and the users come first. copyOf pads with nulls, which the copy of lines then
    // fills.
    String[] all = Arrays.copyOf(new String[] { "conf.password.sharepoint.secretkey=" + KEY, "suite.users=Administrator,jsmith" },
        2 + lines.length);
    System.arraycopy(lines, 0, all, 2, lines.length);
    data(all);
  }

  /** A GET of /suite/webpart + pathAndQuery, redirects not followed. */
  static synchronized HttpURLConnection get(String pathAndQuery) throws Exception {
    // Synchronized so that tests running at the same time start only one server.
    if (port == 0) {
      // Port 0 lets the system pick a free port, which is read back once the server has started.
      Server server = new Server(0);
      // The path is relative, so the tests must run from the project root.
      server.setHandler(new WebAppContext("src/main/webapp", "/suite"));
      server.start();
      port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
    HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/suite/webpart" + pathAndQuery).openConnection();
    connection.setInstanceFollowRedirects(false);
    return connection;
  }

  /** A GET of pathInfo with the parameters given as name, value pairs, signed with key at time. */
  static HttpURLConnection signed(String key, Date time, String pathInfo, String... nameValues) throws Exception {
    Map<String, String> parameters = new HashMap<String, String>();
    StringBuilder query = new StringBuilder("?");
    // Names and values come in pairs, and an odd count throws. A repeated name is signed with its
    // last value but sent twice.
    for (int i = 0; i < nameValues.length; i += 2) {
      parameters.put(nameValues[i], nameValues[i + 1]);
      query.append(nameValues[i]).append('=').append(XmlUtils.encodeUrl(nameValues[i + 1])).append('&');
    }
    // The validator's own pattern is used, so the servlet can parse the timestamp back.
    String timestamp = FastDateFormat.getInstance(WebPartRequestValidator.FORMAT_ISO8601).format(time);
    // The signature covers the raw values; only the query carries them URL-encoded.
    String signature = Base64.encodeBase64String(WebPartRequestValidator.generateDigest(key, time, pathInfo, parameters));
    // The timestamp and signature go last and are not among the signed parameters.
    query.append("timestamp=").append(XmlUtils.encodeUrl(timestamp)).append("&signature=").append(XmlUtils.encodeUrl(signature));
    return get(pathInfo + query);
  }

  static HttpURLConnection signed(String pathInfo, String... nameValues) throws Exception {
    return signed(KEY, new Date(), pathInfo, nameValues);
  }
}
