package com.selvolix.VJcms.search;

import java.util.List;

public class RateBean {
    private List<RateVideos> videos;

    public List<RateVideos> getVideos() {
        return videos;
    }

    public static class RateVideos {
        private String id;
        private String name;
        private String icon;
        private String addtime;
        private String uname;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getUname() {
            return uname;
        }
    }
}
