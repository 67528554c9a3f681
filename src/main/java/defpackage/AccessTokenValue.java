package defpackage;

/**
 * An outside service that the app can hold an access token for: the address its token is used at.
 */
public class AccessTokenValue {

    public final String url;

    public AccessTokenValue(String url) {
        this.url = url;
    }
}
