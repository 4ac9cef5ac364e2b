/*
 * Wraps a single chip string in a public, writable field that the constructor sets.
 */
package com.zalrelin.football.league.model_events;

public class EventDialogFragmentTeamPlay {

    public String selectedChip = "";

    public EventDialogFragmentTeamPlay(String selectedChip) {
        this.selectedChip = selectedChip;
    }
}
