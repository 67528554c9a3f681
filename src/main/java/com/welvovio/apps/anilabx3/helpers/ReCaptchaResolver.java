/*
 * Handles a recaptcha page met by a parser by passing its URL to
 * WebViewActivity.startRecaptchaIfNeed, with the application context, an empty header map and a
 * false flag.
 */
package com.welvovio.apps.anilabx3.helpers;

import android.util.Log;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.nigmax.core.parser.ParserClass;
import com.welvovio.nigmax.core.parser.helpers.AntiDDoS;

import java.util.HashMap;

public class ReCaptchaResolver extends AntiDDoS {

    public static final String[] ANTI_DDOS_MARKS = {"div class=\"g-recaptcha\"", "Please complete the security check to access"};
    public static final int NOTIFICATION_ID = 589561337;

    /**
     * Returns false in every case; the check is left to the web view it starts.
     */
    @Override
    public boolean resolve(String url, String html, ParserClass parser) {
        Log.d("AniLabX", "resolve: found recaptcha");
        WebViewActivity.startRecaptchaIfNeed(AniLabXApplication.getContext(), url, new HashMap<>(), false);
        return false;
    }
}
