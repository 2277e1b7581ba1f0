/*
 * Join record pairing a Site with a User; exists finds a stored pairing by the ids of the two
 * records.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class SiteUser extends DataRecord {
    private Site site;
    private User user;

    public SiteUser(){}

    public SiteUser(Site site, User user) {
        this.site = site;
        this.user = user;
    }

    /**
     * Null when either side or its id is missing. Otherwise the site and user columns are matched
     * against the ids as strings, and the rows go to ListHelper.firstOfList.
     */
    public static SiteUser exists(Site site, User user) {
        SiteUser siteUser = null;
        if (site != null && site.getId() != null && user != null && user.getId() != null) {
            siteUser = ListHelper.firstOfList(SiteUser.find(SiteUser.class, "site = ? AND user = ?", String.valueOf(site.getId()), String.valueOf(user.getId())));
        }
        return siteUser;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
