/*
 * Holds a parsed server reply with errcode and errmsg plus a url and sessionId, all strings.
 * ReErrmsg carries only the first two.
 */
package com.selvolix.VJcms.ui.Mine;

public class Errcode {
    private String errcode;
    private String errmsg;
    private String url;
    private String sessionId;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getUrl() {
        return url;
    }

    public String getSessionId() {
        return sessionId;
    }
}
