package com.quavelix.net.classes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this to the "Recents" table. The fields other than id are package-private, so code
 * in this package can change them without going through the setters.
 */
@DatabaseTable(tableName = "Recents")
public class Recents {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "Name")
    String Name;

    @DatabaseField(columnName = "Number")
    String number;

    @DatabaseField(columnName = "contactId")
    String contactId;

    /**
     * Stored as a long column. The unit is whatever callers pass to setTime.
     */
    @DatabaseField(columnName = "Time")
    long Time;

    @DatabaseField(columnName = "callType")
    String callType;

    /**
     * The column is named "setVisibility", the same as the field, and defaults to false.
     */
    @DatabaseField(columnName = "setVisibility")
    boolean setVisibility;

    /**
     * @return the visibility flag of the recent
     */
    public boolean isSetVisibility() {
        return setVisibility;
    }
    public void setSetVisibility(boolean setVisibility) {
        this.setVisibility = setVisibility;
    }

    /**
     * @return string calltype , the status of call whether this is outgoing,incoming,missed
     */
    public String getCallType() {
        return callType;
    }
    public void setCallType(String callType) {
        this.callType = callType;
    }

    /**
     * @return the time of recent call
     */
    public long getTime() {
        return Time;
    }
    public void setTime(long time) {
        this.Time = time;
    }

    /**
     * @return the name of that recent.
     */
    public String getName() {
        return Name;
    }
    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * @param contactid : to set the contactid
     */
    public void setContactId(String contactid) {
        this.contactId = contactid;
    }

    /**
     * @return the contactid
     */
    public String getContactId() {
        return contactId;
    }

    /**
     * @return the id of recent
     */
    public int getRecentId() {
        // Database-generated id. It stays zero on a new object until the row has been created.
        return id;
    }

    /**
     * @param num :to set the number of the recent
     */
    public void setNumber(String num) {
        this.number = num;
    }

    /**
     * @return the number of the recent.
     */
    public String getNumber() {
        return number;
    }

}
