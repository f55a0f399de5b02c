/*
 * Holds only an errmsg and errcode pair, both strings, with getters only.
 */
package com.selvolix.VJcms.ui.Mine;

public class ReErrmsg {
    private String errmsg;
    private String errcode;

    public String getErrmsg() {
        return errmsg;
    }

    public String getErrcode() {
        return errcode;
    }
}
