/*
 * Reads recent calls from the DatabaseManager singleton and returns them in the reverse of the
 * stored order. With getPast false it returns the database's list as given, which may be null.
 * With getPast true it keeps only entries at most 30 whole days old and always returns a non-null
 * list.
 */
package com.quavelix.net.bl;

import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.modal.Recents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentsBL {

    public static List<Recents> readRecentsFromDataBase(final boolean getPast){
        if(!getPast){
            List<Recents> mItems = DatabaseManager.getInstance().getAllRecentList();
            if (mItems != null && mItems.size() > 0) {
                // Reverses the list returned by the database in place, so that same list object is
                // what the caller receives.
                Collections.reverse(mItems);
            }
            return mItems;
        } else {
            List<Recents> allItems = DatabaseManager.getInstance().getAllRecentList();
            List<Recents> mItems = new ArrayList<Recents>();
            if(allItems != null){
                // The age is truncated by integer division, so an entry 30.9 days old gives 30 and
                // is kept, while one 31 days old is dropped. An entry with a future time gives a
                // zero or negative age and is also kept.
                for(int i = 0; i < allItems.size(); i++){
                    // 1000*60*60*24 is 86,400,000 ms: the calls of the last 30 days, by their age in
                    // whole days.
                    if((int)((System.currentTimeMillis()-allItems.get(i).getTime())/(1000*60*60*24))<=30){
                        mItems.add(allItems.get(i));
                    }
                }
            }
            if (mItems.size() > 0) {
                Collections.reverse(mItems);
            }
            return mItems;
        }
    }
}
