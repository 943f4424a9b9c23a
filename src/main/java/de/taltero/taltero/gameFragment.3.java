package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class gameFragment extends Fragment implements OnClickListener{
	private int width; 
	private int height; 
	private float scale;
	private float avX,avY;
	public RelativeLayout rlview;
	private MainActivity caller;
	public game aGame;
	private int typ;
	private long partyTyp;
	private String gamePrompt;
	private ArrayList<String> buzzerAnswers;
	private int lastBuzzerAnswer;
	private boolean isTTT;
	private boolean hideImage;
	public myCountDownTimer gameTimer;
	MediaPlayer mpclock, mptick;
	long startmillis;
	SharedPreferences pref;
	final int[] btnreds;
	final int[] btngreens;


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
		mrly.setId(33432);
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
		txQ.setId(33433);
		mrly.addView(txQ, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

	}
	private boolean isNormalGame(){
		// buzzerMode 0 means turns follow currentPlayer, not the buzzer's active player.
		return aGame.buzzerMode==0;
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
			return BitmapCategory.ovalBitmapWithTwoNames(aName, aName2,220f*scale, 220f*scale, Color.WHITE, Color.BLACK,aColor,teamPlayerNum, caller);
		} else {
			return BitmapCategory.ovalBitmapWithName(aName,220f*scale, 220f*scale, Color.WHITE, Color.BLACK,caller);
			
		}
	}
	
	private void addPlayerView(){
		boolean isTeam = (typ==3)||(typ==4);
		MyArcView av = (MyArcView)rlview.findViewById(6666);
		// Team games always rebuild the arc view so its colors and image follow the current
		// player. Otherwise an existing view is reused and only its lights and progress are reset.
		if (isTeam&&(av!=null)) {
			rlview.removeView(av);
			av=null;
		}
		if (av==null) {
			av= new MyArcView(caller, null);
			RelativeLayout.LayoutParams avlp = new RelativeLayout.LayoutParams((int)(220.0f*scale),(int)(220.0f*scale));		
			if (isNormalGame()){
				av.setColors(aGame.getColorForSlot(aGame.getCurrentSlot()),Color.BLACK);
				av.setPlayerImage(getPlayerBitmap(aGame.currentPlayer));	
			}else {
				av.setColors(aGame.getColorForSlot(aGame.buzzerActiveSlot), Color.BLACK);
				av.setPlayerImage(getPlayerBitmap(aGame.buzzerActivePlayer));	
			}
			avlp.leftMargin=(int)avX;
			avlp.topMargin=(int)avY;
			av.setId(6666);
			rlview.addView(av, avlp);	
		}
		
		if ( isTTT|| (isTeam) ) {
			av.numlights=0;
		} else {
			// quickcupmode defaults to true, which gives 2 lights, otherwise 3. Tic-tac-toe and
			// team games show none.
			if (pref.getBoolean("quickcupmode", true)) av.numlights=2;
			else av.numlights=3;
			if (aGame.buzzerMode==0) av.setLights(aGame.getCurrentCup());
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
		TextView qv=(TextView)rlview.findViewById(33433);
		MyArcView av = (MyArcView)rlview.findViewById(6666);
    	// Removes the press-to-reveal handler. The question stays visible from here on.
    	av.setOnTouchListener(null);
    	qv.setAlpha(1.0f);
		qv.setVisibility(View.VISIBLE);
		if (aGame.currentQuestion.gamesub == 10) {
			ImageView imgv=(ImageView)rlview.findViewById(53434);
			imgv.setAlpha(1.0f);						
		}
		TextView tv=(TextView)rlview.findViewById(33436);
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
            		    		ImageView ivb=(ImageView)rlview.findViewById(btnID+9000);
            		    		if (ivb!=null) ivb.setImageResource(btngreens[0]);
        		    		} else {
        		    			View buttonRand= rlview.findViewById(btnID+5000);
            		    		if (buttonRand!=null) buttonRand.setBackgroundColor(0xFF770000);
            		    		ImageView ivb=(ImageView)rlview.findViewById(btnID+9000);
            		    		if (ivb!=null) ivb.setImageResource(btnreds[1]);
        		    		}
        		    		answerQuestion(goodColor,-1);
        		    		MyArcView av = (MyArcView)rlview.findViewById(6666);
        		    		av.setLED(goodColor);
    		    		}
    		    		TextView tv=(TextView)rlview.findViewById(33436);
    					if (tv!=null) tv.setText("");
    		    		TextView qv=(TextView)rlview.findViewById(33433);
    		    		qv.setAlpha(1.0f);
    		    		qv.setVisibility(View.VISIBLE);
    		    		if (aGame.currentQuestion.gamesub == 10) {
    						ImageView imgv=(ImageView)rlview.findViewById(53434);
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
		RelativeLayout.LayoutParams glayxx=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView bild=new ImageView(caller);
		bild.setBackgroundColor(getResources().getColor(R.color.awdarker));
		bild.setImageBitmap(BitmapCategory.getGameImage(aGame.currentQuestion.image, caller));
		rlview.addView(bild, glayxx);
		
		// Shows the image full screen for 10 s with a tick each second, then swaps in the question
		// and starts miniGame2.
		gameTimer = new myCountDownTimer(10000,1000){
			@Override
			public void onTick(long millisUntilFinished) {
				mptick.start();
			}
			@Override
			public void onFinish() {
				TextView qv=(TextView)rlview.findViewById(33433);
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
				ImageView imgv=(ImageView)rlview.findViewById(53434);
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
		txt.setId(33436);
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
		MyArcView av = (MyArcView)rlview.findViewById(6666);
		// mygpt is the same player as mptick, so this volume also applies to the ticks in onTick.
		MediaPlayer mygpt=mptick;
		mygpt.setVolume(0.5f, 0.5f);	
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
		final TextView q=(TextView)rlview.findViewById(33433);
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
}
