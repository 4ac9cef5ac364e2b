/*
 * Loads cached data from static.json (elements, teams, events, element types and stats options)
 * and dynamic.json (the watched list) into static lists that every caller shares. The constructor
 * parses static.json and puts each element, team, element type and event at index id minus one in
 * its list. It appends stats options in file order and then calls parseDynamicJson. The static
 * getters look entries up by id string, so their results reflect the last constructor run. When
 * static.json is absent nothing changes: the lists keep their earlier content and dynamic.json is
 * not read.
 */
package com.zalrelin.football.league.helpers;

import android.content.Context;

import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelEvent;
import com.zalrelin.football.league.models.ModelKeyValue;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses static.json and dynamic.json from the app cache into static lists shared by every
 * instance. The constructor refills these lists and the static getters read them, so construct
 * before calling any getter.
 */
public class SFJsonParse {
    /**
     * Raw elements array from the last parse; it is assigned before the other arrays are read, so
     * it can hold new data even when a later step fails and the catch clears the lists.
     */
    private static JSONArray elementsJsonArray;
    /**
     * These four lists are indexed by id minus one, so the entry with id 1 sits at index 0; they
     * remain the same list objects for the whole process, so references handed out by the getters
     * see every refill.
     */
    private static ArrayList<ModelPlayerInfo> modelPlayerInfoArrayList = new ArrayList<>();
    private static ArrayList<ModelTeamInfo> modelTeamInfoArrayList = new ArrayList<>();
    private static ArrayList<ModelEvent> modelEventArrayList = new ArrayList<>();
    private static ArrayList<ModelElementType> modelElementTypeArrayList = new ArrayList<>();
    /**
     * Stats options in file order, not indexed by id.
     */
    private static ArrayList<ModelKeyValue> modelStatsKeyValueArrayList = new ArrayList<>();
    /**
     * Holds the watched entries as strings taken from dynamic.json or from setWatchList; the
     * constructor itself never clears it.
     */
    private static ArrayList<String> watchedArrayList = new ArrayList<>();

    /**
     * Every step throws on a missing key, a value of the wrong type or an id outside 1 to the
     * array length, and all of these land in the catch at the end.
     */
    public SFJsonParse(Context context) {
        try {
            File f = new File(context.getCacheDir(), "static.json");
            if (f.exists()) {
                FileInputStream is = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which valid JSON tolerates because raw line
                // breaks can only sit between tokens.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                JSONObject jsonObject = new JSONObject(sb + "");
                elementsJsonArray = jsonObject.getJSONArray("elements");
                // All required arrays are fetched before any list is touched; a missing key throws
                // here, and the catch then empties every list.
                JSONArray teamsJsonArray = jsonObject.getJSONArray("teams");
                JSONArray eventsJsonArray = jsonObject.getJSONArray("events");
                JSONArray elementTypeJsonArray = jsonObject.getJSONArray("element_types");
                JSONArray elementStatsOptionJsonArray = jsonObject.getJSONArray("stats_options");

                // A later construction (a new login, a re-created dashboard) starts from empty lists.
                modelPlayerInfoArrayList.clear();
                modelTeamInfoArrayList.clear();
                modelEventArrayList.clear();
                modelElementTypeArrayList.clear();
                modelStatsKeyValueArrayList.clear();
                // Pre-fill the lists so entries can be placed at index (id - 1)
                modelPlayerInfoArrayList.addAll(Collections.nCopies(elementsJsonArray.length(), new ModelPlayerInfo()));
                modelTeamInfoArrayList.addAll(Collections.nCopies(teamsJsonArray.length(), new ModelTeamInfo()));
                modelEventArrayList.addAll(Collections.nCopies(eventsJsonArray.length(), new ModelEvent()));
                modelElementTypeArrayList.addAll(Collections.nCopies(elementTypeJsonArray.length(), new ModelElementType()));
                // Example: 600 elements give 600 slots, and ids 1 to 600 fill indexes 0 to 599; an
                // id of 0 or 601 throws IndexOutOfBoundsException, which clears every list.
                for (int i = 0; i < elementsJsonArray.length(); i++) {
                    JSONObject playerObject = elementsJsonArray.getJSONObject(i);

                    // Numeric JSON values are read with getString, which returns their text form,
                    // so 55 becomes "55"; only in_dreamteam and special are read as booleans.
                    ModelPlayerInfo modelPlayerInfo = new ModelPlayerInfo(playerObject.getString("id"), playerObject.getString("photo"),
                            playerObject.getString("web_name"), playerObject.getString("team_code"), playerObject.getString("status"),
                            playerObject.getString("code"), playerObject.getString("first_name"), playerObject.getString("second_name"),
                            playerObject.getString("squad_number"), playerObject.getString("news"), playerObject.getString("now_cost"),
                            playerObject.getString("chance_of_playing_this_round"), playerObject.getString("chance_of_playing_next_round"),
                            playerObject.getString("value_form"), playerObject.getString("value_season"), playerObject.getString("cost_change_start"),
                            playerObject.getString("cost_change_event"), playerObject.getString("cost_change_start_fall"), playerObject.getString("cost_change_event_fall"),
                            playerObject.getString("dreamteam_count"), playerObject.getString("selected_by_percent"), playerObject.getString("form"),
                            playerObject.getString("transfers_out"), playerObject.getString("transfers_in"), playerObject.getString("transfers_out_event"),
                            playerObject.getString("transfers_in_event"), playerObject.getString("loans_in"), playerObject.getString("loans_out"),
                            playerObject.getString("loaned_in"), playerObject.getString("loaned_out"), playerObject.getString("total_points"),
                            playerObject.getString("event_points"), playerObject.getString("points_per_game"), playerObject.getString("ep_this"),
                            playerObject.getString("ep_next"), playerObject.getString("minutes"), playerObject.getString("goals_scored"),
                            playerObject.getString("assists"), playerObject.getString("clean_sheets"), playerObject.getString("goals_conceded"),
                            playerObject.getString("own_goals"), playerObject.getString("penalties_saved"), playerObject.getString("penalties_missed"),
                            playerObject.getString("yellow_cards"), playerObject.getString("red_cards"), playerObject.getString("saves"),
                            playerObject.getString("bonus"), playerObject.getString("bps"), playerObject.getString("influence"),
                            playerObject.getString("creativity"), playerObject.getString("threat"), playerObject.getString("ict_index"),
                            playerObject.getString("ea_index"), playerObject.getString("element_type"), playerObject.getString("team"),
                            playerObject.getBoolean("in_dreamteam"), playerObject.getBoolean("special"));
                    // getInt accepts a numeric id or a numeric string; if two entries share an id,
                    // the later one overwrites the earlier.
                    modelPlayerInfoArrayList.set((playerObject.getInt("id") - 1), modelPlayerInfo);
                }
                for (int i = 0; i < teamsJsonArray.length(); i++) {
                    JSONObject teamObject = teamsJsonArray.getJSONObject(i);

                    ModelTeamInfo modelTeamInfo = new ModelTeamInfo(teamObject.getString("id"), teamObject.getString("current_event_fixture"),
                            teamObject.getString("next_event_fixture"), teamObject.getString("name"), teamObject.getString("code"),
                            teamObject.getString("short_name"), teamObject.getString("strength"), teamObject.getString("position"),
                            teamObject.getString("played"), teamObject.getString("win"), teamObject.getString("loss"), teamObject.getString("draw"),
                            teamObject.getString("points"), teamObject.getString("form"), teamObject.getString("link_url"),
                            teamObject.getString("strength_overall_home"), teamObject.getString("strength_overall_away"), teamObject.getString("strength_attack_home"),
                            teamObject.getString("strength_attack_away"), teamObject.getString("strength_defence_home"), teamObject.getString("strength_defence_away"),
                            teamObject.getString("team_division"), teamObject.getBoolean("unavailable"));
                    // Same placement rule as for elements: team id n goes to index n - 1.
                    modelTeamInfoArrayList.set((teamObject.getInt("id") - 1), modelTeamInfo);
                }

                for (int i = 0; i < elementTypeJsonArray.length(); i++) {
                    JSONObject elementTypeObject = elementTypeJsonArray.getJSONObject(i);

                    ModelElementType modelElementType = new ModelElementType(elementTypeObject.getString("id"), elementTypeObject.getString("singular_name"),
                            elementTypeObject.getString("singular_name_short"), elementTypeObject.getString("plural_name"),
                            elementTypeObject.getString("plural_name_short"));
                    // Element types follow the same id minus one placement, and getElementTypeInfo
                    // reads this list.
                    modelElementTypeArrayList.set((elementTypeObject.getInt("id") - 1), modelElementType);
                }
                for (int i = 0; i < eventsJsonArray.length(); i++) {
                    JSONObject jObject = eventsJsonArray.getJSONObject(i);

                    ModelEvent modelEvent = new ModelEvent(jObject.getString("id"), jObject.getString("name"),
                            jObject.getString("deadline_time"), jObject.getString("average_entry_score"),
                            jObject.getString("highest_scoring_entry"), jObject.getString("deadline_time_epoch"),
                            jObject.getString("deadline_time_game_offset"), jObject.getString("deadline_time_formatted"),
                            jObject.getString("highest_score"), jObject.getBoolean("finished"),
                            jObject.getBoolean("data_checked"), jObject.getBoolean("is_previous"),
                            jObject.getBoolean("is_current"), jObject.getBoolean("is_next"));
                    // Events are placed the same way; a gap in the ids leaves the shared
                    // placeholder at that index.
                    modelEventArrayList.set((jObject.getInt("id") - 1), modelEvent);
                }

                for (int i = 0; i < elementStatsOptionJsonArray.length(); i++) {
                    JSONObject jObject = elementStatsOptionJsonArray.getJSONObject(i);
                    ModelKeyValue modelKeyValue = new ModelKeyValue(jObject.getString("name"), jObject.getString("key"));
                    // Appended rather than placed by id, so each name and key pair keeps its
                    // position from the file and duplicates are kept.
                    modelStatsKeyValueArrayList.add(modelKeyValue);
                }
                // Reached only after every static list is filled, so dynamic.json is never read
                // when static.json is missing or fails to parse.
                parseDynamicJson(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every list is cleared on failure, so no caller reads a half-filled list or its
            // placeholder slots; the getters then return empty models.
            modelPlayerInfoArrayList.clear();
            modelTeamInfoArrayList.clear();
            modelEventArrayList.clear();
            modelElementTypeArrayList.clear();
            modelStatsKeyValueArrayList.clear();
        }
    }

    /**
     * A missing dynamic.json leaves the watch list as it was; otherwise the file's list replaces it.
     */
    private void parseDynamicJson(Context context) {
        try {
            File f = new File(context.getCacheDir(), "dynamic.json");
            if (f.exists()) {
                FileInputStream is = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                JSONObject jsonObject = new JSONObject(sb + "");
                JSONArray watchedJsonArray = jsonObject.getJSONArray("watched");

                watchedArrayList.clear();
                for (int i = 0; i < watchedJsonArray.length(); i++) {
                    // Entries are read as strings whatever their JSON type, so a numeric id comes
                    // back as text such as "17".
                    watchedArrayList.add(watchedJsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here clears the partly filled watch list and keeps the static lists. The
            // exception stops here, so the constructor's catch is not reached.
            watchedArrayList.clear();
        }
    }

    /**
     * Null until static.json has been read with an elements array.
     */
    public static JSONArray getElementsJsonArray() {
        return elementsJsonArray;
    }

    /**
     * Maps the id string to index id - 1, so "12" reads index 11. An empty list, before any parse
     * or after a failed one, gives a new empty model. A non-numeric id throws
     * NumberFormatException and an id past the end throws IndexOutOfBoundsException; neither is
     * caught here.
     */
    public static ModelPlayerInfo getPlayerInfo(String element_id) {
        return (modelPlayerInfoArrayList.size() > 0) ? modelPlayerInfoArrayList.get((Integer.parseInt(element_id) - 1)) : new ModelPlayerInfo();
    }

    /**
     * Returns the shared list itself, placeholder slots included, so a caller's changes alter what
     * every getter reads.
     */
    public static ArrayList<ModelPlayerInfo> getAllPlayerInfo() {
        return modelPlayerInfoArrayList;
    }

    /**
     * Same lookup as getPlayerInfo, run against the team list.
     */
    public static ModelTeamInfo getTeamInfo(String team_id) {
        return (modelTeamInfoArrayList.size() > 0) ? modelTeamInfoArrayList.get(Integer.parseInt(team_id) - 1) : new ModelTeamInfo();
    }

    public static ArrayList<ModelTeamInfo> getModelTeamInfoArrayList() {
        return modelTeamInfoArrayList;
    }

    /**
     * Returns the live list, so later parses and setWatchList change what the caller holds.
     */
    public static ArrayList<String> getWatchList() {
        return watchedArrayList;
    }

    /**
     * Replaces the contents in place so references from getWatchList stay valid; passing that same
     * list in would clear it before the copy and leave it empty.
     */
    public static void setWatchList(ArrayList<String> watchList) {
        watchedArrayList.clear();
        watchedArrayList.addAll(watchList);
    }

    /**
     * Id "1" reads index 0; an empty list gives a new ModelEvent.
     */
    public static ModelEvent getEventInfo(String event_id) {
        return (modelEventArrayList.size() > 0) ? modelEventArrayList.get(Integer.parseInt(event_id) - 1) : new ModelEvent();
    }

    /**
     * Takes an element type id as a string, so "2" reads index 1.
     */
    public static ModelElementType getElementTypeInfo(String element_type) {
        return (modelElementTypeArrayList.size() > 0) ? modelElementTypeArrayList.get(Integer.parseInt(element_type) - 1) : new ModelElementType();
    }

    public static ArrayList<ModelElementType> getModelElementTypeArrayList() {
        return modelElementTypeArrayList;
    }

    /**
     * Unlike the id-indexed lists, the order here follows the file.
     */
    public static ArrayList<ModelKeyValue> getModelStatsKeyValueArrayList() {
        return modelStatsKeyValueArrayList;
    }
}
