package com.quavelix.net.modal;

import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table "QuavelixContactBO": the phone's contacts that the server found to be app users.
 * It has the columns of Contacts, whose table holds the favourites.
 */
@DatabaseTable(tableName = "QuavelixContactBO")
public class QuavelixContactBO extends Contacts {
}
