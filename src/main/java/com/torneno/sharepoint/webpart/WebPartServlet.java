package com.torneno.sharepoint.webpart;

import com.torneno.ap2.environment.EnvironmentUtils;
import com.torneno.security.auth.AppianPortalSessionAuthenticationStrategy;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.sharepoint.SharePointConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Handles requests from individual Report viewer web parts in SharePoint.
 */
public class WebPartServlet extends HttpServlet {

    private static final String PARAM_NAME_SIGNATURE = "signature";
    private static final String PARAM_NAME_TIMESTAMP = "timestamp";

    private static final String OBJECT_TYPE_NAME_REPORT = "report";
    public static final String WEBPART_PATH = "webpart/";

    private static final Logger LOG = Logger.getLogger(WebPartServlet.class.getName());

    /**
     * Extracts the specified user from the web part HTTP request.
     * @param req the HTTP request
     * @return the UserProfile for the specified user
     * @throws InvalidUserException if the requested user is not found
     */
    private static UserProfile getWebPartUser(HttpServletRequest req) throws InvalidUserException {
        // When "user" is absent this is null and the indexOf call below throws, so callers must
        // supply the parameter.
        String username = req.getParameter("user");

        ServiceContext sc = ServiceLocator.getAdministratorServiceContext();
        UserProfileService users = ServiceLocator.getUserProfileService(sc);

        //Strip off any domain information
        if (username.indexOf("\\") != -1) {
            // Only the segment after the first backslash is kept, so "DOMAIN\\jsmith" becomes
            // "jsmith"; any further backslash segments are dropped.
            String[] parts = username.split("\\\\");
            username = parts[1];
        }

        // Map the lowercase administrator name to its capitalized form
        if (username.equals("administrator")) {
            username = "Administrator";
        }

        UserProfile user = null;
        try {
            user = users.getUser(username);
        } catch (InvalidUserException originalException) {
            // Retry with the lowercased username
            if (!username.equals(username.toLowerCase())) {
                try {
                    user = users.getUser(username.toLowerCase());
                } catch (InvalidUserException e2) {
                    // throw original exception
                    throw originalException;
                }
            } else {
                throw originalException;
            }
        }

        LOG.debug("Found user '" + username + "' in request");
        return user;
    }

    /**
     * Creates a new HTTP Session, initializes Spring Security context information on it, and also initializes an Appian session for the
     * specified user.
     * @param req the HTTP request
     * @param res the HTTP response
     * @param user the user
     * @throws PrivilegeException if initializing the Appian Session fails
     */
    private static void initializeSession(HttpServletRequest req, HttpServletResponse res, UserProfile user) throws PrivilegeException {
        HttpSession session = req.getSession();
        req.changeSessionId();
        LOG.debug("Creating session " + session.getId() + " for " + user.getUsername());

        setSpringSecurityContext(session, user);

        boolean initialized = new AppianPortalSessionAuthenticationStrategy().initializeAppianSession(user, req, res);
        if (!initialized) {
            throw new PrivilegeException("Unable to initialize session, probably due to permissions.");
        }
    }

    /**
     * Populates the session with authentication information that Spring Security understands.
     * @param session the session
     * @param user the user
     */
    private static void setSpringSecurityContext(HttpSession session, UserProfile user) {
        AppianUserDetailsService uds = new AppianUserDetailsService(false);
        UserDetails ud = uds.getUserDetails(user);

        // The password taken from the user details is passed as credentials; authorities decide
        // what the forwarded or redirected request may do.
        UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(ud, ud.getPassword(), ud.getAuthorities());

        SecurityContext securityContext = SecurityContextHolder.getContext();
        securityContext.setAuthentication(auth);
        // The context is stored under the session key Spring Security reads, so later requests in
        // this session stay authenticated.
        session.setAttribute("SPRING_SECURITY_CONTEXT", securityContext);
    }

    /**
     * Returns the secret key configured in the SharePoint configuration, or null if it wasn't defined.
     * @return the secret key as a String
     */
    private static String getSecretKey() {
        // The configuration is read with administrator rights because no user is authenticated yet
        // at this point.
        return SpringSecurityContextHelper.runAsAdmin(new Callable<String>() {
            public String call() throws Exception {
                return ConfigurationFactory.getConfiguration(SharePointConfiguration.class).getSecretKey();
            }
        });
    }

    /* Tasks:
     * 1. Check the signature to verify the request is valid and allowed
     * 2. Extract the user from the request and set them on the session
     * 3. Do whatever the request wants
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Check if SharePoint secret key has been set
        String secretKey = getSecretKey();
        // An empty key returns 403 before any path or signature work, so the module stays closed
        // until a key is configured.
        if (StringUtils.isEmpty(secretKey)) {
            LOG.info("The secret key has not been configured for the Appian SharePoint module, so the module cannot be accessed.");
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // Path info is formatted like: /customers/145
        String pathInfo = (req.getPathInfo() != null) ? req.getPathInfo() : "";
        // With a leading slash, "/customers/145" splits into "", "customers" and "145", so exactly
        // three parts means one type segment and one id segment; a trailing extra segment or a
        // missing id gives a different count.
        String[] parts = pathInfo.split("/");
        if (parts.length != 3) {
            LOG.warn("Invalid request path: " + pathInfo);
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String objectType = parts[1];
        String objectId = parts[2];

        // Verify parameters
        String timestamp = req.getParameter(PARAM_NAME_TIMESTAMP);
        String signature = req.getParameter(PARAM_NAME_SIGNATURE);

        if (StringUtils.isEmpty(timestamp) || StringUtils.isEmpty(signature)) {
            LOG.warn("Invalid request: signature or timestamp not present.");
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, req.getPathInfo());
            return;
        }

        Date timestampDate = null;
        try {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next period.
            SimpleDateFormat timestampFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timestampFmt.setLenient(false);
            timestampDate = timestampFmt.parse(timestamp);
        } catch (ParseException e) {
            LOG.warn("Invalid signature: Could not parse timestamp provided (expected format is yyyy-MM-dd HH:mm:ss): " + timestamp);
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Timestamp could not be parsed.");
            return;
        }

        // Copy all parameters into request parameter map but remove timestamp and signature
        // otherwise the signature cannot match
        Map<String, String> cleansedMap = new HashMap<String, String>();
        // Every parameter except signature and timestamp goes into the map, including "user" and
        // any p1, p2 redirect values, so those are covered by the signature check.
        for (@SuppressWarnings("unchecked") Enumeration<String> e = req.getParameterNames(); e.hasMoreElements(); ) {
            String name = e.nextElement();
            if (!name.equals(PARAM_NAME_SIGNATURE) && !name.equals(PARAM_NAME_TIMESTAMP)) {
                cleansedMap.put(name, req.getParameter(name));
            }
        }

        // The raw path info is checked, not the split parts, so the signature must cover the path
        // exactly as received.
        if (!WebPartRequestValidator.isValid(secretKey, timestampDate, req.getPathInfo(), cleansedMap, signature)) {
            LOG.warn("Invalid signature. Verify that the secret key has been configured correctly in SharePoint Portal and in the SharePoint module in Appian.");
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        UserProfile user;
        try {
            // The user is resolved only after the signature passes, so the user parameter is never
            // looked up on an unsigned request.
            user = getWebPartUser(req);
        } catch (InvalidUserException e) {
            LOG.warn("Invalid user from request: " + req.getRequestURI() + "?" + req.getQueryString());
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // Report requests are handled before the link map lookup, so a link map entry named
        // "report" would never be used.
        if (OBJECT_TYPE_NAME_REPORT.equals(objectType)) {
            handleReport(objectId, user, req, res);
            return;
        }

        LinkMaps.LinkMap link = LinkMaps.get(objectType);

        if (link != null) {
            handleRedirect(link.redirect, objectId, link.includeEnvironment, user, req, res);
        } else {
            if (LOG.isEnabledFor(Level.WARN)) {
                Set<String> availableTypes = new LinkedHashSet<String>(LinkMaps.getKeySet());
                availableTypes.add(OBJECT_TYPE_NAME_REPORT);
                LOG.warn("Invalid object type requested: " + objectType + ". Available types: " + availableTypes);
            }
            res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getPathInfo());
        }
    }

    /**
     * Handles responding to a request to report information to SharePoint.
     * @param reportIdOrAlias the report identifier or alias, determined from parsing the request URI
     * @param req the HTTP request
     * @param res the HTTP response
     * @throws IOException if an I/O error occurs
     */
    private void handleReport(String reportIdOrAlias, UserProfile user, HttpServletRequest req, HttpServletResponse res) throws IOException {
        try {
            try {
                initializeSession(req, res, user);
            } catch (PrivilegeException e) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            String reportPath;
            try {
                // A numeric id selects the reportId query; anything else, including values beyond
                // int range, is treated as an alias.
                int reportId = Integer.parseInt(reportIdOrAlias);
                reportPath = "/analytics/report/xml.none?reportId=" + reportId;
            } catch (NumberFormatException e) {
                reportPath = "/analytics/report/xml.none?alias=" + reportIdOrAlias;
            }

            req.getRequestDispatcher(reportPath).forward(req, res);
        } catch (Exception e) {
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, req.getPathInfo());
            LOG.error("An error occurred while retrieving the report for SharePoint.", e);
        }
    }

    /**
     * Handles responding to a request by redirecting to a page defined by the specified pattern.
     * @param redirectPattern the pattern of the redirect URI
     * @param id the identifier for the object
     * @param includeEnvironment set to true if the "appian_environment" parameter should be added to the redirect with the designer environment
     * @param user the user
     * @param req the HTTP request
     * @param res the HTTP response
     */
    private void handleRedirect(String redirectPattern, String id, boolean includeEnvironment, UserProfile user, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String redirect = req.getContextPath() + "/" + redirectPattern;

        // Every {0} placeholder takes the id as it is.
        redirect = redirect.replaceAll("\\{0\\}", Matcher.quoteReplacement(id));

        //Do other replacements here
        int i = 1;
        String param = "p" + i;
        // Placeholders are filled from p1, p2 and so on in order and stop at the first missing
        // number, so with p1 and p3 only {1} is replaced.
        while (req.getParameter(param) != null) {
            redirect = redirect.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(req.getParameter(param)));
            param = "p" + ++i;
        }

        try {
            initializeSession(req, res, user);
        } catch (PrivilegeException e) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        // Set the JSESSIONID cookie for the newly initialized session
        Cookie sessionCookie = new Cookie("JSESSIONID", req.getSession().getId());
        sessionCookie.setPath(req.getContextPath());
        res.addCookie(sessionCookie);

        //If environment is specified
        redirect = (includeEnvironment) ? redirect + "&" + "appian_environment" + "=" + EnvironmentUtils.Environment.DESIGNER.getId() : redirect;

        res.sendRedirect(redirect);
    }
}
