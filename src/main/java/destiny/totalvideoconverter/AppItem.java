/*
 * Plain holder with bean accessors for one entry of the more-apps list: its name, the address a
 * tap opens, an account address and the icon address that the grid loads.
 */
package destiny.totalvideoconverter;

/** One entry of the more-apps list; Gson stores lists of these in preferences. */
public class AppItem {
    private String appName;
    private String appLink;
    private String accountLink;
    private String appIcon;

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

    public void setAccountLink(String accountLink) {
        this.accountLink = accountLink;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }
}
