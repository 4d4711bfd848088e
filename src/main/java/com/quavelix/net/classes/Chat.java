package com.quavelix.net.classes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Mapped by ORMLite to the "Chat" table. Each columnName below is the SQL name used in queries, so
 * renaming a Java field leaves the stored column unchanged.
 */
@DatabaseTable(tableName = "Chat")
public class Chat {

    /**
     * Filled in by the database on create. There is no setter for it.
     */
    @DatabaseField(generatedId = true)
    private int id;


    @DatabaseField(columnName = "Date")
    private String Date;

    @DatabaseField(columnName = "Message")
    private String Message;

    @DatabaseField(columnName = "ThreadID")
    private String ThreadID;

    @DatabaseField(columnName = "isOutGoing")
    private boolean isOutGoing;


    /**
     * @return the date of chat message.
     */
    public String getDate() {
        return Date;
    }
    public void setDate(String date) {
        this.Date = date;
    }

    /**
     * @return return status message is outgoing or incoming
     */
    public boolean getIsOutGoing() {
        return isOutGoing;
    }
    public void setIsOutGoing(boolean IsOutGoing) {
        this.isOutGoing = IsOutGoing;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return Message;
    }
    public void setMessage(String message) {
        this.Message = message;
    }

    /**
     * @return the thread id of the chat
     */
    public String getThreadID() {
        return ThreadID;
    }
    public void setThreadID(String threadID) {
        this.ThreadID = threadID;
    }

    /**
     * @return the id of chat
     */
    public int getId() {
        return id;
    }
}
