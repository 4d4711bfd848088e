// Stands in for UpdateChecker, the store-page check for a newer version: the app is on no store here, so
// the check finds no update and shows no notice.
package com.rampo.updatechecker;

import android.app.Activity;

import com.rampo.updatechecker.notice.Notice;

public class UpdateChecker {
    private Notice notice = Notice.NOTIFICATION;
    private int successfulChecksRequired = 1;

    public UpdateChecker(Activity activity) {
    }

    /** How an update would be shown. */
    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    /** How many checks must find the update before it is shown. */
    public void setSuccessfulChecksRequired(int checks) {
        successfulChecksRequired = checks;
    }

    public void start() {
        // No store page lists this app, so there is no newer version and nothing to show.
    }
}
