package com.quavelix.net.classes;

/**
 * Plain holder. Every path and text field stays null until its setter is called.
 */
public class Instagram
{
    /**
     * the name of image
     */
    private String Name;

    /**
     * the summary or the caption of image
     */
    private String Summary;

    /**
     * the low resolution path of the image
     */
    private String lowResolutionImagePath;

    /**
     * the image path
     */
    private String thumbnailImagePath;


    /**
     * @return string summary of the image
     */
    public String getSummary() {
        return Summary;
    }

    /**
     * @param lowResolutionImagePath to set the low resolution path of image
     */
    public void setLowResolutionImagePath(String lowResolutionImagePath) {
        this.lowResolutionImagePath = lowResolutionImagePath;
    }

    /**
     * @return The image path
     */
    public String getImagePath() {
        // Returns thumbnailImagePath, the same value as getThumbnailImagePath.
        // lowResolutionImagePath is only reachable through its own getter.
        return thumbnailImagePath;
    }

    /**
     * @param thumbnailImagePath to set the image path of image
     */
    public void setThumbnailImagePath(String thumbnailImagePath) {
        this.thumbnailImagePath = thumbnailImagePath;
    }

    /**
     * @return the low resolution image
     */
    public String getLowResolutionImagePath() {
        return lowResolutionImagePath;
    }

    /**
     * @return the image path
     */
    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    /**
     * @param Name to set name of the image
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * @param Summary to set the summary or caption of image
     */
    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    /**
     * @return the name of image
     */
    public String getName() {
        return Name;
    }

}
