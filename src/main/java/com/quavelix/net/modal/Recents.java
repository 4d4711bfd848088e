/*
 * Maps one row of the ORMLite table "Recents": call type, time, name, contact id, number and a
 * visibility flag. The generated id is read through getRecentId and is never set from this class.
 */
package com.quavelix.net.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Recents")
public class Recents {

    @DatabaseField(columnName = "callType")
    String callType;

    /**
     * A long whose unit this class does not fix; it is stored as given.
     */
    @DatabaseField(columnName = "Time")
    long Time;

    @DatabaseField(columnName = "Name")
    String Name;

    @DatabaseField(columnName = "contactId")
    String contactId;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "Number")
    String number;

    /**
     * The field name starts with "set", so its setter is setSetVisibility; false until set.
     */
    @DatabaseField(columnName = "setVisibility")
    boolean setVisibility;

    public boolean isSetVisibility() {
        return setVisibility;
    }

    public void setSetVisibility(boolean setVisibility) {
        this.setVisibility = setVisibility;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setContactId(String contactid) {
        contactId = contactid;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Returns 0 until ORMLite assigns the generated id on insert.
     */
    public int getRecentId() {
        return id;
    }

    public void setNumber(String num) {
        number = num;
    }

    public String getNumber() {
        return number;
    }
}
