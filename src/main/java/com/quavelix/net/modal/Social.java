/*
 * Holds a name, heading, summary and image path for one item, with plain accessors.
 */
package com.quavelix.net.modal;

public class Social {

	/**
	 * Fields are package-private, so same-package code can bypass the setters.
	 */
	String Name;

	String Heading;

	String Summary;
	
	String ImagePath;
	

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getHeading() {
		return Heading;
	}

	public void setHeading(String heading) {
		Heading = heading;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String imagePath) {
		this.ImagePath = imagePath;
	}

}
