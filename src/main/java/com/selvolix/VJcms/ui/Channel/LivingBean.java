/*
 * Holds the parsed details of a live channel: stream addresses, description and icon. LivingUrls
 * adds nothing to CourseUrl.Urls, so it has the same sd, hd and fhd getters.
 */
package com.selvolix.VJcms.ui.Channel;

import com.selvolix.VJcms.ui.Course.CourseUrl;

/**
 * channels/get.json: {"urls":{"sd","hd","fhd"},"desc","icon"}
 */
public class LivingBean {

    private LivingUrls urls;
    private String desc;
    private String icon;

    public LivingUrls getUrls() {
        return urls;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    /** The same stream addresses as a course's. */
    public static class LivingUrls extends CourseUrl.Urls {
    }
}
