/*
 * Returns true only when a URL's host equals, or is a subdomain of, an entry in the safe domain
 * list from TemplateManager, compared in lowercase under Locale.ROOT. An empty list, a missing
 * host or a parse error all give false.
 */
package com.quavatro.cyvozo.common.util;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

public class UrlHostChecker {
    public static boolean isWhitelisted(String url) {
        ArrayList<String> safeDomains = TemplateManager.getInstance().getSafeWebDomains();
        if (!CollectionUtils.isEmpty(safeDomains)) {
            try {
                String host = new URI(url).getHost();
                if (host == null) {
                    host = new URI("http://" + url).getHost();
                }
                if (host != null) {
                    host = host.toLowerCase(Locale.ROOT);
                    for (String domain : safeDomains) {
                        // Null and empty entries are skipped, so they can never match every host.
                        if (domain == null || domain.isEmpty()) {
                            continue;
                        }
                        String lowerDomain = domain.toLowerCase(Locale.ROOT);
                        // The leading dot limits matches to whole labels: with domain "b.org",
                        // "a.b.org" matches but "xb.org" does not.
                        if (host.equals(lowerDomain) || host.endsWith("." + lowerDomain)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
