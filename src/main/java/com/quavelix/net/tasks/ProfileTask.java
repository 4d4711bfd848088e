/*
 * Reads and writes XMPP vCards through Smack on background threads and reports each outcome to a
 * ProfileInterface. The object holds the state the tasks share: saveProfile stores the vCard field
 * through the vCardManager field, and loadProfileInFragment loads the user's own vCard into that
 * same field. After a successful load, a later save therefore sends what was loaded. loadProfile
 * fetches vCards for a list of ids and loadContactProfile fetches one contact's; both use the
 * first enabled account's connection. Only the save task and the own-profile task show and cancel
 * the progress dialog.
 */
package com.quavelix.net.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.quavelix.net.AccountManager;
import com.quavelix.net.R;
import com.quavelix.net.interfaces.ProfileInterface;
import com.quavelix.net.modal.ContactsDetail;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.LogManager;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.connection.ConnectionThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class ProfileTask {
    private Context context;
    private ProgressDialog progressDialog;
    private VCardManager vCardManager;
    private VCard vCard;
    private ProfileInterface profileInterface;

    /**
     * progressDialog may be null, since its show and cancel calls are either null-checked or
     * wrapped in catches. profileInterface must be non-null for every task except LoadProfileTask,
     * which checks it.
     */
    public ProfileTask(Context context, ProgressDialog progressDialog, VCardManager vCardManager, VCard vCard, ProfileInterface profileInterface) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.vCardManager = vCardManager;
        this.vCard = vCard;
        this.profileInterface = profileInterface;
    }

    public void saveProfile() {
        new SaveProfile().execute();
    }

    /**
     * From API 11 on this runs on the thread pool, so it can run alongside tasks started with
     * plain execute(); loadContactProfile does the same.
     */
    public void loadProfile(ArrayList<String> vCardIds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadProfileTask(vCardIds).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadProfileTask(vCardIds).execute();
        }
    }

    public void loadContactProfile(String didNumber,  ArrayList<ContactsDetail> content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadContactProfileTask( didNumber, content).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadContactProfileTask( didNumber, content).execute();
        }
    }


    public void loadProfileInFragment() {
        new LoadProfileInFragmentTask().execute();
    }

    /**
     * Saves the vCard field through the vCardManager field, with the progress dialog shown while
     * it runs.
     */
    private class SaveProfile extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Every exception, checked or not, maps to false, so doInBackground never returns null
            // and the unboxing in onPostExecute cannot fail.
            boolean isSaved = true;
            try {
                vCardManager.saveVCard(vCard);
            } catch (SmackException.NoResponseException e) {
                isSaved = false;
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                isSaved = false;
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                isSaved = false;
                e.printStackTrace();
            } catch (Exception e) {
                isSaved = false;
                e.printStackTrace();
            }
            return isSaved;
        }

        @Override
        protected void onPostExecute(Boolean responseObject) {
            // cancel the progress-dialog if it is showing
            super.onPostExecute(responseObject);
            // Only success shows a toast. The listener gets the flag either way, and the dialog is
            // cancelled after the listener returns.
            if (responseObject) {
                Toast.makeText(context, "Profile saved successfully",
                        Toast.LENGTH_LONG).show();
            }
            profileInterface.onResult(responseObject);
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads one vCard per requested id, using the first enabled account's connection.
     */
    private class LoadProfileTask extends
            AsyncTask<Void, Void, ArrayList<VCard>> {
            private ArrayList<String> users;
            private ArrayList<VCard> vCards;
            public LoadProfileTask(ArrayList<String> users) {
                this.users = users;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected ArrayList<VCard> doInBackground(Void... params) {
                VCard vCard = null;
                try {
                    // The list is created before the account lookup, so with no enabled account
                    // iter.next() throws and the catch below returns this empty list.
                    vCards = new ArrayList<VCard>();
                    Collection<String> accounts = AccountManager.getInstance().enabledAccounts;
                    Iterator<String> iter = accounts.iterator();
                    String account = iter.next();
                    ConnectionThread connectionThread = AccountManager.getInstance().getAccount(account).getConnectionThread();
                    // A missing connection thread yields null, which the listener must tell apart
                    // from an empty list.
                    if (connectionThread == null) {
                        return null;
                    } else {
                        VCardManager vCardManager = VCardManager
                                .getInstanceFor(connectionThread.getXMPPConnection());
                        // Every id adds exactly one entry, with a blank VCard when loading fails,
                        // so the result stays index-aligned with users. For ids a, b, c where b
                        // fails, the list is vCard a, blank, vCard c.
                        for (int i = 0; i < users.size(); i++) {
                            vCard = null;
                            try {
                                vCard = vCardManager.loadVCard(users.get(i));
                            } catch (SmackException.NoResponseException e) {
                            } catch (SmackException.NotConnectedException e) {
                            } catch (XMPPException.XMPPErrorException e) {
                                // Ignore all.
                            } catch (Exception e) {

                            }
                            if (vCard != null) {
                                vCards.add(vCard);
                            } else if (vCard == null) {
                                vCards.add(new VCard());
                            }
                        }
                    }
                } catch (Exception e) {

                }

                return vCards;
            }

            @Override
            protected void onPostExecute(ArrayList<VCard> responseObject) {
                super.onPostExecute(responseObject);
                // Unlike the other tasks, this one checks the listener for null before calling it.
                if(profileInterface!=null) {
                    profileInterface.onLoadVCard(responseObject);
                }
            }
    }

    /**
     * Loads the vCard of a single contact, identified by didNumber or, when that is empty, by a
     * phone entry picked from content.
     */
    public class LoadContactProfileTask extends
            AsyncTask<Void, Void, VCard> {
        private String didNumber;
        private ArrayList<ContactsDetail> content;

        public LoadContactProfileTask( String didNumber, ArrayList<ContactsDetail> content) {
            this.didNumber = didNumber;
            this.content = content;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VCard doInBackground(Void... params) {
            VCard vCard = null;
            try {
                Collection<String> accounts = AccountManager.getInstance()
                        .enabledAccounts;
                Iterator<String> iter = accounts.iterator();
                String account = iter.next();
                ConnectionThread connectionThread = AccountManager
                        .getInstance().getAccount(account)
                        .getConnectionThread();
                if (connectionThread == null) {
                    vCard = null;
                } else {

                    try {
                        VCardManager vCardManager = VCardManager
                                .getInstanceFor(connectionThread
                                        .getXMPPConnection());
                        // Appending "" turns a null didNumber into the text "null", which is not
                        // empty, so only an empty string makes the code search content.
                        String user = didNumber+"";
                        if(user.isEmpty() && content.size()>0){
                            for(int i=0;i<content.size();i++){

                                // Matches phone entries whose raw type code is 2. The loop keeps
                                // going after a match, so the last match wins. With no match, user
                                // stays empty and is still passed to getDIDNumber.
                                if(content.get(i).getEntryLabelResource()== R.string.type_phone && content.get(i).getTypeResource()== 2){
                                    user = content.get(i).getDestinationAddress();
                                }
                            }
                            // The cast requires the application context to be a MyApplication; if
                            // the cast fails, the exception is caught and the task returns null.
                            user = QuavelixUtils.getDIDNumber((MyApplication)context.getApplicationContext(), context, user);

                        }
                        // The id becomes a full JID by adding the fixed domain, so "12345" becomes
                        // "12345@" followed by that domain.
                        user = user + "@messaging.example";
                         vCard = vCardManager
                                .loadVCard(user);
                    } catch (SmackException.NoResponseException e) {
                        // Each failure only logs a warning (other exceptions not even that) and
                        // leaves vCard null for the listener.
                        LogManager.w(this,
                                "Error getting vCard: " + e.getMessage());
                    } catch (SmackException.NotConnectedException e) {
                        LogManager.w(this,
                                "Error getting vCard: " + e.getMessage());
                    } catch (XMPPException.XMPPErrorException e) {
                        LogManager.w(
                                this,
                                "XMPP error getting vCard: "
                                        + e.getMessage() + e.getXMPPError());
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }

            return vCard;
        }

        @Override
        protected void onPostExecute(VCard responseObject) {
            super.onPostExecute(responseObject);

            // This is called even with null, so onLoadContactVCard must accept a missing vCard.
            profileInterface.onLoadContactVCard(responseObject);
        }
    }

    /**
     * Loads the signed-in user's own vCard into the shared vCard field and reports it through the
     * same onLoadContactVCard callback that the contact loader uses.
     */
    public class LoadProfileInFragmentTask extends
            AsyncTask<Void, Void, VCard> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

            @Override
            protected VCard doInBackground(Void... params) {
                try {
                    Collection<String> accounts = AccountManager.getInstance().enabledAccounts;
                    Iterator<String> iter = accounts.iterator();
                    // Unlike the other loaders, this one guards against having no enabled account
                    // and looks up the empty account name instead.
                    String account = "";
                    if(iter.hasNext()) {
                        account = iter.next();
                    }

                    ConnectionThread connectionThread = AccountManager.getInstance().getAccount(account).getConnectionThread();
                    if (connectionThread == null) {
                        return null;
                    } else {
                        try {
                            VCardManager vCardManager = VCardManager
                                    .getInstanceFor(connectionThread.getXMPPConnection());
                            // This assigns the outer vCard field, not a local, so a successful
                            // load replaces the vCard that a later saveProfile would save.
                            vCard = vCardManager.loadVCard();
                        } catch (SmackException.NoResponseException e) {
                            LogManager.w(this,
                                    "Error getting vCard: " + e.getMessage());
                        } catch (SmackException.NotConnectedException e) {
                            LogManager.w(this,
                                    "Error getting vCard: " + e.getMessage());
                        } catch (XMPPException.XMPPErrorException e) {
                            LogManager.w(
                                    this,
                                    "XMPP error getting vCard: "
                                            + e.getMessage() + e.getXMPPError());
                            if (e.getXMPPError().getCondition() == XMPPError.Condition.item_not_found)
                            {
                                new VCard();
                            }
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }

                // The loaded vCard, or the constructor's when the load fails; null without a
                // connection thread.
                return vCard;
            }

            @Override
            protected void onPostExecute(VCard responseObject) {
                // cancel the progress-dialog if it is showing
                super.onPostExecute(responseObject);
                // Here the dialog is cancelled before the listener runs, the reverse of
                // SaveProfile's order.
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                } catch (Exception e) {

                }
                profileInterface.onLoadContactVCard(responseObject);
            }
    }


		
}
