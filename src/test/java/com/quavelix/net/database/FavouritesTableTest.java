/*
 * Checks that the database manager keeps phone contacts and app users in separate tables, and that
 * looking up and deleting a favourite by name touch only the contacts table. The database is wiped
 * before use, because the manager is a singleton that outlives each test's application in the same
 * JVM.
 */
package com.quavelix.net.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.QuavelixContactBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTableTest {

    private static Contacts contact(String name, String number) {
        Contacts c = new Contacts();
        c.setName(name);
        c.setPhNumber(number);
        // The index is the name's first character, so an empty name throws here.
        c.setIndex(name.substring(0, 1));
        return c;
    }

    @Test
    public void favouritesAreAddedFoundAndDeletedApartFromAppUsers() {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteDatabase(); // a fresh install: the database manager outlives each test's app in this JVM
        // The name contains an apostrophe, so the existence check and the delete below are run
        // with a quote character in the value.
        db.addContactList(contact("Alice O'Neil", "+441234"));
        db.addContactList(contact("Bob", "+445678"));
        QuavelixContactBO user = new QuavelixContactBO();
        user.setName("Carol");
        db.addQuavelixContactList(user);

        assertTrue(db.checkIfUserExists("Alice O'Neil"));
        assertFalse("app users are kept in their own table", db.checkIfUserExists("Carol"));
        db.deleteUser("Alice O'Neil");
        assertFalse(db.checkIfUserExists("Alice O'Neil"));
        // After the delete only Bob is left among the contacts, while Carol is still in the app
        // users' table.
        assertEquals(1, db.getAllContactList().size());
        assertEquals(1, db.getAllQuavelixContactsList().size());
    }
}
