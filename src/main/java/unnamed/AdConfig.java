/*
 * Holds twelve settings in a plain bean, each with a matching getter and setter. Eight are ad-unit
 * strings and two are int switches. The other two strings, privacy and moreApps, are links. The
 * class keeps no logic: every setter stores its argument as given and every getter returns it
 * unchanged.
 */
package unnamed;

/**
 * Ad and link settings served under the database's "user" node and cached in the "admodel"
 * preferences. Text settings start empty, flags start at 0 (off).
 */
public class AdConfig {
    /**
     * The four adMob strings and the four fb strings are independent; nothing here requires a
     * matching id for an enabled flag.
     */
    private String adMobAppID = "";
    private String adMobBanner = "";
    private String adMobInter = "";
    private String adMobNative = "";
    private String fbInter = "";
    private String fbBanner = "";
    private String fbNative = "";
    private String fbNativeBanner = "";
    /**
     * Kept as an int rather than a boolean; this class never interprets the number, so any value
     * set is returned unchanged.
     */
    private int isfbEnable;
    private int isAdmobEnable;
    private String privacy = "";
    private String moreApps = "";

    public String getAdMobAppID() {
        return adMobAppID;
    }

    /**
     * Setters do no checks, so passing null replaces the "" default and later getters return null.
     */
    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    /**
     * The getter keeps the "Is" spelling of the field but returns an int, not a boolean.
     */
    public int getIsfbEnable() {
        return isfbEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreApps() {
        return moreApps;
    }

    public void setMoreApps(String moreApps) {
        this.moreApps = moreApps;
    }
}
