/*
 * REST resource under /filterResultHelper, answering in JSON. It returns the column field ids of a
 * saved filter, the field ids of a stored preset, the result of a JQL parse check, and the license
 * state with an HTML notice. A filter request is checked for a license, has its id stripped of the
 * "filter-" prefix, and is loaded and query-validated for the logged-in user. Its column layout is
 * then read into an id array. Bad input gets a 400 response carrying an ErrorCollection. Most
 * responses use the no-store, no-cache policy from never().
 */
package com.privedex.ssc.rest;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.fields.FieldException;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutStorageException;
import com.atlassian.jira.issue.fields.layout.column.EditableColumnLayout;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.component.TableLayoutUtils;
import com.atlassian.sal.api.UrlMode;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.springbase.ClassManager;
import com.privedex.ssc.springbase.SpringLoader;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the REST handler used by the SearchRequest. It provides a lot of functions, which needs to get and
 * prepare data (e.g. presets and fields, which used until now in searches ad so on...)
 */

@Path("/filterResultHelper")
@Produces({MediaType.APPLICATION_JSON})
public class FilterResultsHelper {

    // Name of the filter query parameter, also used as the field name of the ValidationError sent
    // when the query fails validation.
    private static final String FILTER_ID = "filterId";

    // Optional prefix before the numeric filter id, e.g. "filter-10010" is read as 10010.
    private static final String FILTER_PREFIX = "filter-";

    private static final String JQL = "jql";
    private static final Logger log = LoggerFactory.getLogger(FilterResultsHelper.class);
    // Name of the preset query parameter, also used as the field of the preset ValidationError.
    static final String PRESET = "preset";

    // Only non-blank names are appended, always at the end of the list.
    private void addColumnName(List<String> list, String columnName) {
        if (columnName != null && columnName.trim().length() > 0)
            list.add(list.size(), columnName);
    }

    // Returns an empty array when there is no search request, no logged-in user, or a storage
    // exception, which is logged.
    private String[] getColumnItemsFromSearchRequest(SearchRequest searchRequest) {
        try {
            if ((searchRequest != null) &&
                    (ClassManager.getAuthenticationContext().getLoggedInUser() != null)) {
                EditableColumnLayout ecl =
                        ClassManager.getColumnLayoutManager().getEditableSearchRequestColumnLayout(
                                ClassManager.getAuthenticationContext().getLoggedInUser(), searchRequest);
                // The array is sized from the layout's item count and filled in layout order, so
                // the ids keep the column order.
                String[] list = new String[ecl.getColumnLayoutItems().size()];
                int i = 0;
                for (ColumnLayoutItem name : ecl.getColumnLayoutItems()) {
                    list[i] = name.getNavigableField().getId();
                    i++;
                }
                return list;
            }
        } catch (ColumnLayoutStorageException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return new String[]{};
    }

    // If exactly one name was passed and the first lookup did not yield exactly one column, that
    // entry is treated as a comma list. For example, ["summary,status"] is split into two names
    // and looked up again. If the split yields one name, the first result is kept. A
    // FieldException is logged and rethrown unchecked.
    private List<ColumnLayoutItem> getColumns(String context, List<String> columnNames, boolean addDefaults) {
        try {
            TableLayoutUtils tableLayoutUtils = ClassManager.getTableLayoutUtils();
            List<ColumnLayoutItem> list =
                    tableLayoutUtils.getColumns(ClassManager.getAuthenticationContext().getLoggedInUser(), context,
                            columnNames, addDefaults);
            if (columnNames != null) {
                // a single entry may hold several comma-separated column names
                if (columnNames.size() == 1 && list.size() != 1) {
                    columnNames = Arrays.asList(columnNames.get(0).split(","));
                    if (columnNames.size() > 1) {
                        list =
                                tableLayoutUtils.getColumns(ClassManager.getAuthenticationContext().getLoggedInUser(),
                                        context, columnNames, addDefaults);
                    }
                }
            }
            return list;
        } catch (FieldException e) {
            log.error("Exception thrown while retreiving fields for issue table gadget", e);
            throw new RuntimeException(e);
        }
    }

    @GET
    @Path("filterFields")
    public Response getFieldsFromFilter(@Context HttpServletRequest request, @QueryParam(FILTER_ID) String filterId) {

        try {
            // Without a valid license the answer is an empty 200 with no cache headers. A
            // MessageException from the check is only logged, and the request goes on as if
            // licensed.
            if (!ClassManager.getLicenseCheck().isValidLicense()) return Response.ok().build();
        } catch (MessageException e) {
            log.error(e.getMessage());
        }

        ApplicationUser user = ClassManager.getAuthenticationContext().getLoggedInUser();

        SearchRequest searchRequest = null;
        JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(user);
        I18nHelper i18nHelper = serviceContext.getI18nBean();

        // A null or blank id skips the lookup and falls to the no-filter-id 400 below.
        if ((filterId != null) && (!filterId.isBlank())) {
            try {
                searchRequest = ClassManager.getSearchRequestService().getFilter(serviceContext,
                        stripFilterPrefix(filterId, FILTER_PREFIX));
            } catch (NumberFormatException e) {
                // A non-numeric id leaves searchRequest null, so it is answered as an invalid id.
            }

            if (searchRequest == null) {
                ErrorCollection errors = new ErrorCollection().append(
                        i18nHelper.getText("gadget.common.invalid.filter.id"));
                return Response.status(Response.Status.BAD_REQUEST).entity(errors).cacheControl(never()).build();
            }

            // The filter's query is validated for the current user. Any error gives a 400 whose
            // ValidationError names the filterId field.
            MessageSet messageSet = ClassManager.getSearchService().validateQuery(user, searchRequest.getQuery());

            if (messageSet.hasAnyErrors()) {
                ErrorCollection errors = new ErrorCollection();
                errors.append(new ValidationError(FILTER_ID,
                        i18nHelper.getText("gadget.common.invalid.filter.validationfailed")));
                return Response.status(Response.Status.BAD_REQUEST).entity(errors).cacheControl(never()).build();
            }
        } else {
            ErrorCollection errors = new ErrorCollection().append(i18nHelper.getText("gadget.common.no.filter.id"));
            return Response.status(Response.Status.BAD_REQUEST).entity(errors).cacheControl(never()).build();
        }
        // The body is the array of navigable field ids in column order, or empty when no user is
        // logged in.
        return Response.ok(getColumnItemsFromSearchRequest(searchRequest)).cacheControl(never()).build();
    }

    @GET
    @Path("presetFields")
    public Response getFieldsFromPreset(@Context HttpServletRequest request, @QueryParam(PRESET) String preset) {
        // The key must be in the stored key list before its fields are read, so an unknown key
        // never creates a lookup for a missing preset.
        if ((preset != null) && (Preset.exists(preset))) {
            return Response.ok(new Preset(preset).getFields().toArray(new String[]{})).cacheControl(never()).build();
        }
        // Reached for a null or unknown preset. A null id appears as "null" in the message.
        ErrorCollection errors = new ErrorCollection().append(new ValidationError(PRESET, "Could not load the Preset with id " + preset));
        return Response.status(Response.Status.BAD_REQUEST).entity(errors).cacheControl(never()).build();
    }

    // "filter-42" and "42" both give 42. "abc", or the bare prefix, throws NumberFormatException.
    // The caller passes no null id.
    public Long stripFilterPrefix(String filterId, String prefix){

        if (filterId.startsWith(prefix)) {
            String numPart = filterId.substring(prefix.length());
            return Long.valueOf(numPart);
        }
        return Long.valueOf(filterId);
    }

    public boolean validateJQL(String jqlQueryString) throws JqlParseException {
        // Parse failures surface as JqlParseException rather than false, so callers must catch it.
        return SpringLoader.getJqlQueryParser().parseQuery(jqlQueryString) != null;
    }

    @GET
    @Path("validateJql")
    public Response validateJql(@Context HttpServletRequest request,
                                @QueryParam(JQL) String jql,
                                @QueryParam("noerrors") boolean noerrors) {
        // A null or blank query is not parsed and gets an empty 200.
        if ((jql != null) && (jql.trim().length() > 0)) {
            try {
                validateJQL(jql);
                // ValidationError(false) marks a query that parsed. With noerrors, a failed parse
                // answers 200 with ValidationError(true) instead of a 400.
                return Response.ok(new ValidationError(false)).cacheControl(never()).build();
            } catch (JqlParseException e) {
                if (noerrors) {
                    return Response.ok(new ValidationError(true)).cacheControl(never()).build();
                } else {
                    ErrorCollection errors = new ErrorCollection();
                    errors.append(new ValidationError(JQL, "The JQL search string (" + jql + ") could not be parsed."));
                    return Response.status(Response.Status.BAD_REQUEST).entity(errors).cacheControl(never()).build();
                }
            }
        }
        return Response.ok().cacheControl(never()).build();
    }

    @GET
    @Path("validate")
    public Response validate() {
        try {
            // A MessageException from the license check falls through to the not-valid page below.
            if (ClassManager.getLicenseCheck().isValidLicense()) {
                return Response.ok(new LicenseModel(true, "")).cacheControl(never()).build();
            }
        } catch (MessageException e) {
            // Ignore
        }

        String baseUrlAbsolute = null;

        try {
            // If the base URL cannot be read it stays null, and the notice keeps "Manage apps" as
            // plain text with no link.
            baseUrlAbsolute = ClassManager.getApplicationProperties().getBaseUrl(UrlMode.ABSOLUTE);
        } catch (Exception e) {
            // ignore
        }

        try {
            String html = "<div style=\"margin:30px;color:darkred;font-size:20px\"><strong>License is not valid!</strong></div>";
            html = html + "If your are a Jira Administrator you can see why the license is not valid at the Manage apps page.";
            if (baseUrlAbsolute != null) {
                String manageAppsLink = "<a style=\"font-weight:bolder;\" href=\"" + baseUrlAbsolute + "/plugins/servlet/upm#manage" + "\" target=\"_parent\">Manage apps</a>";
                // The phrase occurs once in the notice, in its second sentence, and becomes a link
                // to the app manager page that opens in the parent frame.
                html = html.replace("Manage apps", manageAppsLink);
            }
            return Response.ok(new LicenseModel(false, html)).cacheControl(never()).build();
        } catch (Exception e) {
            // Any failure while building the notice answers as a valid license with empty HTML.
            return Response.ok(new LicenseModel(true, "")).cacheControl(never()).build();
        }

    }

    public static CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        // Both no-store and no-cache are set, so neither caches nor browsers reuse these answers.
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }

    public static CacheControl forever() {
        CacheControl cacheForever = new CacheControl();
        cacheForever.setPrivate(false);
        // Max age is 60·60·24·365 = 31,536,000 seconds, one year, and the response is not marked
        // private.
        cacheForever.setMaxAge(60 * 60 * 24 * 365);
        return cacheForever;
    }
}
