/*
 * Maps one row of the ORMLite table "Contacts": a name, an index string, a did, a phone number and
 * two flags. ORMLite writes the annotated fields directly, and several accessor names below differ
 * from the field names.
 */
package com.quavelix.net.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Contacts")
public class Contacts {
	/**
	 * Generated by ORMLite on insert and not exposed through any accessor here.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	String name;

	@DatabaseField(columnName = "index")
	String index;

	@DatabaseField(columnName = "did")
	String did;

	/**
	 * Field isQuavelix is stored under column "quavelix". Field pNumber is read through getPhNumber
	 * and setPhNumber.
	 */
	@DatabaseField(columnName = "quavelix")
	boolean isQuavelix;

	@DatabaseField(columnName = "pNumber")
	String pNumber;

	/**
	 * False for a new object until setClicked is called.
	 */
	@DatabaseField(columnName = "Clicked")
	boolean clicked;

	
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

	/**
	 * Accessors for did use the upper-case name DID.
	 */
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
