package com.selvolix.VJcms.search;

import java.util.List;

public class RateBean {
    private List<RateVideos> videos;

    public List<RateVideos> getVideos() {
        return videos;
    }

    /** The same row as a search result by time. */
    public static class RateVideos extends TimeBean.TimeVideos {
    }
}
