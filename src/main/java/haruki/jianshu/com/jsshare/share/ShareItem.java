/*
 * Holds one share entry: a fixed id and icon resource, plus a title that factories may rename
 * after construction.
 */
package haruki.jianshu.com.jsshare.share;

public class ShareItem {

    private int id;
    private int iconRes;
    private String title;


    /**
     * icon is a drawable resource id that the adapter draws above the title.
     */
    public ShareItem(int id,
                     int icon,
                     String title) {
        this.id = id;
        this.iconRes = icon;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
