package com.welvovio.nigmax.core.items.helpers;

import com.welvovio.nigmax.core.utils.GUString;

public class HashHelper {
    static final String[] prefixs= new String[]{"www.", "manga.",
        "centraldemangas.", "mangareader.xpg.uol.",
            "mangareader."};

    public static String getSpecialHostName(String uri) {	// host without known prefix, last domain part and dots
        String host = getHost(uri);
        if(host==null) return null;
        for(String prefix: prefixs) {
            if(host.startsWith(prefix)) {
                host = host.substring(prefix.length());
                break;
            }
        }
        int dot = host.lastIndexOf('.');
        if(dot>=0) host = host.substring(0,dot);
        return host.replace(".","");
    }

    public static String getHost(String uri) {			// get host name
        int s = uri.indexOf("://");
        if(s<0) return null;
        int e = uri.indexOf('/',s+3);
        if(e<0) e = uri.length();
        return uri.substring(s+3,e);
    }

    public static String getPath(String uri) {			// get path without parameters
        int p = uri.indexOf("?");
        int r = uri.indexOf("#");			// ref
        int e = (p<0&&r<0) ? uri.length() : p<0 ? r : r<0 ? p : Math.min(p,r);	// end point at beginning of paramas
        int s = uri.indexOf("://");
        if(s>=0) s = uri.indexOf('/',s+3);
        else s = 0;
        if(s<0) return null;
        return uri.substring(s,e);
    }

    public static String getPathWithParams(String uri) {// get file name with parameters
        int r = uri.indexOf("#");			// ref
        int e = r<0 ? uri.length() : r;	// end point at beginning of ref
        int s = uri.indexOf("://");
        if(s>=0) s = uri.lastIndexOf('/')+1;
        else s = 0;
        if(s<0) return null;
        return uri.substring(s,e);
    }

    /**
     * Doubled slashes are collapsed so they hash alike. The special host is prefixed so equal
     * paths on different sites hash differently.
     */
    public static String getUriHash2(String uri, boolean fullPath) {	// particular uri hash
        String path = fullPath ? getPathWithParams(uri) : getPath(uri);
        if(path==null) return GUString.md5Hex(uri);			// otherwise wrong uri
        path = path.replace("//","/");
        String shost = getSpecialHostName(uri);
        if(shost==null) return GUString.md5Hex(path);
        else return GUString.md5Hex(shost + path);
    }

    public static String getMHash2(String uri) {		// short model uri hash
        String shost = HashHelper.getSpecialHostName(uri);
        String purl = HashHelper.getUriHash2(uri,false);
        return (shost!=null && purl!=null) ? (shost + purl) : purl;
    }

    public static String getAHash2(String uri) {			// full 'gui' uri hash
        String shost = getSpecialHostName(uri);
        String purl = getUriHash2(uri,true);
        return shost!=null && purl!=null ? (shost + purl) : purl;
    }

    public static String getAHash2(String shost, String uri) {			// full 'gui' uri hash
        String purl = getUriHash2(uri,true);
        return shost!=null && purl!=null ? (shost+purl) : purl;
    }

    public static String getCHash2(String vhash, String uri) {	// last 5 chars of vhash followed by the uri hash
        if(vhash==null || vhash.length()<5) return null;
        String purl = getUriHash2(uri,false);
        return purl==null ? null : vhash.substring(vhash.length()-5) + purl;
    }

    public static String getEHash2(String vhash, String uri) {	// last 5 chars of vhash followed by the uri hash
        if(vhash==null || vhash.length()<5) return null;
        String purl = getUriHash2(uri,false);
        return purl==null ? null : vhash.substring(vhash.length()-5) + purl;
    }
}
