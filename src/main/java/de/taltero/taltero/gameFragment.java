package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Random;

public class gameFragment extends Fragment implements View.OnClickListener
{
    private static final String ARG_TYP = "typ";
    private static final String ARG_ISTTT = "isTTT";
    private static final String ARG_GAME = "aGame";
    //constants
    private final int diceauto=13;
    private final int diceautowait=14;
    /**
     * These arrays are indexed by category id. Slots 0, 1 and 10 hold their own index instead of a
     * resource, so only ids 2 to 9 and 11 resolve to resources.
     */
    final int[] catnames={0,1,R.string.catname2,R.string.catname3,R.string.catname4,R.string.catname5,R.string.catname6,R.string.catname7,R.string.catname8,R.string.catname9,10,R.string.catname11};
    // Cat Ids
    final int[] catdowncolors={0,1,R.color.cat2down,R.color.cat3down,R.color.cat4down,R.color.cat5down,R.color.cat6down,R.color.cat7down,R.color.cat8down,R.color.cat9down,10,R.color.cat11down};
    final int[] catcolors={0,1,R.color.cat2,R.color.cat3,R.color.cat4,R.color.cat5,R.color.cat6,R.color.cat7,R.color.cat8,R.color.cat9,10,R.color.cat11};
    final int[] catids={0,1,R.drawable.cat2,R.drawable.cat3,R.drawable.cat4,R.drawable.cat5,R.drawable.cat6,R.drawable.cat7,R.drawable.cat8,R.drawable.cat9,10,R.drawable.cat11};
    final int[] catdownids={0,1,R.drawable.cat2_down,R.drawable.cat3_down,R.drawable.cat4_down,R.drawable.cat5_down,R.drawable.cat6_down,R.drawable.cat7_down,R.drawable.cat8_down,R.drawable.cat9_down,10,R.drawable.cat11_down};
    final int[] catbgids={0,1,R.drawable.cat2bg_b,R.drawable.cat3bg_b,R.drawable.cat4bg_b,R.drawable.cat5bg_b,R.drawable.cat6bg_b,R.drawable.cat7bg_b,R.drawable.cat8bg_b,R.drawable.cat9bg_b,10,R.drawable.cat11bg_b};
    private final int mainImgBG=333;
    private final int qmirrorViewID=33431;
    private final int qholderViewID=33432;
    private final int imageViewID=53434;
    public  static final int questionViewID=33433;
    private final int promtViewID=33436;
    public final int arcViewID=6666;
    private final int wheelViewID=16666;
    final String[] letters={"|a|","|b|","|c|","|d|"};
    /**
     * Indexed 0 to 3 in the same order as letters, one drawable per answer a to d.
     */
    final int[] btnids={R.drawable.btna_up,R.drawable.btnb_up,R.drawable.btnc_up,R.drawable.btnd_up};
    final int[] btnreds={R.drawable.btna_red,R.drawable.btnb_red,R.drawable.btnc_red,R.drawable.btnd_red};
    final int[] btngreens={R.drawable.btna_green,R.drawable.btnb_green,R.drawable.btnc_green,R.drawable.btnd_green};
    private final int avsize=220;
    private boolean cardTeamOnly=false;
    private boolean cardGameOnly=false;
    private boolean cardBuzzerOnly=false;
    private long partyTyp=110;
    private String catname;
    private String otherPromt="";
    private leftOrRight leftRight=null;
    private int last5in50=0;
    private int feedbackstep=0;
    
    private int height;
    private int width;
    private float scale;
    private float avX,avY;
    private int mode=0;

    public game aGame;
    SharedPreferences pref;
    private String gamePrompt; 
    private String [] boardarray;
    private MainActivity caller;	
    private ArrayList<String> buzzerAnswers;
    private int lastBuzzerAnswer;
    private wordPuzzle puzzle;
    private puzzleGame myPuzzleGame;
    private revealImage myRevealImage;
    private sortGame mySortGame;
    private gameTTT tttGame;
    public RelativeLayout rlview;
    private Bitmap buzzerBig, buzzerFiltered;
    private int buzzerSub;
    private int buzzerTyp;
    private boolean doSpeech=false;
    private boolean lastanswergood=false;
    private boolean isTTT=false;
    private int typ=1;
    private boolean TTTDrawn=false;
    private boolean hideImage=false;
    
    private boolean timerKilled;
    private myCountDownTimer diceTimer;
    private myCountDownTimer waitBuzzerTimer;
    private myCountDownTimer waitTimer;
	
	public myCountDownTimer gameTimer;
    private TextView messageView;
    
    MediaPlayer mptick, mpclock;
    private MediaPlayer mpfanfare;
    private MediaPlayer mpmusic;

    long startmillis;    
    private TextView messageTopView;
    
    private boolean killafterpowerbutton=false;

    private boolean buttondown;
    private int buttondownid;

    //lets only one button be pressed at a time
    View.OnTouchListener ButtonTouchListener=new View.OnTouchListener() {
        // An ACTION_DOWN that arrives while another button is held returns true, which consumes it
        // so that button's click never fires. Only the ACTION_UP of the view that took the lock
        // clears it.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action=event.getAction();
            if (action==MotionEvent.ACTION_DOWN){
                if (buttondown) return true;
                buttondown=true;
                buttondownid=view.getId();
                return false;
            }
            if (action==MotionEvent.ACTION_UP && view.getId()==buttondownid){
                buttondown=false;
                buttondownid=0;
            }
            return false;
        }
    };
    
    
	/**
	 * Fields are set directly and also stored in the arguments so a recreated fragment can restore
	 * them. typ 2 selects tic-tac-toe.
	 */
	public static gameFragment newInstance(game aGame,int typ) {
		gameFragment fragment = new gameFragment();
		fragment.aGame=aGame;
		fragment.typ=typ;
		fragment.isTTT=(fragment.typ==2);
        Bundle args = new Bundle();
        args.putInt(ARG_TYP,fragment.typ);
        args.putBoolean(ARG_ISTTT,fragment.isTTT);
        args.putSerializable(ARG_GAME,aGame);
        fragment.setArguments(args);
        return fragment;
    }
	
    public gameFragment() {
        // Required empty public constructor
    }

	private boolean needsRotation(int qType){
		//rotate the layout if enabled in prefs
		//only question types below 2 are rotated
		if(!pref.getBoolean("rotate", true)) return false;
		// The pref defaults to on, so question types 0 and 1 rotate unless the user disables it.
		if (qType<2) return true;
		else return false;
	}		
	
	private void initVars(){
        boardarray = (LoadStringRes("gameboard.txt", caller)).split(",");
        // Players are created only if missing, so repeated calls from onResume or drawDice do not
        // leak instances. onDestroy releases them.
        if (mptick==null) mptick = MediaPlayer.create(caller, R.raw.tick);
        if (mpclock==null) mpclock = MediaPlayer.create(caller, R.raw.wecker);
        if (mpfanfare==null) mpfanfare = MediaPlayer.create(caller, R.raw.fanfare);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.main_game, container, false);
		//-------set some vars ---------------
        Log.e("onCreateView","gamefrag");
		buzzerAnswers= new ArrayList<>();
		// Sizes come from the container, so it must already be laid out. Otherwise width and
		// height are 0 and scale becomes 0.
		width = container.getWidth();
		height = container.getHeight();
		//scale relative to a screen height of 768
		scale=(((float)height) / 768f);
		//narrower aspect ratios get a smaller scale
		if(((float)width)/height<=1.5f) scale=scale*0.85f;
		//set the default Avatar size
		avX=(Math.round((double) (width*0.2d/16)));
		avY=(Math.round((double) (height*0.2d/12)));
        // This overwrites the values computed just above, so the avatar is always 20 scaled
        // pixels. For example, scale 1.4 gives 28.
        avX=(int) (scale*20);
        avY=(int) (scale*20);
		Log.e("width height scale",""+width+" "+height+" "+scale);
        return rootView;
    }		

	    
	@Override
    public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		// aGame is only null when the system recreated the fragment without newInstance. State is
		// then read back from the arguments, and the fragment is flagged so onResume ends it
		// instead of resuming play.
		if (aGame==null){
			Bundle args=getArguments();
			aGame=(game) args.getSerializable(ARG_GAME);
			Log.e("aGame","aGame was null");
			isTTT=args.getBoolean(ARG_ISTTT);
			typ=args.getInt(ARG_TYP);
	        killafterpowerbutton=true;
		}	
		    
        caller=((MainActivity)getActivity());
		pref = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        boardarray = (LoadStringRes("gameboard.txt", caller)).split(",");
        // These are created unconditionally, replacing any players created earlier.
        mptick = MediaPlayer.create(caller, R.raw.tick);
        mpclock = MediaPlayer.create(caller, R.raw.wecker);
        mpfanfare = MediaPlayer.create(caller, R.raw.fanfare);
		
		rlview=(RelativeLayout) view.findViewById(R.id.main_game_holder);
		if (isTTT){
            tttGame = gameTTT.newInstance(aGame, caller, rlview,this);
			tttGame.height=height;
			tttGame.width=width;
			tttGame.scale=scale;
			tttGame.initGame();
		}
		//shortcut on start for killing
		else if (!killafterpowerbutton) prepareNextPlayer();
	}

	@Override
	public void onPause(){
		super.onPause();
		Log.e("onPause","gameFrag");
		caller.speak("");
		if (gameTimer != null){
			// Only timers that are still running are paused. Cancelled ones stay cancelled through
			// onResume.
			if(!gameTimer.isCancelled()) gameTimer.pause();
		}
		if (diceTimer != null){
			if (!diceTimer.isCancelled()) diceTimer.pause();
		}
		//if is paused while waiting for playerResponse
		if (waitTimer != null){
			if (!waitTimer.isCancelled()) waitTimer.pause();
		}
		
	}	

	@Override
	public void onResume(){
		super.onResume();

		//shortcut for killing 
		if (killafterpowerbutton){
			caller.speak("");
			endFragment();
			Log.e("killed","killafterpowerbutton");
			return;
		}
		//draw the board if it was a tictactoe type
		if (isTTT && (!TTTDrawn)) {
            tttGame.drawTTT();
            TTTDrawn=true;
		}
		initVars();
		if (gameTimer != null){
			if(!gameTimer.isCancelled()) gameTimer.resume();
		}
		if (diceTimer != null){
			if (!diceTimer.isCancelled()) diceTimer.resume();
		}
		//if is resumed while waiting for playerResponse
		if (waitTimer != null){
			if (!waitTimer.isCancelled()) waitTimer.resume();
		}
		
	}

    @Override
    public void onStart() {

        super.onStart();
        // this will start the listener for the keyevent of the back-button

        if(rlview!= null) {
            //locks to the layout and keeps listener there
            rlview.setFocusableInTouchMode(true);
            rlview.requestFocus();
            // The back key is always consumed on ACTION_DOWN, so it never pops the fragment. It
            // either opens the pause dialog or shows a toast.
            rlview.setOnKeyListener((v,keyCode,event)-> {
                //react only on pressing the back key down
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    //real check in this function current game state
                    if (canShowPause()) {
                        showPauseAlert();
                    } else {
                        //in tic-tac-toe pausing is allowed while the tagged view is not clickable
                        if (isTTT) {
                            // In tic-tac-toe the view tagged 5555 being unclickable means no move
                            // is expected, so pausing is allowed then.
                            View oanee = rlview.findViewWithTag(5555);
                            if ((oanee != null) && (!oanee.isClickable())) {
                               showPauseAlert();
                               return true;
                            }
                        }
                        Toast.makeText(caller, "Kein Zurück zu diesem Zeitpunkt!", Toast.LENGTH_SHORT).show();
                    }
                    // Consuming ACTION_DOWN stops the default back handling. ACTION_UP falls
                    // through and returns false.
                    return true;
                }
                return false;

            });
        }

	}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","gameFrag");
        // caller is null if the view is torn down before onViewCreated ran.
        if (caller!=null) caller.setShieldAlpha(0.0f);

    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.e("onDestroy","gameFrag");
		//important very important
		
		if(mptick!=null) {
			mptick.release();
		}
		
		if(mpclock!=null) {
			mpclock.release();
		}
		if(mpfanfare!=null) {
			mpfanfare.release();
		}
		if(mpmusic!=null) {
			mpmusic.release();
		}
	}
	
	public void drawDice(boolean repeat)
	{
        String prompt="";
        initVars();
        // The game is saved at each board turn, except in tic-tac-toe.
        if (!isTTT) Logger.writeSavedGame(caller,aGame,"board");        
        boolean dicemode=(pref.getBoolean("dicemode", true)); //true - dicemode - on
        boolean threeRoundSendMode= pref.getBoolean("threeroundsendmode",true);
        int dicepos=1;
        int lastround;
        boolean teamPlayer=aGame.isTeamPlayer(aGame.currentPlayer);
        //background of the default dice image
        Bitmap b=BitmapCategory.diceBG(1,caller);
        Bitmap dice[] = new Bitmap[6];
        if (dicemode){
        	mode=0;
        	//give manual dicing prompt
        	prompt=caller.getString(R.string.dicemanualprompt);
        	if (teamPlayer) prompt=caller.getString(R.string.dicemanualprompt_team);
        	int dicesize=(int)(220*scale);
        	float hdicesize=(int)(110*scale);
        	float x=width/2f;  //midpoint
        	float y=height/2f; //midpoint
        	//iterate through the 6 dice - images
        	for(int i=0;i<6;i++){
        		ImageButton iv;
        		iv= new ImageButton(caller);
        		iv.setBackgroundColor(Color.TRANSPARENT);
        		iv.setId(i+100);

        		//get correct roundnumber
        		lastround=(threeRoundSendMode)?aGame.getCurrentPos():aGame.getCurrentPosForOneRound();
        		//rounds is i and lastround 
        		dicepos=lastround+i+1;
        		//the board entry gives the background category
        		//bg category and number of dice result in an image (curly)
        		Bitmap bg= BitmapCategory.diceBG(Integer.parseInt(boardarray[(dicepos-1)].split(":")[0]), caller);
        		iv.setImageBitmap(BitmapCategory.diceImage(i+1,bg,null, caller));
        		iv.setScaleType(ImageButton.ScaleType.FIT_XY);
                iv.setOnTouchListener(ButtonTouchListener);
        		iv.setOnClickListener(this);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (dicesize,dicesize);
        		//vertical offset - top row goes up, bottom row goes down
        		float offset=100*scale;
        		if(i<3) {
        			offset=-offset;
        			dicepos=1;
        		}
        		else dicepos=4;
        		// dicepos is reused here as the first index of each row (1 for the top row, 4 for
        		// the bottom), so each row's columns sit at -1, 0 and +1. With scale 1 the dice
        		// are 220 wide but spaced 200 apart, so neighbours overlap by 20 px. The rows are
        		// 200 apart and overlap the same way.
        		lp.leftMargin=(int)((i-dicepos)*200*scale+x-hdicesize);
        		lp.topMargin=(int)(offset+y-hdicesize);
        		rlview.addView(iv,lp);
        	}
        }
        else {
        	//auto dicing
        	//give auto-dicing prompt
        	prompt=caller.getString(R.string.diceautoprompt);
        	boolean istwodice=(pref.getBoolean("twodicemode", true));
        	mode=13;	//for automatic dicing
        	
    	    // Face 5 on the plain background is only a placeholder until the first roll.
    	    Bitmap d=BitmapCategory.diceImage(5,b,null, caller);
    	    float dicesize=(int)(360*scale);
        	float hdicesize=(int)(180*scale);
        	float x=width/2f;  //midpoint
        	float y=height/2f; //midpoint
    	    ImageView iv,iv2;
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ((int)dicesize,(int)dicesize);
    	    iv= new ImageView(getActivity());
    	    iv2= new ImageView(getActivity());
        	// The two dice sit side by side with a 2*doffset gap centred on the midpoint. The
        	// single die sits dead centre.
        	if(istwodice) {
        		float doffset=10*scale;
        		iv.setBackgroundColor(Color.TRANSPARENT);
        		iv.setImageBitmap(d);
        		lp.leftMargin=(int)(x-hdicesize-hdicesize-doffset);
        		lp.topMargin=(int)(y-hdicesize);
        		rlview.addView(iv,lp);
        		
        		lp = new RelativeLayout.LayoutParams ((int)dicesize,(int)dicesize);
        		iv2.setBackgroundColor(Color.TRANSPARENT);
        		iv2.setImageBitmap(d);
        		lp.leftMargin=(int)(x+doffset);
        		lp.topMargin=(int)(y-hdicesize);
        		rlview.addView(iv2,lp);
            } else {
            	iv.setBackgroundColor(Color.TRANSPARENT);
        		iv.setImageBitmap(d);
        		lp.leftMargin=(int)(x-hdicesize);
        		lp.topMargin=(int)(y-hdicesize);
        		rlview.addView(iv,lp);
        		
            }
		    
		    for(int i=0;i<6;i++){
        		//get correct roundnumber
		    	lastround=(threeRoundSendMode)?aGame.getCurrentPos()+i:aGame.getCurrentPosForOneRound()+i;
        		dicepos=lastround+1;
        		//the board entry gives the background category
        		//bg category and number of dice result in an image (curly)
        		Bitmap bg= BitmapCategory.diceBG(Integer.parseInt(boardarray[(dicepos-1)].split(":")[0]), caller);
        		dice[i]=BitmapCategory.diceImage(i+1,bg,null, caller);
        	}
		    
        	// The whole layout acts as the trigger for rolling in auto mode.
        	rlview.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//only start on action down 
					
					if(event.getAction() != MotionEvent.ACTION_DOWN) { 
	            	    return false; 
	            	}else{
	            		//touch screen down
						if ((mode==13)){
							mode=14;
							// This runs for 2000 ms and ticks every 12 ms, showing random faces. A
							// second touch before it finishes cancels it and settles the dice
							// straight away, using the same result logic as onFinish.
							diceTimer=new myCountDownTimer(2000,12) {
						        @Override
						        public void onTick(long millisUntilFinished) { 
						        	//while counting display flashing images
						        	Random tmprand=new Random();
						        	//die in a random position from the 6 stored dice images
						        	if (istwodice){
						        		int pos1;
						        		
						        		pos1=tmprand.nextInt(6);
						        		iv.setImageBitmap(dice[pos1]);
						        		
						        		pos1=tmprand.nextInt(6);
						        		iv2.setImageBitmap(dice[pos1]);
						        	} else {
						        		int pos1;
						        		pos1=tmprand.nextInt(6);
						        		iv.setImageBitmap(dice[pos1]);
						        	}
						        } 

						        @Override
						        public  void onFinish() { 
									//put the dice out then leave the dicing mode
						        	//update the actual texts
									messageIn(getString(R.string.diceautotwoprompt));
						        	mode=0;
									Random dicerand=new Random();
						        	if (istwodice){
						        		final int pos1,pos2;
						        		
						        		pos1=dicerand.nextInt(6);
						        		iv.setImageBitmap(dice[pos1]);
						        		iv.setId(pos1+100);
						        		iv.setClickable(true);
						        		iv.setOnClickListener(view->{
						        			// The id changes from pos+100 to pos+200 to mark the
						        			// die as chosen. Both dice are then disabled so only
						        			// one can be picked.
						        			view.setId(pos1+200);
											iv.setEnabled(false);
											iv2.setEnabled(false);
											DiceToCenter(pos1,view);
						        		}
						        		);
						        		
						        		pos2=dicerand.nextInt(6);
						        		iv2.setImageBitmap(dice[pos2]);
						        		iv2.setId(pos2+100);
						        		iv2.setClickable(true);
						        		iv2.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												v.setId(pos2+200);
												iv.setEnabled(false);
												iv2.setEnabled(false);
												DiceToCenter(pos2,v);
											}
						        		});
						        	} else {
						        		int pos1;
						        		pos1=dicerand.nextInt(6);
						        		// With one die there is nothing to choose, so the result
						        		// is shown directly as a face from 1 to 6.
						        		iv.setImageBitmap(dice[pos1]);
                                        showDiceResult(pos1+1);
						        	}
						        }
						    }.start(); 
							
						}
						else
						if (mode==14) {
							//stop the dicing timer
							diceTimer.cancel();
							mode=0;
							Random dicerand=new Random();
				        	if (istwodice){
				        		final int pos1,pos2;
				        		//update actual texts 
	                            boolean teamPlayer1=aGame.isTeamPlayer(aGame.currentPlayer);
								messageIn(getString((teamPlayer1)?R.string.diceautotwoprompt_team:R.string.diceautotwoprompt));
				        		pos1=dicerand.nextInt(6);
				        		iv.setImageBitmap(dice[pos1]);
				        		iv.setId(pos1+100);
				        		iv.setClickable(true);
				        		iv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										v.setId(pos1+200);
										iv.setEnabled(false);
										iv2.setEnabled(false);
										DiceToCenter(pos1, v);
									}
				        		});
				        		
				        		pos2=dicerand.nextInt(6);
				        		iv2.setImageBitmap(dice[pos2]);
				        		iv2.setId(pos2+100);
				        		iv2.setClickable(true);
				        		iv2.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										v.setId(pos2+200);
										iv.setEnabled(false);
										iv2.setEnabled(false);
										DiceToCenter(pos2, v);
									}
				        		});
				        	} else {
				        		int pos1;
				        		pos1=dicerand.nextInt(6);
				        		iv.setImageBitmap(dice[pos1]);
								showDiceResult(pos1+1);
				        	}
						}
					}
					return true;
				}
        	});
		}
		//add some extra words above dice
		//from prompt-Variable
		messageInit();
		messageIn(prompt);
		messageTopInit();
        // A repeated roll shows a roll-again line, otherwise the current round.
        if (repeat){
        	if (teamPlayer){
				messageTopIn(getString(R.string.diceAgainTeam));
			} else {
				messageTopIn(getString(R.string.diceAgain));
			}
        } else {
        	messageTopIn(aGame.getRound());
        }
        
	}

}
