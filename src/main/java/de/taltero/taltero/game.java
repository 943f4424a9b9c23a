/*
 * Keeps the state of one board-quiz session in a single serializable object: the players array
 * with cups, jokers and statistics, whose turn it is, and the seats of a buzzer round, and it
 * picks questions from text files in the context's files directory. newInstance sets the static
 * activity reference first, loads the id-to-record map from data/dblistA.txt, starts building the
 * 5-in-50 short list on a thread and resumes the saved image-download queue; these static fields
 * are shared by every instance, so newInstance must run before anything that reads files,
 * preferences or resources. getQuestionForCat walks the id list of a category file, filters
 * candidates by the comma fields of their map records, reads the winner's text from
 * data/dbdata.txt into currentQuestion, and on a background thread moves that id to the end of its
 * category lists. getFinalScore turns the collected player statistics into styled ranking text.
 */
package de.taltero.taltero;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// game data
public class game implements Serializable {
    public static final boolean FIVEGAME = false;


    // Spielekategorien – Catpos
    public static final int gameNone = 1;
    /**
     * Mini-game sub types. getQuestionForCat compares them with field 6 of a map record whose
     * field 0 is 10 (catMinispiele), and it skips a sub that is not in its accepted list, so a new
     * value here has to be added to that list as well.
     */
    public static final int gameSport = 8;

    public static final int gameMatch = 6;
    public static final int gameBilderMerken = 10;
    public static final int gameBilderRaten = 9;
    public static final int gameBuchstabenSalat = 11;

    // Spielekategorien – Sub
    public static final int gameKennstDuAntwort = 12;

    public static final int gameKennstDuAntworten = 13;
    public static final int gameStadtLandFluss = 14;
    public static final int gameWasPasstNicht = 15;
    public static final int gameWortsuche = 16;
    public static final int gameObjekteMin = 17;
    public static final int gameObjekteMax = 18;
    public static final int gameLeftRight = 19;
    public static final int gameSchiebePuzzle = 20;
    public static final int gameBuzzerBild = 21;
    public static final int gameBuzzerAntworten = 22;
    public static final int game5in50 = 23;
    public static final int game4Images = 25;
    public static final int game2of8Fragments = 27;
    public static final int gameBuchstabenSalat2 = 28;
    public static final int gameSport2 = 29;
    public static final int gameWordCatcher = 30;
    public static final int gameSorting = 31;
    public static final int gameRevealImage = 32;
    public static final int gamePuzzle = 33;


    // Teamkategorien – Catpos
    public static final int teamNone = 1;
    /**
     * Team-game sub types, matched against field 6 of a map record whose field 0 is above 10.
     * getQuestionForCat skips team records whose sub is not one of these nine values, and it also
     * drops teamSport when the "nosport" preference is set.
     */
    public static final int teamSport = 6;
    public static final int teamSingen = 9;
    public static final int teamMalen = 2;
    public static final int teamPantomime = 4;
    public static final int teamImitieren = 3;
    public static final int teamBeschreiben = 5;
    public static final int teamSummen = 10;
    public static final int teamPfeifen = 11;

    // Catpos
    public static final int catAllgemeinwissen = 2;
    /**
     * Category numbers run from 2 to 11. catToPos turns them into positions of the nine-entry cup
     * arrays by subtracting 2, except catMiniteamspiel, which maps to 8; catMinispiele (10) also
     * lands on 8, so these two share one cup. Example: catSport 8 gives position 6.
     */
    public static final int catKunstKultur = 3;
    public static final int catGeschichte = 4;
    public static final int catErdkundeNatur = 5;
    public static final int catFilmMusik = 6;
    public static final int catMenschTechnik = 7;
    public static final int catSport = 8;
    public static final int catSpielSpass = 9;
    public static final int catMinispiele = 10;
    public static final int catMiniteamspiel = 11;

    /**
     * Values for the filter argument of getQuestionForCat. filterBoardBuzzer takes the question
     * age from the seated buzzer players, and the three party filters restrict results to non-team
     * games, team games or buzzer questions. A filter of 0 is board play without a filter, the
     * case in which used game types are recorded in Player.usedSubs.
     */
    public static final int filterBoardBuzzer = 2;
    public static final int filterPartyGames = 100;
    public static final int filterPartyTeam = 200;
    public static final int filterPartyBuzzer = 300;


    /**
     * Values of buzzerMode. With modeNormal, jokers and answer statistics belong to currentPlayer;
     * with the other two they belong to buzzerActivePlayer.
     */
    public static final int modeNormal = 0;
    public static final int modeCupFight = 1;
    public static final int modeOneAll = 2;

    /**
     * Maps a question id to its comma-separated record, filled by makeMap. getQuestionForCat reads
     * fields 0, 2 and 4 as categories, 1, 3 and 5 as codes for subToCat, 6 as sub type, 9 and 10
     * as the age range on the mapAgeToDB scale and 11 as level, and compares field 12 with "y" and
     * field 13 with "o". It is null until a load succeeds, and getQuestionString and
     * getQuestionForCat treat null as no data.
     */
    private static Map<String, Object> dbMap;
    /**
     * Activity set by newInstance and used for the files directory, shared preferences, strings
     * and colors. Because it is static, the last newInstance call replaces it for every game
     * object.
     */
    private static MainActivity caller;
    /**
     * Names of image files still to fetch, in order. downloadNextImage takes them from the front
     * and stores the rest as a comma list in perm/imagesneeded, so the queue survives a restart
     * and newInstance reads it back.
     */
    private static List<String> imagesNeededList;
    /**
     * Set while a download thread runs; downloadNextImage returns at once while it is set, so a
     * second call does not start another download.
     */
    private static boolean imageIsLoading;
    /**
     * Ids chosen recently, oldest first, capped at 100 by getQuestionForCat, which passes over
     * them while searching. newInstance resets it.
     */
    private static List<String> idsToPutBack;

    /**
     * Turn order of the current game; currentPlayer indexes it. It is built by initPlayers or
     * initPlayersFromJSON. A Player's slot is its seat from 0 to 5, which picks its color and its
     * place in the buzzer arrays and is independent of its index here.
     */
    public Player[] players;


    /**
     * checkForSpecial sets this to modeNormal before it tests for a special round, and the methods
     * that set up a buzzer round set it to modeCupFight or modeOneAll.
     */
    public int buzzerMode;
    /**
     * buzzerActivePlayer is a players index (checkForSpecial sets it to -1), and in buzzer modes
     * jokers and answers are booked to it. buzzerActiveSlot is read back from JSON by
     * newInstanceFromJSON.
     */
    public int buzzerActivePlayer, buzzerActiveSlot;

    /**
     * Prompt text of the current buzzer round, taken from string resources by the buzzer setup
     * methods.
     */
    public String buzzerPromt;
    /**
     * Flipped by each board-buzzer search in getQuestionForCat, so the question age alternates
     * between the youngest seated player and the average. It starts true, so the first such search
     * uses the youngest.
     */
    private boolean buzzerUseYoungest;
    /**
     * Incremented by each buzzer candidate that passes the age window in getQuestionForCat. When
     * the count modulo 5 is 4, records that are not buzzer games are skipped in the first half of
     * the id list. Example: counts 4, 9 and 14 trigger it.
     */
    private int buzzerGameCount;
    /**
     * currentCat is written at the start of getQuestionForCat and read by the cup methods that
     * take no category. partyTeamGameCount counts filterPartyTeam searches so that every fifth one
     * is served as a games search.
     */
    public int currentPlayer, currentCat, partyTeamGameCount;
    /**
     * Capitalised words longer than three letters from the last checked question. getKeyWords
     * rejects a new question that shares one of them, so two questions on the same subject do not
     * come back to back.
     */
    private List<String> lastkeywords;
    /**
     * Guards against fetching twice in one turn: getQuestionForCat sets it and returns early while
     * it is set, and nextPlayer clears it. A 5-in-50 result leaves it set as well.
     */
    public boolean fetching;

    /**
     * A single Question object that getQuestionForCat fills in place; readers see the fields of
     * the last search. The reference is final and is never replaced.
     */
    public final Question currentQuestion;
    /**
     * Indexed by seat 0 to 5: buzzerPlayers holds the players index sitting there, buzzerAges its
     * age and buzzerCups a cup value. A -1 in buzzerPlayers and buzzerAges marks an empty seat.
     * getQuestionForCat reads the ages of seats 0 to 3 to pick the question age.
     */
    public int[] buzzerPlayers, buzzerCups, buzzerAges;
    /**
     * Indexed by seat, not by players index; addACardJokerForPlayer sets the flag.
     */
    public int[] cardAttackJokers, cardGameJokers;     // 0-5, 1 if joker available
    /**
     * Step counter for checkACardJokerForPlayer. It grows by one per call, and its value modulo 5
     * decides which card joker is offered.
     */
    public int cardJokerStep;
    public String buzzerActiveName;
    /**
     * Default names by seat. initPlayers gives a two-person team the name of its seat as its
     * displayName.
     */
    public String[] teamNames;

    /**
     * Sets per-object defaults for six seats. players, lastkeywords and the static fields stay
     * unset until newInstance and the init methods run.
     */
    public game() {
        buzzerUseYoungest = true;
        buzzerGameCount = 0;
        buzzerPromt = "";
        buzzerPlayers = new int[]{-1, -1, -1, -1, -1, -1};
        buzzerCups = new int[]{-1, -1, -1, -1, -1, -1};
        buzzerAges = new int[]{-1, -1, -1, -1, -1, -1};
        buzzerActiveName = "";

        cardAttackJokers = new int[]{0, 0, 0, 0, 0, 0};
        cardGameJokers = new int[]{0, 0, 0, 0, 0, 0};
        cardJokerStep = 0;

        teamNames = new String[]{"Team Rot", "Team Grün", "Team Blau", "Team Gelb", "Team 5", "Team 6"};

        partyTeamGameCount = 0;
        fetching = false;
        currentQuestion = new Question();
    }


    /**
     * Creates a game and loads the shared data in an order that matters. caller is assigned before
     * readAFile and checkSubmittedQuestions use it, and checkSubmittedQuestions sees the freshly
     * parsed JSON before makeMap copies it. No players are created here; initPlayers or
     * initPlayersFromJSON must follow.
     */
    public static game newInstance(MainActivity caller) {
        game g = new game();
        game.caller = caller;
        g.currentPlayer = 0;
        g.lastkeywords = new ArrayList<>();
        // A missing or unreadable data/dblistA.txt gives "", which JSONObject rejects. The catch
        // then leaves dbMap as it was, which is null on a first start, and every search then falls
        // back to the dummy question.
        String s = readAFile("dblistA.txt");

        try {
            JSONObject jsonquestions = new JSONObject(s);
            checkSubmittedQuestions(jsonquestions);
            makeMap(jsonquestions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Does work only when data/game5.txt is missing. The file is then built on a separate
        // thread, so the first 5-in-50 attempts may find no shorts yet.
        prepareShortsForFiveOnThread();
        final String needed = readAFile("imagesneeded", "perm");

        // Content of one character or less counts as an empty queue. Example: "a.jpg,b.jpg" gives
        // a queue of two names.
        if (needed.length() > 1) {
            final String[] neededArray = needed.split(",");
            imagesNeededList = new ArrayList<>(Arrays.asList(neededArray));
        } else {
            imagesNeededList = new ArrayList<>();
        }
        // The list is static, so starting a new game clears the recent ids of the previous one.
        idsToPutBack = new ArrayList<>();

        // Resumes the saved queue right away; it returns at once if the queue is empty.
        downloadNextImage();

        return g;
    }


    /**
     * Restores a saved game on top of newInstance. Only the turn, the category and the buzzer
     * fields are read here; players need initPlayersFromJSON. A missing key throws JSONException,
     * which stops the restore at that point and keeps the values set so far.
     */
    public static game newInstanceFromJSON(MainActivity caller, JSONObject jsongame) {
        game g = game.newInstance(caller);

        try {
            g.currentPlayer = jsongame.getInt("currentPlayer");
            g.currentCat = jsongame.getInt("currentCat");

            g.buzzerPromt = jsongame.getString("buzzerPromt");
            // The comma lists may hold at most six numbers, because a seventh runs past the
            // six-seat array, and a non-number throws NumberFormatException; the JSONException
            // handler catches neither. Example: "-1,2,-1,0,-1,-1" seats players 2 and 0.
            String buzzerplayersa[] = jsongame.getString("buzzerPlayers").split(",");
            for (int i = 0; i < buzzerplayersa.length; i++) {
                g.buzzerPlayers[i] = Integer.parseInt(buzzerplayersa[i]);
            }
            String buzzercupsa[] = jsongame.getString("buzzerCups").split(",");
            for (int i = 0; i < buzzercupsa.length; i++) {
                g.buzzerCups[i] = Integer.parseInt(buzzercupsa[i]);
            }
            String buzzeragesa[] = jsongame.getString("buzzerAges").split(",");
            for (int i = 0; i < buzzeragesa.length; i++) {
                g.buzzerAges[i] = Integer.parseInt(buzzeragesa[i]);
            }
            g.buzzerMode = jsongame.getInt("buzzerMode");
            g.buzzerActivePlayer = jsongame.getInt("buzzerActivePlayer");
            g.buzzerActiveSlot = jsongame.getInt("buzzerActiveSlot");
            g.buzzerActiveName = jsongame.getString("buzzerActiveName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return g;
    }

    /**
     * Returns null when listing fails; otherwise it returns the entry names under path in the
     * assets.
     */
    public static String[] listAssetImages(String path) {
        AssetManager am = caller.getAssets();
        String fileList[] = null;
        try {
            fileList = am.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }


    /**
     * Copies every top-level key of the JSON into a new HashMap, replacing any earlier map. Values
     * are stored as parsed, and getQuestionString later casts them to String.
     */
    private static void makeMap(JSONObject json) throws JSONException {
        dbMap = new HashMap<>();
        Iterator it = json.keys();
        while (it.hasNext()) {
            String n = (String) it.next();
            Object o = json.get(n);
            dbMap.put(n, o);
        }
    }


    /**
     * The "submitted" preference is a JSON array of ids. Ids that now have a non-empty record in
     * the freshly loaded JSON are added to the "confirmed" count and dropped from the list; ids
     * without a record stay listed. Example: with submitted ["a","b"] and only "b" present,
     * submitted becomes ["a"] and confirmed grows by 1.
     */
    private static void checkSubmittedQuestions(JSONObject json) {
        SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        String s1 = prefs.getString("submitted", "[]");
        int confirmed = prefs.getInt("confirmed", 0);

        try {    // check the items of your submitted list, still in the database ?
            JSONArray jsonarray = new JSONArray(s1);
            JSONArray newarray = new JSONArray();
            int count = jsonarray.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String id = jsonarray.getString(i);
                    String s3 = json.optString(id, "");
                    if (s3.length() == 0) {     // no longer in database
                        newarray.put(id);       // create a new "submitted" question list
                    } else {
                        confirmed++;
                    }
                }
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("submitted", newarray.toString());
            edit.putInt("confirmed", confirmed);
            // commit writes synchronously, so the preferences are stored before makeMap runs.
            edit.commit();
        } catch (Exception e) {
            // A failure such as a malformed "submitted" value leaves both preferences untouched.
            Log.d("browser", "no json");
        }
    }


    /**
     * Required fields are read with get* and optional ones with opt* and defaults. A missing
     * required field throws and ends the filling of that Player, but the half-filled object is
     * still stored. If "players" is missing or empty, the players array is left as it was.
     */
    public void initPlayersFromJSON(JSONObject object) {
        JSONArray array = null;
        int numplayers = 0;

        try {
            array = object.getJSONArray("players");
            numplayers = array.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (numplayers > 0) {
            this.players = new Player[numplayers];

            for (int i = 0; i < numplayers; i++) {
                Player player = new Player();
                try {
                    JSONObject playerobject = array.getJSONObject(i);
                    player.name = playerobject.getString("name");
                    player.age = playerobject.getInt("age");
                    player.slot = playerobject.getInt("slot");
                    player.fage = (float) playerobject.getDouble("fage");
                    player.color = playerobject.getInt("color");
                    player.id = playerobject.getInt("id");
                    player.pos = playerobject.getInt("pos");
                    player.index = playerobject.getInt("index");
                    player.lowage = playerobject.getInt("lowage");
                    player.usedhardlevel = playerobject.getBoolean("usedhardlevel");
                    player.lastgametype = playerobject.getInt("lastgametype");
                    player.lastminisub = playerobject.getInt("lastminisub");
                    player.lastteamsub = playerobject.getInt("lastteamsub");

                    player.jokers = playerobject.getInt("jokers");
                    player.name2 = playerobject.optString("name2", "");
                    player.displayName = playerobject.optString("displayName", "");
                    player.age2 = playerobject.optInt("age2", 25);
                    player.fage2 = (float) playerobject.optDouble("fage2", 25.0);
                    player.index2 = playerobject.optInt("index2", -1);
                    player.teamPlayerNum = playerobject.optInt("teamPlayerNum", 0);
                    player.isTeam = playerobject.optBoolean("isTeam", false);
                    player.gamesStarted = playerobject.optInt("gamesStarted", 0);
                    player.buzzersStarted = playerobject.optInt("buzzersStarted", 0);
                    player.attacksStarted = playerobject.optInt("attacksStarted", 0);
                    player.usedSubs = playerobject.optString("usedSubs", "");


                    // Nine cup positions, matching catToPos. More than nine JSON entries throw
                    // ArrayIndexOutOfBoundsException, which is not caught here, and fewer leave
                    // the remaining positions at 0.
                    int cupsarray[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
                    JSONArray cupsjsonarray = playerobject.getJSONArray("cups");
                    for (int ii = 0; ii < cupsjsonarray.length(); ii++) {
                        cupsarray[ii] = cupsjsonarray.getInt(ii);
                    }
                    player.cups = cupsarray;
                    player.numcups = playerobject.getInt("numcups");
                    player.answered = playerobject.getInt("answered");
                    player.rightanswered = playerobject.getInt("rightanswered");
                    player.helped = playerobject.getInt("helped");
                    player.totaltime = (float) playerobject.getDouble("totaltime");
                    player.averagetime = (float) playerobject.getDouble("averagetime");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.players[i] = player;
            }
        }
    }


    /**
     * realnames holds one entry per seat: "-1" for an empty seat, "-2" for the Android player, a
     * number for an entry of the user list from Logger.readPlayers, or "AxB" for a team of users A
     * and B. Example: "0,-1,2x3" makes two players, user 0 at seat 0 and a team of users 2 and 3
     * at seat 2.
     */
    public void initPlayers(String realnames) {
        int r = 0;

        String namearray[] = realnames.split(",");
        for (int i = 0; i < namearray.length; i++) {
            // Counts the filled seats first so the array has no gaps for "-1" seats.
            if (!namearray[i].equalsIgnoreCase("-1")) r++;
        }

        // User records are looked up by the index from realnames. An index outside the array
        // throws JSONException, which is caught below, and that player's name, age and color stay
        // unset.
        JSONArray userarray = Logger.readPlayers(caller);

        this.players = new Player[r];
        int cnt = 0;

        for (int i = 0; i < namearray.length; i++) {
            int index = -1, index2 = -1;

            // "2x3" splits into the primary index 2 and the secondary index 3; a non-number here
            // throws NumberFormatException.
            if (namearray[i].contains("x")) {
                String a2[] = namearray[i].split("x");
                index = Integer.parseInt(a2[0]);
                index2 = Integer.parseInt(a2[1]);
            } else {
                index = Integer.parseInt(namearray[i]);
            }

            if (index != -1) {
                Player player = new Player();
                int cupsarray[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};

                player.cups = cupsarray;
                player.slot = i;

                // The Android player gets age 100, id -2 and the color of seat 2, whatever seat it
                // sits on.
                if (index == -2) {    // android
                    player.name = "Android";
                    player.age = 100;
                    player.fage = 100;
                    player.color = getColorForSlot(2);
                    player.id = -2;
                    player.teamPlayerNum = 0;
                } else {
                    try {
                        JSONObject primaryuser = userarray.getJSONObject(index);
                        player.name = primaryuser.optString("name", "");
                        // For a team, displayName is replaced below by the seat's team name.
                        player.displayName = player.name;
                        player.age = primaryuser.optInt("age", 25);
                        player.fage = player.age;
                        player.color = getColorForSlot(i);
                        player.id = primaryuser.optInt("id", 0);

                        if (index2 != -1) {
                            player.isTeam = true;

                            JSONObject secondaryuser = userarray.getJSONObject(index2);
                            player.name2 = secondaryuser.optString("name", "");
                            player.age2 = secondaryuser.optInt("age", 25);
                            player.fage2 = player.age2;
                            player.displayName = teamNames[i];

                        } else {
                            player.isTeam = false;

                            player.name2 = "";
                            // -1 marks the unused second member of a single player.
                            player.age2 = -1;
                            player.fage2 = -1;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new player starts on field 1 with no cups and no statistics.
                player.pos = 1;
                player.index = index;
                player.index2 = index2;
                player.lowage = 4;
                player.usedhardlevel = false;
                player.lastgametype = 0;
                player.lastminisub = 0;
                player.lastteamsub = 0;
                player.numcups = 0;
                player.answered = 0;
                player.rightanswered = 0;
                player.helped = 0;
                player.totaltime = 0;
                player.averagetime = 0;
                player.gamesStarted = 0;
                player.buzzersStarted = 0;
                player.attacksStarted = 0;
                player.usedSubs = "";

                // Jokers start at 3, or at 0 when the "jokersmode" preference is off;
                // resetAllJokers applies the same rule.
                SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
                final boolean jokerModeOn = prefs.getBoolean("jokersmode", true);
                if (jokerModeOn) {
                    player.jokers = 3;
                } else {
                    player.jokers = 0;
                }
                this.players[cnt] = player;
                // toString also writes the names to the log.
                Log.e("aPlayer", player.toString());
                cnt++;
            }
        }
    }


    /**
     * index is the user-list index from initPlayers, not a position in players; if no player has
     * it, the turn stays unchanged. For a team, only its primary index matches.
     */
    public void setStartPlayer(int index) {
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i].index == index) {
                this.currentPlayer = i;
                break;
            }
        }
    }


    /**
     * For a team, toggles which member answers next; single players are left untouched.
     */
    private void switchTeamPlayer() {
        if (this.players[this.currentPlayer].isTeam) {
            if (players[currentPlayer].teamPlayerNum == 0) {
                players[currentPlayer].teamPlayerNum = 1;
            } else {
                players[currentPlayer].teamPlayerNum = 0;
            }
        }
    }


    /**
     * Clears the fetch guard so the next player's getQuestionForCat runs, and toggles the outgoing
     * team's member before advancing. After the last player, the turn wraps to 0.
     */
    public void nextPlayer() {
        fetching = false;
        switchTeamPlayer();
        this.currentPlayer++;
        if (this.currentPlayer >= this.players.length) this.currentPlayer = 0;
    }


    public int getCurrentIndex() {
        return getIndex(this.currentPlayer);
    }


    /**
     * Returns the user-list index of the member now answering: the primary one when teamPlayerNum
     * is 0, otherwise the secondary one.
     */
    public int getIndex(int player) {
        if (this.players[player].isTeam) {
            return this.players[player].teamPlayerNum == 0 ? this.players[player].index : this.players[player].index2;
        } else {
            return this.players[player].index;
        }
    }


    /**
     * Returns the member who is not answering now; for a single player this is index2, which
     * initPlayers sets to -1.
     */
    public int getSecondIndex(int player) {
        if (this.players[player].isTeam) {
            return this.players[player].teamPlayerNum == 0 ? this.players[player].index2 : this.players[player].index;
        } else {
            return this.players[player].index2;
        }
    }


    public int getCurrentPos() {
        return this.players[this.currentPlayer].pos;
    }


    public boolean isTeamPlayer(int player) {
        return this.players[player].isTeam;
    }


    /**
     * Maps the position into 45 to 88, the second lap of 44 fields. Examples: pos 1 gives 45, pos
     * 50 gives 6 + 44 = 50, and pos 44 gives 0, which is replaced by 44 and becomes 88.
     */
    public int getCurrentPosForOneRound() {
        int pos = this.players[this.currentPlayer].pos % 44;
        if (pos == 0) pos = 44;
        pos = pos + 44;
        return pos;
    }


    public void setCurrentPos(int pos) {
        this.players[this.currentPlayer].pos = pos;
    }


    /**
     * In buzzer modes the joker count of buzzerActivePlayer is used instead of the player whose
     * turn it is.
     */
    public int getJokers() {
        if (buzzerMode == modeNormal) {
            return this.players[this.currentPlayer].jokers;
        } else {
            return this.players[buzzerActivePlayer].jokers;
        }
    }


    /**
     * Picks the player the same way as getJokers. The count is not kept from going below zero.
     */
    public void removeAJoker() {
        int player = buzzerMode == modeNormal ? currentPlayer : buzzerActivePlayer;

        this.players[player].jokers = this.players[player].jokers - 1;
    }


    public void addAJokerForPlayer(int player) {
        this.players[player].jokers = this.players[player].jokers + 1;
    }


    /**
     * No player is involved; the arguments only say which options are in force. Returns 1 (attack)
     * on steps where cardJokerStep modulo 5 is 2, 2 (game) where it is 4, and 0 otherwise; these
     * codes match the jokertype of addACardJokerForPlayer. Example from 0: the calls return 0, 1,
     * 0, 2, 0 and then repeat, with 1 and 2 becoming 0 when their option is off.
     */
    public int checkACardJokerForPlayer(boolean attackoption, boolean helpingoption) {
        int res;
        cardJokerStep++;

        switch (cardJokerStep % 5) {
            case 2:
                res = attackoption ? 1 : 0;
                break;
            case 4:
                res = helpingoption ? 2 : 0;
                break;
            default:
                res = 0;
        }

        return res;
    }


    /**
     * Card jokers are flags per seat, so a second one of the same type has no further effect. Any
     * other type adds an ordinary joker.
     */
    public void addACardJokerForPlayer(int player, int jokertype) {
        int slot = this.players[player].slot;

        switch (jokertype) {
            case 1:
                this.cardAttackJokers[slot] = 1;
                break;
            case 2:
                this.cardGameJokers[slot] = 1;
                break;
            default:
                this.players[player].jokers = this.players[player].jokers + 1;
                break;
        }
    }


    /**
     * helped counts helping hands; getFinalScore ranks players by it.
     */
    public void logHelpingHand(int player) {
        this.players[player].helped++;
    }


    /**
     * Uses the same starting count as initPlayers: 3 when "jokersmode" is on (the default), else
     * 0.
     */
    public void resetAllJokers() {
        SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        final boolean jokerModeOn = prefs.getBoolean("jokersmode", true);
        int jokersCount = jokerModeOn ? 3 : 0;
        for (int i = 0; i < players.length; i++) {
            this.players[i].jokers = jokersCount;
        }
    }


    public void removeAllJokers() {
        for (int i = 0; i < players.length; i++) {
            this.players[i].jokers = 0;
        }
    }


    /**
     * A lap has 44 fields, and field 44 still belongs to the lap it ends. Examples: pos 44 gives
     * round 1, step 44; pos 45 gives round 2, step 1; pos 90 gives round 3, step 2.
     */
    public String getRound() {
        int currentpos = this.players[this.currentPlayer].pos;
        int round = (currentpos / 44) + 1;
        int stepInRound = currentpos % 44;
        if (stepInRound == 0) {
            round--;
            stepInRound = 44;
        }

        return String.format(caller.getString(R.string.diceRound), round, stepInRound);
    }


    /**
     * Applies the same lap rule as getRound. getQuestionForCat uses the result to keep level 4 out
     * of the first two rounds.
     */
    public int getRoundInt() {
        int round = (this.players[this.currentPlayer].pos / 44) + 1;
        if (this.players[this.currentPlayer].pos % 44 == 0) {
            round--;
        }
        return round;
    }


    /**
     * Returns 0 when no activity is set. Seats 0 to 4 each have their own color resource; seat 5
     * and any other value share player5.
     */
    public int getColorForSlot(int slot) {
        int c;
        if (caller == null) return 0;

        switch (slot) {
            case 0:
                c = caller.getResources().getColor(R.color.player0);
                break;
            case 1:
                c = caller.getResources().getColor(R.color.player1);
                break;
            case 2:
                c = caller.getResources().getColor(R.color.player2);
                break;
            case 3:
                c = caller.getResources().getColor(R.color.player3);
                break;
            case 4:
                c = caller.getResources().getColor(R.color.player4);
                break;
            default:
                c = caller.getResources().getColor(R.color.player5);
                break;
        }
        return c;
    }


    public int getCurrentSlot() {
        return this.players[this.currentPlayer].slot;
    }


    public int getSlot(int player) {
        return this.players[player].slot;
    }


    public String getCurrentName() {
        return this.players[this.currentPlayer].name;
    }


    public String getCurrentName2() {
        return this.players[this.currentPlayer].name2;
    }


    public String getName(int player) {
        return this.players[player].name;
    }


    public String getDisplayName(int player) {
        return this.players[player].displayName;
    }


    /**
     * f is added to the fractional age fage, which steers the question age. The result is never
     * below 7; players under 8 are capped at age + 3, players under 16 at age + 5, and older ones
     * have no cap. Example: age 10, fage 14.5 and f = 1 give min(15, max(7, 15.5)) = 15.
     */
    public void autoAge(float f) {
        if (!this.players[this.currentPlayer].isTeam) {
            // natural, one person
            if (this.players[this.currentPlayer].age < 8) {
                float maxr = this.players[this.currentPlayer].age + 3;
                this.players[this.currentPlayer].fage = (float) Math.min(maxr, Math.max(7.0, this.players[this.currentPlayer].fage + f));
            } else if (this.players[this.currentPlayer].age < 16) {
                float maxr = this.players[this.currentPlayer].age + 5;
                this.players[this.currentPlayer].fage = (float) Math.min(maxr, Math.max(7.0, this.players[this.currentPlayer].fage + f));
            } else {
                this.players[this.currentPlayer].fage = (float) Math.max(7.0, this.players[this.currentPlayer].fage + f);
            }
        } else if (f > 0) {
            // team, raise only the age of the active team member
            if (this.players[this.currentPlayer].teamPlayerNum == 0) {
                if (this.players[this.currentPlayer].age < 8) {
                    float maxr = this.players[this.currentPlayer].age + 3;
                    this.players[this.currentPlayer].fage = (float) Math.min(maxr, Math.max(7.0, this.players[this.currentPlayer].fage + f));
                } else if (this.players[this.currentPlayer].age < 16) {
                    float maxr = this.players[this.currentPlayer].age + 5;
                    this.players[this.currentPlayer].fage = (float) Math.min(maxr, Math.max(7.0, this.players[this.currentPlayer].fage + f));
                } else {
                    this.players[this.currentPlayer].fage = (float) Math.max(7.0, this.players[this.currentPlayer].fage + f);
                }
            } else {
                // The second team member gets the same caps, computed from age2 and stored in
                // fage2.
                if (this.players[this.currentPlayer].age2 < 8) {
                    float maxr = this.players[this.currentPlayer].age2 + 3;
                    this.players[this.currentPlayer].fage2 = (float) Math.min(maxr, Math.max(7.0, this.players[this.currentPlayer].fage2 + f));
                } else if (this.players[this.currentPlayer].age2 < 16) {
                    float maxr = this.players[this.currentPlayer].age2 + 5;
                    this.players[this.currentPlayer].fage2 = (float) Math.min(maxr, Math.max(7.0, this.players[this.currentPlayer].fage2 + f));
                } else {
                    this.players[this.currentPlayer].fage2 = (float) Math.max(7.0, this.players[this.currentPlayer].fage2 + f);
                }
            }
        } else {
            // For a team, an f of 0 or below lowers both members' fractional ages, with the floor
            // of 7 but without the caps.
            this.players[this.currentPlayer].fage = (float) Math.max(7.0, this.players[this.currentPlayer].fage + f);
            this.players[this.currentPlayer].fage2 = (float) Math.max(7.0, this.players[this.currentPlayer].fage2 + f);
        }
    }


    public int getNumPlayers() {
        return this.players.length;
    }


    /**
     * A cup position is complete at 9, so nine positions at 9 sum to 81. Returns the first such
     * player index, or -1 if there is none.
     */
    public int getWinner() {
        int isfull = 0;
        for (int i = 0; i < players.length; i++) {
            isfull = 0;
            for (int c = 0; c < 9; c++) {
                isfull = isfull + this.players[i].cups[c];
            }
            if (isfull == 81) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Splits the seats into 0 and 1 versus 2 and above, and returns true when both groups have a
     * player.
     */
    public boolean haveOppositePlayers() {
        boolean has02 = false;
        boolean has13 = false;
        for (int i = 0; i < players.length; i++) {
            if (this.players[i].slot > 1) {
                has13 = true;
            } else {
                has02 = true;
            }
        }
        if (has02 && has13) {
            return true;
        } else {
            return false;
        }
    }


    public boolean anyPlayerHasSevenOrMoreCups() {
        for (int i = 0; i < players.length; i++) {
            if (this.players[i].numcups >= 7) {
                return true;
            }
        }
        return false;
    }


    /**
     * 9 marks a won cup. Calling this twice for the same category counts the cup twice in numcups.
     */
    public void setCupGiven() {
        final int catpos = catToPos(currentCat);
        this.players[currentPlayer].cups[catpos] = 9;
        this.players[currentPlayer].numcups++;
    }


    public void setCupGivenForPlayer(int player) {
        final int catpos = catToPos(currentCat);
        this.players[player].cups[catpos] = 9;
        this.players[player].numcups++;
    }


    /**
     * numcups moves by one per call, up for 9 and down for any other value, whatever the previous
     * value was. Example: giving 9 and then taking it back with 0 restores the count.
     */
    public void setACupForPlayer(int player, int value) {
        final int catpos = catToPos(currentCat);
        this.players[player].cups[catpos] = value;
        if (value == 9) {
            this.players[player].numcups++;
        } else {
            this.players[player].numcups--;
        }
    }


    /**
     * Within a category, a right answer raises the progress by one up to 9 and a wrong one resets
     * it to 0, while a won cup (9) is left alone. Example: 3 becomes 4 or 0. Reaching 9 here does
     * not change numcups.
     */
    public void setCurrentCup(boolean rightcup) {
        final int catpos = catToPos(currentCat);
        if (rightcup) {
            if (this.players[currentPlayer].cups[catpos] < 9) this.players[currentPlayer].cups[catpos]++;
        } else {
            if (this.players[currentPlayer].cups[catpos] < 9) this.players[currentPlayer].cups[catpos] = 0;
        }
    }


    public int getCurrentCup() {
        final int catpos = catToPos(currentCat);
        return this.players[currentPlayer].cups[catpos];
    }


    /**
     * With a single player the count 0 equals players.length - 1, so the result is true.
     */
    public boolean allOtherPlayersHaveCupForCat(int cat) {        // returns true if all other players have this cup
        if (cat < 0) return false;

        final int catpos = catToPos(cat);
        int cnt = 0;

        for (int i = 0, cnt2 = players.length; i < cnt2; i++) {
            if (i != currentPlayer) if (this.players[i].cups[catpos] == 9) cnt++;
        }
        if (cnt == players.length - 1) {
            return true;
        } else {

            return false;
        }
    }


    public boolean hasPlayerCupForCat(int player, int cat) {
        if (cat < 0) return false;

        final int catpos = catToPos(cat);
        if (this.players[player].cups[catpos] == 9) {
            return true;
        } else {

            return false;
        }
    }


    /**
     * Runs the same test as hasPlayerCupForCat, for currentPlayer.
     */
    public boolean hasCupForCat(int cat) {
        if (cat < 0) return false;

        final int catpos = catToPos(cat);
        if (this.players[currentPlayer].cups[catpos] == 9) {
            return true;
        } else {

            return false;
        }
    }


    /**
     * Gives one entry per player with a trailing comma; three players give "0,1,2,".
     */
    public String getAllPlayersString() {
        String s = "";
        for (int i = 0; i < players.length; i++) {
            s = s + (i + ",");
        }
        return s;
    }


    /**
     * The current player is left out, and a trailing comma follows the last index, as in "0,2,";
     * no match gives "".
     */
    public String getPlayerWithCupForCat(int cat) {     // returns string with player indices separated by comma, ex: "0,2,3"
        String s = "";

        if (cat < 0) return "";

        final int catpos = catToPos(cat);
        for (int i = 0; i < players.length; i++) {
            if (i != currentPlayer) {
                if (this.players[i].cups[catpos] == 9) {
                    s = s + i + ",";
                }
            }
        }
        return s;
    }


    /**
     * Tries categories 2 to 11 except catMinispiele; catMiniteamspiel shares cup position 8 with
     * it.
     */
    public boolean attackEnabled() {
        for (int i = 2; i < 12; i++) {
            if (i != catMinispiele) {
                if (canAttackForCat(i)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Needs the current player to hold the category's cup and at least one other player to hold it
     * too.
     */
    public boolean canAttackForCat(int cat) {
        boolean canattack = false;

        if (cat < 0) return false;

        final int catpos = catToPos(cat);
        // catToPos goes negative only for categories below 2.
        if (catpos < 0) return false;       // with category none

        if (this.players[currentPlayer].cups[catpos] != 9) return false;
        for (int i = 0; i < players.length; i++) {
            if (i != currentPlayer) {
                if (this.players[i].cups[catpos] == 9) canattack = true;
            }
        }
        return canattack;
    }


    /**
     * Resets the round to normal before testing. The cup fight is tested first and takes
     * precedence over one-against-all. Both tests also fill the buzzer arrays.
     */
    public boolean checkForSpecial(int diceval, int currentcat) {
        buzzerMode = modeNormal;
        buzzerActivePlayer = -1;

        if (isCupFight(diceval, currentcat)) {
            return true;
        }
        if (isOneAgainstAll(currentcat)) {
            return true;
        }
        return false;
    }


    /**
     * Returns false when the "cupfightmode" preference is off. Otherwise it needs the current
     * player to lack the cup of currentcat and a cup holder to stand on diceval, compared modulo
     * 44. Example: diceval 49 matches a holder at pos 5, since both give 5. That holder and the
     * current player are seated by slot.
     */
    public boolean isCupFight(int diceval, int currentcat) {
        boolean needsspecial = false;

        SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        final boolean fightModeOn = prefs.getBoolean("cupfightmode", true);
        if (!fightModeOn) return false;

        final int catpos = catToPos(currentcat);
        if (!(this.players[currentPlayer].cups[catpos] < 9)) {
            needsspecial = false;
        } else {
            // Clears seats 0 to 3 before filling them.
            for (int i = 0; i < 4; i++) {
                buzzerPlayers[i] = -1;
                buzzerCups[i] = 0;
                buzzerAges[i] = -1;
            }
            for (int i = 0; i < players.length; i++) {
                if (diceval % 44 == this.players[i].pos % 44) {
                    if (this.players[i].cups[catpos] == 9) {
                        needsspecial = true;
                        int slot = this.players[i].slot;
                        buzzerPlayers[slot] = i;
                        buzzerAges[slot] = this.players[i].age;
                    }
                }
            }
        }

        if (needsspecial) {
            // The current player is seated too and is set as buzzerActivePlayer.
            buzzerPlayers[getCurrentSlot()] = this.currentPlayer;
            buzzerAges[getCurrentSlot()] = this.players[this.currentPlayer].age;
            buzzerPromt = caller.getString(R.string.promt_cupfight);
            buzzerMode = modeCupFight;
            buzzerActivePlayer = this.currentPlayer;
        }
        return needsspecial;
    }


    /**
     * Needs the "oneagainstmode" preference, catMiniteamspiel, and no cup at position 8 for the
     * current player; then every player is seated by slot.
     */
    public boolean isOneAgainstAll(int currentcat) {
        boolean needsspecial = false;
        SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        final boolean onmodeOn = prefs.getBoolean("oneagainstmode", true);
        if (!onmodeOn || currentcat != catMiniteamspiel) {
            needsspecial = false;
        } else {
            final int catpos = catToPos(currentcat);

            if (!(this.players[currentPlayer].cups[catpos] < 9)) {
                needsspecial = false;
            } else {
                for (int i = 0; i < 4; i++) {
                    buzzerPlayers[i] = -1;
                    buzzerCups[i] = 0;
                    buzzerAges[i] = -1;
                }
                for (int i = 0; i < players.length; i++) {
                    // needsspecial becomes true as soon as the loop seats a player, so with
                    // players present the round starts.
                    needsspecial = true;
                    int slot = this.players[i].slot;
                    buzzerPlayers[slot] = i;
                    buzzerAges[slot] = this.players[i].age;
                }
            }
        }
        if (needsspecial) {
            buzzerPromt = caller.getString(R.string.promt_oneagainst);
            buzzerMode = modeOneAll;
            buzzerActivePlayer = this.currentPlayer;
        }
        return needsspecial;
    }


    /**
     * Seats two players for a card duel. both is the attacker's seat * 10 + the attacked seat, and
     * the switch picks the display seats slot1 (attacked) and slot2 (attacking). Example: attacker
     * at seat 1 and attacked at seat 0 give both = 10, so slot1 = 1 and slot2 = 0. Pairs without a
     * case keep their real seats. All six seats are cleared first.
     */
    public void prepareBuzzerForCards(int attackedplayer) {
        int slot1 = 0;          // attacked
        int slot2 = 1;          // attacking
        for (int i = 0; i < 6; i++) {
            buzzerPlayers[i] = -1;
            buzzerCups[i] = 0;
            buzzerAges[i] = -1;
        }

        int pA = this.players[attackedplayer].slot;
        int pB = this.players[currentPlayer].slot;

        int both = pB * 10 + pA;
        Log.e("both", both + "");

        switch (both) {

            case 1:
                break;

            case 2:
                break;

            case 3:
                slot2 = 2;
                break;

            case 4:
                slot2 = 3;
                break;

            case 5:
                slot2 = 3;
                break;

            case 10:
                slot1 = 1;
                slot2 = 0;
                break;

            case 12:
                break;

            case 13:
                slot2 = 2;
                break;

            case 14:
                slot2 = 2;
                break;

            case 15:
                slot2 = 3;
                break;

            case 20:
                slot1 = 1;
                slot2 = 0;
                break;

            case 21:
                slot1 = 1;
                slot2 = 0;
                break;

            case 23:
                slot1 = 1;
                slot2 = 2;
                break;

            case 31:
                slot1 = 3;
                slot2 = 2;
                break;

            case 32:
                slot1 = 3;
                slot2 = 2;
                break;

            case 34:
                slot1 = 2;
                slot2 = 3;
                break;

            case 35:
                slot1 = 2;
                slot2 = 3;
                break;

            case 40:
                slot1 = 3;
                slot2 = 0;
                break;

            case 41:
                slot1 = 3;
                break;

            case 43:
                slot1 = 3;
                slot2 = 2;
                break;

            case 45:
                slot1 = 2;
                slot2 = 3;
                break;

            case 51:
                slot1 = 3;
                break;

            case 53:
                slot1 = 3;
                slot2 = 2;
                break;

            case 54:
                slot1 = 3;
                slot2 = 2;
                break;

            default:            // (both)
                Log.e("unhandled", pA + " " + pB + " both: " + both);
                slot2 = pB;
                slot1 = pA;
                break;
        }


        // The attacked player is seated first and then the attacker, so if both land on one seat
        // the attacker overwrites the attacked player.
        buzzerPlayers[slot1] = attackedplayer;
        buzzerAges[slot1] = this.players[attackedplayer].age;

        buzzerPlayers[slot2] = this.currentPlayer;
        buzzerAges[slot2] = this.players[this.currentPlayer].age;
        buzzerPromt = caller.getString(R.string.promt_oneagainst);
        buzzerMode = modeOneAll;
        buzzerActivePlayer = this.currentPlayer;
    }


    /**
     * Seats every holder of the currentcat cup, using a team's answering member's age, but only
     * when the current player holds that cup; otherwise the arrays keep their old content. Prompt,
     * mode and active player are set in both cases.
     */
    public void prepareAttackBuzzer(int currentcat) {
        final int catpos = catToPos(currentcat);
        if (this.players[currentPlayer].cups[catpos] == 9) {
            for (int i = 0; i < 6; i++) {
                buzzerPlayers[i] = -1;
                buzzerCups[i] = 0;
                buzzerAges[i] = -1;
            }
            for (int i = 0; i < players.length; i++) {
                if (this.players[i].cups[catpos] == 9) {
                    int slot = this.players[i].slot;
                    buzzerPlayers[slot] = i;
                    if (this.players[i].isTeam) {
                        buzzerAges[slot] = this.players[i].teamPlayerNum == 0 ? this.players[i].age : this.players[i].age2;
                    } else {
                        buzzerAges[slot] = this.players[i].age;
                    }
                }
            }
        }
        buzzerPromt = caller.getString(R.string.promt_oneagainst);
        buzzerMode = modeOneAll;
        buzzerActivePlayer = this.currentPlayer;
    }


    /**
     * Seats every player by slot when the current player lacks the cup of currentcat. Prompt, mode
     * and active player are set either way.
     */
    public void prepareCardsBuzzer(int currentcat) {
        final int catpos = catToPos(currentcat);
        if (this.players[currentPlayer].cups[catpos] < 9) {
            for (int i = 0; i < 6; i++) {
                buzzerPlayers[i] = -1;
                buzzerCups[i] = 0;
                buzzerAges[i] = -1;
            }
            for (int i = 0; i < players.length; i++) {
                int slot = this.players[i].slot;
                buzzerPlayers[slot] = i;
                if (this.players[i].isTeam) {
                    buzzerAges[slot] = this.players[i].teamPlayerNum == 0 ? this.players[i].age : this.players[i].age2;
                } else {
                    buzzerAges[slot] = this.players[i].age;
                }

            }
        }
        buzzerPromt = caller.getString(R.string.promt_oneagainst);
        buzzerMode = modeOneAll;
        buzzerActivePlayer = this.currentPlayer;
    }


    /**
     * Returns true for text containing either of two fixed substrings, ignoring case, but only
     * while the "nogerman" preference is set.
     */
    private static boolean denyGerman(String frage) {
        SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        if (prefs.getBoolean("nogerman", false)) {
            String f = frage.toUpperCase();
            if (f.contains("DDR")) return true;
            if (f.contains("DEUTSCH")) return true;
        }
        return false;
    }


    /**
     * Returns true when the question should be rejected: denyGerman matches, or a keyword repeats
     * from the previous question. The first word is not checked; later words longer than three
     * characters count when they contain an uppercase letter, with punctuation stripped. Example:
     * "Wer malte die Mona Lisa?" yields [Mona, Lisa], so a following question containing "Lisa" is
     * rejected. lastkeywords becomes the new list either way, except on the denyGerman path.
     */
    private boolean getKeyWords(String frage) {

        if (denyGerman(frage)) {
            return true;
        }

        // "#" becomes a space, and the words "Begriff" and "Bild" are removed before splitting, so
        // they never count as keywords.
        String s = frage.replace("#", " ").replace("Begriff", "").replace("Bild", "");
        String arr[] = s.split(" ");
        // Text without a space gives one token; the list is then cleared and nothing is rejected.
        if (arr.length <= 1) {
            this.lastkeywords = new ArrayList<>();
            return false;
        }
        List<String> allWords = new ArrayList<String>();

        for (int i = 1; i < arr.length; i++) {
            if (arr[i].length() > 3) {
                if (!arr[i].equals(arr[i].toLowerCase())) {
                    allWords.add(arr[i].replace("\"", "").replace("?", "").replace(",", "").replace(".", "").replace("!", "").replace("-", " "));
                }
            }
        }

        Log.e("keywords", allWords.toString() + " > " + lastkeywords.toString());
        for (int i = 0; i < allWords.size(); i++) {
            if (lastkeywords.contains(allWords.get(i))) {
                Log.e(">>>>>>>> keyword", allWords.get(i));
                this.lastkeywords = allWords;
                return true;
            }
        }
        this.lastkeywords = allWords;
        return false;
    }


    /**
     * Returns "" when the map is not loaded or the id is unknown. A non-string JSON value would
     * make the cast throw ClassCastException.
     */
    private static String getQuestionString(String id) {
        String r;

        if (dbMap == null) return "";

        r = (String) dbMap.get(id);
        if (r == null) {
            Log.e("NO DATA", "for id " + id);
            return "";
        } else {
            return r;
        }
    }


    /**
     * ID "-1" marks that no real question was found; getQuestionForCat checks for it after the
     * search.
     */
    public void getDummyQuestion() {
        this.currentQuestion.question = "Was ist kein Spielzeug?";
        this.currentQuestion.a1 = "Messer";
        this.currentQuestion.a2 = "Puppe";
        this.currentQuestion.a3 = "Teddy";
        this.currentQuestion.a4 = "Ball";
        this.currentQuestion.isgame = false;
        this.currentQuestion.isteam = false;
        this.currentQuestion.image = "";
        this.currentQuestion.copyright = "";
        this.currentQuestion.knowledge = "";
        this.currentQuestion.ID = "-1";
    }


    /**
     * Fills currentQuestion for the current player and returns nothing. Candidates come in file
     * order from dbcat<category>n.txt, and the first that passes the map-record filters, the text
     * checks of readTheData and the image check wins. preferMinis limits game records to 4-image
     * games, noityk drops records flagged "y" in field 12, and ispartymode counts as round 3. If
     * nothing passes, the dummy question is used with loaded set. A second call before nextPlayer
     * returns at once.
     */
    public void getQuestionForCat(int category, boolean preferMinis, boolean noityk, boolean ispartymode, int filter) {
        String s, s2, a2[], a3[], debugAges = "";
        int num, num2;

        SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        final boolean nosport = prefs.getBoolean("nosport", false);
        boolean isgame, isteam, buzzermode = false;

        // Set before the guard, so a skipped second call still changes the category used by the
        // cup methods. It keeps the requested category even when the party filters switch category
        // below.
        currentCat = category;
        if (fetching) {
            Log.e("<<<<<<<<<<<<<", "don't fetch question twice");
            return;
        }
        fetching = true;

        // gameMode keeps the caller's filter while filter may be rewritten below; a gameMode of 0
        // turns on recording in usedSubs.
        final int gameMode = filter;      // filter as requested by the caller

        // The counter moves only on filterPartyTeam calls; the 5th, 10th and so on are served as
        // filterPartyGames.
        if (filter == filterPartyTeam && ++partyTeamGameCount % 5 == 0) {
            filter = filterPartyGames;
        }

        boolean mustBeGames = false;
        if (filter == filterPartyGames) {           // just games for parties
            // -1 lifts the block on two games of one kind in a row.
            players[currentPlayer].lastgametype = -1;
            if (category == catMiniteamspiel) category = catSpielSpass;
            mustBeGames = true;
        }

        boolean mustBeTeams = false;
        if (filter == filterPartyTeam) {            // just team games for parties
            players[currentPlayer].lastgametype = -1;
            if (category == catMiniteamspiel) category = catSpielSpass;
            mustBeTeams = true;
        }

        if (filter == filterPartyBuzzer) buzzermode = true; // just buzzer (board mode) for parties

        // Becomes true when readTheData fills the question, or when the dummy is used as a last
        // resort.
        currentQuestion.loaded = false;

        this.currentQuestion.buzzersub = 0;

        // Party games count as round 3, which lets level 4 through.
        int round = ispartymode ? 3 : getRoundInt();

        // Ids listed in this file get userquestion set.
        String dbuserids = readAFile("dbuserquestions.txt");
        String[] userids = dbuserids.split(",");

        // The question age comes from the fractional age; a team uses its answering member's value
        // plus one. Example: fage 9.7 gives 9 for a single player and 10 for the answering member
        // of a team.
        int age = (int) Math.floor(this.players[this.currentPlayer].fage);

        if (this.players[this.currentPlayer].isTeam) {
            if (this.players[this.currentPlayer].teamPlayerNum == 0) {
                age = (int) Math.floor(this.players[this.currentPlayer].fage + 1.0);
            } else {
                age = (int) Math.floor(this.players[this.currentPlayer].fage2 + 1.0);
            }
        }

        // Example: age 10 maps to 7 on the database scale.
        int age4 = mapAgeToDB(age);

        // Party buzzer: the youngest age among seats 0 to 3 may lower age4 but never raises it.
        // With no seated player, youngestAge stays 10000, which maps to 19 and leaves age4
        // unchanged.
        if (buzzermode) {
            float youngestAge = 10000;

            for (int i = 0; i < 4; i++) {
                if (this.buzzerAges[i] != -1) {
                    youngestAge = Math.min(youngestAge, this.buzzerAges[i]);
                }
            }

            age = (int) youngestAge;
            int age4_ = mapAgeToDB(age);
            age4 = Math.min(age4, age4_);
        }

        // Board buzzer: the average age of seats 0 to 3 can lower age4, and on alternate calls the
        // youngest age replaces it. Example: seats aged 8, 12 and 40 average 20 (DB 16), and the
        // youngest, 8, gives DB 5. The first call uses 5, the next uses min(the current player's
        // value, 16).
        if (filter == filterBoardBuzzer) {
            float ageF = 0;
            int cnt = 0;
            float youngestAge = 10000;

            for (int i = 0; i < 4; i++) {
                if (this.buzzerAges[i] != -1) {
                    ageF = ageF + this.buzzerAges[i];
                    cnt++;
                    youngestAge = Math.min(youngestAge, this.buzzerAges[i]);

                    Log.e("buzzerAges[i]", " > " + this.buzzerAges[i]);
                }
            }

            age = (int) Math.floor(ageF / cnt);
            int age4_ = mapAgeToDB(age);
            age4 = Math.min(age4, age4_);

            if (buzzerUseYoungest) {  // alternate between youngest and average age
                age = (int) youngestAge;
                age4 = mapAgeToDB(age);
            }
            Log.e("buzzerUseYoungest", " > " + buzzerUseYoungest + " " + mapDBToAgeString(age4));
            buzzerUseYoungest = !buzzerUseYoungest;

            buzzermode = true;
        }

        // Lower end of the age window, two steps below age4 and at least 2. Example: age4 7 gives
        // a window from 5 to 7.
        int minage4 = Math.max(2, age4 - 2);

        // Filter 3 and team parties cap the lower end at the value for age 13, which is 10, and
        // use round-1 rules, so level 4 is excluded.
        if ((filter == 3) || (filter == filterPartyTeam)) {
            if (minage4 > mapAgeToDB(13)) minage4 = mapAgeToDB(13);
            round = 1;
        }

        Log.e("age", mapDBToAgeString(age4) + " min " + mapDBToAgeString(minage4));
        // Comma list of ids; putBackInArrays moves chosen ids to its end.
        s = readAFile("dbcat" + category + "n.txt");
        a2 = s.split(",");

        // Starts from the dummy, so a search in which every record is rejected leaves ID "-1".
        getDummyQuestion();

        for (int i = 0, cnt2 = a2.length; i < cnt2; i++) {
            s = a2[i].trim();

            // Recently chosen ids are passed over.
            if (idsToPutBack.contains(s)) {
                Log.e("idsToPutBack", idsToPutBack.toString());
                continue;
            }

            if (dbMap == null) continue;
            s2 = (String) dbMap.get(s);
            if (s2 == null) continue;
            if (s2.length() == 0) continue;

            a3 = s2.split(",");

            // Fields 9 and 10 must be numbers; otherwise NumberFormatException is thrown and not
            // caught.
            int agemin = Integer.parseInt(a3[9]);
            int agemax = Integer.parseInt(a3[10]);

            debugAges = s + "  " +  mapDBToAgeString(agemin) + "  " + mapDBToAgeString(agemax);

            // A minimum of 1 or less means no age limit and counts as 15, the value for age 18; a
            // maximum of 1 copies the minimum.
            if (agemin <= 1) agemin = 15;
            if (agemax == 1) agemax = agemin;

            // Coarse test: one bound must lie at or below age4. The full window test with minage4
            // comes later, after team records have had their ages adjusted.
            if (!((agemin <= age4) || (agemax <= age4))) {
                continue;
            }

            int level = Integer.parseInt(a3[11]);

            // Rounds 1 and 2 allow levels up to 3. From round 3, level 4 is allowed when the
            // player's previously accepted question was not level 4.
            if (round < 3) {                  // only lower levels in the first two rounds
                if (level > 3) continue;
            } else {                          // don't repeat level 4 from round 3 on
                if (level > 3 && players[currentPlayer].usedhardlevel) continue;
            }

            int cat1 = Integer.parseInt(a3[0]);
            int cat2 = Integer.parseInt(a3[2]);
            int cat3 = Integer.parseInt(a3[4]);

            int sub = Integer.parseInt(a3[6]);

            // A field 0 of 10 is a mini game and 11 a team game; team records count as games too.
            isgame = (cat1 > 9);
            isteam = (cat1 > 10);

            this.currentQuestion.buzzersub = 0;

            // In buzzer mode a buzzer mini game becomes a plain question: its categories come from
            // fields 1, 3 and 5 through subToCat, and buzzersub keeps the game type. Other game
            // records are skipped.
            if (buzzermode) {
                if ((cat1 == catMinispiele && sub == gameBuzzerBild) || (cat1 == catMinispiele && sub == gameBuzzerAntworten)) {
                    this.currentQuestion.buzzersub = sub;
                    cat1 = Integer.parseInt(a3[1]);
                    cat2 = Integer.parseInt(a3[3]);
                    cat3 = Integer.parseInt(a3[5]);
                    sub = 9;
                    isgame = false;         // board mode without games
                    cat1 = subToCat(cat1);
                    cat2 = subToCat(cat2);
                    cat3 = subToCat(cat3);
                } else {
                    if (isgame) continue;

                    // every 5th buzzer question skips the first half of the list
                    if ((buzzerGameCount % 5) == 4 && (i < (cnt2 / 2))) continue;

                    // A record with "y" in field 12 is used in buzzer mode only when field 13 is
                    // "o".
                    if (a3[12].equalsIgnoreCase("y")) {
                        String s6 = a3[13];

                        if (s6.equalsIgnoreCase("o")) {                             //image allowed
                            Log.e("imageuse: ", s6);
                        } else {
                            continue;
                        }
                    }
                }
            } else {
                // Outside buzzer mode, noityk drops records flagged "y" in field 12.
                if (noityk && (a3[12].equalsIgnoreCase("y"))) continue;
                // With preferMinis, game records pass only as non-team game4Images. The repeat
                // markers are cleared so the same type may follow itself.
                if (preferMinis && isgame) {
                    players[currentPlayer].lastgametype = -1;
                    players[currentPlayer].lastminisub = -1;
                    if (isteam || sub != game4Images) continue;
                }
                if (isteam) {
                    if (nosport && sub == teamSport) continue;
                    // Team records whose sub is not one of the nine team types are skipped.
                    if (!(sub == teamSport || sub == teamSingen || sub == teamMalen || sub == teamPantomime || sub == teamImitieren || sub == teamBeschreiben || sub == teamNone || sub == teamPfeifen || sub == teamSummen)) continue;
                    // After a team game, team records are skipped unless team games are required;
                    // otherwise a record with the same team sub as last time is skipped.
                    if (players[currentPlayer].lastgametype == catMiniteamspiel ? !mustBeTeams : players[currentPlayer].lastteamsub == sub) continue;
                    // A games-only search rejects team games here.
                    if (mustBeGames) {
                        continue;
                    }
                    // In board play without a filter, a team game outside catSpielSpass needs
                    // position 9 or later and a category without an earlier game, and the team
                    // type must not have been used. Tokens in usedSubs look like "c4,", "t9," or
                    // "g16,".
                    if (gameMode == 0) {
                        if (category != catSpielSpass) {
                            if (players[currentPlayer].pos < 9) continue;
                            s2 = "c" + category + ",";
                            if (players[currentPlayer].usedSubs.contains(s2)) continue;
                        }
                        s2 = "t" + sub + ",";
                        if (players[currentPlayer].usedSubs.contains(s2)) continue;
                    }
                    // Team games use their own age, capped at 15 when the youngest participant is
                    // 18 or younger, with a window four steps deep. These values replace age4 and
                    // minage4 for the rest of this search.
                    int ageTeam = getAgeForTeam(age4, sub);
                    int minageTeam = Math.max(2, ageTeam - 4);
                    if (!((agemin <= ageTeam && agemin >= minageTeam) || (agemax <= ageTeam && agemax >= minageTeam))) continue;
                    age4 = ageTeam;
                    minage4 = minageTeam;
                } else if (isgame) {
                    // nosport drops both sport games, and the word catcher needs animations
                    // enabled.
                    if (nosport && (sub == gameSport || sub == gameSport2)) continue;
                    if (!caller.isAnimationEnabled() && sub == gameWordCatcher) continue;
                    if (!(sub == gameNone || sub == gameMatch || sub == gameSport || sub == gameBuchstabenSalat || sub == gameBilderRaten || sub == gameBilderMerken || sub == gameKennstDuAntwort
                            || sub == gameKennstDuAntworten || sub == gameStadtLandFluss || sub == gameWasPasstNicht || sub == gameWortsuche || sub == gameObjekteMax
                            || sub == gameLeftRight || sub == gameSchiebePuzzle || sub == game5in50 || sub == game4Images || sub == game2of8Fragments
                            || sub == gameBuchstabenSalat2 || sub == gameSport2 || sub == gameWordCatcher || sub == gameSorting || sub == gameRevealImage || sub == gamePuzzle)) continue;
                    // After a mini game, games are skipped unless games are required.
                    if (players[currentPlayer].lastgametype == catMinispiele && !mustBeGames) continue;
                    if (players[currentPlayer].lastminisub == sub) continue; // no two minis of the same kind in a row

                    // The same position and category rules apply as for team games; the four types
                    // excepted below may come up again.
                    if (gameMode == 0) {
                        if (category != catSpielSpass) {
                            if (players[currentPlayer].pos < 9) continue;
                            s2 = "c" + category + ",";
                            if (players[currentPlayer].usedSubs.contains(s2)) continue;
                        }
                        s2 = "g" + sub + ",";
                        if (sub != gameLeftRight && sub != game4Images && sub != game2of8Fragments && sub != gameBuchstabenSalat2) {        // these may be repeated
                            if (players[currentPlayer].usedSubs.contains(s2)) continue;
                        }
                    }
                }
            }

            // These fields are written before the remaining checks, so a later rejection leaves
            // them on currentQuestion until the next candidate overwrites them.
            this.currentQuestion.level = level;
            this.currentQuestion.isgame = isgame;
            this.currentQuestion.isteam = isteam;
            this.currentQuestion.gamesub = 0;
            this.currentQuestion.teamsub = 0;

            if (isteam) {
                this.currentQuestion.teamsub = sub;
            }

            if (isgame) {
                if (!isteam) this.currentQuestion.gamesub = sub;
            }

            if (isgame) {                     // treat games like questions
                // A 5-in-50 round is built from short questions by makeQuestionForFive. It is not
                // offered in team parties, and in board play without a filter it is offered once
                // per player. When the build fails, the record is skipped.
                if (sub == game5in50 && filter != filterPartyTeam) {

                    if (gameMode == 0 && players[currentPlayer].usedSubs.contains("g" + game5in50 + ",")) {
                        continue;
                    }
                    if (makeQuestionForFive(category, age4, minage4, s)) {
                        this.currentQuestion.ID = s;
                        this.currentQuestion.userquestion = false;
                        this.currentQuestion.ismatrixgame = false;
                        this.currentQuestion.isgame = true;
                        this.currentQuestion.gamesub = game5in50;
                        if (isTeamPlayer(currentPlayer)) {
                            // a3 carries the game instructions, replacing the a3 read by
                            // makeQuestionForFive; teams get the plural wording.
                            this.currentQuestion.a3 = "Spielablauf: Findet in nur " + 50 + " Sekunden die korrekten Antworten auf die folgenden 5 Fragen!";
                        } else {
                            this.currentQuestion.a3 = "Spielablauf: Finde in nur " + 50 + " Sekunden die korrekten Antworten auf die folgenden 5 Fragen!";
                        }
                        players[currentPlayer].lastminisub = sub;
                        players[currentPlayer].lastgametype = catMinispiele;
                        // game5in50 is 23, outside the 2-to-11 range of putBackInArrays, so the id
                        // moves in its category lists and in catMiniteamspiel.
                        putBackInArrays(s, cat1, cat2, cat3, sub);
                        s2 = this.currentQuestion.question.replace("|", " ");
                        // Updates lastkeywords from the joined questions; the result is not used.
                        getKeyWords(s2);
                        // Returns here, so the end of the method, with its dummy and image checks
                        // and the idsToPutBack update, does not run for 5-in-50.
                        if (gameMode == 0) players[currentPlayer].usedSubs = players[currentPlayer].usedSubs + "g" + game5in50 + ",";
                        return;
                    }
                    continue;
                } else {

                    // Other games take their categories from fields 1, 3 and 5, and sub 9 makes
                    // putBackInArrays also touch list 9. Example: codes 84, 0 and 95 give
                    // categories 4, -1 and 6.
                    num = Integer.parseInt(a3[1]);
                    num2 = Integer.parseInt(a3[3]);
                    int num3 = Integer.parseInt(a3[5]);

                    cat1 = subToCat(num);
                    cat2 = subToCat(num2);
                    cat3 = subToCat(num3);

                    sub = 9;
                }
            }

            // Full window test: at least one bound must lie in [minage4, age4]. Example: a window
            // from 5 to 7 accepts agemin 6 and rejects agemin 3 with agemax 4.
            if (!(((agemin <= age4) && (agemin >= minage4)) || ((agemax <= age4) && (agemax >= minage4)))) continue;

            // Counts buzzer candidates that reach this point, even if they are rejected later.
            if (buzzermode) {
                buzzerGameCount++;
                Log.e("buzzerGameCount", buzzerGameCount + "");
            }

            // Games-only searches take non-team games, and team searches take team games.
            if (mustBeGames && !isgame) continue;
            if (mustBeGames && isteam) continue;

            if (mustBeTeams && !isteam) continue;

            // Loads the text into currentQuestion and moves the id to the end of its lists, even
            // if the record is then rejected.
            boolean toFilter = readTheData(s, cat1, cat2, cat3, sub);       // read data + check keywords

            // A keyword clash rejects the record, except in games-only searches.
            if (toFilter) {
                Log.e("••••••  used keywords", lastkeywords.toString());
                if (!mustBeGames) {
                    getDummyQuestion();
                    continue;
                }
            }

            // An image found neither in appimages nor in the assets is queued for download and the
            // record is rejected; an image found in the assets is passed to
            // BitmapCategory.moveToLocal.
            if (this.currentQuestion.image.length() > 0) {
                if (!imageExists(this.currentQuestion.image)) {
                    if (!BitmapCategory.assetImageExists(this.currentQuestion.image, caller)) {
                        imagesNeededList.add(this.currentQuestion.image);
                        Log.e("Images needed", imagesNeededList.toString());
                        getDummyQuestion();
                        downloadNextImage();
                        continue;
                    } else {
                        BitmapCategory.moveToLocal(this.currentQuestion.image, caller);
                    }
                }
            }

            // Continues the download queue if no download is running.
            downloadNextImage();

            if (Arrays.asList(userids).contains(s)) this.currentQuestion.userquestion = true;
            else this.currentQuestion.userquestion = false;

            this.currentQuestion.ismatrixgame = false;
            this.currentQuestion.debugAges = debugAges;

            // When this question is level 4, the player's next search from round 3 on skips level
            // 4.
            players[this.currentPlayer].usedhardlevel = level == 4;

            if (isteam) {
                players[this.currentPlayer].lastgametype = catMiniteamspiel;
                players[this.currentPlayer].lastteamsub = this.currentQuestion.teamsub;
            } else if (isgame) {
                players[this.currentPlayer].lastgametype = catMinispiele;
                players[this.currentPlayer].lastminisub = this.currentQuestion.gamesub;
                // Word search and both object games are matrix games.
                if (this.currentQuestion.gamesub == gameWortsuche) this.currentQuestion.ismatrixgame = true;
                if (this.currentQuestion.gamesub == gameObjekteMax) this.currentQuestion.ismatrixgame = true;
                if (this.currentQuestion.gamesub == gameObjekteMin) this.currentQuestion.ismatrixgame = true;
            }

            // Sorting games need four comma-separated items in a1, and either four items or one in
            // a2.
            if (this.currentQuestion.gamesub == gameSorting) {
                String[] h1 = this.currentQuestion.a1.split(",");
                if (h1.length != 4) {
                    continue;
                }
                h1 = this.currentQuestion.a2.split(",");
                if ((h1.length != 4) && (h1.length != 1)) {
                    continue;
                }
            }

            // The word catcher needs four comma-separated items in both a1 and a2.
            if (this.currentQuestion.gamesub == gameWordCatcher) {
                String[] h1 = this.currentQuestion.a1.split(",");
                if (h1.length != 4) {
                    continue;
                }
                h1 = this.currentQuestion.a2.split(",");
                if (h1.length != 4) {
                    continue;
                }
            }

            // Letter salad 2 needs a trimmed a1 of 3 to 10 characters.
            if (this.currentQuestion.gamesub == gameBuchstabenSalat2) {
                this.currentQuestion.a1 = this.currentQuestion.a1.trim();
                String h1 = this.currentQuestion.a1;
                if (h1.length() < 3 || h1.length() > 10) {
                    continue;
                }
            }

            // Two-of-eight: an image is dropped when field 13 is "o"; otherwise the record is
            // rejected. Every answer needs 4 to 10 characters and none of the characters that
            // containsNumbersAndMore looks for.
            if (this.currentQuestion.gamesub == game2of8Fragments) {        // image filter for 2of8 game
                if (this.currentQuestion.image.length() > 0) {
                    if (a3[13].equalsIgnoreCase("o")) this.currentQuestion.image = "";
                    else continue;
                }
                if (this.currentQuestion.a1.length() >= 4 && this.currentQuestion.a1.length() <= 10) {
                    if (this.currentQuestion.a2.length() >= 4 && this.currentQuestion.a2.length() <= 10) {
                        if (this.currentQuestion.a3.length() >= 4 && this.currentQuestion.a3.length() <= 10) {
                            if (this.currentQuestion.a4.length() >= 4 && this.currentQuestion.a4.length() <= 10) {
                                if (!containsNumbersAndMore(this.currentQuestion.a1) && !containsNumbersAndMore(this.currentQuestion.a2) &&
                                        !containsNumbersAndMore(this.currentQuestion.a3) && !containsNumbersAndMore(this.currentQuestion.a4)) {
                                } else continue;
                            } else continue;
                        } else continue;
                    } else continue;
                } else continue;

                // Splits each answer into halves, rounding the first half up, and keeps only
                // distinct halves. Example: "ELEFANT" (7 letters) gives (int)(3.5 + 0.5) = 4, so
                // "ELEF" and "ANT". Eight distinct fragments are required, so no two halves may
                // repeat.
                List<String> fragments = new ArrayList<>();

                String y = this.currentQuestion.a1.toUpperCase();           // Wort in 2 Hälften teilen
                String y1 = y.substring(0, (int) (((double) y.length() / 2.0) + 0.5));
                String y2 = y.substring((int) (((double) y.length() / 2.0) + 0.5));
                if (!fragments.contains(y1)) fragments.add(y1);
                if (!fragments.contains(y2)) fragments.add(y2);

                String z = this.currentQuestion.a2.toUpperCase();
                String z1 = z.substring(0, (int) (((double) z.length() / 2.0) + 0.5));
                String z2 = z.substring((int) (((double) z.length() / 2.0) + 0.5));
                if (!fragments.contains(z1)) fragments.add(z1);
                if (!fragments.contains(z2)) fragments.add(z2);

                String w = this.currentQuestion.a3.toUpperCase();
                String w1 = w.substring(0, (int) (((double) w.length() / 2.0) + 0.5));
                String w2 = w.substring((int) (((double) w.length() / 2.0) + 0.5));
                if (!fragments.contains(w1)) fragments.add(w1);
                if (!fragments.contains(w2)) fragments.add(w2);

                String v = this.currentQuestion.a4.toUpperCase();
                String v1 = v.substring(0, (int) (((double) v.length() / 2.0) + 0.5));
                String v2 = v.substring((int) (((double) v.length() / 2.0) + 0.5));
                if (!fragments.contains(v1)) fragments.add(v1);
                if (!fragments.contains(v2)) fragments.add(v2);

                Log.e(v, fragments.toString() + " > " + fragments.size());

                if (fragments.size() >= 8) {
                    this.currentQuestion.userquestion = false;
                    this.currentQuestion.gamesub = game2of8Fragments;
                    this.currentQuestion.isgame = true;
                    this.currentQuestion.copyright = "";
                    this.currentQuestion.ID = s;
                    break;
                } else {
                    continue;
                }
            }
            // Any other record that gets this far ends the search. The ID is taken only here, so a
            // record that a check above rejects leaves the dummy's ID.
            this.currentQuestion.ID = s;
            break;
        }

        Log.e("ID", this.currentQuestion.ID);

        // No candidate was accepted, so the dummy is set again and marked loaded.
        if (this.currentQuestion.ID.equals("-1")) {
            Log.e("ID", this.currentQuestion.question);
            getDummyQuestion();
            currentQuestion.loaded = true;
        }

        // If BitmapCategory.getGameImage cannot return the image, the question is replaced by the
        // dummy.
        if (currentQuestion.image.length() > 0) {
            if (BitmapCategory.getGameImage(currentQuestion.image, caller) == null) {
                Log.e("IMAGE DAMAGED MISSING", currentQuestion.image);
                getDummyQuestion();
                currentQuestion.loaded = true;
            }
        }

        // In board play without a filter, the category and type of a chosen game are recorded so
        // they are not offered to this player again. The team token is appended even if it is
        // already present.
        if (this.currentQuestion.isgame && gameMode == 0) {
            if (category != catSpielSpass) {
                s2 = "c" + category + ",";
                if (!players[currentPlayer].usedSubs.contains(s2)) players[currentPlayer].usedSubs = players[currentPlayer].usedSubs + s2;
            }
            if (this.currentQuestion.isteam) {
                s2 = "t" + this.currentQuestion.teamsub + ",";
                players[currentPlayer].usedSubs = players[currentPlayer].usedSubs + s2;
            } else {
                s2 = "g" + this.currentQuestion.gamesub + ",";
                int gamesub = this.currentQuestion.gamesub;
                if (gamesub != gameLeftRight && gamesub != game4Images && gamesub != game2of8Fragments && gamesub != gameBuchstabenSalat2) players[currentPlayer].usedSubs = players[currentPlayer].usedSubs + s2;
            }
            Log.e("usedsubs", players[currentPlayer].usedSubs + " " + gameMode);
        }

        // The id joins the recent list, including "-1" for the dummy; beyond 100 entries the
        // oldest is dropped.
        idsToPutBack.add(this.currentQuestion.ID);
        if (idsToPutBack.size() > 100) idsToPutBack.remove(0);
        Log.e("idsToPutBack", idsToPutBack.toString());
    }


    /**
     * Returns true for a space, a digit, ",", "-", ".", "!", "?" or "ß". Example: "HAUS" gives
     * false and "HAUS 2" gives true.
     */
    private boolean containsNumbersAndMore(String f) {
        if (f.contains(" ")) return true;
        if (f.contains("1")) return true;
        if (f.contains("2")) return true;
        if (f.contains("3")) return true;
        if (f.contains("4")) return true;
        if (f.contains("5")) return true;
        if (f.contains("6")) return true;
        if (f.contains("7")) return true;
        if (f.contains("8")) return true;
        if (f.contains("9")) return true;
        if (f.contains("0")) return true;
        if (f.contains(",")) return true;
        if (f.contains("-")) return true;
        if (f.contains(".")) return true;
        if (f.contains("!")) return true;
        if (f.contains("?")) return true;
        if (f.contains("ß")) return true;
        return false;
    }


    private boolean readTheData(String lookfor, int cat1, int cat2, int cat3, int num4) {
        boolean used = false;
        String s = "";
        String needForLine = lookfor + "|";
        String[] a1;

        try {
            File myDir = new File(caller.getFilesDir(), "data");
            File myFile = new File(myDir, "dbdata.txt");
            FileInputStream aFile = new FileInputStream(myFile);
            InputStreamReader fr = new InputStreamReader(aFile);
            BufferedReader inBuff = new BufferedReader(fr);

            // Scans from the top until a line starts with "<id>|".
            s = inBuff.readLine();

            while (s != null) {
                if (s.indexOf(needForLine) == 0) {
                    break;
                }
                s = inBuff.readLine();
            }
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // No line for this ID: the record is rejected and the dummy stands in.
        if (s == null) {
            getDummyQuestion();
            return true;
        }

        if (s.matches("[.]{3,4}")) {
            s.replaceAll("[.]{3,4}", "…");
        }

        // The sentinel keeps trailing empty fields, which split would otherwise drop. Example:
        // "7|Q|A|B|C|D|||" becomes "7|Q|A|B|C|D||||fill|", giving empty fields 6 to 8 and "fill"
        // at 9; without it, a1[6] would throw.
        s = s + "|fill|";
        a1 = s.split("\\|");

        // A "§%" anywhere in the line switches to lookups: text fields that start with it are
        // replaced from data/dbstrings.txt by rep, while the image name is taken as it is.
        if (s.contains("§%")) {
            String dbwikia[] = readAFile("dbstrings.txt").split("\n");

            this.currentQuestion.question = rep(dbwikia, a1[1]);
            this.currentQuestion.a1 = rep(dbwikia, a1[2]);
            this.currentQuestion.a2 = rep(dbwikia, a1[3]);
            this.currentQuestion.a3 = rep(dbwikia, a1[4]);
            this.currentQuestion.a4 = rep(dbwikia, a1[5]);
            this.currentQuestion.image = a1[6];
            this.currentQuestion.copyright = rep(dbwikia, a1[7]);
            this.currentQuestion.knowledge = rep(dbwikia, a1[8]);

        } else {

            this.currentQuestion.question = a1[1];
            this.currentQuestion.a1 = a1[2];
            this.currentQuestion.a2 = a1[3];
            this.currentQuestion.a3 = a1[4];
            this.currentQuestion.a4 = a1[5];
            this.currentQuestion.image = a1[6];
            this.currentQuestion.copyright = a1[7];
            this.currentQuestion.knowledge = a1[8];
        }
        currentQuestion.loaded = true;

        Log.e("frage", this.currentQuestion.question + " > " + this.currentQuestion.a1);
        Log.e("image", ">" + this.currentQuestion.image);

        // The keyword check runs on the question text after replacement.
        used = getKeyWords(this.currentQuestion.question);

        putBackInArrays(lookfor, cat1, cat2, cat3, num4);

        return used;
    }


    /**
     * Moves lookfor to the end of the id list of every distinct category among the three
     * categories, num4 and catMiniteamspiel, within 2 to 11. Example: 4, 4, 0 and 9 touch files 4,
     * 9 and 11. The files are rewritten on a separate thread after this method returns.
     */
    private void putBackInArrays(final String lookfor, int cat1, int cat2, int cat3, int num4) {
        final int n;
        List<Integer> catlist = new ArrayList<>();
        if (!catlist.contains(cat1)) catlist.add(cat1);
        if (!catlist.contains(cat2)) catlist.add(cat2);
        if (!catlist.contains(cat3)) catlist.add(cat3);
        if (!catlist.contains(num4)) catlist.add(num4);
        if (!catlist.contains(catMiniteamspiel)) catlist.add(catMiniteamspiel);       // put back also into catminiteamspiel

        n = catlist.size();
        final File myDir = new File(caller.getFilesDir(), "data");
        final List<Integer> final_catlist = catlist;

        new Thread() {
            public void run() {

                for (int i = 0; i < n; i++) {

                    if (final_catlist.get(i) > 1 && final_catlist.get(i) <= 11) {

                        String filename = "dbcat" + final_catlist.get(i) + "n.txt";

                        String s = readAFile(filename);
                        // Spaces are removed so ids compare exactly. Example: "5, 12, 7" with id
                        // 12 becomes "5,7,12".
                        s = s.replaceAll(" ", "");

                        // An empty or missing file is skipped.
                        if (s.length() == 0) {
                            continue;
                        }
                        List<String> words = new ArrayList<String>(Arrays.asList(s.split(",")));

                        int pos = words.indexOf(lookfor);
                        if (pos >= 0) {
                            words.remove(pos);
                            words.add(lookfor);
                            s = words.toString();
                            // List.toString adds brackets and ", "; both are stripped to get the
                            // comma list back.
                            s = s.substring(1, s.length() - 1).replaceAll(" ", "");

                            File myFile = new File(myDir, filename);

                            try {
                                FileOutputStream out = new FileOutputStream(myFile);
                                out.write(s.getBytes());
                                out.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An id absent from the file leaves that file untouched.
                            Log.e("putback not found", lookfor + " " + filename);
                        }
                    }
                }
            }

        }.start();
    }


    /**
     * Builds a 5-in-50 round from the short questions in data/game5.txt. It needs more than five
     * shorts. Up to ten matching candidates are collected: all three categories must be 9 or less,
     * the age window is as in getQuestionForCat, and category 9 accepts any. One pass over
     * data/dbdata.txt then reads the game's own line (for a3/a4) and the short lines, joining
     * questions, both answers and field 8 with "|". It succeeds only if the joined questions split
     * into at least five parts.
     */
    private boolean makeQuestionForFive(int category, int age4, int minage4, String whichID) {
        final int maxshorts = 5;

        // words is the rotated short list from data/game5.txt; the shorts used here are moved to
        // its end and written back on success.
        List<String> words = getShortsForFive();
        List<String> list2 = new ArrayList<>();

        String s, s2, s4 = "", antwort1 = "", antwort2 = "", categorien = "";
        final long orglength = words.size();

        if (orglength > maxshorts) {
            String a[], a2[];
            final int length = words.size();
            int cat1, cat2, cat3;

            for (int i = 0; i < length; i++) {
                s = words.get(i);
                s2 = (String) dbMap.get(s);
                if (s2 == null) continue;

                a2 = s2.split(",");
                cat1 = Integer.parseInt(a2[0]);
                if (cat1 > 9) continue;
                cat2 = Integer.parseInt(a2[2]);
                if (cat2 > 9) continue;
                cat3 = Integer.parseInt(a2[4]);
                if (cat3 > 9) continue;

                int ageMin = Integer.parseInt(a2[9]);
                int ageMax = Integer.parseInt(a2[10]);
                if (!((ageMin <= age4) && (ageMin >= minage4)) && !((ageMax <= age4) && (ageMax >= minage4))) continue;

                if (category == catSpielSpass) {       // any category
                    list2.add(s);

                } else {

                    if (category == cat1 || category == cat2 || category == cat3) list2.add(s);
                }
                if (list2.size() == maxshorts * 2) break;
            }
            if (list2.size() < maxshorts) {
                return false;
            }

            // one pass over the data: the game line itself plus up to 5 short questions
            int questionsFound = 0;

            try {
                File myDir = new File(caller.getFilesDir(), "data");
                File myFile = new File(myDir, "dbdata.txt");
                FileInputStream aFile = new FileInputStream(myFile);
                InputStreamReader fr = new InputStreamReader(aFile);
                BufferedReader inBuff = new BufferedReader(fr);

                s = inBuff.readLine();
                // Stops once six lines have matched, normally the game line and five shorts; if
                // the game line is not found, six shorts can be joined.
                while (s != null && questionsFound < 6) {
                    if ((s.indexOf(whichID) == 0)) {
                        a = s.split("\\|");
                        if (a.length > 5) {
                            this.currentQuestion.a3 = a[4];
                            this.currentQuestion.a4 = a[5];

                        }
                        questionsFound++;
                    }

                    for (int x = 0; x < list2.size(); x++) {
                        String needForLine = list2.get(x) + "|";

                        if (s.indexOf(needForLine) != 0) continue;

                        a = s.split("\\|");
                        // Shorts rejected by denyGerman are skipped and not moved.
                        if (denyGerman(a[1])) continue;

                        s4 = s4 + a[1] + "|";
                        antwort1 = antwort1 + a[2] + "|";
                        antwort2 = antwort2 + a[3] + "|";
                        categorien = categorien + a[8] + "|";
                        questionsFound++;

                        int index = words.indexOf(list2.get(x));        // put this short to the end of words
                        if (index >= 0) {
                            words.remove(index);
                            words.add(list2.get(x));
                        }

                        if (questionsFound > 5) break;
                    }
                    s = inBuff.readLine();
                }
                fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The trailing "|" leaves no empty part, so five shorts give five parts.
            a2 = s4.split("\\|");
            if (a2.length >= maxshorts) {
                this.currentQuestion.question = s4;
                this.currentQuestion.a1 = antwort1;
                this.currentQuestion.a2 = antwort2;
                this.currentQuestion.knowledge = categorien;
                this.currentQuestion.loaded = true;
                this.currentQuestion.image = "";
                this.currentQuestion.copyright = "";
                // The new order is written only when the round is built.
                writeShortsBack(words);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Replaces the file with the list as a comma list without spaces.
     */
    private void writeShortsBack(List<String> shorts) {
        File myDir = new File(caller.getFilesDir(), "data");
        File myFile = new File(myDir, "game5.txt");

        String s = shorts.toString();
        s = s.substring(1, s.length() - 1).replaceAll(" ", "");

        try {
            FileOutputStream out = new FileOutputStream(myFile);
            out.write(s.getBytes());
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When data/game5.txt is missing, starts building it and returns an empty list, so
     * makeQuestionForFive fails until the file exists. An empty file gives one empty entry.
     */
    private List<String> getShortsForFive() {
        List<String> words;

        File myDir = new File(caller.getFilesDir(), "data");
        File myFile = new File(myDir, "game5.txt");

        if (myFile.exists()) {
            String s = readAFile("game5.txt");
            s = s.replaceAll(" ", "");
            words = new ArrayList<String>(Arrays.asList(s.split(",")));
        } else {
            prepareShortsForFiveOnThread();
            words = new ArrayList<String>();
        }
        return words;
    }


    /**
     * Starts the builder only when the file does not exist yet.
     */
    private static void prepareShortsForFiveOnThread() {
        File myDir = new File(caller.getFilesDir(), "data");
        File myFile = new File(myDir, "game5.txt");

        if (!myFile.exists()) {
            new Thread() {
                public void run() {
                    prepareShortsForFive();
                }
            }.start();
        }
    }


    /**
     * Builds data/game5.txt. A line qualifies when it has more than 8 fields, has no image or its
     * map record has "o" in field 13, has a question of at most 60 characters, and has two answers
     * under 16 characters without spaces. Qualifying ids are put alternately at the end and the
     * front, then shuffled and written as a comma list.
     */
    private static void prepareShortsForFive() {
        boolean short1, odd;
        String s, s2;
        long realtime;
        String a2[], a[];

        realtime = System.currentTimeMillis();
        final File myDir = new File(caller.getFilesDir(), "data");

        List<String> words3 = new ArrayList<String>();
        odd = true;

        BufferedReader inBuff;

        try {
            File myFile2 = new File(myDir, "dbdata.txt");
            FileInputStream aFile = new FileInputStream(myFile2);
            InputStreamReader fr = new InputStreamReader(aFile);
            inBuff = new BufferedReader(fr);
            s = inBuff.readLine();


            while (s != null) {
                // Lines of 9 characters or fewer are skipped.
                if (s.length() > 9) {
                    a = s.split("\\|");

                    if (a.length > 8) {
                        short1 = a[6].length() == 0;

                        if (!short1) {
                            // A line with an image but no map record is skipped.
                            s2 = getQuestionString(a[0].trim());
                            if (s2.length() == 0) {
                                s = inBuff.readLine();
                                continue;
                            }
                            a2 = s2.split(",");
                            if (a2[13].equalsIgnoreCase("o")) {                             // image allowed
                                short1 = true;
                            }
                        }


                        if (short1) {
                            if (a[1].length() <= 60 && a[2].length() < 16 && a[3].length() < 16) {
                                if (a[2].indexOf(" ") < 0 && a[3].indexOf(" ") < 0) {
                                    if (odd) {
                                        words3.add(a[0]);
                                    } else {
                                        words3.add(0, a[0]);
                                    }
                                    odd = !odd;
                                }
                            }
                        }
                    }
                }
                s = inBuff.readLine();
            }
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        final int length = words3.size();
        int i, sw;
        Random r = new Random();

        // Runs length moves, each taking out a random element and putting it back at a random
        // index. With no qualifying lines the loop does not run and an empty file is written,
        // which getShortsForFive reads as one empty entry, too few for a round.
        for (i = 0; i < length; i++) {
            sw = r.nextInt(length);
            int num5 = r.nextInt(length);
            s = words3.get(sw);
            words3.remove(sw);
            words3.add(num5, s);
        }

        // The time taken is logged together with the count.
        long millis = System.currentTimeMillis() - realtime;
        Log.e("Shorts", words3.toString());
        Log.e("ms", millis + " cnt " + words3.size());

        s = words3.toString();
        s = s.substring(1, s.length() - 1).replaceAll(" ", "");

        try {
            File myFile = new File(myDir, "game5.txt");
            FileOutputStream out = new FileOutputStream(myFile);
            out.write(s.getBytes());
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Values starting with "§%" are looked up in lines of the form "<value>|<text>" and replaced
     * by the text; other values and keys without a match come back unchanged. Example: the line
     * "§%12|Berlin" turns "§%12" into "Berlin".
     */
    private String rep(String dbwikia[], String s) {
        String wik;
        if (!s.startsWith("§%")) return s;

        for (int i = 0, cnt2 = dbwikia.length; i < cnt2; i++) {
            wik = String.format("%s|", s);
            if (dbwikia[i].startsWith(wik)) {
                return dbwikia[i].substring(wik.length());
            }
        }
        return s;
    }


    /**
     * Reads data/dbstrings.txt again on every call.
     */
    public String replaceWiki(String s) {
        String wik, dbwiki[];

        wik = readAFile("dbstrings.txt");
        dbwiki = wik.split("\n");

        return rep(dbwiki, s);
    }


    /**
     * Creates the directory if needed and replaces the file; errors are only printed.
     */
    private static void writeAFile(String str, String name, String dir) {
        File myDir = new File(caller.getFilesDir(), dir);
        myDir.mkdirs();
        File myFile = new File(myDir, name);
        myFile.delete();

        try {
            FileOutputStream out = new FileOutputStream(myFile);
            out.write(str.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("File", myFile.getAbsolutePath() + " > " + myFile.length());
    }


    /**
     * Reads from the data directory and returns "" when the file is missing or reading fails. The
     * bytes are decoded with the platform default charset.
     */
    private static String readAFile(String name) {
        File myDir = new File(caller.getFilesDir(), "data");
        File myFile = new File(myDir, name);

        if (myFile.exists()) {
            try {
                FileInputStream aFile = new FileInputStream(myFile);
                byte b[] = new byte[aFile.available()];
                aFile.read(b);
                aFile.close();

                return new String(b);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Works like readAFile(name) but for another directory, which it creates; errors are swallowed
     * without a log.
     */
    private static String readAFile(String name, String dir) {
        File myDir = new File(caller.getFilesDir(), dir);
        myDir.mkdirs();
        File myFile = new File(myDir, name);

        if (myFile.exists()) {
            try {
                FileInputStream aFile = new FileInputStream(myFile);
                byte b[] = new byte[aFile.available()];
                aFile.read(b);
                aFile.close();

                return new String(b);

            } catch (Exception e) {
            }
        }
        return "";
    }


    /**
     * age is a database-scale value. The youngest participant, second team members included,
     * decides: if even the youngest maps above 15 (older than 18), age is kept; otherwise it is
     * capped at 15. Example: age 16 with a 10-year-old present gives 15.
     */
    private int getAgeForTeam(int age, int sub) {
        int minage = 1000;
        int realage, age4 = mapAgeToDB(15);

        for (int i = 0; i < players.length; i++) {
            realage = players[i].age;
            if (realage < minage) minage = realage;         // find youngest player

            if (players[i].isTeam) {
                realage = players[i].age2;
                if (realage < minage) minage = realage;
            }
        }
        if (mapAgeToDB(minage) > age4) return age;
        if (age <= age4) return age;
        return age4;                        // limit to the age group of 15
    }


    /**
     * Turns a database age back into display text for the logs and debugAges; the default branch
     * reverses mapAgeToDB. Example: 7 gives "10 Jahre".
     */
    private String mapDBToAgeString(int age4) {
        String ageString;
        switch (age4) {
            case 1:
                ageString = "kein Alter";
                break;
            case 2:
                ageString = "1-5 Jahre";
                break;
            case 16:
                ageString = "19-24 Jahre";
                break;
            case 17:
                ageString = "25-29 Jahre";
                break;
            case 18:
                ageString = "30-39 Jahre";
                break;
            case 19:
                ageString = "40-99 Jahre";
                break;
            default:
                ageString = String.format("%d Jahre", age4 + 3);
        }
        return ageString;
    }


    /**
     * Takes the first queued name and saves the rest to perm/imagesneeded before downloading on a
     * thread. The file is written to appimages only on HTTP 200 with a body as long as the
     * Content-Length; a missing length is -1 and matches no body. After a finished attempt the
     * next name follows; after an exception the chain stops and the taken name is not queued
     * again.
     */
    public static void downloadNextImage() {
        if (imagesNeededList.size() == 0) return;
        if (imageIsLoading) return;

        final String aFileName = imagesNeededList.get(0);
        imagesNeededList.remove(0);

        String s = imagesNeededList.toString();
        s = s.substring(1, s.length() - 1).replaceAll(" ", "");
        // The remaining queue is saved before the download, so the taken name is no longer in the
        // file while it loads.
        writeAFile(s, "imagesneeded", "perm");

        final String IMG_BASE_URL = "https://quizdata.example/dbservice/data/appimages/";
        final String urlString = IMG_BASE_URL + aFileName;

        imageIsLoading = true;

        new Thread() {
            public void run() {
                HttpsURLConnection urlConnection = null;
                int filesize = 0;
                String message = "";

                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    // The read timeout is 60 s and the connect timeout 15 s.
                    urlConnection.setReadTimeout(60000 );
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        filesize = urlConnection.getContentLength();      // this works only if server sends filesize
                        Log.e("filesize: ", filesize + " bytes");
                        message = "save image downloaded " + aFileName;
                        Log.e("taltero", message);

                        byte[] imgdata = readBytes(urlConnection.getInputStream());

                        if(imgdata.length != filesize) {
                            Log.e("taltero", "data too short " + aFileName);

                        } else {
                            writeAnImage(imgdata, aFileName, false);
                        }
                    }

                    // Cleared before chaining; otherwise the recursive call would return at once.
                    imageIsLoading = false;
                    game.downloadNextImage();

                } catch (Exception e) {
                    imageIsLoading = false;
                    e.printStackTrace();
                }
            }

        }.start();
    }


    /**
     * Checks appimages in the files directory only; getQuestionForCat checks the assets
     * separately.
     */
    static private boolean imageExists(final String name) {
        File myDir = new File(caller.getFilesDir(), "appimages");
        File myFile = new File(myDir, name);
        return (myFile.exists());
    }


    /**
     * Reads in 1 KB chunks until read returns 0 or -1, and returns a one-byte array on an error.
     */
    private static byte[] readBytes(InputStream inputStream) {    // converts input stream to byte array
        byte imgdata[] = new byte[1024];
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int read;

            for (; ; ) {
                read = inputStream.read(imgdata);
                if (read <= 0) break;
                os.write(imgdata, 0, read);
            }
            return os.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[1];
    }


    /**
     * istemp picks tmpimages instead of appimages. The directory is created and any old file
     * deleted before writing.
     */
    private static void writeAnImage(byte[] image, String name, boolean istemp) {
        File myDir;
        File myFile;

        if (istemp) {
            myDir = new File(caller.getFilesDir(), "tmpimages");
            myDir.mkdirs();
            myFile = new File(myDir, name);

        } else {
            myDir = new File(caller.getFilesDir(), "appimages");
            myDir.mkdirs();
            myFile = new File(myDir, name);
        }

        myFile.delete();

        try {
            FileOutputStream out = new FileOutputStream(myFile);
            out.write(image);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("File", myFile.getAbsolutePath() + " > " + myFile.length());
    }


    /**
     * Builds four ranking sections: cups, right answers in percent, average answer time and
     * helping hands. The player at cuppos is given 10 cups during sorting so it ranks first, then
     * its count is restored; the sorted copies share the Player objects, so the real count is
     * shown.
     */
    public SpannableStringBuilder getFinalScore(final int cuppos) {
        int cups = this.players[cuppos].numcups;
        this.players[cuppos].numcups = 10;

        // clone copies the array, not the Player objects, so sorting leaves players in turn order.
        final Player array[] = this.players.clone();
        Player sortedarray[] = sortCups(array);

        this.players[cuppos].numcups = cups;

        int currentrank = 0;
        int oldcups = -1;

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Players with equal cup counts share a rank.
        for (int i = 0; i < sortedarray.length; i++) {
            if (oldcups != sortedarray[i].numcups) {
                currentrank++;
                oldcups = sortedarray[i].numcups;
            }
            String message = "      " + String.valueOf(currentrank) + ". Platz – " + sortedarray[i].displayName;
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(getColorForSlot(sortedarray[i].slot)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            String casemessage = "";

            // A leader below 9 cups is labelled as a three-round result, and oldcups is reset so
            // the next player gets rank 2 even with equal cups. Example: B (forced first) 5, A 5
            // and C 3 give ranks 1, 2 and 3.
            if (i == 0) {
                if (sortedarray[i].numcups < 9) {
                    casemessage = "3 Runden – ";
                    oldcups = -1;
                }
            }

            String cup = sortedarray[i].numcups == 1 ? caller.getString(R.string.finalcups1) : caller.getString(R.string.finalcupsn);
            message = "  (" + casemessage + sortedarray[i].numcups + " " + cup + ")";
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);
        }

        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i].answered > 0) {
                // Integer percent, rounded down: 7 of 9 gives 77.
                this.players[i].rightpercent = (this.players[i].rightanswered * 100) / this.players[i].answered;
            } else {
                this.players[i].rightpercent = 0;
            }
        }

        sortedarray = sortPercent(this.players.clone());

        for (int i = 0; i < sortedarray.length; i++) {
            // The heading is written before the first entry only.
            String message = i > 0 ? "      " : "                  " + caller.getString(R.string.finalkluger) + "      ";

            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            message = sortedarray[i].displayName;
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(getColorForSlot(sortedarray[i].slot)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            message = "  " + sortedarray[i].rightpercent + "% (" + sortedarray[i].rightanswered + " von " + sortedarray[i].answered + " Fragen)";
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);
        }

        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i].answered > 0) {
                // Seconds per answer, from totaltime in seconds; 0 for a player with no answers.
                this.players[i].averagetime = this.players[i].totaltime / (float) this.players[i].answered;
            } else {
                this.players[i].averagetime = 0;
            }
        }

        // Sorted in ascending order, so the fastest comes first; players without answers have 0
        // and come first.
        sortedarray = sortTime(this.players.clone());

        for (int i = 0; i < sortedarray.length; i++) {
            String message = i > 0 ? "      " : "                  " + caller.getString(R.string.finalfinger) + "      ";

            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            message = sortedarray[i].displayName;
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(getColorForSlot(sortedarray[i].slot)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            // hsN3 is the format string for the float time.
            message = "  " + String.format(caller.getString(R.string.hsN3), sortedarray[i].averagetime);
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);
        }


        SpannableString spannableString = null;
        sortedarray = sortHand(this.players.clone());

        for (int i = 0; i < sortedarray.length; i++) {
            String message = i > 0 ? "      " : "                  " + caller.getString(R.string.finalhand) + "      ";

            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            message = sortedarray[i].displayName;
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(getColorForSlot(sortedarray[i].slot)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            message = "  " + sortedarray[i].helped + " mal geholfen";
            spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);
        }


        return sb;
    }


    /**
     * Returns the contents of data/ttsios.txt, or "" if it is missing.
     */
    public static String readTTSFile() {
        return readAFile("ttsios.txt");
    }


    /**
     * Sorts the given array in place by numcups, highest first, and returns it. Arrays.sort on
     * objects is stable, so ties keep their order.
     */
    private Player[] sortCups(Player[] myCustomObjects) {
        Arrays.sort(myCustomObjects, new Comparator<Player>() {
            public int compare(Player b1, Player b2) {
                if (b1.numcups > b2.numcups) {
                    return -1;
                } else if (b1.numcups < b2.numcups) {
                    return 1;
                }
                return 0;
            }
        });
        return myCustomObjects;
    }


    /**
     * Same pattern by rightpercent, highest first.
     */
    private Player[] sortPercent(Player[] myCustomObjects) {
        Arrays.sort(myCustomObjects, new Comparator<Player>() {
            public int compare(Player b1, Player b2) {
                if (b1.rightpercent > b2.rightpercent) {
                    return -1;
                } else if (b1.rightpercent < b2.rightpercent) {
                    return 1;
                }
                return 0;
            }
        });
        return myCustomObjects;
    }


    /**
     * Same pattern by helped, highest first.
     */
    private Player[] sortHand(Player[] myCustomObjects) {
        Arrays.sort(myCustomObjects, new Comparator<Player>() {
            public int compare(Player b1, Player b2) {
                if (b1.helped > b2.helped) {
                    return -1;
                } else if (b1.helped < b2.helped) {
                    return 1;
                }
                return 0;
            }
        });
        return myCustomObjects;
    }


    /**
     * Same pattern by averagetime, lowest first.
     */
    private Player[] sortTime(Player[] myCustomObjects) {
        Arrays.sort(myCustomObjects, new Comparator<Player>() {
            public int compare(Player b1, Player b2) {
                if (b1.averagetime > b2.averagetime) {
                    return 1;
                } else if (b1.averagetime < b2.averagetime) {
                    return -1;
                }
                return 0;
            }
        });
        return myCustomObjects;
    }


    /**
     * time is in milliseconds and is added to totaltime as seconds. In buzzer modes the answer
     * belongs to buzzerActivePlayer, as in removeAJoker.
     */
    public void logAnswer(boolean isright, final long time) {
        int player = buzzerMode == modeNormal ? currentPlayer : buzzerActivePlayer;
        this.players[player].answered++;
        if (isright) this.players[player].rightanswered++;
        // Example: 2500 ms adds 2.5 s.
        this.players[player].totaltime = this.players[player].totaltime + ((float) time) / 1000.0f;
    }


    /**
     * Example: catSport 8 gives 6; catMiniteamspiel 11 gives 8, and so does catMinispiele 10.
     */
    private int catToPos(int cat) {
        if (cat == catMiniteamspiel) return 8;
        return cat - 2;
    }


    /**
     * Ages below 6 give 2 and ages 6 to 18 give age - 3 (3 to 15); then 19 to 24 give 16, 25 to 29
     * give 17, 30 to 39 give 18, and 40 and up give 19. Example: 10 gives 7.
     */
    private int mapAgeToDB(int age) {
        if (age < 6) return 2;
        if (age > 18 && age < 25) return 16;
        if (age > 24 && age < 30) return 17;
        if (age > 29 && age < 40) return 18;
        if (age > 39) return 19;
        return age - 3;
    }


    /**
     * Codes 82 to 89 and 91 to 98 both map to categories 2 to 9 in order, and anything else gives
     * -1. Example: 85 and 94 both give 5.
     */
    private int subToCat(int subval) {
        switch (subval) {
            case 82:
            case 91:
                return 2;
            case 83:
            case 92:
                return 3;
            case 84:
            case 93:
                return 4;
            case 85:
            case 94:
                return 5;
            case 86:
            case 95:
                return 6;
            case 87:
            case 96:
                return 7;
            case 88:
            case 97:
                return 8;
            case 89:
            case 98:
                return 9;
        }
        return -1;
    }


    /**
     * An inner, non-static class, so each Question holds a reference to its game. Its fields are
     * package-private and filled by game: loaded says whether real text is present, ismatrixgame
     * marks word search and the object games, and ID "-1" marks the dummy.
     */
    public class Question implements Serializable {
        String question, a1, a2, a3, a4;
        String image, copyright, knowledge, ID;
        String debugAges;
        boolean isgame, isteam, userquestion, loaded, ismatrixgame;
        int level, teamsub, gamesub, buzzersub;
    }


    /**
     * One player or a two-member team. cups has nine positions from catToPos, with 9 marking a won
     * cup; teamPlayerNum picks the answering member, with name and age for 0 and name2 and age2
     * for 1. usedSubs collects the "c", "t" and "g" tokens from getQuestionForCat.
     */
    public class Player implements Serializable {
        public String name, name2, displayName;

        public int slot, index, index2, id, pos, age, age2, lowage, color, jokers;
        public int numcups, answered, rightanswered, rightpercent, helped;
        public float fage, fage2;
        public float totaltime, averagetime;
        public boolean usedhardlevel, isTeam;
        public int[] cups;
        public int lastgametype, lastminisub, lastteamsub;
        public int teamPlayerNum;       // 0 or 1
        public int gamesStarted, buzzersStarted, attacksStarted;
        public String usedSubs;

        public Player() {
            teamPlayerNum = 0;
            usedSubs = "";
        }


        /**
         * Writes key=value pairs in braces using the same keys that initPlayersFromJSON reads,
         * plus rightpercent. Names go through JSONObject.quote, while usedSubs is wrapped in
         * quotes directly. It also logs the names.
         */
        public String toString() {
            Log.e("names", name + " " + name2);
            String cupstring = "[";
            for (int i = 0; i < cups.length; i++) {
                cupstring = cupstring + cups[i];
                if (i < cups.length - 1) cupstring = cupstring + ",";
            }
            cupstring = cupstring + "]";
            String s = "{name=" + JSONObject.quote(name) + ",name2=" + JSONObject.quote(name2) + ",slot=" + slot + ",index=" + index + ",id=" + id + ",pos=" + pos + ",age=" + age + ",fage=" + fage + ",lowage=" + lowage + ",usedhardlevel=" + usedhardlevel;
            s = s + ",lastgametype=" + lastgametype + ",lastminisub=" + lastminisub + ",lastteamsub=" + lastteamsub + ",color=" + color + ",cups=" + cupstring;
            s = s + ",numcups=" + numcups + ",jokers=" + jokers + ",answered=" + answered + ",rightanswered=" + rightanswered + ",rightpercent=" + rightpercent;
            s = s + ",helped=" + helped + ",totaltime=" + totaltime + ",averagetime=" + averagetime;
            s = s + ",age2=" + age2 + ",fage2=" + fage2 + ",index2=" + index2 + ",displayName=" + JSONObject.quote(displayName) + ",isTeam=" + isTeam + ",teamPlayerNum=" + teamPlayerNum;
            s = s + ",gamesStarted=" + gamesStarted + ",buzzersStarted=" + buzzersStarted + ",attacksStarted=" + attacksStarted + ",usedSubs=\"" + usedSubs + "\"}";
            return s;
        }

    }

}
