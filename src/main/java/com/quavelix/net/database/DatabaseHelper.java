/*
 * Opens the app's SQLite database at version 2 through ORMLite and creates tables for Contacts,
 * Recents, Chat, ChatName and QuavelixContactBO on first open. The five DAO fields are filled
 * together by loadManager, which each getter triggers lazily while its own field is null.
 * dropAllTables and clearDatabaseTable walk the same five classes in the same order, removing
 * either the tables or only their rows.
 */
package com.quavelix.net.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.modal.ChatName;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.modal.QuavelixContactBO;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the SQLite file "Quavelix.sqlite" and hands out one cached ORMLite DAO per entity class.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper{



    private final String TAG = DatabaseHelper.class.toString();

    private static final String DATABASE_NAME = "Quavelix.sqlite";

    /**
     * When a device holds a lower version, the parent helper calls onUpgrade instead of onCreate;
     * raising this number is what triggers it.
     */
    private static final int DATABASE_VERSION = 2;

    private Dao<Contacts, Integer> contactItem = null;
    private Dao<Recents, Integer> recentItem = null;
    private Dao<Chat, Integer> chatItem = null;
    private Dao<ChatName, Integer> chatName = null;
    private Dao<QuavelixContactBO, Integer> quavelixContactItem = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only android.database.SQLException is rethrown. java.sql.SQLException, which TableUtils
     * declares, and any other exception are caught with no action, so creation stops at the
     * failing table while onCreate still returns normally.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try {
            TableUtils.createTable(connectionSource, Contacts.class);

            TableUtils.createTable(connectionSource, Recents.class);

            TableUtils.createTable(connectionSource, Chat.class);

            TableUtils.createTable(connectionSource, ChatName.class);
            TableUtils.createTable(connectionSource, QuavelixContactBO.class);

        } catch (android.database.SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Statements in allSql run one by one in list order. An android SQLException is logged and
        // not rethrown, so the parent helper carries on as if the upgrade had succeeded.
        try {

            List<String> allSql = new ArrayList<String>();
            for (String sql : allSql) {
                db.execSQL(sql);
            }
        } catch (android.database.SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);

        }

    }

    protected void dropAllTables(ConnectionSource connectionSource) throws SQLException {


        // A null argument falls back to the helper's own connection source, so callers may pass
        // null.
        if (connectionSource == null) {
            connectionSource = getConnectionSource();
        }

        try
        {
            // The true flag tells TableUtils to ignore errors such as a missing table; anything
            // still thrown is logged and rethrown unchecked.
            TableUtils.dropTable(connectionSource, Contacts.class, true);
            TableUtils.dropTable(connectionSource, Recents.class, true);
            TableUtils.dropTable(connectionSource, Chat.class, true);
            TableUtils.dropTable(connectionSource, ChatName.class, true);
            TableUtils.dropTable(connectionSource, QuavelixContactBO.class, true);
        }
        catch (Exception e)
        {
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }


    }

    /**
     * Deletes all rows from the five tables in order while keeping the tables. A
     * java.sql.SQLException stops the sequence silently and leaves later tables filled. Uses the
     * connectionSource field inherited from OrmLiteSqliteOpenHelper.
     */
    public void clearDatabaseTable()
    {

        try
        {
            TableUtils.clearTable(connectionSource, Contacts.class);
            TableUtils.clearTable(connectionSource, Recents.class);
            TableUtils.clearTable(connectionSource, Chat.class);
            TableUtils.clearTable(connectionSource, ChatName.class);
            TableUtils.clearTable(connectionSource, QuavelixContactBO.class);
        }
        catch (java.sql.SQLException e)
        {
        }
    }
    /**
     * getDao returns ORMLite's DAO for each class. If one call throws, the error is logged, and
     * that field and those after it keep their previous value, which is null on first load.
     */
    public void loadManager()
    {

        try
        {
            this.contactItem = getDao(Contacts.class);

            this.recentItem = getDao(Recents.class);

            this.chatItem = getDao(Chat.class);

            this.chatName = getDao(ChatName.class);

            this.quavelixContactItem = getDao(QuavelixContactBO.class);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Unable to load managers", e);
        }
    }

    /**
     * Lazy getter: a null field triggers loadManager, which reloads all five DAOs; if loading
     * fails the return value can still be null. The other four getters work the same way.
     */
    public Dao<Contacts, Integer> getContactManager() {

        if (contactItem == null)
        {
            loadManager();
        }
        return contactItem;
    }
    public Dao<Recents, Integer> getRecentManager() {

        if (recentItem == null)
        {
            loadManager();
        }
        return recentItem;
    }

    public Dao<Chat, Integer> getChatManager() {

        if (chatItem == null)
        {
            loadManager();
        }
        return chatItem;
    }
    public Dao<ChatName, Integer> getChatNameManager() {

        if (chatName == null)
        {
            loadManager();
        }
        return chatName;
    }



    public Dao<QuavelixContactBO, Integer> getQuavelixContactItemManager() {

        if (quavelixContactItem == null) {
            loadManager();
        }
        return quavelixContactItem;
    }

}
