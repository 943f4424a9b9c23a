package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * fragment class when the game is running
 * <p>
 * Runs the turn flow, the quiz rounds, the mini games and the cup and winner screens on rlview.
 * Layouts divide the screen into a 16 x 12 grid of cells and add views to rlview, which are found
 * again by fixed numeric ids and tags (333, 6666, 33433, 53434, ...), so those must not be reused
 * by other views.
 */
public class gameFragment extends Fragment implements View.OnClickListener
{
    //region variables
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
	/**
	 * Indexed by category number (aGame.currentCat), not by grid position, like catnames, so both
	 * arrays must list the categories in the same order.
	 */
    final int[] catcolors={0,1,R.color.cat2,R.color.cat3,R.color.cat4,R.color.cat5,R.color.cat6,R.color.cat7,R.color.cat8,R.color.cat9,10,R.color.cat11};
    // these are the categories we have which are shown in the middle
    /**
     * Indexed by category id, in parallel with catcolors.
     */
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
     * Icon resources per answer position: normal, wrong (red) and correct (green).
     */
    final int[] btnids={R.drawable.btna_up,R.drawable.btnb_up,R.drawable.btnc_up,R.drawable.btnd_up};
    final int[] btnreds={R.drawable.btna_red,R.drawable.btnb_red,R.drawable.btnc_red,R.drawable.btnd_red};
    final int[] btngreens={R.drawable.btna_green,R.drawable.btnb_green,R.drawable.btnc_green,R.drawable.btnd_green};
    private final int avsize=220;
    private boolean cardTeamOnly=false;
    private boolean cardGameOnly=false;
    private boolean cardBuzzerOnly=false;
	/**
	 * Holds 103 for the cup hunt, 98 for the buzzer battle and 97 for the attack. Any other value
	 * skips question setup.
	 */
    private long partyTyp=110;
    private String catname;
    private String otherPromt="";
    private leftOrRight leftRight=null;
    private int last5in50=0;
    private int feedbackstep=0;
    
	/** height of the display */
    private int height=0;
	/** width of the display */
    private int width=0;
	/** scaling factor according to the density of the display */
    private float scale;
    private float avX,avY;
    private int mode=0;

    //class variables
    public game aGame;
    SharedPreferences pref;
    private String gamePrompt; 
    /**
     * Each entry has the form "catid:name" and is indexed by board position minus one.
     */
    private String [] boardarray;
	/** calling activity */
    private MainActivity caller;	
    private ArrayList<String> buzzerAnswers; //fuer Buzzer Enschaetz questions;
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

    /**
     * Set right after a mini game's gameTimer is started.
     */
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
    //endregion
    
    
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

	private boolean needsRotation(int slot){
		//rotate the layout if enabled in prefs
		//only slots below 2 are rotated
		if(!pref.getBoolean("rotate", true)) return false;
		// The pref defaults to on, so slots 0 and 1 rotate unless the user disables it.
		if (slot<2) return true;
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
		
		rlview=view.findViewById(R.id.main_game_holder);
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
                            View grid = rlview.findViewWithTag(5555);
                            if ((grid != null) && (!grid.isClickable())) {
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
        	mode=diceauto;	//for automatic dicing
        	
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
						if (mode==diceauto){
							mode=diceautowait;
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
						if (mode==diceautowait) {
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

    private void showDiceResult(int diceresult){
        initVars();
        boolean threeroundsendmode = pref.getBoolean("threeroundsendmode", true);

        // The stored position always advances cumulatively. Only the board lookup switches to the
        // one-round position when threeroundsendmode is off.
        int currentPos = aGame.getCurrentPos() + diceresult;
        int newPos = aGame.getCurrentPos() + diceresult;
        if(!threeroundsendmode){
            newPos = aGame.getCurrentPosForOneRound() + diceresult;
        }

        aGame.setCurrentPos(currentPos);

        // Board entries are "catid:name" and positions are 1-based, so newPos must lie in
        // 1..boardarray.length. The lookup uses the unwrapped position, so the array has to cover
        // positions past 44 as well.
        String[] strings = boardarray[newPos-1].split(":");

        int catid = Integer.parseInt(strings[0]);
        aGame.currentCat = catid;
        // Category -1 marks the finish field. The saved game is dropped, and the method returns
        // before any figure is placed or question requested.
        if(catid == -1){
            Logger.deleteSavedGame(caller);

            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult == 1){
                    messageIn(String.format(getString(R.string.diceSetEnd1Team),diceresult));
                }else{
                    messageIn(String.format(getString(R.string.diceSetEndXTeam),diceresult));

                }
            }else{
                if(diceresult == 1){
                    messageIn(String.format(getString(R.string.diceSetEnd1),diceresult));
                }else{
                    messageIn(String.format(getString(R.string.diceSetEndX),diceresult));

                }
            }



            String sayText;
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                String oFName = aGame.getDisplayName(aGame.currentPlayer);
                sayText = String.format(getString(R.string.diceThreeRoundsTeam),oFName);
            }else{
                String oFName = aGame.getCurrentName();
                sayText = String.format(getString(R.string.diceThreeRounds),oFName);
            }

            String sayText2 = "";
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult==1){
                    sayText2+=getString(R.string.diceSpeakSet1Team);
                }else{
                    sayText2+=String.format(getString(R.string.diceSpeakSetXTeam),diceresult);
                }
            }else{
                if(diceresult==1){
                    sayText2+=getString(R.string.diceSpeakSet1);
                }else{
                    sayText2+=String.format(getString(R.string.diceSpeakSetX),diceresult);
                }
            }

            messageTopIn(sayText);
            // Both speech parts go to speak as one string joined by "|", the same separator the
            // normal branch uses.
            sayText2+="|"+sayText;
            caller.speak(sayText2);



            // On the finish field the next tap opens the winner screen for the current player
            // instead of a question.
            rlview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showTaltero(aGame.currentPlayer);

                        return true;
                    }
                    return false;
                }
            });
            return;
        }

        catname = strings[1];
        boolean isspecial = aGame.checkForSpecial(newPos,catid);
        String sayText = "";
        if(isspecial) {
            String cattext = aGame.buzzerPromt;
            messageTopIn(cattext);
            sayText+=cattext+"|";
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1Team);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetXTeam),diceresult);
                }
            }else{
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetX),diceresult);
                }
            }
        }else {
            String cattext = strings[1];
            messageTopIn(cattext);
            sayText+=cattext+"|";
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1Team);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetXTeam),diceresult);
                }
            }else{
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetX),diceresult);
                }
            }
        }
        caller.speak(sayText);
        // Wraps to 1..44 for display only, never to 0: 44 stays 44, 45 becomes 1, 88 becomes 44.
        if(newPos%44 == 0){
            newPos = 44;
        }else{
            newPos = newPos%44;
        }

        if(aGame.isTeamPlayer(aGame.currentPlayer)){
            if(diceresult==1){
                messageIn(String.format(getString(R.string.diceSet1Team),diceresult,newPos));
            }else{
                messageIn(String.format(getString(R.string.diceSetXTeam),diceresult,newPos));
            }
        }else{
            if(diceresult==1){
                messageIn(String.format(getString(R.string.diceSet1),diceresult,newPos));
            }else{
                messageIn(String.format(getString(R.string.diceSetX),diceresult,newPos));
            }
        }

        rlview.setOnTouchListener(null);
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bm = BitmapCategory.getFromAsset(String.format(Locale.GERMAN,"figur/figur%d.png",aGame.getCurrentSlot()),caller);
        imageView.setImageBitmap(bm);


        float left = (width/2f+(70*scale));
        float top = (height/2f-(70*scale));

        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams((int)(200*scale),(int)(300*scale));
        lparams.leftMargin = (int)left;
        lparams.topMargin = (int)top;

        rlview.addView(imageView,lparams);

        boolean noGames = false;
        // With 0 games are always suppressed. With 1 they are suppressed except on category 9. Any
        // other value leaves games allowed.
        int dogamesfreq = pref.getInt("dogamesfrequency",1);
        switch (dogamesfreq){
            case 0: noGames=true;break;
            case 1: noGames=catid!=9;break;
        }
        Log.e("nogames",""+noGames);

        final boolean ng = noGames;

        final int catid2 = catid;
        // The question fetch runs about 10 ms later on the view's handler, after this method has
        // set up the figure and touch listener. getHandler() is null until rlview is attached, so
        // this needs an attached view.
        rlview.getHandler().postDelayed(
                () -> {
                    // In buzzer mode games are never suppressed and mode 2 is passed. Otherwise
                    // the preference-derived flag and mode 0 apply.
                    if(aGame.buzzerMode==game.modeNormal) {
                        aGame.getQuestionForCat(catid2, ng,false,isTTT,0);
                    }else{
                        aGame.getQuestionForCat(catid2,false,false,isTTT,2);
                    }
                }, 10);

        rlview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCenterCat();
                    return true;
                }
                return false;
            }
        });

    }

    private void messageInit(){
        float textsize = 36 * scale;
        messageView = new TextView(caller);
        messageView.setTextColor(Color.WHITE);
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.leftMargin = 0;
        rparams.topMargin = height-48-(int)(textsize);
        rlview.addView(messageView,rparams);
    }

    private void messageTopInit(){
        float textsize = 36 * scale;
        messageTopView = new TextView(caller);
        messageTopView.setTextColor(Color.WHITE);
        messageTopView.setBackgroundColor(Color.TRANSPARENT);
        messageTopView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        messageTopView.setGravity(Gravity.CENTER_HORIZONTAL);
        // A strip half the screen wide starting at a quarter, so it is centred: width 1920 gives
        // 960 px at x = 480.
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.leftMargin = width/4;
        rparams.topMargin = 48;
        rlview.addView(messageTopView,rparams);
    }

    private void messageIn(String message){


        float textSize = messageView.getTextSize();
        messageView.setText(message);
        Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        messageView.setTypeface(typeface);
        // Measuring with the same typeface and size as the view keeps the computed centre in line
        // with what is drawn.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        float width = paint.measureText(message);

        if(caller.isAnimationEnabled()) {
            // The local width (text width) shadows the field, so this.width is the screen width.
            // The text is centred: screen 1920, text 600 gives x = 660. The animation starts fully
            // off the left edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(messageView, "x", -width - 20, this.width / 2.0f - width / 2);
            animator.setDuration(800);
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
        }else{
            messageView.setX(this.width / 2.0f - width / 2);
        }
    }

    private void messageTopIn(String message){
        messageTopView.setText(message);
        // Alpha is reset before the fade so each message fades in again. Without animation it must
        // be set back to 1, or the text stays invisible.
        messageTopView.setAlpha(0.0f);
        // Messages longer than 60 characters drop from 36 to 30 scaled px so they fit the
        // half-width strip.
        if(message.length()>60){
            messageTopView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        }else {
            messageTopView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        }
        Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        messageTopView.setTypeface(typeface);

        if(caller.isAnimationEnabled()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(messageTopView, "alpha", 0.0f, 1.0f);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }else{
            messageTopView.setAlpha(1.0f);
        }
    }

    private void addMirroredQuestion(ArrayList<Integer> allanswers){
        if(aGame.currentQuestion.isgame)return;
        if(!pref.getBoolean("mirror",false))return;
        if(!aGame.haveOppositePlayers())return;
        // The layout grid is width/16 by height/12. The panel spans 15 by 2.4 cells from (0.5,
        // 9.6), so its bottom edge meets the screen bottom.
        double cellwidth = (double)width/16d;
        double cellheight = (double)height/12d;
        RelativeLayout relativeLayout = new RelativeLayout(caller);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)(cellwidth*15),(int)(cellheight*2.4));
        rp.leftMargin = (int)(cellwidth*0.5);
        rp.topMargin = (int)(cellheight*9.6);

        relativeLayout.setBackgroundColor(getResources().getColor(R.color.awdarker));
        relativeLayout.setId(qmirrorViewID);

        rlview.addView(relativeLayout,rp);

        // The question text is copied from view 33433, so that view must already be in rlview.
        TextView questionview = rlview.findViewById(questionViewID);
        String qandinsertedanswers = questionview.getText().toString();

        TextView qTextView = new TextView(caller);
        // The text shrinks 0.04 px per character: 100 characters give 24 × scale. It reaches zero
        // at 700 characters.
        float textsize = (28 - (qandinsertedanswers.length()*4/100.0f))*scale;
        qTextView.setTextColor(Color.WHITE);
        qTextView.setBackgroundColor(Color.TRANSPARENT);
        qTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        qTextView.setTypeface(typeface);
        qTextView.setText(qandinsertedanswers);
        qTextView.setId(R.id.mirror_q);
        RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int)(cellwidth*12.5),RelativeLayout.LayoutParams.WRAP_CONTENT);
        rplayout.topMargin = 2;
        rplayout.leftMargin = (int)textsize;
        relativeLayout.addView(qTextView,rplayout);

        // mirrored copy for the players on the opposite side
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(relativeLayout, "rotation", 180.0f);
        // A zero duration applies the 180° rotation at once, turning the whole panel and its
        // children.
        animator1.setDuration(0);
        animator1.start();

        int answertextcolor = getResources().getColor(R.color.awyellow);
        for(int i = 0;i<allanswers.size();i++){
            int leftMargin;
            // Two columns: even answers sit at the left inset, odd ones at 6.5 grid cells.
            if(i % 2 == 0) {
                leftMargin = (int) textsize;
            }else{
                leftMargin = (int)(cellwidth*6.5);
            }
            RelativeLayout currentRL = new RelativeLayout(caller);
            RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlparams.leftMargin = leftMargin;
            if(i==0){
                currentRL.setId(R.id.mirror_a1);
            }
            // The first two answers go under the question and later ones under the first answer.
            // Only index 0 gets the mirror_a1 id.
            if(i<=1){
                rlparams.addRule(RelativeLayout.BELOW,R.id.mirror_q);
            }else{
                rlparams.addRule(RelativeLayout.BELOW,R.id.mirror_a1);
            }

            relativeLayout.addView(currentRL,rlparams);

            SpannableStringBuilder SS = new SpannableStringBuilder();

            String currentAnswer = "";
            // Values 1 to 4 pick answers a1 to a4. Any other value leaves the answer empty.
            switch (allanswers.get(i)){
                case 1:currentAnswer = aGame.currentQuestion.a1;break;
                case 2:currentAnswer = aGame.currentQuestion.a2;break;
                case 3:currentAnswer = aGame.currentQuestion.a3;break;
                case 4:currentAnswer = aGame.currentQuestion.a4;break;
            }
            String namebuchstabe = "";
            int iconid = 0;
            // The row index, not the answer number, chooses the A to D button icon for rows 0 to
            // 3.
            switch (i) {
                case 0:
                    namebuchstabe = " ";
                    iconid = R.drawable.btna_up_sm;
                    break;
                case 1:
                    namebuchstabe = " ";
                    iconid = R.drawable.btnb_up_sm;
                    break;
                case 2:
                    namebuchstabe = " ";
                    iconid = R.drawable.btnc_up_sm;
                    break;
                case 3:
                    namebuchstabe = " ";
                    iconid = R.drawable.btnd_up_sm;
                    break;
            }
            SpannableString spannableStringAW = new SpannableString(namebuchstabe);
            spannableStringAW.setSpan(new ForegroundColorSpan(answertextcolor), 0, namebuchstabe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringAW.setSpan(new StyleSpan(Typeface.BOLD), 0, namebuchstabe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.append(spannableStringAW);
            SpannableString spannableStringA = new SpannableString(currentAnswer);
            spannableStringA.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, currentAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringA.setSpan(new StyleSpan(Typeface.NORMAL), 0, currentAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.append(spannableStringA);
            TextView textView = new TextView(caller);


            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
            textView.setTypeface(typeface);
            textView.setText(SS);
            RelativeLayout.LayoutParams rlayoutp = new RelativeLayout.LayoutParams((int)(width/2),RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The text is offset by the icon's side length (textsize × 1.1, floored) so it starts
            // right of the square icon.
            rlayoutp.leftMargin = (int)Math.floor(textsize*1.1f);

            currentRL.addView(textView,rlayoutp);

            ImageView button = new ImageView(caller);
            Bitmap bt = BitmapFactory.decodeResource(getResources(), iconid);
            button.setImageBitmap(BitmapCategory.scaleBM(bt, (float)Math.floor(textsize * 1.1f), (float)Math.floor(textsize * 1.1f)));

            rlayoutp = new RelativeLayout.LayoutParams((int)Math.floor(textsize*1.1f),(int)Math.floor(textsize*1.1f));
            rlayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
            currentRL.addView(button,rlayoutp);
        }

    }

    private void addBG(){
        double cellwidth = (double)width/16d;
        double cellheight = (double)height/12d;

        // Cleared here so the question image fades in when addMainImageBG runs afterwards.
        hideImage = false;

        RelativeLayout bgm = new RelativeLayout(caller);

            bgm.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));

        bgm.setId(R.id.main_bg_id);

        RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int)(cellwidth*15),(int)(cellheight*8));
        rplayout.leftMargin = (int)(cellwidth*0.5);
        rplayout.topMargin = (int)(cellheight*2.4);
        // Inserted at index 0 so the backdrop stays behind every other child. It spans 15 by 8
        // grid cells.
        rlview.addView(bgm,0,rplayout);
    }

    private void addMainImageBG(){
        double cellwidth = (double)width/16d;
        double cellheight = (double)height/12d;


        float Y = 3f;
        // Screens of 3:2 or narrower, such as 4:3 at 1.33, move the image down to row 3.5. 16:9 at
        // 1.78 keeps row 3.
        float ratio = width/(float)height;
        if(ratio<=1.5f){
            Y = 3.5f;
        }

        ImageView imagemscat;

        double additionalXMargin = 0;
        // Matrix games shift the image 2.2 cells right and drop any existing 333 view. The reuse
        // branch below never sets the matrix bitmap, so the view has to be rebuilt.
        if(aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame){
            additionalXMargin = cellwidth*2.2;
            ImageView catImageView = rlview.findViewById(mainImgBG);
            if(catImageView!=null){
                rlview.removeView(catImageView);
            }
        }


        if(((imagemscat = rlview.findViewById(mainImgBG)))==null) {
            imagemscat = new ImageView(getActivity());
            // catcolors and catids are indexed by currentCat, which must lie within both arrays.
            imagemscat.setBackgroundColor(getResources().getColor(catcolors[aGame.currentCat]));
            imagemscat.setId(mainImgBG);
            RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int) (400 * scale), (int) (400 * scale));
            rplayout.leftMargin = (int) (cellwidth*1+additionalXMargin);
            rplayout.topMargin = (int) (cellheight * Y);

            if (aGame.currentQuestion.isgame || aGame.currentQuestion.isteam) {
                if(aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame){
                    imagemscat.setImageBitmap(puzzle.getMatrixBitmap(caller,false));
                    imagemscat.setBackgroundColor(getResources().getColor(R.color.awdarker));
                }else {
                    imagemscat.setImageResource(R.drawable.catgames);
                }
            } else {
                imagemscat.setImageResource(catids[aGame.currentCat]);
            }

            rlview.addView(imagemscat, rplayout);
        }else{
            if (aGame.currentQuestion.isgame || aGame.currentQuestion.isteam) {
                imagemscat.setImageResource(R.drawable.catgames);
            } else {
                imagemscat.setImageResource(catids[aGame.currentCat]);
            }
        }


        if(aGame.currentQuestion.image.length()>0){
            ImageView imagem = rlview.findViewById(imageViewID);
            if(imagem == null) {
                imagem = new ImageView(caller);

                imagem.setBackgroundColor(getResources().getColor(catcolors[aGame.currentCat]));

                // Starts transparent. If hideImage is set it stays hidden, because only the fade
                // below makes it visible.
                imagem.setAlpha(0.0f);

                // A filtered buzzer bitmap takes priority over the question's asset image.
                if(buzzerFiltered!=null){
                    imagem.setImageBitmap(buzzerFiltered);
                }else {
                    imagem.setImageBitmap(BitmapCategory.getGameImage(aGame.currentQuestion.image, caller));
                }

                imagem.setId(imageViewID);

                RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int) (390 * scale), (int) (390 * scale));
                // 390 px inset by 5 scaled px, so the image sits framed inside the 400 px category
                // square.
                rplayout.leftMargin = (int) (cellwidth * 1 + 5 * scale);
                rplayout.topMargin = (int) (cellheight * Y + 5 * scale);

                int indexofmainimagebg = rlview.indexOfChild(imagemscat);

                // Added right after the category square so it draws on top of it and below later
                // views.
                rlview.addView(imagem, indexofmainimagebg + 1, rplayout);
            }else{
                if(buzzerFiltered!=null){
                    imagem.setImageBitmap(buzzerFiltered);
                }else {
                    imagem.setImageBitmap(BitmapCategory.getGameImage(aGame.currentQuestion.image, caller));
                }
            }
            if(!hideImage) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(imagem, "alpha", 0.0f, 1.0f);
                animator1.setDuration(500);
                animator1.start();
            }
        }else{
            // A question without an image removes any image left from the previous question.
            ImageView imagem = rlview.findViewById(imageViewID);
            if(imagem != null){
                    rlview.removeView(imagem);
            }
        }
    }

	private void addQuestionView(){
		// The screen is a 16 x 12 grid. With width 1600 a column is 100 px, so the box is 1100 px
		// wide and starts at 370 px.
		double mjust=(double)width/16.0;
		double mjus2=(double)height/12.0;
		RelativeLayout mrly = new RelativeLayout(caller);
		RelativeLayout.LayoutParams mrlp = new RelativeLayout.LayoutParams((int)(11.0*mjust), (int)(150.0f*scale));		
		mrlp.leftMargin = (int)(3.7*mjust);
		mrlp.topMargin = (int)(0.2*mjus2);
		mrly.setBackgroundColor(0x00000000);
		// Ids 33433 (question text), 33436 (prompt), 6666 (arc view) and 53434 (image) are looked
		// up by findViewById in other methods and must stay in sync.
		mrly.setId(qholderViewID);
		hideImage=false;
		this.rlview.addView(mrly, mrlp);
		
		//UserIcon
		
		if (aGame.currentQuestion.userquestion){
			ImageView muimg = new ImageView(caller);
			int uch = (int)(110.0f*scale);
			RelativeLayout.LayoutParams muLp = new RelativeLayout.LayoutParams(uch,uch);
			// Puts the icon's bottom on the second grid row. With height 1200 and scale 1, mjus2
			// is 100, uch is 110 and topMargin is 90. A small height makes it negative.
			muLp.topMargin=(int)(2*mjus2)-uch;
			muLp.leftMargin=(int)(15.4*mjust-((double)uch)/2.0);
			muimg.setBackgroundColor(0x00000000);
			muimg.setScaleType(ScaleType.FIT_CENTER);
			muimg.setImageResource(R.drawable.userfrage);
			muimg.setId(R.id.user_banner_id);
			muimg.setPadding(2, 2, 2, 2);
			this.rlview.addView(muimg,muLp);
		}

		TextView txQ = new TextView(caller);
		txQ.setBackgroundColor(0x00000000);
		String qstr=aGame.currentQuestion.question;
		
		gamePrompt="";
		if (aGame.currentQuestion.isgame) {
			// These are separate ifs. Only gamesub 9, 10, 12, 13 and 15 set hideImage.
			if (aGame.currentQuestion.gamesub == 6) qstr=getResources().getString(R.string.gamematchtitle);
			if (aGame.currentQuestion.gamesub == 10) {hideImage=true; qstr=getResources().getString(R.string.gamebildmerkentitle) ; gamePrompt=getResources().getString(R.string.gamebildmerkenpromt);}
			if (aGame.currentQuestion.gamesub == 9) {hideImage=true; qstr=getResources().getString(R.string.gamebilderratentitle); gamePrompt=getResources().getString(R.string.gamebildmerkenpromt);}
			if (aGame.currentQuestion.gamesub == 8) {qstr=getResources().getString(R.string.gamesporttitle);}
			if (aGame.currentQuestion.gamesub == 29) {qstr=getResources().getString(R.string.gamesporttitle);}
			if (aGame.currentQuestion.gamesub == 12) {hideImage=true; qstr=getResources().getString(R.string.gamekennsttitle) ;  gamePrompt=getResources().getString(R.string.gamebildmerkenpromt);}
			if (aGame.currentQuestion.gamesub == 13) {hideImage=true; qstr=getResources().getString(R.string.gamekennsttitle) ;  gamePrompt=getResources().getString(R.string.gamebildmerkenpromt);}
			if (aGame.currentQuestion.gamesub == 11) {qstr=getResources().getString(R.string.gamesalattitle) ;
				// Splits on single spaces, so double spaces give empty words. The joined result
				// has no trailing space. For example, "a b c" may become "c a b".
				String[] parts = aGame.currentQuestion.a4.split(" ");
				List<String> strValues = new ArrayList<>(Arrays.asList(parts));
				Random zaehler = new Random();
				String sr ="";
				// shuffle the words of the answer into a random order
				while  (strValues.size() > 0) {
					int value = zaehler.nextInt(strValues.size());
					if (strValues.size() > 1) {
						sr = sr +  strValues.get(value)+" ";
					} else {
						sr = sr +  strValues.get(value);
					}
					strValues.remove(value);
				}
				gamePrompt=sr;
			}
			if (aGame.currentQuestion.gamesub == 14) {qstr=getResources().getString(R.string.gamestadttitle) ;gamePrompt=aGame.currentQuestion.a4; }
			if (aGame.currentQuestion.gamesub == 15) {hideImage=true; qstr=getResources().getString(R.string.gamewaspasstnichttitle) ;  gamePrompt=getResources().getString(R.string.gamebildmerkenpromt);}
			if (aGame.currentQuestion.gamesub == 28) {qstr=getResources().getString(R.string.gamesalat2title) ;}
			if (aGame.currentQuestion.gamesub == 23) {hideImage=false; qstr=getResources().getString(R.string.game5Fragen); gamePrompt="";}
			if (aGame.isTeamPlayer(aGame.currentPlayer)) {
				// replaceFirst takes a regex and changes only the first match. It turns the
				// singular German imperative into the plural for a team.
				gamePrompt=gamePrompt.replaceFirst("Achte ", "Achtet ");
				gamePrompt=gamePrompt.replaceFirst("Überlege ", "Überlegt ");
				gamePrompt=gamePrompt.replaceFirst("Antworte ", "Antwortet ");
				qstr=qstr.replaceFirst("Weißt Du ", "Wisst Ihr ");
				qstr=qstr.replaceFirst("Achte ", "Achtet ");
				qstr=qstr.replaceFirst("Überlege ", "Überlegt ");
				qstr=qstr.replaceFirst("Schau ", "Schaut ");
			}
		}	
		if (buzzerAnswers.size()>0){
			String[] qp=aGame.currentQuestion.question.split("#");
			qstr=qp[0];
			// Shows buzzer answers 0 through lastBuzzerAnswer inclusive, so lastBuzzerAnswer must
			// stay below buzzerAnswers.size().
			for (int i=0;i<=lastBuzzerAnswer;i++){
				qstr=qstr+"  "+buzzerAnswers.get(i);
			}
			// The part after the first '#' is dropped from the question for good, so later calls
			// split a string with no '#' and get the whole text back.
			aGame.currentQuestion.question=qp[0];
		}
		// Text shrinks by 0.04 px per character at scale 1. An empty string gets 32 px and 100
		// characters get 28 px.
		float ch=scale*(32-qstr.length()*4/100.0f);
		if (scale<1) ch=ch+3;
		txQ.setTextColor(0xFFFFFFFF);
		txQ.setBackgroundColor(0x00000000);
		txQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, ch);
		txQ.setGravity(Gravity.CENTER_VERTICAL);
		Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
		txQ.setTypeface(tf);
		txQ.setText(qstr);
		txQ.setId(questionViewID);
		mrly.addView(txQ, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

	}

	private boolean isNormalGame(){
		// buzzerMode 0 means turns follow currentPlayer, not the buzzer's active player.
		return aGame.buzzerMode==game.modeNormal;
	}

	private boolean isPartyGame(){
		// Any partyTyp other than 110 counts as a party game.
		return partyTyp!=110;
	}

	private Bitmap getPlayerBitmap(int PlayerIdx){
		String aName=aGame.players[PlayerIdx].name;
		String aName2=aGame.players[PlayerIdx].name2;
		int aColor=aGame.players[PlayerIdx].color;
		int teamPlayerNum=aGame.players[PlayerIdx].teamPlayerNum;
		if (aGame.isTeamPlayer(PlayerIdx)){
			// The bitmap is 220*scale, the same size as the arc view it fills.
			return BitmapCategory.ovalBitmapWithTwoNames(aName, aName2,avsize*scale, avsize*scale, Color.WHITE, Color.BLACK,aColor,teamPlayerNum, caller);
		} else {
			return BitmapCategory.ovalBitmapWithName(aName,avsize*scale, avsize*scale, Color.WHITE, Color.BLACK,caller);
			
		}
	}

	private void addPlayerView(){
		boolean isTeam = (typ==3)||(typ==4);
		MyArcView av = rlview.findViewById(arcViewID);
		// Team games always rebuild the arc view so its colors and image follow the current
		// player. Otherwise an existing view is reused and only its lights and progress are reset.
		if (isTeam&&(av!=null)) {
			rlview.removeView(av);
			av=null;
		}
		if (av==null) {
			av= new MyArcView(caller, null);
			RelativeLayout.LayoutParams avlp = new RelativeLayout.LayoutParams((int)(avsize*scale),(int)(avsize*scale));		
			if (isNormalGame()){
				av.setColors(aGame.getColorForSlot(aGame.getCurrentSlot()),Color.BLACK);
				av.setPlayerImage(getPlayerBitmap(aGame.currentPlayer));	
			}else {
				av.setColors(aGame.getColorForSlot(aGame.buzzerActiveSlot), Color.BLACK);
				av.setPlayerImage(getPlayerBitmap(aGame.buzzerActivePlayer));	
			}
			avlp.leftMargin=(int)avX;
			avlp.topMargin=(int)avY;
			av.setId(arcViewID);
			rlview.addView(av, avlp);	
		}
		
		if ( isTTT|| (isTeam) ) {
			av.numlights=0;
		} else {
			// quickcupmode defaults to true, which gives 2 lights, otherwise 3. Tic-tac-toe and
			// team games show none.
			if (pref.getBoolean("quickcupmode", true)) av.numlights=2;
			else av.numlights=3;
			if (aGame.buzzerMode==game.modeNormal) av.setLights(aGame.getCurrentCup());
			else av.setLights(aGame.buzzerCups[aGame.buzzerActiveSlot]);
		}
		av.setProgress(0);
	}

	private void miniGameEnd(){
		killGameTimer();
    	caller.speak("");
    	if (aGame.currentQuestion.isteam) caller.speak(aGame.currentQuestion.question);
		ArrayList<Integer> choices = new ArrayList<Integer>();
		// Only non-empty answers a1 and a2 are offered as choices.
		if (aGame.currentQuestion.a1.length()>0) choices.add(1);
		if (aGame.currentQuestion.a2.length()>0) choices.add(2);
		addAnswers(choices);
		// Assumes addQuestionView and addPlayerView ran before, because qv and av are not
		// null-checked.
		TextView qv=rlview.findViewById(questionViewID);
		MyArcView av = rlview.findViewById(arcViewID);
    	// Removes the press-to-reveal handler. The question stays visible from here on.
    	av.setOnTouchListener(null);
    	qv.setAlpha(1.0f);
		qv.setVisibility(View.VISIBLE);
		if (aGame.currentQuestion.gamesub == 10) {
			ImageView imgv=rlview.findViewById(imageViewID);
			imgv.setAlpha(1.0f);						
		}
		TextView tv=rlview.findViewById(promtViewID);
		if (tv!=null) tv.setText("");
	}

	private void matchStickEnd(boolean goodColor){
		// Posted with runOnUiThread so views are changed on the UI thread, whatever thread calls
		// this.
		Runnable mPop=new Runnable(){
        	public void run(){
        		killGameTimer();
        		caller.speak("");
        		ArrayList<Integer> choices = new ArrayList<Integer>();
        		if (aGame.currentQuestion.a1.length()>0) choices.add(1);
        		if (aGame.currentQuestion.a2.length()>0) choices.add(2);
        		addAnswers(choices);
        		// The 10 ms post runs after this runnable returns, so the buttons added by
        		// addAnswers can be looked up by id 5000+n and 9000+n.
        		rlview.getHandler().postDelayed(new Runnable(){
    				public void run(){
    					boolean tts=false;
    		    		if (!aGame.currentQuestion.isteam) {
    						if (aGame.currentQuestion.gamesub == 6) tts=true;
    						if (aGame.currentQuestion.gamesub == 20) tts=true;
    						
    		    		} else {
    		    			caller.speak(aGame.currentQuestion.question);
    		    		}
    		    		if (tts){
    		    			int btnID=0;
    	    		    	// A timeout or wrong result marks button 1 red, a good one marks
    	    		    	// button 0 green. Only non-team gamesub 6 and 20 are answered
    	    		    	// automatically here.
    	    		    	if (!goodColor) btnID=1;
        		    		if (goodColor){
        		    			View buttonRand= rlview.findViewById(btnID+5000);
            		    		if (buttonRand!=null) buttonRand.setBackgroundColor(0xFF007700);
            		    		ImageView ivb=rlview.findViewById(btnID+9000);
            		    		if (ivb!=null) ivb.setImageResource(btngreens[0]);
        		    		} else {
        		    			View buttonRand= rlview.findViewById(btnID+5000);
            		    		if (buttonRand!=null) buttonRand.setBackgroundColor(0xFF770000);
            		    		ImageView ivb=rlview.findViewById(btnID+9000);
            		    		if (ivb!=null) ivb.setImageResource(btnreds[1]);
        		    		}
        		    		answerQuestion(goodColor,-1);
        		    		MyArcView av = rlview.findViewById(arcViewID);
        		    		av.setLED(goodColor);
    		    		}
    		    		TextView tv=rlview.findViewById(promtViewID);
    					if (tv!=null) tv.setText("");
    		    		TextView qv=rlview.findViewById(questionViewID);
    		    		qv.setAlpha(1.0f);
    		    		qv.setVisibility(View.VISIBLE);
    		    		if (aGame.currentQuestion.gamesub == 10) {
    						ImageView imgv=rlview.findViewById(imageViewID);
    						imgv.setAlpha(1.0f);
    						qv.setVisibility(View.VISIBLE);
    					}
    				}
    			}, 10);	        		
        	}
        };
        caller.runOnUiThread(mPop);
	}

	private void miniGameBildMerken(){//BILDERMERKEN
		RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView bild=new ImageView(caller);
		bild.setBackgroundColor(getResources().getColor(R.color.awdarker));
		bild.setImageBitmap(BitmapCategory.getGameImage(aGame.currentQuestion.image, caller));
		rlview.addView(bild, imageParams);
		
		// Shows the image full screen for 10 s with a tick each second, then swaps in the question
		// and starts miniGame2.
		gameTimer = new myCountDownTimer(10000,1000){
			@Override
			public void onTick(long millisUntilFinished) {
				mptick.start();
			}
			@Override
			public void onFinish() {
				TextView qv=rlview.findViewById(questionViewID);
				qv.setText(aGame.currentQuestion.question);
				String stxt = getString(R.string.gamebildmerkenpromt);
				caller.speak(aGame.currentQuestion.question+"|"+stxt);
				rlview.removeView(bild);
				miniGame2();
			}
		};
		gameTimer.start();
		startmillis=System.currentTimeMillis();
	}

	private void miniGame2(){
		double padds=(double)height/12.0,padl=(double)width/16.0;
		int btnw=(int)(8.5*padl);
		int btnh=(int)(4.4*padds);
		int btnL=(int)(6.5*padl);
		int btnT=(int)(3*padds);
		// Other hide-image games show image 53434 again now. Gamesub 10 reveals it only in
		// miniGameEnd.
		if (hideImage){
			if (aGame.currentQuestion.gamesub != 10){
				ImageView imgv=rlview.findViewById(imageViewID);
				if (imgv!=null) imgv.setAlpha(1.0f);						
			}
		}
		// The Fertig button's bottom edge sits 400*scale px below the prompt's top, centered in
		// the answer column.
		int btnB=btnT+(int)(400.0f*scale);
		RelativeLayout.LayoutParams butWPlayerlp= new RelativeLayout.LayoutParams(btnw, btnh);									
		int txcol=Color.WHITE;
		float tsize=28.0f*scale;
		Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
		TextView txt=new TextView(caller);
		txt.setId(promtViewID);
		txt.setText(gamePrompt);
		txt.setBackgroundColor(0x00000000);
		if (aGame.currentQuestion.gamesub == 11) {txcol=getResources().getColor(R.color.awyellow); tsize=60.0f*scale;tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");}//SALAT
		// Clearing gamePrompt after setText keeps the city prompt on screen but leaves it out of
		// the speech further down.
		if (aGame.currentQuestion.gamesub == 14) {txcol=getResources().getColor(R.color.awyellow); tsize=120.0f*scale;tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");gamePrompt="";}//Stadt
		txt.setTypeface(tf);
		txt.setTextColor(txcol);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);				
		// Measured after the typeface and size are set, so the centering uses the final font. Text
		// wider than btnw makes linR negative and shifts it left.
		int txw = (int)txt.getPaint().measureText(txt.getText().toString());
		int linR=(btnw-txw)/2;
		butWPlayerlp.leftMargin= btnL+linR;
		butWPlayerlp.topMargin= btnT;									
		this.rlview.addView(txt, butWPlayerlp);
		final ImageButton fertig = new ImageButton(caller);
		// Devices above API 15 get the drawable background, older ones a plain green color.
		if(Build.VERSION.SDK_INT>15) fertig.setBackground(getResources().getDrawable(R.drawable.fertigbtn));
		else fertig.setBackgroundColor(getResources().getColor(R.color.awgreen));
		fertig.setScaleType(ScaleType.FIT_XY);
		fertig.setImageResource( R.drawable.fertigbm);
		final RelativeLayout.LayoutParams fertiglp = new RelativeLayout.LayoutParams((int)(240.0f*scale),(int)(180.0f*scale));
		fertiglp.leftMargin=btnL+(btnw-fertiglp.width)/2;
		fertiglp.topMargin=btnB-fertiglp.height;
		this.rlview.addView(fertig, fertiglp);
		fertig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				killGameTimer();
				// Removing the button prevents a second click from ending the game twice.
				rlview.removeView(fertig);
				miniGameEnd();
			}
		});
		MyArcView av = rlview.findViewById(arcViewID);
		// This volume also applies to the ticks in onTick.
		mptick.setVolume(0.5f, 0.5f);	
		// Default 30 s, 60 s for gamesub 6, then passed through countdownDuration.
		int gt=30000;
		if (aGame.currentQuestion.isgame) {
			if (aGame.currentQuestion.gamesub == 6) gt=60000;
		}
		gt=countdownDuration(gt);
		final int gametime=gt;
		boolean hidden=false;
		if (aGame.currentQuestion.isteam) {
			if (aGame.currentQuestion.teamsub==5) hidden=true;
			if (aGame.currentQuestion.teamsub==2) hidden=true;
			if (aGame.currentQuestion.teamsub==4) hidden=true;
			if (aGame.currentQuestion.teamsub==3) hidden=true;
			if (aGame.currentQuestion.teamsub==9) hidden=true;
			if (aGame.currentQuestion.teamsub==10) hidden=true;
			if (aGame.currentQuestion.teamsub==11) hidden=true;

		}
		final TextView q=rlview.findViewById(questionViewID);
		q.setText(aGame.currentQuestion.question);
		if (hidden) {
			// question text is only shown while the player view is pressed
			q.setAlpha(0.0f);						
			q.setVisibility(View.INVISIBLE);
			av.setClickable(true);
			av.setOnTouchListener(new OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent ev) {
			    	switch(ev.getAction()){
			    		case MotionEvent.ACTION_DOWN:
			    			q.setAlpha(1.0f);
			    			q.setVisibility(View.VISIBLE);
			    			break;
			    	    case MotionEvent.ACTION_UP:
			    	    	q.setAlpha(0.0f);
			    	    	q.setVisibility(View.INVISIBLE);
			    	    	break;
			    	}
			    	return true;
			    }
			});
		} 
		// Hidden questions are not read aloud, only the prompt.
		if (hidden) caller.speak(gamePrompt);
		else caller.speak(aGame.currentQuestion.question+"|"+gamePrompt);
		gameTimer = new myCountDownTimer(gametime,1000){
			@Override
			public void onTick(long millisUntilFinished) {
				// With gametime 30000 and 7000 ms left, 23000 ms have passed and perc is about
				// 0.77. Ticking starts at 0.75, i.e. in the last 7.5 s.
				long timepassed=(gametime-millisUntilFinished);
				float perc=(float)(timepassed)/(float)(gametime);
				av.setProgress(perc);
				if (perc>=0.75) {
					mptick.start();
				}
			}
			@Override
			public void onFinish() {
				av.setProgress(1);
				mpclock.setVolume(0.5f, 0.5f);	
				mpclock.start();
				rlview.removeView(fertig);
				// Running out of time counts as a wrong answer.
				matchStickEnd(false);
			}
		};
		gameTimer.start();
		startmillis=System.currentTimeMillis();
	}

    /**
     * Shows the rules text and a start button over the question view. The start button dispatches
     * on gamesub: 23 five-in-fifty, 6 match stick, 10 picture memory, 27 two-of-eight, 28 salad,
     * anything else miniGame2.
     */
    private void miniGame() {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        // Example: a 1600 x 1200 view gives cells of 100 x 100 px.
        double cellwidth = width / 16.;
        double cellheight = height / 12.;
        addBG();
        addQuestionView();
        addMainImageBG();
        int tm = (int)(cellheight * 3.);
        int lm = (int)(cellwidth * 6.5);
        int w = (int)(cellwidth * 8.5);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,(int)(cellheight * 4.4));
        lp.leftMargin = lm;
        lp.topMargin = tm;
        final TextView tv = new TextView(caller);
        if(aGame.currentQuestion.gamesub == 27) {
            // View 33433 only exists after addQuestionView above, so this must stay below that
            // call.
            TextView question = rlview.findViewById(questionViewID);
            question.setText(R.string.game2of8Title);
            if(aGame.isTeamPlayer(aGame.currentPlayer)) {
                tv.setText(R.string.game2of8IntroTeam);
            } else {
                tv.setText(R.string.game2of8Intro);
            }
        } else {
            String intro = aGame.currentQuestion.a3;
            if (intro.contains(":")) {
                // Only a colon followed by a space is turned into a blank line. For example
                // "Regeln: Tippe" becomes "Regeln:\n\nTippe". A colon without a space leaves the
                // text unchanged.
                intro = intro.replaceFirst("\\: ", ":\n\n");
                tv.setText(intro);
            } else {
                tv.setText("Spielanleitung:\n\n" + intro);
            }
        }
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0x00000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 28);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface( Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        rlview.addView(tv,lp);
        final ImageButton btnclose = new ImageButton(caller);
        if(Build.VERSION.SDK_INT > 15) {
            btnclose.setBackground(getResources().getDrawable(R.drawable.startbtn));
        } else {
            btnclose.setBackgroundColor(getResources().getColor(R.color.awyellow));
        }
        btnclose.setScaleType(ImageView.ScaleType.FIT_XY);
        btnclose.setImageResource(R.drawable.startbm);
        int iw = (int)(240 * scale);
        int h = (int)(180 * scale);
        lp = new RelativeLayout.LayoutParams(iw,h);
        // Centres the button in the text box. For example w = 850 and iw = 240 give a left offset
        // of 305.
        int left = (w - iw) / 2;
        lp.leftMargin = lm + left;
        // Places the button's bottom edge 400 * scale below the top of the text box.
        lp.topMargin = tm + (int)(400 * scale)-h;
        rlview.addView(btnclose,lp);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.speak("");
                rlview.removeView(tv);
                rlview.removeView(btnclose);
                if(aGame.currentQuestion.gamesub == 23) {
                    miniGame5in50();
                } else if(aGame.currentQuestion.gamesub == 6) {
                    miniGameMatchStick();
                } else if(aGame.currentQuestion.gamesub == 10) {
                    miniGameBildMerken();
                } else if(aGame.currentQuestion.gamesub == 27) {
                    miniGame2of8Fragments();
                } else if(aGame.currentQuestion.gamesub == 28) {
                    miniGameSalat2();
                } else {
                    miniGame2();
                }
            }
        });

        addPlayerView();
        // Read after the title may have been replaced for gamesub 27, so the spoken title matches
        // the shown one.
        TextView qtv = rlview.findViewById(questionViewID);
        String text = qtv.getText().toString();
        if(aGame.currentQuestion.gamesub == 27) {
            if(aGame.isTeamPlayer(aGame.currentPlayer)) {
                caller.speak(text + "|" + getResources().getText(R.string.game2of8IntroTeam));
            } else {
                caller.speak(text + "|" + getResources().getText(R.string.game2of8Intro));
            }
        } else {
            caller.speak(text + "|" + aGame.currentQuestion.a3);
        }
    }

    /**
     * Reuses result view 53434 if it already exists. Otherwise it creates the view and inserts it
     * directly above background view 333. If 333 is absent, indexOfChild returns -1 and the image
     * goes to the bottom.
     */
    private void addResultImage(Bitmap image) {
        ImageView resultView = rlview.findViewById(imageViewID);
        if(resultView == null) {
            resultView = new ImageView(caller);
            double cellwidth = width / 16.;
            double cellheight = height / 12.;
            float cellfactor = 3f;
            // Screens of 1.5 or narrower (e.g. 4:3 = 1.33) start the image at row 3.5 instead of
            // 3.
            if((float)width / height <= 1.5f) {
                cellfactor = 3.5f;
            }
            resultView.setBackgroundColor(getResources().getColor(R.color.awdarker));
            resultView.setAlpha(1.f);
            resultView.setImageBitmap(image);
            resultView.setId(imageViewID);
            int btnsize = (int)(380 * scale);
            RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(btnsize,btnsize);
            // Only the 10 is scaled. For example cellwidth 100 and scale 1 give 110.
            lpbtn.leftMargin = (int)(cellwidth+10 * scale);
            lpbtn.topMargin = (int)(cellfactor * cellheight + 10 * scale);
            View refview = rlview.findViewById(mainImgBG);
            int index = rlview.indexOfChild(refview);
            rlview.addView(resultView, index + 1,lpbtn);
        } else {
            resultView.setImageBitmap(image);
        }
    }

    /**
     * The first image goes into view 53434. A second one, if given, is stacked above it as 53435.
     * Its alpha runs 0 to 1 and back, so a full cycle takes twice the duration.
     */
    private void addMatchResultImages(Bitmap image1, Bitmap image2,long duration) {
        double cellwidth = width / 16.;
        double cellheight = height / 12.;
        float cellfactor = 3f;

        ImageView resultView = rlview.findViewById(imageViewID);
        if(resultView == null) {
            resultView = new ImageView(caller);
            resultView.setBackgroundColor(getResources().getColor(R.color.awdarker));
            cellfactor = 3f;
            if((float)width / height <= 1.5f) {
                cellfactor = 3.5f;
            }
            resultView.setAlpha(1.f);
            resultView.setImageBitmap(image1);
            resultView.setId(imageViewID);
            int btnsize = (int)(380 * scale);
            RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(btnsize,btnsize);
            lpbtn.leftMargin = (int)(cellwidth+10 * scale);
            lpbtn.topMargin = (int)(cellfactor * cellheight + 10 * scale);
            View refview = rlview.findViewById(mainImgBG);
            int index = rlview.indexOfChild(refview);
            rlview.addView(resultView, index + 1,lpbtn);
        } else {
            resultView.setImageBitmap(image1);
        }
        if(image2 != null) {
            resultView = new ImageView(caller);
            cellwidth = width / 16.;
            cellheight = height / 12.;
            cellfactor = 3f;
            if((float)width / height <= 1.5f) {
                cellfactor = 3.5f;
            }
            resultView.setBackgroundColor(getResources().getColor(R.color.awdarker));
            resultView.setAlpha(1.f);
            resultView.setImageBitmap(image2);
            resultView.setId(53435);
            int btnsize = (int)(380 * scale);
            RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(btnsize,btnsize);
            lpbtn.leftMargin = (int)(cellwidth+10 * scale);
            lpbtn.topMargin = (int)(cellfactor * cellheight + 10 * scale);
            View refview = rlview.findViewById(mainImgBG);
            int index = rlview.indexOfChild(refview);
            // Index + 2 puts the second image above the first, which sits at index + 1.
            rlview.addView(resultView, index + 2,lpbtn);
            // second image fades in and out over the first one
            ObjectAnimator colorFade = ObjectAnimator.ofFloat(resultView, "alpha", 0.f, 1.f);
            colorFade.setRepeatCount(ObjectAnimator.INFINITE);
            colorFade.setRepeatMode(ObjectAnimator.REVERSE);
            colorFade.setDuration(duration);
            colorFade.start();
        }
    }

    private void miniGameMalen() {
        double cellwidth = width / 16.;
        double cellheight = height / 12.;
        final MyArcView timer = rlview.findViewById(arcViewID);
        // The touch listener returns false. Being clickable lets the timer take the ACTION_DOWN,
        // so the matching ACTION_UP also reaches it and hides the question again.
        timer.setClickable(true);
        final RelativeLayout contentpanel = rlview.findViewById(qholderViewID);
        rlview.removeView(contentpanel);
        SimpleDrawingView sdr = new SimpleDrawingView(caller, null);
        RelativeLayout.LayoutParams lpsdr = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int index = rlview.indexOfChild(timer);
        // Inserted at the timer's index, so the drawing surface sits directly below the timer. The
        // timer stays on top and keeps getting touches.
        rlview.addView(sdr,index,lpsdr);

        addQuestionView();
        final TextView question = rlview.findViewById(questionViewID);
        question.setAlpha(0.0f);
        question.setVisibility(View.INVISIBLE);
        // the question is only shown while the timer is held down
        timer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        question.setAlpha(1.0f);
                        question.setVisibility(View.VISIBLE);
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        question.setAlpha(0.0f);
                        question.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                return false;
            }
        });

        int size = (int)(cellheight * 1.5);
        final ImageButton btnrecycle = new ImageButton(caller);
        final ImageButton btnnext = new ImageButton(caller);
        lpsdr = new RelativeLayout.LayoutParams(size,size);
        // Right edge at 15.5 cells and bottom edge on the last grid row.
        lpsdr.leftMargin = (int)(cellwidth * 15.5) - size;
        lpsdr.topMargin = (int)(cellheight * 12.) - size;
        btnnext.setBackgroundColor(0x00000000);
        btnnext.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setPadding(2,2,2,2);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlview.removeView(sdr);
                rlview.removeView(btnnext);
                rlview.removeView(btnrecycle);
                addResultImage(sdr.getImage());
                miniGameEnd();
            }

        });
        rlview.addView(btnnext, lpsdr);
        lpsdr = new RelativeLayout.LayoutParams(size,size);
        lpsdr.leftMargin = (int)(cellwidth * 0.5);
        lpsdr.topMargin = (int)(cellheight * 12.) - size;
        btnrecycle.setBackgroundColor(0x00000000);
        btnrecycle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnrecycle.setImageResource(R.drawable.btnrecycle);
        btnrecycle.setId(R.id.clear_match_btn_id);
        btnrecycle.setPadding(2,2,2,2);
        btnrecycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdr.recycle();
            }

        });
        rlview.addView(btnrecycle, lpsdr);

        final int duration = countdownDuration(30000);
        gameTimer = new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Fraction of time elapsed. For example 30000 ms with 7000 left gives 0.77, which
                // is past 0.75, so the tick sound plays.
                float percent = (float)(duration - millisUntilFinished) / duration;
                timer.setProgress(percent);
                if(percent >= 0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                timer.setProgress(1.f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                rlview.removeView(sdr);
                rlview.removeView(btnrecycle);
                rlview.removeView(btnnext);
                addResultImage(sdr.getImage());
                // A timeout ends through matchStickEnd(false). The next button ends through
                // miniGameEnd.
                matchStickEnd(false);
            }
        }.start();
        // Start time for duration measurement; taken after the countdown starts.
        startmillis = System.currentTimeMillis();
    }

    private void miniGame5in50() {
        View bgview = rlview.findViewById(mainImgBG);
        if(bgview != null) {
            bgview.setAlpha(0.0f);
        }
        View main_bg_view = caller.findViewById(R.id.main_bg_id);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) main_bg_view.getLayoutParams();
        RelativeLayout rl = (RelativeLayout)caller.getLayoutInflater().inflate(R.layout.five_in_fifty, null);
        rl.setLayoutParams(rlp);
        // Index 1 keeps the inflated panel just above the bottom child of rlview.
        rlview.addView(rl,1,rlp);

        // Must be reset before the first draw, which reads it as the round index.
        last5in50 = 0;
        draw5in50();

        final MyArcView timer = rlview.findViewById(arcViewID);
        // A fixed 50 s. Unlike the drawing game, it does not go through countdownDuration.
        final int duration = 50000;
        gameTimer = new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                float percent = (float)(duration - millisUntilFinished) / duration;
                timer.setProgress(percent);
                if(percent >= 0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                timer.setProgress(1.f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // On timeout, both answer buttons are disabled and dimmed, and the run is recorded
                // as failed.
                caller.findViewById(R.id.button1).setEnabled(false);
                caller.findViewById(R.id.button2).setEnabled(false);
                caller.findViewById(R.id.button1).setAlpha(0.5f);
                caller.findViewById(R.id.button2).setAlpha(0.5f);
                finish5in50(false);
            }
        }.start();

        startmillis = System.currentTimeMillis();
    }

    private void draw5in50() {
        // The question, a1 and a2 each hold one "|"-separated entry per round. a1 holds the
        // correct answers and a2 the wrong ones. Each needs more than last5in50 entries, or the
        // lookup below throws.
        String[] split = aGame.currentQuestion.question.split("\\|");
        String[] split1 = aGame.currentQuestion.a1.split("\\|");
        String[] split2 = aGame.currentQuestion.a2.split("\\|");
        int[] numids = {R.id.number1,R.id.number2,R.id.number3,R.id.number4,R.id.number5};

        Log.e("good",aGame.currentQuestion.a1);
        float fsize = scale * 32;
        // Small scales get 4 px extra. For example scale 0.5 gives 16 + 4 = 20 px.
        if(scale < 1.0f) fsize += 4.0f;
        int green = getActivity().getResources().getColor(R.color.awgreen);
        int red = getActivity().getResources().getColor(R.color.awred);
        for(int i=0;i<5;i++) {
            TextView tv = caller.findViewById(numids[i]);
            // Rounds already answered are shown green.
            if(last5in50 > i) {
                tv.setTextColor(green);
            } else {
                tv.setTextColor(Color.WHITE);
            }
        }
        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        TextView tvs = caller.findViewById(R.id.finish);
        tvs.setTypeface(tf);
        tvs.setVisibility(View.INVISIBLE);
        tvs.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);

        final TextView tv = caller.findViewById(R.id.question);
        tv.setText(split[last5in50]);
        tv.setTypeface(tf);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);

        // randomly place the correct answer on the left or the right
        Random r = new Random();
        // A value of 1 keeps the correct answer on button1 (left). A value of 0 swaps both the
        // text views and the button ids so it lands on button2.
        int random = r.nextInt(2);
        Log.e("random","" + random);
        int id1 = R.id.buttontxt1;
        int id2 = R.id.buttontxt2;
        if(random == 0) {
            id1 = R.id.buttontxt2;
            id2 = R.id.buttontxt1;
        }
        TextView tva = caller.findViewById(id1);
        tva.setTypeface(tf);
        tva.setText(split1[last5in50]);
        tva.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);
        TextView tvb = caller.findViewById(id2);
        tvb.setTypeface(tf);
        tvb.setText(split2[last5in50]);
        tvb.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);

        String speakstr;
        int btnid = R.id.button1;
        int wrongid = R.id.button2;
        if(random==0) {
            btnid = R.id.button2;
            wrongid = R.id.button1;
        }
        // Both check images are hidden again at the start of every round.
        caller.findViewById(R.id.buttoncheck1).setAlpha(0.f);
        caller.findViewById(R.id.buttoncheck2).setAlpha(0.f);
        // The spoken format always lists the left text first. So it takes a1 first when the
        // correct answer is on the left, otherwise a2 first.
        if(random == 1) {
            speakstr = String.format(getString(R.string.gameleftright),
                    split[last5in50],split1[last5in50],split2[last5in50]);
        } else {
            speakstr = String.format(getString(R.string.gameleftright),
                    split[last5in50],split2[last5in50],split1[last5in50]);
        }
        caller.speak(speakstr);
        caller.findViewById(R.id.button1).setEnabled(true);
        caller.findViewById(R.id.button2).setEnabled(true);
        ImageButton btn = caller.findViewById(btnid);
        // Listeners are reassigned every round because the correct side changes.
        // setOnClickListener replaces the previous round's listener.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.speak("");
                int id = R.id.buttoncheck1;
                if (view.getId() != R.id.button1) {
                    id = R.id.buttoncheck2;
                }
                final ImageView imgview = caller.findViewById(id);
                imgview.setAlpha(1.f);
                imgview.setImageResource(R.drawable.five1);
                TextView tv = caller.findViewById(numids[last5in50]);
                tv.setTextColor(green);
                // Both buttons are disabled at once, so a second tap during the 500 ms delay
                // cannot count the round twice.
                caller.findViewById(R.id.button1).setEnabled(false);
                caller.findViewById(R.id.button2).setEnabled(false);
                playGoodFX();
                last5in50++;

                if(last5in50 < 5) {
                    // The next round is drawn 500 ms later, so the check image and the green
                    // number stay visible briefly, unless the time ran out meanwhile and the
                    // result shows.
                    rlview.getHandler().postDelayed(() -> { if (caller.findViewById(R.id.finish).getVisibility() != View.VISIBLE) draw5in50(); }, 500);
                } else {
                    killGameTimer();
                    // Leaves the index at the last round rather than 5. finish5in50 uses it to
                    // pick a knowledge entry, and index 5 would be past the end of a five-entry
                    // list.
                    last5in50 = 4;
                    finish5in50(true);
                }
            }
        });
        ImageButton btnwrong = caller.findViewById(wrongid);
        btnwrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is stopped first, so its onFinish cannot also run after a wrong
                // answer.
                killGameTimer();
                caller.speak("");
                int id = R.id.buttoncheck1;
                if(view.getId() != R.id.button1) {
                    id = R.id.buttoncheck2;
                }
                final ImageView imgview = caller.findViewById(id);
                imgview.setAlpha(1.f);
                imgview.setImageResource(R.drawable.five0);
                TextView tv = caller.findViewById(numids[last5in50]);
                tv.setTextColor(red);
                caller.findViewById(R.id.button1).setEnabled(false);
                caller.findViewById(R.id.button2).setEnabled(false);
                finish5in50(false);
            }
        });
    }

    private void finish5in50(boolean result) {

        MyArcView timer = rlview.findViewById(arcViewID);
        timer.setLED(result);

        long endtime = System.currentTimeMillis();
        // Measured from when the game started, so the logged duration covers all rounds played,
        // not just the last one.
        long duration = endtime - startmillis;
        lastanswergood = result;
        int widx = aGame.getCurrentIndex();
        Logger.logAnswer(caller, result, duration, widx);
        aGame.logAnswer(result,duration);
        aGame.setCurrentCup(result);

        TextView tv = caller.findViewById(R.id.finish);
        String speechstr;
        if(result) {
            speechstr = caller.getResources().getString(R.string.game5good);
            // A correct run raises the age by 0.333. A wrong answer lowers it by a full 1.0.
            aGame.autoAge(0.333f);
        } else {
            speechstr = caller.getResources().getString(R.string.game5bad);
            aGame.autoAge(-1.0f);
            playBadFX();
        }
        tv.setText(speechstr);
        tv.setVisibility(View.VISIBLE);
        caller.speak(speechstr);
        // With more than four entries, only the entry for the round reached is kept. The field is
        // overwritten with it. With four or fewer, the knowledge text is left as it is.
        String[] splitarr = aGame.currentQuestion.knowledge.split("\\|");
        if (splitarr.length > 4) {
            String searchstr = aGame.replaceWiki(splitarr[last5in50]);
            aGame.currentQuestion.knowledge = searchstr;
        }
        showNextImprove();
    }

    //-----------------------------------------------------------------
    // Salat
    //-----------------------------------------------------------------

    private void miniGameSalat2()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        // The screen is split into a 16 by 12 grid. At width 1600, rw is 100, so btndelta is 110,
        // btnSize is 80 and xstart is 1035.
        double rw = (double)width/16.0;
        double rh = (double)height/12.0;

        addBG();

        TextView tv = rlview.findViewById(questionViewID);
        tv.setText(aGame.currentQuestion.question);

        caller.speak(aGame.currentQuestion.question);

        List<String> clist = new ArrayList<>();

        // One button per character of the upper-cased answer. Duplicate letters give separate
        // buttons with equal text.
        String n = aGame.currentQuestion.a1.toUpperCase();
        int sl = n.length();

        for (int i = 0; i < sl; i++)
        {
            clist.add(n.substring(i,i+1));
        }

        final List<String> fragment = clist;

        // Hilfsliste zum mischen
        ArrayList<Integer> jx = new ArrayList<>();
        for(int i = 0; i < sl; i++)
            jx.add(i);

        // Mischen
        Random rand = new Random();
        // Swaps slot 0 with a random slot 24 times, so only slot 0 is ever swapped directly and
        // every other element moves through it.
        for(int i = 0; i < 24; i++)
        {
            int swap = rand.nextInt(n.length()); // choose an index to swap with
            int tmp = jx.get(swap);
            jx.set(swap,jx.get(0));
            jx.set(0,tmp);
        }
        Log.e("frag", jx.toString());
        // If the first two tiles already show the answer's first two letters, they are pushed one
        // slot on. The comparison is by letter, so repeated letters count as a match. This reads
        // jx.get(2), so a1 needs at least three characters.
        if (fragment.get(jx.get(0)).equalsIgnoreCase(fragment.get(0)))
        {
            int tmp = jx.get(0);
            jx.set(0,jx.get(1));
            jx.set(1,tmp);
        }
        if (fragment.get(jx.get(1)).equalsIgnoreCase(fragment.get(1)))
        {
            int tmp = jx.get(1);
            jx.set(1,jx.get(2));
            jx.set(2,tmp);
        }
        Log.e("frag", jx.toString());

        final double btndelta = rw*1.1;
        final double btnSize = rw*0.8;
        final double rowdelta = rh*1.5;
        final double xstart = (rw*10.75)-btnSize/2 ;
        // Row 0 of the letter buttons is aligned with the top of view 333.
        final double ystart = rlview.findViewById(mainImgBG).getTop();

        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");
        // For example, scale 0.8 gives 34.4 px and scale 1.5 gives 55.5 px.
        float fontsize = scale * (scale < 1 ? 43f : 37f);

        // Layout
        final TextView tvname = new TextView(caller);
        tvname.setBackgroundResource(R.color.BLACK_A88);
        tvname.setTag(601);
        tvname.setTypeface(tf);
        tvname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        tvname.setGravity(Gravity.CENTER);
        tvname.setTextColor(getResources().getColor(R.color.WHITE));

        RelativeLayout.LayoutParams lp;
        // The built word is six buttons wide and sits two rows below the letters. tvsolved sits
        // one row lower, invisible until a wrong answer shows the solution there.
        lp = new RelativeLayout.LayoutParams((int)(btnSize*6),(int)btnSize);
        lp.leftMargin = (int)(xstart-btnSize*2.5);
        lp.topMargin = (int)(ystart+rowdelta*2);
        rlview.addView(tvname,lp);

        final TextView tvsolved = new TextView(caller);
        tvsolved.setBackgroundResource(R.color.BLACK_A88);
        tvsolved.setTag(602);
        tvsolved.setTypeface(tf);
        tvsolved.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        tvsolved.setGravity(Gravity.CENTER);
        tvsolved.setTextColor(getResources().getColor(R.color.WHITE));
        tvsolved.setAlpha((float)0);
        lp = new RelativeLayout.LayoutParams((int)(btnSize*6),(int)btnSize);
        lp.leftMargin = (int)(xstart-btnSize*2.5);
        lp.topMargin = (int)(ystart+rowdelta*3);
        rlview.addView(tvsolved,lp);

        final ImageButton ibr = new ImageButton(caller);
        ibr.setBackgroundColor(Color.TRANSPARENT);
        ibr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ibr.setImageResource(R.drawable.btnrecycle);
        ibr.setAlpha((float)1);
        ibr.setPadding(2,2,2,2);
        // Resets the word and re-enables every letter button. Tags are 900 plus the original
        // letter index, so tags 900 to 900+size-1 cover all buttons whatever the shuffle.
        ibr.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                tvname.setText("");
                for (int i = 0; i < fragment.size(); i++)
                {
                    Button b = rlview.findViewWithTag(i+900);
                    b.setEnabled(true);
                    b.setTextColor(getResources().getColor(R.color.awyellow));
                }
            }
        });
        lp = new RelativeLayout.LayoutParams((int)btnSize,(int)btnSize);
        // Places the button right of the word box with half a button gap. With the numbers above,
        // the box starts at 835 and this button at 1355.
        lp.leftMargin = (int)(xstart-btnSize*2.5+btnSize*6.5);
        lp.topMargin = (int)(ystart+rowdelta*2);
        rlview.addView(ibr,lp);

        // Round progressbar
        final MyArcView marc = rlview.findViewById(arcViewID);
        // offsets that center the first row (up to 5 buttons) and the second row
        final double hh0 = fragment.size()<=5 ? (fragment.size()-1)/2.0 : 2;
        // With 8 letters, hh1 is 1, so the three buttons of row two are centered on xstart, like
        // row one. Past 10 letters, row two keeps growing to the right.
        final double hh1 = fragment.size()<=5 ? 2 : (fragment.size()-6)/2.0;

        for (int i = 0; i < fragment.size(); i++)
        {
            Button btn = new Button(caller);
            final int x = jx.get(i);
            // The tag holds the original index, not the shuffled slot, which is what the reset and
            // timeout loops rely on.
            btn.setTag(x+900);
            btn.setBackgroundResource(R.drawable.shapebtn_game);
            btn.setText(fragment.get(x));
            btn.setTypeface(tf);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            btn.setTextColor(getResources().getColor(R.color.awyellow));
            lp = new RelativeLayout.LayoutParams((int)btnSize,(int)btnSize);
            if (i < 5)
            {
                lp.leftMargin = (int)(xstart + i*btndelta-hh0*btndelta);
                lp.topMargin = (int)ystart;
            }

            else
            {
                lp.leftMargin = (int)(xstart + (i-5)*btndelta-hh1*btndelta);
                lp.topMargin = (int)(ystart+rowdelta);
            }
            rlview.addView(btn,lp);
            final TextView tvname1 = tvname;
            final TextView tvsolved1 = tvsolved;
            btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    btn.setEnabled(false);
                    btn.setTextColor(getResources().getColor(R.color.WHITE));
                    String n = aGame.currentQuestion.a1.toUpperCase();
                    // Button text is already upper case, so t builds up in the same case as n.
                    String t = tvname1.getText().toString()+btn.getText().toString();
                    tvname1.setText(t);

                    // The answer is judged only once the word is as long as the answer. Reset is
                    // then disabled and the game timer stopped, so no later click or timeout can
                    // change it.
                    if (n.length() == t.length())
                    {
                        ibr.setEnabled(false);
                        killGameTimer();
                        if (n.equalsIgnoreCase(t))
                        {
                            tvname1.setBackgroundResource(R.color.awgreen);
                            answerQuestion(true,-1);
                            marc.setLED(true);
                        }
                        else
                            {
                            tvname1.setBackgroundResource(R.color.awred);
                            tvsolved1.setText(n);
                            tvsolved1.setAlpha((float)1);
                            answerQuestion(false,-1);
                            marc.setLED(false);
                            blink(tvsolved1);
                        }
                    }
                }
            });

            final int totalTimeCountInMilliseconds = countdownDuration(30*1000);
            // Stops any earlier gameTimer before a new one is assigned, so only one timer keeps
            // running.
            killGameTimer();
            final MyArcView marc1 = marc;
            gameTimer = new myCountDownTimer(totalTimeCountInMilliseconds, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // r is the elapsed fraction. With 30000 ms in total and 7000 ms left, r is
                    // about 0.77, so the tick sound plays over the last quarter.
                    float r = (float)(totalTimeCountInMilliseconds - millisUntilFinished)/totalTimeCountInMilliseconds;
                    marc1.setProgress(r);
                    if (r >= 0.75)
                        mptick.start();
                }
                @Override
                public void onFinish()
                {
                    ibr.setEnabled(false);
                    marc1.setProgress(1);
                    mpclock.setVolume(0.5f,0.5f);
                    mpclock.start();
                    ibr.setEnabled(false);
                    killGameTimer();
                    String n = aGame.currentQuestion.a1.toUpperCase();
                    // On timeout, a full-length word is still judged. A shorter one counts as
                    // wrong and shows the solution.
                    if (n.length() == tvname1.getText().toString().length())
                    {
                        if (n.equalsIgnoreCase(tvname1.getText().toString()))
                        {
                            tvname1.setBackgroundResource(R.color.awgreen);
                            answerQuestion(true,-1);
                            marc1.setLED(true);
                        }
                        else
                        {
                            tvname1.setBackgroundResource(R.color.awred);
                            tvsolved1.setText(n);
                            tvsolved1.setAlpha((float)1);
                            answerQuestion(false,-1);
                            marc1.setLED(false);
                            blink(tvsolved1);
                        }
                    }
                    else
                    {
                        tvname1.setBackgroundResource(R.color.awred);
                        tvsolved1.setText(n);
                        tvsolved1.setAlpha((float)1);
                        answerQuestion(false,-1);
                        marc1.setLED(false);
                        blink(tvsolved1);
                    }
                    // Locks all letter buttons after the timeout so the word cannot be changed.
                    for (int i = 0; i < fragment.size(); i++)
                    {
                        Button b = rlview.findViewWithTag(i+900);
                        b.setEnabled(false);
                        b.setTextColor(getResources().getColor(R.color.WHITE));
                    }
                }
            }.start();
            startmillis = System.currentTimeMillis();
        }
    }

    //-----------------------------------------------------------------
    private void miniGamePuzzleGame()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        addBG();
        addQuestionView();
        addPlayerView();

        // question as tts
        caller.speak(aGame.currentQuestion.question);

        View v2 = rlview.findViewById(mainImgBG);
        if (v2 != null)
            v2.setAlpha((float)0);

        View v3 = rlview.findViewById(imageViewID);
        if (v3 != null)
        {
            rlview.removeView(v3);
        }

        myPuzzleGame = puzzleGame.newInstance();
        myPuzzleGame.draw(this);

        inGameNextButton();

        MyArcView marc = rlview.findViewById(arcViewID);

        // The puzzle gets twice the 30 second base of the other timed games.
        final int totalTimeCountInMilliseconds = countdownDuration(60*1000);
        final MyArcView marc1 = marc;

        gameTimer = new myCountDownTimer(totalTimeCountInMilliseconds, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                float r = (float)(totalTimeCountInMilliseconds - millisUntilFinished)/totalTimeCountInMilliseconds;
                marc1.setProgress(r);
                if (r >= 0.75)
                    mptick.start();
            }
            @Override
            public void onFinish()
            {
                marc1.setProgress(1);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // Whether the puzzle counts as solved is taken from puzzleGame.finish when time
                // runs out.
                boolean good = myPuzzleGame.finish();
                answerQuestion(good, -1);
                marc1.setLED(good);
            }
        }.start();
        startmillis = System.currentTimeMillis();

    }

    //-----------------------------------------------------------------

    private void miniGameRevealImage()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        addBG();
        addQuestionView();
        addPlayerView();

        ArrayList<Integer> jx = new ArrayList<Integer>();

        // Only non-empty answers take part. jx holds their numbers 1 to 4.
        if (!aGame.currentQuestion.a1.isEmpty())
            jx.add(1);
        if (!aGame.currentQuestion.a2.isEmpty())
            jx.add(2);
        if (!aGame.currentQuestion.a3.isEmpty())
            jx.add(3);
        if (!aGame.currentQuestion.a4.isEmpty())
            jx.add(4);
        // Each pass moves a random entry to the end of the list, which shuffles the order.
        for(int i = 0; i < 12; i++)
        {
            int x = new Random().nextInt(jx.size());
            int a = jx.get(x);
            jx.remove(x);
            jx.add(a);
        }
        addAnswers(jx);
        // Slot of answer a1 in the shuffled order that addAnswers received. It is -1 if a1 is
        // empty.
        int rightone=jx.indexOf(1); // stimmt dadurch mit der position überein!


        View v2 = rlview.findViewById(mainImgBG);
        if (v2 != null)
            v2.setAlpha((float)0);

        View v3 = rlview.findViewById(imageViewID);
        if (v3 != null)
        {
            rlview.removeView(v3);
        }

        myRevealImage = revealImage.newInstance();
        myRevealImage.draw(this);

        MyArcView marc = rlview.findViewById(arcViewID);

        final int totalTimeCountInMilliseconds = countdownDuration(30*1000);
        final MyArcView marc1 = marc;
        gameTimer = new myCountDownTimer(totalTimeCountInMilliseconds, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                float r = (float)(totalTimeCountInMilliseconds - millisUntilFinished)/totalTimeCountInMilliseconds;
                marc1.setProgress(r);
                if (r >= 0.75)
                    mptick.start();
            }
            @Override
            public void onFinish()
            {
                marc1.setProgress(1);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // On timeout the whole image is revealed and the answer counts as wrong, with the
                // a1 slot passed along.
                myRevealImage.showAll();
                answerQuestion(false,rightone);
                marc1.setLED(false);
            }
        }.start();
        startmillis = System.currentTimeMillis();

    }

    //-----------------------------------------------------------------
    private void miniGameSorting()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        addBG();
        addQuestionView();
        addPlayerView();

        View v2 = rlview.findViewById(mainImgBG);
        if (v2 != null)
            v2.setAlpha((float)0);

        View v3 = rlview.findViewById(imageViewID);
        if (v3 != null)
        {
            rlview.removeView(v3);
        }

        // Unlike the other mini games, no gameTimer is started here.
        mySortGame = sortGame.newInstance();
        mySortGame.draw(this);

    }

    /**
     * Word-catcher round. Answers scroll across the screen in an endless row. Tapping every word
     * from a1 wins the round. Tapping any other word, or running out of time, loses it.
     */
    private void miniGameWordCatcher(){
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        double gridwidth = ((double)width)/16.0d;
        double gridheight = ((double)height)/12.0d;

        addBG();
        addQuestionView();
        addPlayerView();

        MyArcView av = rlview.findViewById(arcViewID);
        View spc = rlview.findViewById(mainImgBG);
        if(spc!=null)
            spc.setAlpha(0.0f);

        View tmp = rlview.findViewById(imageViewID);
        if(tmp!=null)
            rlview.removeView(tmp);

        String question = aGame.currentQuestion.question;
        TextView tvques = rlview.findViewById(questionViewID);
        tvques.setText(question);
        caller.speak(question);

        // split always returns at least one element, so answers is never empty and nextInt below
        // always gets a positive bound.
        String[] goods = aGame.currentQuestion.a1.split(",");
        String[] bads = aGame.currentQuestion.a2.split(",");

        ArrayList<String> answers = new ArrayList<String>();
        ArrayList<String> goodlist = new ArrayList<String>();
        ArrayList<Integer> goodviews = new ArrayList<Integer>();

        for(int i=0; i < goods.length;i++){
            String tmpstr = goods[i].trim();
            answers.add(tmpstr);
            goodlist.add(tmpstr);
        }

        for(int i=0;i<bads.length;i++){
            String tmpstr = bads[i].trim();
            answers.add(tmpstr);
        }

        Random rand = new Random();
        // Each pass swaps a random slot with slot 0.
        for(int i=0;i<24;i++) {
            int tmpi = rand.nextInt(answers.size());
            String tmpstr = answers.get(tmpi);
            answers.set(tmpi, answers.get(0));
            answers.set(0, tmpstr);
        }

        double buttonwidth = 3.3d*gridwidth;
        double buttonheight = 1.5d*gridheight;
        double delta = 3.5d;
        double q2playin = 1.9;
        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");

        float fs = 34.0f * scale;

        // Bg hinter dynamischen Text
        RelativeLayout rl2 = rlview.findViewById(R.id.main_bg_id);

        // One white target slot per good word, tagged 950+i. All of them start past the right
        // screen edge (leftMargin >= width) and slide in only when the round ends.
        for(int i=0;i<goods.length;i++) {
            TextView tmptv = new TextView(caller);
            tmptv.setBackgroundResource(R.color.WHITE);

            tmptv.setTag(950+i);

            tmptv.setTypeface(tf);
            tmptv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            tmptv.setGravity(Gravity.CENTER);
            tmptv.setTextColor(getResources().getColor(R.color.BLACK));
            tmptv.setText("");

            RelativeLayout.LayoutParams buttonLP;
            buttonLP = new RelativeLayout.LayoutParams((int)buttonwidth, (int)buttonheight);
            buttonLP.leftMargin = (int)((double)width+((double)(i+1))*(delta*gridwidth));
            buttonLP.topMargin = (int)(delta*gridheight+2.0*q2playin*gridheight);

            rlview.addView(tmptv, buttonLP);
        }

        // Each answer is placed twice: the second half repeats the first. Tags 900+i stay below
        // the 950 target tags only while there are at most 25 answers.
        for(int i=0;i<(answers.size()*2);i++){
            TextView tmptv = new TextView(caller);

            tmptv.setBackgroundResource(R.color.awyellow);
            tmptv.setTag(900+i);
            tmptv.setAlpha(0.0f);

            tmptv.setTypeface(tf);
            tmptv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            tmptv.setGravity(Gravity.CENTER);
            tmptv.setTextColor(getResources().getColor(R.color.BLACK));
            int tmpindex = i;
            if(i>=answers.size()) tmpindex = i-answers.size();
            tmptv.setText(answers.get(tmpindex));
            // Both copies of a good word are recorded in ascending order, so the first half of
            // goodviews holds the first-copy indices.
            if(goodlist.contains(answers.get(tmpindex))){
                goodviews.add(i);
            }

            RelativeLayout.LayoutParams buttonLP;
            buttonLP = new RelativeLayout.LayoutParams((int)buttonwidth, (int)buttonheight);
            // i=0 sits flush with the right edge and the others lie further left, mostly off
            // screen. With width 1600, gridwidth is 100 and the step is 350, so i=0 is at 1270 and
            // i=1 at 920.
            buttonLP.leftMargin = (int)(16.0d*gridwidth - buttonwidth - ((double)i)*(delta*gridwidth));
            buttonLP.topMargin = (int)(3*gridheight+q2playin*gridheight - 2.4*gridheight);

            rl2.addView(tmptv, buttonLP);

            // Each view travels answers.size() steps in 10 s and then restarts. Copy i+size starts
            // exactly where copy i does after a full cycle, so the row looks seamless.
            ObjectAnimator text1Animator = ObjectAnimator.ofFloat(tmptv,"x", buttonLP.leftMargin, (float)(buttonLP.leftMargin +answers.size()*(gridwidth*delta)));
            text1Animator.setRepeatCount(ObjectAnimator.INFINITE);
            text1Animator.setInterpolator(new LinearInterpolator());
            text1Animator.setDuration(10000).start();

            tmptv.setTag(R.id.animationTag, text1Animator);
            ObjectAnimator.ofFloat(tmptv, "alpha", 1.0f).setDuration(1000).start();

            tmptv.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Detach first so each view can answer only once.
                    v.setOnTouchListener(null);
                    int tmpTag = Integer.parseInt(v.getTag().toString());
                    // Finds the twin copy of the tapped word. With 5 answers, tag 902 maps to 907
                    // and 907 maps back to 902.
                    tmpTag = 900+(tmpTag-900+answers.size())%(answers.size()*2); // rechenkram um Antwort zu finden...
                    TextView tmptv = rlview.findViewWithTag(tmpTag);
                    tmptv.setOnTouchListener(null);
                    int white = caller.getResources().getColor(R.color.WHITE);
                    tmptv.setTextColor(white);
                    ((TextView)v).setTextColor(white);
                    String tmpstr = ((TextView)v).getText().toString();
                    boolean addcorrect=false;
                    if(goodlist.contains(tmpstr)){
                        tmptv.setBackgroundResource(R.color.answergood);
                        v.setBackgroundResource(R.color.answergood);
                        // remove drops one occurrence. The round is won once goodlist runs empty.
                        goodlist.remove(tmpstr);
                        playGoodFX();
                        Log.e("goods", goodlist.toString());
                        if(goodlist.size()==0) {
                            av.setLED(true);
                            answerQuestion(true, -1); // Punktzahl call
                            addcorrect = true;
                        }
                    } else {
                        tmptv.setBackgroundResource(R.color.answerbad);
                        v.setBackgroundResource(R.color.answerbad);
                        playBadFX();
                        av.setLED(false);
                        answerQuestion(false, -1); // Punktzahl call
                        addcorrect = true;
                    }
                    // Any result ends the round: all movers stop, fade to 0.7 and stop reacting to
                    // touch.
                    if(addcorrect){
                        for(int j=0;j<answers.size()*2;j++){
                            View tmpview = rlview.findViewWithTag(900+j);
                            tmpview.setOnTouchListener(null);
                            ObjectAnimator ta = (ObjectAnimator)tmpview.getTag(R.id.animationTag);
                            ta.cancel();
                            ObjectAnimator.ofFloat(tmpview, "alpha",  0.7f).start();
                        }
                        // goodviews.size()/2 is the number of good entries, and entry j is
                        // revealed in slot 950+j.
                        for(int j=0;j<goodviews.size()/2;j++){
                            int ii = goodviews.get(j);
                            TextView tmpgood = rlview.findViewWithTag(900+ii);
                            TextView tmptgood = rlview.findViewWithTag(950+j);
                            String goodstr = tmpgood.getText().toString();
                            tmptgood.setText(tmpgood.getText());
                            if(!goodlist.contains(goodstr)){
                                tmptgood.setBackgroundResource(R.color.answergood);
                                tmptgood.setTextColor(white);
                            }
                            // width/2 equals 8 gridwidth, so slot j lands at gridwidth*(1+3.5j).
                            // With gridwidth 100 that is 100, 450, 800.
                            ObjectAnimator slideIn = ObjectAnimator.ofFloat(tmptgood,"x", (float)((((double)j)*(delta*gridwidth))+(width/2)-2.0*delta*gridwidth));
                            slideIn.setStartDelay(100*j);
                            slideIn.setDuration(1000).start();
                        }
                    }
                    // The event is left unconsumed.
                    return false;
                }
            });
        }

        TextView leftBar = new TextView(caller);
        TextView rightBar = new TextView(caller);
        leftBar.setBackgroundResource(R.color.awyellow);
        rightBar.setBackgroundResource(R.color.awyellow);

        double gap = 9.0d;
        RelativeLayout.LayoutParams leftBarLP;
        RelativeLayout.LayoutParams rightBarLP;
        // Yellow bars 9 px wide and 18 px taller than the row, centred on it, at the left edge and
        // at 15 grid columns.
        leftBarLP = new RelativeLayout.LayoutParams((int)Math.ceil(gap), (int)(buttonheight+2*gap));
        leftBarLP.leftMargin = 0;
        leftBarLP.topMargin = (int)(3*gridheight+q2playin*gridheight - 2.4*gridheight-gap);

        rl2.addView(leftBar, leftBarLP);

        rightBarLP = new RelativeLayout.LayoutParams((int)Math.ceil(gap), (int)(buttonheight+2*gap));
        rightBarLP.leftMargin = (int)(15.0d*gridwidth-gap);
        rightBarLP.topMargin = leftBarLP.topMargin;

        rl2.addView(rightBar, rightBarLP);

        int dur = countdownDuration(30000);

        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                // Elapsed fraction of the countdown. With dur 30000 and 6000 left it is 0.8, so
                // the tick sound plays on every tick from 75 % on.
                float ff = (float)(dur-millisUntilFinished)/(float)dur;
                av.setProgress(ff);
                if(ff>=0.75f) mptick.start();
            }
            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // Running out of time is scored as a wrong answer.
                answerQuestion(false, -1); // Punktzahl call
                av.setLED(false);
                for(int j=0;j<answers.size()*2;j++){
                    View tmpview = rlview.findViewWithTag(900+j);
                    tmpview.setOnTouchListener(null);
                    ObjectAnimator ta = (ObjectAnimator)tmpview.getTag(R.id.animationTag);
                    ta.cancel();
                    ObjectAnimator.ofFloat(tmpview, "alpha",  0.7f).start();
                }
                for(int j=0;j<goodviews.size()/2;j++){
                    int ii = goodviews.get(j);
                    TextView tmpgood = rlview.findViewWithTag(900+ii);
                    TextView tmptgood = rlview.findViewWithTag(950+j);
                    String tmpstr = tmpgood.getText().toString();
                    tmptgood.setText(tmpgood.getText());
                    // Words already caught turn awgreen; missed ones stay white.
                    if(!goodlist.contains(tmpstr)){
                        tmptgood.setBackgroundResource(R.color.awgreen);
                    }
                    ObjectAnimator slideIn = ObjectAnimator.ofFloat(tmptgood,"x", (float)((((double)j)*(delta*gridwidth))+(width/2)-2.0*delta*gridwidth));
                    slideIn.setStartDelay(100*j);
                    slideIn.setDuration(1000).start();
                }
            }
        }.start();
        // Taken after the timer has started.
        startmillis = System.currentTimeMillis(); // Zeit ab der die spiel z versendende Zeit zaehlt
    }

    private void miniGame2of8Fragments() {
        // Detaches the touch listener and cancels waitTimer so neither can fire while this round
        // runs.
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        final double cellwidth = (double) width / 16.0;
        final double cellheight = (double) height / 12.0;

        addBG();
        addQuestionView();

        View mainImageBG = rlview.findViewById(mainImgBG);
        if(mainImageBG!=null)
            mainImageBG.setAlpha(0f);

        View theView=rlview.findViewById(imageViewID);
        if(theView!=null)
            rlview.removeView(theView);//aber nur wenn vorhanden

        TextView question=rlview.findViewById(questionViewID);
        // Expects a TextView with id 33433 to be present in rlview. Otherwise the cast result is
        // null.
        question.setText(aGame.currentQuestion.question);

        caller.speak(aGame.currentQuestion.question);

        List<String> fragments=new ArrayList<String>();
        String allfrag=aGame.currentQuestion.a1.toUpperCase();
        // The first half takes the extra letter when the length is odd. For example, "PARIS"
        // (length 5) gives (int)(2.5+0.5)=3, which splits it into "PAR" and "IS". An empty answer
        // gives two empty fragments.
        String fragment1a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment1b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment1a);fragments.add(fragment1b);
        allfrag=aGame.currentQuestion.a2.toUpperCase();
        String fragment2a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment2b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment2a);fragments.add(fragment2b);
        allfrag=aGame.currentQuestion.a3.toUpperCase();
        String fragment3a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment3b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment3a);fragments.add(fragment3b);
        allfrag=aGame.currentQuestion.a4.toUpperCase();
        String fragment4a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment4b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment4a);fragments.add(fragment4b);

        //jetzt noch permutieren...
        List<Integer> perm=new ArrayList<Integer>();
        for (int i=0;i<8;i++) perm.add(Integer.valueOf(i));

        Random myrand=new Random();
        // 24 rounds of swapping a random slot with slot 0. This shuffles the screen order of the
        // eight fragments.
        for(int i=0;i<8*3;i++) {
            int idx1=myrand.nextInt(8);
            int val1=perm.get(idx1);
            int val2=perm.get(0);
            perm.set(idx1,val2);
            perm.set(0,val1);
        }

        double xoffset1=cellwidth*3.5;
        double yoffset=cellheight*1.5;
        double buttonwidth=cellwidth*3.0;
        double buttonheight=cellheight*1.0;
        double xc=cellwidth*8;
        double yc=cellheight*5.5;
        Typeface roboto_black= Typeface.createFromAsset(caller.getAssets(),  "fonts/Roboto-Black.ttf");
        float textsize=29f*scale;
        final TextView ansHL=new TextView(caller);
        ansHL.setBackgroundResource(R.color.BLACK_A88);
        ansHL.setTag(908);
        ansHL.setTypeface(roboto_black);
        ansHL.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        ansHL.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ansHL.setTextColor(getResources().getColor(R.color.WHITE));
        RelativeLayout.LayoutParams rlpll=new RelativeLayout.LayoutParams((int)buttonwidth,(int)buttonheight);
        rlpll.leftMargin=(int)(xc-buttonwidth);
        // Rows sit at yc-yoffset and yc for the fragments, yc+yoffset for the answer boxes and
        // yc+2*yoffset for the revealed solution. With cellheight 100 these are 400, 550, 700 and
        // 850.
        rlpll.topMargin=(int)(yc+yoffset);
        rlview.addView(ansHL,rlpll);
        final TextView ansHR=new TextView(caller);
        ansHR.setBackgroundResource(R.color.BLACK_A88);
        ansHR.setTag(909);
        ansHR.setTypeface(roboto_black);
        ansHR.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        ansHR.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ansHR.setTextColor(getResources().getColor(R.color.WHITE));
        RelativeLayout.LayoutParams rlprl=new RelativeLayout.LayoutParams((int)buttonwidth,(int)buttonheight);
        rlprl.leftMargin=(int)xc;
        rlprl.topMargin=(int)(yc+yoffset);
        rlview.addView(ansHR,rlprl);

        final ImageButton btnclear=new ImageButton(caller);
        RelativeLayout.LayoutParams btnclearlp=new RelativeLayout.LayoutParams((int)buttonheight,(int)buttonheight);
        btnclearlp.leftMargin=(int)(xc+buttonwidth+20f*scale);
        btnclearlp.topMargin=(int)(yc+yoffset);
        btnclear.setBackgroundColor(0);
        btnclear.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnclear.setImageResource(R.drawable.btnrecycle);
        btnclear.setAlpha(1f);btnclear.setPadding(2,2,2,2);
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ansHL.setText("");
                // Re-enables all eight tags 900..907. The cast fails unless every fragment button
                // is still present.
                for (int bidx=0;bidx<8;bidx++) {
                    Button ans=rlview.findViewWithTag(bidx+900);
                    ans.setEnabled(true);
                    ans.setTextColor(getResources().getColor(R.color.awyellow));
                }
            }
        });
        rlview.addView(btnclear,btnclearlp);

        for(int idx=0;idx<8;idx++) {
            Button answerfrag=new Button(caller);
            int fragidx=perm.get(idx);
            // The tag holds the fragment index, not the button's position. Tags 900 and 901
            // therefore always belong to the halves of a1, which the reveal animations below rely
            // on.
            answerfrag.setTag(900+fragidx);
            answerfrag.setBackgroundResource(R.drawable.shapebtn_game);
            answerfrag.setText(fragments.get(fragidx));
            answerfrag.setTypeface(roboto_black);
            answerfrag.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
            answerfrag.setTextColor(getResources().getColor(R.color.awyellow));
            RelativeLayout.LayoutParams rlpclp=new RelativeLayout.LayoutParams((int)buttonwidth,(int)buttonheight);
            if(idx<4) {
                // Four buttons per row, centred on xc. With cellwidth 100, xc is 800, xoffset1 is
                // 350 and buttonwidth is 300. The left margins are then 125, 475, 825 and 1175, so
                // the last button ends at 1475, which leaves equal 125 margins on both sides.
                rlpclp.leftMargin=(int)(xc-xoffset1*1.5-buttonwidth/2.0+idx*xoffset1);
                rlpclp.topMargin=(int)(yc-yoffset);
            } else {
                rlpclp.leftMargin=(int)(xc-xoffset1*1.5-buttonwidth/2.0+(idx-4)*xoffset1);
                rlpclp.topMargin=(int)yc;
            }
            rlview.addView(answerfrag,rlpclp);
            answerfrag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the tapped button stops the same fragment from being picked twice.
                    // The first pick fills the left box and the second fills the right box, which
                    // ends input.
                    view.setEnabled(false);
                    answerfrag.setTextColor(getResources().getColor(R.color.WHITE));
                    if(ansHL.getText().length()==0) {
                        int ididx=Integer.parseInt(view.getTag().toString())-900;
                        ansHL.setText(fragments.get(ididx));
                        Log.e("frag","= "+fragments.get(ididx));
                    } else {
                        int ididx=Integer.parseInt(view.getTag().toString())-900;
                        ansHR.setText(fragments.get(ididx));

                        MyArcView av=rlview.findViewById(arcViewID);
                        for (int bidx=0;bidx<8;bidx++) {
                            Button ans=rlview.findViewWithTag(bidx+900);
                            ans.setEnabled(false);
                            ans.setTextColor(getResources().getColor(R.color.WHITE));
                        }
                        btnclear.setEnabled(false);

                        //könnte falsch sein
                        if(fragments.get(0).contentEquals(ansHL.getText()) && fragments.get(1).contentEquals(ansHR.getText())) {
                            ansHL.setBackgroundResource(R.color.awgreen);
                            ansHR.setBackgroundResource(R.color.awgreen);
                            av.setLED(true);
                            answerQuestion(true,-1);
                        } else {
                            ansHL.setBackgroundResource(R.color.awred);
                            ansHR.setBackgroundResource(R.color.awred);
                            av.setLED(false);
                            //zeigt nicht alle fehler
                            answerQuestion(false,-1);

                            // On a wrong answer the two correct halves slide below the answer
                            // boxes, so the player can see both pairs.
                            View theView=rlview.findViewWithTag(900);
                            ObjectAnimator moveX=ObjectAnimator.ofFloat(theView,"x",(int)(xc-buttonwidth));
                            ObjectAnimator moveY=ObjectAnimator.ofFloat(theView,"y",(int)(yc+2.0*yoffset));
                            View theView2=rlview.findViewWithTag(901);
                            ObjectAnimator movex2=ObjectAnimator.ofFloat(theView2,"x",(int)xc);
                            ObjectAnimator movey2=ObjectAnimator.ofFloat(theView2,"y",(int)(yc+2.0*yoffset));
                            moveX.setDuration(1000).start();
                            moveY.setDuration(1000).start();
                            movex2.setDuration(1000).start();
                            movey2.setDuration(1000).start();
                        }
                    }
                }
            });
        }

        final MyArcView av=rlview.findViewById(arcViewID);
        int duration=countdownDuration(30000);
        gameTimer=new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {
                // Fraction of the time used. With a duration of 30000, ticking starts once l falls
                // to 7500 or below.
                float progress=(float)(duration-l)/duration;
                av.setProgress(progress);
                if (progress>=0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                btnclear.setEnabled(false);
                av.setProgress(1.0f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                if(ansHL.getText().length()==0) {
                    ansHL.setBackgroundResource(R.color.TRANSPARENT);
                    ansHR.setBackgroundResource(R.color.TRANSPARENT);
                }else {
                    ansHL.setBackgroundResource(R.color.awred);
                    ansHR.setBackgroundResource(R.color.awred);
                }
                for (int bidx=0;bidx<8;bidx++) {
                    Button ans=rlview.findViewWithTag(bidx+900);
                    ans.setEnabled(false);
                    ans.setTextColor(getResources().getColor(R.color.WHITE));
                }
                answerQuestion(false,-1);
                av.setLED(false);
                // If nothing was picked, cnt 1 moves the solution into the empty answer row, whose
                // boxes were just made transparent. Otherwise cnt 2 places it below the red
                // attempt.
                int cnt=ansHL.getText().length()==0?1:2;

                View theView=rlview.findViewWithTag(900);
                ObjectAnimator moveX=ObjectAnimator.ofFloat(theView,"x",(int)(xc-buttonwidth));
                ObjectAnimator moveY=ObjectAnimator.ofFloat(theView,"y",(int)(yc+cnt*yoffset));
                View theView2=rlview.findViewWithTag(901);
                ObjectAnimator movex2=ObjectAnimator.ofFloat(theView2,"x",(int)xc);
                ObjectAnimator movey2=ObjectAnimator.ofFloat(theView2,"y",(int)(yc+cnt*yoffset));
                moveX.setDuration(1000).start();
                moveY.setDuration(1000).start();
                movex2.setDuration(1000).start();
                movey2.setDuration(1000).start();

            }
        }.start();
        // The round start time is taken right after the countdown starts.
        startmillis=System.currentTimeMillis();
    }

    private void miniGame4Images() {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        final double cellwidth = (double) width / 16.0;
        final double cellheight = (double) height / 12.0;

        addBG();
        addQuestionView();

        View mainImageBG = rlview.findViewById(mainImgBG);
        if(mainImageBG!=null)
            mainImageBG.setAlpha(0f);

        View theView=rlview.findViewById(imageViewID);
        if(theView!=null)
            rlview.removeView(theView);//aber nur wenn vorhanden

        caller.speak(aGame.currentQuestion.question);

        String lettercode=aGame.currentQuestion.a1;
        int imgidx=0;
        // "a" through "d" (any case) select atlas image 0..3. Any other value falls back to 0.
        if(lettercode.equalsIgnoreCase("b")) imgidx=1;
        if(lettercode.equalsIgnoreCase("c")) imgidx=2;
        if(lettercode.equalsIgnoreCase("d")) imgidx=3;

        final int correctidx;

        List<Integer> perm=new ArrayList<Integer>();
        for (int i=0;i<4;i++) perm.add(Integer.valueOf(i));

        Random myrand=new Random();
        for(int i=0;i<4*3;i++) {
            int idx1=myrand.nextInt(4);
            int val1=perm.get(idx1);
            int val2=perm.get(0);
            perm.set(idx1,val2);
            perm.set(0,val1);
        }
        // correctidx is the screen position (tag 5000+position) that shows the correct image.
        // Unlike the fragment round, the tags here are positions.
        correctidx=perm.indexOf(imgidx);
        Bitmap bi=BitmapCategory.getGameImage(aGame.currentQuestion.image,caller);
        final Bitmap bg=BitmapCategory.toGrayscale(bi);
        double displayheight=cellheight*8.0;
        // A step of 3.75 cells against a width of 3.65 cells leaves a 0.1-cell gap. With cellwidth
        // 100 the left margins are 55, 430, 805 and 1180, so the last image ends at 1545.
        double stepwidth=cellwidth*3.75;
        double displaywidth=cellwidth*3.65;

        double imageheight=bi.getHeight();
        double imagewidth=bi.getWidth();
        // The height is scaled by the aspect ratio of the whole bitmap bi.
        double ratio=imageheight/imagewidth;
        double stepheight=stepwidth*ratio;
        double imgheight=displaywidth*ratio;
        // Centres the strip inside an 8-cell band. With cellheight 100 and a 400x300 bitmap,
        // stepheight is 281.25, visiblespan is 259.375 and the top margin is about 519.
        double visiblespan=(displayheight-stepheight)/2.0;

        for(int imgidctr=0;imgidctr<4;imgidctr++) {
            final ImageButton btnimage=new ImageButton(caller);
            btnimage.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));

            Drawable unpressed=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bi,perm.get(imgidctr),false,caller));
            Drawable pressed =new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bi,perm.get(imgidctr),true,caller));
            StateListDrawable allstates=new StateListDrawable();
            allstates.addState(new int[]{android.R.attr.state_pressed},pressed);
            allstates.addState(StateSet.WILD_CARD,unpressed);
            // setBackground exists only from API 16. Older devices need setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>15) btnimage.setBackground(allstates);
            else btnimage.setBackgroundDrawable(allstates);

            btnimage.setTag(5000+imgidctr);

            double arc=0.55;
            RelativeLayout.LayoutParams rlpbtn=new RelativeLayout.LayoutParams((int)displaywidth,(int)imgheight);
            rlpbtn.leftMargin=(int)(imgidctr*stepwidth+arc*cellwidth);
            rlpbtn.topMargin=(int)(2.6*cellheight+visiblespan);
            rlview.addView(btnimage,rlpbtn);
            final int currentidx=imgidctr;
            btnimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyArcView av=rlview.findViewById(arcViewID);
                    av.setLED(currentidx==correctidx);

                    answerQuestion(currentidx==correctidx,correctidx);

                    for (int bidx=0;bidx<4;bidx++) {
                        ImageButton btnimg=rlview.findViewWithTag(bidx+5000);
                        btnimg.setEnabled(false);
                        btnimg.setClickable(false);
                        // After any tap all four buttons are locked. The correct one shows its
                        // unpressed colour image and blinks if the player chose wrong. The others
                        // get the grayscale sub-image from bg.
                        if(bidx==correctidx) {
                            if(currentidx!=correctidx) blink(btnimg);
                            Drawable normal=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bi,perm.get(bidx),false,caller));
                            if(Build.VERSION.SDK_INT>15) btnimg.setBackground(normal);
                            else btnimg.setBackgroundDrawable(normal);
                        } else {
                            Drawable grayed=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bg,perm.get(bidx),true,caller));
                            if(Build.VERSION.SDK_INT>15) btnimg.setBackground(grayed);
                            else btnimg.setBackgroundDrawable(grayed);
                        }
                    }
                }
            });
        }

        addPlayerView();

        final MyArcView av=rlview.findViewById(arcViewID);
        int duration=countdownDuration(30000);
        gameTimer=new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {
                float progress=(float)(duration-l)/duration;
                av.setProgress(progress);
                if (progress>=0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                av.setProgress(1.0f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                for (int bidx=0;bidx<4;bidx++) {
                    ImageButton btnimg=rlview.findViewWithTag(bidx+5000);
                    btnimg.setEnabled(false);
                    btnimg.setClickable(false);
                    if(bidx==correctidx) {
                        blink(btnimg);
                    } else {
                        Drawable grayed=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bg,perm.get(bidx),true,caller));
                        if(Build.VERSION.SDK_INT>15) btnimg.setBackground(grayed);
                        else btnimg.setBackgroundDrawable(grayed);
                    }
                }
                // A timeout counts as a wrong answer and reveals correctidx by blinking it.
                answerQuestion(false,correctidx);
                av.setLED(false);
            }
        }.start();
        startmillis=System.currentTimeMillis();
    }

    private void miniGameLeftOrRight() {
        // The touch listener is cleared so that touches on rlview do not reach the previous
        // screen's handler while the mini game runs.
        rlview.setOnTouchListener(null);

        double side = this.width / 16.0;
        double top = this.height / 12.0;

        // The wait countdown is stopped before this game's own gameTimer replaces it.
        waitTimer.cancel();
        this.addBG();
        this.addQuestionView();
        this.addPlayerView();
        FrameLayout matchHolder = new FrameLayout(caller);
        matchHolder.setId(R.id.match_holder_id);
        LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlview.addView(matchHolder, paramsFL);
        String pic1 = this.aGame.currentQuestion.a3;
        String pic2 = this.aGame.currentQuestion.a4;
        String qText = this.aGame.currentQuestion.question;

        leftRight = leftOrRight.newInstance();
        leftRight.addAnswers(this);
        final MyArcView av = rlview.findViewById(arcViewID);
        av.bringToFront();
        View mainImageBG = rlview.findViewById(mainImgBG);
        // The main image background may be absent here, so it is only hidden when it is found.
        if (mainImageBG != null) {
            mainImageBG.setAlpha(0.0f);
        }
        View drawView = rlview.findViewById(imageViewID);
        if (drawView != null) rlview.removeView(drawView);
        // The spoken prompt fills the gameleftright format with the question text and the two
        // answer labels a3 and a4.
        String speak = String.format(getString(R.string.gameleftright), qText, pic1, pic2);
        caller.speak(speak);
        int btnsizenext = (int) (1.5 * top);


        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams paramsnext = new LayoutParams(btnsizenext, btnsizenext);

        // The screen is treated as a 16 x 12 grid, and the button's right edge sits at 15.5 cells
        // and its bottom edge at 12 cells. On a 1600 x 1200 view a cell is 100 x 100, the button
        // is 150 px, and the margins are 1400 and 1050.
        paramsnext.leftMargin = (int) (side * 15.5) - btnsizenext;
        paramsnext.topMargin = (int) (top * 12) - btnsizenext;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setAlpha(1.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);

                // The button is removed before the result is evaluated, so a second tap cannot
                // submit the answer again.
                final boolean finishgame = leftRight.finishGame();
                answerQuestion(finishgame, -1);
                MyArcView av = rlview.findViewById(arcViewID);
                av.setLED(finishgame);
            }

        });

        rlview.addView(btnnext, paramsnext);

        // Create CountDownTimer for arc diagramm
        int dur = this.countdownDuration(30000);
        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                // Elapsed fraction of the countdown. With dur 30000 and 7500 ms left, progress is
                // 0.75, so the tick sound starts at that point.
                float my_progress = (float) (dur - millisUntilFinished) / dur;

                av.setProgress(my_progress);

                // Ticks come once per second, so the tick sound plays on every tick in the last
                // quarter of the time.
                if (my_progress >= 0.75)
                    mptick.start();

            }

            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f, 0.5f);
                mpclock.start();
                rlview.removeView(btnnext);
                // The timeout path finishes the game the same way as the next button does.
                final boolean finishgame = leftRight.finishGame();
                answerQuestion(finishgame, -1);

                MyArcView av = rlview.findViewById(arcViewID);
                av.setLED(finishgame);
            }
        }.start();
        // startmillis is taken right after the timer starts, so it marks when the game began for
        // this question.
        startmillis = System.currentTimeMillis();
    }

    private void inGameNextButton() {
        // Sizes come from rlview's current size rather than the stored width and height, so this
        // only gives a usable position once rlview has been laid out.
        float width = rlview.getWidth() / 16.0f;
        float height = rlview.getHeight() / 12.0f;

        int btnsize = (int) (1.5 * height);


        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams params = new LayoutParams(btnsize, btnsize);

        params.leftMargin = (int) (width * 15.5) - btnsize;
        params.topMargin = (int) (height * 12) - btnsize;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setAlpha(1.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);
                final boolean finishgame;
                // Only gamesub 33 (puzzle) and 19 (left/right) are evaluated. Any other subtype
                // counts as not finished. myPuzzleGame or leftRight must already exist for the
                // matching subtype.
                switch (aGame.currentQuestion.gamesub) {
                    case 33:
                        finishgame = myPuzzleGame.finish();
                        break;
                    case 19:
                        finishgame = leftRight.finishGame();
                        break;
                    default:
                        finishgame = false;
                }
                answerQuestion(finishgame, -1);
                MyArcView av = rlview.findViewById(arcViewID);
                av.setLED(finishgame);
            }

        });

        rlview.addView(btnnext, params);
    }

    private void miniGamePusher() {
        rlview.setOnTouchListener(null);

        double side = this.width / 16.0;
        double top = this.height / 12.0;

        waitTimer.cancel();

        this.addBG();
        this.addQuestionView();
        this.addPlayerView();
        // hideImage is true only for this one addMainImageBG call. It is reset straight away, so
        // later calls see false.
        hideImage = true;
        this.addMainImageBG();
        hideImage = false;
        FrameLayout matchHolder = new FrameLayout(caller);
        matchHolder.setId(R.id.match_holder_id);
        LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The holder is attached to rlview before the transaction that adds pushPuzzle into
        // R.id.match_holder_id is committed.
        rlview.addView(matchHolder, paramsFL);

        FragmentTransaction fts = this.getParentFragmentManager().beginTransaction();
        final pushPuzzle pusher = pushPuzzle.newInstance(this.aGame.currentQuestion.image);
        fts.add(R.id.match_holder_id, pusher);
        fts.commit();

        final MyArcView av = rlview.findViewById(arcViewID);
        av.bringToFront();
        View mainImageBG = rlview.findViewById(mainImgBG);
        // Unlike in miniGameLeftOrRight, this lookup has no null check, so the view with id 333
        // must exist after addMainImageBG.
        mainImageBG.setAlpha(0.0f);
        View drawView = rlview.findViewById(imageViewID);
        rlview.removeView(drawView);

        caller.speak(this.aGame.currentQuestion.question);
        int btnsizenext = (int) (1.5 * top);

        ImageButton btnclear = new ImageButton(caller);
        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams paramsnext = new LayoutParams(btnsizenext,
                btnsizenext);

        paramsnext.leftMargin = (int) (side * 15.5) - btnsizenext;
        paramsnext.topMargin = (int) (top * 12) - btnsizenext;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setAlpha(1.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);

                final boolean finishgame = pusher.finishGame();

                // On success only the finished image is shown, with a 0 argument. On failure the
                // player's state and the solved state are both passed, with 1000 here and 500 on
                // timeout.
                if (finishgame) {
                    Bitmap bitmap = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap, null, 0);

                } else {

                    Bitmap bitmap1 = pusher.getBitmapForState(false);
                    Bitmap bitmap2 = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 1000);
                }

                // The holder is made invisible before the puzzle fragment is removed and the
                // result images take over.
                matchHolder.setAlpha(0.0f);
                FragmentTransaction fts = getParentFragmentManager().beginTransaction();


                fts.remove(pusher);
                fts.commit();

                View mainImageBG = rlview.findViewById(mainImgBG);
                // The main image was hidden when the game started and is made visible again here.
                mainImageBG.setAlpha(1.0f);

                matchStickEnd(finishgame);
            }

        });

        rlview.addView(btnnext, paramsnext);

        // Create CountDownTimer for arc diagramm
        int dur = this.countdownDuration(60000);
        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                float my_progress = (float) (dur - millisUntilFinished) / dur;

                av.setProgress(my_progress);

                if (my_progress >= 0.75)
                    mptick.start();

            }

            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f, 0.5f);
                mpclock.start();

                rlview.removeView(btnclear);
                rlview.removeView(btnnext);

                final boolean finishgame = pusher.finishGame();

                if (finishgame) {
                    Bitmap bitmap = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap, null, 0);
                } else {
                    Bitmap bitmap1 = pusher.getBitmapForState(false);
                    Bitmap bitmap2 = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 500);
                }

                FragmentTransaction fts = getParentFragmentManager().beginTransaction();
                fts.remove(pusher);
                fts.commit();
                matchStickEnd(finishgame);
            }
        }.start();

        startmillis = System.currentTimeMillis();
    }

    private void miniGameMatchStick() {

        double width = this.width / 16.0;
        double height = this.height / 12.0;

        final FrameLayout matchHolder = new FrameLayout(caller);
        matchHolder.setId(R.id.match_holder_id);
        LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlview.addView(matchHolder, paramsFL);
        // The question holds variants separated by ';' and one is picked at random. Text without
        // ';' gives a single element, so nextInt(1) always picks index 0.
        String[] variants = this.aGame.currentQuestion.question.split(";");

        Random r = new Random();
        int pick = r.nextInt(variants.length);

        FragmentTransaction fts = getParentFragmentManager().beginTransaction();
        final MatchStick matchStick = MatchStick.newInstance(caller, variants[pick]);
        fts.add(R.id.match_holder_id, matchStick);
        fts.commit();

        int btnsize = (int) (1.5 * height);

        ImageButton btnclear = new ImageButton(caller);
        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams paramsnext = new LayoutParams(btnsize,
                btnsize);

        paramsnext.leftMargin = (int) (width * 15.5) - btnsize;
        paramsnext.topMargin = (int) (height * 12) - btnsize;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        // An alpha of 0 only makes the button invisible. Android still delivers taps to it.
        btnnext.setAlpha(0.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);
                rlview.removeView(btnclear);

                final boolean finishgame = matchStick.checkResult();
                if (finishgame) {
                    Bitmap bitmap = matchStick.getBitmap();
                    addMatchResultImages(bitmap, null, 0);

                } else {
                    // On a wrong answer, a1 is overwritten with matchStick's right string before
                    // the result images are added.
                    aGame.currentQuestion.a1 = matchStick.getRightString();
                    Bitmap bitmap1 = matchStick.getBitmapForState(false);
                    Bitmap bitmap2 = matchStick.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 500);
                }

                matchHolder.setAlpha(0.0f);
                FragmentTransaction fts = getParentFragmentManager().beginTransaction();

                fts.remove(matchStick);
                fts.commit();

                matchStickEnd(finishgame);
            }

        });

        rlview.addView(btnnext, paramsnext);

        LayoutParams paramsclear = new LayoutParams(btnsize,
                btnsize);

        // The clear button sits half a cell from the left edge, in the same row as the next
        // button.
        paramsclear.leftMargin = (int) (width * 0.5);
        paramsclear.topMargin = paramsnext.topMargin;

        btnclear.setBackgroundColor(Color.TRANSPARENT);
        btnclear.setScaleType(ScaleType.FIT_CENTER);
        btnclear.setImageResource(R.drawable.btnrecycle);
        btnclear.setId(R.id.clear_match_btn_id);
        btnclear.setAlpha(0.0f);
        btnclear.setPadding(2, 2, 2, 2);

        btnclear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing only resets the matchStick board. The timer keeps running.
                matchStick.recycle();
            }

        });

        rlview.addView(btnclear, paramsclear);

        final MyArcView av = rlview.findViewById(arcViewID);
        av.bringToFront();

        // Create CountDownTimer for arc diagramm
        int dur = this.countdownDuration(60000);
        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                float my_progress = (float) (dur - millisUntilFinished) / dur;

                av.setProgress(my_progress);

                if (my_progress >= 0.75)
                    mptick.start();

            }

            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f, 0.5f);
                mpclock.start();

                rlview.removeView(btnclear);
                rlview.removeView(btnnext);

                final boolean finishgame = matchStick.checkResult();

                if (finishgame) {
                    Bitmap bitmap = matchStick.getBitmap();
                    addMatchResultImages(bitmap, null, 0);
                } else {
                    Bitmap bitmap1 = matchStick.getBitmapForState(false);
                    Bitmap bitmap2 = matchStick.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 500);
                }

                FragmentTransaction fts = getParentFragmentManager().beginTransaction();
                fts.remove(matchStick);
                fts.commit();
                matchStickEnd(finishgame);
            }
        }.start();

        startmillis = System.currentTimeMillis();
    }

    private void miniTeam2() {
        double width = this.width / 16.0;
        double height = this.height / 12.0;

        // The prompt area is 8.5 cells wide, starts 6.5 cells from the left and starts 3 cells
        // down.
        int top = (int) (3 * height);
        int side = (int) (6.5 * width);
        int buttonwidth = (int) (8.5 * width);

        final TextView tvExpl = rlview.findViewById(questionViewID);
        tvExpl.setText(this.aGame.currentQuestion.question);
        this.blinkQuestion(tvExpl);

        RelativeLayout.LayoutParams paramsExpl = new RelativeLayout.LayoutParams(
                buttonwidth, (int) (height * 4.4));

        final TextView tv = new TextView(caller);
        tv.setText(this.aGame.currentQuestion.a3);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
        Typeface fontFace = Typeface.createFromAsset(
                caller.getAssets(), "fonts/Roboto-Bold.ttf");
        tv.setTypeface(fontFace);

        // The text width is measured so the prompt can be centred in the 8.5-cell area. With a 100
        // px cell, buttonwidth is 850, and a 450 px text gives 200 + 650 = 850. Text wider than
        // 850 px moves the prompt left of side.
        int neededwidth = (int) tv.getPaint().measureText(tv.getText().toString());
        paramsExpl.leftMargin = (buttonwidth - neededwidth) / 2 + side;
        paramsExpl.topMargin = top;
        rlview.addView(tv, paramsExpl);
        gamePrompt = this.aGame.currentQuestion.a3;
        ImageButton start = new ImageButton(caller);
        // setBackground needs API 16, so older devices fall back to a plain colour.
        if (Build.VERSION.SDK_INT > 15)
            start.setBackground(this.getResources().getDrawable(R.drawable.startbtn));
        else
            start.setBackgroundColor(this.getResources().getColor(R.color.awyellow));

        start.setScaleType(ScaleType.FIT_XY);
        start.setImageResource(R.drawable.startbm);
        int btnwidth = (int) (240 * scale);
        int btnheight = (int) (180 * scale);
        LayoutParams paramsbtn = new LayoutParams(
                btnwidth,
                btnheight);
        paramsbtn.leftMargin = side + (buttonwidth - btnwidth) / 2;
        // The start button's bottom edge sits 400 * scale below the top of the prompt area.
        paramsbtn.topMargin = top + (int) (400 * scale) - btnheight;

        rlview.addView(start, paramsbtn);

        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caller.speak(aGame.currentQuestion.a3);
                // Only team questions with teamsub 2 can go to the painting game, which is chosen
                // unless the "paintmode" preference is false (default true). All other questions
                // go to miniGame2.
                if (aGame.currentQuestion.isteam && aGame.currentQuestion.teamsub == 2) {
                    rlview.removeView(start);
                    rlview.removeView(tv);
                    if (pref.getBoolean("paintmode", true))
                        miniGameMalen();
                    else
                        miniGame2();
                } else {
                    rlview.removeView(tv);
                    rlview.removeView(start);

                    miniGame2();
                }

            }
        });
    }

    /**
     * Rewrites German singular instructions to plural forms in place on the shared
     * currentQuestion, but only when the current player is a team player. replaceFirst changes
     * only the first match, while replace changes every occurrence.
     */
    private void PluralGame() {
        if (!this.aGame.isTeamPlayer(this.aGame.currentPlayer)) return;
        int sb = this.aGame.currentQuestion.gamesub;


        if (sb == 33)
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.question.replaceFirst("Platziere ", "Platziert ");
        // replaceFirst reads its first argument as a regular expression. These patterns are plain
        // words with no special characters.
        if ((sb == 31) || (sb == 30))
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.question.
                    replaceFirst("Berühre ", "Berührt ").
                    replaceFirst("Sortiere ", "Sortiert ").
                    replaceFirst("Ordne ", "Ordnet ");
        // Subtype 9 is handled again further down. Both blocks run, and this one runs first.
        if (sb == 9) {
            this.aGame.currentQuestion.a3 = this.aGame.currentQuestion.a3.replaceFirst("Finde ", "Findet ").
                    replace("erfährst Du ", "erfahrt Ihr ");
        }
        if (sb == 12) {
            this.aGame.currentQuestion.a3 = this.aGame.currentQuestion.a3.replaceFirst("Finde ", "Findet ").
                    replaceFirst("Nenne ", "Nennt ").
                    replace("erfährst Du ", "erfahrt Ihr ").
                    replace("begründe Deine ", "begründet Eure ").
                    replace("gelöst hast", "gelöst habt");
        }
        if (sb == 13) {
            // "Deine " is replaced before "Du ". Neither pattern contains the other, so the order
            // does not change the result.
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                    replace("Deine ", "Eure ").
                    replace("Du ", "Ihr ").
                    replace("gelöst hast", "gelöst habt");
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.
                    question.replaceFirst("Nenne ", "Nennt ");
        }
        if (sb == 14) {
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                    replace("Deine ", "Eure ").
                    replace("Du ", "Ihr ").
                    replace("hast", "habt");
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.
                    question.replaceFirst("Nenne ", "Nennt ");
        }
        if (sb == 19) {
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.question.replaceFirst("Ordne ", "Ordnet ");
        }
        if (sb == 10) {
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Merke Dir ", "Merkt Euch ");
        }
        if (sb == 9) {
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                    replaceFirst("erfährst Du ", "erfahrst Ihr ");
        }
        if (sb == 20) {
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.
                    question.replaceFirst("Löse ", "Löst ");
        }
        if (sb == 11) {
            this.aGame.currentQuestion.a3 =
                    this.aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                            replaceFirst("erfährst Du ", "erfahrt Ihr ").
                            replace("Deine ", "Eure ").
                            replace("Du ", "Ihr ").
                            replace("gelöst hast", "gelöst habt");
        }
        if (sb == 28) {
            this.aGame.currentQuestion.a3 =
                    this.aGame.currentQuestion.a3.replaceFirst("Berühre ", "Berührt ");
        }
    }

    /**
     * Rewrites the current question in place into plural team wording. a3 and a4 change at every
     * match; question changes only at the first match of each verb. Running it twice changes
     * nothing more, since the replaced phrases no longer occur.
     */
    private void PluralTeam() {
        String q=aGame.currentQuestion.a3;
        q=q.replace("summe ich","summen wir");
        q=q.replace("pfeife ich","pfeifen wir");
        q=q.replace("male ich","malen wir");
        q=q.replace("stelle ich","stellen wir");
        q=q.replace("bin ich","sind wir");
        q=q.replace("beschreibe ich","beschreiben wir");
        aGame.currentQuestion.a3 =q;

        String q2=aGame.currentQuestion.a4;
        q2=q2.replace("Du hast","Ihr habt");
        q2=q2.replace("darfst nur Du","dürft nur Ihr");
        q2=q2.replace("darfst Du","dürft Ihr");
        q2=q2.replace("Deine","Eure");
        aGame.currentQuestion.a4=q2;

        String q3 = aGame.currentQuestion.question;
        q3=q3.replaceFirst("Stelle ","Stellt ");
        q3=q3.replaceFirst("Male ","Malt ");
        q3=q3.replaceFirst("Beschreibe ","Beschreibt ");
        q3=q3.replaceFirst("Imitiere ","Imitiert ");
        q3=q3.replaceFirst("Summe ","Summt ");
        q3=q3.replaceFirst("Pfeife ","Pfeift ");
        aGame.currentQuestion.question=q3;
    }

    private void miniTeam() {
        // Drops the previous screen's touch handler and timer so neither can move the game on
        // while this panel is shown.
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        // Grid unit sizes. With width 1600 and height 1200, w=100 and h=100, so the panel starts
        // at x=650, y=300 and is 850 by 440.
        double w=(1.0*width)/16.0;
        double h=(1.0*height)/12.0;



        addBG();
        addMainImageBG();
        addQuestionView();
        final int ydiff=(int)(3.0*h);
        final int xdiff=(int)(6.5*w);

        final int t_width=(int)(8.5*w);
        final int t_height=(int)(4.4*h);

        String q=aGame.currentQuestion.question;

        // The teamsub branches are mutually exclusive. Each one replaces the question text and
        // picks the help file. teamsub 9 has no help file, so it gets no help button.
        if (aGame.currentQuestion.teamsub==6) {
            q="Auf die Plätze! Fertig! Los! - Jetzt wird`s sportlich.";
        }
        String actiontype="";
        String filename="";

        if (aGame.currentQuestion.teamsub == 5) {
            // helpfilename
            actiontype = "Beschreiben";    filename="mini-teamspiel_beschreiben.txt";
            q = "Beschreiben – Sei kreativ! Deine Mitspieler raten.";

        }
        if (aGame.currentQuestion.teamsub == 2) {
            // helpfilename
            actiontype = "Malen";    filename="mini-teamspiel_malen.txt";
            q = "Malen – Sei kreativ! Deine Mitspieler raten.";
        }
        if (aGame.currentQuestion.teamsub == 4) {
            // helpfilename
            actiontype = "Pantomime";    filename="mini-teamspiel_pantomime.txt";
            q = "Pantomime – Sei kreativ! Deine Mitspieler raten.";
        }

        if (aGame.currentQuestion.teamsub == 3) {
               // helpfilename
            actiontype = "Imitieren";    filename="mini-teamspiel_imitieren.txt";
            q = "Imitieren – Sei kreativ! Deine Mitspieler raten.";

        }

        if (aGame.currentQuestion.teamsub == 9) {
            // helpfilename
            actiontype = "Singen";    filename="";
            q = "Singen – Sei kreativ! Deine Mitspieler raten.";
        }

        if (aGame.currentQuestion.teamsub == 10) {
            // helpfilename
            actiontype = "Summen";    filename="mini-teamspiel_summen.txt";
            q = "Summen – Sei kreativ! Deine Mitspieler raten.";
        }
        if (aGame.currentQuestion.teamsub == 11) {
            // helpfilename
            actiontype = "Pfeifen";    filename="mini-teamspiel_pfeifen.txt";
            q = "Pfeifen – Sei kreativ! Deine Mitspieler raten.";
        }
        // q was read before PluralTeam, so only these two swaps reach it. a1 is read afterwards
        // and gets the plural a4.
        if (aGame.isTeamPlayer(aGame.currentPlayer)) {
            q=q.replace("Deine ","Eure ");
            q=q.replace("Sei ","Seid ");
            PluralTeam();
        }

        TextView tvQuestion=rlview.findViewById(questionViewID);
        tvQuestion.setText(q);
        RelativeLayout.LayoutParams lpQuestion=new RelativeLayout.LayoutParams(t_width,t_height);
        lpQuestion.leftMargin=xdiff;
        lpQuestion.topMargin=ydiff;


        final TextView tv = new TextView(caller);
        // The regex escapes the colon. Only the first ": " becomes a blank line.
        String a1=aGame.currentQuestion.a4.replaceFirst("\\: ","\n\n");
        if (actiontype.length()>0) {
            a1=a1.replaceFirst(actiontype,"Spielanleitung");
        }
        // paintmode defaults to true, so the paper note shows only when it is stored as false.
        if ((aGame.currentQuestion.teamsub == 2) && !pref.getBoolean("paintmode",true)) {
            a1+="\n\nBitte Papier und Stift bereitlegen!";
        }

        tv.setText(a1);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (28.0f * scale));
        tv.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // draw question

        rlview.addView(tv, lpQuestion);
        addPlayerView();
        String a="";
        if (!isPartyGame()) a=a1;
        // Party games speak only q. The part after "|" is then empty.
        caller.speak(q+"|"+a);

        boolean hashelp=filename.length()>0;

        // Copied into a local so the click listener can capture it.
        String thefn=filename;
        final boolean hashelp2= hashelp;

        final int it_width=(int)(75 * scale);
        final int it_height=(int)(75 * scale);

        final ImageButton help=new ImageButton(caller);
        help.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        help.setPadding(2,2,2,2);
        help.setImageResource(R.drawable.btnhelp);
        help.setBackgroundColor(Color.TRANSPARENT);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("help","clicked");
                showGameHelp(thefn);
            }
        });
        if (hashelp) {
            RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(it_width,it_height);
            // With help shown, the two buttons sit as a centred pair. With t_width 850 and
            // it_width 75, start is at xdiff+312 and help at xdiff+462. Their bottom edges are
            // 400*scale below ydiff.
            lp2.leftMargin=xdiff+(t_width-it_width)/2+it_width;
            lp2.topMargin=ydiff+(int)(400.0f*scale)-it_height;
            rlview.addView(help,lp2);
        }

        final ImageButton start=new ImageButton(caller);
        start.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        start.setPadding(2,2,2,2);
        start.setImageResource(R.drawable.btnnext);
        start.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(it_width,it_height);
        lp3.leftMargin=xdiff+(t_width-it_width)/2-(hashelp2?it_width:0);
        lp3.topMargin=ydiff+(int)(400.0f*scale)-it_height;
        rlview.addView(start,lp3);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.speak("");
                rlview.removeView(tv);
                rlview.removeView(start);
                // The help button is only removed if it was added.
                if (hashelp2) rlview.removeView(help);
                miniTeam2();
            }
        });

    }

    /**
     * Each entry in anslist names an answer field from 1 to 4; 1 is the correct one (tag "r"). The
     * list position picks the row, its IDs (5000+i row, 6000+i text, 9000+i icon) and the
     * btnids/btnreds/btngreens entry.
     */
    private void addAnswers(ArrayList<Integer> anslist)
    {
        int i,max,ydiff;
        int leftMargin;
        RelativeLayout rl;
        boolean ismatrixgame;
        ImageView btn;
        TextView tv;
        RelativeLayout.LayoutParams lp;
        double w=(1.0*width)/16.0;
        double h=(1.0*height)/12.0;
        ismatrixgame=aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame;
        boolean matchgame=aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub==32;
        // Matrix games shift the rows right by 3w and narrow them by the same amount.
        double wdiff=(ismatrixgame?w*3.0:0.0);

        ydiff=(int)(3.0*h);
        leftMargin=(int)(6.5*w+wdiff);

        int a_width=(int)(8.5*w-wdiff);
        final int a_height=(int)(1.4*h);
        final int a_separator=(int)(1.7*h);
        max=anslist.size();

        // Match games size the rows in h units so their right edge stays at 13.5w.
        if (matchgame) {
            a_width=(int)(6.0*h);
            ydiff=(int)(3.5*h);
            leftMargin=(int)(13.5*w-6.0*h);
        }

        // Centres short lists vertically. With h=100 the separator is 170. Two answers start 170
        // lower, three start 85 lower.
        int lo=0;
        if (anslist.size()==2) lo+=(a_separator);
        if (anslist.size()==3) lo+=(a_separator/2);

        ydiff+=lo;
        // Position of the correct answer, or -1 if anslist has no 1. Both touch handlers pass it
        // on.
        int correctidx=anslist.indexOf(1);
        MyArcView myarcview=rlview.findViewById(arcViewID);

        for (i=0;i<max;i++)
        {
            final int rightans=correctidx;
            final MyArcView av=myarcview;
            rl=new RelativeLayout(caller);
            lp=new RelativeLayout.LayoutParams(a_width,a_height);
            lp.leftMargin=leftMargin;
            lp.topMargin=ydiff;

            rl.setBackgroundColor(getResources().getColor(R.color.BLACK_A33));
            rl.setId(5000+i);
            rlview.addView(rl,lp);

                   tv=new TextView(caller);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin=a_height+12;
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setId(6000+i);
            tv.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
            if (aGame.currentQuestion.ismatrixgame && (aGame.currentQuestion.gamesub != 16)) {

                ImageView img=new ImageView(caller);
                // the answer text below is laid out with these image params as well
                lp=new RelativeLayout.LayoutParams(a_height-8,a_height-8);
                lp.leftMargin= leftMargin +4+(a_width-a_height)/2;
                lp.topMargin= ydiff+4;

                img.setBackgroundColor(Color.TRANSPARENT);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setId(9000+i);
                String ansf="";
                // The field is blanked after its image file name is read, so the text set below
                // shows " " instead of the name.
                switch (anslist.get(i)) {
                    case 1: ansf=aGame.currentQuestion.a1;aGame.currentQuestion.a1=" ";break;
                    case 2: ansf=aGame.currentQuestion.a2;aGame.currentQuestion.a2=" ";break;
                    case 3: ansf=aGame.currentQuestion.a3;aGame.currentQuestion.a3=" ";break;
                    case 4: ansf=aGame.currentQuestion.a4;aGame.currentQuestion.a4=" ";break;
                }
                img.setImageBitmap(BitmapCategory.getFromAsset(ansf,caller));
                rlview.addView(img,lp);
            }

            switch (anslist.get(i)) {
                case 1: tv.setText(aGame.currentQuestion.a1);rl.setTag("r");break;
                case 2: tv.setText(aGame.currentQuestion.a2);rl.setTag("w");break;
                case 3: tv.setText(aGame.currentQuestion.a3);rl.setTag("w");break;
                case 4: tv.setText(aGame.currentQuestion.a4);rl.setTag("w");break;
                default:tv.setText("");
            }
            float mytsize=scale*((30.0f)-(float)((tv.getText().length()*4)/100.0f));
            // On screens scaled below 1, the text gets one extra pixel.
            if (scale<1.0f)
                mytsize+=1.0f;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mytsize);
            if (matchgame || (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub==16)) {
                tv.setGravity(Gravity.CENTER);
                lp.leftMargin=0;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ( mytsize*(matchgame?1.1f:1.3f)));
            }
            rl.addView(tv, lp);
            if (!ismatrixgame && !matchgame) {
                btn=new ImageView(caller);
                lp=new RelativeLayout.LayoutParams(a_height-8,a_height-8);
                lp.leftMargin= leftMargin +4;
                lp.topMargin= ydiff+4;
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setScaleType(ImageView.ScaleType.FIT_XY);
                btn.setId(9000+i);
                // Needs at least as many entries as there are answers.
                btn.setImageResource(btnids[i]);
                rlview.addView(btn,lp);
            }
            ydiff+=a_separator;

            final int pos2=i;

            if (anslist.get(i)==1) {
                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent me) {
                        // Only the initial press counts. Other events are left unhandled.
                        if (me.getAction()!=MotionEvent.ACTION_DOWN)
                            return false;
                        view.setBackgroundColor(Color.rgb(0, 119, 0));
                        ImageView iv=rlview.findViewById(9000+pos2);
                        // Match games add no icon at 9000+i, hence the null check.
                        if (!aGame.currentQuestion.ismatrixgame && iv!=null)
                                iv.setImageResource(btngreens[pos2]);
                        answerQuestion(true,rightans);
                        av.setLED(true);
                        return true;

                    }
                });


            } else {
                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent me) {
                        if (me.getAction()!=MotionEvent.ACTION_DOWN) return false;
                        view.setBackgroundColor(Color.rgb(119, 0, 0));
                        ImageView iv=rlview.findViewById(9000+pos2);
                        if (!aGame.currentQuestion.ismatrixgame && iv!=null)
                            iv.setImageResource(btnreds[pos2]);
                        answerQuestion(false,rightans);
                        av.setLED(false);
                        return true;
                    }
                });
            }
        }
    }

    //--------------------- hilfsfunktionen ---------------------------
    /**
     * Fragebildschirm aufbauen, Frage und Antworten zusammen sprechen und den Countdown starten
     */
    private void drawQuestion() {

        // The previous touch handler and waitTimer are stopped before the new screen is built, so
        // they cannot act on it.
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        initVars();

        // Layout uses a 16 × 12 grid. For example, a width of 1600 gives unitW = 100.
        double unitW = width / 16d;
        double unitH = height / 12d;

        addBG();

        int initPos = aGame.getCurrentPosForOneRound();
        boardarray[initPos - 1].split(":");


        addMainImageBG();
        addQuestionView();

        String textMix = aGame.currentQuestion.question + "";

        //playerView
        addPlayerView();
        //----------------


        MyArcView arc = rlview.findViewById(arcViewID);


        // Holds answer numbers 1 to 4, and only those whose text is non-empty. In game or team
        // questions that are not matrix games, only a1 and a2 are used and their order is kept.
        ArrayList<Integer> antworten = new ArrayList<Integer>();

        boolean doShuffle = true;
        if (aGame.buzzerMode != game.modeNormal) { //BUZZERMODE
            doShuffle = true;
            if (aGame.currentQuestion.a1.length() > 0) {
                antworten.add(1);
            }
            if (aGame.currentQuestion.a2.length() > 0) {
                antworten.add(2);
            }
            if (aGame.currentQuestion.a3.length() > 0) {
                antworten.add(3);
            }
            if (aGame.currentQuestion.a4.length() > 0) {
                antworten.add(4);
            }
        } else {

            if (aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame){
                doShuffle = true;
                if (aGame.currentQuestion.a1.length() > 0){ antworten.add(1); }
                if (aGame.currentQuestion.a2.length() > 0){ antworten.add(2); }
                if (aGame.currentQuestion.a3.length() > 0){ antworten.add(3); }
                if (aGame.currentQuestion.a4.length() > 0){ antworten.add(4); }
            }else{
                if (aGame.currentQuestion.isgame || aGame.currentQuestion.isteam) {
                    doShuffle = false;

                    if (aGame.currentQuestion.a1.length() > 0) {
                        antworten.add(1);
                    }
                    if (aGame.currentQuestion.a2.length() > 0) {
                        antworten.add(2);
                    }
                } else {
                    doShuffle = true;

                    if (aGame.currentQuestion.a1.length() > 0) {
                        antworten.add(1);
                    }
                    if (aGame.currentQuestion.a2.length() > 0) {
                        antworten.add(2);
                    }
                    if (aGame.currentQuestion.a3.length() > 0) {
                        antworten.add(3);
                    }
                    if (aGame.currentQuestion.a4.length() > 0) {
                        antworten.add(4);
                    }
                }
            }
        }



        //richtig vor falsch, ja vor nein
        int ri = antworten.size();

        // For a two-answer question, "Richtig" is always placed before "Falsch" and "Ja" before
        // "Nein", ignoring case, and shuffling is turned off. When the pair is stored reversed,
        // the two slots are swapped so the positive answer still comes first.
        if (ri == 2) {
            if (aGame.currentQuestion.a1.equalsIgnoreCase("Richtig")) {
                if (aGame.currentQuestion.a2.equalsIgnoreCase("Falsch")) {
                    doShuffle = false;
                }
            }
            if (aGame.currentQuestion.a2.equalsIgnoreCase("Richtig")) {
                if (aGame.currentQuestion.a1.equalsIgnoreCase("Falsch")) {
                    antworten.set(0, 2);
                    antworten.set(1, 1);
                    doShuffle = false;
                }
            }
            if (aGame.currentQuestion.a1.equalsIgnoreCase("Ja")) {
                if (aGame.currentQuestion.a2.equalsIgnoreCase("Nein")) {
                    doShuffle = false;
                }
            }
            if (aGame.currentQuestion.a2.equalsIgnoreCase("Ja")) {
                if (aGame.currentQuestion.a1.equalsIgnoreCase("Nein")) {
                    antworten.set(0, 2);
                    antworten.set(1, 1);
                    doShuffle = false;
                }
            }
        }



        // Each pass moves a random entry to the end, 19 times in all. An empty list would make
        // nextInt(0) throw, so at least one answer must have text whenever doShuffle is still true
        // here.
        if (doShuffle) {
            //mischen etliche male
            Random rand = new Random();
            for (int i = 0; i < 19; i++) {

                int randomIndex = rand.nextInt(antworten.size()); //0-3
                Integer wert = antworten.get(randomIndex);
                antworten.remove(randomIndex);
                antworten.add(wert);
            }

        }


        // Both calls get the same list, so the answers on screen and in the mirrored copy appear
        // in the same order.
        addAnswers(antworten);
        addMirroredQuestion(antworten);


        // Builds the text to speak: the question, then for each answer letters[ai] and the
        // answer's text, with "|oder|" placed before the last one. For two answers this gives
        // question + letters[0] + text1 + "|oder|" + letters[1] + text2. In matrix games each
        // answer is only prefixed with "|". letters needs at least as many entries as there are
        // answers, up to 4.
        for (int ai = 0; ai < antworten.size(); ai++) {

            if (aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame) {

                textMix = textMix + "|";
            } else {

                if (ai == antworten.size() - 1) {
                    textMix = textMix + "|" + "oder" + "|";
                }
                textMix = textMix + letters[ai];

            }

            // The text is read back from views with ids 6000 + position, so addAnswers must
            // already have created them in this order. A missing id makes tv null.
            TextView tv = rlview.findViewById(6000 + ai);
            textMix = textMix + tv.getText();


        }
        //------------------------------------

        doSpeech = pref.getBoolean("speakmode", true);
        if (doSpeech) {
            final String finalTextMix = textMix;
            // Speech is posted 10 ms later rather than run inline. getHandler is only non-null
            // while rlview is attached.
            rlview.getHandler().postDelayed(() -> caller.speak(finalTextMix), 10);

        }

        float volu = 0.5f;

        mptick.setVolume(volu, volu);  //volume zwischen 0 und 1
        // This is the display position where answer 1 ended up after ordering and shuffling. The
        // timeout path hands it to answerQuestion.
        final int rightone = antworten.indexOf(1);

        final int di = countdownDuration(30000);

        //gibt nur im bestimmten Gamemodus einen countdown
        if (typ == 1 || typ == 2 || typ == 3 || typ == 4) {
            // A countdown is created only for typ 1 to 4 and ticks once per second. p is the
            // elapsed fraction, so with di = 30000 and 7000 ms left, p ≈ 0.77, and the tick sound
            // plays from 75 % onward. When the timer finishes, the arc is set to full and the
            // question is answered with false.
            gameTimer = new myCountDownTimer(di, 1000) {

                public void onTick(long millisUntilFinished) {
                    float p = (di - millisUntilFinished) / ((float) di);
                    arc.setProgress(p);

                    if (p >= 0.75) {
                        mptick.start();
                    }
                }

                public void onFinish() {
                    arc.setProgress(1f);
                    mpclock.setVolume(0.5f, 0.5f);  //volume zwischen 0 und 1
                    mpclock.start();

                    answerQuestion(false, rightone);
                }
            }.start();


        }


        int jo = aGame.getJokers();
        // The joker appears only while jokers remain and there are more than two answers. The icon
        // shows 1, 2, or the third image for 3 or more.
        if (jo > 0 && antworten.size() > 2) {
            int btnsize = (int) (150f * scale);
            RelativeLayout jokerHolder = new RelativeLayout(caller);
            jokerHolder.setBackgroundColor(Color.TRANSPARENT);
            jokerHolder.setId(R.id.joker_holder_id);

            RelativeLayout.LayoutParams jParams = new RelativeLayout.LayoutParams(btnsize, btnsize);
            // The holder's right edge sits at 2 units and its bottom edge at the bottom of the
            // screen.
            jParams.leftMargin = (int) (2 * unitW - btnsize);
            jParams.topMargin = ((int) (12 * unitH)) - btnsize;
            rlview.addView(jokerHolder, jParams);

            int jres = 0;
            switch (jo) {
                case 1:
                    jres = R.drawable.joker1;
                    break;
                case 2:
                    jres = R.drawable.joker2;
                    break;
                default:
                    jres = R.drawable.joker3;
                    break;
            }


            ImageButton jokerButton = new ImageButton(caller);
            RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bparams.leftMargin = 0;
            bparams.topMargin = 0;
            jokerButton.setBackgroundColor(Color.TRANSPARENT);
            jokerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            jokerButton.setImageResource(jres);
            jokerButton.setId(R.id.joker_btn_id);
            jokerButton.setPadding(2, 2, 2, 2);
            jokerButton.setOnClickListener(this);
            jokerHolder.addView(jokerButton, bparams);

            int countSize = btnsize / 3;
            ImageButton jokerCount = new ImageButton(caller);
            bparams = new RelativeLayout.LayoutParams(countSize, countSize);
            bparams.leftMargin = 2;
            bparams.topMargin = 12;


            jokerCount.setPadding(0, 0, 0, 0);
            jokerCount.setBackgroundColor(Color.TRANSPARENT);

            jokerCount.setScaleType(ImageView.ScaleType.FIT_XY);
            jokerCount.setImageBitmap(BitmapCategory.ovalBitmapWithNumber("" + jo, btnsize / 3f, btnsize / 3f, Color.WHITE, Color.RED, caller));
            jokerHolder.addView(jokerCount, bparams);


            if (caller.isAnimationEnabled()) {
                // Slides the holder up from the bottom edge until 1/8 of its height still hangs
                // below. With height 150 this is 150/8 = 18, so y = 12·unitH − 132. The branch
                // without animation sets the same final y after 121 ms.
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(jokerHolder, "y", new float[]{(float) unitH * 12f, (float) ((12d * unitH) - jParams.height + jParams.height / 8)});
                slideUp.start();
            } else {
                jokerHolder.getHandler().postDelayed(() -> jokerHolder.setY((float) ((12d * unitH) - jParams.height + jParams.height / 8)), 121);
            }

        }

        startmillis = System.currentTimeMillis();

    }

    /**
     * The fade repeats without end, and no reference to the animator is kept, so it stops only
     * when the view goes away.
     */
    private void blink(View view) {
        rlview.getHandler().postDelayed(() -> {
            ObjectAnimator fadeAnim =ObjectAnimator.ofFloat(view, "alpha", 1f, 0.6f);
            fadeAnim.setRepeatCount(ValueAnimator.INFINITE);
            fadeAnim.setRepeatMode(ValueAnimator.REVERSE);
            fadeAnim.setDuration(500);
            fadeAnim.start();
        }, 10);
    }

    /**
     * Three reverse repeats make four 200 ms passes, 800 ms in total, ending back at alpha 1.
     */
    private void blinkQuestion(View view) {

        ObjectAnimator fadeAnim =ObjectAnimator.ofFloat(view, "alpha", 1f,.2f);


        fadeAnim.setRepeatCount(3);

        fadeAnim.setRepeatMode(ValueAnimator.REVERSE);

        fadeAnim.setDuration(200);
        fadeAnim.start();
    }

    private void showNextImprove() {
        double unitW = width / 16d;
        double unitH = height / 12d;

        View jokerHolder = rlview.findViewById(R.id.joker_holder_id);
        if (jokerHolder != null) {
            jokerHolder.setVisibility(View.GONE);
            jokerHolder.setClickable(false);
        }


        View mirroredQuestion = rlview.findViewById(qmirrorViewID);
        if (mirroredQuestion != null) {
            mirroredQuestion.setVisibility(View.GONE);
        }

        View userBanner = rlview.findViewById(R.id.user_banner_id);
        if (userBanner != null) {
            userBanner.setVisibility(View.INVISIBLE);
        }


        if (aGame.currentQuestion.copyright.length() > 0) {


            boolean moveright = false;
            if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 32)
                moveright = true;

            RelativeLayout cpdHolder = new RelativeLayout(caller);

            RelativeLayout.LayoutParams cpdParams = new RelativeLayout.LayoutParams((int) (14d * unitW), (int) (40f * scale));
            double mal1 = 1d;
            if (moveright) mal1 = 2.5d;
            cpdParams.leftMargin = (int) (mal1 * unitW);

            cpdParams.topMargin = (int) (scale * 420f + 3d * unitH);

            // On screens with an aspect ratio of 1.5 or less, the line sits at 9.6 units instead
            // of below the fixed 420·scale offset.
            if ((float) width / (float) height <= 1.5f) {
                cpdParams.topMargin = (int) (9.6d * unitH);
            }
            if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 33) {
                // For gamesub 33 the line is centred on a block 7·unitH wide. With unitW 100 and
                // unitH 100 this gives (1600 − 700) / 2 = 450.
                cpdParams.leftMargin = (int) ((16d * unitW - 7d * unitH) / 2d);
            }

            cpdHolder.setBackgroundColor(Color.TRANSPARENT);
            cpdHolder.setId(R.id.copyright_holder_id);
            rlview.addView(cpdHolder, cpdParams);
            TextView cpdTV = new TextView(caller);
            RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);


            cpdTV.setTextColor(Color.WHITE);
            cpdTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
            cpdTV.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Regular.ttf"));
            cpdTV.setLines(1);
            cpdTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            cpdTV.setHorizontallyScrolling(true);
            cpdTV.setHorizontalFadingEdgeEnabled(true);
            cpdTV.setSingleLine(true);
            cpdTV.setSelected(true);
            cpdTV.setId(R.id.copyright_text_id);
            cpdTV.setGravity(Gravity.CENTER_VERTICAL);
            cpdTV.setBackgroundColor(Color.TRANSPARENT);
            cpdTV.setText("Copyright:  " + aGame.currentQuestion.copyright);
            cpdHolder.addView(cpdTV, tparams);
        }

        //toNext


        int btnsize = (int) (1.5d * unitH);


        ImageButton toNextBtn = new ImageButton(caller);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnsize, btnsize);
        params.leftMargin = ((int) (15.5d * unitW)) - btnsize;
        params.topMargin = ((int) (12d * unitH)) - btnsize;
        toNextBtn.setBackgroundColor(Color.TRANSPARENT);
        toNextBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        toNextBtn.setImageResource(R.drawable.btnnext);
        toNextBtn.setId(R.id.btn_id_next);
        toNextBtn.setPadding(2, 2, 2, 2);
        toNextBtn.setOnClickListener(this);
        toNextBtn.setOnTouchListener(ButtonTouchListener);
        rlview.addView(toNextBtn, params);


        ImageButton improveBtn = new ImageButton(caller);
        params = new RelativeLayout.LayoutParams(btnsize, btnsize);
        params.leftMargin = (int) (0.5d * unitW);
        params.topMargin = (int) (12d * unitH) - btnsize;
        improveBtn.setBackgroundColor(Color.TRANSPARENT);
        improveBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        improveBtn.setImageResource(R.drawable.btnimprove);
        improveBtn.setId(R.id.btn_id_improve);
        improveBtn.setPadding(2, 2, 2, 2);

        // For gamesub 6 and 23 the improve button stays in the layout, but it is invisible and
        // cannot be clicked.
        if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 6) {
            improveBtn.setEnabled(false);
            improveBtn.setAlpha(0);

        } else if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 23) {
            improveBtn.setEnabled(false);
            improveBtn.setAlpha(0);

        } else {
            improveBtn.setOnClickListener(this);
            improveBtn.setOnTouchListener(ButtonTouchListener);

        }
        rlview.addView(improveBtn, params);


        ImageButton wikiButton = new ImageButton(caller);
        params = new RelativeLayout.LayoutParams(btnsize, btnsize);
        params.leftMargin = (int) (8d * unitW - ((double) btnsize) / 2d);
        params.topMargin = (int) (12d * unitH) - btnsize;
        wikiButton.setBackgroundColor(Color.TRANSPARENT);
        wikiButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        wikiButton.setImageResource(R.drawable.btninfo);
        wikiButton.setId(R.id.btn_id_wiki);
        wikiButton.setPadding(2, 2, 2, 2);
        rlview.addView(wikiButton, params);
        // The info button only works when the question has knowledge text. Otherwise it is
        // invisible and disabled.
        if (aGame.currentQuestion.knowledge.length() > 0) {
            wikiButton.setOnClickListener(this);
            wikiButton.setOnTouchListener(ButtonTouchListener);
        } else {
            wikiButton.setEnabled(false);
            wikiButton.setAlpha(0);

        }


        //pause button
        int psize = (int) (110f * scale);

        final ImageButton pauseButton = new ImageButton(caller);
        params = new RelativeLayout.LayoutParams(psize, psize);



        // If psize is larger than 2·unitH, this margin is negative and the button is partly off
        // screen.
        params.topMargin = (int) (2d * unitH) - psize;
        params.leftMargin = (int) (15.4d * unitW - ((double) psize) / 2d);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        pauseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        pauseButton.setImageResource(R.drawable.aw_dots);
        pauseButton.setPadding(2, 2, 2, 2);
        rlview.addView(pauseButton, params);


        // onTouch runs for every touch event, not just once. showPauseAlert only builds its
        // overlay while none exists, so repeated calls add nothing. Returning false lets the event
        // continue.
        pauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showPauseAlert();
                return false;
            }
        });


        MyArcView cdView = rlview.findViewById(arcViewID);

        if (cdView != null) {
            cdView.setOnTouchListener((view, motionEvent) -> {
                showPauseAlert();
                return false;
            });

        }


        if (aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame) {

            Bitmap bi = puzzle.getMatrixBitmap(caller, true);
            ImageView iiv = rlview.findViewById(mainImgBG);
            iiv.setImageBitmap(bi);

        }

        // The big buzzer image is shown once, then both bitmap fields are cleared so they can be
        // reclaimed.
        if (buzzerBig != null) {

            ImageView biv = rlview.findViewById(imageViewID);
            if (biv != null) {
                biv.setImageBitmap(buzzerBig);
            }

            buzzerFiltered = null;
            buzzerBig = null;
        }

        System.gc();

    }

    /**
     * This uses the same id as the pause overlay, so only one of the two can be open at a time,
     * and hidePauseAlert removes whichever one is open. The layout layoutId must contain bNo and bYes.
     */
    public void showFeedbackAlert(int layoutId) {
        RelativeLayout ls = rlview.findViewById(R.id.view_id_feedback);
        if (ls == null) {


            RelativeLayout alertLayout = new RelativeLayout(caller);
            alertLayout.setId(R.id.view_id_feedback);
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlview.addView(alertLayout, overlayParams);

            View view = caller.getLayoutInflater().inflate(layoutId, null);

            Button ba = view.findViewById(R.id.bNo);
            ba.setOnClickListener(this);
            ba = view.findViewById(R.id.bYes);
            ba.setOnClickListener(this);
            rotateViewForSlot(alertLayout, 2);

            alertLayout.addView(view);
        }
    }

    public void hideAbortAlert() {


        // This assumes the abort or step-back overlay exists; if it does not, ls is null and the
        // next call throws. Both overlays share this id.
        RelativeLayout ls = rlview.findViewById(R.id.view_id_abort);
        ls.removeAllViews();

        rlview.removeView(ls);

    }

    public void showAbortAlert() {


        // The abort and step-back overlays share one id, so opening either one blocks the other.
        RelativeLayout ls = rlview.findViewById(R.id.view_id_abort);

        if (ls == null) {

            RelativeLayout alertLayout = new RelativeLayout(caller);

            alertLayout.setId(R.id.view_id_abort);

            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlview.addView(alertLayout, overlayParams);


            View temp = caller.getLayoutInflater().inflate(R.layout.abort_alert_view, alertLayout);

            Button na = temp.findViewById(R.id.abortNo);
            na.setOnClickListener(this);
            na = temp.findViewById(R.id.abortYes);
            na.setOnClickListener(this);
        }


    }

    public void showStepBackAlert() {


        RelativeLayout ls = rlview.findViewById(R.id.view_id_abort);

        if (ls == null) {

            RelativeLayout alertLayout = new RelativeLayout(caller);

            alertLayout.setId(R.id.view_id_abort);

            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlview.addView(alertLayout, overlayParams);


            View temp = caller.getLayoutInflater().inflate(R.layout.stepback_alert_view, alertLayout);

            Button na = temp.findViewById(R.id.stepbackNo);
            na.setOnClickListener(this);
            na = temp.findViewById(R.id.stepbackYes);
            na.setOnClickListener(this);
        }

    }

    public void showGameHelp(String str) {

        final View view = caller.getLayoutInflater().inflate(R.layout.game_help, null);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlview.addView(view, overlayParams);


        String a = LoadStringRes(str, caller);

        // For team players the help text is switched to plural wording. Only the listed phrases
        // are changed, and most of them only at their first occurrence.
        if (aGame.isTeamPlayer(aGame.currentPlayer)) {
            a = a.replaceFirst("Sei ", "Seid ");
            a = a.replaceFirst("Deine ", "Eure ");
            a = a.replace("er aktive Spieler ", "as aktive Team ");
            a = a.replaceFirst("darf nur er ", "darf nur das aktive Team ");


        }
        // The text must contain a newline, because index −1 would make setSpan throw. Text up to
        // that point is the title, shown bold at 1.25 times the body size, for example 30 px
        // against 24 px at scale 1.
        int index = a.indexOf("\n");


        float d = 24f * scale;
        SpannableString span = new SpannableString(a);
        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) d, false), 0, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) (1.25d * ((double) d)), false), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tv = view.findViewById(R.id.helpText);

        tv.setText(span);
        // Inter-word justification is only available from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }


        ImageButton btn = view.findViewById(R.id.closeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlview.removeView(view);
            }
        });


    }

    public void hidePauseAlert() {
        RelativeLayout ls = rlview.findViewById(R.id.view_id_feedback);
        // This assumes the feedback or pause overlay is present; ls is null otherwise.
        ls.removeAllViews();

        rlview.removeView(ls);

    }

    public void showPauseAlert() {
        RelativeLayout ls = rlview.findViewById(R.id.view_id_feedback);
        if (ls == null) {
            RelativeLayout alertLayout = new RelativeLayout(caller);
            alertLayout.setId(R.id.view_id_feedback);
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlview.addView(alertLayout, overlayParams);

            View temp = caller.getLayoutInflater().inflate(R.layout.alert_view_pause, null);
            ImageButton ba2 = temp.findViewById(R.id.alertBtnHome);
            ba2.setOnClickListener(this);
            ba2 = temp.findViewById(R.id.alertBtnNext);
            ba2.setOnClickListener(this);
            ba2 = temp.findViewById(R.id.alertBtnHelp);
            ba2.setOnClickListener(this);
            ba2 = temp.findViewById(R.id.alertBtnSets);
            ba2.setOnClickListener(this);


            // Schritt zurück nur in den Modi 1 und 4
            ImageButton stepbackBtn = temp.findViewById(R.id.alertBtnStepback);
            if (typ == 1 || typ == 4) {
                stepbackBtn.setOnClickListener(this);

            } else {
                stepbackBtn.setVisibility(View.INVISIBLE);
            }


            alertLayout.addView(temp);

        }

    }

    /**
     * This is true only once the next button has been added, which showNextImprove does.
     */
    private boolean canShowPause() {
        return rlview.findViewById(R.id.btn_id_next) != null;
    }

    public void answerQuestion(boolean iscorrect, int clickedKey) {
        final boolean correct = iscorrect;
        final int id = clickedKey;
        final long ms = System.currentTimeMillis() - startmillis;
        long totalTime = countdownDuration(30000);
        // istot is true when fewer than 10 ms of the countdown remained, which treats the answer
        // as a timeout and drops the verdict phrase below.
        final boolean istot = ((totalTime - ms) < 10);

        if (myRevealImage != null) {
            myRevealImage.showAll();
        }


        if (doSpeech) caller.tts.stop();
        killGameTimer();

        lastanswergood = correct;
        //buzzer: show the given answers behind the question
        if (buzzerAnswers.size() > 0) {
            // Only the part of the question before the first "#" is kept, and buzzer answers
            // follow it separated by two spaces.
            String qq[] = aGame.currentQuestion.question.split("#");
            StringBuilder sb = new StringBuilder(qq[0]);
            for (int i = 0; i < buzzerAnswers.size(); i++) {
                sb.append("  ");
                sb.append(buzzerAnswers.get(i));
            }
            TextView tw = rlview.findViewById(questionViewID);
            tw.setText(sb.toString());
        }

        //disable touch on the answer buttons
        for (int a = 0; a < 4; a++) {
            View v = rlview.findViewById(5000 + a);
            if (v != null) {
                v.setOnTouchListener(null);
            }
        }
        int sid = (correct) ? R.raw.good : R.raw.bad;

        MediaPlayer mPlayer = MediaPlayer.create(caller, sid);
        mPlayer.setVolume(0.5f, 0.5f);
        // Each player is released when it finishes, so every call creates a new one.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                m.reset();
                m.release();
            }
        });
        mPlayer.start();

        // In buzzer mode the logged answer belongs to the player who buzzed, not to the player
        // whose turn it is.
        int myplayer = aGame.getCurrentIndex();
        if (!isNormalGame()) {
            myplayer = aGame.getIndex(aGame.buzzerActivePlayer);
        }
        // Cup limit is 2 in quick cup mode, otherwise 3.
        int maxcups = (pref.getBoolean("quickcupmode", true)) ? 2 : 3;

        if (!correct) {
            // A negative id means there is no button to mark. Otherwise the button at that index
            // is tinted green and blinks.
            if (id >= 0) {
                View okButton = rlview.findViewById(id + 5000);
                if (okButton != null) {
                    okButton.setBackgroundColor(0xFF007700);
                    blink(okButton);
                }
            }
            Logger.logAnswer(caller, false, ms, myplayer);
            aGame.logAnswer(false, ms);

            if (isNormalGame()) {
                //normales game
                aGame.autoAge(-1);
                aGame.setCurrentCup(false);
            } else {
                //buzzermodus

                if (aGame.getCurrentSlot() != aGame.buzzerActiveSlot) {
                    //der Spieler am aktuellen Platz bekommt einen Cup
                    for (int i = 0; i < 4; i++) {
                        if (aGame.buzzerPlayers[i] != -1 && i == aGame.getCurrentSlot()) {
                            // Cups are capped at maxcups; with quick mode on (the default) a
                            // player at 2 cups stays at 2.
                            aGame.buzzerCups[i] = Math.min(maxcups, aGame.buzzerCups[i] + 1);
                            break;
                        }
                    }
                } else {
                    //alle anderen Mitspieler bekommen einen Cup
                    for (int i = 0; i < 4; i++) {
                        if (aGame.buzzerPlayers[i] != -1) {
                            if (i != aGame.buzzerActiveSlot) {
                                aGame.buzzerCups[i] = Math.min(maxcups, aGame.buzzerCups[i] + 1);
                            }
                        }
                    }
                }
            }

        } else {
            Logger.logAnswer(caller, true, ms, myplayer);
            aGame.logAnswer(true, ms);
            if (isNormalGame()) {
                //normales game
                aGame.setCurrentCup(true);
                // A correct answer ages by 0.333 in tic-tac-toe and 0.5 otherwise, against -1 for
                // a wrong one.
                aGame.autoAge((isTTT) ? 0.333f : 0.5f);
            } else {
                //buzzermodus
                aGame.buzzerCups[aGame.buzzerActiveSlot] = Math.min(maxcups, aGame.buzzerCups[aGame.buzzerActiveSlot] + 1);
            }
        }
        showNextImprove();
        String ttss = "";
        if (!aGame.currentQuestion.isgame) {
            ttss = aGame.currentQuestion.a1;

            //true false ?
            boolean istruefalse = false;
            // Questions whose answer is "Richtig" or "Falsch", in any case, append the answer
            // format for both outcomes.
            if (ttss.equalsIgnoreCase("Richtig") || (ttss.equalsIgnoreCase("Falsch"))) {
                istruefalse = true;
            }
            Random r = new Random();
            int si = r.nextInt(3);
            String say = "";
            switch (si) {
                case 1:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad1);
                    break;
                case 2:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad2);
                    break;
                case 3:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad3);
                    break;
                default:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad3);
                    break;
            }
            if (istot) {
                say = "";
            }
            if (istruefalse) {
                say += "  " + String.format(caller.getString(R.string.final_tail_fmt), ttss);
            } else {
                if (!correct) {
                    say += " " + String.format(caller.getString(R.string.final_right_is), ttss);
                } else {
                    // A correct ordinary answer is spoken as the answer text alone.
                    say = ttss;
                }
            }
            caller.speak(say);
        } else {
            //mini game answer
            TextView okbutton = rlview.findViewById(6000 + id);
            String myanswer = "";
            if (okbutton != null) {
                myanswer = okbutton.getText().toString();
            }
            Log.e("answer", myanswer);
            String say = "";
            if (!aGame.currentQuestion.isteam) {
                int sub = aGame.currentQuestion.gamesub;
                say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);

                // These gamesub checks run in sequence, so a later match overrides the default
                // phrase.
                if (sub == 25) {
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_wrong);
                }
                if (sub == 27) {
                    say = (correct) ? aGame.currentQuestion.a1 : String.format(caller.getString(R.string.final_bad_game_fmt), aGame.currentQuestion.a1);
                }
                if (sub == 16) {
                    say = (correct) ? myanswer : String.format(caller.getString(R.string.final_bad_game_fmt), myanswer);
                }
                if (sub == 12 || sub == 9 || sub == 10) {
                    // An a1 containing "Super" falls back to the generic phrase instead of reading
                    // a1.
                    if (aGame.currentQuestion.a1.contains("Super")) {
                        say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);
                    } else {
                        say = (correct) ? aGame.currentQuestion.a1 : String.format(caller.getString(R.string.final_bad_game_fmt), aGame.currentQuestion.a1);
                    }
                }
                if (sub == 28) {
                    if (aGame.currentQuestion.question.contains("lphabe")) {
                        say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);
                    } else {
                        say = (correct) ? aGame.currentQuestion.a1 : String.format(caller.getString(R.string.final_bad_game_fmt), aGame.currentQuestion.a1);
                    }
                }

            } else {
                say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);
            }

            caller.speak(say);
        }
    }

    private void buzzerSound() {
        MediaPlayer mPlayer = MediaPlayer.create(caller, R.raw.buzzer);
        mPlayer.setVolume(0.5f, 0.5f);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                m.reset();
                m.release();
            }
        });
        mPlayer.start();
    }

    private void cleanViewKeepAV() {
        //wir entfernen alle views und fügen wenn möglich arcview wieder rein
        MyArcView v = rlview.findViewById(arcViewID);
        if (v != null) {
            ViewGroup.LayoutParams ls = v.getLayoutParams();
            rlview.removeAllViews();
            v.setProgress(0);
            v.numlights = 0;
            rlview.addView(v, ls);
        } else {
            rlview.removeAllViews();
        }
    }

    private void cleanViewKeepTTTField() {
        // The tic-tac-toe field, tagged "ttt", is kept the same way.
        View tttField = rlview.findViewWithTag("ttt");
        if (tttField != null) {
            ViewGroup.LayoutParams ls = tttField.getLayoutParams();

            rlview.removeAllViews();
            rlview.addView(tttField, ls);
        } else {
            rlview.removeAllViews();
        }
    }

    public void setCenterCat() {
        rlview.setOnTouchListener(null);
        int mycat = aGame.currentCat;
        int mypos = aGame.getCurrentPos();
        // The setting defaults to true. When it is off, the position within a single round is
        // used.
        if (!pref.getBoolean("threeroundsendmode", true)) {
            mypos = aGame.getCurrentPosForOneRound();
        }
        int abgmycat = 0;
        if (isTTT) {
            //speicher rlview und remove -->> add
            cleanViewKeepTTTField();
            abgmycat = getResources().getColor(catcolors[mycat]);
        } else {
            cleanViewKeepAV();
            // Board entries are colon-separated with the colour at index 2, and mypos is 1-based.
            // Categories above 1 take their colour from catcolors instead.
            abgmycat = Color.parseColor(boardarray[mypos - 1].split(":")[2]);
            if (mycat > 1) {
                abgmycat = getResources().getColor(catcolors[mycat]);
            }
        }
        ImageView mycatImg = new ImageView(getActivity());
        mycatImg.setBackgroundColor(abgmycat);
        mycatImg.setId(mainImgBG);
        mycatImg.setAlpha(0);
        mycatImg.setScaleType(ImageView.ScaleType.FIT_XY);

        // A 400-unit square centred on screen: with width 1920 and scale 2, startw is 800 and sx
        // is 560.
        final int startw = (int) (400 * scale);
        final float sx = (width / 2f - 200 * scale);
        final float sy = (height / 2f - 200 * scale);
        mycatImg.setImageResource(catids[mycat]);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(startw, startw);
        rl.leftMargin = (int) (sx);
        rl.topMargin = (int) (sy);

        // The category image is only added while typ is below 3.
        if (typ < 3) {
            rlview.addView(mycatImg, 0, rl);
        }

        final View iv = mycatImg;
        rlview.getHandler().postDelayed(new Runnable() {
            public void run() {
                float fax = (float) (width) / 16f;
                float fay = (float) (height) / 12f;


                ObjectAnimator o = null;
                ObjectAnimator p;
                // Only with buzzerMode 0 does the image slide from the centre to x = width/16 and
                // y = 3 or 3.5 times height/12. At 1920x1080 the ratio is 1.78, so it lands at
                // 120, 270.
                if (aGame.buzzerMode == game.modeNormal) {
                    ObjectAnimator a = ObjectAnimator.ofFloat(iv, "alpha", 0, 1);
                    a.setDuration(10);
                    a.start();
                    float facty = (((float) width / (float) height) <= 1.5f) ? 3.5f : 3f;
                    o = ObjectAnimator.ofFloat(iv, "x", sx, fax * 1f);
                    p = ObjectAnimator.ofFloat(iv, "y", sy, facty * fay);
                    o.setDuration(500);
                    p.setDuration(500);
                } else {
                    p = ObjectAnimator.ofFloat(iv, "alpha", 0, 1);
                }
                // The listener sits on p because p exists in both branches. Its start fades the
                // tic-tac-toe field and its end starts the question.
                p.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        View vttt = rlview.findViewWithTag("ttt");
                        fadeout(vttt, 10);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        waitForQuestion();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                if (o != null) {
                    o.start();
                }
                p.start();
            }
        }, 10);


    }

    /////////////////////////////////////////////////////////
    private void DiceToCenter(int result, View v) {
        caller.FullScreencall();
        // rr turns the 0-based result into the 1-based face passed to showDiceResult.
        final int rr = result + 1;
        rlview.setOnTouchListener(null);
        Log.e("DiceToCenter", rr + " ");
        float sx = 0f, sy = 0f, asx, asy, imgw;
        imgw = 220;
        // A die wider than 220 units is treated as 360 units and scaled by 1. A smaller one gets
        // factor 360/220, about 1.64, and a half-size offset of 90*scale.
        if (v.getWidth() / scale > 220) {
            imgw = 360;
            sx = sy = 180 * scale;
        } else {
            sx = sy = 180 * scale / 2f;
        }

        // The die is renamed to id 1000 and made unclickable so it cannot be rolled again.
        v.setId(1000);
        v.setOnClickListener(null);
        v.setClickable(false);


        if (caller.isAnimationEnabled()) {
            Log.e("DiceToCenter", "0");
            asx = width / 2f - sx;
            asy = height / 2f - sy;
            float factor = 360 / imgw;
            ObjectAnimator o = ObjectAnimator.ofFloat(v, "scaleX", factor);
            ObjectAnimator p = ObjectAnimator.ofFloat(v, "scaleY", factor);
            ObjectAnimator q = ObjectAnimator.ofFloat(v, "x", asx);
            ObjectAnimator r = ObjectAnimator.ofFloat(v, "y", asy);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(o, p, q, r);
            set.start();
            // Only o carries the listener, so showDiceResult runs once when that animator of the
            // set ends.
            o.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animator) {
                    showDiceResult(rr);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            Log.e("DiceToCenter", "1");
            final float fimg = imgw;
            final float fsxy = sx;
            // With animations off, the final scale and position are applied at once after 150 ms.
            v.getHandler().postDelayed(() -> {
                Log.e("DiceToCenter", "2");
                float factor = 360 / fimg;
                v.setScaleX(factor);
                v.setScaleY(factor);
                v.setX(width / 2f - fsxy);
                v.setY(height / 2f - fsxy);
                showDiceResult(rr);
            }, 150);

        }

        // The other dice, ids 100 to 105, are hidden and removed from layout.
        for (int i = 0; i < 6; i++) {
            View vv = caller.findViewById(i + 100);
            if (vv != null) {
                vv.setAlpha(0);
                vv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the whole asset into one string and returns null when opening or reading fails.
     */
    private static String LoadStringRes(String strFile, Activity ctx) {
        AssetManager am = ctx.getAssets();
        String x = null;
        try {
            InputStream is = am.open(strFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            x = new String(buffer);
        } catch (IOException e) {

            e.printStackTrace();
        }
        return x;
    }

    /**
     * Wrong answers are tagged "w". One of them, picked at random, stays clickable and the rest
     * are dimmed. With a3 and a4 both filled, clickable_id is 1 or 2, and the counter matches it
     * against the order the "w" buttons are found.
     */
    private void useJoker() {
        aGame.removeAJoker();
        int totalaws = 0;
        if (aGame.currentQuestion.a3.length() > 0) totalaws++;
        if (aGame.currentQuestion.a4.length() > 0) totalaws++;
        int clickable_id = new Random().nextInt(totalaws) + 1;

        //all wrong answers except one are disabled
        int clickcounter = 0;
        for (int i = 0; i < 4; i++) {
            View v = rlview.findViewById(5000 + i);
            // Every answer button found here must carry a tag, since getTag() is dereferenced.
            if (v != null && v.getTag().equals("w")) {
                clickcounter++;
                if (clickcounter != clickable_id) {
                    v.setClickable(false);
                    v.setOnTouchListener(null);
                    v.setAlpha(0.5f);
                    // The overlay at 9000 + i is dimmed together with its button.
                    View icon = rlview.findViewById(9000 + i);
                    if (icon != null) {
                        icon.setAlpha(0.5f);
                    }
                }
            }
        }
        View vJoker = rlview.findViewById(R.id.joker_holder_id);
        if (vJoker != null) {
            vJoker.setVisibility(View.GONE);
            vJoker.setClickable(false);
        }
    }

    private void questionOut(final int next) {
        mySortGame = null;
        // next == 1000 shows the card jokers instead of sliding the view out.
        if (next == 1000) {
            cardsAskJokers();
            return;
        }

        // Slides the view off to the right. Case 0 advances the player, case 1 reports
        // lastanswergood to the tic-tac-toe game, and cases 2 and 3 reset x to 0 before preparing
        // the next player.
        ObjectAnimator o = ObjectAnimator.ofFloat(rlview, "x", width);
        o.start();
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switch (next) {
                    case 0:
                        aGame.nextPlayer();
                        prepareNextPlayer();
                        break;
                    case 1:
                        rlview.removeAllViews();
                        rlview.setX(0);
                        tttGame.setAnswer(lastanswergood);
                        break;
                    case 2:
                    case 3:
                        rlview.removeAllViews();
                        rlview.setX(0);
                        prepareNextPlayer();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


    }

    private void showCardsJoker(final int mode) {
        //call during card phase
        ImageView v = new ImageView(caller);
        v.setBackgroundColor(getResources().getColor(R.color.awdarker));
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlview.addView(v, ll);

        //jingle
        mpfanfare.setVolume(0.5f, 0.5f);
        mpfanfare.start();

        //Sonne
        ImageView vSun = new ImageView(caller);
        // The rotating star is a square of screen height, scaled from 0 to 2.3.
        RelativeLayout.LayoutParams lls = new RelativeLayout.LayoutParams(height, height);
        vSun.setImageResource(R.drawable.star);
        vSun.setScaleType(ImageView.ScaleType.FIT_XY);
        vSun.setAlpha(0.1f);
        lls.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlview.addView(vSun, lls);
        ObjectAnimator o = ObjectAnimator.ofFloat(vSun, "scaleX", 0, 2.3f);
        o.start();
        o = ObjectAnimator.ofFloat(vSun, "scaleY", 0, 2.3f);
        o.start();
        rotateInfinite(vSun, 5000);

        //img
        ImageView card = new ImageView(caller);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Modes other than 0, 1 and 2 fall back to the red card.
        switch (mode) {
            case 0:
                card.setImageResource(R.drawable.jokerfifty);
                break;
            case 1:
                card.setImageResource(R.drawable.btna_red);
                break;
            case 2:
                card.setImageResource(R.drawable.jokergames);
                break;
            default:
                card.setImageResource(R.drawable.btna_red);
                break;
        }

        blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        blp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlview.addView(card, blp);
        // A touch anywhere dismisses the joker card, advances the player and leaves with typ - 1.
        rlview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rlview.removeAllViews();
                caller.speak("");
                aGame.nextPlayer();
                questionOut(typ - 1);
                return false;
            }
        });
    }

    /**
     * Collects display names of occupied buzzer slots except withoutplayer. Resetting cups and
     * granting jokers are side effects on those same players. Two names give "A ||| B", three give
     * "A, B ||| C", and any other count gives "".
     */
    private String getKommaList(int withoutplayer, boolean resetcups, boolean giveameJoker) {
        List lo = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            if (aGame.buzzerPlayers[i] != -1 && aGame.buzzerPlayers[i] != withoutplayer) {
                if (resetcups) {
                    aGame.setACupForPlayer(aGame.buzzerPlayers[i], 0);
                }
                if (giveameJoker) {
                    aGame.addAJokerForPlayer(aGame.buzzerPlayers[i]);
                }
                lo.add(aGame.getDisplayName(aGame.buzzerPlayers[i]));
            }
        }
        String ss = "";
        switch (lo.size()) {
            case 1:
                ss = (String) lo.get(0);
                break;
            case 2:
                ss = lo.get(0) + " ||| " + lo.get(1);
                break;
            case 3:
                ss = lo.get(0) + ", " + lo.get(1) + " ||| " + lo.get(2);
                break;
        }
        Log.e("komma", ss);
        return ss;
    }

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
		String announcement = getString(R.string.promt_cardwinner);
		if (joker)
			announcement = getString(R.string.promt_cardjoker);
		String catname = caller.getString(catnames[aGame.currentCat]);
		if (partyTyp == 98) {
			if (joker) {
				if (lastanswergood) {
					announcement = getString(R.string.promt_cardjokerforcup);
					announcement = String.format(announcement,
							aGame.getDisplayName(aGame.buzzerActivePlayer), catname);
				} else {
					String otherNames = getKommaList(aGame.buzzerActivePlayer, false,
							true);
					announcement = getString(R.string.promt_cardjoker);
					if (otherNames.contains(" ||| "))
						announcement = getString(R.string.promt_cardjokern);
					// getKommaList joins several names with " ||| "; only the bars are swapped, so
					// "Anna ||| Ben" becomes "Anna und Ben" and the plural prompt is picked when
					// that separator is present.
					announcement = String.format(announcement,
							otherNames.replace("|||", "und"), catname);
				}
			} else {
				if (aGame.buzzerActivePlayer != aGame.currentPlayer) {
					aGame.setCupGivenForPlayer(aGame.buzzerActivePlayer);
					if (aGame.isTeamPlayer(aGame.buzzerActivePlayer))
						announcement = announcement.replace("nimm Dir",
								"nehmt Euch");
					announcement = String.format(announcement,
							aGame.getDisplayName(aGame.buzzerActivePlayer),
							catname);
				} else {
					aGame.setCupGivenForPlayer(aGame.currentPlayer);
					if (aGame.isTeamPlayer(aGame.currentPlayer))
						announcement = announcement.replace("nimm Dir",
								"nehmt Euch");
					announcement = String.format(announcement,
							aGame.getDisplayName(aGame.currentPlayer), catname);
				}
				Log.e("buzzer", aGame.buzzerActiveName);
			}
		} else if (partyTyp == 97) {
			if (lastanswergood) {
				if (aGame.buzzerActivePlayer != aGame.currentPlayer) {
					// In this mode the cup is set with value 0 for the player who lost the
					// question.
					aGame.setACupForPlayer(aGame.currentPlayer, 0);
					announcement = getString(R.string.promt_cardoneloser);
					announcement = String.format(announcement,
							aGame.getDisplayName(aGame.currentPlayer), catname);
				} else {
					String otherNames = getKommaList(aGame.currentPlayer,
							true, false);
					announcement = getString(R.string.promt_cardoneloser);
					if (otherNames.contains(" ||| "))
						announcement = getString(R.string.promt_cardotherlosers);
					announcement = String.format(announcement,
							otherNames.replace("|||", "und"), catname);
				}
			} else {
				aGame.setACupForPlayer(aGame.buzzerActivePlayer, 0);
				announcement = getString(R.string.promt_cardoneloser);
				announcement = String.format(announcement, aGame
						.getDisplayName(aGame.buzzerActivePlayer), catname);
			}
		} else {
			aGame.setCupGivenForPlayer(aGame.currentPlayer);
			announcement = String.format(announcement,
					aGame.getDisplayName(aGame.currentPlayer), catname);
		}

		final ImageView sphere = new ImageView(caller);
		LayoutParams par1 = new LayoutParams(height, height);
		sphere.setImageBitmap(BitmapCategory.colorizeBM(
				BitmapFactory.decodeResource(getResources(), R.drawable.star),
				getResources().getColor(catcolors[aGame.currentCat])));
		sphere.setScaleType(ImageView.ScaleType.FIT_XY);
		sphere.setAlpha(0.4f);
		par1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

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
		tv.setText(announcement);

		LayoutParams par3 = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		par3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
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
		par4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// This puts the prompt three text lines above the bottom: height 720 at scale 1 gives
		// fontSize 32 and a margin of 624.
		par4.topMargin = height - (int) (fontSize * 3);
		rlview.addView(tv2, par4);
		
		// cardGameOnly is a one-shot flag: it blanks the second prompt for this display only and
		// is cleared before the next one.
		cardGameOnly = false;
		// Both texts are spoken as one string with no separator between them.
		caller.speak((announcement+promt));

		// Mode 97 plays the bad sound instead of the fanfare and later lays the five0 card over
		// the cup.
		if (partyTyp == 97) {
			playBadFX();
		} else {
			mpfanfare.setVolume(0.5f, 0.5f);
			mpfanfare.start();
		}
		if (!joker) {
			final ImageView star = new ImageView(caller);
			LayoutParams par2 = new LayoutParams((int) (461 * scale),
					(int) (421 * scale));
			star.setImageBitmap(BitmapCategory.cupImage(
					getResources().getColor(catcolors[aGame.currentCat]), caller));
			// Once a winner is known the decided game is deleted from the saved games.
			if (aGame.getWinner() != -1)
				Logger.deleteSavedGame(caller);

			par2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			par2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			rlview.addView(star, par2);
			if (partyTyp == 97) {
				final ImageView card = new ImageView(caller);
				card.setScaleType(ScaleType.CENTER_INSIDE);
				LayoutParams cardParams = new LayoutParams(
						(int) (461 * scale), (int) (421 * scale));
				card.setImageResource(R.drawable.five0);
				cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				cardParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

				rlview.addView(card, cardParams);
			}

		} else {
			final ImageView star = new ImageView(caller);
			LayoutParams par2 = new LayoutParams((int) (300 * scale),
					(int) (300 * scale));
			star.setImageResource(R.drawable.jokergold);
			if (aGame.getWinner() != -1)
				Logger.deleteSavedGame(caller);

			par2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			par2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			rlview.addView(star, par2);
		}

		// The buttons are disabled and hidden so taps fall through to the layout's listener below;
		// each may be absent, hence the null checks.
		final ImageButton improve = rlview
				.findViewById(R.id.btn_id_improve);
		if (improve != null) {
			improve.setEnabled(false);
			improve.setVisibility(View.INVISIBLE);
		}
		final ImageButton myWiki = rlview
				.findViewById(R.id.btn_id_wiki);
		if (myWiki != null) {
			myWiki.setEnabled(false);
			myWiki.setVisibility(View.INVISIBLE);
		}
		final ImageButton btnNext = rlview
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
		par1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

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

		par2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rlview.addView(star, par2);
		// A negative angle leaves the cup unrotated.
		if (angle >= 0)
			rotateViewForSlot(star, angle);

		final ImageButton improve = rlview.findViewById(R.id.btn_id_improve);
		if (improve != null) {
			improve.setEnabled(false);
			improve.setVisibility(View.INVISIBLE);
		}
		final ImageButton myWiki = rlview.findViewById(R.id.btn_id_wiki);
		if (myWiki != null) {
			myWiki.setEnabled(false);
			myWiki.setVisibility(View.INVISIBLE);
		}		
		final ImageButton btnNext = rlview.findViewById(R.id.btn_id_next);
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

		String announcement = getString(R.string.theWinnerIs);
		announcement = String.format(announcement, winnerName);
		
        caller.speak(announcement);		
		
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
		arc.setId(arcViewID);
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
					RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams(height,height);
					ring.setImageResource(R.drawable.ring);

					ring.setScaleType(ScaleType.FIT_XY);
					par2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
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
							
							
							// Party games show the party feedback screen, asked once and not for
							// players too young.
							if (isPartyGame() && alreadyVoted == false && registerBoard.isTooYoung(caller) == false) {
								pref.edit().putBoolean("feedback", true).commit();
								rlview.removeAllViews();
								feedback.showFeedbackAlertParty(caller, rlview, gameFragment.this);
							}
							else if (isPartyGame())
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
		
		if (!pref.getBoolean("rotate", true)) {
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

    private void prepareNextPlayer() {
        rlview.setOnTouchListener(null);
        rlview.removeAllViews();
        rlview.setX(0);
        rotateViewForSlot(rlview, aGame.getCurrentSlot());

        messageInit();
        String txt = String.format(getString(R.string.nextPlayerIs), aGame.getDisplayName(aGame.currentPlayer));
        messageIn(txt);
        caller.speak(txt);

        final MyArcView picture = new MyArcView(caller, null);
        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams((int) (400 * scale), (int) (400 * scale));
        picture.setColors(aGame.getColorForSlot(aGame.getCurrentSlot()), Color.BLACK);
        // With the pivot at the top-left corner, scaling keeps the top-left point fixed, so x/y
        // stay the picture's top-left position before and after shrinking.
        picture.setPivotX(0);
        picture.setPivotY(0);
        // Centres the 400*scale picture; for example width 1920 at scale 1 gives a left margin of
        // (1920 - 400) / 2 = 760.
        lParams2.leftMargin = (int) (width - 400 * scale) / 2;
        lParams2.topMargin = (int) (height - 400 * scale) / 2;
        picture.setPlayerImage(getPlayerBitmap(aGame.currentPlayer));
        picture.setId(arcViewID);
        rlview.addView(picture, lParams2);
        if (caller.isAnimationEnabled()) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(picture, "x", avX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(picture, "y", avY);
            // 0.55 * 400 = 220, the same end size the non-animated path sets with 220f / 400f and
            // the size of the player circles in giveJokers.
            ObjectAnimator animatorSX = ObjectAnimator.ofFloat(picture, "scaleX", 0.55f);
            ObjectAnimator animatorSY = ObjectAnimator.ofFloat(picture, "scaleY", 0.55f);


            long msDelay = 1000;
            animatorX.setStartDelay(msDelay);
            animatorY.setStartDelay(msDelay);
            animatorSX.setStartDelay(msDelay);
            animatorSY.setStartDelay(msDelay);
            // The listener sits on animatorX only. All four animators share the same delay and
            // none sets a duration, so its end also marks the end of the whole move.
            animatorX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rlview.removeView(messageView);
                    // Sets the end position directly so the final layout does not depend on where
                    // the animation stopped.
                    picture.setX(avX);
                    picture.setY(avY);
                    if (typ == 1) {
                        drawDice(false);
                    } else {
                        drawCatScreen();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorX.start();
            animatorY.start();
            animatorSX.start();
            animatorSY.start();
        } else {
            // getHandler() returns null for a view that is not attached, so this path needs rlview
            // to be on screen.
            picture.getHandler().postDelayed(() -> {
                rlview.removeView(messageView);
                picture.setScaleX(220f / 400f);
                picture.setScaleY(220f / 400f);
                picture.setX(avX);
                picture.setY(avY);
                if (typ == 1) {
                    drawDice(false);
                } else {
                    drawCatScreen();
                }
            }, 1000);
        }
    }

    private void goNext() {
        // Everything after a buzzer or card round (typ 3 or 4) goes through showCardsPokal; the
        // flags depend on partyTyp and on whether the last answer was good.
        caller.FullScreencall();
        aGame.fetching = false;
        int targetCup = 3;
        if (typ == 3 || typ == 4) {
            if (lastanswergood) {
                if (partyTyp == 98) {
                    // If the buzzer player already holds this category's cup, a joker is given
                    // instead.
                    if (aGame.hasPlayerCupForCat(aGame.buzzerActivePlayer, aGame.currentCat)) {
                        Log.e("buzzer", "give joker");
                        aGame.addAJokerForPlayer(aGame.buzzerActivePlayer);
                        showCardsPokal(true, true, false);

                    } else {
                        showCardsPokal(true, false, false);
                    }

                } else if (partyTyp == 97) {
                    showCardsPokal(true, false, true);
                } else {
                    showCardsPokal(true, false, false);
                }
            } else {
                if (partyTyp == 97) {
                    showCardsPokal(true, false, true);
                } else if (partyTyp == 98) {
                    showCardsPokal(true, true, false);
                } else {
                    questionOut(0);
                }
            }
        } else {
            buzzerAnswers = new ArrayList<>();
            if (isTTT) {
                questionOut(1);
            } else {
                // Clears the previous mini-game objects so a new round never reuses them.
                leftRight = null;
                myRevealImage = null;
                // Three correct answers win a cup, or two when quickcupmode is on (its default). A
                // count past the target, after quickcupmode was switched on midway, wins it too.
                if (pref.getBoolean("quickcupmode",true)) targetCup=2;
                if (isNormalGame()) {
                    // Cup counts 0 and 9 are handled separately: 0 repeats questionOut(0), and 9
                    // draws the dice after a good answer.
                    int i = aGame.getCurrentCup();
                    if (targetCup <= i && i < 9) {
                        if (aGame.currentQuestion.gamesub == 27) {
                            // Views tagged 900 to 909, which gamesub 27 leaves on the board, are
                            // removed before the cup is shown.
                            for (int k = 0; k < 10; k++) {
                                View v = rlview.findViewWithTag(900 + k);
                                if (v != null) {
                                    rlview.removeView(v);
                                }
                            }
                        }


                        aGame.setCupGiven();
                        showPokal(true, -1);
                    } else {
                        if (i == 0) questionOut(0);
                        else if (i == 9) {
                            if (lastanswergood) {
                                cleanViewKeepAV();
                                drawDice(true);
                            } else {
                                questionOut(0);
                            }
                        } else {
                            rlview.removeAllViews();
                            // dogamesfrequency 0 allows mini-games, 1 allows them except in
                            // category 9, and any other value disallows them.
                            int dog = pref.getInt("dogamesfrequency", 1);
                            boolean gameallowed=false;
                            if (dog == 0) {
                                gameallowed = true;
                            } else if (dog == 1 & aGame.currentCat == 9) {
                                gameallowed = false;
                            } else {
                                gameallowed = dog == 1;
                            }

                            if (aGame.buzzerMode == game.modeNormal) {
                                aGame.getQuestionForCat(aGame.currentCat, gameallowed, false, isTTT, 0);
                            } else {
                                aGame.getQuestionForCat(aGame.currentCat, gameallowed, false, isTTT, 0);
                            }


                            waitForQuestion();
                        }
                    }
                } else {
                    String content = "";
                    for (int i = 0; i < 4; i++) {
                        content += aGame.buzzerCups[i] + ", ";
                    }
                    // The winner is the first of the four buzzer seats whose cup count equals
                    // targetCup. buzzerCups and buzzerPlayers must hold at least four entries, and
                    // -1 means nobody has won yet.
                    int winner = -1;
                    for (int i = 0; i < 4; i++) {
                        if (aGame.buzzerCups[i] == targetCup) {
                            winner = aGame.buzzerPlayers[i];
                            break;
                        }
                    }
                    if (winner == -1) {
                        int dog = pref.getInt("dogamesfrequency", 1);
                        boolean gameallowed=false;
                        if (dog == 0) {
                            gameallowed = false;
                        } else if (dog == 1 & aGame.currentCat == 9) {
                            gameallowed = false;
                        } else {
                            gameallowed = false;
                        }
                        aGame.getQuestionForCat(aGame.currentCat, gameallowed, false, isTTT, 2);
                        waitForQuestion();
                    } else {
                        drawFight(true);
                    }
                }
            }
        }
    }

    private void waitForQuestion() {
        // Clears the previous question's buzzer bitmaps before polling for a new one.
        buzzerFiltered = null;
        buzzerBig = null;
        // Cancels any earlier poll so only one timer dispatches a question.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        // Polls every 50 ms for up to 6 s. When the question is loaded, the flag is reset so the
        // screen is built only once per load.
        waitTimer = new myCountDownTimer(6000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (aGame.currentQuestion.loaded) {
                    aGame.currentQuestion.loaded = false;
                    waitTimer.pause();
                    // Builds the screen through rlview's handler, so rlview must be attached.
                    rlview.getHandler().postDelayed(() -> {
                        // Any buzzerMode other than 0 goes to the fight screen, whatever kind of
                        // question was loaded.
                        if (aGame.buzzerMode != game.modeNormal) {
                            drawFight(false);
                        } else {
                            if (aGame.currentQuestion.isteam) {
                                miniTeam();
                            } else if (aGame.currentQuestion.isgame) {
                                // PluralGame runs before every mini-game, the word search
                                // included.
                                PluralGame();

                                if (aGame.currentQuestion.ismatrixgame) {
                                    // initWordSearch must run before drawQuestion because it
                                    // overwrites a1 to a4 with the puzzle answers.
                                    initWordSearch();
                                    drawQuestion();
                                } else {
                                    if (aGame.currentQuestion.gamesub == 20) {
                                        miniGamePusher();

                                    } else if (aGame.currentQuestion.gamesub == 19) {
                                        miniGameLeftOrRight();

                                    } else if (aGame.currentQuestion.gamesub == 25) {
                                        miniGame4Images();

                                    } else if (aGame.currentQuestion.gamesub == 30) {
                                        miniGameWordCatcher();
                                    } else if (aGame.currentQuestion.gamesub == 31) {
                                        miniGameSorting();
                                    } else if (aGame.currentQuestion.gamesub == 32) {
                                        miniGameRevealImage();
                                    } else if (aGame.currentQuestion.gamesub == 33) {
                                        miniGamePuzzleGame();
                                    } else {
                                        miniGame();

                                    }
                                }

                            } else {
                                if (aGame.buzzerMode == game.modeNormal) {
                                    drawQuestion();
                                }
                            }
                        }
                    }, 10);
                } else {
                    Log.e("wait", "" + millisUntilFinished);
                    // If nothing has loaded with under 200 ms left, a dummy question is marked
                    // loaded so a later tick can still open it.
                    if (millisUntilFinished < 200) {
                        aGame.getDummyQuestion();
                        aGame.currentQuestion.loaded = true;
                    }
                }
            }

            @Override
            public void onFinish() {


            }

        }.start();
    }

    private void initWordSearch() {
        // a1 holds a comma-separated word list, and every space is removed first. For example
        // "Hund, Katze" becomes {"Hund", "Katze"}, so no word can contain a space.
        String s = aGame.currentQuestion.a1.replaceAll(" ", "");
        String[] words = s.split(",");
        puzzle = new wordPuzzle();
        puzzle.createPuzzle(words, aGame.currentQuestion.gamesub, aGame.currentQuestion.level, caller);
        // puzzle.answers holds one to four entries; a missing one leaves its answer empty, and
        // drawQuestion offers only the filled ones.
        aGame.currentQuestion.a1 = puzzle.answers.get(0);
        aGame.currentQuestion.a2 = puzzle.answers.size() > 1 ? puzzle.answers.get(1) : "";
        aGame.currentQuestion.a3 = puzzle.answers.size() > 2 ? puzzle.answers.get(2) : "";
        aGame.currentQuestion.a4 = puzzle.answers.size() > 3 ? puzzle.answers.get(3) : "";
    }

    //Jokers


    private void giveJokers() {
        rlview.removeAllViews();
        int slot = aGame.getCurrentSlot();
        // With rotation off, slot 2 is used, which selects the first corner layout. Slots 0 and 1
        // use the mirrored layout, with every corner swapped with the opposite one.
        if (!pref.getBoolean("rotate", true)) {
            slot = 2;
        }
        for (int i = 0; i < aGame.getNumPlayers(); i++) {
            int currSlot = aGame.getSlot(i);
            int color = aGame.getColorForSlot(currSlot);
            final boolean hasCup = aGame.hasPlayerCupForCat(i, aGame.currentCat);
            float x;//player x
            float y;//player y
            if (slot > 1) {
                switch (currSlot) {
                    default: {
                        x = 130 * scale;
                        y = 130 * scale;
                        break;
                    }
                    case 1: {
                        x = width - 130 * scale;
                        y = 130 * scale;
                        break;
                    }
                    case 2: {
                        x = width - 130 * scale;
                        y = height - 130 * scale;
                        break;
                    }
                    case 3: {
                        x = 130 * scale;
                        y = height - 130 * scale;

                    }
                }
            } else {
                switch (currSlot) {
                    default: {
                        x = width - 130 * scale;
                        y = height - 130 * scale;
                        break;
                    }
                    case 1: {
                        x = 130 * scale;
                        y = height - 130 * scale;
                        break;
                    }
                    case 2: {
                        x = 130 * scale;
                        y = 130 * scale;
                        break;
                    }
                    case 3: {
                        x = width - 130 * scale;
                        y = 130 * scale;

                    }
                }
            }
            // 220 / 2 is integer 110, so each 220*scale circle is centred on a point 130*scale in
            // from the corner. At scale 1 the margins are 130 - 110 = 20.
            float posX = x - scale * (220 / 2);
            float posY = y - scale * (220 / 2);
            final MyArcView view = new MyArcView(caller, null);
            view.setColors(color, Color.BLACK);
            // The current player is drawn half transparent, and the touch handler only acts at
            // alpha 1, so players cannot award themselves.
            if (i == aGame.currentPlayer) view.setAlpha(0.5f);
            else view.setAlpha(1);
            view.setTag(9000 + i);
            view.setPlayerImage(getPlayerBitmap(i));
            view.numlights = 0;
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) (scale * 220), (int) (scale * 220));
            lParams.leftMargin = (int) posX;
            lParams.topMargin = (int) posY;
            rlview.addView(view, lParams);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getAlpha() == 1) {
                        boolean res;
                        int soundid = R.raw.jin;
                        MyArcView mView = (MyArcView) view;
                        // Players who already own this category's cup, and every player when typ
                        // is at most 1, toggle a joker. Everyone else toggles a cup in the
                        // category colour. Switching on plays jin and switching off plays jout.
                        if (hasCup || typ <= 1) {
                            res = mView.getJokerShown();
                            mView.setShowJoker(!res);
                            if (res)
                                soundid = R.raw.jout;
                        } else {
                            res = mView.getCupShown();
                            mView.setShowCup(!res, getResources().getColor(catcolors[aGame.currentCat]));

                            if (res)
                                soundid = R.raw.jout;
                        }
                        // Each touch gets its own MediaPlayer, which is released when playback
                        // completes.
                        MediaPlayer mp = MediaPlayer.create(caller, soundid);
                        mp.setVolume(0.5F, 0.5F);
                        mp.setOnCompletionListener(mediaPlayer -> {
                            mediaPlayer.reset();
                            mediaPlayer.release();

                        });
                        mp.start();
                    }
                    // Returns false so the touch is not consumed.
                    return false;
                }
            });
        }
        TextView text = new TextView(caller);
        text.setBackgroundColor(Color.TRANSPARENT);
        final String s;
        if (isPartyGame()) {
            s = getString(R.string.promt_giveprices);
        } else
            s= getString(R.string.promt_givejokers);
        // For team players "Dir " becomes "Euch ". This only changes prompts that contain exactly
        // that text.
        final String promt = (aGame.isTeamPlayer(aGame.currentPlayer))? s.replace("Dir ","Euch "):s;
        caller.speak(promt);
        float size = 32 *scale;
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        text.setText(promt);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);

        rlview.addView(text, lParams);


        RelativeLayout mainContent = new RelativeLayout(caller);
        // The strip between the two bottom circles leaves 220*scale for each circle plus 35*scale
        // of gap on each side. At scale 1 and width 1920 it is 1920 - 510 = 1410 wide, starts at
        // 255, and its top lines up with the bottom circles at height - 240.
        float w = width - scale * 440 - 70 * scale;
        float h = scale * 220;
        mainContent.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams lParamsMove = new RelativeLayout.LayoutParams((int) w, (int) h);

        lParamsMove.leftMargin = (int) (220*scale + 35 * scale);
        lParamsMove.topMargin = (int) (height - 130 * scale - 220 * scale / 2);
        rlview.addView(mainContent, lParamsMove);



        int buttonsize=(int)(100*scale);

        final ImageButton button2move = new ImageButton(caller);
        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(buttonsize, buttonsize);
        lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        button2move.setBackgroundColor(Color.TRANSPARENT);
        button2move.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button2move.setImageResource(R.drawable.btnnext);
        button2move.setId(R.id.next_match_btn_id);
        button2move.setPadding(2, 2, 2, 2);
        button2move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check all players
                List<String> winJokerList = new ArrayList<>();
                List<String> winCupList = new ArrayList<>();
                for (int i = 0; i < aGame.getNumPlayers(); i++) {
                    // The toggles are read from the views tagged 9000 + i, so this must happen
                    // before removeAllViews.
                    MyArcView view = rlview.findViewWithTag(9000 + i);
                    if (view != null) {
                        boolean isTeam=aGame.isTeamPlayer(i);
                        // A player can win both a joker and a cup. Each award logs a helping hand,
                        // and for a team both member indexes are logged.
                        if (view.getJokerShown()) {
                            winJokerList.add(aGame.players[i].displayName);
                            aGame.addAJokerForPlayer(i);
                            aGame.logHelpingHand(i);
                            Logger.logHelpingHand(caller,aGame.getIndex(i));
                            if (isTeam){
                                Logger.logHelpingHand(caller,aGame.getSecondIndex(i));
                            }
                        }
                        if (view.getCupShown()) {
                            aGame.setCupGivenForPlayer(i);
                            winCupList.add(aGame.players[i].displayName);
                            aGame.logHelpingHand(i);
                            Logger.logHelpingHand(caller,aGame.getIndex(i));
                            if (isTeam){
                                Logger.logHelpingHand(caller,aGame.getSecondIndex(i));
                            }
                        }

                    }
                }
                rlview.removeAllViews();
                String s = "";
                caller.speak(s);
                s= getString(catnames[aGame.currentCat]);
                final String catname =s;
                int acount = winCupList.size();
                switch (acount) {
                    case 0: {
                        s = "";
                        break;
                    }
                    case 1: {
                        s = String.format(getString(R.string.promt_cardwinnercup1), winCupList.get(0),catname);
                        break;
                    }
                    default: {
                        String winners = "";
                        // Joins the names as "A, B und C", or "A und B" for two names. The default
                        // case only runs with two or more names, so the trailing ", " is always
                        // there to cut off.
                        for (int i = 0; i < winCupList.size() - 1; i++) {
                            winners += winCupList.get(i) + ", ";
                        }
                        winners = winners.substring(0, winners.length() - 2) + " und " + winCupList.get(winCupList.size() - 1);
                        s = String.format(getString(R.string.promt_cardwinnercupn), winners,catname);
                    }

                }
                // otherPromt holds the cup text, with the joker text added on a new line. It stays
                // empty when nobody won anything.
                otherPromt = s;
                acount = winJokerList.size();
                switch (acount) {
                    case 0: {
                        s = "";
                        break;
                    }
                    case 1: {
                        s = String.format(getString(R.string.promt_cardwinnerjoker1), winJokerList.get(0));
                        break;
                    }
                    default: {
                        String winners = "";
                        for (int i = 0; i < winJokerList.size() - 1; i++) {
                            winners += winJokerList.get(i) + ", ";
                        }
                        winners = winners.substring(0, winners.length() - 2) + " und " + winJokerList.get(winJokerList.size() - 1);
                        s = String.format(getString(R.string.promt_cardwinnerjokern), winners);
                    }

                }
                if (s.length() >0) {
                    if (otherPromt.length() == 0) {
                        otherPromt = s;
                    } else {
                        otherPromt = otherPromt + "\n" + s;
                    }
                }

                // goNext runs only after all awards have been recorded, so it sees the updated
                // cups and jokers.
                goNext();
            }

        });
        mainContent.addView(button2move, lParams2);
    }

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
					long seconds = l / 1000;
					if (seconds > 1) {
						arcView.setPlayerImage(BitmapCategory.ovalBitmapWithNumber(String.valueOf(seconds - 1), 220 * scale, 220 * scale, Color.WHITE, Color.TRANSPARENT, caller));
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
										float mratio = (float) (dur - l) / (float) dur;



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
												ansitem = rlview.findViewWithTag(4444);
												if (ansitem != null) {
													ansitem.setText(showtitle);
												}
												ansitem = rlview.findViewWithTag(4445);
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
											ansitem = rlview.findViewWithTag(4444);
											if (ansitem != null) {
												ansitem.setText(aGame.currentQuestion.question);
											}
											ansitem = rlview.findViewWithTag(4445);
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
										ansitem = rlview.findViewWithTag(4444);
										if (ansitem != null) {
											ansitem.setText(aGame.currentQuestion.a1);
										}
										ansitem = rlview.findViewWithTag(4445);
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

					if (aGame.buzzerMode==game.modeCupFight) {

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
			if (aGame.buzzerMode==game.modeCupFight) {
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

			TextView questionView = new TextView(caller);
			questionView.setBackgroundColor(Color.TRANSPARENT);
			// Shrinks 4 px per 100 characters. At scale 1, 200 characters give 24 px.
			float fontsize=((32f-(qtext.length()*4f/100f))*scale);

			//bei kleiner Skalierung vergroessern
			if (scale<1f) fontsize=fontsize+4f;

			questionView.setTextColor(Color.WHITE);
			questionView.setBackgroundColor(Color.TRANSPARENT);
			questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			questionView.setGravity(Gravity.CENTER);
			questionView.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
			questionView.setText(qtext);

			questionView.setTag(4444);
			leiste.addView(questionView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			// Only the top strip is turned, for the players sitting at the top.
			rotateViewForSlot(questionView, 0);
		}

		//frage auch rechts
		if (hasright) {
			RelativeLayout leiste = new RelativeLayout(caller);

			leiste.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (width - 440 * scale - 35 * scale * 2), (int) (220 * scale));
			param.leftMargin = (int) (220 * scale + 35 * scale);
			param.topMargin = (int) (height - 130 * scale - 220 * scale / 2);
			rlview.addView(leiste, 1, param);

			TextView questionView = new TextView(caller);
			questionView.setBackgroundColor(Color.TRANSPARENT);
			float fontsize=((32f-(qtext.length()*4f/100f))*scale);

			//bei kleiner Skalierung vergroessern
			if (scale<1f) fontsize=fontsize+4f;
			questionView.setTextColor(Color.WHITE);
			questionView.setBackgroundColor(Color.TRANSPARENT);
			questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			questionView.setGravity(Gravity.CENTER);
			questionView.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
			questionView.setText(qtext);

			questionView.setTag(4445);
			leiste.addView(questionView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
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

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String knowledge;
        String url;

        switch (id) {

            case R.id.btn_id_wiki:

                // The shield must be added before the page fragment, which goes into the
                // wiki_holder_id layer that this call creates.
                boolean rot=addWikiShieldAndRotate();
                FragmentManager fragmentMan = getParentFragmentManager();
                FragmentTransaction fragTransaction = fragmentMan.beginTransaction();

                knowledge = aGame.currentQuestion.knowledge;
                Log.e("url ", knowledge);
                // Replaces every "http:" in the string, not only the scheme, so the page always
                // loads over https.
                if (knowledge.contains("http:"))
                {
                    knowledge = knowledge.replace("http:", "https:");
                    Log.e("URL ", knowledge);
                }
                // The listed characters stay as they are, so the URL structure and any existing
                // %xx escapes survive; a space, for example, becomes %20.
                String encodedString = Uri.encode(knowledge, "@#=*+-_.,:!?()/~'%");

                if (InternetCheck.isConnectedToWifi(caller) || InternetCheck.isConnectedToMobile(caller)) {
                    url = encodedString;
                }
                else {
                    // Without a connection the bundled offline page is shown instead of the
                    // question's link.
                    url = "file:///android_asset/NoInternet.html"; //no internet
                }

                wikiFragment wikiFrag = wikiFragment.newInstance(url, caller);
                wikiFrag.rotated=rot;
                fragTransaction.add(R.id.wiki_holder_id,wikiFrag);
                fragTransaction.commit();
                break;
            case R.id.btn_id_improve:
                boolean rotate=addWikiShieldAndRotate();
                FragmentManager frag = getParentFragmentManager();
                FragmentTransaction fragTransaction1 = frag.beginTransaction();
                String baseURL = "https://report.example/dbservice/index.php?Action=repTab";
                // The adder value is "Android:" plus maker and model with spaces turned into
                // underscores, e.g. "Google Pixel 7" gives "Android:Google_Pixel_7".
                String tUrl = String.format("%s&id=%s&adder=%s",baseURL,aGame.currentQuestion.ID,("Android:"+Build.MANUFACTURER+" "+Build.MODEL).replace(" ","_"));
                boolean rotateScreen=rotate;
                // On API 26 and later these three Samsung models never rotate the whole screen for
                // the report page. The page itself still gets the shield's rotation flag.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                        if (Build.MODEL.equalsIgnoreCase("SM-G950F"))
                            rotateScreen=false;
                        if (Build.MODEL.equalsIgnoreCase("SM-G960F"))
                            rotateScreen=false;
                        if (Build.MODEL.equalsIgnoreCase("SM-G965F"))
                            rotateScreen=false;
                    }
                String urlString="file:///android_asset/NoInternet.html";

                if (InternetCheck.isConnectedToWifi(caller) || InternetCheck.isConnectedToMobile(caller)) {
                    urlString = tUrl;
                }
                else {
                    // The offline page is never shown with the whole screen rotated.
                    rotateScreen=false;
                }
                wikiFragment wikiFrag1 = wikiFragment.newInstance(urlString, caller);
                wikiFrag1.rotated=rotate;
                wikiFrag1.rotateWholeScreen=rotateScreen;
                fragTransaction1.add(R.id.wiki_holder_id,wikiFrag1);
                fragTransaction1.commit();
                break;
            case R.id.btn_id_next:
                // After a correct answer to a team question, jokers are handed out before the game
                // moves on.
                if (lastanswergood && aGame.currentQuestion.isteam)
                    giveJokers();
                else
                    goNext();
                break;
            case R.id.alertBtnHelp: {
                boolean rotate2=addWikiShieldAndRotate();
                FragmentManager fList = getParentFragmentManager();
                FragmentTransaction fragTransaction2 = fList.beginTransaction();
                String hurl="file:///android_asset/Help.html";
                wikiFragment wikiFrag2 = wikiFragment.newInstance(hurl,caller);
                wikiFrag2.rotated=rotate2;
                fragTransaction2.add(R.id.wiki_holder_id, wikiFrag2);
                fragTransaction2.commit();
                break;
            }
            case R.id.alertBtnSets: {
                FragmentManager fList = getParentFragmentManager();
                FragmentTransaction fragTransaction3 = fList.beginTransaction();

                // In buzzer mode outside TTT, the buzzing slot decides the orientation, not the
                // current slot. TTT never rotates.
                int theslot = aGame.getCurrentSlot();
                if (!isTTT) {
                    if (aGame.buzzerMode != game.modeNormal) {
                        theslot = aGame.buzzerActiveSlot;
                    }
                }
                boolean rot3=false;
                if (isTTT)
                    rot3=false;
                else
                    rot3=needsRotation(theslot);

                fragTransaction3.add(R.id.alertHolder, settingsFragment.newInstance(true,rot3));
                // Only the settings page goes on the back stack (name "set"), so Back closes it.
                // The page overlays are plain adds.
                fragTransaction3.addToBackStack("set").commit();
                break;
            }
            case R.id.alertBtnHome:
                showAbortAlert();
                break;
            case R.id.alertBtnStepback:
                showStepBackAlert();
                break;
            case R.id.alertBtnNext:
                hidePauseAlert();
                break;
            case R.id.stepbackYes:
                hideAbortAlert();
                hidePauseAlert();
                caller.speak("");
                endFragment();

                // Step back ends the game like abort, then also shows the resume alert.
                caller.showResumeGameAlert2(false);
                break;
            case R.id.stepbackNo:
                hideAbortAlert();
                break;
            case R.id.abortYes:
                hideAbortAlert();
                hidePauseAlert();
                caller.speak("");
                endFragment();
                break;
            case R.id.abortNo:
                hideAbortAlert();
                break;
            case R.id.bNo:
                TextView message = rlview.findViewById(R.id.feedbackMessage);
                // 111 matches no branch under bYes, so a later Yes does nothing.
                feedbackstep = 111;
                feedback.hideFeedbackAlert(rlview);
                endFragment();
                break;
            case R.id.bYes:
                TextView message2 = rlview.findViewById(R.id.feedbackMessage);
                if (feedbackstep == 0) {
                    //first step
                    message2.setText(R.string.feed_yes);
                    feedbackstep = 2;
                    // This break leaves the switch, so one click cannot run both step 0 and step
                    // 2. The next Yes then opens the store.
                    break;
                }
                if (feedbackstep == 1) {
                    //second step yes - feedback
                    feedback.hideFeedbackAlert(rlview);
                    endFragment();
                    caller.lauchFeedback(false,false);
                }
                if (feedbackstep == 2) {
                    //second step yes - play store
                    feedback.hideFeedbackAlert(rlview);
                    endFragment();
                    caller.launchMarket();
                }
                break;
            case R.id.joker_btn_id:
                useJoker();
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                buttondown=false;
                buttondownid=-1;
                // Clears the touch listeners of all six dice so no further drag starts.
                // DiceToCenter gets the index 0 to 5, e.g. id 103 gives 3.
                for (int i=0; i<6; i++)
                {
                    View ibutton = rlview.findViewById(i+100);
                    if (ibutton!= null)
                        ibutton.setOnTouchListener(null);
                }

                DiceToCenter(id-100,view);
                break;
            default:break;
        }
    }

    /**
     * Adds a full-screen holder layer for a page fragment and a black shield with a spinning wheel
     * to the root view. Returns true only for slots 0 and 1 outside TTT while the "rotate"
     * preference is on (default true).
     */
    private boolean addWikiShieldAndRotate() {
        RelativeLayout newLayer = new RelativeLayout(caller);
        newLayer.setId(R.id.wiki_holder_id);
        RelativeLayout.LayoutParams paramLayer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup thelay = (ViewGroup)rlview.getRootView();
        thelay.addView(newLayer,paramLayer);

        // Any earlier shield is removed first, so a lookup by wiki_bg_id, as in endFragment, finds
        // the current one.
        RelativeLayout old_shield = thelay.findViewById(R.id.wiki_bg_id);
        if (old_shield!=null)
            thelay.removeView(old_shield);


        RelativeLayout shield = new RelativeLayout(caller);
        shield.setId(R.id.wiki_bg_id);
        shield.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams paramShield = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        thelay.addView(shield, paramShield);

        ImageView wheel = new ImageView(caller);
        // 70 dp wheel, converted to pixels by scale.
        RelativeLayout.LayoutParams paramWheel = new RelativeLayout.LayoutParams((int) (70f*scale),(int) (70f*scale));
        paramWheel.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramWheel.addRule(RelativeLayout.CENTER_VERTICAL);

        wheel.setImageResource(R.drawable.wheel80);
        wheel.setId(wheelViewID);
        shield.addView(wheel, paramWheel);
        rotateInfinite(wheel, 500);
        int slotr = aGame.getCurrentSlot();
        if (!isTTT) {
            if (aGame.buzzerMode != game.modeNormal) {
                slotr = aGame.buzzerActiveSlot;
            }
        }

        // Reads the pref field, so countdownDuration must have loaded it before this runs.
        return ((slotr < 2)&&(!isTTT)&&pref.getBoolean("rotate", true));
    }

    /**
     * Removes this fragment and stops keeping the screen on. Outside TTT it also drops the shield
     * and forces landscape again. TTT keeps its orientation.
     */
    public void endFragment() {
        FragmentManager fList = getParentFragmentManager();
        FragmentTransaction fragTransaction = fList.beginTransaction();
        fragTransaction.remove(this);
        fragTransaction.commit();
        caller.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!isTTT)
        {
            ViewGroup thelay = (ViewGroup)rlview.getRootView();
            RelativeLayout shield = thelay.findViewById(R.id.wiki_bg_id);
            if (shield!=null)
                thelay.removeView(shield);
            caller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    public void speakCatName(int id) {
        // id indexes catnames and must be within its length.
        caller.speak(caller.getString(catnames[id]));
    }

    /**
     * Also loads the preferences into the pref field that other methods read. Extra-time mode adds
     * 10000 in the unit of base, e.g. 20000 becomes 30000.
     */
    int countdownDuration(int base) {
        pref = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        int duration = base;
        if (pref.getBoolean("extratimemode", false))
            duration += 10000;
        return duration;
    }

    public void playBadFX() {
        // Each call creates a new player at half volume, and it is released once playback ends.
        MediaPlayer mediaPlayer2 = MediaPlayer.create(caller, R.raw.bad);
        mediaPlayer2.setVolume(0.5f, 0.5f);
        mediaPlayer2.setOnCompletionListener(mp -> {
            mp.reset();
            mp.release();
        });

        mediaPlayer2.start();

    }

    public void playGoodFX() {
        MediaPlayer mediaPlayer = MediaPlayer.create(caller, R.raw.good);
        mediaPlayer.setVolume(0.5f, 0.5f);
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.reset();
            mp.release();
        });

        mediaPlayer.start();
    }

    /**
     * Overlays a prompt with one round button for each player named in the comma-separated list of
     * indexes into aGame.players.
     */
    public void drawPlayerSelectScreen() {
        String playersString = aGame.getAllPlayersString();
        Log.e("players possible",playersString);
        String plays[] = playersString.split(",");
        ImageView fogImhage = new ImageView(caller);
        fogImhage.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));
        RelativeLayout.LayoutParams paramFog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        // The empty handler makes the fog take every tap, so views beneath it cannot be reached.
        fogImhage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing
            }
        });
        rlview.addView(fogImhage,paramFog);
        RelativeLayout scrollback = new RelativeLayout(caller);
        scrollback.setBackgroundColor(getResources().getColor(R.color.awback));
        scrollback.setPadding(9,9,9,9);
        RelativeLayout.LayoutParams scrollparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollparams.addRule(RelativeLayout.CENTER_VERTICAL);
        scrollparams.setMargins(19,9,19,9);
        rlview.addView(scrollback,scrollparams);

        TextView message2 = new TextView(caller);
        message2.setBackgroundColor(Color.TRANSPARENT);
        String someText= getString(R.string.promt_cardnextplayer);
        caller.speak(someText);
        float theSize=32f * scale;
        message2.setTextColor(Color.WHITE);
        message2.setBackgroundColor(Color.TRANSPARENT);
        message2.setTextSize(TypedValue.COMPLEX_UNIT_PX, theSize);
        message2.setGravity(Gravity.CENTER);
        Typeface myTypeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        message2.setTypeface(myTypeface);
        message2.setText(someText);
        // R.id.space serves as the anchor that places the player row below the prompt.
        message2.setId(R.id.space);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageParams.setMargins(9, 9, 9, 9);
        scrollback.addView(message2,messageParams);

        LinearLayout lilay = new LinearLayout(caller);
        lilay.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams lileyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lileyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lileyParams.addRule(RelativeLayout.BELOW,R.id.space);
        scrollback.addView(lilay,lileyParams);

        for (int i=0;i<plays.length;i++)
        {
            // Empty entries are skipped, e.g. "0,2," gives players 0 and 2. Every other entry must
            // parse as an integer within the bounds of players.
            if (plays[i].length()>0) {
                final int playernum = Integer.parseInt(plays[i]);
                String playername = aGame.players[playernum].name;
                int playerslot = aGame.players[playernum].slot;
                int playercolor = aGame.getColorForSlot(playerslot);

                float pHeight = 150 * scale;
                float pWidth = 150 * scale;

                MyArcView playerView = new MyArcView(caller,null);
                playerView.setColors(playercolor, Color.BLACK);
                playerView.numlights = 0;
                playerView.setAlpha(1.0f);
                Bitmap aBitmap = BitmapCategory.ovalBitmapWithName(playername, pHeight, pHeight, Color.WHITE, Color.BLACK, caller);
                playerView.setPlayerImage(aBitmap);

                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams((int) (pHeight), (int)pWidth);
                lilay.addView(playerView,viewParams);
                playerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("playernum",""+playernum);
                        // Choosing a player sets it current and passes typ minus one to
                        // questionOut.
                        aGame.currentPlayer=playernum;
                        questionOut(typ-1);
                    }
                });
            }
        }
    }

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
		    				View othercat = rlview.findViewWithTag(1000+i);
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
						aGame.buzzerMode = game.modeNormal;
					}
					
					if (partyTyp == 98L){
						aGame.players[aGame.currentPlayer].buzzersStarted = Math.min(2 ,aGame.players[aGame.currentPlayer].buzzersStarted+1 );
						aGame.prepareCardsBuzzer(catIndex);
						aGame.getQuestionForCat(catIndex, true, false,true,300);
						aGame.buzzerMode = game.modeOneAll;
					}
					
					if (partyTyp == 97L){
						aGame.players[aGame.currentPlayer].attacksStarted = Math.min(1 ,aGame.players[aGame.currentPlayer].attacksStarted+1 );
						aGame.prepareAttackBuzzer(catIndex);
						aGame.getQuestionForCat(catIndex, true, false,true,300);
						aGame.buzzerMode = game.modeOneAll;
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
					ImageButton categoryIB = rlview.findViewWithTag(1000+i);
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
					ImageButton categoryIB = rlview.findViewWithTag(1000+i);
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
					ImageButton categoryIB = rlview.findViewWithTag(1000+i);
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

    private void cardsAskJokers()
    {
        rlview.removeAllViews();

        // One flag per seat, up to six players. A flag is true while that player's joker is shown.
        // The done handler reads all six slots, so numbers of players above six need a bigger
        // array.
        final boolean winners[] = {false, false, false, false, false, false};

        for(int playernum = 0; playernum < aGame.getNumPlayers(); playernum++)
        {
            float x,y;
            int tslot = aGame.getSlot(playernum);
            int color = aGame.getColorForSlot(tslot);
            String name = aGame.getName(playernum);

            // When the current slot is above 2, the slot-to-position map is turned half a turn.
            // Slot 1, for example, sits top centre here and bottom centre in the other branch.
            if(aGame.getCurrentSlot() > 2)
            {
                switch (tslot)
                {
                    case 1:
                        x = width/2;
                        y = 130*scale;
                        break;
                    case 2:
                        x = width- 130*scale;
                        y = 130*scale;
                        break;
                    case 3:
                        x = 130*scale;
                        y = height-130*scale;
                        break;
                    case 4:
                        x = width/2;
                        y = height-130*scale;
                        break;
                    case 5:
                        x = width- 130*scale;
                        y = height-130*scale;
                        break;
                    default:
                        x = 130*scale;
                        y = 130*scale;
                        break;
                }
            }
            else
            {
                switch (tslot)
                {
                    case 1:
                        x = width/2;
                        y = height-130*scale;
                        break;
                    case 2:
                        x = 130*scale;
                        y = height-130*scale;
                        break;
                    case 3:
                        x = width- 130*scale;
                        y = 130*scale;
                        break;
                    case 4:
                        x = width/2;
                        y = 130*scale;
                        break;
                    case 5:
                        x = 130*scale;
                        y = 130*scale;
                        break;
                    default:
                        x = width- 130*scale;
                        y = height-130*scale;
                        break;
                }

            }

            final int fplayernum = playernum;

            RelativeLayout.LayoutParams layoutParams;

            final MyArcView choice = new MyArcView(caller,null);

            choice.setColors(color,Color.BLACK);
            choice.setAlpha(1.0f);
            // The tag 9000+playernum is how the done handler finds this view again with
            // findViewWithTag. Both places must use the same offset.
            choice.setTag(9000+playernum);
            choice.setPlayerImage(
                BitmapCategory.ovalBitmapWithName(
                    name,
                    220*scale,
                    220*scale,
                    Color.WHITE,
                    Color.BLACK,
                    caller)
            );
            choice.numlights = 0;
            layoutParams
                    = new RelativeLayout.LayoutParams((int) (220 * scale), (int) (220 * scale));

            // This centres the 220*scale square on (x,y). With scale 2 and x = 540, the square is
            // 440 px wide and leftMargin = 540 - 220 = 320.
            layoutParams.leftMargin = (int) (x - (220*scale)/2);
            layoutParams.topMargin = (int) (y - (220*scale)/2);

            // The current player is dimmed to 0.5. The click handler reacts only at alpha 1.0, so
            // this player can't toggle a joker.
            if(aGame.currentPlayer == playernum)
                choice.setAlpha(0.5f);

            // In card-only mode the seats are never added. The done handler then finds no tagged
            // views, jokenum stays 0 and play moves on to the next player.
            if(!cardGameOnly)
                rlview.addView(choice, layoutParams);

            choice.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    Log.e("playernum","" + fplayernum);

                    if(view.getAlpha() == 1.0f)
                    {
                        MediaPlayer mediaPlayer;
                        final MyArcView cview = (MyArcView) view;

                        boolean jokerShown = cview.getJokerShown();
                        // The sound is picked from the state before the toggle: jout when hiding
                        // the joker, jin when showing it.
                        winners[fplayernum] = !jokerShown;
                        cview.setShowJoker(!jokerShown);

                        int res = jokerShown?R.raw.jout:R.raw.jin;
                        mediaPlayer = MediaPlayer.create(caller, res);
                        mediaPlayer.setVolume(0.5f, 0.5f);
                        // A new player is created on every click and released once it finishes, so
                        // players don't pile up.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.reset();
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                    }
                }
            });

        }

        RelativeLayout.LayoutParams layoutParams;

        // give the people the oppertunity to skip
        int diameter = (int) (100 * scale);
        int tmarginLeftRight = diameter / 2;
        int tmarginTop = (int) (height - 130 * scale);
        // This is halfway between the left seat column (130*scale) and the centre. With width 1080
        // and scale 1 it gives 335. The margins below subtract the radius so the button is centred
        // there.
        int tleft = (int) (width / 2 - ( width / 2 - 130 * scale ) / 2);

        ImageButton guideBtn = new ImageButton(caller);
        layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
        layoutParams.leftMargin = tleft - tmarginLeftRight;
        layoutParams.topMargin = tmarginTop - tmarginLeftRight;
        guideBtn.setBackgroundColor(Color.TRANSPARENT);
        guideBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideBtn.setImageResource(R.drawable.btnhelp);
        guideBtn.setId(R.id.next_match_btn_id);
        guideBtn.setPadding(2, 2, 2, 2);

        rlview.addView(guideBtn, layoutParams);


        ImageButton doneBtn = new ImageButton(caller);
        layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
        // This mirrors the left button: halfway between the centre and the right seat column. With
        // width 1080 and scale 1 it gives 745.
        int tmarginleft = (int) (width / 2 + (width / 2 - 130 * scale) / 2) - tmarginLeftRight;
        layoutParams.leftMargin = tmarginleft;
        layoutParams.topMargin = tmarginTop - tmarginLeftRight;
        doneBtn.setBackgroundColor(Color.TRANSPARENT);
        doneBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        doneBtn.setImageResource(R.drawable.btnnext);
        doneBtn.setId(R.id.next_match_btn_id);
        doneBtn.setPadding(2, 2, 2, 2);

        doneBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // check the users who had sent at least one joker
                boolean attackJoker = true;
                boolean gameJoker = true;
                for (int i = 0; i < 6; i++)
                {
                    // A joker type is turned off if any selected player other than the loser
                    // already holds it (value 1).
                    if (winners[i] && aGame.currentPlayer != i ) // not the loser
                    {
                        if (aGame.cardAttackJokers[i] == 1)
                            attackJoker = false;
                        if (aGame.cardGameJokers[i] == 1)
                            gameJoker = false;
                    }
                }

                int activeJoker = aGame.checkACardJokerForPlayer(attackJoker,gameJoker);
                Log.e("cardjoker",activeJoker+" num "+aGame.cardJokerStep);
                int jokenum = 0;
                for (int i = 0; i < aGame.getNumPlayers();i++)
                {
                    MyArcView jcview = rlview.findViewWithTag(9000+i);
                    if(jcview != null)
                    {
                        // Jokers are granted by the visible state of each seat. The winners array
                        // only feeds the flags above.
                        if(jcview.getJokerShown()) {
                            aGame.addACardJokerForPlayer(i,activeJoker);
                            jokenum++;
                        }
                    }
                }



                if(jokenum > 0) // players getting jokers
                {
                    showCardsJoker(activeJoker);
                }
                else
                {
                    // No one took a joker, so the screen is cleared and any speech is replaced
                    // before moving on.
                    rlview.removeAllViews();
                    caller.speak("");
                    aGame.nextPlayer();
                    questionOut(typ - 1);
                }


            }
        });
        rlview.addView(doneBtn, layoutParams);

        TextView tv = new TextView(caller);
        tv.setBackgroundColor(Color.TRANSPARENT);
        // display a message for the current player

        String loser;
        if(cardGameOnly)
        {
            loser = getString(R.string.promt_cardlosergame);
        }
        else
        {
            loser = getString(R.string.promt_cardloser);
        }
        // The prompt string is a format string that takes the current player's name.
        loser = String.format(loser,aGame.getName(aGame.currentPlayer));

        caller.speak(loser);

        float fntsize = 32 * scale;
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fntsize);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        tv.setText(loser);
        layoutParams
                = new RelativeLayout.LayoutParams(this.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        rlview.addView(tv, layoutParams);

        RelativeLayout rl = new RelativeLayout(caller);
        float ftwidth = width;
        float markgroesse = 220;
        rl.setBackgroundColor(Color.TRANSPARENT);
        // This spans the gap between the two bottom corner seats, with 35*scale spare on each
        // side, and is centred on the seat row. With width 1080 and scale 1 it is 570 px wide at
        // left 255.
        layoutParams    = new RelativeLayout.LayoutParams((int)(ftwidth - markgroesse*2*scale -70*scale), (int)(markgroesse * scale));
        layoutParams.leftMargin = (int) (markgroesse*scale + 35*scale);
        layoutParams.topMargin = (int) (height-130*scale-markgroesse*scale/2);
        rlview.addView(rl, layoutParams);

    }

    /**
     * idx indexes five parallel arrays, so it must be valid in all of them. When disabled, the
     * icon is tinted with the category colour.
     */
    private void setFieldVisuallyEnabled_test(ImageButton fb, int idx, boolean state)
    {
        int bg;


        if(state)
            bg = catbgids[idx];
        else
            bg = catdownids[idx];


        int color = caller.getResources().getColor(state?catcolors[idx]:catdowncolors[idx]);


        try
        {
            fb.setBackgroundResource(bg);
        }
        catch (OutOfMemoryError err)
        {
            fb.setBackgroundColor(color);
        }

        try
        {
            if (state)
                fb.setImageResource(catids[idx]);
            else
                fb.setImageBitmap(BitmapCategory.colorizeBM(BitmapFactory.decodeResource(this.getResources(),catids[idx]),caller.getResources().getColor(catcolors[idx])));
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }


        fb.setEnabled(state);
    }

    void killGameTimer()
    {
        if (gameTimer != null)
        {
            // The field is set to null so that repeated calls do nothing.
            gameTimer.pause();
            gameTimer.cancel();
            gameTimer = null;
        }
    }

    /**
     * Same as the test variant, but a null button is ignored, the image is stretched with FIT_XY,
     * and the disabled icon is tinted black.
     */
    private void setFieldVisuallyEnabled(ImageButton fb, int idx, boolean state)
    {
        if (fb == null) return;
        int bg;

        if(state)
            bg = catbgids[idx];
        else
            bg = catdownids[idx];

        int color = caller.getResources().getColor(state?catcolors[idx]:catdowncolors[idx]);

        fb.setScaleType(ImageView.ScaleType.FIT_XY);

        try
        {
            fb.setBackgroundResource(bg);
        }
        catch (OutOfMemoryError err)
        {
            fb.setBackgroundColor(color);
        }
        try
        {
            if (state)
                fb.setImageResource(catids[idx]);
            else
                fb.setImageBitmap(BitmapCategory.colorizeBM(BitmapFactory.decodeResource(this.getResources(),catids[idx]),caller.getResources().getColor(R.color.BLACK)));
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        fb.setEnabled(state);
    }

    private void fadeout(View view, int dur)
    {
        if(view!=null)
            view.animate()
                .alpha(0.0f)
                .setDuration(dur).start();
    }

    private void fadein(View view, int dur)
    {
        if(view!=null)
            view.animate()
                .alpha(1.0f)
                .setDuration(dur).start();
    }

    private void rotateInfinite(View view, int dur)
    {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(dur);
        // A linear interpolator keeps the speed constant, so repeats join without easing.
        rotate.setInterpolator(new LinearInterpolator());
        rotate.start();
    }

}
