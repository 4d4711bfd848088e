/*
 * Maps the ORMLite table "ChatName", holding one name string per row.
 */
package com.quavelix.net.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ChatName")
public class ChatName {

    /**
     * Filled by ORMLite on insert; this class offers no accessor for it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "Name")
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
