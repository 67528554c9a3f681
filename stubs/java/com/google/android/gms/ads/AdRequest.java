// Stand-in for play-services-ads (not served): an ad request, built and handed to an AdView. It asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
