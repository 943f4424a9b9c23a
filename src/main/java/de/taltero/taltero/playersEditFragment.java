/*
 * Form for adding or editing a player held in a JSONObject with name, age and gender keys. Every
 * change is written straight into that object: the text watcher stores the name, the gender
 * buttons store gender, and the plus and minus buttons store age, with a long press repeating the
 * age step on a timer. Cancel and OK go to the parent playersFragment, which can read the edited
 * object back through getDataBack. An empty object switches the title to the add text and seeds
 * defaults.
 */
package de.taltero.taltero;

import alt.android.myCountDownTimer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class playersEditFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Holds the same object passed to newInstance, so edits change the caller's object in place.
     */
    private JSONObject data;
    private playersFragment listener;
    private ImageButton okbtn;
    private TextView ageDisplay, genderdisplay;
    /**
     * Working copy of the age, kept between 7 and 99 by the plus and minus handlers and copied
     * into data on each change.
     */
    private int age;
    private String ageformat;
    private myCountDownTimer waitTimer;

    public playersEditFragment() {

    }

    public static playersEditFragment newInstance(JSONObject p,playersFragment parent) {
        playersEditFragment fragment = new playersEditFragment();
        fragment.data = p;
        fragment.listener = parent;
        return fragment;
    }
    public JSONObject getDataBack()
    {
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        return inflater.inflate(R.layout.player_edit,parent,false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        String title = getActivity().getResources().getString(R.string.pl_edittitle);
        if(data == null) data = new JSONObject();

        // An empty object means a new player: the title switches to the add text, and the defaults
        // age 26, empty name and gender 0 are stored.
        if(data.length() == 0) {
            title = getActivity().getResources().getString(R.string.pl_addtitle);
            try {
                data.put("age", 26);
                data.put("name", "");
                data.put("gender", 0);
            } catch (JSONException exg) {
                exg.printStackTrace();
            }
        }
        ageformat = getResources().getString(R.string.pl_ageformat);

        TextView tv = v.findViewById(R.id.textViewTitle);
        tv.setText(title);

        genderdisplay = v.findViewById(R.id.labelgenderdisplay);
        ageDisplay = v.findViewById(R.id.labelagedisplay);
        age = 26;
        int gender = 0;
        // If gender is absent, getInt throws before the age is read, so the fields keep 0 and 26.
        try {
            gender = data.getInt("gender");
            age = data.optInt("age",26);
        } catch (JSONException exg) {
            exg.printStackTrace();
        }
        ageDisplay.setText(String.format(ageformat,age));
        // Gender codes: 0 is female, 1 is male, and any other value is shown as divers.
        switch(gender) {
            case 0:
                genderdisplay.setText(v.getResources().getString(R.string.pl_genderfemale));
                break;
            case 1:
                genderdisplay.setText(v.getResources().getString(R.string.pl_gendermale));
                break;
            default:
                genderdisplay.setText(v.getResources().getString(R.string.pl_genderdivers));

        }

        EditText edittext = v.findViewById(R.id.editName);
        String name = data.optString("name","");
        edittext.setText(name);
        // Saves the name on each edit and disables OK, dimmed to half alpha, whenever the text is
        // empty; setText ran before this watcher was attached, so it fires only on user edits.
        edittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(android.text.Editable s) {
                try {
                    data.put("name", s.toString());
                } catch (JSONException exg) {
                    exg.printStackTrace();
                }
               if(s.length()>0) okbtn.setAlpha(1f);
               else okbtn.setAlpha(0.5f);
               okbtn.setEnabled(s.length() > 0);


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        ImageButton ib1 = v.findViewById(R.id.editBtnCancel);
        ib1.setOnClickListener(listener);

        ImageButton ib2 = v.findViewById(R.id.editBtnOK);
        ib2.setOnClickListener(listener);
        okbtn = ib2;

        // Applies the watcher's rule once to the initial name, since the watcher did not see it.
        if(name.length() == 0) {
            okbtn.setEnabled(false);
            okbtn.setAlpha(0.5f);
        }

        ImageButton ib3 = v.findViewById(R.id.editBtnDivers);
        ib3.setOnClickListener(this);

        ImageButton ib4 = v.findViewById(R.id.editBtnMale);
        ib4.setOnClickListener(this);

        ImageButton ib5 = v.findViewById(R.id.editBtnFemale);
        ib5.setOnClickListener(this);

        ImageButton ib6 = v.findViewById(R.id.editBtnPlus);
        ib6.setOnClickListener(this);
        ib6.setOnLongClickListener(this);


        ImageButton ib7 = v.findViewById(R.id.editBtnMinus);
        ib7.setOnClickListener(this);
        ib7.setOnLongClickListener(this);
    }
    /**
     * Returning true consumes the long press, so the plain click handler does not also run on
     * release.
     */
    public boolean onLongClick(View v) {
        int id = v.getId();
        final View vi = v;

        // keep changing the age while the button stays pressed
        switch(id) {
            case R.id.editBtnPlus:
                // Ticks every 150 ms for up to 15 s, at most about 100 steps, and changes the age
                // only while the button is still pressed; after release the remaining ticks do
                // nothing.
                waitTimer = new myCountDownTimer(15000,150){
                    public void onTick(long millisUntilFinished) {
                        if(vi.isPressed())
                        {
                           age = Math.min(age+1,99);
                           ageDisplay.setText(String.format(ageformat,age));
                            try {
                                data.put("age",age);
                            } catch (JSONException exg) {
                                exg.printStackTrace();
                            }
                        }

                    }

                    public void onFinish() {

                    }
                }.start();

                break;
            case R.id.editBtnMinus:
                waitTimer = new myCountDownTimer(15000,150){
                    public void onTick(long millisUntilFinished) {
                        if(vi.isPressed())
                        {
                            // Lower bound 7: starting from 10, three pressed ticks reach 7 and
                            // later ticks leave it there.
                            age = Math.max(age-1,7);
                            ageDisplay.setText(String.format(ageformat,age));
                            try {
                                data.put("age",age);
                            } catch (JSONException exg) {
                                exg.printStackTrace();
                            }

                        }

                    }

                    public void onFinish() {

                    }
                }.start();

                break;
        }
    return true;


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts from the stored gender so plus and minus presses keep it; every click rewrites
        // both gender and age into data.
        int newgender = data.optInt("gender", 0);

        switch(id) {
            case R.id.editBtnFemale:
                genderdisplay.setText(v.getResources().getString(R.string.pl_genderfemale));
                newgender = 0;
                break;
            case R.id.editBtnMale:
                genderdisplay.setText(v.getResources().getString(R.string.pl_gendermale));
                newgender = 1;
                break;
            case R.id.editBtnDivers:
                genderdisplay.setText(v.getResources().getString(R.string.pl_genderdivers));
                newgender = 2;
                break;
            case R.id.editBtnPlus:
                age = Math.min(age+1,99);
                ageDisplay.setText(String.format(ageformat,age));
                break;

            case R.id.editBtnMinus:
                age = Math.max(age-1,7);
                ageDisplay.setText(String.format(ageformat,age));
                break;
        }
        try {
            data.put("gender",newgender);
            data.put("age",age);
        } catch (JSONException exg) {
            exg.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // listener is set only by newInstance, so a fragment built through the empty constructor
        // removes itself instead of staying with buttons that have no handler.
        if(listener == null)
        {
            endFragment();
            Log.e("killed","editfragment");
        }
    }
    /**
     * Removal goes through the parent fragment manager and is committed right away.
     */
    public void endFragment(){
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft  = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

}
