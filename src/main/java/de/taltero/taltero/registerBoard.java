/*
 * Builds the board, code, party-start and age dialogs for MainActivity and keeps the age answer in
 * the app's shared preferences. showParty1 is the party entry: it shows a one-time note, then uses
 * the stored "board" flag to open either showChooseBoard or showPartyGo. showChooseBoard leads to
 * showRegisterBoard for code entry or to showNoBoard. Both of those end in showPartyGo when
 * gametyp is 4, and otherwise in hideRegisterAlertAndGo. showAgeScreen stores a birth year as
 * "ownerage", which isTooYoung later reads.
 */
package de.taltero.taltero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the board and age dialogs inside MainActivity's alertHolder layout. Each screen is
 * inflated straight into that holder, so later screens stack on earlier ones until removeAllViews
 * clears them.
 */
public class registerBoard {

    /* Frage, ob ein echtes Brett eingesetzt wird
     */

    public static void showChooseBoard(MainActivity act){

        View v;

        // Because the holder is passed as root to inflate, the new layout is attached to it and
        // the holder itself is returned as v. The findViewById calls below therefore search the
        // whole holder, including any screen inflated earlier.
        RelativeLayout dialog =act.findViewById(R.id.alertHolder);

        v = act.getLayoutInflater().inflate(R.layout.ask_board, dialog);

        ImageButton buttonRealBoard = v.findViewById(R.id.bRealBoard);
        buttonRealBoard.setOnClickListener(v1 -> showRegisterBoard(act));

        ImageButton buttonNoBoard = v.findViewById(R.id.bNoBoard);
        buttonNoBoard.setOnClickListener(v12 -> showNoBoard(act));
    }

    /*
    Abfrage des Codes, wenn ein echtes Brett eingesetzt wird
     */
    public static void showRegisterBoard(MainActivity act){

        View v;
        RelativeLayout dialog =act.findViewById(R.id.alertHolder);

        v = act.getLayoutInflater().inflate(R.layout.ask_board1, dialog);

        EditText editCode = v.findViewById(R.id.editCode);

        ImageButton buttonsetz = v.findViewById(R.id.bOKCode);
        // The OK button starts dimmed and disabled, so an empty code can't be submitted; the
        // TextWatcher below enables it once a character is typed.
        buttonsetz.setAlpha(0.5f);
        buttonsetz.setEnabled(false);

        /*
        Check die Eingabe
         */
        buttonsetz.setOnClickListener(v2 -> {

            String code = editCode.getText().toString();
            // Only this fixed code, compared ignoring case, is accepted. Any other input clears
            // the field and leaves the dialog open so the user can try again.
            if (code.equalsIgnoreCase("1601")) {
                // For game type 4 the board install is logged and the party start screen follows.
                // Every other type returns through hideRegisterAlertAndGo with true, whereas
                // showNoBoard passes false.
                if(act.gametyp==4){
                    act.logInstalled("board");
                    showPartyGo(act);
                }
                else {
                   act.hideRegisterAlertAndGo(true);
                }
            }
            else {
                editCode.setText("");
            }
        });

        ImageButton bCancel = v.findViewById(R.id.bCancel);
        // Cancel only empties the holder, closing this dialog together with anything stacked
        // beneath it.
        bCancel.setOnClickListener(v2 -> dialog.removeAllViews());
        Button bOrder = v.findViewById(R.id.bOrder);
        bOrder.setOnClickListener(v3 -> {
            act.showOrderInfo();
            dialog.removeAllViews();
        });
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                ImageButton buttonsetz = v.findViewById(R.id.bOKCode);
                // Alpha and enabled state use the same length test, so clearing the field dims the
                // button and disables it again.
                if (s.length() > 0) {
                    buttonsetz.setAlpha(1f);
                } else {
                    buttonsetz.setAlpha(0.5f);
                }
                buttonsetz.setEnabled(s.length() > 0 );
            }
        });
    }

/* Anzeigen, wenn kein echtes Brett eingesetzt wird
*/

public static void showNoBoard(MainActivity act){

    View v;

    RelativeLayout dialog =act.findViewById(R.id.alertHolder);

    // Game type 4 gets its own layout. Both layouts must contain bOKP and bOrder, which are looked
    // up below.
    if(act.gametyp == 4) {
        v = act.getLayoutInflater().inflate(R.layout.ask_boardparty0, dialog);
    }
    else {
        v = act.getLayoutInflater().inflate(R.layout.ask_board0, dialog);
    }

    ImageButton bOK = v.findViewById(R.id.bOKP);
    bOK.setOnClickListener(v12 -> {

        if(act.gametyp == 4){
            showPartyGo(act);
        }
        else {
            act.hideRegisterAlertAndGo(false);
        }
    });

    Button bOrder = v.findViewById(R.id.bOrder);
    bOrder.setOnClickListener(v13 -> {
        act.showOrderInfo();
        dialog.removeAllViews();
    });

}


/*

Spiel Party
Beim ersten Mal wird zuerst ein Hinweis angezeigt

 */


    public static void showParty1(MainActivity act){

        SharedPreferences prefs = act.getSharedPreferences(
                act.getString(R.string.prefs), Context.MODE_PRIVATE);
        // Once the note has been acknowledged, it is skipped. Without a stored board flag the
        // board question comes next; otherwise the party start screen.
        if(prefs.getBoolean("partyfirstshown", false)){
            if(!prefs.getBoolean("board", false) ){
                showChooseBoard(act);
            }
            else {
                showPartyGo(act);
            }
            return;
        }


        View v;
        RelativeLayout dialog =act.findViewById(R.id.alertHolder);

        v = act.getLayoutInflater().inflate(R.layout.party_test1, dialog);
        ImageButton bOK = v.findViewById(R.id.bOK);
        bOK.setOnClickListener(v1 -> {

            SharedPreferences prefs1 = act.getSharedPreferences(
                    act.getString(R.string.prefs), Context.MODE_PRIVATE);

            // The note is removed before the next screen is inflated into the same holder, so the
            // two don't stack.
            dialog.removeAllViews();
            if(!prefs1.getBoolean("board", false)  ){
                showChooseBoard(act);
            }
            else {

                // partyfirstshown is written only on this branch. commit writes synchronously, so
                // the flag is stored before showPartyGo runs.
                SharedPreferences.Editor editor = prefs1.edit();
                editor.putBoolean("partyfirstshown", true);
                editor.commit();
                showPartyGo(act);
            }
        });
    }

    /**
     * Last party screen. Play hands over to hidePartyAlertAndGo and Help to showPartyHelp; this
     * method clears nothing itself.
     */
    private static void showPartyGo(MainActivity act){

                View v;
                RelativeLayout dialog =act.findViewById(R.id.alertHolder);

                v = act.getLayoutInflater().inflate(R.layout.ask_boardpartygo, dialog);
                Button bStart = v.findViewById(R.id.bPlay);
                bStart.setOnClickListener(v2 -> {

                    act.hidePartyAlertAndGo();
                });

        Button bHelp = v.findViewById(R.id.bHelp);
        bHelp.setOnClickListener(v1 -> {
            act.showPartyHelp();
        });
    }

/*

Abfrage des Alters. Hier wird nur das Jahr erfragt.

 */

    public static  void showAgeScreen(MainActivity act){

    View v;

    RelativeLayout dialog =act.findViewById(R.id.alertHolder);

    v = act.getLayoutInflater().inflate(R.layout.ask_age, dialog);

    EditText edit = v.findViewById(R.id.editYear);

    ImageButton okbutton = v.findViewById(R.id.bAgeOK);
    // As in the code dialog, OK starts disabled; here it needs at least four characters, enforced
    // by the watcher below.
    okbutton.setAlpha(0.5f);
    okbutton.setEnabled(false);

    okbutton.setOnClickListener(v1 -> {

        String year = edit.getText().toString();
        int iY = 0;

        // Only the last four characters are parsed. For an input such as 01011990, the year 1990
        // is taken.
        if (year.length()>3) {
            iY = Integer.parseInt(year.substring(year.length() - 4, year.length()));
            Log.e("age", "" + iY);
        }
        // Jahre vor 1900 gelten als unbekannt

        if(iY<1900) {
            iY = 0;
        }
        SharedPreferences prefs = act.getSharedPreferences(
                act.getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // ownerage holds the year, or 0 when it is unknown. agedone records that the question was
        // answered either way.
        editor.putInt("ownerage", iY);
        editor.putBoolean("agedone", true);
        editor.commit();

        dialog.removeAllViews();
        act.FullScreencall();

        act.showFirstMessage();


    });



    edit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            ImageButton buttonsetz = v.findViewById(R.id.bAgeOK);
            // The four-character minimum matches the four-character slice the OK handler parses.
            if (s.length() > 3) {
                buttonsetz.setAlpha(1f);
            } else {
                buttonsetz.setAlpha(0.5f);
            }
            buttonsetz.setEnabled(s.length() > 3 );
        }
    });



    }

    /*
    Überprüft nur das Jahr der Eingabe. Für genauere Überprüfung wäre der reine Tag der Eingabe zu ermitteln
     */

    public static boolean isTooYoung(MainActivity act){
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatY = new SimpleDateFormat("yyyy", Locale.GERMAN);
        // The current year comes from the device clock.
        int jetzt = Integer.parseInt(formatY.format(date));
        SharedPreferences  settings = act.getSharedPreferences(act.getString(R.string.prefs),0);
        boolean tooyoung = false;
        int older = settings.getInt("ownerage",0);
        // Only years are compared. A stored year Y against a current year Y+16 gives 16 and
        // passes, even if the birthday is still to come.
        if((jetzt-older)<16){
            tooyoung = true;

        }
        // A stored 0 always counts as too young; 0 is both the default and the value for an
        // unknown year. Without this check, the difference test would let 0 pass.
        if(older==0){

            tooyoung = true;
        }

        return tooyoung;
    }

}
