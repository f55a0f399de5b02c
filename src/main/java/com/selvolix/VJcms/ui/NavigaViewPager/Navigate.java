/*
 * Holds the parsed menu list. Each Naviga has a unionid, a display name and a picture URL as
 * strings. NavigationAdapter shows four per pager page, by name and picture.
 */
package com.selvolix.VJcms.ui.NavigaViewPager;

import java.util.List;

/**
 * basic/menus.json: {"datas":[{"unionid","name","picture"}]}
 */
public class Navigate {

    private List<Naviga> datas;

    public List<Naviga> getDatas() {
        return datas;
    }

    public static class Naviga {
        private String unionid;
        private String name;
        private String picture;

        public String getUnionid() {
            return unionid;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
