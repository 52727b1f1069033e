/*
 * Runs the main screen of a graffiti editor. It hosts the GraffitiBitmap drawing view and a bottom
 * bar fragment, and sends bar actions (new text, font, color, shadow, outline) to whatever the
 * view last reported as selected: a single element in graffitidrawelement, or a group in
 * bulkaction. A chain of dialogs moves the user from choosing a background, to entering text, to
 * choosing a font, after which one character element is added per letter. Every dialog it builds
 * with a dismiss listener is tracked in dialogstack, and any still open are dismissed on destroy.
 * Pressing back saves the graffiti as JSON into one of five preference slots, and interstitial ads
 * load on a timer, on share and on font choice while premiumad is false.
 */
package to.brarorex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import notification.privacy.com.privacynotification.Privacy;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements GraffitiBottomBar.GraffitiBarListener,
		AdapterView.OnItemClickListener, GraffitiBitmap.GraffitiBitmapListenerControl,GraffitiBitmap.GraffitiBitmapListenerDraw,GraffitiSelectFont.GraffitiSelectFontListener,GraffitiSelectColor.GraffitiSelectColorListener {
	public static String TAG ="Graffiti";
	/**
	 * Request codes that onActivityResult uses to tell the background file picker apart from the
	 * directory chooser opened by the save dialog.
	 */
	private static final int FILE_SELECT_BACKGROUND = 1;
	private static final int REQUEST_CUSTOM = 2;
	private static final int premiumreq = 5;
	/**
	 * Set in onCreate before anything else runs, so dialog dismiss listeners can reach the dialog
	 * stack through getInstance().
	 */
	public static MainActivity instance;
	private Menu menu;
	/**
	 * Dialogs that are currently shown; each one removes itself in its dismiss listener, and
	 * onDestroy dismisses whatever is left.
	 */
	private Vector<AlertDialog> dialogstack = new Vector<AlertDialog>();
	/**
	 * Non-null only while the background picker is up; onItemClick sets it to null on dismissal so
	 * onConfigurationChanged stops resizing it.
	 */
	private AlertDialog selectbackgrounddialog;
	private GraffitiBitmap graffitibitmap;
	/**
	 * Single selected element reported by the drawing view; the font, color, shadow and outline
	 * actions give it precedence over bulkaction.
	 */
	private GraffitiDraw graffitidrawelement;
	/**
	 * Pending callback for the directory chooser; onActivityResult calls it on result code 2 and
	 * clears it on any other code.
	 */
	private ResultListener resultlistener;
	private GraffitiBulk bulkaction;
	private boolean ask;
	private boolean premium;
	private boolean canload;
	private Timer timer;
	private boolean alreadyask;
	private AlertDialog dialogload;
	private AlertDialog dialogwait;
	private boolean premiumad;
	/**
	 * Stays true until the first text dialog is built; a file-picked background then passes it to
	 * selectfont, so only that first dialog shows an ad on cancel.
	 */
	private boolean fstart=true;
	private String premiumadstr="premiumad";
	private String premiumstr="premium";
	private GraffitiShadow graffitishadow;
	/**
	 * Tears down a closed shadow panel: removes the fragment, hides the side container it used,
	 * and clears the field so onClickShadow will build a new panel.
	 */
	private GraffitiShadow.GraffitiShadowListener graffitishadowlistener=new GraffitiShadow.GraffitiShadowListener(){
		@Override
		public void onGraffitiShadowHidden(GraffitiShadow graffitishadow) {
			FragmentManager fm = getSupportFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    ft.remove(graffitishadow);
		    ft.commit();
		    if(graffitishadow.getOrientation()==GraffitiShadow.LEFT){
		    	findViewById(R.id.fragmentleft).setVisibility(View.GONE);
		    }else{
		    	findViewById(R.id.fragmentright).setVisibility(View.GONE);
		    }
		    MainActivity.this.graffitishadow=null;
		}
		
	};
	private GraffitiOutline graffitioutline;
	/**
	 * Same teardown as the shadow listener, applied to the outline panel and its container.
	 */
	private GraffitiOutline.GraffitiOutlineListener graffitioutlinelistener=new GraffitiOutline.GraffitiOutlineListener(){
		@Override
		public void onGraffitiOutlineHidden(GraffitiOutline outline) {
			FragmentManager fm = getSupportFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    ft.remove(outline);
		    ft.commit();
		    if(outline.getOrientation()==GraffitiOutline.LEFT){
		    	findViewById(R.id.fragmentleft).setVisibility(View.GONE);
		    }else{
		    	findViewById(R.id.fragmentright).setVisibility(View.GONE);
		    }
		    graffitioutline=null;
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		
		// The bitmap view must be wired to this activity before the bottom bar is added, because
		// the bar's callbacks act on the bitmap and the selection state.
		setContentView(R.layout.activity_main);
		graffitibitmap = (GraffitiBitmap) findViewById(R.id.maindisplay);
		graffitibitmap.setGraffitiBitmapListenerControl(this);
		graffitibitmap.setGraffitiBitmapDrawListener(this);
		
		
		GraffitiBottomBar bar = new GraffitiBottomBar();
		bar.setGraffitiBarListener(this);
		
		FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.fragmentbottom, bar);
	    ft.commit();
	    
	    SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
	    // canload becomes true when any of slots 5 down to 1 is flagged as enabled; the slot
	    // contents are not read here.
	    for(int i=5;i>0;i--){
	    	if(preferences.getBoolean(String.format(Locale.US,"slot_%d_enabled",i), false)){
	    		canload=true;
	    		break;
	    	}
	    }
	    // Passed to every GraffitiSelectFont dialog; separate from premiumad, which alone decides
	    // whether ads load.
	    premium=true;
	    timer=new Timer();
	    // The first ad runs 5 minutes after start (1000*60*5 = 300000 ms), then every 20 minutes
	    // (1200000 ms) until onBackPressed or onDestroy cancels the timer.
	    timer.schedule(new minutesad(), 1000*60*5, 1000*60*20);
	    
	    AppBrain.addTestDevice("TEST_DEVICE_ID");
        AppBrain.init(this);
	    // Clears the canvas and then opens the background picker right away, so a session always
	    // starts with choosing a background.
	    graffitibitmap.reset();
	    startbackgroundselect(true);
	    
	    
	    
	    Privacy.init(this, R.string.app_name, 2);
	}
	public void onResume() {
		super.onResume();
		graffitibitmap.reDraw();
		graffitibitmap.invalidate();
	}

	/**
	 * Reapplies the background dialog width after rotation, because the value taken from the old
	 * screen width would be wrong for the new one.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (selectbackgrounddialog != null) {
			DisplayMetrics display = getResources().getDisplayMetrics();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(selectbackgrounddialog.getWindow().getAttributes());
			lp.width = display.widthPixels - 100;
			selectbackgrounddialog.getWindow().setAttributes(lp);
		}
		graffitibitmap.reDraw();
		graffitibitmap.invalidate();
	}

	/**
	 * The ad timer stops before any other step; the interstitial is requested before the save
	 * runs.
	 */
	public void onBackPressed() {
		if(timer!=null){
			timer.cancel();
		}
		if(!premiumad){
		    AppBrain.getAds().maybeShowInterstitial(this);
		}
	    int slot=-1;
		try{
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
	    // Every enabled slot is compared until the id matches. A match means the current graffiti
	    // overwrites its own save.
	    for(int i=5;i>0;i--){
	    	if(preferences.getBoolean(String.format(Locale.US,"slot_%d_enabled",i), false)){
	    		JSONObject obj=new JSONObject(preferences.getString(String.format(Locale.US,"slot_%d", i), ""));
	    		if(obj.getString("id").equals(graffitibitmap.getUuid())){
	    			slot=i;
	    			break;
	    		}
	    	}
	    }
	    // No slot holds this graffiti's id, so the highest-numbered free slot is taken (the scan
	    // runs 5 down to 1).
	    if(slot==-1){
	    	for(int i=5;i>0;i--){
		    	if(!preferences.getBoolean(String.format(Locale.US,"slot_%d_enabled",i), false)){
		    		slot=i;
		    		break;
		    	}
		    }
	    }
	    if(slot==-1){
	    	// all slots are used: shift the saves up by one and store the current one in slot 1
	    	slot=1;
	    	// Copying in descending order means each slot's string is read before the lower slot
	    	// is written over it, and slot 1 is then free for the current save.
	    	for(int i=5;i>0;i--){
	    		String savestr=preferences.getString(String.format(Locale.US,"slot_%d", i),"");
	    		preferences.edit().putString(String.format(Locale.US,"slot_%d", i+1),savestr).commit();
	    	}
	    }
	    
			preferences.edit().putBoolean(String.format(Locale.US,"slot_%d_enabled",slot),true).commit();
			preferences.edit().putString(String.format(Locale.US,"slot_%d", slot),graffitibitmap.toJson()).commit();
			
	    } catch (JSONException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		Privacy.destroy();
		if(timer!=null){
			timer.cancel();
		}
		for (AlertDialog dialog : dialogstack) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Writes an error line under the shared log tag, with a fixed prefix so it stands out.
	 */
	private void complain(String message) {
		Log.e(TAG, "**** Brarorex Error: " + message);
	}

	/**
	 * Simple informational dialog with an OK button; it is not added to dialogstack, so onDestroy
	 * will not dismiss it.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Returns the activity most recently created; it is static, so it keeps pointing at that
	 * instance after a newer one replaces it.
	 */
	public static MainActivity getInstance() {
		return instance;
	}

	public Vector<AlertDialog> getDialogStack() {
		return dialogstack;
	}

	/**
	 * True only when an active network exists and reports itself connected; a null active network
	 * counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public GraffitiBitmap getGraffitiBitmap() {
		return graffitibitmap;
	}
	/**
	 * Shows the background list in a horizontal strip; item clicks go to onItemClick on this
	 * activity. When cancelable is false, back cannot close the dialog, and outside touches never
	 * close it.
	 */
	private void startbackgroundselect(boolean cancelable){
		DisplayMetrics display = getResources().getDisplayMetrics();
		View v = getLayoutInflater().inflate(R.layout.backgroundselect, null);
		HorizontalListView horizontalview = (HorizontalListView) v
				.findViewById(R.id.layoutlistview);

		horizontalview.setAdapter(new BackgroundSelect(this));
		horizontalview.setOnItemClickListener(this);

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setTitle(R.string.selectbackground);
		dialogbuilder.setView(v);
		dialogbuilder.setCancelable(cancelable);
		selectbackgrounddialog = dialogbuilder.create();
		getDialogStack().add(selectbackgrounddialog);
		selectbackgrounddialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						MainActivity.getInstance().getDialogStack()
								.remove(arg0);
					}
				});
		selectbackgrounddialog.setCanceledOnTouchOutside(false);
		selectbackgrounddialog.show();
		// The width is set after show() because the dialog window only takes on its final layout
		// once shown; e.g. a 1080 px wide screen gives a 980 px dialog.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(selectbackgrounddialog.getWindow().getAttributes());
		lp.width = display.widthPixels - 100;
		selectbackgrounddialog.getWindow().setAttributes(lp);
	}

	/**
	 * The menu is kept so onChangeRotation and onChangeScale can swap icons later.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Base share intent; the share action adds the subject and the image stream to it.
	 */
	private Intent getDefaultShareIntent() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("image/png");
		return i;
	}

	/**
	 * Lays the text out centered on the canvas, shrinking the font size from 150 by one until the
	 * measured text fits the canvas width. For example, an 800 px canvas and 600 px of text give
	 * offsetx = 400 - 300 = 100.
	 */
	private void createNewText(String text,String fontpath) {
		Rect measure = ImageUtils.measureText(text, 150,
				Typeface.createFromAsset(getAssets(), fontpath));
		int offsetx = graffitibitmap.getWidth() / 2 - measure.width() / 2;
		// The baseline sits half the text height below the canvas center, so the text is
		// vertically centered; it uses the height measured at size 150.
		int offsety = (graffitibitmap.getHeight() / 2 + measure.height() / 2);
		int size=150;
		if (measure.width() > graffitibitmap.getWidth()) {
			do {
				size--;
				measure = ImageUtils.measureText(
						text,
						size,
						Typeface.createFromAsset(getResources().getAssets(), fontpath));
				offsetx = Math.round(graffitibitmap.getWidth() / 2 - measure.width() / 2);
			} while (measure.width() > graffitibitmap.getWidth());
		}

		
		// Each letter becomes its own movable character element, placed left to right by advancing
		// offsetx by that letter's own width at the final size.
		for (int i = 0; i < text.length(); i++) {
			GraffitiCharacter character = new GraffitiCharacter(this);
			character.setFont(getAssets(), fontpath);
			character.setCharacter(text.charAt(i));
			character.setFontSize(size);
			Rect r = character.getCharSize();
			character.setPosition(offsetx, offsety);
			offsetx += r.width();
			graffitibitmap.addDrawElement(character);
		}
	}

	/**
	 * Scale and rotation only flip flags on the bitmap view; the view reports the new state back
	 * through onChangeScale and onChangeRotation, which update the icons.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_scale:
			graffitibitmap.setGraffitiScale(!graffitibitmap.getGraffitiScale());
			return true;
		case R.id.action_rotation:
			graffitibitmap.setGraffitiRotation(!graffitibitmap
					.getGraffitiRotation());
			return true;
		case R.id.action_share:
			try {
				Intent intent = getDefaultShareIntent();
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"My Graffiti Image");
				// The screenshot is written as a JPEG at quality 90 to one fixed file on external
				// storage, so each share overwrites the previous one.
				Bitmap bm = graffitibitmap.getShareScreenShot();
				File output = new File(Environment.getExternalStorageDirectory(),
						"BraroRexShare");
				output.mkdirs();
				File output1=new File(output,"screenshot.jpg");
				BufferedOutputStream outputstream = new BufferedOutputStream(
						new FileOutputStream(output1));
				bm.compress(Bitmap.CompressFormat.JPEG, 90,
						outputstream);
				outputstream.close();
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(output1));
				
				startActivity(Intent.createChooser(intent,getString(R.string.sharewith)));
				// The ad loads after the chooser starts and shows itself once loaded; if writing
				// the file fails, the catch skips both the share and the ad.
				if(!premiumad){
					final InterstitialAd ad=new InterstitialAd(this);
					ad.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
					AdRequest request=new AdRequest.Builder().build();
					ad.loadAd(request);
					ad.setAdListener(new AdListener(){
						@Override
						public void onAdLoaded(){
							ad.show();
						}
						@Override
						public void onAdClosed(){
							
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Unlike the other handled items, share falls through to return false.
			break;
		case R.id.action_save:
			Log.e("e", "save");
			SaveGraffiti();
			return true;
		case R.id.action_new:
			graffitibitmap.reset();
			startbackgroundselect(true);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Builds the save dialog with the directory field pre-filled with the external Pictures
	 * folder. Tapping the field or the button opens the directory chooser, and its answer comes
	 * back through resultlistener via onActivityResult.
	 */
	private void SaveGraffiti() {
		final View view = getLayoutInflater().inflate(R.layout.savedialog, null);
		EditText edittext = (EditText) view.findViewById(R.id.directoryinput);
		edittext.setText(new File(Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_PICTURES).getPath());
		View.OnClickListener clicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.directoryinput:
				case R.id.directorybtn:
					// The listener captures this dialog's view, so the chosen directory lands in
					// the field of the dialog that asked for it.
					resultlistener = new ResultListener() {
						@Override
						public void onResult(Intent intentresult) {
							String filepath = intentresult
									.getStringExtra("selected_dir");
							if (filepath != null) {
								EditText edittext = (EditText) view
										.findViewById(R.id.directoryinput);
								edittext.setText(filepath);
								Log.e("e", "Filepath result");
							} else {
								Log.e("e", "No filepath recevied");
							}
						}
					};
					Intent intent=new Intent(MainActivity.this,
							DirectoryChooserActivity.class);
					intent.putExtra("premium", premiumad);
					startActivityForResult(intent, REQUEST_CUSTOM);
					break;
				default:
					break;
				}
			}
		};
		view.findViewById(R.id.directorybtn).setOnClickListener(clicklistener);
		view.findViewById(R.id.directoryinput).setOnClickListener(
				clicklistener);

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setTitle(R.string.savedialog);
		dialogbuilder.setView(view);
		dialogbuilder.setPositiveButton(android.R.string.ok, null);
		dialogbuilder.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog dialog = dialogbuilder.create();
		getDialogStack().add(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				MainActivity.getInstance().getDialogStack().remove(dialog);
			}
		});
		dialog.show();
		// The OK handler is attached after show() because getButton returns null before then;
		// replacing the builder's handler keeps the dialog open when a field is empty, so it must
		// dismiss itself on success.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText edittextdir = (EditText) view
								.findViewById(R.id.directoryinput);
						EditText edittextfile = (EditText) view
								.findViewById(R.id.filenameinput);
						if (edittextdir.getText().length() == 0) {
							Toast.makeText(MainActivity.this,
									R.string.nodirectory,
									Toast.LENGTH_LONG).show();
						} else {
							if (edittextfile.getText().length() == 0) {
								Toast.makeText(MainActivity.this, R.string.nofile,
										Toast.LENGTH_LONG).show();
							} else {
								String filename = new File(edittextdir
										.getText().toString(), edittextfile
										.getText().toString()).getPath();
								SaveGraffitiToFile(filename);
								dialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * Always appends ".png", so "/sdcard/Pictures/tag" becomes "tag.png" and "tag.png" becomes
	 * "tag.png.png"; PNG is lossless, so the quality argument has no effect.
	 */
	private void SaveGraffitiToFile(String filename) {
		try {
			filename += ".png";
			Bitmap bm = graffitibitmap.getShareScreenShot();

			File output = new File(filename);
			BufferedOutputStream outputstream = new BufferedOutputStream(
					new FileOutputStream(output));
			bm.compress(Bitmap.CompressFormat.PNG, 100, outputstream);
			outputstream.close();
			Toast.makeText(
					this,
					String.format(getString(R.string.succesfullsaved), filename)
					, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// Shows the localized message when one exists and falls back to the plain message
			// otherwise.
			Toast.makeText(
					this,
					e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e
							.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClickNewText() {
		selectfont(false);		
	}
	/**
	 * Asks for text, then opens the font picker starting at the bundled amsterdam font; the chosen
	 * font creates the text elements. With startdialog true, cancelling this dialog also loads an
	 * ad.
	 */
	private void selectfont(boolean startdialog){
		fstart=false;
		final View newtextview = getLayoutInflater().inflate(
				R.layout.newtextbtninput, null);
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setTitle(R.string.newtext);
		dialogbuilder.setView(newtextview);
			dialogbuilder.setPositiveButton(R.string.insert,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int arg1) {
	
							EditText et = (EditText) newtextview
									.findViewById(R.id.newtextinputfield);
							// Empty input only shows a toast and adds nothing.
							if (et.length() > 0) {
								final String text=et.getText().toString();
								// This inline listener handles the new-text case; font changes to
								// existing characters go through onSelectFont on this activity.
								GraffitiSelectFont.newInstance(MainActivity.this, false, premium, new GraffitiSelectFont.GraffitiSelectFontListener(){
									@Override
									public void onSelectFont(String fontpath) {
										if (!premiumad) {
											final InterstitialAd ad = new InterstitialAd(
													MainActivity.this);
											ad.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
											AdRequest request = new AdRequest.Builder()
													.build();
											ad.setAdListener(new AdListener() {
												@Override
												public void onAdLoaded() {
													ad.show();
												}
	
												@Override
												public void onAdClosed() {
	
												}
											});
											ad.loadAd(request);
										}
										createNewText(text, fontpath);
									}
								}).SelectFont(text, "fonts/00amsterdam.ttf");
						} else {
								Toast.makeText(MainActivity.this,
										R.string.notext,
										Toast.LENGTH_LONG).show();
							}
						}
					});
		
		if (startdialog) {
			dialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (!premiumad) {
						final InterstitialAd ad = new InterstitialAd(MainActivity.this);
						ad.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
						AdRequest request = new AdRequest.Builder().build();
						ad.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
								ad.show();
							}
	
							@Override
							public void onAdClosed() {
	
							}
						});
						ad.loadAd(request);
					}
				}
			});
		}
		final AlertDialog dialog=dialogbuilder.create();
		getDialogStack().add(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				dialogstack.remove(dialog);
			}
		});
		dialog.show();
	}

	/**
	 * Position 0 opens the file chooser for a custom background; any other position maps to a
	 * bundled asset, e.g. position 3 loads "background/3.jpg" and then opens the text dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		if (position == 0) {
			Intent getContentIntent = new Intent(MainActivity.this,
					FileChooserActivity.class);
			getContentIntent.putExtra("premium", premiumad);
			startActivityForResult(getContentIntent, FILE_SELECT_BACKGROUND);
			// The dialog closes before the chooser returns; the background is applied later in
			// onActivityResult.
			selectbackgrounddialog.dismiss();
			selectbackgrounddialog = null;
		} else {
			try {
				Log.e("e","Click at "+Integer.toString(position));
				String image = String.format(Locale.US,
						"background/%d.jpg", position);
				graffitibitmap.setGraffitiBackgroundFromAsset(image);
				selectbackgrounddialog.hide();
				selectbackgrounddialog.dismiss();
				selectbackgrounddialog = null;
				selectfont(true);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		Log.e("e", "Code: "+Integer.toString(resultCode));
		if (requestCode == FILE_SELECT_BACKGROUND) {
			if (resultCode == RESULT_OK) {
				// A premium request coming back from the chooser ends handling here, so the
				// background stays unchanged.
				if(data.getBooleanExtra("requestpremium", false)){
					return;
				}
				Uri uri = data.getData();
				if (uri != null) {
					Log.e("e", "Select uri: " + uri.toString());
					File file = FileUtils.getFile(uri);
					// A URI that maps to a missing file only shows a toast, and no text dialog
					// follows.
					if (file.exists()) {
						try {
							graffitibitmap.setGraffitiBackgroundFromFile(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						selectfont(fstart);
					} else {
						Toast.makeText(MainActivity.this,
								R.string.filenotexists,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if(requestCode == REQUEST_CUSTOM){
			Log.e("e", "Result code: "+Integer.toString(resultCode));
			// The directory chooser reports success with result code 2 rather than RESULT_OK; a
			// "removead" flag ends handling before the listener is called.
			if(resultCode==2){
				if(data.getBooleanExtra("removead", false)){
					Log.e("e", "Remove ad request");
					return;
				}else{
				Log.e("e", "Result ok");
				if(resultlistener!=null){
				  resultlistener.onResult(data);
			    }else{
			    	Log.e("e", "no resultlistner ");
			    }
				}
			}else{
				resultlistener=null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * One pending callback for the directory chooser result, held in resultlistener.
	 */
	private interface ResultListener {
		void onResult(Intent data);
	}
	@Override
	public void onChangeRotation(boolean value) {
		if(value){
			menu.findItem(R.id.action_rotation).setIcon(R.drawable.rotationon);	
		}else{
			menu.findItem(R.id.action_rotation).setIcon(R.drawable.rotation);	
		}
	}
	@Override
	public void onChangeScale(boolean value) {
		if(value){
			menu.findItem(R.id.action_scale).setIcon(R.drawable.scaleon);	
		}else{
			menu.findItem(R.id.action_scale).setIcon(R.drawable.scale);	
		}
	}
	@Override
	public void onSelectGraffitiDraw(GraffitiDraw graffitidraw) {
		graffitidrawelement=graffitidraw;
		if(graffitishadow!=null){
			graffitishadow.closeGraffitiShadow();
			onClickShadow();
		}else if(graffitioutline!=null){
			graffitioutline.closeGraffitiOutline();
			onClickOutline();
		}
	}
	@Override
	public void onUnselectGraffitiDraw(GraffitiDraw graffitidraw) {
		graffitidrawelement=null;
	}
	/**
	 * A group selection is kept separately from the single selection; the font and color handlers
	 * fall back to it.
	 */
	@Override
	public void onBulkSelect(GraffitiBulk bulkaction) {
		this.bulkaction=bulkaction;
	}
	@Override
	public void onBulkUnselect(GraffitiBulk bulkaction) {
		this.bulkaction=null;
	}
	@Override
	public void onClickFont() {
		if(graffitidrawelement!=null){
			if(graffitidrawelement instanceof GraffitiCharacter){
				GraffitiCharacter c=(GraffitiCharacter)graffitidrawelement;
				GraffitiSelectFont.newInstance(this, true, premium, this).SelectFont(Character.toString(c.getCharacter()),c.getFontPath());
			}
		}
		if(bulkaction!=null){
			String text="";
			LinkedList<GraffitiCharacter> characterlist=new LinkedList<GraffitiCharacter>();
			LinkedList<GraffitiDraw> bulklist=bulkaction.getBulkList();
			for(GraffitiDraw graffitidraw : bulklist){
				if(graffitidraw instanceof GraffitiCharacter){
					GraffitiCharacter c=(GraffitiCharacter)graffitidraw;
					characterlist.add(c);
					text+=Character.toString(c.getCharacter());
				}
			}
			if(!characterlist.isEmpty()){
				GraffitiSelectFont.newInstance(this, true, premium, this).SelectFont(text, characterlist);
			}

		}
	}
	@Override
	public void onClickShadow() {
		if(graffitishadow==null || !graffitishadow.isVisible()){
			if(graffitidrawelement==null){
				Toast.makeText(this, R.string.singleshadow,Toast.LENGTH_LONG).show();
			}else{
				int width=getResources().getDisplayMetrics().widthPixels;
				FragmentManager fm=getSupportFragmentManager();
				FragmentTransaction ft=fm.beginTransaction();
				if(graffitidrawelement.getX()>width/2){
					graffitishadow=GraffitiShadow.newGraffitiShadow(graffitidrawelement,GraffitiShadow.LEFT, graffitishadowlistener);
					findViewById(R.id.fragmentleft).setVisibility(View.VISIBLE);
					ft.replace(R.id.fragmentleft,graffitishadow );
				}else{
					graffitishadow=GraffitiShadow.newGraffitiShadow(graffitidrawelement, GraffitiShadow.RIGHT, graffitishadowlistener);
					findViewById(R.id.fragmentright).setVisibility(View.VISIBLE);
					ft.replace(R.id.fragmentright,graffitishadow );
				}
				ft.commit();
			}
		}
	}

	@Override
	public void onClickColor() {
		if(graffitidrawelement!=null){
			if(graffitidrawelement instanceof GraffitiCharacter){
				GraffitiCharacter c=(GraffitiCharacter)graffitidrawelement;
				GraffitiSelectColor.newInstance(this, this).SelectColor(c,c.getColor());
			}
		}else if(bulkaction!=null){
			final LinkedList<GraffitiCharacter> chars=new LinkedList<GraffitiCharacter>();
			bulkaction.setForEach(new GraffitiBulk.BulkAction(){
				@Override
				public void ForEach(GraffitiDraw graffitidraw) {
					if(graffitidraw instanceof GraffitiCharacter){
						GraffitiCharacter c=(GraffitiCharacter)graffitidraw;
						chars.add(c);
					}
				}
			});
			if(chars.size()>0){
				GraffitiSelectColor.newInstance(this, this).SelectColor(chars,chars.getFirst().getColor());
			}
		}
	}
	@Override
	public void onSelectFont(String fontpath) {
		Log.e("e", "Select font");
		if(graffitidrawelement!=null){
			if(graffitidrawelement  instanceof GraffitiCharacter){
				GraffitiCharacter graffiticharacter=(GraffitiCharacter)graffitidrawelement;
				graffiticharacter.setFont(getAssets(), fontpath);
				graffitibitmap.reDraw();
			}
		}else if(bulkaction!=null){
			Log.e("e", "Set bulk font");
			bulkaction.setForEach(new GraffitiBulk.BulkAction(){
				@Override
				public void ForEach(GraffitiDraw graffitidraw) {
					if(graffitidraw instanceof GraffitiCharacter){
						GraffitiCharacter graffiticharacter=(GraffitiCharacter)graffitidraw;
						graffiticharacter.setFont(getAssets(), fontpath);
					}
				}
			});
			graffitibitmap.reDraw();
		}
	}
	@Override
	public void onColorSelect(int color) {
		if(graffitidrawelement!=null){
			if(graffitidrawelement  instanceof GraffitiCharacter){
				GraffitiCharacter graffiticharacter=(GraffitiCharacter)graffitidrawelement;
				graffiticharacter.setColor(color);
				graffitibitmap.reDraw();
			}
		}else if(bulkaction!=null){
			bulkaction.setForEach(new GraffitiBulk.BulkAction(){
				@Override
				public void ForEach(GraffitiDraw graffitidraw) {
					if(graffitidraw instanceof GraffitiCharacter){
						GraffitiCharacter graffiticharacter=(GraffitiCharacter)graffitidraw;
						graffiticharacter.setColor(color);
					}
				}
			});
			graffitibitmap.reDraw();
		}
	}
	@Override
	public void onClickOutline() {
		if(graffitioutline==null || !graffitioutline.isVisible()){
			if(graffitidrawelement==null){
				Toast.makeText(this, R.string.singleoutline,Toast.LENGTH_LONG).show();
			}else{
				int width=getResources().getDisplayMetrics().widthPixels;
				FragmentManager fm=getSupportFragmentManager();
				FragmentTransaction ft=fm.beginTransaction();
				if(graffitidrawelement.getX()>width/2){
					graffitioutline=GraffitiOutline.newGraffitiOutline(graffitidrawelement,GraffitiOutline.LEFT, graffitioutlinelistener);
					findViewById(R.id.fragmentleft).setVisibility(View.VISIBLE);
					ft.replace(R.id.fragmentleft,graffitioutline );
				}else{
					graffitioutline=GraffitiOutline.newGraffitiOutline(graffitidrawelement, GraffitiOutline.RIGHT, graffitioutlinelistener);
					findViewById(R.id.fragmentright).setVisibility(View.VISIBLE);
					ft.replace(R.id.fragmentright,graffitioutline );
				}
				ft.commit();
			}
		}
		
	}
	/**
	 * TimerTask runs on the timer's background thread, so the ad is built on the UI thread through
	 * runOnUiThread.
	 */
	private class minutesad extends TimerTask{
		@Override
		public void run() {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(!premiumad){
						final InterstitialAd ad=new InterstitialAd(MainActivity.this);
						ad.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
						AdRequest request=new AdRequest.Builder().build();
						ad.setAdListener(new AdListener(){
							@Override
							public void onAdLoaded(){
								ad.show();
							}
							@Override
							public void onAdClosed(){
								
							}
						});
						ad.loadAd(request);
						// The first run with ads enabled sets ask once; later runs leave it as it
						// is.
						if(!alreadyask){
							alreadyask=true;
							ask=true;
						}
						Log.e("e", "Timer task open");
					}
				}
			});
			
		}
	}
}
