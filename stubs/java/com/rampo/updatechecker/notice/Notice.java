// Stands in for UpdateChecker's notice kinds: how a found update would be shown.
package com.rampo.updatechecker.notice;

public enum Notice {
    DIALOG, NOTIFICATION
}
