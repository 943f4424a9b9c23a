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

/**
 * Screen of leaderboards built from the stored players. Each board is a header row with title, sub
 * and logo, followed by up to ten ranked player rows with name, sub and icon.
 */
public class specialsScoresFragment extends Fragment implements View.OnClickListener {

    private MainActivity caller;

    private ListView listview;
    private JSONAdapter mJSONAdapter;

    public static specialsScoresFragment newInstance() {
        specialsScoresFragment fragment = new specialsScoresFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.scores, container, false);

        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (caller == null)
            caller = (MainActivity) getActivity();

        ImageButton ok = view.findViewById(R.id.specialBtnOK);
        ok.setOnClickListener(this);

        listview = view.findViewById(R.id.statsList);
        // The adapter is built from the host activity, so caller must be set above before this
        // line runs.
        mJSONAdapter = new JSONAdapter(caller, caller.getLayoutInflater());
        listview.setAdapter(mJSONAdapter);

        initData();
    }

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

            // Players come back sorted by this key, highest first. Players without the key count
            // as 0.
            Player[] obby = makeAWArray(players, "taltero");
            int cnt = 0;
            // Only the first ten sorted players are examined. Because zero scores sort to the end,
            // skipping them only drops trailing rows.
            for (int i=0; i< (Math.min(obby.length, 10)); i++) {
                JSONObject x = new JSONObject();
                // cnt is the rank shown as the row icon. It only advances for rows that are
                // actually shown, so ranks stay 1, 2, 3… without gaps.
                if (obby[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obby[i].name);
                // A count of exactly 1 uses the singular string; every other count uses the plural
                // one.
                if (obby[i].score == 1)
                    x.put("sub", String.format(getString(R.string.hsN1), obby[i].score));
                else
                    x.put("sub", String.format(getString(R.string.hsNx), obby[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT9);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS9));
            quest.put("logo", "logo_party.png");
            data.put( quest );

            Player[] obbz = makeAWArray(players, "partywon");
            cnt = 0;
            for (int i=0; i< (Math.min(obbz.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (obbz[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbz[i].name);
                if (obbz[i].score == 1)
                    x.put("sub", String.format(getString(R.string.hsN9), obbz[i].score));
                else
                    x.put("sub", String.format(getString(R.string.hsN9x), obbz[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT2);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS2));
            quest.put("logo", "logo_both.png");
            data.put( quest );

            // For this board, score holds the total answers, good holds the right answers and
            // aFloat holds their ratio.
            Player[] obbx = makeRatioArray(players);
            cnt = 0;
            for (int i=0; i< ( Math.min(obbx.length, 10) ); i++) {
                JSONObject x = new JSONObject();
                // The percentage is truncated, not rounded. For example, 2 of 3 gives 0.666… and
                // shows as 66. A player below 1% is skipped like a zero score.
                int perc = (int) (100 * obbx[i].aFloat);
                int sC = obbx[i].good;
                int total = obbx[i].score;

                if (perc > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbx[i].name);
                x.put("sub", String.format(getString(R.string.hsN2), perc, sC, total));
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

            Player[] obbb = makeAWArray(players, "helpinghand");
            cnt = 0;
            for (int i=0; i< (Math.min(obbb.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (obbb[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbb[i].name);
                x.put("sub", String.format(getString(R.string.hsN4), obbb[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT5);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS5));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] obbc = makeAWArray(players, "score");
            cnt = 0;
            for (int i=0; i< (Math.min(obbc.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (obbc[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbc[i].name);
                x.put("sub", String.format(getString(R.string.hsN5), obbc[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT6);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS6));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] obbd = makeAWArray(players, "bestlevel");
            cnt = 0;
            for (int i=0; i< (Math.min(obbd.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (obbd[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbd[i].name);
                x.put("sub", String.format(getString(R.string.hsN6), obbd[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT7);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS7));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] obbe = makeAWArray(players, "bestround");
            cnt = 0;
            for (int i=0; i< (Math.min(obbe.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (obbe[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbe[i].name);
                x.put("sub", String.format(getString(R.string.hsN7), obbe[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            title = getString(R.string.hsT8);
            quest = new JSONObject();
            quest.put("title", title);
            quest.put("sub", getString(R.string.hsS8));
            quest.put("logo", "logo_online.png");
            data.put( quest );

            Player[] obbf = makeAWArray(players, "perfect");
            cnt = 0;
            for (int i=0; i< (Math.min(obbf.length, 10)); i++) {
                JSONObject x = new JSONObject();
                if (obbf[i].score > 0)
                    cnt++;
                else
                    continue;
                x.put("name", obbf[i].name);
                x.put("sub", String.format(getString(R.string.hsN8), obbf[i].score));
                x.put("icon", String.valueOf(cnt));
                data.put(x);
            }

            Log.d("data", data.toString(3));
            Log.d("data", "cnt: " + data.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJSONAdapter.setData(data, 2);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.specialBtnOK) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(this);

            fragmentTransaction.commit();
        }
    }


    /**
     * One row of a leaderboard. The meaning of the fields depends on the board: score is a count
     * or an answer total, and aFloat is either a ratio or seconds.
     */
    static class Player
    {
        public String name;
        public int score;
        public int good;
        public float aFloat;
    }


    /**
     * Reads the name and the integer under sort_item for every player, then orders them by that
     * value, highest first.
     */
    private Player[] makeAWArray(JSONArray players, String sort_item) {

        int p_cnt = players.length();
        Player[] obby = new Player[p_cnt];
        for (int i=0; i<p_cnt; ++i) {
            JSONObject o;
            try {
                o = players.getJSONObject(i);
                Player p = new Player();
                p.name = o.getString("name");
                p.score = o.optInt(sort_item, 0);
                obby[i] = p;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        obby = sortArray(obby);

        return obby;
    }


    /**
     * Ratio of right answers to all answers. With no answers the ratio is 0 rather than a division
     * by zero.
     */
    private Player[] makeRatioArray(JSONArray players) {

        int p_cnt = players.length();
        Player[] obby = new Player[p_cnt];
        for (int i=0; i<p_cnt; ++i) {
            JSONObject o;
            try {
                o = players.getJSONObject(i);
                Player p = new Player();
                p.name = o.getString("name");
                int oo = o.optInt("answers", 0);
                int rr = o.optInt("goodanswers", 0);
                p.score = oo;
                p.good = rr;
                if (oo > 0)
                    p.aFloat = (float) rr / (float)oo;
                else
                    p.aFloat = 0;
                obby[i] = p;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        obby = sortRatioArray(obby);

        return obby;
    }


    /**
     * Reads sort_item as seconds and orders the players ascending.
     */
    private Player[] makeTimeArray(JSONArray players, String sort_item) {

        int p_cnt = players.length();
        Player[] obby = new Player[p_cnt];
        for (int i=0; i<p_cnt; ++i) {
            JSONObject o;
            try {
                o = players.getJSONObject(i);
                Player p = new Player();
                p.name = o.getString("name");
                double time = o.optDouble(sort_item, 0);
                p.aFloat = (float) time;
                obby[i] = p;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        obby = sortTimeArrayUp(obby);

        return obby;
    }


    /**
     * Orders by ratio, highest first. Arrays.sort on objects is stable, so ties keep the order
     * read from the stored players.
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
     * Orders by score, highest first. Ties keep their stored order because the sort is stable.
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
     * Orders by aFloat, lowest first. Used for times, where less is better.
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
