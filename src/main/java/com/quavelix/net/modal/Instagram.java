/*
 * Holds a name, a summary and two image paths for one item, with no logic beyond the accessors.
 */
package com.quavelix.net.modal;

public class Instagram {

	private String Name ;
	
	private String Summary ;
	
	/**
	 * Set only through setLowResolutionImagePath; getImagePath does not return it.
	 */
	private String lowResolutionImagePath;
	
	private String thumbnailImagePath;

	public String getSummary() {
		return Summary;
	}

	public void setLowResolutionImagePath(String lowResolutionImagePath) {
		this.lowResolutionImagePath = lowResolutionImagePath;
	}
	
	/**
	 * Returns thumbnailImagePath, the same value as getThumbnailImagePath.
	 */
	public String getImagePath(){
		return thumbnailImagePath;
	}
	
	public void setThumbnailImagePath(String thumbnailImagePath) {
		this.thumbnailImagePath = thumbnailImagePath;
	}

	public String getLowResolutionImagePath() {
		return lowResolutionImagePath;
	}

	public String getThumbnailImagePath() {
		return thumbnailImagePath;
	}
	
	
	public void setName(String name)
	{
		Name = name ;
	}
	
	public void setSummary(String summary)
	{
		Summary = summary ;
	}
	
	
	
	public String getName()
	{		
		return Name ;

	}
}
