/*
 * Bundles two boolean flags into one object; the constructor sets both, and both stay public and
 * writable afterwards.
 */
package com.zalrelin.football.league.model_events;

public class EventDialogConfirmTransfer {

    public boolean isWildcard = false;
    public boolean isConfirm = false;

    public EventDialogConfirmTransfer(boolean isWildcard, boolean isConfirm) {
        this.isWildcard = isWildcard;
        this.isConfirm = isConfirm;
    }
}
