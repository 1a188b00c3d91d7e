/*
 * Keeps process-wide device facts and user settings in static fields, with three integer settings
 * mirrored in SharedPreferences under the keys "cc", "gp" and "gs". readDeviceModel must run
 * before initPreferences, because initPreferences loads the stored values and then compares
 * deviceModel against a list of model strings. Each of the three settings setters writes the
 * preference first and then updates the field, and the getters return the field. setAndroidId
 * keeps the id with its CRC32, and setSlot collects three strings before asking TTR to build a
 * purchase bridge.
 */
package com.belnevik.ttrbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.zip.CRC32;

public class DeviceSettings {
    
    /**
     * Mirror of preference "cc". It stays 0 when the key is absent, and keeps any value set
     * earlier when the key is absent at init.
     */
    public static int gamepadConfig;
    /**
     * Null until initPreferences. savePrefInt skips a null instance, so a setter called earlier
     * changes only the field and nothing is persisted.
     */
    private static SharedPreferences prefs;
    public static boolean debugEnabled;
    public static boolean immersiveAllowed;
    /**
     * Mirror of preference "gs". It is -1 when nothing is stored.
     */
    public static int gfxSetting;
    /**
     * Mirror of preference "gp". 0 is the reset state, 1 is fail and 2 is pass, matching the event
     * names in setGfxPerformance.
     */
    public static int gfxPerformance;
    public static boolean cloudReady;
    public static String packageName;
    private static String androidId;
    /**
     * CRC32 of androidId, from 0 to 2^32-1, or 0 when the id is null.
     */
    private static long androidIdCrc;
    private static String deviceModel;
    /**
     * The three slot strings stay null until setSlot fills them, and the purchase bridge is
     * created only once none of them is null.
     */
    private static String m_slot1;
    private static String m_slot2;
    private static String m_slot3;
    
    /**
     * Returns defaultValue when the key is absent or the read throws. For example, a missing "gs"
     * gives -1.
     */
    private static int read(String key, int defaultValue) {

        // getInt gets the default as its fallback too, so a value of the wrong type that makes
        // getInt throw also ends in the default.
        int value = defaultValue;
        
        try {
            
            if ( prefs.contains( key ) )  {
                
                value = prefs.getInt( key, value );
                log( "(a) - " + value );
            }
        }
        
        catch ( Exception e ) {}

        return value;
    }

    public static String getAndroidId() {

        return androidId;
    }
    
    public static void setGamepadConfig( int which ) {

        log( "set gamepad config to " + which );

        try {
            
            // savePrefInt catches its own exceptions and does nothing without prefs, so the field
            // below is updated even when nothing was written.
            savePrefInt( prefs, "cc", which );
            gamepadConfig = which;
        }
        catch ( Exception e ) {
        }
    }

    /**
     * Only indexes 0 to 2 store a value. When createBridge is true and all three slots are set, a
     * new purchase bridge is created on each such call, replacing the previous one.
     */
    public static void setSlot( int s, String s64, boolean createBridge ) {

        if ( s == 0 ) m_slot1 = s64;
        else if ( s == 1 ) m_slot2 = s64;
        else if ( s == 2 ) m_slot3 = s64;

        if ( createBridge ) {

            if ( m_slot1 != null && m_slot2 != null && m_slot3 != null ) {

                TTR.getInstance().createPurchaseBridge();
            }
        }
    }
    
    public static void setGfxPerformance( int which, boolean doNotLog ) {

        log( "set gfx performance to " + which );
        
        try {
            
            // The preference is written before the event is logged, so a failure in the store call
            // still leaves the new value saved and in the field.
            savePrefInt( prefs, "gp", which );

            gfxPerformance = which;

            if ( !doNotLog ) {

                String message;
            
                // Maps the value to an event label: 0 gives "Reset", 1 "Fail", 2 "Pass", and any
                // other value "Unknown". For example, which=2 on model "M" logs "GfxBench|Pass^M".
                switch ( which ) {

                    default:
                    message = "Unknown";
                    break;

                    case 0:
                    message = "Reset";
                    break;
                
                    case 1:
                    message = "Fail";
                    break;
                
                    case 2:
                    message = "Pass";
                    break;
                }
                
                TTR.getInstance().getStore().logEvent( "GfxBench|" + message + "^" + deviceModel );
            }
        }
        catch ( Exception e ) {
        }
    }

    public static void readDeviceModel( Context context ) {

        try {

            // Calls the platform's hidden SystemProperties.get through reflection to read
            // "ro.product.model". get is static, so the receiver passed to invoke is ignored.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            final Method method = systemPropertiesClass.getMethod("get", new Class[]{ String.class } );

            deviceModel =  (String) method.invoke(systemPropertiesClass, new Object[]{ "ro.product.model" } );
        }
        catch ( Exception e ) { deviceModel = "unknown"; }
        
        log( "model is '" + deviceModel + "'" );
    }
    
    public static void initPreferences( SharedPreferences prefsIn ) {

        log( "initNonPlayerStatePreferences" );
        
        // prefs is stored first because read() and the setters called below all use it.
        prefs = prefsIn;

        try {

            if ( prefs.contains( "cc" ) ) {

                gamepadConfig = prefs.getInt( "cc", 0 );
                log( "(a) m_gamepadConfig - " + gamepadConfig );
            }
        }
        
        catch ( Exception e ) {}

        log( "(b) m_gamepadConfig - " + gamepadConfig );
        
        // A stored "gp" of 0 and an absent one both give 0, so the model check below runs in
        // either case.
        gfxPerformance = read( "gp", 0 );
        log( "(b) gfxp - " + gfxPerformance );

        gfxSetting = read( "gs", -1 );
        log( "(b) gfxs - " + gfxSetting );
        
        // Only devices that have no pass or fail result yet are checked. A listed model gets
        // setting 2 and performance 2 saved without logging an event, so the check does not match
        // it again on later runs.
        if ( gfxPerformance == 0 ) {

            // contentEquals needs an exact, case-sensitive match with one of the listed model
            // strings.
            if (   deviceModel.contentEquals( "Nexus 6" )
                   || deviceModel.contentEquals( "Nexus Player" )
                   || deviceModel.contentEquals( "K011" )
                   || deviceModel.contentEquals( "SM-N900" )    
                   || deviceModel.contentEquals( "GT-I9500" )    
                   || deviceModel.contentEquals( "GT-N7100" )    
                   || deviceModel.contentEquals( "ASUS_T00F" )    
                   || deviceModel.contentEquals( "SCH-I605" )    
                   || deviceModel.contentEquals( "Venue 8 3830" )    
                   || deviceModel.contentEquals( "ZP780" )
                   || deviceModel.contentEquals( "V812 Core4" )    
                   || deviceModel.contentEquals( "SHV-E250L" )
                   || deviceModel.contentEquals( "Xperia C Z3" )
                   || deviceModel.contentEquals( "K00E" )
                   || deviceModel.contentEquals( "M355" )
                   || deviceModel.contentEquals( "M353" )
                   || deviceModel.contentEquals( "A1-830" )
                   ) {

                setGfxSetting( 2 );
                setGfxPerformance( 2, true );
                log( "Alex fixed it for you" );
            }
        }
    }


    public static void savePrefInt( SharedPreferences prefsIn, String key, int value ) {

        if ( prefsIn != null ) {
            
            try {

                SharedPreferences.Editor editor = prefsIn.edit();
                editor.putInt( key, value );
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read straight after sees the new value.
                editor.apply();
            }
            catch ( Exception e ) {}
        }
    }

    public static void savePrefBool( SharedPreferences prefsIn, String key, boolean value ) {

        if ( prefsIn != null ) {
            
            try {

                SharedPreferences.Editor editor = prefsIn.edit();
                editor.putBoolean( key, value );
                editor.apply();
            }
            catch ( Exception e ) {}
        }
    }

    static void log( String s ) {
    }

    public static long getAndroidIdCrc() {
        return androidIdCrc;
    }

    public static void setGfxSetting( int which ) {

        log( "set gfx setting to " + which );
        
        try {
            
            savePrefInt( prefs, "gs", which );
            gfxSetting = which;
        }
        catch ( Exception e ) {
        }
    }

    public static void setAndroidId( String id ) {

        androidId = id;
        
        if ( id == null ) androidIdCrc = 0;
        else {
        
            CRC32 crc = new CRC32();
            // getBytes() uses the platform default charset, so the CRC is taken over those bytes.
            // Example: a null id skips this branch and leaves the CRC at 0.
            crc.update( id.getBytes() );
            androidIdCrc = crc.getValue();
            log( "Android id '" + androidId + "', " + androidIdCrc );
        }
    }

    public static int getGamepadConfig() {
        
        log( "(c) m_gamepadConfig - " + gamepadConfig );
        return gamepadConfig;
    }
    
    public static int getGfxPerformance() {
    
      log( "(c) m_gfxp - " + gfxPerformance );
      return gfxPerformance;
    }

    public static int getGfxSetting() {
        
        log( "(c) m_gfxs - " + gfxSetting );
        return gfxSetting;
    }

    public static void checkImmersiveSupport() {

        // Immersive mode needs at least API level 19 and, below, a touchscreen. getAppContext must
        // already be set, which TTR.onCreate does before calling this.
        DeviceSettings.immersiveAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        log( "immersive allowed - " + DeviceSettings.immersiveAllowed );
        
        if ( DeviceSettings.immersiveAllowed ) {

            log( "yes, immersive allowed" );

            PackageManager pm = TTR.getAppContext().getPackageManager();
    
            if ( !pm.hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN ) ) {

                log( "no, immersive not allowed" );
                DeviceSettings.immersiveAllowed = false;
            }
            else {

                log( "yes, immersive IS allowed" );
            }
        }
    }
}
