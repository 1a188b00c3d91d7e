/*
 * Provides the abstract base activity that starts the native game and drives it from a background
 * ticker thread. onCreate either launches the expansion downloader (request 11) or the intro Sting
 * activity (request 10), or finishes creation at once. A result for either request sets stingDone,
 * and the next onStart then runs finishCreation, which sets up device settings, the JNI object and
 * the services. onStart starts the ticker, which polls native code every 20 ms, reports
 * connectivity and rotation, and re-applies immersive mode, and onStop or onDestroy stop it by
 * bumping a static generation counter. Subclasses supply the store, cloud, purchase, achievement
 * and expansion objects.
 */
package com.belnevik.ttrbase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.buongiorno.wrapper.SuperStartNativeActivity;
import com.belnevik.services.Analytics;
import com.belnevik.services.Handler;
import com.belnevik.services.Provider;
import com.belnevik.services.Reporter;
import com.belnevik.services.Settings2;
import com.belnevik.expansion.ExpansionHelper;
import com.belnevik.expansion.TTRDownloaderActivity;
import com.belnevik.ttr.JNI;

import java.io.File;

abstract public class TTR extends SuperStartNativeActivity {
    
    public TTR() {

        log( "xxx Construction" );
    }

    /**
     * Records which dialog is open so the shared listeners know what a button means. kNone means
     * no dialog is open, and the show methods do nothing unless the state is kNone.
     */
    private enum DialogAction {
        kNone,
        kQuit,
        kAmazonFudge,
        kRunGfxTest,
    };

    /**
     * True after goImmersive2 and false after goUnImmersive2. Focus changes and the visibility
     * listener re-apply immersion only while it is true.
     */
    private boolean immersive;
    private boolean immersiveListenerSet;
    /**
     * Set in onPause and cleared in onResume. The ticker reads it from its own thread to switch to
     * slow idle polling.
     */
    private boolean paused;
    /**
     * Set in onCreate and cleared by the first onResume that gets past the download check, which
     * is where m_jni.created() is sent.
     */
    private boolean justCreated;
    ConnectivityManager m_connectivity;
    Display m_display;
    int m_rotation;
    /**
     * Set by the result of the intro or the downloader and consumed by the next onStart, which
     * then finishes creation.
     */
    private boolean stingDone;
    /**
     * True while the downloader or the intro is in front. onResume and onStart skip all game setup
     * while it is set.
     */
    private boolean downloadNeeded;
    private static TTR m_instance;
    protected static Context appContext;
    private boolean creationFinished;
    private boolean skipIntro;
    /**
     * Static counter that identifies the live ticker loop. Example: a loop started with generation
     * 3 keeps running until stopTicker makes it 4; a later run() then takes 5.
     */
    private static int tickGeneration;
    private ExpansionHelper expansion;
    protected Analytics gfxHelper;
    private MotionHelper motionHelper;
    private boolean quitting;

    /**
     * Set in finishCreation; terminate nulls achievements.
     */
    Provider achievements;
    Reporter leaderboards;
    protected abstract Provider createAchievements();
    protected abstract Reporter createLeaderboards();

    /**
     * Runs once per activity instance. The screen size is measured before goImmersive2, so native
     * code is initialised with the size shown while the system bars are visible.
     */
    private void finishCreation() {

        log( "finishCreation()" );

        if ( !creationFinished ) {

            creationFinished = true;

            DeviceSettings.setAndroidId( Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID ) );
            log( "ANDROID_ID '" + DeviceSettings.getAndroidId() + "', " + DeviceSettings.getAndroidIdCrc() );

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            log( "Screen size (unimmersive) " + width + " x " + height );
            
            goImmersive2();
            
            // initPreferences compares deviceModel, which onCreate has already read through
            // readDeviceModel.
            DeviceSettings.initPreferences( getPreferences( MODE_PRIVATE ) );

            log( "JNI" );
            m_jni = new JNI();
            m_jni.init( width, height );
            m_jni.SetLocale( new LocaleHelper().getLocale() );

            
            log( "Achievements" );
            achievements = createAchievements();
            leaderboards = createLeaderboards();
            
            // gfxHelper stays null unless needsExpansion() is true, and each use of it in this
            // class checks for null.
            if ( needsExpansion() ) gfxHelper = createGfxHelper();

            log( "Moga" );
            motionHelper = new MotionHelper();
            
            // The subclass hook runs last, after JNI, achievements, leaderboards and the motion
            // helper exist.
            onGameReady();
        }
    }

    protected abstract void onGameReady();
    
    /**
     * onTickHook runs on the ticker thread once per active tick, before native polling.
     */
    void onTickHook() {}
    public void onUiTickHook() {}
    void onPauseHook() { log( "shouldn't be here for pause" ); }
    void onResumeHook() { log( "shouldn't be here for resume" ); }
    
    /**
     * onCreate consults this only on store builds, and then checks for the expansion files.
     */
    public boolean usesExpansion()
    {
        return true;
    }
    
    protected abstract boolean needsExpansion();
    
    protected abstract Analytics createGfxHelper();

    private void onStingFinished() {
        stingDone = true;
    }

    private DialogAction dialogState = DialogAction.kNone;
    /**
     * Cancelling the graphics-test dialog counts as a decline, and in every case the dialog state
     * is reset.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel( DialogInterface dialog ) {
            log( "cancelled (for " + dialogState + ")" );
            if ( dialogState == DialogAction.kRunGfxTest) m_jni.gfxTestDeclined();
            dialogState = DialogAction.kNone;
        }
    };
        
    /**
     * The state is copied and reset before acting, so quit() or native callbacks see no open
     * dialog and may open another. The neutral button, used when showDialog gets no "no" label,
     * only resets the state and tells native code nothing.
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick( DialogInterface dialog, int which ) {
 
            DialogAction capture = dialogState;
            dialogState = DialogAction.kNone;
            
            switch ( which ) {
                case DialogInterface.BUTTON_POSITIVE: {

                    log( "positive (for " + capture + ")" );
 
                    if ( capture == DialogAction.kQuit ) quit();
                    else if ( capture == DialogAction.kRunGfxTest) m_jni.gfxTestAccepted();

                }
                break;

                case DialogInterface.BUTTON_NEGATIVE: {

                    log( "negative (for " + capture + ")" );
                    if ( capture == DialogAction.kRunGfxTest) m_jni.gfxTestDeclined();

                }
                break;

                case DialogInterface.BUTTON_NEUTRAL: {

                    log( "neutral (for " + capture + ")" );

                }
                break;
            }
        }
    };

    /**
     * One instance is shared by every start of the thread. Its counters count ticks of a 20 ms
     * sleep plus the work done, so 250 ticks are at least 5 s, 4500 ticks at least 90 s and the
     * reset delay of 150 ticks at least 3 s.
     */
    private class Ticker implements Runnable {

        boolean resetPending;
        int resetAt;
        final int millis = 20;
        final int idleMillis = 5000;
        final int limit = 50;
        final int reset = 150;

        void bumpGeneration() {
            tickGeneration++;
        }

        /**
         * Called on the UI thread by the visibility listener. The loop turns the request into a
         * deadline on its next active tick.
         */
        void requestReset() {
            resetPending = true;
        }

        /**
         * Drops both a pending request and a deadline already set, so the loop will not re-apply
         * immersion.
         */
        void cancelReset() {
            resetPending = false;
            resetAt = 0;
        }

        /**
         * An interrupt only prints its stack trace and ends the sleep early.
         */
        private void sleepMs( int ms ) {
            try {
                Thread.sleep( ms );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            // Taking a new generation makes any older loop still running exit at its next check.
            int generation = ++tickGeneration;
            resetAt = 0;

            int checkOnline = 250;
            int checkBackend = 4500;

            // Native code gets the starting connectivity before the first tick, and later changes
            // are sent only when the value flips.
            boolean online = isOnline();
            m_jni.Online( online );

            sleepMs( 200 );

            int ticks = 0;
            
            while ( generation == tickGeneration ) {
                
                // terminate nulls m_jni on the UI thread, possibly in the middle of a tick, so
                // each tick reads it once and the loop ends when it is gone.
                JNI jni = m_jni;
                if ( jni == null ) break;

                // While paused, native code is polled every 5 s and ticks are not counted, so the
                // online, backend and reset schedules pause too.
                if ( paused ) {
                    
                    jni.Poll();
                    sleepMs( idleMillis );
                    continue;
                }

                ++ticks;
                
                onTickHook();
                jni.Poll();

                // m_rotation is read in onStart, so the first tick reports only a change made
                // after that.
                int rotation = m_display.getRotation();
                if ( rotation != m_rotation ) {
                    
                    m_rotation = rotation;
                    jni.rotationChanged();
                }

                // Example: at tick 250 connectivity is checked and the next check is at 500.
                // Native code hears only a change.
                if ( ticks >= checkOnline ) {
                    
                    checkOnline += 250;
                    boolean nowOnline = isOnline();
                    if ( nowOnline != online ) {
                        
                        jni.Online( nowOnline );
                        online = nowOnline;
                    }
                }

                // checkBackend moves on only when the whole condition holds. Example: if offline
                // at tick 4500, the backend is paused at the first later tick while online, and
                // the next one is due 4500 ticks after the old mark.
                if ( Platform.isStoreBuild() && purchaseBridge != null && purchaseBridge.isReady()
                        && ticks >= checkBackend && online ) {

                    checkBackend += 4500;

                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // Backend calls are made on the UI thread, not on the ticker thread.
                            purchaseBridge.pauseBackend();
                        }
                    } );
                }

                if ( gfxHelper != null ) gfxHelper.tick();
                
                // Example: a request seen at tick 1000 sets the deadline to 1150. A newer request
                // replaces the deadline, and resetAt of 0 means no deadline.
                if ( resetPending ) {

                    resetPending = false;
                    resetAt = ticks + reset;
                }
                
                if ( resetAt != 0 && ticks >= resetAt ) {

                    resetAt = 0;
                        
                    getInstance().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            getInstance().goImmersive2();
                        }
                    } );
                }
                
                sleepMs( millis );
            }

            log( "Bye Ticker " + generation + " vs " + tickGeneration );
        }
    }

    private Ticker ticker = new Ticker();

    private boolean supportsOnlineFlag() {  return true; }
    
    /**
     * The listener is attached once per activity and reacts to every later visibility change of
     * the decor view.
     */
    private void installImmersiveListener() {

        // Both hide-navigation and fullscreen must be set for the window to count as immersed.
        final int immersedFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if ( !immersiveListenerSet ) {

            immersiveListenerSet = true;
            
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @SuppressLint("InlinedApi")
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        // While immersion is wanted, a visibility without both the hide-navigation
                        // and fullscreen flags set schedules a re-apply. Native code is told only
                        // when not quitting.
                        if ( Platform.ignoreUiVisibility() ) {

                            log( "Ignoring" );
                        }
                        else if (immersive && (visibility & immersedFlags) != immersedFlags) {

                            log( "We've become un-immersed while we wanted to be immersed" );
                            ticker.requestReset();

                            if ( !quitting ) m_jni.immersionLost();
                        }
                    }
                });
        }
    }

    void log( String s ) {
    }

    protected abstract ExpansionHelper.ExpansionFile[] getExpansionFiles();

    protected abstract String getExpansionKey();
    
    protected abstract InAppPurchase createPurchaseInterface();

    abstract public String getPublicKey();
    abstract protected String getLicenseKey();
    abstract public Handler getStore();
    
    protected abstract String getPackageId();
    
    /**
     * Null until DeviceSettings.setSlot has all three slots and calls createPurchaseBridge.
     */
    private PurchaseBridge purchaseBridge;
    /**
     * Null until finishCreation and again after terminate.
     */
    private JNI m_jni;

    public static Context getAppContext() {
        return TTR.appContext;
    }

    public static TTR getInstance() {
        return m_instance;
    }

    public ExpansionHelper getExpansionHelper() {
        return expansion;
    }

    protected abstract Settings2 createCloudInterface();
    /**
     * Created on the first onResume past the download check, and retried on each later resume
     * while createCloudInterface returns null.
     */
    protected Settings2 cloudInterface;
    
    public void requestPurchase( int id ) {
        
        // Forwards straight to cloudInterface, which onResume creates.
        cloudInterface.request( id );
    }
    
    public void dispatchEvent( int what, int how, int blah ) {
        
        cloudInterface.dispatch( what, how, blah );
    }

    /**
     * Used only for the graphics-test question, so the state is set to kRunGfxTest at once. During
     * a delay other dialogs are refused because the state is no longer kNone. Without a "no" label
     * the dialog has a single neutral button.
     */
    public void showDialog( final String message, final String yes, final String no, final int delay ) {

        if ( dialogState == DialogAction.kNone ) {

            dialogState = DialogAction.kRunGfxTest;

            final AlertDialog.Builder builder = new AlertDialog.Builder( TTR.this );
        
            if ( no == null ) {

                builder.setMessage( message ).setNeutralButton( yes, clickListener );
            }
            else {
            
                builder.setMessage( message ).setPositiveButton( yes, clickListener ).setNegativeButton( no, clickListener );
            }

            if ( delay > 0 ) {

                // The wait runs on a new thread, and the dialog is then built and shown on the UI
                // thread of the current instance.
                new Thread( new Runnable() {
                    
                    public void run() {

                            try {

                                Thread.sleep( delay );
                                TTR.getInstance().runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.show().setOnCancelListener( cancelListener );
                                    }
                                } );
                                
                            } catch ( Exception e ) { e.printStackTrace(); }
                        }
                } ).start();
            }
            else {
                
                builder.show().setOnCancelListener( cancelListener );
            }
        }
    }

    /**
     * Does nothing until a cloud interface exists.
     */
    public void setCloudActive( boolean activeFlag ) {

        if ( isCloudReady() ) {

            if ( activeFlag ) cloudInterface.activate();
            else cloudInterface.deactivate();
        }
    }

    public void sendToCloud( byte[] data ) {

        cloudInterface.send( data );
    }

    void logExternalStorage() {

        File dir = Environment.getDataDirectory();
        log( "EXT: " + dir.getAbsolutePath() );

        dir = Environment.getExternalStorageDirectory();
        log( "EXT: " + dir.getAbsolutePath() );

        // Builds external storage/Android/data/<package>/files/; packageName is set in onCreate.
        // mkdirs creates the directory when it is missing, so this method does more than log.
        dir = new File( dir.getAbsolutePath() + "/Android/data/" + DeviceSettings.packageName + "/files/" );

        log( "EXT: " + dir.getAbsolutePath() );
        log( "EXT: exists ? " + dir.exists() );
        log( "EXT: create ? " + dir.mkdirs() );
        log( "EXT: exists ? " + dir.exists() );
    }
    
    @Override
    protected void onCreate( Bundle b ) {
        
        log( "\n\n\n\nonCreate()" );

        super.onCreate( b );

        // The instance and context are set first, because checkImmersiveSupport below reads
        // getAppContext.
        m_instance = this;
        appContext = this;
        justCreated = true;
        
        String name = getPackageName();
        
        log( "Package: " + name );

        if ( !Platform.checkPackage( name ) ) {

            Toast.makeText( TTR.getAppContext(), "Failed sanity check", Toast.LENGTH_LONG ).show();
            finish();
        }
        
        DeviceSettings.packageName = getPackageName();
        DeviceSettings.checkImmersiveSupport();
        DeviceSettings.readDeviceModel( this );

        log( "Immersive mode " + ( DeviceSettings.immersiveAllowed ? "allowed" : "not allowed" ) );
        
        SharedPreferences prefs = null;
        
        try {
            prefs = getPreferences( MODE_PRIVATE );
            // "cs" is written 1 just before the intro is shown and 0 when creation goes ahead
            // directly. Example: first launch shows the intro and stores 1; the next launch in a
            // new process sees 1, skips the intro and stores 0; the launch after that shows it
            // again.
            if ( prefs.contains( "cs" ) ) {

                int save = prefs.getInt( "cs", 0 );
                if ( save != 0 ) {

                    skipIntro = true;
                    log( "skip 1" );
                }
            }

            SharedPreferences stingPrefs = getSharedPreferences( "Sting", MODE_PRIVATE );
            // A stored "as" of true in the "Sting" preferences skips the intro on every launch.
            if ( stingPrefs.contains( "as" ) && stingPrefs.getBoolean( "as", true ) ) {

                skipIntro = true;
                log( "skip 2" );
            }
            
        } catch ( Exception e ) {

            e.printStackTrace();
        }
        
        String sku = Platform.getSku();
        
        log( "SKU - " + sku );
        
        boolean downloading = false;
            
        // The downloader is used only on store builds whose subclass uses expansion files, and
        // only when those files are not yet present.
        if ( Platform.isStoreBuild() && usesExpansion() ) {

            expansion = new ExpansionHelper( getExpansionFiles() );

            if ( !expansion.hasFiles( this ) ) downloading = true;
        }

        if ( downloading ) {

            log( "Need to download expansion file" );

            downloadNeeded = true;

            // The intent carries three arrays with one entry for each expansion file, in the order
            // of getExpansionFiles, plus the key. The result comes back as request 11.
            Intent downloaderIntent = new Intent( this, TTRDownloaderActivity.class );
            ExpansionHelper.ExpansionFile[] arr = getExpansionFiles();
            int x = arr.length;
            log( "x is this big: " + x );
            boolean[] isMain = new boolean[ x ];
            int[] version = new int[ x ];
            long[] fileSize = new long[ x ];

            for ( int i = 0; i < x; ++i ) {

                isMain[i] = arr[i].isMain;
                version[i] = arr[i].version;
                fileSize[i] = arr[i].fileSize;
                log( "Entry: " + isMain[i] + ", " + version[i] + ", " + fileSize[i] );
            }

            downloaderIntent.putExtra( "IsMain", isMain );
            downloaderIntent.putExtra( "Version", version );
            downloaderIntent.putExtra( "Length", fileSize );

            downloaderIntent.putExtra( "key", getExpansionKey() );

            startActivityForResult( downloaderIntent, 11 );
        } else {
            
            // stingShown is static, so a new activity instance in the same process does not show
            // the intro again.
            if ( stingShown || skipIntro ) {

                DeviceSettings.savePrefInt( prefs, "cs", 0 );
                
                finishCreation();
            }
            else {

                DeviceSettings.savePrefInt( prefs, "cs", 1 );
                
                stingShown = true;
                // downloadNeeded holds back onStart and onResume until the intro result sets
                // stingDone.
                downloadNeeded = true;
                Intent intent = new Intent( this, Sting.class );
                startActivityForResult( intent, 10 );
            }
        }
    }

    @Override
    protected void onRestart() {
        log( "onRestart()" );
        super.onRestart();
    }

    
    /**
     * Nothing here runs until creation has finished. The JNI object is resumed only if onPause had
     * paused it.
     */
    @Override
    protected void onResume() {
        
        log( "onResume() L1" );

        super.onResume();

        if ( !downloadNeeded ) {
        
            if ( paused ) {
                
                paused = false;
                
                m_jni.resume();
            }

            DeviceSettings.cloudReady = supportsOnlineFlag();

            if ( cloudInterface == null ) {

                // The interface is created once. A null result keeps the cloud features off until
                // a later resume creates it.
                cloudInterface = createCloudInterface();
            }
            
            log( "cloud interface " + ( isCloudReady() ? "OK" : "null" ) );

            if ( cloudInterface != null ) {

                cloudInterface.onResume();
            }

            if ( gfxHelper != null ) gfxHelper.onResume();

            // Native code hears about creation once, on the first resume after finishCreation.
            if ( justCreated ) {
                
                log( "Was just created" );

                justCreated = false;
                
                m_jni.created();
            }

            if ( motionHelper != null ) motionHelper.onResume();

            if ( purchaseBridge != null ) {

                purchaseBridge.resume();
            }

            onResumeHook();
        }

        log( "onResume() /L1" );
    }


    /**
     * Unlike onStop, this leaves the ticker running; it switches to idle polling through the
     * paused flag. The null check covers a pause before finishCreation.
     */
    @Override
    protected void onPause() {

        log( "onPause() L1" );

        super.onPause();

        paused = true;

        if ( m_jni != null ) m_jni.pause();

        if ( motionHelper != null ) motionHelper.onPause();

        if ( cloudInterface != null ) {

            cloudInterface.onPause();
        }

        if ( gfxHelper != null ) gfxHelper.onPause();
        
        onPauseHook();

        log( "onPause() /L1" );
    }

    /**
     * Stops the ticker before native shutdown. The ticker exits at its next generation check, or
     * at its next tick once m_jni is null.
     */
    void terminate() {

        log( "terminate" );
        stopTicker();
        m_jni.shutdown();
        m_jni = null;
        achievements = null;
        finish();
    }
    
    /**
     * The ticker is stopped here, and the next onStart starts a new loop with a fresh generation.
     */
    @Override
    protected void onStop() {

        log( "onStop()" );

        super.onStop();

        if ( cloudInterface != null ) {

            cloudInterface.onStop();
        }

        getStore().onStop( this );
        stopTicker();

        if ( m_jni != null ) m_jni.pause();
        if ( gfxHelper != null ) gfxHelper.onStop();
    }
    
    /**
     * The listener is installed before the flags are set, so a later loss of immersion is noticed.
     * When immersion is not allowed, nothing changes, including the immersive flag.
     */
    @SuppressLint("InlinedApi")
    public void goImmersive2() {

        log( "goImmersive()" );

        if ( DeviceSettings.immersiveAllowed ) {

            installImmersiveListener();
            
            getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_FULLSCREEN
                 | View.SYSTEM_UI_FLAG_IMMERSIVE);

            immersive = true;
        }
    }

    /**
     * The pending re-apply is cancelled so the ticker does not hide the bars again. The layout
     * flags stay, so the content keeps its full-screen layout while the bars show.
     */
    @SuppressLint("InlinedApi")
    public void goUnImmersive2() {

        log( "goUnImmersive()" );

        if ( DeviceSettings.immersiveAllowed ) {

            ticker.cancelReset();
            
            getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            immersive = false;
        }
    }
    
    /**
     * Static, so it lasts for the life of the process rather than one activity instance.
     */
    private static boolean stingShown;
    
    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {

        super.onWindowFocusChanged( hasFocus );

        log( "onWindowFocusChanged( " + hasFocus + ")" );

        if ( hasFocus ) {

            // Regaining focus re-applies the flags if immersion is wanted, since dialogs and other
            // windows can bring the system bars back.
            if ( immersive ) goImmersive2();
        }

        if ( gfxHelper != null ) gfxHelper.onWindowFocusChanged( this, hasFocus );
    }


    @Override
    protected void onDestroy() {

        log( "onDestroy()" );

        // The ticker is stopped before the helpers are torn down, so its next check ends the loop.
        stopTicker();
        
        log( "XXXXXX 1" );
        
        if ( purchaseBridge != null ) {

            purchaseBridge.destroy();
        }

        log( "XXXXXX 2" );
        
        if ( gfxHelper != null ) gfxHelper.onDestroy();
        log( "XXXXXX 3" );
        if ( motionHelper != null ) motionHelper.onDestroy();
        log( "XXXXXX 4" );

        super.onDestroy();

        log( "XXXXXX 5" );
    }
    
    /**
     * Only bumps the generation. The loop exits after its current sleep, which lasts up to 20 ms,
     * or up to 5 s while paused.
     */
    public void stopTicker() {
        
        ticker.bumpGeneration();
    }

    public JNI getJni() {

        // Reads the field of the current instance, which can differ from this one after the
        // activity is recreated.
        return m_instance.m_jni;
    }
    
    public PurchaseBridge getPurchaseBridge() {

        return purchaseBridge;
    }

    public Provider getAchievements() {

        return getInstance().achievements;
    }

    public Reporter getLeaderboards() {

        return getInstance().leaderboards;
    }

    public void flushCloud() {

        log( "1 " + ( cloudInterface == null ? "null" : "not null" ) );
        
        if ( cloudInterface != null ) cloudInterface.flush();
    }
    
    public void syncCloud() {

        log( "2 " + ( cloudInterface == null ? "null" : "not null" ) );
        
        if ( cloudInterface != null ) cloudInterface.sync();
    }

    public boolean isCloudReady() {

        if ( cloudInterface == null ) return false;
        else return true;
    }
    
    public boolean isCloudConnected() {

        if ( cloudInterface == null ) return false;
        else return cloudInterface.isConnected();
    }

    public void startHelper() {
        
        if ( gfxHelper != null ) gfxHelper.start( this );
    }

    public void stopHelper() {
        
        if ( gfxHelper != null ) gfxHelper.stop( this );
    }

    /**
     * Called by DeviceSettings.setSlot, and each call replaces the previous bridge.
     */
    void createPurchaseBridge() {

        purchaseBridge = new PurchaseBridge( this );
    }
    
    @Override
    protected void onActivityResult( int reqCode, int resCode, Intent data ) {

        super.onActivityResult(reqCode, resCode, data);
        
        // Checked in order: the purchase bridge for codes 10001 to 10005, then 10 for the intro,
        // then 11 for the downloader, and any other code goes to the cloud interface.
        if ( purchaseBridge != null && purchaseBridge.handleResult( reqCode, resCode, data ) ) {

            log( "handled" );
        }
        else if ( reqCode == 10 ) {

            log( "onActivityResult for Sting" );
            
            onStingFinished();
        }
        else if ( reqCode == 11 ) {

            log( "onActivityResult for Downloader" );
            log( "Result code " + resCode + " vs -1, 0" );

            // Any result other than RESULT_OK counts as incomplete; the activity carries on only if
            // the files are already present.
            if ( resCode != RESULT_OK ) {

                log( "Download not completed" );

                // expansion is non-null here, because request 11 is started only after onCreate
                // has created it.
                if ( !expansion.hasFiles( this ) ) {

                    log( "Still no file - quitting" );
                    finish();
                }
            }

            // In every case that does not finish the activity, stingDone lets the next onStart
            // finish creation.
            onStingFinished();
        }
        else {

            log( "onActivityResult: Req - " + reqCode + ", Res - " + resCode );
            if ( cloudInterface != null ) cloudInterface.onActivityResult( reqCode, resCode, data );
        }
    }

    void initConnectivity() {

        // onStart calls this before starting the ticker, and isOnline needs it.
        m_connectivity = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
    }

    boolean isOnline() {

        NetworkInfo netInfo = m_connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }
    
    @Override
    protected void onStart() {

        log( "onStart()" );

        // The display and its rotation are read on each start, giving the ticker the rotation to
        // compare against.
        m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        m_rotation = m_display.getRotation();

        super.onStart();

        // Example: the intro returns with request 10, stingDone is set, and this onStart clears
        // downloadNeeded, finishes creation and starts the game below; the following onResume then
        // sends created().
        if ( stingDone ) {

            stingDone = false;
            downloadNeeded = false;
            finishCreation();
        }
        
        if ( !downloadNeeded ) {
        
            initConnectivity();
            
            // A new thread is started on each start; its run() takes a new generation, so only one
            // loop stays active.
            new Thread( ticker ).start();
            
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

            if ( cloudInterface != null ) cloudInterface.onStart( this );

            getStore().onStart( this, getLicenseKey() );

            m_jni.Twitter( SocialHelper.getTwitter( this ) );

            if ( gfxHelper != null ) {

                gfxHelper.onStart();
            }
        }
        else {

            log( "I'm switching away" );
        }

        logExternalStorage();
    }

    @Override
    public void onBackPressed() {

        log( "onBackPressed()" );

        // The helper gets the first chance and returns true when it consumed the press. Otherwise
        // native code gets the press if it exists.
        if ( gfxHelper == null || !gfxHelper.onBackPressed() ) {

            if ( m_jni != null ) m_jni.backPressed();
        }
    }

    public void quit() {

        // quitting is set before terminate, so the visibility listener stops calling
        // m_jni.immersionLost once m_jni is null.
        quitting = true;
        terminate();
    }

    public void showQuitPrompt() {

        if ( dialogState == DialogAction.kNone ) {
            
            // The state blocks other dialogs while this one is up. No cancel listener is attached,
            // so cancelling does not go through cancelListener and the state is reset by hand.
            dialogState = DialogAction.kAmazonFudge;
            
            AlertDialog.Builder builder = new AlertDialog.Builder(TTR.this);
        
            builder.setMessage( R.string.quitdialogq ).setPositiveButton( R.string.quitdialogy, clickListener ).setNegativeButton( R.string.quitdialogn, clickListener ).setCancelable( false );

            AlertDialog alert = builder.show();

            // Show the dialog only briefly, then cancel it
            try {
                // This runs on the calling thread, so the dialog is cancelled almost as soon as it
                // is shown.
                Thread.sleep( 1 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        
            alert.cancel();

            dialogState = DialogAction.kNone;
        }
    }
    
    public void showQuitDialog() {

        if ( dialogState == DialogAction.kNone ) {

            // A positive click calls quit(). A negative click or a cancel only resets the state.
            dialogState = DialogAction.kQuit;
        
            AlertDialog.Builder builder = new AlertDialog.Builder(TTR.this);
        
            builder.setMessage( R.string.quitdialogq ).setPositiveButton( R.string.quitdialogy, clickListener ).setNegativeButton( R.string.quitdialogn, clickListener );

            builder.show().setOnCancelListener( cancelListener );
        }
    }
}
