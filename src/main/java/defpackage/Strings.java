package defpackage;

import com.welvovio.api.shikimori.utils.Utils;
import com.welvovio.api.shikimori.utils.UtilsKtKt;

/**
 * Text helpers of the Shikimori models: a null text becomes "", a site path becomes a full URL.
 */
public final class Strings {

    private Strings() {
    }

    public static String getOrEmpty(String text) {
        return Utils.itemOrEmpty(text);
    }

    public static String getOrEmptyUrl(String url) {
        return UtilsKtKt.fixShikimoriUrl(url);
    }
}
