package de.taltero.taltero;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the cup screens after a category is won and the final winner screen, and advances the game
 * on each tap.
 */
public class gameFragment extends Fragment 
	implements View.OnClickListener {

	private float scale;
	private int width;
	private int height;

	SharedPreferences pref;


	private MainActivity caller;
	private boolean lastanswergood;

    public game aGame;
	private boolean cardGameOnly;
	private long partyTyp;

	private MediaPlayer mpfanfare;
	private MediaPlayer mpmusic;


	public RelativeLayout rlview;
	
	private String otherPromt;

	/**
	 * Indexed by aGame.currentCat, like catnames, so both arrays must list the categories in the
	 * same order.
	 */
	final int[] catcolors;

	final int[] catnames;

	/**
	 * firsttime adds the dark full-screen backdrop once; joker shows the joker instead of a cup;
	 * the prompt and who gets the cup depend on partyTyp and on whether the last answer was good.
	 */
	private void showCardsPokal(boolean firsttime, boolean joker, boolean once) {
		if (firsttime) {
			ImageView sphere0 = new ImageView(caller);
			sphere0.setBackgroundColor(getResources().getColor(R.color.awdarker));
			LayoutParams par0 = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rlview.addView(sphere0, par0);
		}
		String fruitByColor = getString(R.string.promt_cardwinner);
		if (joker == true)
			fruitByColor = getString(R.string.promt_cardjoker);
		String catname = caller.getString(catnames[aGame.currentCat]);
		if (partyTyp == 98) {
			if (joker == true) {
				if (lastanswergood == true) {
					fruitByColor = getString(R.string.promt_cardjokerforcup);
					fruitByColor = String.format(fruitByColor,
							aGame.getDisplayName(aGame.buzzerActivePlayer), catname);
				} else {
					String degiNames = getKommaList(aGame.buzzerActivePlayer, false,
							true);
					fruitByColor = getString(R.string.promt_cardjoker);
					if (degiNames.contains(" ||| "))
						fruitByColor = getString(R.string.promt_cardjokern);
					// getKommaList joins several names with " ||| "; only the bars are swapped, so
					// "Anna ||| Ben" becomes "Anna und Ben" and the plural prompt is picked when
					// that separator is present.
					fruitByColor = String.format(fruitByColor,
							degiNames.replace("|||", "und"), catname);
				}
			} else {
				if (aGame.buzzerActivePlayer != aGame.currentPlayer) {
					aGame.setCupGivenForPlayer(aGame.buzzerActivePlayer);
					if (aGame.isTeamPlayer(aGame.buzzerActivePlayer))
						fruitByColor = fruitByColor.replace("nimm Dir",
								"nehmt Euch");
					fruitByColor = String.format(fruitByColor,
							aGame.getDisplayName(aGame.buzzerActivePlayer),
							catname);
				} else {
					aGame.setCupGivenForPlayer(aGame.currentPlayer);
					if (aGame.isTeamPlayer(aGame.currentPlayer))
						fruitByColor = fruitByColor.replace("nimm Dir",
								"nehmt Euch");
					fruitByColor = String.format(fruitByColor,
							aGame.getDisplayName(aGame.currentPlayer), catname);
				}
				Log.e("buzzer", aGame.buzzerActiveName);
			}
		} else if (partyTyp == 97) {
			if (lastanswergood == true) {
				if (aGame.buzzerActivePlayer != aGame.currentPlayer) {
					// In this mode the cup is set with value 0 for the player who lost the
					// question.
					aGame.setACupForPlayer(aGame.currentPlayer, 0);
					fruitByColor = getString(R.string.promt_cardoneloser);
					fruitByColor = String.format(fruitByColor,
							aGame.getDisplayName(aGame.currentPlayer), catname);
				} else {
					String degiNames = getKommaList(aGame.currentPlayer,
							true, false);
					fruitByColor = getString(R.string.promt_cardoneloser);
					if (degiNames.contains(" ||| "))
						fruitByColor = getString(R.string.promt_cardotherlosers);
					fruitByColor = String.format(fruitByColor,
							degiNames.replace("|||", "und"), catname);
				}
			} else {
				aGame.setACupForPlayer(aGame.buzzerActivePlayer, 0);
				fruitByColor = getString(R.string.promt_cardoneloser);
				fruitByColor = String.format(fruitByColor, aGame
						.getDisplayName(aGame.buzzerActivePlayer), catname);
			}
		} else {
			aGame.setCupGivenForPlayer(aGame.currentPlayer);
			fruitByColor = String.format(fruitByColor,
					aGame.getDisplayName(aGame.currentPlayer), catname);
		}

		final ImageView sphere = new ImageView(caller);
		LayoutParams par1 = new LayoutParams(height, height);
		sphere.setImageBitmap(BitmapCategory.colorizeBM(
				BitmapFactory.decodeResource(getResources(), R.drawable.star),
				getResources().getColor(catcolors[aGame.currentCat])));
		sphere.setScaleType(ImageView.ScaleType.FIT_XY);
		sphere.setAlpha(0.4f);
		par1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		rlview.addView(sphere, par1);

		// The star is height by height and grows to 2.3 times that, about 1656 px at height 720,
		// so it overflows the screen while rotating.
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(sphere, "scaleX",
				0, 2.3f);
		scaleXAnimator.start();
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(sphere, "scaleY",
				0, 2.3f);
		scaleYAnimator.start();

		rotateInfinite(sphere, 5000);

		TextView tv = new TextView(caller);
		// Sizes are given in design units and multiplied by scale to get pixels.
		final float fontSize = scale * 32;
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0x0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		tv.setGravity(Gravity.CENTER);
		Typeface medium = Typeface.createFromAsset(caller.getAssets(),
				"fonts/Roboto-Bold.ttf");
		tv.setTypeface(medium);
		tv.setText(fruitByColor);

		LayoutParams par3 = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		par3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		par3.topMargin = (int) fontSize;
		rlview.addView(tv, par3);

		String promt = otherPromt;
		if (cardGameOnly)
			promt = "";
		TextView tv2 = new TextView(caller);
		tv2.setTextColor(Color.WHITE);
		tv2.setBackgroundColor(0x0);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		tv2.setGravity(Gravity.CENTER);
		tv2.setTypeface(medium);
		tv2.setText(promt);

		LayoutParams par4 = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		par4.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// This puts the prompt three text lines above the bottom: height 720 at scale 1 gives
		// fontSize 32 and a margin of 624.
		par4.topMargin = height - (int) (fontSize * 3);
		rlview.addView(tv2, par4);
		
		// cardGameOnly is a one-shot flag: it blanks the second prompt for this display only and
		// is cleared before the next one.
		cardGameOnly = false;
		// Both texts are spoken as one string with no separator between them.
		caller.speak((fruitByColor+promt));

		// Mode 97 plays the bad sound instead of the fanfare and later lays the five0 card over
		// the cup.
		if (partyTyp == 97) {
			playBadFX();
		} else {
			mpfanfare.setVolume(0.5f, 0.5f);
			mpfanfare.start();
		}
		if (joker == false) {
			final ImageView star = new ImageView(caller);
			LayoutParams par2 = new LayoutParams((int) (461 * scale),
					(int) (421 * scale));
			star.setImageBitmap(BitmapCategory.cupImage(
					getResources().getColor(catcolors[aGame.currentCat]), caller));
			// Once a winner is known the decided game is deleted from the saved games.
			if (aGame.getWinner() != -1)
				Logger.deleteSavedGame(caller);

			par2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			par2.addRule(RelativeLayout.CENTER_VERTICAL, -1);

			rlview.addView(star, par2);
			if (partyTyp == 97) {
				final ImageView card = new ImageView(caller);
				card.setScaleType(ScaleType.CENTER_INSIDE);
				LayoutParams par3xpar = new LayoutParams(
						(int) (461 * scale), (int) (421 * scale));
				card.setImageResource(R.drawable.five0);
				par3xpar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				par3xpar.addRule(RelativeLayout.CENTER_VERTICAL, -1);

				rlview.addView(card, par3xpar);
			}

		} else {
			final ImageView star = new ImageView(caller);
			LayoutParams par2 = new LayoutParams((int) (300 * scale),
					(int) (300 * scale));
			star.setImageResource(R.drawable.jokergold);
			if (aGame.getWinner() != -1)
				Logger.deleteSavedGame(caller);

			par2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			par2.addRule(RelativeLayout.CENTER_VERTICAL, -1);

			rlview.addView(star, par2);
		}

		// The buttons are disabled and hidden so taps fall through to the layout's listener below;
		// each may be absent, hence the null checks.
		final ImageButton improve = (ImageButton) rlview
				.findViewById(R.id.btn_id_improve);
		if (improve != null) {
			improve.setEnabled(false);
			improve.setVisibility(View.INVISIBLE);
		}
		final ImageButton myWiki = (ImageButton) rlview
				.findViewById(R.id.btn_id_wiki);
		if (myWiki != null) {
			myWiki.setEnabled(false);
			myWiki.setVisibility(View.INVISIBLE);
		}
		final ImageButton btnNext = (ImageButton) rlview
				.findViewById(R.id.btn_id_next);
		if (btnNext != null) {
			btnNext.setEnabled(false);
			btnNext.setVisibility(View.INVISIBLE);
		}

		rlview.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The winner is checked before nextPlayer here, while showPokal advances first and
				// then checks; keep each order as it is or the turn after a cup shifts by one
				// player.
				int thewinner = aGame.getWinner();
				if (thewinner == -1) {
					aGame.nextPlayer();
					prepareNextPlayer();
				} else {
					if (isPartyGame()) {
						// a party game only ends after the winner has started enough rounds
						int totalcups = aGame.players[thewinner].gamesStarted
								+ aGame.players[thewinner].buzzersStarted
								+ aGame.players[thewinner].attacksStarted;
						// For example 2 games, 2 buzzers and 1 attack give 5, so play goes on; at
						// 6 or more the final screen follows.
						if (totalcups < 6) {
							aGame.nextPlayer();
							prepareNextPlayer();
						} else
							showTaltero(thewinner);
					} else {
						showTaltero(thewinner);
					}
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
	}

	private void showPokal(boolean firstime, int angle) {
		if (firstime) {
			ImageView sphere0 = new ImageView(caller);
			sphere0.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));
			RelativeLayout.LayoutParams par0 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlview.addView(sphere0, par0);
		}
		mpfanfare.setVolume(0.5f, 0.5f);
		mpfanfare.start();
		final ImageView sphere = new ImageView(caller);
		RelativeLayout.LayoutParams par1 = new RelativeLayout.LayoutParams(height, height);
		sphere.setImageBitmap(BitmapCategory.colorizeBM(BitmapFactory.
				decodeResource(getResources(), R.drawable.star), 
				getResources().getColor(catcolors[aGame.currentCat])));
		sphere.setScaleType(ImageView.ScaleType.FIT_XY);
		sphere.setAlpha(0.4f);
		par1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		rlview.addView(sphere,par1);

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(sphere,"scaleX",0,2.3f);
		scaleXAnimator.start();
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(sphere, "scaleY", 0, 2.3f);
		scaleYAnimator.start();

		rotateInfinite(sphere, 5000);

		final ImageView star = new ImageView(caller);
		RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams((int)(461 * scale), (int)(421 * scale));
		star.setImageBitmap(BitmapCategory.cupImage(getResources().getColor(catcolors[aGame.currentCat]), caller));
		if (aGame.getWinner() != -1)
			Logger.deleteSavedGame(caller);

		par2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rlview.addView(star, par2);
		// A negative angle leaves the cup unrotated.
		if (angle >= 0)
			rotateViewForSlot(star, angle);

		final ImageButton improve = (ImageButton)rlview.findViewById(R.id.btn_id_improve);
		if (improve != null) {
			improve.setEnabled(false);
			improve.setVisibility(View.INVISIBLE);
		}
		final ImageButton myWiki = (ImageButton)rlview.findViewById(R.id.btn_id_wiki);
		if (myWiki != null) {
			myWiki.setEnabled(false);
			myWiki.setVisibility(View.INVISIBLE);
		}		
		final ImageButton btnNext = (ImageButton)rlview.findViewById(R.id.btn_id_next);
		if (btnNext != null) {
			btnNext.setEnabled(false);
			btnNext.setVisibility(View.INVISIBLE);
		}

		rlview.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				aGame.nextPlayer();
				int thewinner = aGame.getWinner();
				if (thewinner == -1)
					prepareNextPlayer();
				else {
					showTaltero(thewinner);
				}
				return false;
			}
		});
	}

	/**
	 * Ends the game: deletes the save, logs the winner, shows the winner arc, then the scrolling
	 * final score with music.
	 */
	private void showTaltero(final int thewinner) {
		
		Logger.deleteSavedGame(caller);
		
		rlview.removeAllViews();

		String winnerName = aGame.getDisplayName(thewinner);

		String fruitByColor = getString(R.string.theWinnerIs);
		fruitByColor = String.format(fruitByColor, winnerName);
		
        caller.speak(fruitByColor);		
		
		// Taps do nothing until the listener is set again 4000 ms after the arc has faded in.
		rlview.setOnTouchListener(null);
		if (isPartyGame())
			Logger.logPartyWinner(caller, aGame.getIndex(thewinner));
		else
			Logger.logTaltero(caller, aGame.getIndex(thewinner));
		
		// A team win is logged for both members' indices.
		if (aGame.isTeamPlayer(thewinner)) {
			if (isPartyGame())
				Logger.logPartyWinner(caller, aGame.getSecondIndex(thewinner));
			else
				Logger.logTaltero(caller, aGame.getSecondIndex(thewinner));
		}

		MyArcView arc = new MyArcView(caller, null);
		final int size = (int) (250 * scale);
		RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams(size, size);
		arc.setColors(aGame.getColorForSlot(aGame.getSlot(thewinner)), Color.BLACK);
		arc.setPivotX(0f);
		arc.setPivotY(0f);
		arc.setAlpha(0f);
		// Centers the 250-unit arc: width 1280 at scale 1 gives a left margin of 515.
		par2.leftMargin = ((int)(width-(250*scale)) / 2);
		par2.topMargin = (int)(height-(250*scale)) / 2;
		Bitmap pImage = getPlayerBitmap(thewinner);
		arc.setPlayerImage(pImage);
		arc.setId(6666);
		rlview.addView(arc,par2);
		
		LayoutParams par = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		TextView tv = new TextView(caller);
		tv.setText(getString(R.string.theWinnerPromt));
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0x0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * scale);
		final Typeface black = Typeface.createFromAsset(caller.getAssets(),
				"fonts/Roboto-Black.ttf");
		tv.setTypeface(black);
		par.topMargin = height / 8;
		rlview.addView(tv, par);		

		ObjectAnimator showWinnerPromt = ObjectAnimator.ofFloat(tv, "alpha",1f,0f);
		showWinnerPromt.setStartDelay(500);
		showWinnerPromt.setDuration(2500);
		showWinnerPromt.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
					
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
					final ImageView ring = new ImageView(caller);
					RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams((int)(height),(int)(height));
					ring.setImageResource(R.drawable.ring);

					ring.setScaleType(ScaleType.FIT_XY);
					par2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					rlview.addView(ring, par2);
					fadein(ring, 1500);

					rotateInfinite(ring, 7000);

					SpannableStringBuilder finalScore = aGame.getFinalScore(thewinner);

					// the score scrolls along the top edge upside down and along the bottom edge
					final ScrollTextView tv = new ScrollTextView(caller);
					final float fontSize = 30 * scale;
					tv.setTypeface(black);
					tv.setBackgroundColor(0x0);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					tv.setText(finalScore);
					LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					par.topMargin = (int)(10*scale);
					rlview.addView(tv,par);
					tv.startScrollForWidth(width);
					
					// Duration 0 applies the rotation at once.
					ObjectAnimator rotateCredits = ObjectAnimator.ofFloat(tv, "rotation", 0f, 180f);
					rotateCredits.setDuration(0);
					rotateCredits.start();
					
					final ScrollTextView tv2 = new ScrollTextView(caller);
					tv2.setTypeface(black);
					tv2.setBackgroundColor(0x0);
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					tv2.setText(finalScore);
					LayoutParams par2b = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// The bottom copy sits 15 units plus one text line above the lower edge: 720 -
					// 15 - 30 = 675 at scale 1.
					par2b.topMargin = (int)(height-(15*scale)-fontSize);
					rlview.addView(tv2,par2b);
					tv2.startScrollForWidth(width);
					
					mpmusic = MediaPlayer.create(caller, R.raw.corporate_success);
					mpmusic.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		showWinnerPromt.start();
		
		ObjectAnimator arcappear = ObjectAnimator.ofFloat(arc, "alpha",0f,1f);
		arcappear.start();
		arcappear.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				rlview.getHandler().postDelayed(new Runnable() {
					public void run() {
					rlview.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (mpmusic != null) {
								mpmusic.stop();
								mpmusic.release();
								// Cleared after release so a later tap cannot stop a released
								// player.
								mpmusic = null;
							}		
							boolean showboard = pref.getBoolean("board", true);
							boolean alreadyVoted = pref.getBoolean("feedback", false);
							
							
							// Party games never show the feedback screen.
							if (isPartyGame())
								endFragment();
							else if (showboard == false || alreadyVoted == true || registerBoard.isTooYoung(caller) == true)
								endFragment();
							else {
								// The flag is stored before the screen is shown, so feedback is
								// asked for only once.
								pref.edit().putBoolean("feedback", true).commit();
								rlview.removeAllViews();
								showFeedbackAlert(R.layout.feedback_view);
							}
							
							return false;
						}
					});
					}
				}, 4000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	/**
	 * Slots 0 and 1 get the view turned upside down; with the "rotate" preference off every slot
	 * stays upright.
	 */
	public void rotateViewForSlot(View v, int slot) {
		float rotation = 0f;
		if (slot < 2)
			rotation = 180f;
		
		if (pref.getBoolean("rotate", true) == false) {
			rotation = 0f;
		}
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0f, rotation);
		animator.setDuration(0);
		animator.start();
	}
	
	/**
	 * Slots 0 and 1 get the opposite landscape of the others; whatever landscape is current counts
	 * as the base, and any other orientation falls back to reverse landscape.
	 */
	private void rotateScreenForSlot(int slot) {
		
		int curorientation = caller.getRequestedOrientation();
		
		caller.setRotationAnimation(2);
		
		int landscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		int reverselandscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (curorientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			reverselandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		if (slot < 2) {
			int neworientation = reverselandscape;
			
			// Orientation is only requested when it changes.
			if (curorientation != neworientation) {
				caller.setRequestedOrientation(neworientation);
			}
		} else {
			int neworientation = landscape;
			
			if (curorientation != neworientation) {
				caller.setRequestedOrientation(neworientation);
			}
		}
	}
}
