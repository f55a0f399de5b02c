/*
 * Holds one user's parsed profile: identity, contact and description values, all as strings with
 * getters only. With no setters or constructor, every field is null unless it is filled from
 * outside the class.
 */
package com.selvolix.VJcms.ui.Mine;

public class UserBean {
    private String id;
    private String userName;
    private String icon;
    private String sex;
    private String email;
    private String desc;
    private String mobile;
    private String domainId;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getDesc() {
        return desc;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDomainId() {
        return domainId;
    }
}
