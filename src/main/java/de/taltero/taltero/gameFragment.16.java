package de.taltero.taltero;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;

public class gameFragment extends Fragment implements OnClickListener{
	
	private ArrayList<String> buzzerAnswers;

	/** calling activity */
	private MainActivity caller;
	
	/** width of the display */
	private int width;
	/** height of the display */
	private int height;
	
	/** scaling factor according to the density of the display */
	private float scale;

	/**
	 * Holds 103 for the cup hunt, 98 for the buzzer battle and 97 for the attack. Any other value
	 * skips question setup.
	 */
	private long partyTyp; 
	private boolean cardGameOnly, cardBuzzerOnly, cardTeamOnly;
	private String otherPromt;

	public RelativeLayout rlview;

	public game aGame;
	/**
	 * Indexed by category number, not by grid position.
	 */
	final int[] catcolors;
	
	/**
	 * create or recreate the screen that shows the 9 categories and the mission buttons
	 * enlarge the field for the chosen category
	 */
	public void drawCatScreen() {
		System.gc();	//run garbage cleaner prior to displaying next screen
		// Maps grid position to category number. The centre position 4 holds category 11, and
		// catcolors is indexed by these numbers, so it needs at least 12 entries.
		final int[] board = {2,3,4,5,11,7,8,9,6};
		
		float xgrid = width/16f;
		float ygrid = height/12f; 
		
		// set booleans that indicate whether the player is limited to some games
		cardBuzzerOnly = false;
		cardGameOnly = false;
		cardTeamOnly = false;
		// reset prompt for other player
		otherPromt = "";
		// save the game
		Logger.writeSavedGame(caller, aGame, "party");
		
		// draw the 9 category cards, a click enlarges the chosen one
		for (int i=0; i < 9; i++) {
			final int boardpos = i;
			int catnr = board[i];
			    
		    final ImageButton ibt = new ImageButton(caller);
		    ibt.setScaleType(ScaleType.FIT_XY);
		    setFieldVisuallyEnabled(ibt, catnr, false );
		    // Every later lookup finds a card by the tag 1000+position, so these tags must stay
		    // unique in rlview.
		    ibt.setTag(1000+i);
		    // place card on the right place
		    int buttonsize = (int) (170 * scale);
		    // Positions 0..8 form a 3x3 grid, row by row, and the shift runs -3, 0 or 3 grid
		    // steps. Both axes step by ygrid, so spacing stays even on wide screens. With width
		    // 1600, height 1200 and scale 1, card 0 gets left 800-300-85=415 and top 300-85=215,
		    // and card 4 gets 715 and 515.
		    int xshift = (i % 3 - 1) * 3;
		    int yshift = (i / 3 - 1) * 3;
		    LayoutParams rllp = new RelativeLayout.LayoutParams(buttonsize, buttonsize);
		    rllp.leftMargin = (int) (xgrid*8 + xshift*ygrid) - buttonsize / 2;
		    rllp.topMargin = (int) (ygrid*(yshift+6)) - buttonsize / 2;
		    rlview.addView(ibt, rllp);
		    
		    //zoom to the category after click on card
		    ibt.setOnClickListener(new OnClickListener() {
		    	public void onClick(final View view) {
		    		final int catIndex = board[boardpos];
		    		
		    		//read which category was clicked
		    		speakCatName(catIndex);
		    		//enlarge category clicked
		    		view.setOnClickListener(null);
		    		view.setEnabled(false);
		    		// The new tag drops the zoomed card from the 1000+position lookups.
		    		view.setTag("ttt");
		    		//hide all other categories
		    		for (int i=0; i<9; i++) {
		    			if (i != boardpos) {
		    				// Other cards fade out in 100 ms and stop taking clicks, so only the
		    				// zoomed card stays active.
		    				View othercat = (View) rlview.findViewWithTag(1000+i);
		    				othercat.animate().alpha(0).setDuration(100).start();
		    				othercat.setOnClickListener(null);
		    				othercat.setEnabled(false);
		    			}
		    		}

		            view.setBackgroundColor(caller.getResources().getColor(catcolors[catIndex]));
		            view.setAlpha(1);
		            view.bringToFront();
		            
		            //prepare animations
		            float catsize = 200* scale;
		            
					// The card fades to alpha 0 while it moves and zooms. The alpha of 1 set above
					// is only the starting value.
					ObjectAnimator animHidden = ObjectAnimator.ofFloat(view, "alpha", 0f);
					ObjectAnimator animLeft = ObjectAnimator.ofFloat(view, "x", width/2f - catsize/2);
					ObjectAnimator animTop = ObjectAnimator.ofFloat(view, "y", height/2f - catsize/2);
					// 2.3529413 is 400/170, so the 170*scale card grows to 400*scale, twice
					// catsize. Change it together with the 170 card size and catsize.
					ObjectAnimator animZoomX = ObjectAnimator.ofFloat(view, "scaleX", 2.3529413f);
					ObjectAnimator animZoomY = ObjectAnimator.ofFloat(view, "scaleY", 2.3529413f);

					// all animations run 600 ms longer than the default duration
		            long animationlenght = animHidden.getDuration() +600;
		            animHidden.setDuration(animationlenght).start();
					animLeft.setDuration(animationlenght).start();
					animTop.setDuration(animationlenght).start();
					animZoomX.setDuration(animationlenght).start();
					animZoomY.setDuration(animationlenght).start();
				
					//when the zoom is over, set the center category
					animZoomX.addListener(new AnimatorListener() {
						public void onAnimationStart(Animator arg0) {
						}
						public void onAnimationRepeat(Animator arg0) {
						}
						public void onAnimationEnd(Animator arg0) {
				    		setCenterCat();
						}
						public void onAnimationCancel(Animator arg0) {
						}
					});

					// partyTyp is set only by the three mission buttons and is never reset here. A
					// card tapped before any mission is chosen, or with another value, fetches no
					// question.
					if (partyTyp == 103L){
						Log.e("num cups", ""+aGame.players[aGame.currentPlayer].numcups);
						// Each counter is capped at its dot total: 3 games, 2 battles and 1
						// attack. These match the first argument of bitmapWithDots.
						aGame.players[aGame.currentPlayer].gamesStarted = Math.min(3 ,aGame.players[aGame.currentPlayer].gamesStarted+1 );
						if (aGame.allOtherPlayersHaveCupForCat(catIndex) || aGame.anyPlayerHasSevenOrMoreCups()){
							aGame.getQuestionForCat(catIndex, false, false,true,100);
						}else{
							aGame.getQuestionForCat(catIndex, false, false,true,200);
						}
						// The cup hunt runs with buzzerMode 0, and battle and attack use 2.
						aGame.buzzerMode = 0;
					}
					
					if (partyTyp == 98L){
						aGame.players[aGame.currentPlayer].buzzersStarted = Math.min(2 ,aGame.players[aGame.currentPlayer].buzzersStarted+1 );
						aGame.prepareCardsBuzzer(catIndex);
						aGame.getQuestionForCat(catIndex, true, false,true,300);
						aGame.buzzerMode = 2;
					}
					
					if (partyTyp == 97L){
						aGame.players[aGame.currentPlayer].attacksStarted = Math.min(1 ,aGame.players[aGame.currentPlayer].attacksStarted+1 );
						aGame.prepareAttackBuzzer(catIndex);
						aGame.getQuestionForCat(catIndex, true, false,true,300);
						aGame.buzzerMode = 2;
					}
					
		    	}
		    });
		    
		}
		    
		//draw the three game-type start buttons on the right side
		//top button for the cup hunt (game)
		final int buttonSizeI = (int) (170* scale);
		final ImageButton btGame = new ImageButton(caller);
		btGame.setScaleType(ScaleType.FIT_CENTER);
		try {
			// If the background image runs out of memory, a translucent colour is used instead. A
			// failed label bitmap leaves the button without an image.
			btGame.setBackgroundResource(R.drawable.logo_bg);
		} catch (OutOfMemoryError e) {
			btGame.setBackgroundColor(caller.getResources().getColor(R.color.BLACK_A33));
		}
		try {
			int borderClr = getResources().getColor(R.color.player1);
			btGame.setImageBitmap(BitmapCategory.ovalBitmapWithLongestName("Angriff", "Game", buttonSizeI, buttonSizeI, Color.WHITE, borderClr, caller));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		//hint about remaining games and completed games
		final ImageView dotsGame = new ImageView(caller);
		dotsGame.setImageBitmap(BitmapCategory.bitmapWithDots(3, aGame.players[aGame.currentPlayer].gamesStarted,  buttonSizeI));
		Log.e("games started", ""+aGame.players[aGame.currentPlayer].gamesStarted);
	    LayoutParams rllpb = new RelativeLayout.LayoutParams(buttonSizeI, buttonSizeI);
	    rllpb.leftMargin = (int) (width - buttonSizeI*1.5);
	    rllpb.topMargin = (int) (ygrid*3 - buttonSizeI*0.5);
	    
	    rlview.addView(btGame, rllpb);
	    // The dots view reuses the button's layout params, so it covers the button exactly. It is
	    // added second, which draws it on top.
	    rlview.addView(dotsGame,rllpb);
	    
	    //textview about starting a cup hunt
		final TextView huntText = new TextView(caller);
		huntText.setBackgroundColor(Color.TRANSPARENT);
		String txt = getString(R.string.mission);
		float fts = 28*scale ;
		huntText.setTextColor(Color.WHITE);
		huntText.setBackgroundColor(Color.TRANSPARENT);
		huntText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fts);
		huntText.setGravity(Gravity.CENTER);
		// The font is loaded from assets on each redraw and reused for huntOffer.
		Typeface roboto = Typeface.createFromAsset(caller.getAssets(),"fonts/Roboto-Bold.ttf");
		huntText.setTypeface(roboto);
		huntText.setText(txt);

		RelativeLayout.LayoutParams ttParams = new RelativeLayout.LayoutParams(buttonSizeI, ViewGroup.LayoutParams.WRAP_CONTENT);
	    ttParams.leftMargin = (int) (width - buttonSizeI*1.5);
	    ttParams.topMargin = (int) (ygrid*2 - buttonSizeI*0.5);
	    rlview.addView(huntText,ttParams);
	    
	    //bottom hint about the missions
	    final TextView huntOffer = new TextView(caller); 
	    huntOffer.setBackgroundColor(Color.TRANSPARENT);
		float hts = 28*scale ;
		huntOffer.setTextColor(Color.WHITE);
		huntOffer.setBackgroundColor(Color.TRANSPARENT);
		huntOffer.setTextSize(TypedValue.COMPLEX_UNIT_PX, hts);
		huntOffer.setGravity(Gravity.CENTER);
		huntOffer.setTypeface(roboto);
		if (aGame.isTeamPlayer(aGame.currentPlayer)){
			huntOffer.setText(R.string.mission_hint_nomission_team);
		} else {
			huntOffer.setText(R.string.mission_hint_nomission);
		}
		// The bottom padding equals the text size, which keeps the hint off the screen edge.
		huntOffer.setPadding(0, 0, 0, (int)hts);
		LayoutParams params = new RelativeLayout.LayoutParams(width , LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlview.addView(huntOffer,params);
		
		//middle button for the buzzer battle
		final ImageButton btBattle = new ImageButton(caller);
		btBattle.setScaleType(ScaleType.FIT_CENTER);
		try {
			btBattle.setBackgroundResource(R.drawable.logo_bg);
		} catch (OutOfMemoryError e) {
			btBattle.setBackgroundColor(caller.getResources().getColor(R.color.BLACK_A33));
		}
		try {
			int borderClr = getResources().getColor(R.color.player2);
			btBattle.setImageBitmap(BitmapCategory.ovalBitmapWithLongestName("Angriff", "Battle", buttonSizeI, buttonSizeI, Color.WHITE, borderClr, caller));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		final ImageView dotsBattle = new ImageView(caller);
		dotsBattle.setImageBitmap(BitmapCategory.bitmapWithDots(2, aGame.players[aGame.currentPlayer].buzzersStarted,  buttonSizeI));
	    RelativeLayout.LayoutParams rllpb2 = new RelativeLayout.LayoutParams(buttonSizeI, buttonSizeI);
	    rllpb2.leftMargin = (int) (width - buttonSizeI*1.5);
	    rllpb2.topMargin = (int) (ygrid*6 - buttonSizeI*0.5);
	    rlview.addView(btBattle, rllpb2);
	    rlview.addView(dotsBattle,rllpb2);
		
		//bottom button for the attack
		final ImageButton btAttack = new ImageButton(caller);
		btAttack.setScaleType(ScaleType.FIT_CENTER);
		btAttack.setEnabled(true);
		try {
			btAttack.setBackgroundResource(R.drawable.logo_bg);
		} catch (OutOfMemoryError e) {
			btAttack.setBackgroundColor(caller.getResources().getColor(R.color.BLACK_A33));
		}
		try {
			int borderClr = getResources().getColor(R.color.player0);
			btAttack.setImageBitmap(BitmapCategory.ovalBitmapWithLongestName("Angriff", "Angriff", buttonSizeI, buttonSizeI, Color.WHITE, borderClr, caller));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		final ImageView dotsAttack = new ImageView(caller);
		dotsAttack.setImageBitmap(BitmapCategory.bitmapWithDots(1, aGame.players[aGame.currentPlayer].attacksStarted,  buttonSizeI));
		
		
	    RelativeLayout.LayoutParams rllpa = new RelativeLayout.LayoutParams(buttonSizeI, buttonSizeI);
	    rllpa.leftMargin = (int) (width - buttonSizeI*1.5);
	    rllpa.topMargin = (int) (ygrid*9 - buttonSizeI*0.5);

	    rlview.addView(btAttack , rllpa);
	    rlview.addView(dotsAttack,rllpa);

	    //top button selects the cup hunt
	    btGame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// These flags are cleared only by drawCatScreen. Tapping several mission buttons
				// therefore leaves each set flag true.
				cardTeamOnly = true;
				partyTyp = 103L;
				buzzerAnswers = new ArrayList<String>();
				if (aGame.players[aGame.currentPlayer].gamesStarted >= 3){
					// At or above the cap the selected button gets the logo_bg3 background instead
					// of logo_bg2.
					btGame.setBackgroundResource(R.drawable.logo_bg3);
				} else {
					btGame.setBackgroundResource(R.drawable.logo_bg2);
				}
				btBattle.setBackgroundResource(R.drawable.logo_bg);
				btAttack.setBackgroundResource(R.drawable.logo_bg);
				
				// The chosen mission previews its count plus one, and the other two show their
				// stored counts.
				dotsGame.setImageBitmap(BitmapCategory.bitmapWithDots(3, aGame.players[aGame.currentPlayer].gamesStarted+1,  buttonSizeI));
				dotsBattle.setImageBitmap(BitmapCategory.bitmapWithDots(2, aGame.players[aGame.currentPlayer].buzzersStarted,  buttonSizeI));
				dotsAttack.setImageBitmap(BitmapCategory.bitmapWithDots(1, aGame.players[aGame.currentPlayer].attacksStarted,  buttonSizeI));
				int countAccessible = 0;
				for (int i=0; i < 9; i++) {
					int catnr = board[i];
					ImageButton categoryIB = (ImageButton) rlview.findViewWithTag(1000+i);
					// In cup hunt and battle a category with a cup is shown disabled.
					// countAccessible counts those cups, so 9 means no card is left open and the
					// hint is shown.
					setFieldVisuallyEnabled(categoryIB, catnr, !aGame.hasCupForCat(catnr));
					if ( aGame.hasCupForCat(catnr)){
						countAccessible += 1;
					}
				}
				if (countAccessible == 9){
					huntOffer.setText(R.string.mission_hint_9cups);
				} else {
					huntOffer.setText("");
				}
			}
		});
	    
	    //middle button selects the buzzer battle
	    btBattle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cardBuzzerOnly = true;
				partyTyp = 98L;
				buzzerAnswers = new ArrayList<String>();
				btGame.setBackgroundResource(R.drawable.logo_bg);
				if (aGame.players[aGame.currentPlayer].buzzersStarted >= 2){
					btBattle.setBackgroundResource(R.drawable.logo_bg3);
				} else {
					btBattle.setBackgroundResource(R.drawable.logo_bg2);
				}
				btAttack.setBackgroundResource(R.drawable.logo_bg);
				dotsGame.setImageBitmap(BitmapCategory.bitmapWithDots(3, aGame.players[aGame.currentPlayer].gamesStarted,  buttonSizeI));
				dotsBattle.setImageBitmap(BitmapCategory.bitmapWithDots(2, aGame.players[aGame.currentPlayer].buzzersStarted+1,  buttonSizeI));
				dotsAttack.setImageBitmap(BitmapCategory.bitmapWithDots(1, aGame.players[aGame.currentPlayer].attacksStarted,  buttonSizeI));
				int countAccessible = 0;
				for (int i=0; i < 9; i++) {
					int catnr = board[i];
					ImageButton categoryIB = (ImageButton) rlview.findViewWithTag(1000+i);
					setFieldVisuallyEnabled(categoryIB, catnr, !aGame.hasCupForCat(catnr));
					if ( aGame.hasCupForCat(catnr)){
						countAccessible += 1;
					}
				}
				if (countAccessible == 9){
					huntOffer.setText(R.string.mission_hint_9cups);
				} else {
					huntOffer.setText("");
				}
			}
		});

		//bottom button selects the attack
		btAttack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cardBuzzerOnly = true;
				buzzerAnswers = new ArrayList<String>();
				partyTyp = 97L;
				btGame.setBackgroundResource(R.drawable.logo_bg);
				btBattle.setBackgroundResource(R.drawable.logo_bg);
				if (aGame.players[aGame.currentPlayer].attacksStarted >= 1){
					btAttack.setBackgroundResource(R.drawable.logo_bg3);
				} else {
					btAttack.setBackgroundResource(R.drawable.logo_bg2);
				}
				dotsGame.setImageBitmap(BitmapCategory.bitmapWithDots(3, aGame.players[aGame.currentPlayer].gamesStarted,  buttonSizeI));
				dotsBattle.setImageBitmap(BitmapCategory.bitmapWithDots(2, aGame.players[aGame.currentPlayer].buzzersStarted,  buttonSizeI));
				dotsAttack.setImageBitmap(BitmapCategory.bitmapWithDots(1, aGame.players[aGame.currentPlayer].attacksStarted+1,  buttonSizeI));
				int countAccessible = 0;
				for (int i=0; i < 9; i++) {
					int catnr = board[i];
					ImageButton categoryIB = (ImageButton) rlview.findViewWithTag(1000+i);
					boolean canAttack = aGame.canAttackForCat(catnr);
					setFieldVisuallyEnabled(categoryIB, catnr, canAttack);
					if (canAttack){
						countAccessible += 1;
					}
				}
				// In attack mode the count is of attackable categories, so the hint appears when
				// none is left.
				if (countAccessible == 0){
					huntOffer.setText(R.string.mission_hint_attack);
				} else {
					huntOffer.setText("");
				}
			}
		});
	}


}
