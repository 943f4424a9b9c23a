/*
 * Lets the user pick players from a JSON list saved in the app's files and seat them in coloured
 * seat views before a game starts. onViewCreated loads the list into the adapter, and each add,
 * edit or delete made through the editor or delete child fragments comes back through onClick and
 * is saved at once. Selecting a row sets selectedindex, and tapping a seat then places that player
 * there; usedslots, usedslots2 and usedslotsStrings record the seats and unassignPlayer keeps the
 * three in step. Next is enabled once at least two seats are filled. goNext then picks a starting
 * player, hands the seat string to a game object, runs a banner animation and finally shows a
 * gameFragment.
 */
package de.taltero.taltero;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class playersFragment extends Fragment implements View.OnClickListener {

	private static final int human = 0;
	private static final int board = 1;
	/**
	 * Stored in usedslots[1] and written into the seat string as "-2", so it must differ from -1
	 * (empty) and from every player index, which is zero or more.
	 */
	private static final int transistor = -2;
	private static final int ttt = 2;
	private static final int cards = 3;
	private static final int partyGame = 4;
	private static final String ARG_TYP = "gametyp";


	private MainActivity caller;
	private RelativeLayout rlview;
	private JSONArray players;
	private JSONAdapter mJSONAdapter;
	public ListView listview;
	/**
	 * Stays ttt for any newInstance argument other than "board", "cards" or "partyGame".
	 */
	private int typ = ttt;
	/**
	 * Holds human or transistor; in ttt mode it decides whether seat 1 accepts taps.
	 */
	private int ttttyp = transistor;
	/**
	 * Row index into players, or -1 when no row is selected; seat taps, edit and delete all act on
	 * it.
	 */
	private int selectedindex = -1;
	private boolean doAdd;
	/**
	 * Set by any scroll state change and cleared by an item click; while it is set, onScroll drops
	 * the selection.
	 */
	private boolean didScroll = false;
	private playersEditFragment editor;
	private ImageButton nextbtn;
	private playersDeleteFragment deleteAlert;
	/**
	 * Primary player index per seat, -1 when empty, or transistor for seat 1. enaNext counts only
	 * this array.
	 */
	private int[] usedslots = {-1,-1,-1,-1,-1,-1};
	/**
	 * Team partner index per seat, -1 when there is none; only the team assignment path sets it.
	 */
	private int[] usedslots2 = {-1,-1,-1,-1,-1,-1};
	/**
	 * Per-seat text handed to the game: "-1", a player index such as "4", or a team such as "4x1".
	 */
	private String[] usedslotsStrings = {"-1","-1","-1","-1","-1","-1"};
	/**
	 * Indexed by seat number, matching the seat ids player0 to player5.
	 */
	final int[] slotcolors = { R.color.player0, R.color.player1, R.color.player2, R.color.player3, R.color.player4, R.color.player5 };

	public static playersFragment newInstance(String typ) {
		playersFragment fragment = new playersFragment();


		if (typ.equalsIgnoreCase("board")) {
			fragment.typ = board;
		}
		if (typ.equalsIgnoreCase("cards")) {
			fragment.typ = cards;
		}
		if (typ.equalsIgnoreCase("partyGame")) {
			fragment.typ = partyGame;
		}

		Bundle args = new Bundle();
		// The type goes into the arguments because a fragment the framework recreates loses its
		// fields; both view callbacks read it back from there.
		args.putInt(ARG_TYP, fragment.typ);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	 	// Read again from the arguments, since after recreation the field would hold only its
	 	// default ttt.
	 	typ = getArguments().getInt(ARG_TYP);

		if (typ == partyGame) {
			return inflater.inflate(R.layout.players, container, false);
		}
		View view = inflater.inflate(R.layout.players, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);

		// The layout root must be a RelativeLayout, or this cast throws.
		rlview = (RelativeLayout) view;

		caller = (MainActivity) getActivity();
		typ = getArguments().getInt(ARG_TYP);

		listview = view.findViewById(R.id.playerlistView);
		mJSONAdapter = new JSONAdapter(caller, caller.getLayoutInflater());
		listview.setAdapter(mJSONAdapter);
		// Tapping the selected row again deselects it and tapping another row selects it; either
		// way enaButtons then updates the minus and edit buttons.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				if (selectedindex == index ) {
					view.setSelected(false);
					selectedindex = -1;
					enaButtons();
				} else {
					view.setSelected(true);
					selectedindex = index;
					enaButtons();
				}
				didScroll = false;
			}
		});
		// After any scroll state change, every onScroll call clears the selection and resyncs the
		// list and buttons until the next row tap resets didScroll.
		listview.setOnScrollListener (new AbsListView.OnScrollListener() {
           
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
                  didScroll = true;
              }
              
              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
                  if (didScroll) {
                  	selectedindex = -1;
                  	reSelectList();
                  }
              }
		});
		
		// readPlayers turns a missing, unreadable or malformed file into an empty array, so
		// players is set before its length is checked below.
		try {
			readPlayers();
			mJSONAdapter.setData(players,1);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Next, minus and edit start disabled at half alpha; enaNext and enaButtons enable them
		// later.
		ImageButton ibtn = rlview.findViewById(R.id.plNext);
		ibtn.setEnabled(false);
		ibtn.setAlpha(0.5f);
		ibtn.setOnClickListener(this);
		nextbtn = ibtn;
		ibtn = rlview.findViewById(R.id.plminus);
		ibtn.setEnabled(false);
		ibtn.setAlpha(0.5f);
		ibtn.setOnClickListener(this);
		ibtn = rlview.findViewById(R.id.pledit);
		ibtn.setEnabled(false);
		ibtn.setAlpha(0.5f);
		ibtn.setOnClickListener(this);
		ibtn = rlview.findViewById(R.id.plHome);
		ibtn.setOnClickListener(this);
		ibtn = rlview.findViewById(R.id.plplus);
		ibtn.setOnClickListener(this);
		ibtn = rlview.findViewById(R.id.plHuman);
		ibtn.setOnClickListener(this);
		ibtn = rlview.findViewById(R.id.plTransistor);
		ibtn.setOnClickListener(this);

		// ibtn still holds plTransistor here, so in ttt mode this acts like a tap on it and seat 1
		// starts as the transistor opponent.
		if (typ == ttt) {
			this.onClick(ibtn);
		}

		int col = getResources().getColor(R.color.awdarker);
		MyArcView arc = rlview.findViewById(R.id.player0);
		arc.setColors(getResources().getColor(R.color.player0), col);
		arc.setOnClickListener(this);
		arc = rlview.findViewById(R.id.player1);
		arc.setColors(getResources().getColor(R.color.player1), col);
		arc.setOnClickListener(this);

		// Only non-ttt types use seats 2 and 3; ttt hides them and keeps ttt_players visible.
		if (typ != ttt) {
			arc = rlview.findViewById(R.id.player2);
			arc.setColors(getResources().getColor(R.color.player2), col);
			arc.setOnClickListener(this);
			arc = rlview.findViewById(R.id.player3);
			arc.setColors(getResources().getColor(R.color.player3), col);
			arc.setOnClickListener(this);

			rlview.findViewById(R.id.ttt_players).setVisibility(View.GONE);
		} else {
			arc = rlview.findViewById(R.id.player2);
			arc.setVisibility(View.GONE);
			arc = rlview.findViewById(R.id.player3);
			arc.setVisibility(View.GONE);
		}

		// Seats 4 and 5 are wired only for partyGame, and the null checks let a layout leave them
		// out.
		if (typ == partyGame) {
			arc = rlview.findViewById(R.id.player4);
			if (arc != null) {
				arc.setColors(getResources().getColor(R.color.player4), col);
				arc.setOnClickListener(this);
			}
			arc = rlview.findViewById(R.id.player5);
			if (arc != null) {
				arc.setColors(getResources().getColor(R.color.player5), col);
				arc.setOnClickListener(this);
			}
		}

		// With no saved players the add editor opens straight away.
		if (players.length() == 0) {
			showEditor(true);
		}
	}


	/**
	 * Loads players.json from the "players" folder in the files dir. Afterwards any entry with no
	 * id or an id of 0 gets a fresh id from getUniqueID, and the file is rewritten once if any id
	 * was added.
	 */
	private void readPlayers() {
		String json;
		if (caller == null) {
			caller = (MainActivity) getActivity();
		}
		File path = new File(caller.getFilesDir(), "players");

		try {
			File fl = new File(path, "players.json");
			FileInputStream fis = new FileInputStream(fl);
			int size = fis.available();
			byte[] buffer = new byte[size];
			fis.read(buffer);
			fis.close();

			// new String decodes with the platform default charset, the same one writePlayers uses
			// through getBytes().
			json = new String(buffer);
			Log.v("TAG","json="+json);
			players = new JSONArray(json);
		} catch (FileNotFoundException e) {
			players = new JSONArray();
		} catch (IOException e) {
			players = new JSONArray();
			e.printStackTrace();
		} catch (JSONException e) {
			players = new JSONArray();
			e.printStackTrace();
		}

		JSONObject player;
		boolean needSave = false;
		for (int n = 0, i = players.length(); n < i; n++) {
			try {
				// optJSONObject gives null for an entry that is not an object; the exception that
				// follows is caught for that entry alone and the loop goes on.
				player = players.optJSONObject(n);
				if (player.optInt("id",0) == 0) {
					player.put("id",getUniqueID());
					needSave = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (needSave) {
			writePlayers();
		}
	}


	/**
	 * Collects the id of every entry, with 0 for entries that have none, and draws again until the
	 * value is not among them. The first draw lies in 0 to 99999998 and later draws use the whole
	 * int range. While readPlayers is assigning ids, entries still at 0 are in the list, so a draw
	 * of 0 is rejected.
	 */
	private int getUniqueID() {
		Random rnd = new Random();
		int uid = rnd.nextInt(99999999);

		int c = players.length();
		int n = 0;
		int pid;
		List<Integer> pids = new ArrayList<Integer>();

		for ( ; n < c; n++) {

			try {
				JSONObject player = players.optJSONObject(n);
				pid = player.optInt("id", 0);
				pids.add(pid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (pids.contains(uid)) {
			uid = rnd.nextInt();
		}

		return uid;
	}



	/**
	 * Deletes the old file and writes the whole array as JSON text; write errors are only printed.
	 * The folder listing and file size are logged afterwards.
	 */
	private void writePlayers() {
		if (caller == null) {
			caller = (MainActivity) getActivity();
		}
		File path = new File(caller.getFilesDir(), "players");
		path.mkdirs();
		File fl = new File(path, "players.json");
		fl.delete();
		try {
			FileOutputStream fos = new FileOutputStream(fl);
			fos.write(players.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String[] lst = path.list();

		for (int n = 0; n < lst.length; n++) {
			Log.d("Files", lst[n]);
		}
		Log.d("File", fl.getAbsolutePath()+" > "+fl.length());
	}


	/**
	 * Minus and edit are enabled only while a row is selected.
	 */
	private void enaButtons() {
		ImageButton ibtn;
		if (selectedindex < 0) {
			ibtn = rlview.findViewById(R.id.plminus);
			ibtn.setEnabled(false);
			ibtn.setAlpha(0.5f);
			ibtn.setOnClickListener(this);
			ibtn = rlview.findViewById(R.id.pledit);
			ibtn.setEnabled(false);
			ibtn.setAlpha(0.5f);
		} else {
			ibtn = rlview.findViewById(R.id.plminus);
			ibtn.setEnabled(true);
			ibtn.setAlpha(1.0f);
			ibtn.setOnClickListener(this);
			ibtn = rlview.findViewById(R.id.pledit);
			ibtn.setEnabled(true);
			ibtn.setAlpha(1.0f);
		}
	}


	/**
	 * Counts seats whose usedslots entry is not -1, so a transistor seat counts as filled. For
	 * example {0,-2,-1,-1,-1,-1} gives 2 and enables Next; a single seat leaves it disabled.
	 */
	private void enaNext() {
		boolean ena = false;
		int numplayers = 0;
		int n, i;
		for (n = 0, i = usedslots.length; n < i; n++) {
			if (usedslots[n] != -1) {
				numplayers++;
			}
			if (numplayers > 1) {
				ena = true;
			}
		}
		if (ena) {
			nextbtn.setEnabled(true);
			nextbtn.setAlpha(1.0f);
		} else {
			nextbtn.setEnabled(false);
			nextbtn.setAlpha(0.5f);
		}
	}



	/**
	 * Handles seat taps and the toolbar buttons, and also the confirm and cancel ids of the editor
	 * and delete views, whose clicks must be routed here.
	 */
	@Override
	public void onClick(final View view) {
		final int bg = getResources().getColor(R.color.awyellow);
		JSONObject dataBack;
		switch (view.getId()) {
		case R.id.player0:
			AssignPlayer(view,0);
			break;
		case R.id.player1:
			// In ttt mode seat 1 takes a player only when ttttyp is human; with transistor the tap
			// is ignored.
			if (typ == board || typ == cards || typ == partyGame) {
				AssignPlayer(view,1);
			} else {
				if (ttttyp == human) {
					AssignPlayer(view,1);
				}
			}
			break;
		case R.id.player2:
			AssignPlayer(view,2);
			break;
		case R.id.player3:
			AssignPlayer(view,3);
			break;
			
		case R.id.player4:
			AssignPlayer(view,4);
			break;
		case R.id.player5:
			AssignPlayer(view,5);
			break;
			
		case R.id.plNext:
			// Disabled first, so a second tap cannot start goNext again while the banner runs.
			view.setEnabled(false);
			goNext();
			break;
			
		case R.id.plminus:
			showDeleteAlert();
			break;
			
		case R.id.pledit:
			showEditor(false);
			break;
			
		case R.id.plplus:
			showEditor(true);
			break;
			
		case R.id.plHome:
			this.finish();
			break;
			
		case R.id.plHuman:
			view.setBackgroundColor(bg);
			rlview.findViewById(R.id.plTransistor).setBackgroundColor(0);
			((MyArcView)rlview.findViewById(R.id.player1)).setPlayerImage(null);
			// Seat 1 is emptied and ttttyp becomes human, so taps on seat 1 now reach
			// AssignPlayer.
			usedslots[1] = -1;
			ttttyp = human;
			enaNext();
			break;

		case R.id.plTransistor:
			view.setBackgroundColor(bg);
			rlview.findViewById(R.id.plHuman).setBackgroundColor(0);
			((MyArcView)rlview.findViewById(R.id.player1)).setPlayerImage(BitmapCategory.getUserFromAsset("user_pad_round.png",caller));
			// Storing transistor in usedslots[1] counts as a filled seat, so one person in seat 0
			// is enough to enable Next.
			usedslots[1] = transistor;
			ttttyp = transistor;
			enaNext();
			break;
			
		case R.id.editBtnOK:
			dataBack = editor.getDataBack();
			Log.e("edited", dataBack.toString());
			if (doAdd) {
				JSONObject player = initNewPlayer(dataBack);
				players.put(player);
				// The new player is appended, so its index is the last one and it becomes the
				// selection.
				selectedindex = players.length()-1;
				mJSONAdapter.setData(players,1);
			} else {
				try {
					JSONObject player = updatePlayer(dataBack);
					if (player != null) {
						// updatePlayer changed the stored object in place; this put stores it
						// again at the same index.
						players.put(selectedindex,player);
					}
					mJSONAdapter.setData(players,1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both add and edit are saved, the editor is closed, and the list reselects the row so
			// the buttons match.
			writePlayers();
			hideEditor();
			reSelectList();
			break;
		case R.id.editBtnCancel:
			hideEditor();
			reSelectList();
			break;
			
		case R.id.deleteBtnCancel:
			hideDeleteAlert();
			reSelectList();
			break;
		case R.id.deleteBtnOK:
			Log.d("delete pos",  String.valueOf(selectedindex) );
			// Clears the player from every seat, as the primary player or as a team partner.
			unassignPlayer(selectedindex);
			// Player indices above the deleted one drop by one, so the slots still point at the
			// same players after the array shrinks. For example, {0,3,-1,-1} with row 1 deleted
			// becomes {0,2,-1,-1}. Team partners and the slot strings follow the same way.
			for (int x = 0; x < 4; x++) {
				if (usedslots[x] > selectedindex) {
					usedslots[x] -= 1;
				}
				if (usedslots2[x] > selectedindex) {
					usedslots2[x] -= 1;
				}
				if (usedslots[x] >= 0) {
					usedslotsStrings[x] = usedslots[x] + (usedslots2[x] >= 0 ? "x" + usedslots2[x] : "");
				}
			}
			Log.d("used",  usedslots[0] + " " + usedslots[1] + " " + usedslots[2] + " " + usedslots[3] );

			// Copies every entry except the selected one into a new array that then replaces
			// players.
			JSONArray array = new JSONArray();
			for (int n = 0; n < players.length(); n++) {
				if (n != selectedindex) {
					try {
						array.put(players.get(n));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			players = array;
			mJSONAdapter.setData(players,1);
			selectedindex  = -1;
			writePlayers();
			hideDeleteAlert();
			reSelectList();
		default:
			break;
		}
	}

	/**
	 * Used by board and partyGame, where one seat can hold two players. Tapping an occupied seat
	 * while a different player is selected and the seat has no partner yet adds that player as the
	 * partner. Any other tap on an occupied seat empties it completely. On an empty seat the
	 * selected player is seated, or the seat is cleared when nothing is selected.
	 */
	private void AssignPlayerWithTeam(View view, int number) {
		int col = getResources().getColor(slotcolors[number]);
		MyArcView aw = (MyArcView)view;
		if (aw.playerimage != null) {
			// A seat string containing "x" already holds a team, so a third player cannot join it.
			if (selectedindex >= 0 && selectedindex != usedslots[number] && !usedslotsStrings[number].contains("x") ) {
				// The player is removed from every other seat first, so one index never sits in
				// two places.
				unassignPlayer(selectedindex);
				usedslots2[number] = selectedindex;
				usedslotsStrings[number] = usedslotsStrings[number] + "x" + selectedindex;
				// enaNext is not called on this path because the seat's usedslots entry stays set
				// and the count cannot change.
				addTeamImage(view, usedslotsStrings[number],  col );
				Log.e("x used",  usedslots[0] + " " + usedslots[1] + " " + usedslots[2] + " " + usedslots[3]+ " " + usedslots[4]+ " " + usedslots[5] );
				Log.e("x usedslotsStrings",  usedslotsStrings[0] + " " + usedslotsStrings[1] + " " + usedslotsStrings[2] + " " + usedslotsStrings[3]+ " " + usedslotsStrings[4]+ " " + usedslotsStrings[5] );
			} else {
				aw.setPlayerImage(null);
				usedslots[number] = -1;
				usedslots2[number] = -1;
				usedslotsStrings[number] = "-1";
				enaNext();
			}
		} else {
			if (selectedindex >= 0) {
				unassignPlayer(selectedindex);
				aw.setPlayerImage(getUserImage(view));
				usedslots[number] = selectedindex;
				usedslotsStrings[number] = selectedindex + "";
			} else {
				aw.setPlayerImage(null);
				usedslots[number] = -1;
				usedslots2[number] = -1;
				usedslotsStrings[number] = "-1";
			}
			enaNext();
			Log.e("used",  usedslots[0] + " " + usedslots[1] + " " + usedslots[2] + " " + usedslots[3]+ " " + usedslots[4]+ " " + usedslots[5] );
			Log.e("usedslotsStrings",  usedslotsStrings[0] + " " + usedslotsStrings[1] + " " + usedslotsStrings[2] + " " + usedslotsStrings[3]+ " " + usedslotsStrings[4]+ " " + usedslotsStrings[5] );
		}
	}



			

	/**
	 * Board and partyGame seats go through the team logic; the other types hold one player per
	 * seat and a tap toggles it. A filled seat is emptied, and an empty seat takes the selected
	 * player after that player leaves any other seat.
	 */
	private void AssignPlayer(View view, int number) {
		if (typ == partyGame || typ == board) {
			AssignPlayerWithTeam(view,number);
		} else {
			MyArcView aw = (MyArcView) view;
			// The seat's image serves as its occupied marker.
			if (aw.playerimage != null) {
				aw.setPlayerImage(null);
				usedslots[number] = -1;
				usedslotsStrings[number] = "-1";
				enaNext();
				return;
			} else if (selectedindex >= 0) {
				unassignPlayer(selectedindex);
				aw.setPlayerImage(getUserImage(view));
				usedslots[number] = selectedindex;
				usedslotsStrings[number] = selectedindex + "";
			} else {
				aw.setPlayerImage(null);
				usedslots[number] = -1;
				usedslotsStrings[number] = "-1";
			}
			enaNext();
			Log.e("used",  usedslots[0] + " " + usedslots[1] + " " + usedslots[2] + " " + usedslots[3] + " " + usedslots[4] + " " + usedslots[5]);
			Log.e("usedslotsStrings",  usedslotsStrings[0] + " " + usedslotsStrings[1] + " " + usedslotsStrings[2] + " " + usedslotsStrings[3] + " " + usedslotsStrings[4] + " " + usedslotsStrings[5] );
		}
	}

	/**
	 * The string has the form "axb", e.g. "3x5". With any other shape, both indices stay 0.
	 */
	private void addTeamImage(View view, String string, int color ) {

		// "3x5" splits into {"3","5"}; any other shape keeps both at 0, so the image shows the
		// first player's name twice.
		String[] ar = string.split("x");
		int p1 = 0, p2 = 0;
		String name1 = "", name2 = "";
		if (ar.length == 2) {
			p1 = Integer.parseInt(ar[0]);
			p2 = Integer.parseInt(ar[1]);
		}
		try {
			JSONObject row = players.getJSONObject(p1);
			name1 = row.getString("name");
			row = players.getJSONObject(p2);
			name2 = row.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The bitmap side is the view width minus a tenth; a 200 px view gives 200 - 20 = 180 px.
		float sw = view.getWidth();
		sw -= (sw / 20) * 2;
		MyArcView aw = (MyArcView) view;
		final Resources res = getResources();
		final int visualblack = res.getColor(R.color.BLACK);
		final int white = res.getColor(R.color.WHITE);

		aw.setPlayerImage(BitmapCategory.ovalBitmapWithTwoNames(name1, name2, sw, sw, white, visualblack,color,-1,caller));
	}

	/**
	 * Draws the selected player's name into an oval bitmap sized like addTeamImage; if the lookup
	 * fails the name stays empty.
	 */
	private Bitmap getUserImage(View view) {
		String name = "";
		try {
			JSONObject row = players.getJSONObject(selectedindex);
			name = row.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		float sw = view.getWidth();
		sw -= (sw / 20) * 2;
		final Resources res = getResources();
		final int visualblack = res.getColor(R.color.BLACK);
		int white = res.getColor(R.color.WHITE);
		return BitmapCategory.ovalBitmapWithName(name, sw, sw, white, visualblack, caller);
	}


	/**
	 * Same drawing as getUserImage but for a given index, so unassignPlayer can redraw whoever
	 * remains in a seat.
	 */
	private Bitmap getUserImageForPlayer(View view, int pos) {
		String name = "";
		try {
			JSONObject row = players.getJSONObject(pos);
			name = row.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		float sw = view.getWidth();
		sw -= (sw / 20) * 2;
		final Resources res = getResources();
		final int visualblack = res.getColor(R.color.BLACK);
		int white = res.getColor(R.color.WHITE);
		return BitmapCategory.ovalBitmapWithName(name, sw, sw, white, visualblack, caller);
	}


	/**
	 * Removes a player index from all six seats. If it is a partner, the team breaks up and the
	 * seat shows the primary alone. If it is a primary, the partner moves up: seat "2x5" with
	 * index 2 removed becomes usedslots 5, usedslots2 -1, string "5".
	 */
	private void unassignPlayer(int index) {
		MyArcView aw;
		// Seat view ids in seat order, matching the indices of the slot arrays.
		final int[] aids = {R.id.player0, R.id.player1, R.id.player2, R.id.player3,R.id.player4,R.id.player5};

		for (int x = 0; x < 6; x++) {
			if (this.usedslots2[x] == index) {
				this.usedslots2[x] = -1;
				aw = rlview.findViewById(aids[x]);
				if (this.usedslots[x] >=0) {
					aw.setPlayerImage(getUserImageForPlayer(aw, this.usedslots[x]));
					usedslotsStrings[x] = this.usedslots[x] + "";
				} else {
					aw.setPlayerImage(null);
					usedslotsStrings[x] = "-1";
				}
			}
			if (usedslots[x] == index) {
				usedslots[x] = -1;
				aw = rlview.findViewById(aids[x]);
				if (this.usedslots2[x] >=0) {
					aw.setPlayerImage(getUserImageForPlayer(aw, this.usedslots2[x]));
					usedslots[x] = this.usedslots2[x];
					usedslots2[x] = -1;
					usedslotsStrings[x] = this.usedslots[x] + "";
				} else {
					aw.setPlayerImage(null);
					usedslotsStrings[x] = "-1";
				}
			}
		}
	}


	/**
	 * Adds a fresh id and zeroed counters to the editor's data and returns that same object, which
	 * becomes the stored row.
	 */
	private JSONObject initNewPlayer(JSONObject player) {
		try {
			player.put("id", getUniqueID());
			player.put("answers", 0);
			player.put("goodanswers", 0);
			player.put("helpinghand", 0);
			player.put("taltero", 0);
			player.put("partywon", 0);
			player.put("score", 0);
			player.put("bestlevel", 0);
			player.put("bestround", 0);
			player.put("perfect", 0);
			player.put("time", 0.0);
			player.put("totaltime", 0.0);
			Log.e("new player",player.toString(3));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return player;
	}

	/**
	 * Copies name, age and gender into the stored row, then redraws seats 0 to 3 where that player
	 * is primary. A missing key makes getString or getInt throw, and then null is returned; the
	 * caller skips the put but still refreshes the adapter.
	 */
	private JSONObject updatePlayer(JSONObject data) {
		try {
			JSONObject player = players.getJSONObject(selectedindex);
			player.put("name", data.getString("name"));
			player.put("age", data.getInt("age"));
			player.put("gender", data.getInt("gender"));

			MyArcView aw;
			for (int n = 0; n < 4; n++) {
				if (usedslots[n] == selectedindex) {
					switch(n) {
					case 0:
						aw = rlview.findViewById(R.id.player0);
						break;
					case 1:
						aw = rlview.findViewById(R.id.player1);
						break;
					case 2:
						aw = rlview.findViewById(R.id.player2);
						break;
					case 3:
						aw = rlview.findViewById(R.id.player3);
						break;
					default:
						aw = rlview.findViewById(R.id.player3);
						break;
					}
					aw.setPlayerImage(getUserImage(aw));
				}
			}

			return player;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Scrolls the list to selectedindex and updates the minus and edit buttons; with -1 both are
	 * disabled.
	 */
	private void reSelectList() {
		listview.requestFocusFromTouch();
		listview.setSelection(selectedindex);
		enaButtons();
	}


	/**
	 * Only valid while an editor is shown, since it removes the editor field and then sets it to
	 * null.
	 */
	public void hideEditor() {
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(editor);
        fragmentTransaction.commit();
        editor = null;
		caller.FullScreencall();
	}
	
	/**
	 * doAdd tells the editor's OK branch whether to append or to update. An edit passes a new
	 * object holding only name, age and gender of the selected row; an add, no selection or a
	 * failed lookup passes an empty object.
	 */
	private void showEditor(boolean add) {
		doAdd = add;
		JSONObject jobject;
		if (!add) {
			if (selectedindex >= 0) {
				try {
					jobject = new JSONObject();
					JSONObject row = players.getJSONObject(selectedindex);
					jobject.put("name", row.get("name"));
					jobject.put("age", row.get("age"));
					jobject.put("gender", row.get("gender"));
				} catch (JSONException e) {
					e.printStackTrace();
					jobject = new JSONObject();
				}
			} else {
				jobject = new JSONObject();
			}
		} else {
			jobject = new JSONObject();
		}
		Log.d("json",  jobject.toString() );
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		editor = playersEditFragment.newInstance(jobject, this);
		fragmentTransaction.add(R.id.fragmentHolder, editor);
        fragmentTransaction.commit();

	}

	/**
	 * Removes the alert; the deleteAlert field keeps its reference until the next showDeleteAlert.
	 */
	public void hideDeleteAlert() {
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(deleteAlert);
        fragmentTransaction.commit();
	}

	
	/**
	 * Passes the stored row object itself, or an empty object when nothing is selected.
	 */
	private void showDeleteAlert() {
		JSONObject jobject;
		if (selectedindex < 0) {
			jobject = new JSONObject();
		} else {
			try {
				jobject = players.getJSONObject(selectedindex);
			} catch (JSONException e) {
				e.printStackTrace();
				jobject = new JSONObject();
			}
		}
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		deleteAlert = playersDeleteFragment.newInstance(jobject, this);
		fragmentTransaction.add(R.id.fragmentHolder, deleteAlert);
        fragmentTransaction.commit();

	}

	/**
	 * Runs once when Next is tapped. It orders each team in seats 0 to 3, finds the youngest
	 * seated person and counts ties, then chooses the spoken phrase and start player. Next it
	 * builds the game from the seat string, animates the banner, and after both banner animations
	 * calls startGame.
	 */
	private void goNext() {
		JSONObject row;
		JSONObject row2;
		
		int n, m;
		int p1, p2;
		int swap;
		for (n = 0; n < 4; n++) {
			p1 = usedslots[n];
			p2 = usedslots2[n];
			// Makes the younger partner the primary. Seat "3x5" with ages 12 and 9 becomes "5x3",
			// with usedslots 5 and usedslots2 3; equal ages keep the order.
			if (p2 >= 0) {
				row = players.optJSONObject(p1);
				row2= players.optJSONObject(p2);
				if (row.optInt("age") > row2.optInt("age")) {
					usedslotsStrings[n] = p2 + "x" + p1;
					swap = usedslots[n];
					usedslots[n] = usedslots2[n];
					usedslots2[n] = swap;
				}
			}
		}
		
		// The transistor handler sets only usedslots, so that seat's string is written here before
		// the game receives it.
		boolean transistorPlay = false;
		for (n = 0, m = 4; n < m; n++) {
			if (usedslots[n] == transistor) {
				transistorPlay = true;
				usedslotsStrings[n] = transistor + "";
				break;
			}
		}


		List<Integer> seated = new ArrayList<Integer>();
		String name = "";
		int gender = 0;
		int nPlayer = -1;
		// Age per seat 0 to 3, left at -1 for empty or transistor seats; the tie-break below
		// compares against it.
		int ages[] = new int[] { -1, -1, -1, -1 };
		int startPlayerCount = 1;
		// Any age under 100 replaces this start value. If every seated age is 100 or more, nPlayer
		// stays -1 and name stays empty.
		int minAge = 100;
		int age;
		boolean asUnion;

		// Finds the lowest age across occupied slots 0 to 3, using the younger partner for a team.
		// It also counts how many slots share that age. A new minimum resets the count to 0, and
		// the equality check just below lifts it back to 1. With ages 8, 10 and 8 this gives
		// minAge = 8 and startPlayerCount = 2.
		for (n = 0; n < 4; n++) {
			// Only seats with a player index take part; -1 and the transistor value -2 are
			// skipped.
			if (usedslots[n] >= 0) {
				seated.add(usedslots[n]);
				try {
					row = this.players.getJSONObject(usedslots[n]);
					Log.d("row",  row.toString() );
					age = row.optInt("age");
					if (usedslots2[n] >= 0) {
						row2 = this.players.getJSONObject(usedslots2[n]);
						if (row2.optInt("age") < age) {
							age = row2.optInt("age");
							asUnion = true;
						} else {
							asUnion = false;
						}
					} else {
						row2 = null;
						asUnion = false;
					}

					if (age < minAge ) {
						minAge = age;
						startPlayerCount = 0;
						if (asUnion) {
							gender = row2.optInt("gender");
							nPlayer = usedslots[n];
							name= row2.optString("name", "");
						} else {
							gender = row.optInt("gender");
							nPlayer = usedslots[n];
							name = row.optString("name", "");
						}
					}
					if (age == minAge) {
						startPlayerCount += 1;
					}
					ages[n] = age;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		String phrase;

		// Against transistor, the phrase names the youngest player and no other start choice is
		// made.
		if (transistorPlay) {
			phrase = String.format(getString(R.string.letsgohuman),name);
		} else {
			caller = (MainActivity) this.getActivity();
			SharedPreferences sharedpref = caller.getSharedPreferences(caller.getString(R.string.prefs),Context.MODE_PRIVATE);
			
			// The "starter" preference defaults to true, meaning the youngest starts.
			boolean alwaysyoungeststarts = sharedpref.getBoolean("starter",true);
			if (alwaysyoungeststarts) {
				// With a tie, up to 40 random seats are tried for one whose age equals minAge. If
				// none hits, nPlayer keeps the first youngest seat found in seat order, because
				// later equal ages never replace it.
				if (startPlayerCount > 1) {
					phrase = getString(R.string.letsgoone);
					Random rnd = new Random();
					int numP;
					for (n = 0; n < 40 ; n++) {
						numP = rnd.nextInt(4);
						if (ages[numP] == minAge) {
							nPlayer = usedslots[numP];
							break;
						}
					}
				} else if (gender == 0) {
					phrase = getString(R.string.letsgofemale);
				} else if (gender == 2) {
					phrase = getString(R.string.letsgorandom);
				} else {
					phrase = getString(R.string.letsgomale);
				}
			} else {
				phrase = getString(R.string.letsgorandom);
				Random rnd = new Random();
				// With the preference off, any seated person in seats 0 to 3 may start.
				nPlayer = seated.get(rnd.nextInt(seated.size()));
			}
		}

		if (caller == null) {
			caller = (MainActivity) getActivity();
		}
		
		game gam = game.newInstance(caller);
		// The game receives slots 0 to 3 joined by commas. Each entry is a player index, "-1" for
		// empty, "-2" for the computer opponent, or "axb" for a team, e.g. "0,-2,-1,-1".
		String usedString = usedslotsStrings[0] + "," + usedslotsStrings[1] + "," + usedslotsStrings[2] + "," + usedslotsStrings[3];
		Log.e("used for game",  usedString );
		gam.initPlayers(usedString); 
		gam.setStartPlayer(nPlayer);

		if (typ == partyGame) {
			gam.removeAllJokers();
		}

		caller.speak(phrase);
		
		Log.d("youngest", phrase + " gender " + gender + " starter: " + nPlayer);
		// For board, cards and partyGame, seats 0 and 1 turn to 180 degrees over one second; ttt
		// hides ttt_players instead.
		if (typ == board || typ == cards || typ == partyGame) {
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(rlview.findViewById(R.id.player0), "rotation", 180f);
			anim1.setDuration(1000);
			anim1.start();
			ObjectAnimator anim1a = ObjectAnimator.ofFloat(rlview.findViewById(R.id.player1), "rotation", 180f);
			anim1a.setDuration(1000);
			anim1a.start();
		} else {
			View v;
			v = rlview.findViewById(R.id.ttt_players);
			v.setVisibility(View.GONE);
		}
		fadeout(listview,500);
		fadeout(rlview.findViewById(R.id.plbuttonbg),500);
		
		View top = rlview.findViewById(R.id.playerslayout);
		Log.d("view", "h= "+top.getHeight());
		// The text scales with screen height against 768 px: a 1536 px layout gives 2.0 and a 96
		// px banner.
		float gaf = (float)top.getHeight() / 768L;
		final int width = top.getWidth();
		
	    final TextView tv = rlview.findViewById(R.id.banner);
	    Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
	    tv.setText(phrase);
	    tv.setTextColor(0xFFFFFFFF);
	    tv.setBackgroundColor(0x00000000);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,48.0f * gaf);
	    tv.setTypeface(typeface);
	    float textWidth = tv.getPaint().measureText(tv.getText().toString());
	    
	    // The banner slides in from two text widths left of the screen to the centre. When that
	    // ends, all seats fade out, and after waittime it slides off to the right with a further
	    // one-second start delay.
	    ObjectAnimator tvanim = ObjectAnimator.ofFloat(tv, "x", -textWidth*2f, (float) width/2f - textWidth/2f);
	    tvanim.setDuration(1000);
	    tvanim.setInterpolator(new AccelerateDecelerateInterpolator());
        tvanim.addListener(new Animator.AnimatorListener() {

		    @Override
            public void onAnimationStart(Animator animation) {
            }     
		    
		    @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
		    @Override
            public void onAnimationEnd(Animator animation) {
            	
            	View vw;
				vw = rlview.findViewById(R.id.player0);
				fadeout(vw,1000);
				vw = rlview.findViewById(R.id.player1);
				fadeout(vw,1000);
				vw = rlview.findViewById(R.id.player2);
				fadeout(vw,1000);
				vw = rlview.findViewById(R.id.player3);
				fadeout(vw,1000);
				vw = rlview.findViewById(R.id.player4);
				fadeout(vw,1000);
				vw = rlview.findViewById(R.id.player5);
				fadeout(vw,1000);

				tv.setX((float) width/2f - textWidth/2f);
            	int delay = 1000;
            	// When isAnimationEnabled is true the pauses are 10 ms, otherwise 1000 ms.
            	if (caller.isAnimationEnabled()) {
            		delay = 10;
            	}
				final int waittime = delay;
				// tv.getHandler() needs the banner attached to a window when this runs.
				tv.getHandler().postDelayed(()-> {

					ObjectAnimator tvanimX = ObjectAnimator.ofFloat(tv, "x", (float) width/2f - textWidth/2f, (float) width);
				    tvanimX.setDuration(1000);
				    tvanimX.setStartDelay(1000);
				    tvanimX.setInterpolator(new AccelerateInterpolator());
				    tvanimX.addListener(new Animator.AnimatorListener() {

					    @Override
			            public void onAnimationStart(Animator animation) {
			            }     
					    
					    @Override
			            public void onAnimationRepeat(Animator animation) {
			            }
			            
					    @Override
			            public void onAnimationEnd(Animator animation) {
			                tv.getHandler().postDelayed(() -> {
								try {
									startGame(gam);
								} catch (Exception e2) {
									e2.printStackTrace();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										caller.finishAffinity();
									} else
										caller.finish();
								}
			                }, waittime);
			            }

					    @Override
			            public void onAnimationCancel(Animator animation) {
			            }
				    });
					tvanimX.start();
				}, waittime);
            }
    
		    @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
	    tvanim.start();
		
	}


	/**
	 * Accepts null so that seats missing from the layout can be passed. Only alpha changes, so a
	 * faded view stays in the layout.
	 */
	private void fadeout(final View v, int time) {
		if (v != null) {
			v.animate().alpha(0.0f).setDuration(time).start();
		}

	}

	/**
	 * Removes only this fragment through the parent manager; the host activity stays open.
	 */
	private void finish() {
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(this);
        fragmentTransaction.commit();
	}

	/**
	 * Keeps the screen on and sets the host's shield alpha, then puts a gameFragment built from
	 * the game and typ into alertHolder.
	 */
	private void startGame(game gam) {
		if (this.caller == null) {
			this.caller = ((MainActivity) this.getActivity());
		}
		if (caller != null) 
			caller.FullScreencall();
		
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (caller != null) 
			caller.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (caller != null) 
			caller.setShieldAlpha(1.0f);
		
		fragmentTransaction.replace(R.id.alertHolder, gameFragment.newInstance(gam,typ));
        fragmentTransaction.commit();
	}

}
