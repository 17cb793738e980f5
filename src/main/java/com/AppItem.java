package com;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the apps catalogue: its name, store link, icon address and the account (more
 * apps) link. Saved lists use the catalogue's own key names.
 */
public class AppItem {

    @SerializedName("apps_name")
    private String appName;

    @SerializedName("app_links")
    private String appLink;

    @SerializedName("app_icon")
    private String appIcon;

    @SerializedName("acc_link")
    private String accLink;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAccLink() {
        return accLink;
    }

    public void setAccLink(String accLink) {
        this.accLink = accLink;
    }
}
