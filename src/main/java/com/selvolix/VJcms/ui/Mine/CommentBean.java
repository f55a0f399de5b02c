/*
 * Holds a parsed list of comments. Each CommentList pairs the comment's id, content and addtime
 * with the poster's uid, uname and uicon. All are strings, read through getters, and no setters
 * exist.
 */
package com.selvolix.VJcms.ui.Mine;

import java.util.List;

public class CommentBean {
    private List<CommentList> datas;

    public List<CommentList> getDatas() {
        return datas;
    }

    public static class CommentList {
        private String id;
        private String uid;
        private String uname;
        private String uicon;
        private String addtime;
        private String content;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getUicon() {
            return uicon;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getContent() {
            return content;
        }
    }
}
