/*
 * Maps one row of the ORMLite table "Chat": a message text with its thread key, direction flag,
 * date string, type string and file path. ORMLite reads and writes the annotated fields directly,
 * and the accessors serve other code.
 */
package com.quavelix.net.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Chat")
public class Chat {

	/**
	 * ORMLite fills this on insert; before that it holds 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "ThreadID")
	private String ThreadID;

	@DatabaseField(columnName = "Message")
	private String Message;

	@DatabaseField(columnName = "isOutGoing")
	private boolean isOutGoing;

	/**
	 * Kept as free text; nothing here parses or checks its format.
	 */
	@DatabaseField(columnName = "Date")
	private String Date;

	@DatabaseField(columnName = "chatType")
	private String chatType;

	@DatabaseField(columnName = "path")
	private String path;

	public void setId(int id)
	{
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isOutGoing() {
		return isOutGoing;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	/**
	 * Returns the same field as isOutGoing(), so both names give the same value.
	 */
	public boolean getIsOutGoing() {
		return isOutGoing;
	}

	public void setIsOutGoing(boolean IsOutGoing) {
		this.isOutGoing = IsOutGoing;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getThreadID() {
		return ThreadID;
	}

	public void setThreadID(String threadID) {
		ThreadID = threadID;
	}

	public int getId() {
		return id;
	}
}
