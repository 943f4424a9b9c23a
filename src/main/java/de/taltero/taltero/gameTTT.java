package de.taltero.taltero;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Tic-tac-toe on the nine categories (game type 2). A player claims a cell by answering a question
 * of its category right; the computer opponent "Android" claims cells without a question. Against
 * the computer every won round starts the next one a level higher, a lost or drawn round ends the
 * match. Between two humans the match is one round.
 */
public class gameTTT {

    /**
     * Categories of the cells, row by row, in the order of drawCatScreen's board.
     */
    private static final int[] board = {game.catAllgemeinwissen, game.catKunstKultur, game.catGeschichte, game.catErdkundeNatur, game.catMiniteamspiel, game.catMenschTechnik, game.catSport, game.catSpielSpass, game.catFilmMusik};
    private static final int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
    /**
     * Pause before the computer claims its cell, and before a new round starts on an empty field.
     */
    private static final int computerDelay = 1500;
    private static final int roundDelay = 2500;
    /**
     * Picks the computer's cell at level 1; shared by all instances.
     */
    static Random random = new Random();

    private game aGame;
    private MainActivity caller;
    private RelativeLayout rlview;
    private gameFragment fragment;
    int height;
    int width;
    float scale;

    /**
     * Indexed by cell: the index into aGame.players of the owner, or -1 while the cell is free.
     */
    private int[] owner;
    /**
     * Per player, indexed like aGame.players: cells claimed and rounds won in this match, the
     * highest level won, rounds won without a wrong answer, and a wrong answer in this round.
     */
    private int[] cells, rounds, levels, perfects;
    private boolean[] wrong;
    private int computer;
    private int level;
    private int chosen;
    private boolean expectMove;
    private boolean matchOver;
    private String news;
    private Handler handler;

    public static gameTTT newInstance(game aGame, MainActivity caller, RelativeLayout rlview, gameFragment fragment) {
        gameTTT ttt = new gameTTT();
        ttt.aGame = aGame;
        ttt.caller = caller;
        ttt.rlview = rlview;
        ttt.fragment = fragment;
        return ttt;
    }

    /**
     * Sets up the state only: rlview is not attached yet.
     */
    void initGame() {
        int n = aGame.players.length;
        cells = new int[n];
        rounds = new int[n];
        levels = new int[n];
        perfects = new int[n];
        wrong = new boolean[n];
        computer = -1;
        for (int p = 0; p < n; p++) {
            if (aGame.players[p].id == -2) {
                computer = p;
            }
        }
        owner = new int[9];
        for (int i = 0; i < 9; i++) {
            owner[i] = -1;
        }
        level = 1;
        chosen = -1;
        news = "";
        matchOver = false;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Draws the field behind anything else in rlview, then asks the current player for a move or
     * lets the computer make its own.
     */
    void drawTTT() {
        View old = rlview.findViewWithTag("ttt");
        if (old != null) {
            rlview.removeView(old);
        }
        int cur = aGame.currentPlayer;
        boolean computersTurn = (cur == computer);
        boolean moving = !matchOver && news.length() == 0;
        String status;
        if (!moving) {
            status = news;
        } else if (computersTurn) {
            status = String.format(caller.getString(R.string.ttt_computermove), nameOf(cur));
        } else {
            status = String.format(caller.getString(R.string.ttt_yourmove), nameOf(cur));
        }
        if (computer >= 0) {
            status = String.format(caller.getString(R.string.ttt_level), level) + "\n" + status;
        }

        RelativeLayout field = new RelativeLayout(caller);
        field.setTag("ttt");
        field.setBackgroundColor(Color.TRANSPARENT);

        int gsize = (int) (0.75f * height);
        int gap = (int) (8 * scale);
        int csize = (gsize - 2 * gap) / 3;
        int top = (int) (0.2f * height);

        TextView text = new TextView(caller);
        text.setTextColor(aGame.players[cur].color);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f * scale);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        text.setText(status);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, top);
        field.addView(text, tp);

        // The grid is tagged 5555 and is clickable only while a move is expected: the back key
        // pauses the game only when it is not.
        RelativeLayout grid = new RelativeLayout(caller);
        grid.setTag(5555);
        RelativeLayout.LayoutParams gp = new RelativeLayout.LayoutParams(gsize, gsize);
        gp.topMargin = top;
        gp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        field.addView(grid, gp);

        for (int i = 0; i < 9; i++) {
            final int cell = i;
            ImageView iv = new ImageView(caller);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(csize / 8, csize / 8, csize / 8, csize / 8);
            iv.setImageResource(fragment.catids[board[i]]);
            if (owner[i] < 0) {
                iv.setBackgroundColor(caller.getResources().getColor(fragment.catcolors[board[i]]));
                iv.setOnClickListener(v -> chooseCell(cell));
            } else {
                // A claimed cell shows its owner's colour, its icon faded.
                iv.setBackgroundColor(aGame.players[owner[i]].color);
                iv.setImageAlpha(80);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(csize, csize);
            lp.leftMargin = (i % 3) * (csize + gap);
            lp.topMargin = (i / 3) * (csize + gap);
            grid.addView(iv, lp);
        }
        rlview.addView(field, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        expectMove = moving && !computersTurn;
        grid.setClickable(expectMove);
        if (!moving) {
            return;
        }
        if (computersTurn) {
            handler.postDelayed(this::computerMove, computerDelay);
        }
    }

    /**
     * Called after the question (rlview is empty then): a right answer claims the chosen cell.
     */
    void setAnswer(boolean lastanswergood) {
        int cur = aGame.currentPlayer;
        if (lastanswergood && chosen >= 0 && owner[chosen] < 0) {
            owner[chosen] = cur;
            cells[cur]++;
        }
        if (!lastanswergood) {
            wrong[cur] = true;
        }
        chosen = -1;
        afterMove(cur);
    }

    private void chooseCell(int cell) {
        if (!expectMove || owner[cell] >= 0) {
            return;
        }
        expectMove = false;
        View grid = rlview.findViewWithTag(5555);
        if (grid != null) {
            grid.setClickable(false);
        }
        chosen = cell;
        int cat = board[cell];
        aGame.currentCat = cat;
        fragment.speakCatName(cat);
        aGame.getQuestionForCat(cat, false, false, true, 0);
        fragment.setCenterCat();
    }

    private void computerMove() {
        if (matchOver || !fragment.isAdded() || aGame.currentPlayer != computer) {
            return;
        }
        int cell = pickCell();
        owner[cell] = computer;
        cells[computer]++;
        afterMove(computer);
    }

    /**
     * From level 2 on the computer first completes its own line, then blocks a line of the
     * human's. Otherwise it takes a free cell at random.
     */
    private int pickCell() {
        if (level >= 2) {
            int cell = lineCell(computer, true);
            if (cell < 0) {
                cell = lineCell(computer, false);
            }
            if (cell >= 0) {
                return cell;
            }
        }
        ArrayList<Integer> free = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            if (owner[i] < 0) {
                free.add(i);
            }
        }
        return free.get(random.nextInt(free.size()));
    }

    /**
     * The free cell of a line whose other two cells belong to player p (own) or to one other
     * player (!own), or -1.
     */
    private int lineCell(int p, boolean own) {
        for (int[] line : lines) {
            int free = -1, mine = 0, theirs = 0;
            for (int c : line) {
                if (owner[c] < 0) {
                    free = c;
                } else if (owner[c] == p) {
                    mine++;
                } else {
                    theirs++;
                }
            }
            if (free >= 0 && (own ? mine : theirs) == 2) {
                return free;
            }
        }
        return -1;
    }

    private boolean hasLine(int p) {
        for (int[] line : lines) {
            if (owner[line[0]] == p && owner[line[1]] == p && owner[line[2]] == p) {
                return true;
            }
        }
        return false;
    }

    private void afterMove(int p) {
        boolean full = true;
        for (int i = 0; i < 9; i++) {
            if (owner[i] < 0) {
                full = false;
            }
        }
        if (hasLine(p)) {
            rounds[p]++;
            levels[p] = level;
            if (!wrong[p]) {
                perfects[p]++;
            }
            if (computer >= 0 && p != computer) {
                nextRound(p);
            } else {
                endMatch(p);
            }
        } else if (full) {
            endMatch(-1);
        } else {
            aGame.nextPlayer();
            drawTTT();
        }
    }

    /**
     * Shows the won field for a moment, then starts the next level on an empty field. The winner
     * moves first again.
     */
    private void nextRound(int p) {
        news = String.format(caller.getString(R.string.ttt_roundwon), nameOf(p), level + 1);
        drawTTT();
        caller.speak(news);
        handler.postDelayed(() -> {
            if (!fragment.isAdded()) {
                return;
            }
            level++;
            for (int i = 0; i < 9; i++) {
                owner[i] = -1;
            }
            for (int i = 0; i < wrong.length; i++) {
                wrong[i] = false;
            }
            news = "";
            // No nextPlayer() here, so the fetch guard for the next question is cleared directly.
            aGame.fetching = false;
            drawTTT();
        }, roundDelay);
    }

    /**
     * Logs every human's figures, then shows and speaks the result. A tap leaves the game.
     */
    private void endMatch(int winner) {
        matchOver = true;
        String result = (winner < 0) ? caller.getString(R.string.ttt_draw)
                : String.format(caller.getString(R.string.ttt_winner), nameOf(winner));
        news = result;
        for (int p = 0; p < aGame.players.length; p++) {
            if (p == computer) {
                continue;
            }
            int[] ids = {aGame.players[p].index, aGame.players[p].index2};
            for (int po : ids) {
                if (po < 0) {
                    continue;
                }
                Logger.logBestScore(caller, po, cells[p]);
                Logger.logBestRound(caller, po, rounds[p]);
                Logger.logBestLevel(caller, po, levels[p]);
                for (int k = 0; k < perfects[p]; k++) {
                    Logger.logPerfect(caller, po);
                }
            }
            result = result + "\n" + String.format(caller.getString(R.string.ttt_summary), nameOf(p), cells[p], rounds[p], levels[p]);
        }
        drawTTT();
        if (winner >= 0 && winner != computer) {
            fragment.playGoodFX();
        } else {
            fragment.playBadFX();
        }

        RelativeLayout shade = new RelativeLayout(caller);
        shade.setBackgroundColor(caller.getResources().getColor(R.color.awdarkeralpha));
        TextView text = new TextView(caller);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36f * scale);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        text.setText(result + "\n\n" + caller.getString(R.string.ttt_tapend));
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tp.addRule(RelativeLayout.CENTER_VERTICAL);
        shade.addView(text, tp);
        shade.setOnClickListener(v -> {
            caller.speak("");
            fragment.endFragment();
        });
        rlview.addView(shade, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        caller.speak(result);
    }

    /**
     * The computer opponent has no displayName.
     */
    private String nameOf(int p) {
        String s = aGame.players[p].displayName;
        return (s != null) ? s : aGame.players[p].name;
    }
}
