/*
 * Mutable holder for one ad that travels through a request, the display and a click report. The
 * caller fills appPackage and type before requesting, and the server response fills the other
 * fields.
 */
package dictionary.english.keywords5000.AdMinh;

public class AdInfo {

    /**
     * campaign and request come from the ad response and are sent back unchanged in the click
     * report.
     */
    String campaign;
    String url;
    String request;
    /**
     * resource is split on a comma by InterstitialActivity. The first part picks the image or
     * video layout, and the second picks an app or web target.
     */
    String type;
    String resource;
    /**
     * packageName is the advertised target, either a full link for web ads or a store id for app
     * ads. appPackage identifies the host app in requests.
     */
    String packageName;
    String appPackage;
    /**
     * Filled from the response key "urladd". An empty value means no video thumbnail is shown.
     */
    String thumbnailUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
