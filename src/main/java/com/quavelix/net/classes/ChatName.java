package com.quavelix.net.classes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per name in the "ChatName" table. The database assigns the id on insert.
 */
@DatabaseTable(tableName = "ChatName")
public class ChatName {

    @DatabaseField(generatedId = true)
    private int id;


    @DatabaseField(columnName = "Name")
    private String Name;

    /**
     * @return the name.
     */
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

}
