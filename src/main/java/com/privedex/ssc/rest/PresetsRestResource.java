/*
 * Exposes JSON endpoints under /presetColumns for listing, checking, adding, updating and deleting
 * column presets, plus an admin-only license check. Every list read goes through getAllPresets,
 * which builds one Preset per key in the "searchrequest.presetcolumns.keys" property and sorts
 * them. The add, update, delete and license endpoints first check admin permission and report
 * denial or bad input as a ValidationError in a 200 response. Only the validate endpoint uses a
 * 400 status. Storage errors from Preset are logged and returned as an ErrorCollection.
 */
package com.privedex.ssc.rest;

import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.springbase.ClassManager;
import com.privedex.ssc.utils.ColumnLayoutHelper;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/presetColumns")
@Produces({ MediaType.APPLICATION_JSON })
public class PresetsRestResource {
    private static final Logger log = LoggerFactory.getLogger(PresetsRestResource.class);
    // Query parameter name read by the validate endpoint.
    private static final String PRESET_KEY = "preset";

    @GET
    @Path("values")
    public List<Preset> getValues() {
        // Ensures callers always receive at least one entry: with no configured keys, a single
        // Preset built from a null key is returned.
        List<Preset> list = getAllPresets();
        if (list.size() == 0) {
            list.add(new Preset(null));
        }
        return list;
    }

    @GET
    @Path("presets")
    public Response getPresets() {
        // One ColumnLayoutHelper is shared across all presets in this request. A MessageException
        // from any preset aborts the whole list and returns only the error.
        List<Preset> list = getAllPresets();
        ColumnLayoutHelper columnLayoutHelper = new ColumnLayoutHelper();
        try {
            for (Preset p : list) {
                p.getFields();
                // load the field names
                p.getFieldNames(columnLayoutHelper);
            }
            return Response.ok(list).build();
        } catch (MessageException e) {
            return Response.ok(new ValidationError(e.getMessage())).build();
        }


    }

    public static List<Preset> getAllPresets() {
        List<Preset> list = new ArrayList<Preset>();
        // Keys come from one property value split by PropertyReader. Each key is trimmed before
        // lookup, so spaces around separators do not change the key.
        Iterator<String> i = PropertyReader.getListFromString(ClassManager.getPropertyReader().getProperty("searchrequest.presetcolumns.keys")).iterator();
        while (i.hasNext()) {
            list.add(getPreset(i.next().trim()));
        }
        // Sorting relies on Preset's natural ordering, so the listing order does not depend on the
        // order of keys in the property.
        Collections.sort(list);
        return list;
    }

    public static Preset getPreset(String key) {
        return new Preset(key);
    }

    @GET
    @Path("validate")
    public Response validateFilterTable(@QueryParam(PRESET_KEY) String preset) {
        // A missing parameter and an unknown key give the same result. The key is trimmed, so "
        // abc " validates as "abc".
        if (preset != null && Preset.exists(preset.trim())) {
            return Response.ok().build();
        }
        ErrorCollection errors = new ErrorCollection().append("Preset does not exists.");
        // The no-store cache control keeps a failed check from being reused by a cache once the
        // preset is created.
        return Response.status(Response.Status.BAD_REQUEST).entity(errors).cacheControl(never()).build();
    }

    @POST
    @Path("addpreset")
    public Response addPreset(@QueryParam("name") String name) {
        if (!ClassManager.getPermissionValidatorManager().hasAdminPermission()) {
            return Response.ok(new ValidationError("You are not authorized to perform this action.")).build();
        }
        // Allows letters, digits, underscore, space and hyphen. The trim check rejects names made
        // only of spaces, which the pattern alone would accept.
        if (name == null || name.trim().length() == 0 || !name.matches("^[a-zA-Z0-9_ -]*$")) {
            ValidationError error = new ValidationError("The name is not valid. Use only a-z and 0-9.");
            return Response.ok(error).build();
        } else {
            name = name.trim();
            name = name.replaceAll("\\s", " ");
            // A single replace pass does not collapse every run. Three spaces become two, because
            // the third is left over, so the loop repeats until no double space remains.
            while (name.indexOf("  ") > -1) {
                name = name.replace("  ", " ");
            }
            // The duplicate check runs on the normalized name and ignores case. "My  Preset" is
            // therefore rejected when "my preset" exists.
            for (Preset preset : getAllPresets()) {
                if (name.equalsIgnoreCase(preset.getName())) {
                    ValidationError error = new ValidationError("A preset with this name (<i>" + name + "</i>) already exists.<br>Please use another name.");
                    return Response.ok(error).build();
                }
            }
            try {
                // A new preset gets a generated key and the helper's default field ids. Its fields
                // are set later through updatepreset.
                Preset preset = new Preset(Preset.createNewKey(), name, new ColumnLayoutHelper().getDefaultFieldIds());
                preset.store();
                return Response.ok(preset).build();
            } catch (MessageException e) {
                log.error(e.getMessage());
                ErrorCollection errors = new ErrorCollection().append(e.getMessage());
                return Response.ok(errors).build();
            }
        }
    }

    @POST
    @Path("updatepreset")

    public Response updatePreset(@QueryParam("key") String key, @QueryParam("name") String name, @QueryParam("fields") List<String> fields) {
        if (!ClassManager.getPermissionValidatorManager().hasAdminPermission()) {
            return Response.ok(new ValidationError("You are not authorized to perform this action.")).build();
        }
        if (name == null || name.trim().length() == 0 || !name.matches("^[a-zA-Z0-9_ -]*$")) {
            ValidationError error = new ValidationError("The name is not valid. Use only a-z and 0-9.");
            return Response.ok(error).build();
        } else {
            // Existence is checked before the field list, so an unknown key is reported even when
            // fields are also missing. The name is stored as given, without the trimming and space
            // collapsing that addPreset applies.
            if (!Preset.exists(key)) {
                return Response.ok(new ValidationError("Preset was not updated because it does not exists")).build();
            }
            // Fields arrive as a repeated "fields" query parameter. A request without any is
            // refused, so a stored preset always keeps at least one field.
            if (fields == null || fields.isEmpty()) {
                return Response.ok(new ValidationError("Preset was not updated because the list of fields was empty. It must contain at least one field.")).build();
            }
            try {
                Preset preset = new Preset(key, name, fields);
                preset.store();
                return Response.ok(preset).build();
            } catch (MessageException e) {
                log.error(e.getMessage());
                ErrorCollection errors = new ErrorCollection().append(e.getMessage());
                return Response.ok(errors).build();
            }
        }
    }

    @POST
    @Path("deletepreset")

    public Response deletePreset(@QueryParam("key") String key) {
        if (!ClassManager.getPermissionValidatorManager().hasAdminPermission()) {
            return Response.ok(new ValidationError("You are not authorized to perform this action.")).build();
        }
        if (!Preset.exists(key)) {
            return Response.ok(new ValidationError("Preset was not deleted because it does not exists")).build();
        }
        // The preset is rebuilt from the key alone because remove needs only the key.
        Preset preset = new Preset(key);
        try {
            preset.remove();
            return Response.ok().build();
        } catch (MessageException e) {
            log.error(e.getMessage());
            return Response.ok(new ValidationError(e.getMessage())).build();
        }
    }

    @GET
    @Path("licensevalid")
    public Response isLicenseValid(@QueryParam("key") String key) {
        if (!ClassManager.getPermissionValidatorManager().hasAdminPermission()) {
            return Response.ok(new ValidationError("You are not authorized to perform this action.")).build();
        }
        boolean valid = false;
        try {
            // A failed check is logged and reported as invalid rather than as an error, so the
            // response always has the {"valid": boolean} shape.
            valid = ClassManager.getLicenseCheck().isValidLicense();
        } catch (MessageException e) {
            log.error(e.getMessage());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("valid", valid);
        return Response.ok(params).build();
    }

    /**
     * returns a standard base (non-private) CacheControl which disables the cache
     *
     * @return Returns the new cache control value.
     */
    public static CacheControl never() {
        // Sets both no-store and no-cache, so responses are neither kept nor reused without
        // revalidation.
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
        // 31536000 seconds is 365 × 24 × 3600, one year without a leap day.
        cacheForever.setMaxAge(31536000);
        return cacheForever;
    }


}
