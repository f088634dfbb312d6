/*
 * Maps object type names to relative redirect templates whose {0}, {1}... placeholders take
 * positional values. The built-in table is filled once at class load and cannot be changed
 * afterwards; get() first checks configuration for a custom template under the same name and, if
 * it is non-blank, returns a new entry built from it, otherwise the built-in one.
 */
package com.torneno.sharepoint.webpart;

import com.torneno.sharepoint.SharePointConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LinkMaps {
  public static final String DOCUMENT = "doc";
  public static final String PORTAL_PAGE = "portalpage";
  public static final String DASHBOARD = "dashboard";
  public static final String OTHER_REPORT = "otherreport";
  public static final String KC = "knowledge";
  public static final String FOLDER = "folder";
  public static final String TOPIC = "topic";
  public static final String FORUM = "forum";
  public static final String PROCESS_MODEL = "processmodel";
  public static final String PROCESS = "process";
  public static final String COMMUNITY = "community";
  public static final String GROUP = "group";
  public static final String TASK = "task";
  public static final String USER = "user";

  /**
   * Pairs a type name with its redirect template; includeEnvironment defaults to true, and among
   * built-in entries only task sets it false.
   */
  static class LinkMap {
    final String name;
    final String redirect;
    final boolean includeEnvironment;

    LinkMap(String name, String redirect) {
      this(name, redirect, true);
    }

    LinkMap(String name, String redirect, boolean includeEnvironment) {
      this.name = name;
      this.redirect = redirect;
      this.includeEnvironment = includeEnvironment;
    }
  }

  private static final Map<String, LinkMap> linkMap;

  static {
    Map<String, LinkMap> m = new HashMap<String, LinkMap>();
    //point to tasks api
    m.put(TASK, new LinkMap(TASK, "apps/system.tasks/system.defaultitem/task/{0}",false));
    m.put(USER, new LinkMap(USER, "userdetail_pop.popup?un={0}"));
    m.put(GROUP, new LinkMap(GROUP, "groupdetail_pop.popup?gid={0}"));
    m.put(COMMUNITY, new LinkMap(COMMUNITY, "knowledge/ViewCommunityContents.do?id={0}"));
    // Process entries take two values, {0} the id and {1} the showDashboard flag, so the value
    // order differs from their order in the template.
    m.put(PROCESS, new LinkMap(PROCESS, "process/switchprocessdashboardordetails.do?showDashboard={1}&processId={0}"));
    m.put(PROCESS_MODEL, new LinkMap(PROCESS_MODEL,"process/switchmodeldashboardordetails.do?showDashboard={1}&processModelId={0}"));
    m.put(FORUM, new LinkMap(FORUM, "forums/forum_V.do?forumId={0}"));
    m.put(TOPIC, new LinkMap(TOPIC, "forums/thread_V.do?threadId={0}"));
    m.put(FOLDER, new LinkMap(FOLDER, "knowledge/ViewFolderContents.do?id={0}"));
    m.put(KC, new LinkMap(KC, "knowledge/ViewKnowledgeCenterContents.do?id={0}"));
    // Takes four values, the most of any entry: report id, filter value, filter local id and
    // instance id.
    m.put(OTHER_REPORT, new LinkMap(OTHER_REPORT, "analytics/report/view/drill.do?reportId={0}&filterValue={1}&filterLocalId={2}&instanceId={3}"));
    m.put(DASHBOARD, new LinkMap(DASHBOARD, "portal.do?$p={0}&$isDefaultDashboard=false"));
    m.put(PORTAL_PAGE, new LinkMap(PORTAL_PAGE, "portal.do?$p={0}"));
    m.put(DOCUMENT, new LinkMap(DOCUMENT, "knowledge/GetDocument.do?id={0}"));

    // Wrapped read-only after filling, so callers cannot alter the shared table.
    linkMap = Collections.unmodifiableMap(m);
  }

  public static LinkMap get(String name) {
    SharePointConfiguration config = ConfigurationFactory.getConfiguration(SharePointConfiguration.class);
    String customLink = config != null ? config.getCustomLinkForObject(name) : null;
    // Custom templates always get includeEnvironment true; an unknown name with no custom link
    // returns null, and a missing configuration object skips the lookup.
    return !StringUtils.isBlank(customLink) ? new LinkMap(name, customLink) : linkMap.get(name);
  }

  public static Set<String> getKeySet() {
    // Lists only built-in names; types known only through configuration are left out.
    return Collections.unmodifiableSet(linkMap.keySet());
  }
}
