/*
 * Holds one contact in memory with the same name, index, DID, phone-number, clicked and Quavelix
 * accessors as Contacts, plus two int fields and a destination address. It carries no persistence
 * annotations.
 */
package com.quavelix.net.modal;

public class SelectContact {
	private String name;
	private String index;
	private String did;
	private String pNumber;
	/**
	 * Has no accessor here, so outside code cannot read or set it.
	 */
	private int id;
	private boolean clicked;
	private boolean isQuavelix;
	/**
	 * Defaults to 0, as does entryLabelResource, until its setter runs.
	 */
	private int typeResource;

	public int getEntryLabelResource() {
		return entryLabelResource;
	}

	public void setEntryLabelResource(int entryLabelResource) {
		this.entryLabelResource = entryLabelResource;
	}

	public int getTypeResource() {
		return typeResource;
	}

	public void setTypeResource(int typeResource) {
		this.typeResource = typeResource;
	}

	private int entryLabelResource;
	/**
	 * Null until setDestinationAddress is called.
	 */
	private String destinationAddress;

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setQuavelix(boolean _isQuavelix) {
		isQuavelix = _isQuavelix;
	}

	public boolean getQuavelix() {
		return isQuavelix;
	}

	public String getDID() {
		return did;
	}

	public void setDID(String did) {
		this.did = did;
	}

	public String getPhNumber() {
		return pNumber;
	}

	public void setPhNumber(String pNumber) {
		this.pNumber = pNumber;
	}
}
