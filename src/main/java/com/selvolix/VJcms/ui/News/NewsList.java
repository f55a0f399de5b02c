/*
 * Nothing in these classes assigns a field, and they have no setters or value-taking constructors,
 * so a NewsList built directly returns null from every getter.
 */
package com.selvolix.VJcms.ui.News;

import java.util.List;

/**
 * news/list.json: {"datas":[{"id","type","title","icon","videourl","addtime"}]}
 */
public class NewsList {

    /**
     * Null until filled; getDatas returns this list itself, so changes a caller makes to it show
     * in this object.
     */
    private List<NewsData> datas;

    public List<NewsData> getDatas() {
        return datas;
    }

    /**
     * Every value, including id and addtime, is held as a String, so no numeric or date conversion
     * happens here.
     */
    public static class NewsData {
        private String id;
        private String type;
        private String title;
        private String icon;
        private String videourl;
        private String addtime;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getVideourl() {
            return videourl;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
