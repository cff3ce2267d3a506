package app.model;

/**
 * One wallpaper of the feed: its file name on the wallpaper host.
 */
public class BackgroundItem {

    /**
     * A file name only; BackgroundAdapter appends it to AppPreferences.baseUrl.
     */
    public String image;

    public BackgroundItem(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
