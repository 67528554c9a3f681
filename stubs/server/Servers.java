// Stand-in for the outside servers the app talks to (README, "Stand-ins"): each part is a plain JDK
// com.sun.net.httpserver server on a free local port, answering from its data file in stubs/server/data.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Servers {

    /**
     * Starts every part; returns the settings (SharedPreferences key -> base URL on 127.0.0.1, or VLC's address and
     * port) that point the app at them. The device's "servers" command and the tests set these before they use the app.
     */
    public static Map<String, String> start() throws Exception {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put(com.welvovio.api.shikimori.ShikimoriApi.MIRROR_SETTING, ShikimoriServer.start().base);
        settings.put(com.welvovio.apps.anilabx3.activities.RepositoryActivity.REPOSITORY_SETTING, SiteServer.start().base + "/templates/");
        VlcServer vlc = VlcServer.start();
        settings.put("vlc_remote_ip", "127.0.0.1");
        settings.put("vlc_remote_port", String.valueOf(vlc.port));
        settings.put(defpackage.Anime365Urls.SITE_URL_SETTING, Anime365SiteServer.start().base);
        settings.put(defpackage.ApiUrls.VK_OAUTH_SETTING, VkOAuthServer.start().base);
        settings.put(com.welvovio.apps.anilabx3.network.AniLabXApi.API_URL_SETTING, AccountServer.start().base);
        return settings;
    }
}
