package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.animation.ObjectAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class gameFragment extends Fragment implements View.OnClickListener
{

    public game aGame;
    private MainActivity caller;
    public myCountDownTimer gameTimer;
    private int height;
    public RelativeLayout rlview;
    private float scale;
    private int width;
    private boolean cardGameOnly;
    private int typ;
    final int[] catbgids;
    final int[] catdownids;
    final int[] catids;
    final int[] catcolors;
    final int[] catdowncolors;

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
                    MyArcView jcview = (MyArcView)rlview.findViewWithTag(9000+i);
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
