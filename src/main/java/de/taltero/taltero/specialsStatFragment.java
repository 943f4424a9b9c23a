/*
 * Shows a statistics list together with the app version, which goes into a text view. initData
 * builds a JSON array for JSONAdapterStats from counts read through Logger. Each of three sections
 * is a header object parsed from a string resource, followed by rows that each hold one "data"
 * text: a label string plus a value. The OK button removes the fragment through the parent
 * fragment manager.
 */
package de.taltero.taltero;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class specialsStatFragment extends Fragment implements View.OnClickListener {

    private MainActivity caller;

    private ListView listview;
    private JSONAdapterStats mJSONAdapter;

    public static specialsStatFragment newInstance() {
        return new specialsStatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.stats, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (caller == null)
            caller = (MainActivity) getActivity();

        ImageButton ok = view.findViewById(R.id.specialBtnOK);
        ok.setOnClickListener(this);

        // Any failure while reading the package version is printed, and the text view keeps
        // whatever the layout set.
        TextView v = view.findViewById(R.id.textViewVersion);
        try {
            String versionName = caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionName;
            v.setText(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listview = view.findViewById(R.id.statsList);
        mJSONAdapter = new JSONAdapterStats(caller, caller.getLayoutInflater());
        listview.setAdapter(mJSONAdapter);

        initData();
    }

    private void initData() {

        // The three header strings are parsed as JSON object text, so statQS, statQT and statQA
        // must each hold a valid JSON object. Otherwise the JSONException ends the building, and
        // only the entries added before it reach the adapter.
        JSONArray data = new JSONArray();

        String head_questions = getString(R.string.statQS);
        String head_total = getString(R.string.statQT);
        String head_answers = getString(R.string.statQA);

        JSONObject quest;
        try {

            quest = new JSONObject(head_questions);
            data.put( quest );
            String text = getString(R.string.statQS1) + " " + Logger.getSubmittedQuestions(caller);
            quest = new JSONObject();
            quest.put("data", text);
            data.put( quest );
            text = getString(R.string.statQS2) + " " + Logger.getConfirmedQuestions(caller);
            quest = new JSONObject();
            quest.put("data", text);
            data.put( quest );

            quest = new JSONObject(head_total);
            data.put( quest );
            text = getString(R.string.statQT1) + " " + Logger.getNumberOfQuestions(caller);
            quest = new JSONObject();
            quest.put("data", text);
            data.put( quest );
            text = getString(R.string.statQT2) + " " + Logger.getDateOfQuestions(caller);
            quest = new JSONObject();
            quest.put("data", text);
            data.put( quest );

            quest = new JSONObject(head_answers);
            data.put( quest );
            long n_total = Logger.getAnsweredQuestions(caller);
            long n_good = Logger.getRightAnsweredQuestions(caller);
            int perc = 0;
            if (n_total > 0) {
                // The division is done in float and then truncated: 7 right of 9 gives 77.7… and
                // then 77%. With no answers, the guard leaves 0% instead of a NaN or infinite
                // result.
                perc = (int)((float)n_good / n_total * 100);
            }
            text = getString(R.string.statQA1) + " " + n_total;
            quest = new JSONObject();
            quest.put("data", text);
            data.put( quest );
            text = getString(R.string.statQA2) + " " + n_good + " (" + perc + "%)";
            quest = new JSONObject();
            quest.put("data", text);
            data.put( quest );

            Log.d("data", data.toString(3));
            Log.d("data", "cnt: " + data.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setData is called after the try, so the list is filled even when building stopped early.
        mJSONAdapter.setData(data);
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
}
