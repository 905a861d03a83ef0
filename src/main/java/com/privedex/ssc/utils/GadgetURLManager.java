/*
 * Builds absolute URLs for the add-on's gadget descriptors and the gadget admin page from the
 * application's absolute base URL, and can probe a URL with an HTTP GET. Each gadget getter
 * appends its own descriptor path to one shared prefix, which is computed on the first call and
 * cached in the prefix field.
 */
package com.privedex.ssc.utils;

import com.atlassian.sal.api.UrlMode;
import com.privedex.ssc.servlet.AdminServlet;
import com.privedex.ssc.springbase.ClassManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GadgetURLManager {
    public GadgetURLManager(ClassManager classManager) {
    }

    /**
     * Holds the result of getGadgetURLPrefix. It stays null until the first call and is never
     * reset afterwards, so a later change to the base URL is not seen by this instance.
     */
    private String prefix;

    private String getGadgetURLPrefix() {
        if (this.prefix != null) {
            return this.prefix;
        }
        String url = ClassManager.getApplicationProperties().getBaseUrl(UrlMode.ABSOLUTE);
        // The slash is added only when it is missing, so bases ending in "/jira" and "/jira/" both
        // lead to ".../jira/rest/gadgets/1.0/g/".
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        url = url + "rest/gadgets/1.0/g/";
        url = url + AdminServlet.PLUGIN_KEY;
        this.prefix = url;
        return url;
    }

    public String getJqlGadgetUrl() {
        // A colon, the module key and the descriptor path are appended directly after the plugin
        // key.
        return this.getGadgetURLPrefix() + ":ssjql-gadget/gadget_jql.xml";
    }

    public String getScGadgetUrl() {
        return this.getGadgetURLPrefix() + ":sssc-gadget/gadget_sc.xml";
    }

    public String getPcGadgetUrl() {
        return this.getGadgetURLPrefix() + ":sspc-gadget/gadget_pc.xml";
    }

    public String getWcGadgetUrl() {
        return this.getGadgetURLPrefix() + ":sswc-gadget/gadget_wc.xml";
    }

    /**
     * Observe that "likelyCorrect" doesn't mean it is validated
     * or the gadget works. It only requests the URL and checks
     * that the return code is a success code.
     *
     * @param url gadget url
     * @return boolean likelyCorrect
     */
    public boolean isLikelyCorrect(String url) {
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            int response = con.getResponseCode();
            // Status codes 199 through 299 count as success. Only the status is read, never the
            // body. Any IOException gives false, including a MalformedURLException from a bad URL
            // string.
            return response >= 199 && response < 300;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The URL is rebuilt on each call and does not use the cached prefix.
     */
    public String getManageGadgetURL() {
        String url = ClassManager.getApplicationProperties().getBaseUrl(UrlMode.ABSOLUTE);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        url = url + "plugins/servlet/gadgets/admin";
        return url;
    }
}
