/*
 * Keeps the app's stored records in three places: a players.json array under files/players with
 * one statistics object per player, one saved game at files/games/game.json, and counters in the
 * app's shared preferences. Each per-player log method reads the whole players array, changes the
 * object at the given index and writes the whole array back. JSON errors are printed and
 * swallowed, leaving the record as it was. The saved-game methods write, check and delete the game
 * file, and the getSaved methods turn a saved game into three coloured columns with one line per
 * player.
 */
package de.taltero.taltero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    /**
     * Used by every method that reads, writes, checks or deletes the saved game in the games
     * folder.
     */
    public static final String gameFileName = "game.json";

    /**
     * Reads the file with one read into a buffer sized by available(). A missing file, a read
     * error or text that is not a JSON array each give an empty array, and only the JSON case
     * prints a trace.
     */
    public static JSONArray readPlayers(MainActivity ctx) {
        File playersdir = new File(ctx.getFilesDir(), "players");
        File playersfile = new File(playersdir, "players.json");

        JSONArray JAplayers;

        try {
            FileInputStream fis = new FileInputStream(playersfile);
            byte[] input = new byte[fis.available()];
            fis.read(input);
            fis.close();

            String sinput = new String(input);
            JAplayers = new JSONArray(sinput);

        } catch (FileNotFoundException e) {
            JAplayers = new JSONArray();
        } catch (IOException e) {
            JAplayers = new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
            JAplayers = new JSONArray();
        }

        return JAplayers;
    }

    /**
     * Replaces the whole file with the given text. The players folder is not created here, so
     * writing before that folder exists only prints the error.
     */
    private static void writePlayers(MainActivity ctx, String sjson) {
        File playersdir = new File(ctx.getFilesDir(), "players");
        File playersfile = new File(playersdir, "players.json");

        try {
            FileOutputStream fos = new FileOutputStream(playersfile);
            fos.write(sjson.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adds the confirmed count to the number of entries still in the "submitted" array. For
     * example, 3 confirmed and "[7,8]" give 5. Text that does not parse counts as 0 entries.
     */
    public static int getSubmittedQuestions(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE);
        String jasave = prefs.getString("submitted", "[]");
        int confirmed = prefs.getInt("confirmed", 0);
        int itemcount = 0;

        try {
            JSONArray JAsubmitted = new JSONArray(jasave);
            itemcount = JAsubmitted.length();
        } catch (Exception e) {
            Log.d("browser", "no json");
        }

        return confirmed + itemcount;
    }

    public static int getConfirmedQuestions(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE);
        return prefs.getInt("confirmed", 0);
    }

    public static long getAnsweredQuestions(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE);
        return prefs.getLong("answered", 0);
    }

    public static long getRightAnsweredQuestions(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE);
        return prefs.getLong("goodanswered", 0);
    }

    /**
     * Uses optLong, so a player without "partywon" starts at 0 and is stored as 1. The other
     * counters use getLong and need their key to exist.
     */
    public static void logPartyWinner(Context ctx, int po) {
        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            long partywon = uobj.optLong("partywon", 0);
            uobj.put("partywon", partywon + 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    public static void logTaltero(Context ctx, int po) {

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            // getLong throws when "taltero" is missing, and getJSONObject throws for an index
            // outside the array. Both are caught, and the unchanged array is still written back.
            long taltero = uobj.getLong("taltero");
            uobj.put("taltero", taltero + 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    public static void logPerfect(Context ctx, int po) {

        // A negative index returns before the file is read. Methods without this check reach
        // getJSONObject, which throws for a negative index, and then rewrite the file unchanged.
        if (po < 0) return;

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            long perfect = uobj.getLong("perfect");
            uobj.put("perfect", perfect + 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    public static void logBestLevel(Context ctx, int po, int level) {
        if (po < 0) return;

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            long bestlevel = uobj.getLong("bestlevel");
            // Only a higher level replaces the stored one. With 4 stored, level 6 stores 6 and
            // level 3 keeps 4.
            if (level > bestlevel)
                uobj.put("bestlevel", level);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    /**
     * Gives 0 for a negative index, an index past the end, or a player without "bestlevel". The
     * stored long is cast to int.
     */
    public static int getBestLevel(Context ctx, int po) {
        if (po < 0) return 0;

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        long bestlevel = 0;

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            bestlevel = uobj.getLong("bestlevel");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return (int) bestlevel;
    }

    public static void logBestRound(Context ctx, int po, long rounds) {
        if (po < 0) return;

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            long bestround = uobj.getLong("bestround");
            if (rounds > bestround)
                uobj.put("bestround", rounds);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    /**
     * Adds the score to the player's running total rather than keeping a maximum. A stored 120 and
     * a score of 30 store 150.
     */
    public static void logBestScore(Context ctx, int po, long score) {
        if (po < 0) return;

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            long gscore = uobj.getLong("score");
            gscore += score;
            uobj.put("score", gscore);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    public static void logHelpingHand(Context ctx, int po) {

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(po);
            long helpinghand = uobj.getLong("helpinghand");
            uobj.put("helpinghand", helpinghand + 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    /**
     * Updates the global "answered" and "goodanswered" preference counters, then the player's
     * answers, goodanswers, total time and average time in players.json. The preference update
     * stays even when the player part fails.
     */
    public static void logAnswer(Context ctx, boolean good, long millisecs, int cid) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE);

        long goodanswered = prefs.getLong("goodanswered", 0);
        long answered = prefs.getLong("answered", 0) + 1;

        if (good) {
            goodanswered++;
        }
        SharedPreferences.Editor eprefs = prefs.edit();
        eprefs.putLong("answered", answered);
        eprefs.putLong("goodanswered", goodanswered);
        // commit writes synchronously, so the counters are stored before the players file is read
        // and rewritten.
        eprefs.commit();

        // Answer time in seconds: 2500 ms gives 2.5.
        double secs = (double) millisecs / 1000.0;

        MainActivity act = (MainActivity) ctx;
        JSONArray JAusers = readPlayers(act);

        try {
            JSONObject uobj = JAusers.getJSONObject(cid);

            long lanswers = uobj.getLong("answers");
            long lgoodanswers = uobj.getLong("goodanswers");
            double dtt = uobj.optDouble("totaltime", 0);

            lanswers++;
            if (good)
                lgoodanswers++;

            uobj.put("answers", lanswers);
            uobj.put("goodanswers", lgoodanswers);

            dtt += secs;
            uobj.put("totaltime", dtt);

            // The average comes from the running total over all answers. A total of 10.0 s over 4
            // answers, plus an answer of 2.0 s, gives 12.0 / 5 = 2.4 s.
            double avg = dtt / (double) lanswers;
            uobj.put("time", avg);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        writePlayers(act, JAusers.toString());
    }

    /**
     * Counts the comma-separated entries in data/dbindex.txt, minus one. String.split drops
     * trailing empty parts, so "x,y,z" gives 3 parts and returns 2, and a missing file gives one
     * empty part and returns 0.
     */
    public static long getNumberOfQuestions(Context ctx) {
        String indexs = Logger.readAFile("dbindex.txt", ctx);
        String[] ia = indexs.split(",");
        return ia.length - 1;
    }

    /**
     * Reorders the first eight characters, read as YYYYMMDD, into DD.MM.YYYY. A missing file reads
     * as no text, and text shorter than eight characters makes substring throw.
     */
    public static String getDateOfQuestions(Context ctx) {
        String datums = Logger.readAFile("dbdatetime.txt", ctx);
        return String.format("%s.%s.%s", datums.substring(6, 8), datums.substring(4, 6), datums.substring(0, 4));
    }

    /**
     * Reads a file from the data folder into one buffer. A missing file or any read error gives an
     * empty string.
     */
    private static String readAFile(String filename, Context ctx) {
        File filesdir = new File(ctx.getFilesDir(), "data");
        File afile = new File(filesdir, filename);

        String erg = "";

        if (afile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(afile);
                byte[] input = new byte[fis.available()];
                fis.read(input);
                fis.close();

                erg = new String(input);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return erg;
    }


    /**
     * Decides whether a saved game can be resumed and, if so, updates its players. The ids of the
     * stored players are collected in array order, and an id's position in Pids is used below as
     * its index into players.json. The file is deleted, and false returned, if a player holds nine
     * cups equal to 9, if a player's pos passes 132 while the preference threeroundsendmode
     * (default true) is on, or if any JSON step fails.
     */
    public static boolean checkForSavedGame(MainActivity ctx) {
        boolean geht = false;

        JSONArray JAPlayers = readPlayers(ctx);

        List<Integer> Pids = new ArrayList<Integer>(JAPlayers.length());

        for (int i = 0; i < JAPlayers.length(); i++) {

            JSONObject player;
            try {
                player = JAPlayers.getJSONObject(i);
                Pids.add(player.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        File filesdir = new File(ctx.getFilesDir(), "games");
        File afile = new File(filesdir, gameFileName);

        if (afile.exists()) {
            geht = true;

            JSONObject JOsaved = readSavedGame(ctx);

            try {
                JSONArray JAplayers = JOsaved.getJSONArray("players");
                for (int i = 0; i < JAplayers.length(); i++) {
                    JSONObject player = JAplayers.getJSONObject(i);
                    int cupcount = 0;
                    JSONArray JAcups = player.getJSONArray("cups");
                    for (int c = 0; c < JAcups.length(); c++) {
                        if (JAcups.getInt(c) == 9) cupcount++;
                    }
                    if (cupcount == 9) geht = false;  // ist gewonnen

                    int ppos = player.getInt("pos");
                    if (ppos > 132 && ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE).getBoolean("threeroundsendmode", true))
                        geht = false;

                    int ppid = player.getInt("id");

                    // indexOf gives -1 for an id no longer among the stored players.
                    // getJSONObject(-1) then throws, which ends the loop, and the saved game is
                    // deleted.
                    int index = Pids.indexOf(ppid);

                    JSONObject JOplayer = JAPlayers.getJSONObject(index);

                    // Copies the current index, name and age from players.json into the saved
                    // player, storing the age a second time as a float under "fage".
                    player.put("index", index);
                    player.put("name", JOplayer.getString("name"));
                    player.put("age", JOplayer.getInt("age"));
                    player.put("fage", (float) JOplayer.getInt("age"));

                    JAplayers.put(i, player);
                }
                JOsaved.put("players", JAplayers);
                // The updated game is written back before the result is known. A game judged
                // finished by cups or position is therefore rewritten first and then deleted
                // below.
                writeSavedGameJSON(ctx, JOsaved);

            } catch (JSONException ex) {
                ex.printStackTrace();
                geht = false;
            }
            if (!geht) deleteSavedGame(ctx);
        }

        return geht;
    }

    /**
     * Returns true when there is no file or it was deleted, and false only when delete fails.
     */
    public static boolean deleteSavedGame(MainActivity activity) {
        boolean erfolg = true;

        File filesdir = new File(activity.getFilesDir(), "games");
        File afile = new File(filesdir, gameFileName);

        if (afile.exists()) {
            erfolg = afile.delete();
        }

        return erfolg;
    }

    public static String getSavedType(MainActivity ctx){
        JSONObject JOsaved = readSavedGame(ctx);

        // A game without "type", or no readable game file at all, reads as "board".
        return JOsaved.optString("type","board");
    }


    /**
     * Like readPlayers: a missing file, a read error or bad JSON each give an empty object. A
     * later getJSONArray("players") on that object throws.
     */
    public static JSONObject readSavedGame(MainActivity ctx) {
        JSONObject JOgame;

        File filesdir = new File(ctx.getFilesDir(), "games");
        File afile = new File(filesdir, gameFileName);

        try {
            FileInputStream fis = new FileInputStream(afile);
            byte[] input = new byte[fis.available()];
            fis.read(input);
            fis.close();

            String sinput = new String(input);
            JOgame = new JSONObject(sinput);

        } catch (FileNotFoundException e) {
            JOgame = new JSONObject();
        } catch (IOException e) {
            JOgame = new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
            JOgame = new JSONObject();
        }

        return JOgame;
    }

    public static void writeSavedGameJSON(MainActivity ctx, JSONObject game) {
        File filesdir = new File(ctx.getFilesDir(), "games");
        // mkdirs creates the games folder on the first save and has no effect when it already
        // exists.
        filesdir.mkdirs();
        File afile = new File(filesdir, gameFileName);
        String sgame = game.toString();
        try {
            FileOutputStream fos = new FileOutputStream(afile);
            fos.write(sgame.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the saved game from the live state: the date as yyyy-MM-dd, the given type, the
     * current player and category, and the buzzer fields, with int arrays joined by
     * intListToString. Each player is stored as JSON parsed from its toString text.
     */
    public static void writeSavedGame(MainActivity ctx, game game, String type) {
        File filesdir = new File(ctx.getFilesDir(), "games");
        filesdir.mkdirs();
        File afile = new File(filesdir, gameFileName);

        JSONObject JOgame = new JSONObject();
        JSONArray JAplayers = new JSONArray();

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
        String sdat = sdf.format(dt);

        try {
            JOgame.put("date", sdat);
            JOgame.put("type", type);
            // Spiel Daten setzen
            JOgame.put("currentPlayer", game.currentPlayer);
            JOgame.put("currentCat", game.currentCat);

            JOgame.put("buzzerPromt", game.buzzerPromt);
            JOgame.put("buzzerPlayers", Logger.intListToString(game.buzzerPlayers));
            JOgame.put("buzzerCups", Logger.intListToString(game.buzzerCups));
            JOgame.put("buzzerAges", Logger.intListToString(game.buzzerAges));
            JOgame.put("buzzerMode", game.buzzerMode);
            JOgame.put("buzzerActivePlayer", game.buzzerActivePlayer);
            JOgame.put("buzzerActiveSlot", game.buzzerActiveSlot);
            JOgame.put("buzzerActiveName", game.buzzerActiveName);

            for (int i = 0; i < game.players.length; i++) {
                // Each player's toString must give JSON object text. If one does not parse, the
                // exception skips the rest of this block, and the file written below has no
                // "players".
                JSONObject JOplayer = new JSONObject(game.players[i].toString());
                JAplayers.put(JOplayer);
            }

            JOgame.put("players", JAplayers);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String sgame = JOgame.toString();
        try {
            FileOutputStream fos = new FileOutputStream(afile);
            fos.write(sgame.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins the numbers with commas and no trailing comma. {3, 7, 1} gives "3,7,1", one element
     * gives just that number, and an empty array gives an empty string.
     */
    public static String intListToString(int[] ilist) {
        int asize = ilist.length;
        String erg = "";
        for (int i = 0; i < asize; i++) {
            String kom = (i == (asize - 1)) ? "" : ",";
            erg += ilist[i] + kom;
        }
        return erg;
    }

    /**
     * Builds the names column: a light grey "Spieler" header line, then one line per player. The
     * display name is used when it is not empty, otherwise the name. Teams get " (name, name2)"
     * added in smaller grey text, while the player's colour and bold cover only the display name.
     * A JSON error stops at that player and returns the lines built so far.
     */
    public static SpannableStringBuilder getSavedNames(JSONObject JOgame) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString spstr = new SpannableString("Spieler\n");
        spstr.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr.setSpan(new StyleSpan(Typeface.NORMAL), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spstr);

        try {
            JSONArray JAplayers = JOgame.getJSONArray("players");

            for (int i = 0; i < JAplayers.length(); i++) {
                JSONObject player = JAplayers.getJSONObject(i);
                String gname = player.optString("displayName", "");
                if (gname.length() == 0) {
                    gname = player.getString("name");
                }
                int gcolor = player.getInt("color");
                boolean isteam = player.optBoolean("isTeam", false);

                int knamel = gname.length();
                if (isteam) {
                    gname += String.format(" (%s, %s)", player.getString("name"), player.getString("name2"));
                }
                // Names longer than 30 characters are cut to 30 and get an ellipsis; colour and
                // bold then end with the cut text.
                if (gname.length() > 30) gname = gname.substring(0, Math.min(30, gname.length())) + "…";
                // knamel marks where the coloured part ends and is kept within the cut text. For a
                // team shown as "Blue" with names "A" and "B", the text is "Blue (A, B)" and
                // knamel is 4. Characters 0 to 4 are coloured, and 4 to 12, the suffix plus the
                // newline, are grey.
                knamel = Math.min(knamel, gname.length());

                gname += "\n";
                spstr = new SpannableString(gname);
                spstr.setSpan(new ForegroundColorSpan(gcolor), 0, knamel, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spstr.setSpan(new StyleSpan(Typeface.BOLD), 0, knamel, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isteam) {
                    spstr.setSpan(new ForegroundColorSpan(Color.GRAY), knamel, gname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spstr.setSpan(new StyleSpan(Typeface.NORMAL), knamel, gname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spstr.setSpan(new RelativeSizeSpan(0.75f), knamel, gname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append(spstr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ssb;
    }

    /**
     * Builds the field column: a "Feld" header, then each player's pos on its own line, folded
     * into the range 1 to 44.
     */
    public static SpannableStringBuilder getSavedPos(JSONObject JOgame) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString spstr = new SpannableString("Feld\n");
        spstr.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr.setSpan(new StyleSpan(Typeface.NORMAL), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spstr);

        try {
            JSONArray JAplayers = JOgame.getJSONArray("players");

            for (int i = 0; i < JAplayers.length(); i++) {
                JSONObject player = JAplayers.getJSONObject(i);
                int gpos = player.getInt("pos");
                // pos 45 shows 1, and pos 88 gives 0 and is shown as 44, as is pos 0.
                gpos %= 44;
                if (gpos == 0) gpos = 44;
                String sgpos = "" + gpos + "\n";
                spstr = new SpannableString(sgpos);
                spstr.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sgpos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spstr.setSpan(new StyleSpan(Typeface.BOLD), 0, sgpos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(spstr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ssb;
    }

    /**
     * Builds the cups column: a "Pokale" header, then one line per player with one block in
     * colors[c] for each cup c whose value is 9. colors needs an entry for every cup index that
     * holds 9. A player without such cups still gets an empty line, so each player stays on the
     * same row as in the names and field columns.
     */
    public static SpannableStringBuilder getSavedCups(JSONObject JOgame, int[] colors) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString spstr = new SpannableString("Pokale\n");
        spstr.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr.setSpan(new StyleSpan(Typeface.NORMAL), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spstr);

        try {
            JSONArray JAplayers = JOgame.getJSONArray("players");

            for (int i = 0; i < JAplayers.length(); i++) {
                JSONObject player = JAplayers.getJSONObject(i);
                JSONArray JAcups = player.getJSONArray("cups");
                // erstelle farbige Pokale
                for (int c = 0; c < JAcups.length(); c++) {
                    int jgot = JAcups.getInt(c);
                    if (jgot == 9) {
                        int ccolor = colors[c];
                        spstr = new SpannableString("\u2589");
                        spstr.setSpan(new ForegroundColorSpan(ccolor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spstr.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(spstr);
                    }
                }
                spstr = new SpannableString("\n");
                ssb.append(spstr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ssb;
    }

}
