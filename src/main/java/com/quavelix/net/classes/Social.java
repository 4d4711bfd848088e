package com.quavelix.net.classes;

/**
 * Fields are package-private and start as null. Classes in this package may read or write them
 * directly, bypassing the setters.
 */
public class Social
{
    String Name;
    String Heading;
    String Summary;
    String ImagePath;

    /**
     * @return the name of the social media
     */
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }

    /**
     * @return the heading of the social feed
     */
    public String getHeading() {
        return Heading;
    }
    public void setHeading(String heading) {
        this.Heading = heading;
    }

    /**
     * @return the summary of the social feed.
     */
    public String getSummary() {
        return Summary;
    }
    public void setSummary(String summary) {
        this.Summary = summary;
    }

    /**
     * @return the image path of the social feed .
     */
    public String getImagePath() {
        return ImagePath;
    }
    public void setImagePath(String imagePath) {
        this.ImagePath = imagePath;
    }
}
