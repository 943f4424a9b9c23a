package de.taltero.taltero;

import alt.android.myCountDownTimer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class gameFragment extends Fragment implements View.OnClickListener {


	public game aGame;

	public myCountDownTimer gameTimer;
	private myCountDownTimer waitTimer,waitBuzzerTimer;


	MediaPlayer mptick;
	MediaPlayer mpclock;
	SharedPreferences pref;
	public RelativeLayout rlview;
	private MainActivity caller;
	private Bitmap buzzerBig;
	private Bitmap buzzerFiltered;
	private String catname;
	private float scale;
	private int width;
	private int height;
	private int buzzerTyp;
	private int buzzerSub;
	private int lastBuzzerAnswer;
	private boolean timerKilled;
	private ArrayList<String> buzzerAnswers; //fuer Buzzer Enschaetz questions;

	private void drawFight(final boolean finished) {

		// Drops any board touch handler left from the previous state before the board is rebuilt.
		rlview.setOnTouchListener(null);

		waitTimer.cancel();
		rlview.removeAllViews();
		rotateViewForSlot(rlview, 2);
		boolean quickmode= pref.getBoolean("quickcupmode",true);
		// Lights needed to win this round: 2 in quick cup mode, which is the default, otherwise 3.
		int endlights=quickmode? 2 :3;
		//Spieler, der als erster alle Lichter hat
		int endPlayer=-1;
		if (finished) {
			// The first slot in order 0 to 3 with all lights counts, so ties go to the lower slot.
			for (int slot=0;slot<4;slot++) if (aGame.buzzerCups[slot]==endlights) {endPlayer=aGame.buzzerPlayers[slot]; break;}
		}

		// Always false when not finished, because endPlayer stays -1.
		final boolean currentActive=aGame.currentPlayer==endPlayer;



		final ArrayList<String> winnerNames = new ArrayList<>();
		final ArrayList<String> activeNames = new ArrayList<>();
		if (!finished) {
			final MyArcView arcView = new MyArcView(caller, null);
			arcView.setColors(getResources().getColor(R.color.awyellow), Color.TRANSPARENT);
			arcView.setPlayerImage(BitmapCategory.ovalBitmapWithNumber("5", 220 * scale, 220 * scale, Color.WHITE, Color.TRANSPARENT, caller));
			arcView.numlights = 0;
			arcView.setTag(23323);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (220 * scale), (int) (220 * scale));
			param.leftMargin = (int) (width / 2 - 220 * scale / 2f);
			param.topMargin = (int) (height / 2 - 220 * scale / 2f);
			rlview.addView(arcView, param);
			rotateViewForSlot(arcView, aGame.getCurrentSlot());
			// Reset for each new question so the new answer timer is not treated as stopped.
			timerKilled=false;
			waitBuzzerTimer = new myCountDownTimer(6000, 1000) {
				@Override
				public void onTick(long l) {
					long sind = l / 1000;
					if (sind > 1) {
						arcView.setPlayerImage(BitmapCategory.ovalBitmapWithNumber(String.valueOf(sind - 1), 220 * scale, 220 * scale, Color.WHITE, Color.TRANSPARENT, caller));
						mptick.start();
					} else {
						arcView.setPlayerImage(BitmapCategory.ovalBitmapWithNumber(" ", 220 * scale, 220 * scale, Color.WHITE, Color.TRANSPARENT, caller));
						int activeBtns = 0;
						//buttons sichtbar machen
						for (int i = 0; i < 4; i++) {
							View cupv = rlview.findViewWithTag(i + 9000);
							if (cupv != null && cupv.isEnabled()) {
								activeBtns++;
								cupv.setAlpha(1f);
							}
						}

						//frage in grosse darstellen
						View frageb = rlview.findViewById(3300);
						if (frageb != null) {
							// With an image on screen, the centre arc is hidden and its progress
							// is not updated.
							arcView.setAlpha(0);
							frageb.setAlpha(1f);
						}
						frageb = rlview.findViewById(3310);
						if (frageb != null) frageb.setAlpha(1f);

						long totalcountdown = 0;
						int tickcountdown = 1000;
						// Answer time is 20 s while at least one cup is unlocked. An image
						// question gets 30 s and 500 ms ticks so the image updates twice a second.
						// Hint questions also get 30 s.
						if (activeBtns > 0) {
							totalcountdown = 20000;
							if (rlview.findViewById(3300) != null) {
								arcView.setAlpha(0f);
								tickcountdown = 500;
								totalcountdown = 30000;
								caller.speak(aGame.currentQuestion.question);
							}
							if (buzzerAnswers.size() > 0)
								totalcountdown = 30000;


						}
						final long dur = totalcountdown;

						lastBuzzerAnswer = -1;

						// Cancels this wait timer from inside its own tick so it does not tick
						// again once the answer timer takes over.
						if (waitBuzzerTimer != null)
							waitBuzzerTimer.cancel();
						gameTimer =
								new myCountDownTimer(totalcountdown, tickcountdown) {
									@Override
									public void onTick(long l) {
										if (timerKilled) return;
										// Fraction of the answer time already used, from 0 to 1.
										// For example, dur 30000 with l 12000 left gives 0.6.
										float mratio = (float) ((float) (dur - l) / (float) dur);



										// Ticks only sound in the last quarter. At 30000 ms that
										// is the final 7.5 s.
										if (mratio > 0.75f)
											mptick.start();

										//BuzzerAnswers
										if (buzzerAnswers.size() > 0) {
											// Spreads the hints evenly over the time. With 5
											// hints, a ratio of 0.45 gives index 2, shown as "Tipp
											// 3 von 5".
											int whichAnswer = (int) (mratio * (float) buzzerAnswers.size());
											if (lastBuzzerAnswer != whichAnswer && whichAnswer < buzzerAnswers.size() + 1) {
												lastBuzzerAnswer = whichAnswer;
												String showans = buzzerAnswers.get(whichAnswer);
												String showtitle = String.format(Locale.GERMAN, "Tipp %d von 5\n\n%s", whichAnswer + 1, showans);
												TextView ansitem;
												ansitem = (TextView) rlview.findViewWithTag(4444);
												if (ansitem != null) {
													ansitem.setText(showtitle);
												}
												ansitem = (TextView) rlview.findViewWithTag(4445);
												if (ansitem != null) {
													ansitem.setText(showtitle);
												}
												caller.speak(showans);
											}

										}

										ImageView buzzeri = rlview.findViewById(3301);

										if (buzzeri != null) {
											long endtime = System.currentTimeMillis();
											// Each frame is rebuilt from the unaltered buzzerBig,
											// using the variant chosen when the board was built:
											// buzzerTyp 1 reveals with buzzerSub, anything else
											// zooms out.
											if (buzzerTyp != 1) {
												buzzerFiltered = BitmapCategory.zoomOutImage(buzzerBig, mratio);
											} else {
												buzzerFiltered = BitmapCategory.revealBitmap(buzzerBig, mratio, buzzerSub, caller);
											}
											Log.e("milli filter", System.currentTimeMillis() - endtime + " ms");
											buzzeri.setImageBitmap(buzzerFiltered);
											buzzeri = rlview.findViewById(3311);
											if (buzzeri != null) {
												buzzeri.setImageBitmap(buzzerFiltered);
											}
											//frage neu setzen
											TextView ansitem;
											ansitem = (TextView) rlview.findViewWithTag(4444);
											if (ansitem != null) {
												ansitem.setText(aGame.currentQuestion.question);
											}
											ansitem = (TextView) rlview.findViewWithTag(4445);
											if (ansitem != null) {
												ansitem.setText(aGame.currentQuestion.question);
											}

										} else arcView.setProgress(mratio);
									}

									@Override
									public void onFinish() {
										// Cleared before the timerKilled check so hints from this
										// question never carry over into the next one.
										buzzerAnswers = new ArrayList<>();

										if (timerKilled)return;

										//Alle aus machen
										for (int i = 0; i < 4; i++) {
											View cupv = rlview.findViewWithTag(i + 9000);
											if (cupv != null) {
												cupv.setAlpha(0.5f);
											}
										}

										arcView.setProgress(1f);
										mpclock.start();
										//Antwort hinzufuegen
										TextView ansitem;
										ansitem = (TextView) rlview.findViewWithTag(4444);
										if (ansitem != null) {
											ansitem.setText(aGame.currentQuestion.a1);
										}
										ansitem = (TextView) rlview.findViewWithTag(4445);
										if (ansitem != null) {
											ansitem.setText(aGame.currentQuestion.a1);
										}

										String answer = String.format("||Korrekte Antwort: |%s", aGame.currentQuestion.a1);
										ImageView buzzeri = rlview.findViewById(3301);
										if (buzzeri != null) {
											buzzeri.setImageBitmap(buzzerBig);

										}
										buzzeri = rlview.findViewById(3311);
										if (buzzeri != null) buzzeri.setImageBitmap(buzzerBig);
										// Cleared after the full image is shown. A later buzz
										// checks buzzerBig for null to decide whether image layers
										// still need fading.
										buzzerBig = null;
										buzzerFiltered = null;
										caller.speak(answer);
										// Once time is up, any touch moves on to the next player.
										// The listener removes itself first so a second touch
										// cannot advance twice.
										rlview.setOnTouchListener(new View.OnTouchListener() {
											@Override
											public boolean onTouch(View v, MotionEvent event) {
												rlview.setOnTouchListener(null);
												aGame.nextPlayer();
												prepareNextPlayer();
												return false;
											}
										});
									}
								}.start();
					}
				}

				@Override
				public void onFinish() {

				}
			}.start();

		}

		//Die schalen je Spieler
		boolean hasleft = false;
		boolean hasright = false;
		String currentQuestion=aGame.currentQuestion.question;


		int winnerSlot=-1;
		boolean hasWinner=false;

		// The question text here is "prompt#hint#hint...". values[0] is the prompt and the rest
		// become hints. For example, "Q#a#b" gives hints [a, b].
		if (aGame.currentQuestion.buzzersub==22) {

			//Enschaetzen
			String[] values = aGame.currentQuestion.question.split("#");
			buzzerAnswers = new ArrayList<>();
			for (int i = 1; i < values.length; i++) {
				buzzerAnswers.add(values[i]);

			}
			currentQuestion = caller.getResources().getString(R.string.buzzerraten)+"\n\n"+values[0];
		}

		if (aGame.currentQuestion.buzzersub==21) {
			currentQuestion=caller.getResources().getString(R.string.buzzerraten);
		}

		for (int slot = 0; slot < 4; slot++) {
			if (aGame.buzzerPlayers[slot] != -1) {
				int playern = aGame.buzzerPlayers[slot];
				String buzzname = aGame.getDisplayName(playern);
				int farbe = aGame.getColorForSlot(aGame.players[playern].slot);

				if (slot < 2) {
					hasleft = true;
				} else {
					hasright = true;
				}

				float posx = 130 * scale;
				float posy = 130 * scale;
				// Slot 0 is top left, 1 top right, 2 bottom right and 3 bottom left. Cup centres
				// sit 130*scale from the edges.
				switch (slot) {
					case 2:
						posx = width - 130 * scale;
						posy = height - 130 * scale;
						break;
					case 1:
						posx = width - 130 * scale;
						break;
					case 3:
						posy = height - 130 * scale;
						break;
				}

				final MyArcView cupView = new MyArcView(caller, null);
				cupView.setColors(farbe, Color.BLACK);
				// After the round ends, cups are shown at full strength and take no touches.
				cupView.setAlpha(finished ? 1f : 0.5f);
				cupView.setTag(slot + 9000);
				cupView.setPlayerImage(getPlayerBitmap(playern));
				// Lights are only drawn outside party games.
				cupView.numlights = !isPartyGame() ? endlights : 0;
				cupView.setLights(aGame.buzzerCups[slot]);
				final int slotnum=slot;
				final int playerNum=playern;
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (220 * scale), (int) (220 * scale));
				param.leftMargin = (int) (posx - 220 * scale / 2);
				param.topMargin = (int) (posy - 220 * scale / 2);
				rlview.addView(cupView, param);
				// Cups in the top slots are turned toward the players sitting on that side.
				if (slot < 2)
					rotateViewForSlot(cupView, slot);


				if (!finished) { //vor dem Finish erzeugen die views ne Klickbehandlung

					cupView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							//Nene frueher!
							if (v.getAlpha()<1f) {
								v.setEnabled(false);
								((MyArcView) v).setPlayerImage(BitmapCategory.getUserFromAsset("tooearly.png", caller));
								playBadFX();
							}
							if (v.getAlpha() == 1f) {
								// Stops the running gameTimer's onTick and onFinish from touching
								// the board after someone has buzzed.
								timerKilled=true;
								aGame.buzzerActivePlayer=playerNum;
								aGame.buzzerActiveSlot=slotnum;
								aGame.buzzerActiveName=buzzname;
								//Das geht los!
								for (int i = 0; i < 4; i++) {
									View cupv = rlview.findViewWithTag(i + 9000);
									if (cupv != null && cupv.isEnabled()) {
										// All other still-enabled cups fade out and are disabled
										// so no second buzz is accepted.
										if (v.getTag()!=cupv.getTag()) {
											cupv.setAlpha(0.5f);
											cupv.setEnabled(false);
											ObjectAnimator va = ObjectAnimator.ofFloat(
													cupv, "alpha", 0f).setDuration(500);
											va.start();

										} else {
											//animatieren
											cupv.setEnabled(false);
											ObjectAnimator objectAnimator;

											buzzerSound();
											killGameTimer();
											//aber erpst die Antworten wegmachen:

											View ansitem;
											ansitem = rlview.findViewWithTag(4444);
											if (ansitem != null) {
												ansitem.setAlpha(0.0f);
											}
											ansitem = rlview.findViewWithTag(4445);
											if (ansitem != null) {
												ansitem.setAlpha(0.0f);
											}

											if (!finished) {
												objectAnimator = ObjectAnimator.ofFloat(rlview.findViewWithTag(23323), "alpha", 0f).setDuration(500);
												objectAnimator.start();
											}

											if (buzzerBig != null) {
												//Frageansicht weg:

												View frageb = rlview.findViewById(3300);
												View frageb2 = rlview.findViewById(3310);
												if (frageb != null) {
													objectAnimator = ObjectAnimator.ofFloat(frageb, "alpha", 0f).setDuration(500);
													objectAnimator.start();
												}
												if (frageb2 != null) {
													objectAnimator = ObjectAnimator.ofFloat(frageb2, "alpha", 0f).setDuration(500);
													objectAnimator.start();
												}
											}

											// Slides the pressed cup to the centre. Only the x
											// animation carries the listener; both run for 500 ms,
											// and when it ends the board is cleared, turned toward
											// the buzzing slot and the question is drawn.
											objectAnimator = ObjectAnimator.ofFloat(v, "x", width / 2f - 220 * scale / 2);
											ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(v, "y", height / 2f - 220 * scale / 2);
											objectAnimator.setDuration(500).start();
											objectAnimator2.setDuration(500).start();
											objectAnimator.addListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationEnd(Animator animation) {
													rlview.removeAllViews();
													rotateViewForSlot(rlview, slotnum);
													drawQuestion();
												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}

											});

										}
									}
								}


							}


							return false;
						}
					});
				} else {

					//Auswertung nur am Ende

					if (aGame.buzzerMode==1) {

						if (!currentActive) {
							//zum joker
							if (aGame.currentPlayer==playern) {
								activeNames.add(buzzname);
							}
							else if (aGame.buzzerCups[slot]==endlights) {
								//wird joker
								cupView.setShowJoker(true);
								aGame.addAJokerForPlayer(playern);
								winnerNames.add(buzzname);
								blink(cupView);
							}


						} else {
							//aktueller Spieler hat gewonnen
							if (aGame.currentPlayer!=playern) {
								activeNames.add(buzzname);
								aGame.setACupForPlayer(playerNum,0);
							}
							else if (aGame.buzzerCups[slot]==endlights) {
								//bekommt den Pokal
								aGame.setACupForPlayer(playerNum,9);
								winnerNames.add(buzzname);
								hasWinner=true;
								winnerSlot=slot;
								blink(cupView);
							}
						}
					}


					else {

						// In this mode only players with all lights are rewarded, and activeNames
						// stays empty.
						if (!currentActive) {
							//zum joker
							if (aGame.currentPlayer!=playern&&aGame.buzzerCups[slot]==endlights) {
								//wird joker
								cupView.setShowJoker(true);
								aGame.addAJokerForPlayer(playern);
								winnerNames.add(buzzname);
								blink(cupView);
							}


						} else {
							//aktueller Spieler hat gewonnen
							if (aGame.currentPlayer==playern&&aGame.buzzerCups[slot]==endlights) {
								aGame.setACupForPlayer(playerNum,9);
								winnerNames.add(buzzname);
								hasWinner=true;
								winnerSlot=slot;
								blink(cupView);
							}
						}
					}

				}


			}
		}

		String qtext=currentQuestion;


		if (finished) {

			// Strips the list brackets, so [A, B] becomes "A, B".
			String winString = winnerNames.toString().replace("[", "").replace("]", "");
			String activeString = activeNames.toString().replace("[", "").replace("]", "");

			boolean cur_is_teamplayer=aGame.isTeamPlayer(aGame.currentPlayer);
			if (aGame.buzzerMode==1) {
				if (!currentActive) {

					qtext = String.format(getString(R.string.buzzcupendother), winString);
				}
				else {
					if (activeNames.size()==1) {
						qtext=String.format(getString(cur_is_teamplayer ?R.string.buzzcupendactive1_team : R.string.buzzcupendactive1),winString,catname,activeString);
					}
					else {
						qtext=String.format(getString(R.string.buzzcupendactiven),activeString,catname,winString,catname);
					}
				}
			}
			else {
				if (!currentActive) {
					if (winnerNames.size()==1) {
						qtext = String.format(getString(R.string.buzzallendother1), winString);
					}
					else {
						qtext=String.format(getString(R.string.buzzallendothern),winString);
					}
				}
				else {
					qtext=String.format(getString(cur_is_teamplayer ? R.string.buzzallendavtive_team :R.string.buzzallendavtive),winString,catname);
				}
			}

			if (hasWinner) {
				showPokal(false, winnerSlot);
			}
			else {
				rlview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						rlview.setOnTouchListener(null);
						aGame.nextPlayer();
						prepareNextPlayer();
						return false;
					}
				});

			}
		}



		caller.speak(qtext);


		//Leiste fuer Question links wenn ich nen schalen habe
		if (hasleft) {
			RelativeLayout leiste = new RelativeLayout(caller);

			leiste.setBackgroundColor(Color.TRANSPARENT);
			// The strip fills the gap between the two cups on that side: width minus two cup
			// widths and two 35-unit margins. At scale 1 with width 1280 this is 770.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (width - 440 * scale - 35 * scale * 2), (int) (220 * scale));
			param.leftMargin = (int) (220 * scale + 35 * scale);
			// 130 - 110 = 20 units from the top, so the strip lines up with the cup row.
			param.topMargin = (int) (130 * scale - 220 * scale / 2);
			// Inserted at child index 1 instead of appended, so it is drawn beneath views added
			// earlier.
			rlview.addView(leiste, 1, param);

			TextView logo = new TextView(caller);
			logo.setBackgroundColor(Color.TRANSPARENT);
			// Shrinks 4 px per 100 characters. At scale 1, 200 characters give 24 px.
			float fontsize=((32f-(qtext.length()*4f/100f))*scale);

			//bei kleiner Skalierung vergroessern
			if (scale<1f) fontsize=fontsize+4f;

			logo.setTextColor(Color.WHITE);
			logo.setBackgroundColor(Color.TRANSPARENT);
			logo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			logo.setGravity(Gravity.CENTER);
			logo.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
			logo.setText(qtext);

			logo.setTag(4444);
			leiste.addView(logo, new RelativeLayout.LayoutParams(-1, -1));

			// Only the top strip is turned, for the players sitting at the top.
			rotateViewForSlot(logo, 0);
		}

		//frage auch rechts
		if (hasright) {
			RelativeLayout leiste = new RelativeLayout(caller);

			leiste.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (width - 440 * scale - 35 * scale * 2), (int) (220 * scale));
			param.leftMargin = (int) (220 * scale + 35 * scale);
			param.topMargin = (int) (height - 130 * scale - 220 * scale / 2);
			rlview.addView(leiste, 1, param);

			TextView logo = new TextView(caller);
			logo.setBackgroundColor(Color.TRANSPARENT);
			float fontsize=((32f-(qtext.length()*4f/100f))*scale);

			//bei kleiner Skalierung vergroessern
			if (scale<1f) fontsize=fontsize+4f;
			logo.setTextColor(Color.WHITE);
			logo.setBackgroundColor(Color.TRANSPARENT);
			logo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			logo.setGravity(Gravity.CENTER);
			logo.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
			logo.setText(qtext);

			logo.setTag(4445);
			leiste.addView(logo, new RelativeLayout.LayoutParams(-1, -1));
		}

		//Falls ich ein Bild habe, dann anzeigen
		if (aGame.currentQuestion.image.length()>0 && aGame.currentQuestion.buzzersub!=0) {
			boolean both=hasleft&&hasright;
			int imageSize=height;
			// With cups on both sides, two copies are placed side by side with 12 px on each side
			// of the centre. Height 800 gives 380 each, otherwise 400.
			if (both) {imageSize= (int) (imageSize/2.1);}
			else {imageSize=imageSize/2;}
			RelativeLayout imagelayer = new RelativeLayout(caller);
			imagelayer.setBackgroundColor(Color.BLACK);
			// Image layers start invisible and become visible when the countdown reaches zero.
			imagelayer.setAlpha(0f);
			imagelayer.setId(3300);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imageSize, imageSize);
			param.leftMargin = both? width/2-imageSize-12:width/2-imageSize/2;
			param.topMargin = height/2-imageSize/2;
			rlview.addView(imagelayer,1, param);

			ImageView iview=new ImageView(caller);


			buzzerBig=BitmapCategory.getGameImage(aGame.currentQuestion.image,caller);

			Random rand=new Random();
			buzzerTyp=rand.nextInt(2);
			buzzerSub=rand.nextInt(4);



			// Starts at ratio 0, the fully hidden or zoomed-in state.
			if (buzzerTyp!=1) buzzerFiltered=BitmapCategory.zoomOutImage(buzzerBig,0);
			else buzzerFiltered=BitmapCategory.revealBitmap(buzzerBig,0,buzzerSub,caller);
			Log.e("typen",buzzerTyp+" sub: "+buzzerSub);

			if (hasleft&& !both) rotateViewForSlot(imagelayer,0); //wenn ich beide schalen habe wird nicht gedreht
			iview.setImageBitmap(buzzerFiltered);

			iview.setId(3301);
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(imageSize, imageSize);
			param2.leftMargin=0;
			param2.topMargin=0;
			imagelayer.addView(iview,param2);


			//frame
			ImageView frame=new ImageView(caller);
			frame.setImageResource(R.drawable.frame);
			imagelayer.addView(frame,param2);


			//Und nun das ganze rechts ausgeben falls durch beide schalen bedingt
			if (both) {
				imagelayer = new RelativeLayout(caller);
				imagelayer.setBackgroundColor(Color.BLACK);
				imagelayer.setAlpha(0f);
				imagelayer.setId(3310);
				param = new RelativeLayout.LayoutParams(imageSize, imageSize);
				param.leftMargin = width/2+12;
				param.topMargin = height/2-imageSize/2;
				rlview.addView(imagelayer,1, param);

				iview=new ImageView(caller);
				rotateViewForSlot(imagelayer,0);

				iview.setImageBitmap(buzzerFiltered);

				iview.setId(3311);
				param2 = new RelativeLayout.LayoutParams(imageSize, imageSize);
				param2.leftMargin=0;
				param2.topMargin=0;
				imagelayer.addView(iview,param2);

				//frame
				frame=new ImageView(caller);
				frame.setImageResource(R.drawable.frame);
				imagelayer.addView(frame,param2);
			}
		}



	}


}
