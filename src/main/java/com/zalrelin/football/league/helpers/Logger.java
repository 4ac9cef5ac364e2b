/*
 * Discards log text: log has an empty body, so nothing is written.
 */
package com.zalrelin.football.league.helpers;

public class Logger {

	public static void log (String logText) {
	}
}
