/*
 * Serves a process analytics report as an XML document. It finds the report by id or by configured
 * alias, registers it in the report cache under a fresh instance id and loads it from the
 * analytics service when the cache has none. It then applies sort and batch-size settings from the
 * request, fetches one result page, and turns each formatted cell into XML through the ordered
 * static matchers array. main only wraps mainImpl, writing its buffer or an HTTP error, and the
 * static block hands that same array to two of its matchers once it is built.
 */
package com.torneno.sharepoint.webpart;

import com.torneno.asi.components.display.TokenDisplay;
import com.torneno.asi.components.grid.internal.CellDefinition;
import com.torneno.asi.components.grid.internal.ColumnDefinition;
import com.torneno.asi.components.grid.internal.GridAction;
import com.torneno.asi.components.grid.internal.GridInstance;
import com.torneno.asi.components.grid.internal.GridTypeDefinition;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.process.analytics2.actions.ShowReport;
import com.torneno.process.analytics2.actions.ShowReportForm;
import com.torneno.process.analytics2.config.AnalyticsConfig;
import com.torneno.process.analytics2.display.ProcessAnalyticsReportData;
import com.torneno.process.analytics2.display.ProcessAnalyticsReportType;
import com.torneno.process.analytics2.display.ReportCache;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.sharepoint.SharePointConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.analytics2.Column;
import com.torneno.suiteapi.process.analytics2.ProcessAnalyticsService;
import com.torneno.suiteapi.process.analytics2.ProcessReport;
import com.torneno.suiteapi.process.analytics2.ReportData;
import com.torneno.suiteapi.process.analytics2.ReportResultPage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class XmlReport extends BaseViewAction
{
    private static final Logger LOG = Logger.getLogger(XmlReport.class.getName());
    private static final String CONTENT_TYPE_XML = "text/xml;charset=UTF-8";
    /**
     * Request attribute under which the page's column types are stored before the grid type is
     * created from the request.
     */
    private static final String ATTR_REPORT_COLUMN_TYPES = "reportColumnTypes";
    private static final String PARAM_SORT_COL = "sortcol";
    /**
     * Shared across requests and only used inside the synchronized createUniqueInstanceId.
     */
    private static final Random RANDOM_GENERATOR = new Random();
    /**
     * Used both to build threshold column ids in the output and to parse them back from the
     * sortcol parameter, so the two stay in step.
     */
    final static String THRESHOLD_COLUMN_PREFIX = "th";

    /**
     * Returns null so Struts forwards nowhere, since the response is written here directly. Any
     * Exception from mainImpl is logged and becomes a 500 carrying the exception message, and an
     * IOException from sendError is only logged.
     */
    @Override
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res)
    {
        try
        {
            StringBuffer xml = mainImpl(actionForm, req, res);
            // A null result means mainImpl has already sent an error status, so nothing else may
            // be written.
            if (xml != null)
            {
                PrintWriter out = res.getWriter();
                out.write(xml.toString());
                out.flush();
            }
        }
        catch (Exception e)
        {
            LOG.error("Error processing XML report", e);
            try
            {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
            catch (IOException e2)
            {
                LOG.error("Error sending HTTP response", e2);
            }
        }
        return null;
    }

    protected StringBuffer mainImpl(ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        ShowReportForm form = (ShowReportForm) actionForm;
        Long reportId = form.getReportId();
        // A missing or non-positive id falls back to the alias parameter, and an alias the
        // configuration does not know gives a 404 that echoes the alias through
        // XmlUtils.filterValue.
        if (reportId == null || reportId <= 0)
        {
            AnalyticsConfig config = (AnalyticsConfig) ConfigObjectRepository.getConfigObject(AnalyticsConfig.class);
            String alias = req.getParameter("alias");
            reportId = config.getReportId(alias);
            if (reportId == null)
            {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "Report with ID or alias '" + XmlUtils.filterValue(alias) + "'");
                return null;
            }
        }

        ReportCache cache = ReportCache.getInstance(req);
        ServiceContext sc = WebServiceContextFactory.getServiceContext(req);
        // The id is the client's remote address with a random int appended, and that int may be
        // negative.
        String instanceId = createUniqueInstanceId(req);
        // The instance is registered in the cache under a fresh id for this request and cleared
        // again before each return.
        ProcessReport report = cache.createReportInstance(instanceId, reportId).getProcessReport();
        // No report in the new cache instance means it is loaded from the service. A
        // PrivilegeException maps to 403 and any other failure to 404, and in both cases the cache
        // entry is cleared first.
        if (report == null)
        {
            ProcessAnalyticsService pas = ServiceLocator.getProcessAnalyticsService2(sc);
            try
            {
                report = pas.getProcessReport(reportId);
            }
            catch (PrivilegeException e)
            {
                cache.clearCachedReport(instanceId);
                res.sendError(HttpServletResponse.SC_FORBIDDEN, "report " + reportId);
                return null;
            }
            catch (Exception e)
            {
                cache.clearCachedReport(instanceId);
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "report " + reportId);
                return null;
            }
        }
        // The form is filled before it is handed to ShowReport.setContext and createGridType
        // below.
        form.setInstanceId(instanceId);
        form.setReportId(reportId);
        form.setProcessReport(report);

        ReportData reportData = report.getData();
        // sortcol accepts "c12" or "th3", giving local ids 12 and 3. Any other text becomes -1.
        String sortCol = req.getParameter(PARAM_SORT_COL);
        if (sortCol != null)
        {
            reportData.setSortColumnLocalId(colToLocalId(sortCol));
        }

        // Only the exact values "asc" and "desc" change the order; anything else keeps the
        // report's own sort order.
        String sortDir = req.getParameter("sortdir");
        if ("asc".equals(sortDir))
        {
            reportData.setSortOrder(Constants.SORT_ORDER_ASCENDING);
        }
        else if ("desc".equals(sortDir))
        {
            reportData.setSortOrder(Constants.SORT_ORDER_DESCENDING);
        }

        // The configured maximum becomes the batch size, which bounds the single page fetched
        // below.
        Integer maxRows = ConfigurationFactory
                .getConfiguration(SharePointConfiguration.class).getReportMaxRows();
        reportData.setBatchSize(maxRows);
        ShowReport.setContext(form, report, req);

        ReportResultPage page = ProcessAnalyticsReportData.getPageImpl(sc, report);
        req.setAttribute(ATTR_REPORT_COLUMN_TYPES, page.getColumnTypes());
        Object[] rows = page.getResults();

        GridInstance grid = new GridInstance();
        // The grid is put on the session under "analytics_" plus the cache instance id.
        grid.setInstanceId("analytics_" + form.getInstanceId());
        GridAction.setGridOnSession(req, grid);

        GridTypeDefinition gtd = new ProcessAnalyticsReportType().createGridType(sc, req, actionForm);

        ReportCellMatcher.ReportCellMatcherContext patternMatchContext = new ReportCellMatcher.ReportCellMatcherContext(req.getContextPath());

        res.setContentType(CONTENT_TYPE_XML);

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$

        // Start Report
        xml.append("<report>"); //$NON-NLS-1$

        HttpSession session = req.getSession();
        // The session id is written even when the report has no rows.
        xml.append("<session>" + session.getId() + "</session>");

        // An empty page yields only the session header, and the cache entry is still cleared.
        if (rows.length <= 0)
        {
            xml.append("</report>");
            // No rows, just the session header
            cache.clearCachedReport(instanceId);
            return xml;
        }

        // Columns
        List coldefs = gtd.getColumns();
        // Indexed [row][column] but filled column by column in the loop below, then written out
        // row by row.
        XmlCellWriter[][] cells = new XmlCellWriter[rows.length][coldefs.size()];

        // Skip columns that are hidden.
        int curcol = 0;
        Column[] datacols = reportData.getColumns();
        Object samplerow = rows[0];

        xml.append("<coldefs>");

        for (int i = 0; i < coldefs.size(); i++)
        {
            ColumnDefinition coldef = (ColumnDefinition) coldefs.get(i);
            // The cell definition is picked from the class of the first row, and it serves every
            // row of this column.
            CellDefinition celldef = coldef.getCellDefinition(samplerow.getClass());
            // Formats this column's tokens for all rows at once, giving one buffer per row that is
            // indexed like rows.
            StringBuffer[] formatted = TokenDisplay.getTokenContents(req, res, rows, celldef.getTokens(), null, true);
            for (int j = 0; j < formatted.length; j++)
            {
                String value = formatted[j].toString().trim();
                XmlCellWriter writer = getCellWriter(value, patternMatchContext);
                if (writer == null)
                {
                    LOG.debug("Assuming plain text for: " + value);

                    // strip a single enclosing element and keep its content
                    Pattern p = Pattern.compile("<[A-Z][A-Z0-9]* [^>]*>(.*)</[A-Z][A-Z0-9]*>",
                            Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(value);
                    if (m.matches())
                    {
                        writer = new TextWriter(m.group(1));
                    }
                    else
                    {
                        writer = new TextWriter(value);
                    }
                }
                cells[j][i] = writer;
            } // for j

            // Find the next data column that is shown in order to determine
            // the columnId. The displayed threshold column is special and
            // belongs to the last column with show="true".
            String colid;
            // datacols also holds hidden columns, so shown data columns are used up one per grid
            // column in order. A grid column left over after all shown ones are used gets id "th"
            // plus the threshold local id when thresholds are displayed.
            while (curcol < datacols.length && !datacols[curcol].getShow())
                curcol++;
            if (curcol < datacols.length)
            {
                colid = datacols[curcol++].getStringId();
            }
            else if (report.getDisplay().getDisplayThresholds())
            {
                colid = THRESHOLD_COLUMN_PREFIX + report.getDisplay().getThresholdColumnLocalId();
            }
            else
            {
                throw new Error();
            }

            xml.append("<coldef>"); //$NON-NLS-1$
            // The display name is HTML-escaped and then put in CDATA, while the id and the
            // alignment are written as they are.
            xml.append("<id>" + colid + "</id>");
            xml.append("<displayname>"
                    + XmlUtils.encloseInCData(StringEscapeUtils.escapeHtml(coldef.getDisplayName())) + "</displayname>");
            xml.append("<align>" + coldef.getTextAlign() + "</align>");
            xml.append("</coldef>"); //$NON-NLS-1$
        } // for i
        xml.append("</coldefs>"); //$NON-NLS-1$

        // Rows
        xml.append("<rows>"); //$NON-NLS-1$
        for (int i = 0; i < rows.length; i++)
        {
            xml.append("<row>"); //$NON-NLS-1$

            XmlCellWriter[] columns = cells[i];
            for (int j = 0; j < columns.length; j++)
            {
                xml.append("<cell>"); //$NON-NLS-1$
                // Each writer appends its own markup for the cell inside the cell element.
                columns[j].write(xml);
                xml.append("</cell>"); //$NON-NLS-1$
            }

            xml.append("</row>"); //$NON-NLS-1$
        }

        xml.append("</rows>"); //$NON-NLS-1$

        // ... but end Report
        xml.append("</report>"); //$NON-NLS-1$

        // The cache instance exists only for this request, so it is cleared before the XML is
        // returned.
        cache.clearCachedReport(instanceId);
        return xml;
    }

    /**
     * Maps a sort column name back to its local id, e.g. "c7" gives 7 and "th2" gives 2. Digits
     * beyond int range make new Integer throw NumberFormatException, which main reports as a 500.
     */
    private static Integer colToLocalId(String col)
    {
        if (col.matches("c\\d+"))
        {
            return new Integer(col.substring(1));
        }
        else if (col.matches(THRESHOLD_COLUMN_PREFIX + "\\d+"))
        {
            return new Integer(col.substring(THRESHOLD_COLUMN_PREFIX.length()));
        }
        else
        {
            return new Integer(-1);
        }
    }
    
    /**
     * Synchronized on the class, so concurrent requests call the shared Random one at a time.
     */
    private static synchronized String createUniqueInstanceId(HttpServletRequest req)
    {
        return req.getRemoteAddr() + RANDOM_GENERATOR.nextInt();
    }

    /** Returns the writer of the first matcher that accepts the cell content, or <code>null</code>. */
    private static XmlCellWriter getCellWriter(String cellContent, ReportCellMatcher.ReportCellMatcherContext context)
    {
        // The first matcher that accepts wins, so the order of the matchers array decides which
        // writer a cell gets.
        for (int i = 0; i < matchers.length; i++)
        {
            XmlCellWriter writer = matchers[i].match(cellContent, context);
            if (writer != null)
            {
                return writer;
            }
        }
        return null;
    }

    /**
     * A checkbox input followed by &nbsp; and text; its handler is set to the matchers array in
     * the static block.
     */
    final static CellPatternMatcher checkBoxColumn = new CellPatternMatcher("<input .*type=\"checkbox\".*>&nbsp;(.*)",
            MultiGroupWriter.class, null);
    /**
     * Two or more anchors separated by "; ", written by MultiGroupWriter; its handler is also set
     * in the static block.
     */
    final static CellPatternMatcher multilink = new CellPatternMatcher(
            "(<a .*>*.</a>)(?:; (<a .*>*.</a>))+", MultiGroupWriter.class, null);
    /**
     * Group 1 is the doUserDetail argument and group 2 the link text, passed as {2, 1}.
     */
    final static CellPatternMatcher user = new CellPatternMatcher("<a .*doUserDetail\\('(.*)'\\).*>(.*)</a>",
            LinkMapWriter.class, "user", new int[] { 2, 1 });
    /**
     * A user link wrapped in nobr with an image under the path placeholder, passing groups 1 to 3:
     * the user argument, the image path and the final link text.
     */
    final static CellPatternMatcher userlink = new CellPatternMatcher("<nobr><a .*doUserDetail\\('([^']+)'\\)"
            + ".*src=['\"]%APPIAN_PATH%/([^'^\"]+)['\"].*<a .*>([^<]*)</a></nobr>", ImageLinkWriter.class, "user",
            new int[] { 1, 2, 3 });
    final static CellPatternMatcher group = new CellPatternMatcher("<a .*doGroupDetail\\('(.*)'\\).*>(.*)</a>",
            LinkMapWriter.class, "group", new int[] { 2, 1 });
    /**
     * Only anchors whose href has numeric digits after /doc/ match, and those digits are group 1.
     */
    final static CellPatternMatcher doc = new CellPatternMatcher("<a(?: .*)? href=\".*/doc/(\\d+).*\".*>(.*)</a>",
            LinkMapWriter.class, "doc", new int[] { 2, 1 });
    /**
     * Matches any anchor with an href, so in the matchers array it comes after the keyword
     * matchers and the doc matcher, which recognise more specific links.
     */
    final static CellPatternMatcher custom = new CellPatternMatcher(
            "<a(?: .*)? href=['\"]([^\"^']*)['\"](?: .*)?>(.*)</a>", LinkWriter.class, null, new int[] { 2, 1 });
    final static CellPatternMatcher image = new CellPatternMatcher("<img .*src=['\"]%APPIAN_PATH%/([^\"^']+)[\"'].*/>",
            ImageWriter.class, null);
    /**
     * Listed before image in matchers, so an image with class collabImage gets this matcher's
     * Integer array instead of null.
     */
    final static CellPatternMatcher collabImage = new CellPatternMatcher(
            "<img .*class=['\"]collabImage['\"].*src=['\"]%APPIAN_PATH%/([^\"^']+)[\"'].*/>", ImageWriter.class,
            new Integer[] { 40, 40 });
    final static CellPatternMatcher collabImageLink = new CellPatternMatcher(
            "<img .*class=['\"]collabImage['\"].*src=['\"]%APPIAN_PATH%/([^\"^']+)[\"'].*/>", ImageWriter.class,
            new Integer[] { 40, 40 });
    /**
     * Matches any img whose source path holds personalization/img/, with or without the path
     * placeholder.
     */
    final static CellPatternMatcher nouserphoto = new CellPatternMatcher(
            ".*<img .*/(personalization/img/[^'^\"]*)['\"].*", ImageWriter.class, null);

    /**
     * An anchor with only a title attribute is kept whole as text; it is the last entry in
     * matchers.
     */
    final static CellPatternMatcher longtext = new CellPatternMatcher("(<a title=\"[^\"]*\">.*</a>)",
            TextWriter.class, null);

    /**
     * Kept whole as text and tried first, before any other link pattern can take a mailto anchor.
     */
    final static CellPatternMatcher emailLink = new CellPatternMatcher("(<a href=[\"']mailto:[^\"^']*[\"']>.*</a>)",
            TextWriter.class, null);

    /**
     * Each keyword matcher pairs a marker string such as prepareTaskDetails with the same anchor
     * pattern, whose group 1 is the link text, plus a type name and a list of names such as
     * taskId.
     */
    final static CellKeywordMatcher task = new CellKeywordMatcher("prepareTaskDetails", "<a [^>]*>(.*)</a>",
            LinkMapWriter.class, "task", new String[] { "taskId" });
    final static CellKeywordMatcher community = new CellKeywordMatcher("ViewCommunityContents", "<a [^>]*>(.*)</a>",
            LinkMapWriter.class, "community", new String[] { "id" });
    final static CellKeywordMatcher process = new CellKeywordMatcher("switchprocessdashboardordetails",
            "<a [^>]*>(.*)</a>", LinkMapWriter.class, "process", new String[] { "processId", "showDashboard" });
    final static CellKeywordMatcher processmodel = new CellKeywordMatcher("switchmodeldashboardordetails",
            "<a [^>]*>(.*)</a>", LinkMapWriter.class, "processmodel", new String[] { "processModelId", "showDashboard" });
    final static CellKeywordMatcher forum = new CellKeywordMatcher("forum_V", "<a [^>]*>(.*)</a>", LinkMapWriter.class,
            "forum", new String[] { "forumId" });
    final static CellKeywordMatcher topic = new CellKeywordMatcher("thread_V", "<a [^>]*>(.*)</a>", LinkMapWriter.class,
            "topic", new String[] { "threadId" });
    final static CellKeywordMatcher folder = new CellKeywordMatcher("ViewFolderContents", "<a [^>]*>(.*)</a>",
            LinkMapWriter.class, "folder", new String[] { "id" });
    final static CellKeywordMatcher knowledgeCenter = new CellKeywordMatcher("ViewKnowledgeCenterContents",
            "<a [^>]*>(.*)</a>", LinkMapWriter.class, "knowledge", new String[] { "id" });
    final static CellKeywordMatcher report = new CellKeywordMatcher("drill\\.do", "<a [^>]*>(.*)</a>",
            LinkMapWriter.class, "otherreport", new String[] { "reportId", "filterValue", "filterLocalId", "instanceId" });
    final static CellKeywordMatcher dashboard = new CellKeywordMatcher("isDefaultDashboard=false", "<a [^>]*>(.*)</a>",
            LinkMapWriter.class, "dashboard", new String[] { "p" });
    final static CellKeywordMatcher portalPage = new CellKeywordMatcher("portal\\.do", "<a [^>]*>(.*)</a>",
            LinkMapWriter.class, "portalpage", new String[] { "p" });

    /**
     * The order here is the lookup order used by getCellWriter.
     */
    public static final ReportCellMatcher[] matchers = new ReportCellMatcher[] { emailLink, checkBoxColumn, multilink,
            task, user, userlink, group, community, process, processmodel, forum, topic, doc, folder, knowledgeCenter,
            report, dashboard, portalPage, custom, collabImage, image, nouserphoto, longtext };

    /**
     * Static initializers run in text order, so this block must stay below the matchers array or
     * setHandler would receive null.
     */
    static
    { // Assign handlers to the two chaining fields
        checkBoxColumn.setHandler(matchers);
        multilink.setHandler(matchers);
    }
}
