// Stands in for the suite: its service locator, handing out the stand-in services.
package com.torneno.suiteapi.common;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.process.analytics2.ProcessAnalyticsService;

public class ServiceLocator {
  public static ServiceContext getAdministratorServiceContext() {
    return new ServiceContext("Administrator");
  }

  public static UserProfileService getUserProfileService(ServiceContext sc) {
    return new UserProfileService();
  }

  public static ProcessAnalyticsService getProcessAnalyticsService2(ServiceContext sc) {
    return new ProcessAnalyticsService();
  }
}
