/*
 * Runs a J2ME-style game inside an Android Activity. It drives the platform lifecycle, shows a
 * loading GL view first, then swaps to the game view with or without a MoPub banner, and starts
 * Flurry, AdColony, RevMob and GetJar rewards. Accelerometer events are low-pass filtered into
 * sensorVals, turned into an orthonormal orientation matrix, and compared with a calibration
 * matrix to give tilt values in sensorTilt; a short history of readings feeds readSensorDiff.
 * Android key events are translated into key codes for the current canvas. Much of the state is
 * static, so it survives activity recreation within one process, and the firstTime and loaded
 * flags stop one-time setup from running again.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fgol.sharkfree.R;
import com.flurry.android.FlurryAgent;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.jirbo.adcolony.AdColony;
import com.mopub.mobileads.MoPubView;
import com.revmob.RevMob;
import com.dorbeno.j2me.game.FrontEnd;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.j2meCanvas;

public class MIDlet extends Activity
{
	////////////////////////////////////////////////////////////////////////////////////////////	
	////////////////////////////////////////////////////////////////////////////////////////////	
	// FLURRY ID
	
	public static String strFlurryID	= "YOUR_FLURRY_API_KEY";

	// REVMOB
	private static String APPLICATION_ID = "YOUR_REVMOB_APP_ID";
	
	// ADCOLONY
	public static final String	strAppID	= "YOUR_ADCOLONY_APP_ID";
	public static final String	strZoneID	= "YOUR_ADCOLONY_ZONE_ID";

	////////////////////////////////////////////////////////////////////////////////////////////	
	////////////////////////////////////////////////////////////////////////////////////////////	
	
	// in-app purchases
	public static final int eIAPMegaShark = 0;
	/**
	 * These constants index the parallel product arrays below, so their values must match the
	 * order of entries in productIds.
	 */
	public static final int eIAPBloodBath = 1;
	public static final int eIAPTreasureMap = 2;
	public static final int eIAPFullVersion = 3;
	public static final int eIAPNoAds = 4;
	public static final int eMaxIAPs = 5;
	/**
	 * eMaxIAPsOriginal and eMaxIAPsWithFullVersion count the first three and first four entries,
	 * while eMaxIAPs covers all five.
	 */
	public static final int eMaxIAPsOriginal = 3;
	public static final int eMaxIAPsWithFullVersion = 4;

	/**
	 * Key of the nested Bundle that onCreate looks for in the saved state to choose between
	 * startApp and pauseApp.
	 */
	private static String ICICLE_KEY = "HungryShark-view";

	public static Vibrator vibrator;

	// SENSOR DATA
	static final float cLowPassFilter = 0.4f;
	/**
	 * updateSensor runs at most every 16 ms; every cSensorStep ms the history in sensorSteps
	 * shifts one row, and it holds cSensorNumSteps rows.
	 */
	static final int cSensorNumSteps = 3;
	static final int cSensorStep = 100;		// in msecs
	static final int cSensorWindow = 300;	

	/**
	 * Row 2 receives each new filtered reading, and rows move toward row 0 on each step, so row 0
	 * is the oldest.
	 */
	static float[][] sensorSteps = new float[cSensorNumSteps][3];	
	public static float[] sensorVals = new float[3];
	public static float[] sensorTilt = new float[2];
	
	/**
	 * nmat is the orientation matrix for the latest reading; cmat holds its transpose from the
	 * last accepted calibration.
	 */
	private static float [][] nmat = new float[3][3];
	private static float [][] cmat = new float[3][3];

	public static boolean doFinishedLoading = false;
	
    private static boolean firstTime = true;

	public static GLQueryView qview;
    public static boolean loaded = false;
    
    
    // in app purchases database

	public static String[] productIds = {
		"23413", 
		"12312",
		"39487",
		"56032",
		"77453", // ad removal
	};
	
	/**
	 * productNames, productDescs, productCosts and productAdCosts are parallel to productIds, so
	 * entry i in each describes the product with IAP index i; adding a product means extending all
	 * of them in the same order.
	 */
	public static String[] productNames = {
		"Mega Shark",
		"Blood Bath",
		"Treasure Map",		 
		"Full version",
		"Ad Removal",
	};
	
	public static String[] productDescs = {
		"Shark not big enough? Try this monster on for size. Even bigger than max level without eating a thing!",
		"Not enough gore for your tastes? Double the amount of blood and guts with this succulent upgrade!",
		"Getting lost? Need some help finding those sunken objects? You'll want a map then!", 
		"Upgrade to the full version of the game! No points limit, swim free!",
		"Want to get rid of annoying banner ads? With this simple upgrade, you can!",
	};
	
	public static int[] productCosts = {
		120,
		90,
		90,
		120,
		60,
	};
	
	public static int[] productAdCosts = {
		15, 
		8,
		8,
		15,
		5,
	};
	
	
	/**
	 * Set by showRewardPage before the page opens; -1 means no reward page has been shown yet.
	 */
	public static int lastShownReward = -1;

	
	// banner ad
	static boolean adVisible = false;
	
	// sensor
	public static boolean dodgyCurrentSensorPosition = false;
	/**
	 * Both flags are rewritten by getSensorMatrix on every reading; calibrateSensor refuses to run
	 * while dodgyCalibratePosition is true.
	 */
	public static boolean dodgyCalibratePosition = false;

	
	
	
	/**
	 * Linear search that returns the first matching index. An unknown id gives -1, and so does
	 * null, because equals(null) is false.
	 */
	public static int getIAPEnumFromProductID(String productID) 
	{
		for (int i = 0; i < productIds.length; i++)
			if (productIds[i].equals(productID))
				return i;
		
		return -1;
	}
	

	/**
	 * iapEnum must be a valid index into all the product arrays, or the lookup throws before the
	 * page is shown.
	 */
	public void showRewardPage(int iapEnum)
	{
		lastShownReward = iapEnum;
		mRewardPage.setProduct(productIds[iapEnum], productNames[iapEnum], productDescs[iapEnum], productCosts[iapEnum]);
		mRewardPage.showPage(); 
	}
	
	public GetJarPage mRewardPage;
	public GetJarContext mGjContext;
	public RewardsReceiver mRewardsReceiver;
	
	/**
	 * Creates the GetJar context, sets up a full-screen window and runs one-time sensor
	 * initialisation. The layout is set later, in onStart.
	 */
	@Override public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		if (mRewardsReceiver == null)
		{
			// Passing a null Handler lets GetJar results reach RewardsReceiver on whatever thread
			// sends them.
			mRewardsReceiver = new RewardsReceiver(null);
		}
		
		// If GetJar setup throws, the exception is swallowed and mGjContext and mRewardPage keep
		// their previous values.
		try {
			mGjContext = GetJarManager.createContext("YOUR_GETJAR_APP_KEY", this, mRewardsReceiver);
			mRewardPage = new GetJarPage(mGjContext);
		} catch (Exception e) {
		}
		
		
		// Window features must be requested before any content view is set, which is why
		// setContentView waits until onStart.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// firstTime is static, so sensor calibration runs only once per process and not again when
		// the activity is recreated.
		if (firstTime)
		{
			initSensor();			
			initScoreloopManager();
			checkCrapDevice();
			firstTime = false;
		}
		
		// A restored state that carries the ICICLE_KEY bundle resumes the app; any other restored
		// state pauses it.
		if (icicle != null) 
		{
			Bundle bundle = icicle.getBundle(ICICLE_KEY);
			if (bundle != null) {
				startApp();
			} else
				pauseApp();
		}

		setMarketVersion();
		
		// configure AdColony with the version string
        AdColony.configure(this, getVersionString(), strAppID, strZoneID);		
		
        // The RevMob session is kept in a static field, so other code can reach it without a
        // reference to this activity.
        revmob = RevMob.start(this, APPLICATION_ID);		
	}
	
	 public static RevMob revmob;	 
	   
	    
	@Override
	public void onDestroy() 
	{
        // Releases the screen wake lock if onPause has not already done so, then tears down the
        // banner.
        if (mWakeLock != null) 
        {
            if (mWakeLock.isHeld()) 
            {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        
		if (mAdView != null)
			mAdView.destroy();
		
		super.onDestroy();
	}
	
	// actual android market version data
    public static String marketVersion = "9.9.9";
	
    public String getVersionString()
    {
   		return getString(R.string.user_version);
    }	
	
	public void initScoreloopManager()
	{
	}
	
	/**
	 * The loaded flag is static: the first start shows the loading layout and its GL view, and
	 * every later start goes straight to the game layout through finishedLoading.
	 */
	@Override protected void onStart() 
	{		
		super.onStart();
		
		FlurryAgent.onStartSession(this, strFlurryID);
		
		if (!loaded)
		{
			loaded = true;
			setContentView(R.layout.query_layout);		
			qview = (GLQueryView) findViewById(R.id.queryview);
			// Resource lookup by name; the same lookup is repeated for the game view in
			// finishedLoading.
			int resID = this.getResources().getIdentifier("@style/Theme.None", null, null);
			qview.setBackgroundResource(resID);
			qview.startAnimation();
			qview.onResume();
		}
		else
		{
			finishedLoading();
		}
	}
	
	@Override protected void onStop() 
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	public GLGameView view;
	
	/**
	 * Undoes onResume: the accelerometer listener is removed and the wake lock is released and
	 * cleared, so onResume creates a fresh one, before both GL views pause.
	 */
	@Override protected void onPause() 
	{		
		super.onPause();

		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(sensorListener);
        if (mWakeLock != null) 
        {
            if (mWakeLock.isHeld()) 
            {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

		pauseApp();
		if (view != null)
			view.onPause();
		if (qview != null)
			qview.onPause();
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean b)
	{
		// Application.hasFocus mirrors window focus so game code can check it directly.
		Application.hasFocus = b;
		super.onWindowFocusChanged(b);
	}
	
	protected PowerManager.WakeLock mWakeLock;	

	@Override protected void onResume() 
	{
		super.onResume();

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // SENSOR_DELAY_GAME delivers events often, and the listener throttles them to 16 ms
        // itself.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        if (mWakeLock == null){
            // A screen-bright wake lock keeps the display on while the game is in the foreground.
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
            mWakeLock.acquire();
        }	        
		
		startApp();
		if (view != null)
			view.onResume();
		if (qview != null)
			qview.onResume();		
		
        Application.gc();
	}

	/**
	 * Swaps the loading view for the game view. It can be called from onStart or from the sensor
	 * listener once doFinishedLoading is set.
	 */
	public void finishedLoading()
	{
		if (qview != null)
		{
			// The loader is told to stop and is then polled every 100 ms until it leaves its
			// current frame, so its view is not replaced mid-frame; if inFrame never clears, this
			// loop never returns.
			GLQueryRenderer.kill = true;
			qview.onPause();
			
			// wait for the loading renderer to finish its current frame
			do
			{
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			} while (GLQueryRenderer.inFrame == true);
		}
		
		// The ad-free layout is chosen when ads are disabled; otherwise the banner layout loads
		// and the MoPub view is configured and asked for an ad.
		if (!FrontEnd.isAdsDisabled())
		{
			setContentView(R.layout.game_layout_ads);		
			mAdView = (MoPubView) findViewById(R.id.adview);
			adVisible = false;
	        mAdView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
	        mAdView.setKeywords(keywords());
	        mAdView.loadAd();
	        mAdView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener()
	        {

				@Override
				public void OnAdLoaded(MoPubView m) 
				{
				}
	        	
	        });
	        
	        mAdView.setOnAdWillLoadListener(new MoPubView.OnAdWillLoadListener()
	        {

				@Override
				public void OnAdWillLoad(MoPubView m, String url) 
				{
				}
	        	
	        });
	        
	        mAdView.setOnAdFailedListener(new MoPubView.OnAdFailedListener()
	        {

				@Override
				public void OnAdFailed(MoPubView m) 
				{
				}
	        	
	        });
	        
	        mAdView.setOnAdClosedListener(new MoPubView.OnAdClosedListener()
	        {

				@Override
				public void OnAdClosed(MoPubView m) 
				{
				}
	        	
	        });
	        
	        mAdView.setOnAdClickedListener(new MoPubView.OnAdClickedListener()
	        {

				@Override
				public void OnAdClicked(MoPubView m) 
				{
				}
	        	
	        });
	        
	        mAdView.setOnAdPresentedOverlayListener(new MoPubView.OnAdPresentedOverlayListener()
	        {

				@Override
				public void OnAdPresentedOverlay(MoPubView m) 
				{
				}
	        	
	        }); 	        	        
		}
		else
		{
			setContentView(R.layout.game_layout);			
		}

		// Both layouts must contain a view with id gameview, since it is looked up without a null
		// check.
		view = (GLGameView) findViewById(R.id.gameview);
		int resID = this.getResources().getIdentifier("@style/Theme.None", null, null);
		view.setBackgroundResource(resID);
		view.startAnimation();
		view.onResume();
		// Clearing qview makes later pause and resume calls skip the loading view.
		qview = null;
		
		fgn = new FGN(this);
		fgnPerBlue = new FGNPerBlue();
	}

	
	private FGN fgn;
	private FGNPerBlue fgnPerBlue;
	private MoPubView mAdView;
	
	
	public String keywords()
	{
		return "fgol,shark,game,action,arcade,scoreloop,online,hiscore,fun,hungry,angry";
	}
	
	
	public String query()
	{
		return null;
	}
	
	/**
	 * adVisible is static and compared first, so a repeat call with the current value does
	 * nothing. It is set to false whenever the banner layout loads, as the layout starts the
	 * banner GONE.
	 */
	public void setAdVisibleInternal(boolean visible)
	{
		if (visible != adVisible)
		{			
			adVisible = visible;
			
			try
			{
				if (mAdView != null)
				{
					// Autorefresh is switched together with visibility, so a hidden banner stops
					// fetching new ads.
					mAdView.setVisibility(visible ? View.VISIBLE : View.GONE);			
					mAdView.setAutorefreshEnabled(visible);
				}
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	// posts to the UI thread, which applies the visibility change
	public void setAdVisible(boolean visible)
	{
		hRefresh.sendEmptyMessage(visible ? SHOWAD : HIDEAD);
	}
	
	final int SHOWAD = 0;
	final int HIDEAD = 1;
	
		
	/**
	 * The Handler is created as a field while the activity is constructed, so it binds to that
	 * thread's looper, and setAdVisible can be called from any thread.
	 */
	Handler hRefresh = new Handler()
	{
		@Override
		public void handleMessage (Message m)
		{
			switch (m.what)
			{
				case SHOWAD:
					setAdVisibleInternal(true);
					break;
				case HIDEAD:
					setAdVisibleInternal(false);
					break;
				default:
					break;
			}		
		}
	};
	
	
	//////////////////////////////////////////////////////////////////////////////
	//			SENSOR STUFF
	//////////////////////////////////////////////////////////////////////////////
	
	private void initSensor()
	{
		// Seeds the filter with a reading along z. That gives the identity matrix: A=(0,1,0),
		// V=(1,0,0), B=(0,0,1), so the starting calibration is identity.
		sensorVals[0] = 0;
		sensorVals[1] = 0;
		sensorVals[2] = 1;
		getSensorMatrix(nmat, sensorVals);				
		calibrateSensor();
	}
	
	public void updateSensor(float valx, float valy, float valz)
	{
		// Exponential low-pass filter with weight 0.4 for new data. Starting from 0, two readings
		// of 10 give 4, then 0.4*10+0.6*4 = 6.4.
		sensorVals[0] = cLowPassFilter * valx + (1.0f - cLowPassFilter) * sensorVals[0];
		sensorVals[1] = cLowPassFilter * valy + (1.0f - cLowPassFilter) * sensorVals[1];
		sensorVals[2] = cLowPassFilter * valz + (1.0f - cLowPassFilter) * sensorVals[2];
		
		getSensorMatrix(nmat, sensorVals);

		// Multiplies nmat by the second column of cmat. Right after calibration nmat times its own
		// transpose is the identity, so tmp is (0,1,0), both angles are 0 and the tilt reads zero.
		float tmpx = nmat[0][0]*cmat[0][1] + nmat[0][1]*cmat[1][1] + nmat[0][2]*cmat[2][1];
		float tmpy = nmat[1][0]*cmat[0][1] + nmat[1][1]*cmat[1][1] + nmat[1][2]*cmat[2][1];
		float tmpz = nmat[2][0]*cmat[0][1] + nmat[2][1]*cmat[1][1] + nmat[2][2]*cmat[2][1];
		
		float psi150 = (float)Math.atan2(-tmpx,  tmpy);
		float phi150 = (float)Math.atan2(-tmpz,  tmpy);

		float psi = psi150;
		float phi = phi150;

		// wrap the angles back into [-PI, PI]
		if (psi < -(float)Math.PI) 
			psi += 2*(float)Math.PI;
		else if (psi > (float)Math.PI)
			psi -= 2*(float)Math.PI;
		
		if (phi < -(float)Math.PI) 
			phi += 2*(float)Math.PI;
		else if (phi > (float)Math.PI)
			phi -= 2*(float)Math.PI;
		
		
		// Scaling by 1/PI maps angles in [-PI, PI] to tilt values in [-1, 1].
		float convert = (float)(1.0f / Math.PI);
		
		sensorTilt[0] = convert * psi;
		sensorTilt[1] = convert * phi;
	}

	public static void calibrateSensor()
	{
		// don't use a dodgy calibrate postion
		if (dodgyCalibratePosition) return;
		
		// Stores the transpose of the latest nmat. Because nmat is orthonormal, its transpose is
		// its inverse, so later readings are measured relative to this pose.
		cmat[0][0] = nmat[0][0]; cmat[0][1] = nmat[1][0]; cmat[0][2] = nmat[2][0];
		cmat[1][0] = nmat[0][1]; cmat[1][1] = nmat[1][1]; cmat[1][2] = nmat[2][1];
		cmat[2][0] = nmat[0][2]; cmat[2][1] = nmat[1][2]; cmat[2][2] = nmat[2][2];		
	}

	// current reading minus the oldest stored step
	public static float readSensorDiff(int i)
	{
		// Row 0 reaches this value after two shifts, so the difference spans roughly 100 to 200 ms
		// of motion.
		return sensorVals[i] - sensorSteps[0][i];
	}
	
	private final SensorEventListener sensorListener = new SensorEventListener() 
	{	
		// The listener holds its own timing state: update throttle, step timer and print timer.
		final long cMillisBetweenUpdates = 16;		
		long lastUpdate = 0;
		long lastStep = 0;
		
		
		final long cMillisBetweenPrint = 1000;		
		long lastPrint = 0;

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		public void onSensorChanged(SensorEvent event)
		{
			// The deferred switch to the game view runs here, inside the sensor callback, not on
			// the thread that set the flag.
			if (MIDlet.doFinishedLoading)
			{
				doFinishedLoading = false;
				finishedLoading();
			}
			
			if ((System.currentTimeMillis() - lastUpdate) >= cMillisBetweenUpdates)
			{
				updateSensor(event.values[0], event.values[1], event.values[2]);
				lastUpdate = System.currentTimeMillis();			

				// Row 2 always holds the latest filtered reading; the shift below moves older
				// copies toward row 0.
				sensorSteps[2][0] = sensorVals[0];
				sensorSteps[2][1] = sensorVals[1];
				sensorSteps[2][2] = sensorVals[2];				
			}
			
			if ((System.currentTimeMillis() - lastStep) >= cSensorStep)
			{
				// Shifts rows 1 and 2 down into rows 0 and 1; row 2 keeps its value until the next
				// update overwrites it.
				for (int i = 0; i < cSensorNumSteps-1; i++)
				{
					sensorSteps[i][0] = sensorSteps[i + 1][0];
					sensorSteps[i][1] = sensorSteps[i + 1][1];
					sensorSteps[i][2] = sensorSteps[i + 1][2];
				}
				
				lastStep = System.currentTimeMillis();			
			}

			if ((System.currentTimeMillis() - lastPrint) >= cMillisBetweenPrint)
			{
				lastPrint = System.currentTimeMillis();
			}
		}
	};

	///////////////////////////////////////////////////////////////////////////////
	//							END SENSOR STUFF
	///////////////////////////////////////////////////////////////////////////////
	
	
	
	
	public static void debugPrintMatrix(float [][]n)
	{
	}
	
	/**
	 * Builds an orthonormal basis from the reading. Column 1 is the normalized reading remapped as
	 * A=(-y,z,x), column 0 is A crossed with the screen normal and normalized, and column 2 is
	 * rebuilt as V cross A, so all three columns are unit length and at right angles.
	 */
	private void getSensorMatrix(float [][]n, float []v)
	{
        float x, y, z, norm;

        x = v[0];
        y = v[1];
        z = v[2];

        /* Calculate the length of the reading vector */
        norm = (float)Math.sqrt(x * x + y * y + z * z);

        /* Normalize the vector prior calculating the matrix */
        x /= norm;
        y /= norm;
        z /= norm;

        /* Flag positions where the device is held too close to upright */
        dodgyCalibratePosition = Math.abs(z) < 0.475f;
        // Example: a normalized z of 0.49 sets only this flag, while 0.436 sets both and
        // calibration is skipped.
        dodgyCurrentSensorPosition = Math.abs(z) < 0.5f;

        /* Second column: the reading remapped as (-y, z, x) */
        float Ax = -y;
        float Ay = z;
        float Az = x;

        /* Third column starts as the screen normal */
        float Bx = 0.0f;
        float By = 0.0f;
        float Bz = 1.0f;

		/* First column: cross product of the second and third columns */
		float Vx = Ay * Bz - By * Az;
		float Vy = Az * Bx - Bz * Ax;
		float Vz = Ax * By - Bx * Ay;

		// Vz is always 0 here, so this norm is the length of (z, y) from the normalized reading.
		norm = (float)Math.sqrt(Vx * Vx + Vy * Vy + Vz * Vz);

		Vx /= norm;
		Vy /= norm;
		Vz /= norm;

		/* Recompute the third column so the basis is orthogonal */
		Bx = Vy * Az - Ay * Vz;
		By = Vz * Ax - Az * Vx;
		Bz = Vx * Ay - Ax * Vy;

     	n[0][0] = Vx;
		n[0][1] = Ax;
		n[0][2] = Bx;

		n[1][0] = Vy;
		n[1][1] = Ay;
		n[1][2] = By;

		n[2][0] = Vz;
		n[2][1] = Az;
		n[2][2] = Bz;
	}
	


	public void repaint() {
	}

	public void init() {
	}

	public void pauseApp() {
	}

	public void startApp() {
	}

	public void destroyApp(boolean a) 
	{
	}

	public void notifyDestroyed() 
	{
	}

	public void notifyPaused() 
	{
	}

	public void resumeRequest() 
	{
	}

	public String getAppProperty(String propertyName) {
		return "NOT IMPLEMENTED";
	}

	public boolean platformRequest(String URL) 
	{
		// Records the URL with Flurry before opening it with a VIEW intent; it returns true
		// whenever startActivity returns.
		flurryLog("OpenURL", "URL", URL);
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(URL));
		
		startActivity(i);
		
		return true;
	}

	public static void flurryLog(String eventID)
	{
		FlurryAgent.onEvent(eventID, null);		
	}
	
	public static void flurryLog(String eventID, String key, String value)
	{
		// Wraps the single key and value in a one-entry map for the event.
		Map <String,String> parameters = new HashMap<String, String>();
		parameters.put(key, value);
		
		FlurryAgent.onEvent(eventID, parameters);		
	}
	
	
	public void checkCrapDevice()
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
       // Android key codes are translated into the canvas key codes below. Nothing is consumed
       // until Display.screen holds a canvas.
       j2meCanvas canvas = (j2meCanvas)Display.screen;
	    int k = -1;
	    boolean Handled = false;

	    if (canvas == null)
	    {
	        return false;
	    }
	    
	    switch (e.getKeyCode())
	    {
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    {
	        k = (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) ? 19 : 20;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    {
	        k = (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) ? 1 : 21;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    {
	        k = 2;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_MENU:
	    {
	        k = -6;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_BACK:
	    {
	        k = -7;
	        Handled = true;
	    }
	    break;

	    // SEARCH counts as handled but leaves k at -1, so the key is consumed without reaching the
	    // canvas.
	    case KeyEvent.KEYCODE_SEARCH:
	    {
	    	// swallow the search key
	        Handled = true;
	    }
	    break;

	    default:
	    {
	        break;
	    }
	    }

	    // forward the mapped key to the canvas
	    if (k != -1 && Handled == true)
	        canvas.keyPressed(k);

	    // Returning true for BACK and MENU keeps the platform's default handling for them from
	    // running; unlisted keys return false.
	    return Handled;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e)
	{
	    // Uses the same mapping as onKeyDown, so each press the canvas receives gets a matching
	    // release; the two tables must change together.
	    j2meCanvas canvas = (j2meCanvas)Display.screen;
	    int k = -1;
	    boolean Handled = false;

	    if (canvas == null)
	    {
	        return false;
	    }

	    switch (e.getKeyCode())
	    {
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    {
	        k = (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) ? 19 : 20;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    {
	        k = (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) ? 1 : 21;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    {
	        k = 2;
	        Handled = true;
	    }
	    break;
	    
	    case KeyEvent.KEYCODE_MENU:
	    {
	        k = -6;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_BACK:
	    {
	        k = -7;
	        Handled = true;
	    }
	    break;

	    case KeyEvent.KEYCODE_SEARCH:
	    {
	    	// swallow the search key
	        Handled = true;
	    }
	    break;

	    default:
	    {
	        break;
	    }
	    }

	    if (k != -1 && Handled == true)
	        canvas.keyReleased(k);

	    return Handled;
	}
	
	
	/**
	 * Finds the package that handles a market search intent and reads its version name into
	 * marketVersion, keeping "9.9.9" if the lookup fails.
	 */
	private void setMarketVersion()
	{
		Intent intent = new Intent();
		
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=foo"));			
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
				
		String pkg = "";
		int index;
		
		// Each match overwrites pkg, so the last resolver wins. Text after the first space, minus
		// its last dotted part, is kept: "X pkg.name.Cls" gives "pkg.name".
		for (ResolveInfo ri : list)
		{
			index = ri.toString().indexOf(' ');
			if (index != -1)
			{
				pkg = ri.toString().substring(index+1);
								
				index = pkg.lastIndexOf('.');
				pkg = pkg.substring(0, index);
			}
		}
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MARKET PACKAGE: " + pkg);
		
		
		// exists is only printed; the version lookup below runs whatever its value.
		boolean exists = false;
		try
		{
			getPackageManager().getApplicationInfo(pkg, 0);
			exists = true;	
		}
		catch(Exception ex)
		{
			
		}
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>> EXISTS? " + exists);

		try
		{
			marketVersion = getPackageManager().getPackageInfo(pkg, 0).versionName;	
		}
		catch(Exception ex)
		{
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> NOT ABLE TO RESOLVE NAME: " + pkg);
		}
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Version=" + marketVersion);
	}
	
	
}
