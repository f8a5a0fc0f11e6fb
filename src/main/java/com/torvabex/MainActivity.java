/*
 * Runs the main game screen: a menu of buttons that swap which views are visible, a real clock and
 * a faster game clock, an hourly loot box and an inventory popup backed by DatabaseHandler. Two
 * Handler runnables tick every 500 ms; onResume starts them and onPause removes them. One keeps
 * when_seconds at the current epoch second, and the other redraws both clocks and plays the dawn
 * and dusk sounds. Opening the box compares when_seconds with the last opening time stored in the
 * database and rolls a number to pick an item. whowon then shows the item, records the new opening
 * time and posts the item id to a server through BufferSend.
 */
package com.torvabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {


	/**
	 * Display names of every item the loot box can award. The loot table and the spinner listener
	 * both compare against these exact strings, so editing one changes what matches, down to the
	 * leading space in B92.
	 */
	public static String VSS="VSS Vintorez";
	public static String M16="M16";
	public static String G36="G36";
	public static String HONEY="Honey Badger";
	public static String M107="M107";
	public static String MILITARY="Military Backpack";
	public static String C1911="Colt 1911";
	public static String B92=" Beretta 92";
	public static String B93R="Beretta 93R";
	public static String Anaconda="Colt Anaconda";
	public static String Desert="Desert Eagle";
	public static String FN="Five Sven";
	public static String Jericho="Jericho 9mm";
	public static String STI="Eagle Elite";
	public static String SigP226="Sig SauerP226";
	public static String Crossbow="Compoud Crossbow";
	public static String AA12="AA-12";
	public static String Barrel="Double Barrel";
	public static String Mosseberg="Mosseberg 590";
	public static String Saiga="Saiga";
	public static String AK74M="Ak-74M";
	public static String AKM="AKM";
	public static String AKS="AKS-74U";
	public static String Scar="FN ScarCQC";
	public static String NightStalker="FN ScarNightStalker";
	public static String Tar="IMI Tar-21";
	public static String KrugerRifle="Kruger .22Rifle";
	public static String KrugerMini="Kruger Mini-14";
	public static String M4="M4";
	public static String M4Semi="M4 Semi";
	public static String Masada="Masada";
	public static String Sig556="SIG Sauer556";
	public static String Blaser="Blaser";
	public static String MasuerSp="Mauser Sp66";
	public static String MauserSrg="Mauser SrgDesert";
	public static String SVD="SVD";
	public static String Bizon="Bizon";
	public static String Evo="Evo-3";
	public static String P90="Fn P90";
	public static String P90S="Fn P90S";
	public static String MP5="MP5/10";
	public static String Mp7="Mp7";
	public static String Versek="Versek sr-2";
	public static String M249="FN M249";
	public static String PKM="PKM";
	public static String RAH="RA H23";
	public static String AWM="Aw Magnum";
	public static String METAL="Metal Scraps";

	/**
	 * JSON key that BufferSend.onPostExecute reads from the server reply.
	 */
	private static String KEY_SUCCESS = "success";
	/**
	 * Random identifier created once per onCreate by generateUuid and sent with every loot report.
	 */
	String uuid;
	String ADRESA;
	EditText Value;
	private AdView adView;
	JSONObject jObj = null;

	private Button buttondelete;
	/**
	 * Row returned by db.selectTime; its "time" entry holds the epoch second of the last box
	 * opening, as a decimal string.
	 */
	public HashMap<String, String> selectTime;
	
	/**
	 * Row for the weapon chosen for deletion; its "id" entry is what db.delete_weapon receives.
	 */
	private HashMap<String, String> selectWeapon;

	private Button inventory;

	private String selectTime_read;

	private Button openitembox;

	Spinner spinner;
	Button btnDismiss;
	LayoutInflater factory;
	DatabaseHandler db;
	private Button popup;
	private ProgressDialog progressDialog;

	View view;

	/**
	 * Item number of the current roll. whowon sends it to the server as winid and stores it with
	 * db.addWeapon. Several items set the same value; for example 8 is assigned for Colt 1911,
	 * Beretta 92 and Colt Anaconda.
	 */
	int id;
	private String selectedWeapon;
	/**
	 * Spinner position of the inventory entry selected last. The delete button passes this
	 * position, not the label, to db.selectWeapon.
	 */
	int positionWeapon;
	private ImageView imageselect;
	private TextView textweapon;
	/**
	 * Text of the selected spinner entry. The delete toast reuses it, or replaces it with the
	 * nothing-to-delete message.
	 */
	String label;
	Typeface tf;
	TextView timerTextView;
	TextView timerTextView2;
	/**
	 * Name of the item rolled by the loot box, set before whowon builds its dialog and reused by
	 * both dialog buttons.
	 */
	String itemwon;
	private String android_id;
	/**
	 * Read only once in onCreate; while it is false, timerRunnable never plays its dawn or dusk
	 * sound.
	 */
	private boolean isScreenOn;
	Button button_Map;
	Button button_Servertime;
	Button button_Box;
	Button button_Battle;
	Button button_Back;
	MediaPlayer mpmorning;
	MediaPlayer mpnight;
	MediaPlayer mpsuccess;
	MediaPlayer mpclick;
	/**
	 * These two flags make the dawn and dusk sounds play once per game morning or night. Playing
	 * one sound clears its own flag and sets the other, so the two sounds alternate.
	 */
	boolean playsoundmor = true;
	boolean playsoundnight = true;

	AdView mAdView;
	String winid;
	private long weaponid;
	

	private NotificationManager mNM;

	/**
	 * Current epoch second, kept fresh by serverTimeRunnable. It stays 0 until that runnable first
	 * runs after onResume, and the cooldown check and the stored opening time both use it.
	 */
	int when_seconds;
	private Button buttonEXIT;
	RelativeLayout rl;

	/**
	 * Finds the views, posts the persistent notification, loads the ad, font and sound players,
	 * and wires every button. Nothing ticks until onResume posts the two runnables.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		rl = (RelativeLayout) findViewById(R.id.relative);


		factory = LayoutInflater.from(this);
		imageselect=(ImageView) findViewById(R.id.imageselect2);
		textweapon=(TextView) findViewById(R.id.textweapons2);

		// Device identifier sent with each loot report alongside uuid.
		android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		//=================Notification=Manager===========================
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Display a notification about us starting.  We put an icon in the status bar.
		showNotification("");

		// Access items
		db = new DatabaseHandler(this);


		// uuid must be set before any BufferSend runs, because doInBackground reads the field
		// directly.
		generateUuid();

				// Look up the AdView as a resource and load a request.
				mAdView = (AdView) this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);





		// Screen state is sampled only here, so later screen changes do not affect whether the
		// clock sounds play.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		isScreenOn = pm.isScreenOn();

		timerTextView = (TextView) this.findViewById(R.id.textView);
		openitembox = (Button) this.findViewById(R.id.test);
		inventory = (Button) this.findViewById(R.id.btnINV);
		button_Servertime = (Button) this.findViewById(R.id.button_servertime);
		button_Map = (Button) this.findViewById(R.id.button_map);
		button_Box = (Button) this.findViewById(R.id.button_box);
		button_Back = (Button) this.findViewById(R.id.button_back);
		button_Battle = (Button) this.findViewById(R.id.button_battle);


		String fontPath = "fonts/Face Your Fears.ttf";


		timerTextView2 = (TextView) this.findViewById(R.id.textView2);



		// The custom font is loaded from assets once; tf is then applied to the clock, box,
		// inventory, popup buttons and win toasts.
		tf = Typeface.createFromAsset(getAssets(), fontPath);


		// Players for the dawn, dusk and win sounds, each tied to a fixed raw resource.
		// MediaPlayer.create returns them already prepared, so later code can call start directly.
		mpmorning = MediaPlayer.create(getBaseContext(), R.raw.morning_rooster);

		mpnight = MediaPlayer.create(getBaseContext(), R.raw.wolf);

		mpsuccess = MediaPlayer.create(getBaseContext(), R.raw.win);

		// A single player reused for every button click sound. Each click resets it and loads a
		// different asset into it.
		mpclick = new MediaPlayer();





		timerTextView2.setTypeface(tf);
		openitembox.setTypeface(tf);



		// Switches to the game clock view. timerRunnable plays the morning and night sounds only
		// while timerTextView2 is visible.
		button_Servertime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A click during a playing sound stops that sound first, so the reset below starts
				// from a stopped player.
				if(mpclick.isPlaying()){

					mpclick.stop();
				}

				if(!playsoundmor && !playsoundnight){

				try {
					// reset returns the player to its idle state, which setDataSource needs on a
					// player that was used before. The descriptor can be closed as soon as
					// setDataSource returns.
					mpclick.reset();
					AssetFileDescriptor afd;
					afd = getAssets().openFd("zombie_groan.mp3");
					mpclick.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					// prepare loads the sound synchronously on the UI thread. A failure at any
					// step falls into the catch blocks, which print the stack trace and leave that
					// click silent.
					mpclick.prepare();
					mpclick.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			 
				// Shows the clock and the back button and hides every menu button.
				button_Box.setVisibility(View.GONE);
				timerTextView2.setVisibility(View.VISIBLE);
				button_Battle.setVisibility(View.GONE);
				button_Servertime.setVisibility(View.GONE);
				button_Map.setVisibility(View.GONE);
				button_Back.setVisibility(View.VISIBLE);

				}

		});

		// Switches to the loot view: it hides the menu and the game clock, and shows the box
		// button, the inventory button and the back button.
		button_Box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mpclick.isPlaying()){

					mpclick.stop();
				}


				try {
					mpclick.reset();
					AssetFileDescriptor afd;
					afd = getAssets().openFd("zombie_groan.mp3");
					mpclick.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mpclick.prepare();
					mpclick.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				timerTextView2.setVisibility(View.GONE);
				button_Battle.setVisibility(View.GONE);
				button_Servertime.setVisibility(View.GONE);
				button_Map.setVisibility(View.GONE);
				button_Box.setVisibility(View.GONE);
				button_Back.setVisibility(View.VISIBLE);
				button_Battle.setVisibility(View.GONE);
				openitembox.setVisibility(View.VISIBLE);
				inventory.setVisibility(View.VISIBLE);

			}
		});

		// Restores the main menu. This is the only path that hides openitembox and inventory again
		// after the box view is shown.
		button_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {


				if(mpclick.isPlaying()){

					mpclick.stop();
				}

				try {
					mpclick.reset();
					AssetFileDescriptor afd;
					afd = getAssets().openFd("two_tone_nav.mp3");
					mpclick.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mpclick.prepare();
					mpclick.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}




				timerTextView2.setVisibility(View.GONE);
				button_Battle.setVisibility(View.VISIBLE);
				button_Servertime.setVisibility(View.VISIBLE);
				button_Map.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the back button's space in the layout.
				button_Back.setVisibility(View.INVISIBLE);
				button_Box.setVisibility(View.VISIBLE);
				openitembox.setVisibility(View.GONE);
				inventory.setVisibility(View.GONE);
				
			}
		});

		// This button only plays the click sound; it changes no views.
		button_Battle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mpclick.isPlaying()){

					mpclick.stop();
				}


				try {
					mpclick.reset();
					AssetFileDescriptor afd;
					afd = getAssets().openFd("zombie_groan.mp3");
					mpclick.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mpclick.prepare();
					mpclick.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});

		button_Map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mpclick.isPlaying()){

					mpclick.stop();
				}


				try {
					mpclick.reset();
					AssetFileDescriptor afd;
					afd = getAssets().openFd("zombie_groan.mp3");
					mpclick.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mpclick.prepare();
					mpclick.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				
				//Switch to class
				Intent setmap = new Intent(MainActivity.this, SwitchImageExampleActivity.class);
				// Opens SwitchImageExampleActivity on top of this one. This activity's onPause
				// then stops both runnables until it resumes.
				startActivity(setmap);
				
			}
		});

		inventory.setTypeface(tf);


		// Builds a new popup on every click, so its listeners and spinner data are set up again
		// each time it opens, including the reopen that follows a delete.
		inventory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Hidden while the popup is up; only the dismiss button shows it again.
				openitembox.setVisibility(View.INVISIBLE);

				LayoutInflater layoutInflater 
						= (LayoutInflater)getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE); 
				View popupView = layoutInflater.inflate(R.layout.popup, null);  
				final PopupWindow popupWindow = new PopupWindow(
						popupView, 
						LayoutParams.WRAP_CONTENT,  
						LayoutParams.WRAP_CONTENT);  

				// With outside touches off, the popup closes only through btnDismiss or the delete
				// flow.
				popupWindow.setOutsideTouchable(false);
				btnDismiss = (Button)popupView.findViewById(R.id.dismiss);
				btnDismiss.setTypeface(tf);

				buttondelete = (Button)popupView.findViewById(R.id.buttonDELETE);
				buttondelete.setTypeface(tf);
				spinner = (Spinner)popupView.findViewById(R.id.popupspinner);
				// Rebinds the shared fields to the popup's views, replacing the ones found in
				// onCreate. From here on, code that uses imageselect or textweapon reaches the
				// popup copies.
				imageselect=(ImageView) popupView.findViewById(R.id.imageselect2);
				textweapon=(TextView) popupView.findViewById(R.id.textweapons2);



				// Maps the selected label to a picture and a caption by comparing it against the
				// name constants one by one. A label that matches none leaves the previous picture
				// and text in place.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// On selecting a spinner item
						label = parent.getItemAtPosition(pos).toString();
						positionWeapon = pos;


						if(label.equals(G36)){
							imageselect.setBackgroundResource(R.drawable.g36);
							textweapon.setText(G36);
						}

						if(label.equals(M16)){
							imageselect.setBackgroundResource(R.drawable.m16);
							textweapon.setText(M16);
						}

						if(label.equals(VSS)){
							textweapon.setText(VSS);
							imageselect.setBackgroundResource(R.drawable.vss);
						}

						if(label.equals(HONEY)){
							textweapon.setText(HONEY);
							imageselect.setBackgroundResource(R.drawable.honeybadger);
						}

						if(label.equals(M107)){
							textweapon.setText(M107);
							imageselect.setBackgroundResource(R.drawable.m107);
						}

						if(label.equals(MILITARY)){
							textweapon.setText(MILITARY);
							imageselect.setBackgroundResource(R.drawable.backpack);
						}

						if(label.equals(AK74M)){
							textweapon.setText(AK74M);
							imageselect.setBackgroundResource(R.drawable.ak74);
						}

						if(label.equals(C1911)){
							textweapon.setText(C1911);
							imageselect.setBackgroundResource(R.drawable.c1911);
						}

						if(label.equals(B92)){
							textweapon.setText(B92);
							imageselect.setBackgroundResource(R.drawable.b92);
						}

						if(label.equals(B93R)){
							textweapon.setText(B93R);
							imageselect.setBackgroundResource(R.drawable.b93r);
						}

						if(label.equals(Anaconda)){
							textweapon.setText(Anaconda);
							imageselect.setBackgroundResource(R.drawable.anaconda);
						}

						if(label.equals(Desert)){
							textweapon.setText(Desert);
							imageselect.setBackgroundResource(R.drawable.desert);
						}

						if(label.equals(FN)){
							textweapon.setText(FN);
							imageselect.setBackgroundResource(R.drawable.fiveseven);
						}

						if(label.equals(Jericho)){
							textweapon.setText(Jericho);
							imageselect.setBackgroundResource(R.drawable.jericho);
						}
						
						// Eagle Elite and Sig SauerP226 both reuse the jericho drawable.
						if(label.equals(STI)){
							textweapon.setText(STI);
							imageselect.setBackgroundResource(R.drawable.jericho);
						}

						if(label.equals(SigP226)){
							textweapon.setText(SigP226);
							imageselect.setBackgroundResource(R.drawable.jericho);
						}

						if(label.equals(Crossbow)){
							textweapon.setText(Crossbow);
							imageselect.setBackgroundResource(R.drawable.crossbow);
						}

						if(label.equals(AA12)){
							textweapon.setText(AA12);
							imageselect.setBackgroundResource(R.drawable.aa12);
						}

						if(label.equals(Barrel)){
							textweapon.setText(Barrel);
							imageselect.setBackgroundResource(R.drawable.doublebarrel);
						}

						if(label.equals(Mosseberg)){
							textweapon.setText(Mosseberg);
							imageselect.setBackgroundResource(R.drawable.mossberg);
						}

						if(label.equals(Saiga)){
							textweapon.setText(Saiga);
							imageselect.setBackgroundResource(R.drawable.saiga);
						}

						if(label.equals(AKM)){
							textweapon.setText(AKM);
							imageselect.setBackgroundResource(R.drawable.akm);
						}

						if(label.equals(AKS)){
							textweapon.setText(AKS);
							imageselect.setBackgroundResource(R.drawable.aks);
						}

						if(label.equals(Scar)){
							textweapon.setText(Scar);
							imageselect.setBackgroundResource(R.drawable.fnscar);
						}

						if(label.equals(NightStalker)){
							textweapon.setText(NightStalker);
							imageselect.setBackgroundResource(R.drawable.fnscarnight);
						}

						if(label.equals(Tar)){
							textweapon.setText(Tar);
							imageselect.setBackgroundResource(R.drawable.imtar);
						}

						if(label.equals(KrugerRifle)){
							textweapon.setText(KrugerRifle);
							imageselect.setBackgroundResource(R.drawable.kruger);
						}

						if(label.equals(KrugerMini)){
							textweapon.setText(KrugerMini);
							imageselect.setBackgroundResource(R.drawable.krugermini);
						}

						if(label.equals(M4)){
							textweapon.setText(M4);
							imageselect.setBackgroundResource(R.drawable.m4);
						}

						if(label.equals(M4Semi)){
							textweapon.setText(M4Semi);
							imageselect.setBackgroundResource(R.drawable.m4semi);
						}

						if(label.equals(Masada)){
							textweapon.setText(Masada);
							imageselect.setBackgroundResource(R.drawable.msada);
						}

						if(label.equals(Sig556)){
							textweapon.setText(Sig556);
							imageselect.setBackgroundResource(R.drawable.sig556);
						}

						if(label.equals(Blaser)){
							textweapon.setText(Blaser);
							imageselect.setBackgroundResource(R.drawable.blaser);
						}

						if(label.equals(MauserSrg)){
							textweapon.setText(MauserSrg);
							imageselect.setBackgroundResource(R.drawable.mauser);
						}

						if(label.equals(MasuerSp)){
							textweapon.setText(MasuerSp);
							imageselect.setBackgroundResource(R.drawable.mauser);
						}

						if(label.equals(SVD)){
							textweapon.setText(SVD);
							imageselect.setBackgroundResource(R.drawable.svd);
						}

						if(label.equals(Bizon)){
							textweapon.setText(Bizon);
							imageselect.setBackgroundResource(R.drawable.bizon);
						}

						if(label.equals(Evo)){
							textweapon.setText(Evo);
							imageselect.setBackgroundResource(R.drawable.czevo);
						}

						if(label.equals(P90)){
							textweapon.setText(P90);
							imageselect.setBackgroundResource(R.drawable.p90);
						}

						if(label.equals(P90S)){
							textweapon.setText(P90S);
							imageselect.setBackgroundResource(R.drawable.p90s);
						}

						if(label.equals(MP5)){
							textweapon.setText(MP5);
							imageselect.setBackgroundResource(R.drawable.mp5);
						}

						if(label.equals(Mp7)){
							textweapon.setText(Mp7);
							imageselect.setBackgroundResource(R.drawable.mp7);
						}

						if(label.equals(Versek)){
							textweapon.setText(Versek);
							imageselect.setBackgroundResource(R.drawable.veresk);
						}

						if(label.equals(M249)){
							textweapon.setText(M249);
							imageselect.setBackgroundResource(R.drawable.m249);
						}

						if(label.equals(AK74M)){
							textweapon.setText(AK74M);
							imageselect.setBackgroundResource(R.drawable.ak74);
						}

						if(label.equals(PKM)){
							textweapon.setText(PKM);
							imageselect.setBackgroundResource(R.drawable.pkm);
						}

						if(label.equals(RAH)){
							textweapon.setText(RAH);
							imageselect.setBackgroundResource(R.drawable.rha);
						}

						if(label.equals(AWM)){
							textweapon.setText(AWM);
							imageselect.setBackgroundResource(R.drawable.awm);
						}
						
						if(label.equals(METAL)){
							textweapon.setText(METAL);
							imageselect.setBackgroundResource(R.drawable.metalscrap);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// Loading spinner data from database
				loadSpinnerData();


				// Closing the popup brings back the box button that was hidden when the inventory
				// opened.
				btnDismiss.setOnClickListener(new Button.OnClickListener(){

					public void onClick(View v) {
						popupWindow.dismiss();
						openitembox.setVisibility(View.VISIBLE);

					}});

				// The delete runs on the UI thread 1.5 seconds later, behind a progress dialog
				// that cannot be cancelled. It then dismisses both windows and calls
				// inventory.performClick, so a new popup shows the updated list.
				buttondelete.setOnClickListener(new Button.OnClickListener(){

					public void onClick(View v) {

						final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
						progressDialog.setMessage(getString(R.string.deleting)); // Setting Message
						progressDialog.setCancelable(false); // Progress Dialog Cancelable
						progressDialog.show(); // Display Progress Dialog
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {


								// Looks up the row by spinner position. A missing "id" entry
								// leaves selectedWeapon null, which selects the nothing-to-delete
								// toast below.
								selectWeapon = db.selectWeapon(positionWeapon);

								 selectedWeapon = selectWeapon.get("id");
								db.delete_weapon(selectedWeapon);
								

								if (selectedWeapon == null) {
									label = getString(R.string.nothingtodelete);

									Toast.makeText(getApplicationContext(), label,
											Toast.LENGTH_SHORT).show();
								}else{

									// label still holds the text of the selected spinner entry, so
									// the toast names the item that was deleted.
									Toast.makeText(getApplicationContext(), label + " " + getString(R.string.deleted),
											Toast.LENGTH_SHORT).show();
								}

								// then dismiss the popup and the progress dialog
								popupWindow.dismiss();
								progressDialog.dismiss();


								// Reopens the inventory as a new popup so the spinner is reloaded
								// from the database.
								inventory.performClick();
							}
						}, 1500);
					}});


				// textweapon only supplies the window to attach to. Gravity.CENTER with zero
				// offsets centres the popup on the screen.
				popupWindow.showAtLocation(textweapon, Gravity.CENTER, 0, 0);

			}
		});

		// Hourly loot box. If fewer than 3600 seconds have passed since the stored opening time,
		// it shows a countdown toast. Otherwise it rolls an item and hands it to whowon.
		openitembox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				final int MIN = 1;
				final int MAX = 3960;
				Random rand = new Random();

				// Uniform roll from 1 to 3960 inclusive: nextInt(3960) gives 0..3959, and adding
				// MIN shifts that to 1..3960.
				int itembox = rand.nextInt((MAX - MIN) + 1) + MIN;

				//Check Time

				 selectTime = db.selectTime();
				selectTime_read = selectTime.get("time");
				// The stored time must parse as a decimal integer. For example, a stored 1000
				// gives a reopening second of 4600.
				int future_seconds = 3600  + Integer.parseInt(selectTime_read);

				  //Check if last box was opened max every 1 hour



				if (when_seconds < future_seconds) {

					// Example: a stored time of 1000 and a when_seconds of 2000 give 4600 - 2000 =
					// 2600 seconds left, which is shown as 00:43:20.
					int timeToLeft = (future_seconds - when_seconds);


					// Treats the remaining seconds as milliseconds since the epoch and formats
					// them in UTC, so HH:mm:ss reads as a plain duration with no local time
					// offset.
					Date date = new Date(timeToLeft * 1000);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					String formattedDate = sdf.format(date);

					System.out.println(formattedDate);


					Toast.makeText(getApplicationContext(), getString(R.string.nextitembox) + " " + formattedDate,
							Toast.LENGTH_SHORT).show();
				} else {

					// Loot table. Each inclusive range of the roll maps to one item, and the
					// ranges meet end to end from 0 to 3960, so exactly one block runs and view,
					// id and itemwon are always set. An item's chance is its range width over
					// 3960. For example, VSS gets 1..15 because the roll is never 0, about 0.38%,
					// while Metal Scraps gets 1000 values, about 25%.
					if (itembox >= 0 && itembox <= 15) {
						view = factory.inflate(R.layout.vss, null);
						id=1;
						itemwon=VSS;
					}

					if (itembox >= 16 && itembox <= 100) {
						view = factory.inflate(R.layout.m16, null);
						id=2;
						itemwon=M16;
					}

					if (itembox >= 101 && itembox <= 150) {
						view = factory.inflate(R.layout.g36, null);
						id=3;
						itemwon=G36;
					}

					if (itembox >= 151 && itembox <= 200) {
						view = factory.inflate(R.layout.honeybadger, null);
						id=4;
						itemwon=HONEY;
					}

					if (itembox >= 201 && itembox <= 211) {
						view = factory.inflate(R.layout.m107, null);
						id=5;
						itemwon=M107;
					}

					if (itembox >= 212 && itembox <= 220) {
						view = factory.inflate(R.layout.military, null);
						id=6;
						itemwon=MILITARY;
					}

					if (itembox >= 221 && itembox <= 300) {
						view = factory.inflate(R.layout.ak74, null);
						id=7;
						itemwon=AK74M;
					}

					if (itembox >= 301 && itembox <= 400) {
						view = factory.inflate(R.layout.c1911, null);
						id=8;
						itemwon=C1911;
					}

					if (itembox >= 401 && itembox <= 450) {
						view = factory.inflate(R.layout.b92, null);
						id=8;
						itemwon=B92;
					}

					if (itembox >= 451 && itembox <= 500) {
						view = factory.inflate(R.layout.b93r, null);
						id=7;
						itemwon=B93R;
					}

					if (itembox >= 501 && itembox <= 600) {
						view = factory.inflate(R.layout.anaconda, null);
						id=8;
						itemwon=Anaconda;
					}

					if (itembox >= 601 && itembox <= 650) {
						view = factory.inflate(R.layout.desert, null);
						id=9;
						itemwon=Desert;
					}

					if (itembox >= 651 && itembox <= 700) {
						view = factory.inflate(R.layout.fn, null);
						id=10;
						itemwon=FN;
					}

					if (itembox >= 701 && itembox <= 750) {
						view = factory.inflate(R.layout.jericho, null);
						id=11;
						itemwon=Jericho;
					}

					if (itembox >= 751 && itembox <= 800) {
						view = factory.inflate(R.layout.jericho, null);
						id=12;
						itemwon=STI;
					}

					if (itembox >= 801 && itembox <= 850) {
						view = factory.inflate(R.layout.sigp226, null);
						id=12;
						itemwon=SigP226;
					}

					if (itembox >= 851 && itembox <= 900) {
						view = factory.inflate(R.layout.crossbow, null);
						id=13;
						itemwon=Crossbow;
					}

					if (itembox >= 901 && itembox <= 951) {
						view = factory.inflate(R.layout.aa12, null);
						id=14;
						itemwon=AA12;
					}

					if (itembox >= 952 && itembox <= 1000) {
						view = factory.inflate(R.layout.barrel, null);
						id=15;
						itemwon=Barrel;
					}

					if (itembox >= 1001 && itembox <= 1100) {
						view = factory.inflate(R.layout.mosseberg, null);
						id=16;
						itemwon=Mosseberg;
					}

					if (itembox >= 1101 && itembox <= 1200) {
						view = factory.inflate(R.layout.saiga, null);
						id=17;
						itemwon=Saiga;
					}

					if (itembox >= 1201 && itembox <= 1280) {
						view = factory.inflate(R.layout.akm, null);
						id=18;
						itemwon=AKM;
					}

					if (itembox >= 1281 && itembox <= 1350) {
						view = factory.inflate(R.layout.aks, null);
						id=19;
						itemwon=AKS;
					}

					if (itembox >= 1351 && itembox <= 1500) {
						view = factory.inflate(R.layout.scar, null);
						id=20;
						itemwon=Scar;
					}

					if (itembox >= 1501 && itembox <= 1540) {
						view = factory.inflate(R.layout.nightscar, null);
						id=21;
						itemwon=NightStalker;
					}

					if (itembox >= 1541 && itembox <= 1570) {
						view = factory.inflate(R.layout.imtar, null);
						id=22;
						itemwon=Tar;
					}

					if (itembox >= 1571 && itembox <= 1650) {
						view = factory.inflate(R.layout.kruger, null);
						id=23;
						itemwon=KrugerRifle;
					}

					if (itembox >= 1651 && itembox <= 1700) {
						view = factory.inflate(R.layout.krugermini, null);
						id=24;
						itemwon=KrugerMini;
					}

					if (itembox >= 1701 && itembox <= 1800) {
						view = factory.inflate(R.layout.m4semi, null);
						id=25;
						itemwon=M4Semi;
					}

					if (itembox >= 1801 && itembox <= 1900) {
						view = factory.inflate(R.layout.m4, null);
						id=26;
						itemwon=M4;
					}

					if (itembox >= 1901 && itembox <= 2000) {
						view = factory.inflate(R.layout.masada, null);
						id=27;
						itemwon=Masada;
					}						

					if (itembox >= 2001 && itembox <= 2050) {
						view = factory.inflate(R.layout.sig556, null);
						id=28;
						itemwon=Sig556;
					}

					if (itembox >= 2051 && itembox <= 2070) {
						view = factory.inflate(R.layout.blaser, null);
						id=29;
						itemwon=Blaser;
					}

					if (itembox >= 2071 && itembox <= 2100) {
						view = factory.inflate(R.layout.mauser, null);
						id=30;
						itemwon=MasuerSp;
					}

					if (itembox >= 2101 && itembox <= 2130) {
						view = factory.inflate(R.layout.mauserdesert, null);
						id=31;
						itemwon=MauserSrg;
					}

					if (itembox >= 2131 && itembox <= 2160) {
						view = factory.inflate(R.layout.svd, null);
						id=32;
						itemwon=SVD;
					}

					if (itembox >= 2161 && itembox <= 2250) {
						view = factory.inflate(R.layout.bizton, null);
						id=33;
						itemwon=Bizon;
					}

					if (itembox >= 2251 && itembox <= 2300) {
						view = factory.inflate(R.layout.evo, null);
						id=34;
						itemwon=Evo;
					}

					if (itembox >= 2301 && itembox <= 2400) {
						view = factory.inflate(R.layout.p90, null);
						id=35;
						itemwon=P90;
					}

					if (itembox >= 2401 && itembox <= 2500) {
						view = factory.inflate(R.layout.p90s, null);
						id=36;
						itemwon=P90S;
					}

					if (itembox >= 2501 && itembox <= 2600) {
						view = factory.inflate(R.layout.mp5, null);
						id=37;
						itemwon=MP5;
					}

					if (itembox >= 2601 && itembox <= 2700) {
						view = factory.inflate(R.layout.mp7, null);
						id=38;
						itemwon=Mp7;
					}

					if (itembox >= 2701 && itembox <= 2800) {
						view = factory.inflate(R.layout.versek, null);
						id=39;
						itemwon=Versek;
					}

					if (itembox >= 2801 && itembox <= 2850) {
						view = factory.inflate(R.layout.m249, null);
						id=39;
						itemwon=M249;
					}

					if (itembox >= 2851 && itembox <= 2900) {
						view = factory.inflate(R.layout.pkm, null);
						id=40;
						itemwon=PKM;
					}

					if (itembox >= 2901 && itembox <= 2950) {
						view = factory.inflate(R.layout.rah, null);
						id=41;
						itemwon=RAH;
					}

					// The rarest entry: ten values, 10/3960, about 0.25%.
					if (itembox >= 2951 && itembox <= 2960) {
						view = factory.inflate(R.layout.awm, null);
						id=42;
						itemwon=AWM;
					}

					if (itembox >= 2961 && itembox <= 3960) {
						view = factory.inflate(R.layout.metalscraps, null);
						id=43;
						itemwon=METAL;
					}


					// whowon reads view, id and itemwon, so they must be assigned before this
					// call.
					whowon();
					mpsuccess.start();

				}

			}
		});

	}

	/**
	 * Shows the won item in a dialog that cannot be cancelled. Before the player chooses anything,
	 * it reports the item id to the server and stores when_seconds as the last opening time, so
	 * the hour-long wait starts whether the item is kept or thrown away. Only the keep button
	 * writes the item to the inventory, through db.addWeapon. Both buttons show a large centred
	 * toast, green for keep and red for throw away.
	 */
	public void whowon() {


		AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so it closes only through one of its two buttons.
		alertadd.setCancelable(false);



		alertadd.setMessage(getString(R.string.win) + " " + itemwon);

		alertadd.setView(view);
		//SEND IF SUCCESS WON
		winid = String.valueOf(id);
		// The report runs in the background, and the dialog is shown without waiting for the
		// server reply.
		new BufferSend().execute();

		//Update when date
		db.updateOpened(when_seconds);

		//If button save weapon in inventory clicked
		alertadd.setPositiveButton(getString(R.string.stashtomyinventory), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {
				db.addWeapon(id, itemwon);

				Toast toast = Toast.makeText(getApplicationContext(),
						itemwon + " " + getString(R.string.stored),
						Toast.LENGTH_SHORT);
				// Restyles the default toast by finding its message TextView, which relies on the
				// view that Toast.makeText provides.
				View view = toast.getView();

				TextView text = (TextView) view.findViewById(android.R.id.message);
				text.setTextColor(Color.GREEN);
				text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				text.setTypeface(tf);
				// The toast sits near the top of the screen, 100 px down, with large text over a
				// transparent background.
				toast.setGravity(Gravity.TOP, 0, 100);
				text.setTextSize(30);
				view.setBackgroundColor(Color.TRANSPARENT);
				toast.show();
			}
		});

		//If button throw weapon away clicked
		alertadd.setNegativeButton(getString(R.string.throwaway), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {

				Toast toast = Toast.makeText(getApplicationContext(),
						itemwon + " " + getString(R.string.thrownaway),
						Toast.LENGTH_SHORT);
				View view = toast.getView();

				TextView text = (TextView) view.findViewById(android.R.id.message);
				text.setTextColor(Color.RED);
				text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				text.setTypeface(tf);
				toast.setGravity(Gravity.TOP, 0, 100);
				text.setTextSize(30);
				view.setBackgroundColor(Color.TRANSPARENT);
				toast.show();


			}
		});

		alertadd.show();
	}


	/**
	 * Releases all four players and the ad, removes both runnables and cancels the ongoing
	 * notification by the same app_name id it was posted with.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		mpmorning.release();
		mpnight.release();
		mpsuccess.release();
		mpclick.release();
		mAdView.destroy();
		timerHandler.removeCallbacks(timerRunnable);
		serverTimeHandler.removeCallbacks(serverTimeRunnable);
		// Cancel the persistent notification.
		mNM.cancel(R.string.app_name);


	}
	/**
	 * Back asks for confirmation instead of closing. Only the exit button finishes the activity,
	 * and dismissing the dialog keeps the player in the game.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitapp))
				.setCancelable(true)
				.setNegativeButton(getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.this.finish();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}



	/**
	 * Posting with zero delay starts each runnable's loop, which then reposts itself every 500 ms.
	 */
	protected void onResume() {
		super.onResume();



		serverTimeHandler.postDelayed(serverTimeRunnable, 0);
		timerHandler.postDelayed(timerRunnable, 0);
		mAdView.resume();




	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops both loops. when_seconds keeps its last value until onResume starts them again.
		timerHandler.removeCallbacks(timerRunnable);
		serverTimeHandler.removeCallbacks(serverTimeRunnable);
		mAdView.pause();

	}

	/**
	 * Fills the popup spinner from db.getAllLabels, using a new DatabaseHandler. It must run after
	 * spinner is bound to the popup's view, as the inventory click does.
	 */
	private void loadSpinnerData() {
		// database handler
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());

		// Spinner Drop down elements
		List<String> lables = db.getAllLabels();

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);
	}

	// Start::Server Time
		Handler serverTimeHandler = new Handler();
		/**
		 * Keeps when_seconds at the device's current epoch second and reposts itself every 500 ms.
		 * Both the cooldown check and the stored opening time use this value.
		 */
		Runnable serverTimeRunnable = new Runnable() {

			@Override
			public void run() {


					when_seconds = (int) (System.currentTimeMillis() / 1000);





				serverTimeHandler.postDelayed(this, 500);
		}

	};




	// Start::Player Time
	Handler timerHandler = new Handler();
	/**
	 * Every 500 ms, redraws the real clock and the game clock and triggers the dawn and dusk
	 * sounds.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {

			// current wall-clock time plus two seconds, in milliseconds
			long millis = System.currentTimeMillis() + 2000;

			// Both clocks come from epoch time with no time zone applied, so the real clock shows
			// UTC running two seconds ahead. For example, 3,601,000 ms plus 2000 gives 3603 s,
			// shown as 01:00:03.
			int seconds = (int) (millis / 1000);  //divided by 1000
			int minutes = seconds / 60;
			int hours = minutes / 60;
			
			//Virtual clock: one game minute every 5 real seconds, one game hour every 5 real minutes
			int seconds_real = (int) (millis / 1000);
			int seconds_virtual = (int) (millis / 83.3333333); 
		

			int minutes_real = seconds_real / 60;
			// A game minute passes every 5 real seconds and a game hour every 5 real minutes, so
			// one game day lasts 120 real minutes. For example, 3600 real seconds give 720 % 60 =
			// 0 game minutes and 60 / 5 = 12 game hours, shown as 12:00.
			int minutes_virtual = seconds_real / 5;


			int hours_virtual = minutes_real / 5;
		
		

			seconds = seconds % 60;
			minutes = minutes % 60;
			hours = hours % 24;
			
			seconds_virtual = seconds_virtual % 60;
			minutes_virtual = minutes_virtual % 60;
			hours_virtual = hours_virtual % 24;
		
			timerTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			timerTextView2.setText(String.format("%02d:%02d", hours_virtual, minutes_virtual));
			timerHandler.postDelayed(this, 500);



			
			// Plays the rooster once when the game hour falls in 5..11 while the clock view is
			// visible, then arms the night sound.
			if(hours_virtual >= 5 && hours_virtual <= 11 && playsoundmor && isScreenOn && timerTextView2.getVisibility() == View.VISIBLE){
				  mpmorning.start();
				  playsoundmor=false;
				  playsoundnight=true;
			  }
			
			// After the modulo, hours_virtual is 0..23, so this branch fires for game hours 21 to
			// 23.
			if(hours_virtual >= 21 && hours_virtual <= 24 && playsoundnight && isScreenOn && timerTextView2.getVisibility() == View.VISIBLE){
				  mpnight.start();
				  playsoundnight=false;
				  playsoundmor=true;
			  }
		}

	};


	/**
	 * Posts an ongoing status bar notification that the user cannot clear, whose text is the app
	 * name plus ownstatus. Tapping it opens MainActivity with CLEAR_TOP. onDestroy cancels it by
	 * the R.string.app_name id, and a repeat call replaces the same notification.
	 */
	private void showNotification(final String ownstatus) {

		// In this sample, we'll use the same text for the ticker and the expanded notification
		final CharSequence text = getText(R.string.app_name) + " " + ownstatus;

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ic_launcher, text,
				System.currentTimeMillis());

		//Set the notification to be constantly there.
		notification.flags |= Notification.FLAG_NO_CLEAR |Notification.FLAG_ONGOING_EVENT;

		//Set the intent and set the flags for this intent
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);



		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this,getText(R.string.app_name),text, contentIntent);



		// Send the notification.
		mNM.notify(R.string.app_name, notification);

	}

	/**
	 * Called once per onCreate, so a recreated activity reports under a new uuid.
	 */
	private void generateUuid() {

		//Generate a random UUID for this launch
		uuid = UUID.randomUUID().toString();
	}



	/**
	 * Posts the won item to the loot server on a background thread, then parses the reply on the
	 * UI thread. The request uses whatever values winid, uuid and android_id hold when
	 * doInBackground runs.
	 */
	class BufferSend extends AsyncTask<String, String, Void> {


		/**
		 * Response stream. It stays null if the request fails, and the read step below then fails
		 * into its catch.
		 */
		InputStream is = null;
		/**
		 * Reply text. It stays empty after any failure, which makes the JSON parse in
		 * onPostExecute throw and log.
		 */
		String result = "";

		protected void onPreExecute() {


		}

		@Override
		protected Void doInBackground(String... Strings) {

			// The server base comes from the loot.server system property, or the default shown
			// when the property is absent, and the path is appended to it.
			String url_select = System.getProperty("loot.server", "http://loot-server.example") + "/allz/loot-item-box";

			// Set up HTTP post

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url_select);



			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			// Form fields: the item id, this launch's uuid and the device id, sent URL-encoded.
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(winid)));
			nameValuePairs.add(new BasicNameValuePair("uuid", String.valueOf(uuid)));
			nameValuePairs.add(new BasicNameValuePair("android_id", String.valueOf(android_id)));


			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

				Log.e("Pass 1", "connection success ");
			} catch (Exception e) {
				Log.e("Fail 1", e.toString());
			}


			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Rebuilds the body line by line, adding a newline after each line.
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
			}

			return null;
		}

		protected void onPostExecute(Void v) {

			try {

				// JSONObject.getString throws JSONException when the key is missing, so a reply
				// without "success" lands in the catch rather than failing the null check.
				jObj = new JSONObject(result);


				if (jObj.getString(KEY_SUCCESS) != null) {
					String res = jObj.getString(KEY_SUCCESS);
					int res_int;						
					res_int = Integer.parseInt(res);
					

				}
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}
		}
	}

	}
