/*
 * Confirmation screen for removing a player: it shows the player's name between the q1 and q2
 * strings, along with an oval name image. Both the cancel and the OK button get the parent
 * playersFragment as their click listener, so the parent decides what each press does.
 */
package de.taltero.taltero;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class playersDeleteFragment extends Fragment {

    private JSONObject data;
    private playersFragment listener;

    public playersDeleteFragment() {

    }

    /**
     * data and listener are set only here, not through fragment arguments, so an instance made
     * with the empty constructor has neither.
     */
    public static playersDeleteFragment newInstance(JSONObject p,playersFragment parent) {
        playersDeleteFragment fragment = new playersDeleteFragment();
        fragment.data = p;
        fragment.listener = parent;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        return inflater.inflate(R.layout.player_delete,parent,false);
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A missing name shows as an empty string between the quote strings and in the oval image.
        String name = data.optString("name","");

        TextView tv = v.findViewById(R.id.textviewPlayerName);
        String anf = getString(R.string.q1);
        String ende = getString(R.string.q2);
        tv.setText(getString(R.string.player)+": "+anf+name+ende);

        Activity a = getActivity();
        int white = a.getResources().getColor(R.color.WHITE);
        int black = a.getResources().getColor(R.color.BLACK);
        ImageView iv = v.findViewById(R.id.imagePlayerDelete);
        iv.setImageBitmap(BitmapCategory.ovalBitmapWithName(name,200f,200f,white,black,a));

        ImageButton ib = v.findViewById(R.id.deleteBtnCancel);
        ib.setOnClickListener(listener);
        ImageButton ib1 = v.findViewById(R.id.deleteBtnOK);
        ib1.setOnClickListener(listener);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

}
