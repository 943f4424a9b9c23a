/*
 * Builds a leaderboard screen from the stored player records: Logger.readPlayers supplies a JSON
 * array of player objects, and initData turns it into one flat JSON array for JSONAdapter. For
 * each of nine categories it appends a header object (title, sub, logo) and then up to ten ranked
 * rows (name, sub, icon), where icon carries the rank as text. The make*Array helpers copy each
 * record into a Player holder and sort it: descending for counts and answer ratios, ascending for
 * times. The OK button removes the fragment through the parent fragment manager.
 */
package de.taltero.taltero;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class specialsScoresFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, taken from getActivity() when the view is created. The cast requires the
     * fragment to be hosted by MainActivity, and both the adapter and Logger.readPlayers receive
     * this object.
     */
    private MainActivity caller;

    private ListView listview;
    private JSONAdapter mJSONAdapter;

    public static specialsScoresFragment newInstance() {
        return new specialsScoresFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.scores, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (caller == null)
            caller = (MainActivity) getActivity();

        ImageButton ok = view.findViewById(R.id.specialBtnOK);
        ok.setOnClickListener(this);

        listview = view.findViewById(R.id.statsList);
        // The adapter is created before initData runs, because initData ends by handing it the
        // finished array.
        mJSONAdapter = new JSONAdapter(caller, caller.getLayoutInflater());
        listview.setAdapter(mJSONAdapter);

        initData();
    }

    /**
     * Rebuilds the whole list each time the view is created. Header objects carry title, sub and
     * logo, while player rows carry name, sub and icon, all in one array in display order. Each
     * category works on its own freshly built and sorted Player array taken from the same players
     * array.
     */
    private void initData() {

        JSONArray data = new JSONArray();
        JSONArray players;

        players = Logger.readPlayers(caller);

        JSONObject quest;
        try {

            String title = getString(R.string.hsT1);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS1));
            quest.put("logo", "logo_brettspiel.png");
            data.put( quest );

            // The index bound caps the scan at the first ten sorted entries. Because the sort is
            // descending, entries with a score of 0 gather at the end, so skipping them only trims
            // the tail. With scores 5, 3, 0, 0 the rows shown are ranks 1 and 2.
            Player[] boardWins = makeAWArray(players, "taltero");
            int cnt = 0;
            for (int i=0; i< (Math.min(boardWins.length, 10)); i++) {
                JSONObject x = new JSONObject();
                // cnt counts only the rows actually shown, so the rank in icon has no gaps from
                // skipped entries.
                if (boardWins[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", boardWins[i].name);
                // A count of exactly 1 picks the hsN1 format and any other count picks hsNx, so
                // the text for a single win can differ.
                if (boardWins[i].score == 1)
                    x.put("sub", String.format(getString(R.string.hsN1), boardWins[i].score));
                else
                    x.put("sub", String.format(getString(R.string.hsNx), boardWins[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT9);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS9));
            quest.put("logo", "logo_party.png");
            data.put( quest );

            // Same top-ten pattern as the board wins, over the partywon count, with hsN9 for
            // exactly 1 and hsN9x otherwise.
            Player[] partyWins = makeAWArray(players, "partywon");
            cnt = 0;
            for (int i=0; i< (Math.min(partyWins.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (partyWins[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", partyWins[i].name);
                if (partyWins[i].score == 1)
                    x.put("sub", String.format(getString(R.string.hsN9), partyWins[i].score));
                else
                    x.put("sub", String.format(getString(R.string.hsN9x), partyWins[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT2);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS2));
            quest.put("logo", "logo_both.png");
            data.put( quest );

            // Sorted by the right-answer ratio alone, so a player with 1 of 1 right ranks above
            // one with 99 of 100.
            Player[] ratios = makeRatioArray(players);
            cnt = 0;
            for (int i=0; i< ( Math.min(ratios.length, 10) ); i++) {
                JSONObject x = new JSONObject();
                // The percentage is truncated: 2 right of 3 gives 0.666… and then 66. A ratio
                // under 1% truncates to 0 and the row is skipped. For example, 1 right of 200
                // gives 0.5 and then 0, and the same happens to any player with no answers.
                int perc = (int) (100 * ratios[i].aFloat);
                int good = ratios[i].good;
                int total = ratios[i].score;

                if (perc > 0)
                    cnt++;
                else
                    continue;
                x.put("name", ratios[i].name);
                // hsN2 receives three values in this order: the percentage, the right answers and
                // the total answers.
                x.put("sub", String.format(getString(R.string.hsN2), perc, good, total));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT3);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS3));
            quest.put("logo", "logo_both.png");
            data.put( quest );

            // Sorted ascending, so the fastest time ranks first. A player without a time has 0,
            // sorts to the front and is skipped; the ten rows are counted among those shown.
            Player[] times = makeTimeArray(players, "time");
            cnt = 0;
            for (int i=0; i< times.length && cnt < 10; i++) {
                JSONObject x = new JSONObject();
                float secs = times[i].aFloat;

                if (secs > 0)
                    cnt++;
                else
                    continue;
                x.put("name", times[i].name);
                // hsN3 receives the time as a float, so its format must take a floating-point
                // value; an integer conversion would throw at format time.
                x.put("sub", String.format(getString(R.string.hsN3), secs));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT4);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS4));
            quest.put("logo", "logo_brettspiel.png");
            data.put( quest );

            // The remaining five categories (helpinghand, score, bestlevel, bestround, perfect)
            // use the same descending top-ten scan. Each has one format string and no separate
            // text for a count of 1.
            Player[] helps = makeAWArray(players, "helpinghand");
            cnt = 0;
            for (int i=0; i< (Math.min(helps.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (helps[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", helps[i].name);
                x.put("sub", String.format(getString(R.string.hsN4), helps[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT5);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS5));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] scores = makeAWArray(players, "score");
            cnt = 0;
            for (int i=0; i< (Math.min(scores.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (scores[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", scores[i].name);
                x.put("sub", String.format(getString(R.string.hsN5), scores[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT6);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS6));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] levels = makeAWArray(players, "bestlevel");
            cnt = 0;
            for (int i=0; i< (Math.min(levels.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (levels[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", levels[i].name);
                x.put("sub", String.format(getString(R.string.hsN6), levels[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT7);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS7));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] rounds = makeAWArray(players, "bestround");
            cnt = 0;
            for (int i=0; i< (Math.min(rounds.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (rounds[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", rounds[i].name);
                x.put("sub", String.format(getString(R.string.hsN7), rounds[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT8);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS8));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] perfects = makeAWArray(players, "perfect");
            cnt = 0;
            for (int i=0; i< (Math.min(perfects.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (perfects[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", perfects[i].name);
                x.put("sub", String.format(getString(R.string.hsN8), perfects[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            // Dumps the finished array to the debug log with three-space indentation, followed by
            // its entry count, headers included.
            Log.d("data", data.toString(3));
            Log.d("data", "cnt: " + data.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This call sits outside the try. If a JSONException stops the building part-way, the
        // entries added up to that point are still shown.
        mJSONAdapter.setData(data, 2);
    }


    @Override
    public void onClick(View v) {

        // Removes only this fragment from its parent manager; the host activity is left as it is.
        if (v.getId() == R.id.specialBtnOK) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(this);

            fragmentTransaction.commit();
        }
    }


    /**
     * Holder shared by all categories, with field meanings that depend on use. score is a count,
     * or the total answers in the ratio category. good is the number of right answers. aFloat is
     * either the right-answer ratio or a time.
     */
    static class Player
    {
        public String name;
        public int score;
        public int good;
        public float aFloat;
    }


    /**
     * Copies the name and the integer at sort_item from each player into a Player, using 0 when
     * the key is missing, then sorts by that count, highest first.
     */
    private Player[] makeAWArray(JSONArray players, String sort_item) {

        int p_cnt = players.length();
        Player[] rows = new Player[p_cnt];
        for (int i=0; i<p_cnt; ++i) {
            JSONObject o;
            try {
                o = players.getJSONObject(i);
                Player p = new Player();
                p.name = o.getString("name");
                p.score = o.optInt(sort_item, 0);
                rows[i] = p;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rows = sortArray(rows);

        return rows;
    }


    /**
     * Reads answers and goodanswers (0 when missing) into score and good, and stores their
     * quotient in aFloat; for example, 7 right of 10 gives 0.7. With no answers the ratio is set
     * to 0, so such players get 0 rather than a float NaN and sort last.
     */
    private Player[] makeRatioArray(JSONArray players) {

        int p_cnt = players.length();
        Player[] rows = new Player[p_cnt];
        for (int i=0; i<p_cnt; ++i) {
            JSONObject o;
            try {
                o = players.getJSONObject(i);
                Player p = new Player();
                p.name = o.getString("name");
                int answers = o.optInt("answers", 0);
                int right = o.optInt("goodanswers", 0);
                p.score = answers;
                p.good = right;
                if (answers > 0)
                    p.aFloat = (float) right / answers;
                else
                    p.aFloat = 0;
                rows[i] = p;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rows = sortRatioArray(rows);

        return rows;
    }


    /**
     * Reads the value at sort_item as a double, using 0 when it is missing, and narrows it to
     * float before sorting ascending.
     */
    private Player[] makeTimeArray(JSONArray players, String sort_item) {

        int p_cnt = players.length();
        Player[] rows = new Player[p_cnt];
        for (int i=0; i<p_cnt; ++i) {
            JSONObject o;
            try {
                o = players.getJSONObject(i);
                Player p = new Player();
                p.name = o.getString("name");
                double time = o.optDouble(sort_item, 0);
                p.aFloat = (float) time;
                rows[i] = p;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rows = sortTimeArrayUp(rows);

        return rows;
    }


    /**
     * Sorts in place by aFloat, highest first, and returns the same array. Arrays.sort on objects
     * is stable, so players with equal values keep the order Logger.readPlayers gave them.
     */
    private Player[] sortRatioArray(Player[] arr) {

        Arrays.sort(arr, new Comparator<Player>() {
            @Override
            public int compare(Player o1, Player o2) {
                if (o1.aFloat > o2.aFloat) {
                    return -1;
                } else if (o1.aFloat < o2.aFloat) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return arr;
    }


    /**
     * Same in-place, stable sort, but by score, highest first. Scores 2, 7, 7 become 7, 7, 2, with
     * the two 7s in their original order.
     */
    private Player[] sortArray(Player[] arr) {

        Arrays.sort(arr, new Comparator<Player>() {
            @Override
            public int compare(Player o1, Player o2) {
                if (o1.score > o2.score) {
                    return -1;
                } else if (o1.score < o2.score) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return arr;
    }


    /**
     * In-place stable sort by aFloat, lowest first; its comparator is the reverse of the one in
     * sortRatioArray.
     */
    private Player[] sortTimeArrayUp(Player[] arr) {

        Arrays.sort(arr, new Comparator<Player>() {
            @Override
            public int compare(Player o1, Player o2) {
                if (o1.aFloat > o2.aFloat) {
                    return 1;
                } else if (o1.aFloat < o2.aFloat) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return arr;
    }


}
