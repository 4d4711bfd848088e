/*
 * Process-wide data access layer over DatabaseHelper: init builds the single instance with its
 * helper, and each public method fetches the matching DAO through the helper and runs an ORMLite
 * query, insert or delete. Failures are mostly absorbed inside the methods: list queries return
 * null, existence checks return false, and writes report nothing, so callers cannot tell an error
 * from an empty or negative result. init must run before getInstance returns anything but null.
 */
package com.quavelix.net.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.modal.ChatName;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.modal.QuavelixContactBO;

import java.sql.SQLException;
import java.util.List;

public class DatabaseManager
{
    static private DatabaseManager instance;
    private final String TAG = DatabaseManager.class.toString();


    /**
     * Only the first call builds the manager; later calls, whatever Context they pass, leave the
     * existing instance in place.
     */
    static public void init(Context ctx)
    {
        if (null == instance)
        {
            instance = new DatabaseManager(ctx);
        }
    }

    static public DatabaseManager getInstance()
    {
        return instance;
    }

    private DatabaseHelper helper;

    private DatabaseManager(Context ctx)
    {
        helper = new DatabaseHelper(ctx);

    }

    private DatabaseHelper getHelper()
    {
        return helper;
    }

    /**
     * queryForAll returns every Contacts row. On any exception the method returns null rather than
     * an empty list, so callers should check for null.
     */
    public List<Contacts> getAllContactList()
    {
        List<Contacts> contactLists = null;
        try {
            contactLists = getHelper().getContactManager().queryForAll();
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return contactLists;
    }

    /**
     * Inserts one row through the DAO's create; an insert failure is swallowed and leaves no
     * trace.
     */
    public void addContactList(Contacts contact)
    {
        try {
            getHelper().getContactManager().create(contact);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns null both when no row has this id and when the lookup throws.
     */
    public Contacts getContactWithId(int contactListId)
    {
        Contacts contacts = null;

        try {
            contacts = getHelper().getContactManager().queryForId(contactListId);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return contacts;
    }

    public boolean checkIfUserExists(String name) {

        try{

            QueryBuilder<Contacts, Integer> queryBuilder = helper.getContactManager().queryBuilder();
            // SelectArg binds name as a query parameter instead of pasting it into SQL, so a name
            // like O'Neil is matched literally, with no quoting needed.
            queryBuilder.where().eq("name", new SelectArg(name));
            PreparedQuery<Contacts> preparedQuery = queryBuilder.prepare();
            List<Contacts> list = getHelper().getContactManager().query(preparedQuery);

            // True for one or more matching rows, duplicates included; an error is logged and
            // falls through to false, the same as no match.
            if(list.size()>0)
                return true;
            else
                return false;
        }
        catch (Exception sql_e)
        {
            Log.e(TAG, "getEndUserExist() Sql error" + sql_e.getMessage());
        }
        return false;
    }

    public void deleteUser(String name) {
        try{
            DeleteBuilder<Contacts,Integer> builder = helper.getContactManager().deleteBuilder();
            // Removes every Contacts row whose name column equals name exactly; the count of
            // deleted rows is not returned.
            builder.where().eq("name", new SelectArg(name));
            builder.delete();

        }
        catch (Exception sql_e)
        {
            Log.e(TAG, "getEndUserDeleted() Sql error" + sql_e.getMessage());
        }

    }

    public void deleteRecentById(int id) {
        try {
            DeleteBuilder<Recents,Integer> builder = helper.getRecentManager().deleteBuilder();
            // Filters on the id column; an id with no row deletes nothing and raises no error.
            builder.where().eq("id",id);
            getHelper().getRecentManager().delete(builder.prepare());
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

    public void addRecentsList(Recents recents)
    {
        try {
            getHelper().getRecentManager().create(recents);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }

    }
    public List<Recents> getAllRecentList()
    {
        List<Recents> recentLists = null;
        try {
            recentLists = getHelper().getRecentManager().queryForAll();
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return recentLists;
    }
    /**
     * Loads all Recents rows and then deletes that loaded collection, so a row added between the
     * two calls survives.
     */
    public void deleteAllRecentList()
    {
        try {
            List<Recents> recentLists = getHelper().getRecentManager().queryForAll();
            getHelper().getRecentManager().delete(recentLists);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

    /**
     * Same load-then-delete pattern, applied to the Contacts table.
     */
    public void deleteAllFavouriteList()
    {
        try {
            List<Contacts> contactLists = getHelper().getContactManager().queryForAll();
            getHelper().getContactManager().delete(contactLists);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

    public void deleteAllData() {
        try {
            // Clears contacts and chats only; Recents, ChatName and QuavelixContactBO rows stay. If
            // the contact delete throws, chats are left untouched.
            List<Contacts> contactLists = getHelper().getContactManager().queryForAll();
            getHelper().getContactManager().delete(contactLists);

            List<Chat> chatLists = getHelper().getChatManager().queryForAll();
            getHelper().getChatManager().delete(chatLists);

        } catch (SQLException e) {
        }
        catch (Exception e) {
        }

    }

    public List<Chat> getAllChatList()
    {
        List<Chat> chatLists = null;
        try {
            chatLists = getHelper().getChatManager().queryForAll();
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return chatLists;
    }

    public void addChatList(Chat chat)
    {
        try {
            getHelper().getChatManager().create(chat);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

    /**
     * No duplicate check here: adding an existing Name makes a second row, which a prior
     * checkIfNameExists call can prevent.
     */
    public void addChatNameList(ChatName chatName)
    {
        try {
            getHelper().getChatNameManager().create(chatName);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

    public List<ChatName> getAllChatNameList()
    {
        List<ChatName> chatLists = null;
        try {
            chatLists = getHelper().getChatNameManager().queryForAll();
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return chatLists;
    }

    public boolean deleteChat(String name) {
        // Set only after both deletes finish, so a true return means both delete statements ran
        // without throwing.
        boolean isDone = false;
        try {
            // Only the thread and the chat name equal to name are removed. Chats are removed
            // before names, so a failure in the second delete returns false after the chats are
            // already gone.
            DeleteBuilder<Chat,Integer> builder = helper.getChatManager().deleteBuilder();
            Where<Chat,Integer>where = builder.where();
            where.eq("ThreadID", new SelectArg(name));
            builder.delete();

            DeleteBuilder<ChatName,Integer> buildername = helper.getChatNameManager().deleteBuilder();
            Where<ChatName,Integer>wherename = buildername.where();
            wherename.eq("Name", new SelectArg(name));
            buildername.delete();

            isDone = true;
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return isDone;
    }

    /**
     * Mirrors checkIfUserExists against the ChatName table: errors are logged and yield false.
     */
    public boolean checkIfNameExists(String name) {

        try{

            QueryBuilder<ChatName, Integer> queryBuilder = helper.getChatNameManager().queryBuilder();
            // Exact match here, as in deleteChat.
            queryBuilder.where().eq("Name", new SelectArg(name));
            PreparedQuery<ChatName> preparedQuery = queryBuilder.prepare();
            List<ChatName> list = getHelper().getChatNameManager().query(preparedQuery);

            if(list.size()>0)
                return true;
            else
                return false;
        }
        catch (Exception sql_e)
        {
            Log.e(TAG, "getEndUserExist() Sql error" + sql_e.getMessage());
        }
        return false;
    }

    public List<Chat> getChatWithName(String name)
    {
        List<Chat> chat = null;
        try {
            // Substring match on ThreadID.
            QueryBuilder<Chat,Integer>qb = helper.getChatManager().queryBuilder();
            // The pattern below wraps name in % wildcards but does not escape it, so a % or _
            // inside name also acts as a wildcard; for name 42 the pattern %42% matches ThreadID
            // room42x.
            Where<Chat,Integer>where = qb.where();
            where.like("ThreadID", new SelectArg("%"+name+"%"));
            PreparedQuery<Chat>pq = qb.prepare();
            chat = helper.getChatManager().query(pq);

        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        // Null when the query throws; an empty list when nothing matches.
        return chat;
    }

    public List<Chat> getChatWithImages(String name)
    {
        List<Chat> chat = null;
        try {
            QueryBuilder<Chat,Integer>qb = helper.getChatManager().queryBuilder();
            Where<Chat,Integer>where = qb.where();
            // Both arguments start without a value and are filled before prepare, so each reaches
            // the database as a bound parameter.
            SelectArg match1 = new SelectArg();
            SelectArg match2 = new SelectArg();
            match1.setValue("%"+name+"%");
            // This pattern puts % only at the end, so Message must begin with ##image##; a message
            // with that text in the middle is not matched.
            match2.setValue("##image##%");

            where.and(
                    where.like("ThreadID", match1),
                    where.like("Message", match2));

            // By here the two like clauses are joined by and(), so a row needs both the ThreadID
            // match and the Message prefix. Example: name 42, ThreadID room42 and Message
            // ##image##/a.jpg match; the same ThreadID with Message hi does not.
            PreparedQuery<Chat>pq = qb.prepare();
            chat = helper.getChatManager().query(pq);

        } catch (SQLException e) {
        }
        catch (Exception e) {
        }

        return chat;
    }

    /**
     * Empties all five tables through the helper but keeps their schema; unlike deleteAllData,
     * this also clears Recents, ChatName and QuavelixContactBO. Inside the helper, only
     * java.sql.SQLException is caught.
     */
    public void deleteDatabase() {
        helper.clearDatabaseTable();
    }

    /**
     * Same silent insert behavior as the other add methods.
     */
    public void addQuavelixContactList(QuavelixContactBO quavelixContactBO)
    {
        try {
            getHelper().getQuavelixContactItemManager().create(quavelixContactBO);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }
    /**
     * Null on failure, like the other list getters.
     */
    public List<QuavelixContactBO> getAllQuavelixContactsList()
    {
        List<QuavelixContactBO> quavelixContactBOList = null;
        try {
            quavelixContactBOList = getHelper().getQuavelixContactItemManager().queryForAll();
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
        return quavelixContactBOList;
    }
    /**
     * Load-then-delete over the QuavelixContactBO table, with failures swallowed.
     */
    public void deleteAllQuavelixContactsList()
    {
        try {
            List<QuavelixContactBO> quavelixContactBOList = getHelper().getQuavelixContactItemManager().queryForAll();
            getHelper().getQuavelixContactItemManager().delete(quavelixContactBOList);
        } catch (SQLException e) {
        }
        catch (Exception e) {
        }
    }

}
