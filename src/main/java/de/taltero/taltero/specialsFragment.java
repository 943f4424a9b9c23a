/*
 * Shows a panel of extra options. Two buttons open statistics or high scores on top of the panel,
 * two pass order info and rating to the activity, and OK closes the panel. The rating button is
 * hidden for users that registerBoard reports as too young.
 */
package de.taltero.taltero;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class specialsFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cached on first use in onViewCreated or onClick.
     */
    private MainActivity caller;

    public static specialsFragment newInstance() {
        return new specialsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.special, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caller == null)
            caller = (MainActivity) getActivity();
        boolean tooYoung = registerBoard.isTooYoung(caller);

        view.findViewById(R.id.buttonStats).setOnClickListener(this);
        view.findViewById(R.id.buttonScore).setOnClickListener(this);
        view.findViewById(R.id.buttonOrder).setOnClickListener(this);
        Button buttonRate = view.findViewById(R.id.buttonRate);
        // INVISIBLE keeps the rate button's space in the layout, and the button gets no click
        // listener.
        if (tooYoung) {
            buttonRate.setVisibility(View.INVISIBLE);
        } else {
            buttonRate.setOnClickListener(this);
        }
        view.findViewById(R.id.specialBtnOK).setOnClickListener(this);
    }

    public void onClick(final View v) {
        if (caller == null)
            caller = (MainActivity) getActivity();
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction;
        switch (v.getId()) {
            // OK removes this fragment directly, without using the back stack.
            case R.id.specialBtnOK:
                transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commit();
                break;
            case R.id.buttonOrder:
                caller.showOrderInfo();
                break;
            case R.id.buttonRate:
                caller.launchMarket();
                break;
            case R.id.buttonStats:
                // Stats and scores are added over this panel in alertHolder rather than replacing
                // it, and put on the back stack, so Back closes them and returns to the panel.
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.add(R.id.alertHolder, specialsStatFragment.newInstance());
                transaction.addToBackStack("stat").commit();
                break;
            case R.id.buttonScore:
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.add(R.id.alertHolder, specialsScoresFragment.newInstance());
                transaction.addToBackStack("score").commit();
                break;
            default:
                break;
        }
    }
}
