/*
 * Settings screen that loads on/off options and a three-way game frequency from the app's shared
 * preferences into checkboxes and radio buttons in onStart, then writes them back when OK is
 * pressed. Keys and checkbox ids are paired by position in two parallel arrays. Fragment arguments
 * say whether the screen was opened from a pause, which locks four options, and whether the view
 * is shown turned by 180 degrees. Cancel and OK both remove the fragment through the parent
 * fragment manager; only OK saves.
 */
package de.taltero.taltero;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class settingsFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PAUSE = "frompause";
    private static final String ARG_ROT = "dorotate";

    private View myView;
    private Boolean fromPause;
    private Boolean dorotate;

    /* Spielefrequenz ehemals nur Ja Nein */
    private static final String oldgameskey = "dogamesmode";
    /**
     * Holds the frequency as an int from 0 to 2, the index of the checked radio button.
     */
    private static final String gameskey = "dogamesfrequency";
    private static final String extratimekey = "extratimemode";

    /**
     * Must match cbids entry for entry in order and length, since both arrays are walked with the
     * same index.
     */
    private static final String [] keys ={
            "dicemode", "twodicemode", "speakmode","cupfightmode","jokersmode",
            "oneagainstmode","paintmode", "quickcupmode", "extratimemode", "threeroundsendmode", "nogerman",
            "mirror","starter", "rotate", "nosport"
    };

    private static final int [] cbids ={
            R.id.checkDice, R.id.checkTwoDice, R.id.checkSpeak,R.id.checkCupFight,
            R.id.checkJokers, R.id.checkOne, R.id.checkPaint, R.id.checkQuickCup,
            R.id.checkExtratime, R.id.checkThreeRoundsEnd, R.id.checkNoGerman,
            R.id.checkMirror,R.id.checkStarter, R.id.checkRotate, R.id.checkSport
    };

    /**
     * A button's position in this array is the value stored under gameskey.
     */
    private static final int [] rbids={
            R.id.radioButton0,R.id.radioButton1,R.id.radioButton2
    };


    /**
     * The flags are also stored in the arguments bundle, because a fragment rebuilt by the system
     * keeps its arguments but not its fields.
     */
    public static settingsFragment newInstance (Boolean pause,  Boolean rot) {

        settingsFragment settingsFragment = new settingsFragment();
        settingsFragment.fromPause = pause;
        settingsFragment.dorotate = rot;

        Bundle args = new Bundle();
        args.putBoolean(ARG_PAUSE, pause);
        args.putBoolean(ARG_ROT, rot);
        settingsFragment.setArguments(args);

        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        // The fields are read back from the arguments so a rebuilt fragment gets the same flags.
        this.dorotate = args.getBoolean(ARG_ROT);
        this.fromPause = args.getBoolean(ARG_PAUSE);
        this.myView = view;

        if(this.dorotate) {
            // Duration 0 applies the 180-degree turn at once, showing the screen upside down.
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0f, 180f);
            anim.setDuration(0);
            anim.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.prefs), Context.MODE_PRIVATE);

        /*
        Die Spielfrequenz hat drei Angaben.
        Fehlt sie, wird oldgameskey = dogamesmode ausgewertet
         */

        int i = 1;
        // When the new key is missing, the old boolean is mapped: true or absent gives 1, false
        // gives 0. Otherwise the stored int is used.
        if(!prefs.contains(gameskey)){
            if(prefs.getBoolean(oldgameskey, true)){i = 1;}
            else {i=0;}
        }
        else {
            i = prefs.getInt(gameskey,1);
        }

        for(int j=0 ; j<rbids.length;j++) {
            RadioButton rb = myView.findViewById(rbids[j]);
            // Exactly one button is checked when i is 0, 1 or 2; any other stored value leaves all
            // three unchecked.
            rb.setChecked(i==j);
        }

        for(int j=0 ; j<keys.length;j++){

            CheckBox cb = myView.findViewById(cbids[j]);

            // These four options default to off when never saved; every other option defaults to
            // on.
            switch(cbids[j]){
                case R.id.checkExtratime:
                case R.id.checkMirror:
                case R.id.checkNoGerman:
                case R.id.checkSport:
                    cb.setChecked(prefs.getBoolean(keys[j], false));
                    break;
                default:
                    cb.setChecked(prefs.getBoolean(keys[j], true));
                    break;
            }
        }

        CheckBox cb1 = myView.findViewById(R.id.checkDice);
        cb1.setOnClickListener(this);

        CheckBox cb2 = myView.findViewById(R.id.checkTwoDice);

        // With single dice on, the two-dice option is locked. onClick keeps this in step when the
        // dice box is toggled.
        if(cb1.isChecked()){
            cb2.setEnabled(false);
            cb2.setAlpha(0.5f);
        }


        // From a pause, quick cup, jokers, three-rounds-end and starter are locked. OK still
        // writes their shown values.
        if(fromPause){
            CheckBox cb11 = myView.findViewById(R.id.checkQuickCup);
            cb11.setEnabled(false);
            cb11.setAlpha(0.5f);
            CheckBox cb22 = myView.findViewById(R.id.checkJokers);
            cb22.setEnabled(false);
            cb22.setAlpha(0.5f);
            CheckBox cb3 = myView.findViewById(R.id.checkThreeRoundsEnd);
            cb3.setEnabled(false);
            cb3.setAlpha(0.5f);
            CheckBox cb4 = myView.findViewById(R.id.checkStarter);
            cb4.setEnabled(false);
            cb4.setAlpha(0.5f);

        }
        ImageButton bCancel = myView.findViewById(R.id.setBtnCancel);
        bCancel.setOnClickListener(this );
        ImageButton bOK = myView.findViewById(R.id.setBtnOK);
        bOK.setOnClickListener(this );
    }

    @Override
    public void onClick(View v) {

        FragmentTransaction transaction =  null;

        switch(v.getId()){
            case R.id.setBtnCancel:
                transaction = getParentFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                break;
            case R.id.setBtnOK:
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        getString(R.string.prefs), Context.MODE_PRIVATE).edit();
                // Every checkbox is written, including disabled ones, with the state it currently
                // shows.
                for(int j=0 ; j<keys.length;j++){
                    CheckBox cb = myView.findViewById(cbids[j]);
                     editor.putBoolean(keys[j], cb.isChecked());
                }

                 // If no radio button is checked, gameskey keeps its old value.
                 for(int j=0 ; j<rbids.length;j++) {
                        RadioButton rb = myView.findViewById(rbids[j]);
                    if(rb.isChecked()){
                        editor.putInt(gameskey,j);
                    }
                }

                // commit writes synchronously, so the values are stored before the fragment is
                // removed.
                editor.commit();

                transaction = getParentFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();

                break;
            case R.id.checkDice:

                CheckBox cb = myView.findViewById(R.id.checkDice);
                CheckBox cb2 = myView.findViewById(R.id.checkTwoDice);
                // Enabled state and alpha follow the dice box, the same rule onStart applies on
                // load.
                cb2.setEnabled(!cb.isChecked());
                if(cb.isChecked()){
                    cb2.setAlpha(0.5f);
                }
                else {
                    cb2.setAlpha(1f);
                }

            break;
            default:
                break;
        }

    }
}
