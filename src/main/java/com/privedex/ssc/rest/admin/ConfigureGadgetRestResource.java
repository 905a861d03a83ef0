package com.privedex.ssc.rest.admin;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.search.SearchRequest;
import com.privedex.ssc.rest.filter.FilterName;
import com.privedex.ssc.rest.filter.FilterSelectOption;
import com.privedex.ssc.springbase.ClassManager;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@Path("/gadgetconf")
@Produces({ MediaType.APPLICATION_JSON })
public class ConfigureGadgetRestResource {

    @GET
    @Path("filter")
    public Response getFilter(@QueryParam("id") Long id) {
        if (id == null) {
            return Response.ok("").build();
        } else {
            SearchRequest sr = ClassManager.getSearchRequestService().getFilter(new JiraServiceContextImpl(ClassManager.getAuthenticationContext().getLoggedInUser()), id);
            if (sr == null) {
                return Response.ok("").build();
            }
            return Response.ok(new FilterName(sr)).build();
        }
    }

    @GET
    @Path("filters")
    public Response getFilters(@QueryParam("q") String q) {
        if (q == null || !ClassManager.getAuthenticationContext().isLoggedInUser()) {
            return Response.ok(new ArrayList<SearchRequest>()).build();
        }

        // exclude leading and trailing spaces from search
        if (q.trim().length() > 1 && q.endsWith(" ")) {
            // space at the end match including the space
            q = q.toLowerCase().trim() + " ";
        } else {
            q = q.toLowerCase().trim();
        }
        TreeMap<String, FilterSelectOption> sorted = new TreeMap<String, FilterSelectOption>();
        TreeMap<String, FilterSelectOption> sortedExtra = new TreeMap<String, FilterSelectOption>();
        int maxSize = 10;
        for (SearchRequest searchRequest : ClassManager.getSearchRequestService().getFavouriteFilters(ClassManager.getAuthenticationContext().getLoggedInUser())) {
            String name = searchRequest.getName().toLowerCase();
            int index = name.indexOf(q);

            if (sorted.size() == maxSize ) {
                break;
            }
            if (q.length() == 0) {
                // no need to check to see if it is already there, TreeMap will do this for us
                sorted.put(name, new FilterSelectOption(searchRequest)); // text isn't necessary here
            } else if (index > -1) {
                String match = searchRequest.getName().substring(index, index + q.length());
                if (index == 0) { // start with
                    sorted.put(name, new FilterSelectOption(searchRequest, match));
                } else if (index > 0) { // contains
                    sortedExtra.put(name, new FilterSelectOption(searchRequest, match));
                }
            }
        }
        List<FilterSelectOption> options = new ArrayList<FilterSelectOption>(sorted.values());
        if (sorted.size() < maxSize) {
            options.addAll(sortedExtra.values());
        }
        if (options.size() > maxSize) {
            options = options.subList(0, maxSize);
        }

        return Response.ok(options).build();
    }


    /**
     * returns a standard base (non-private) CacheControl which disables the cache
     *
     * @return Returns the new cache control value.
     */
    public static CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }

    /**
     * Returns a standard base (non-private) cache control that enables the cache for a year.
     *
     * @return The new cache control value.
     */
    public static CacheControl forever() {
        CacheControl cacheForever = new CacheControl();
        cacheForever.setPrivate(false);
        cacheForever.setMaxAge(31536000);
        return cacheForever;
    }


}
