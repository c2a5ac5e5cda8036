/*
 * Holds one SharedPreferences instance in a process-wide singleton. setPreferences stores the
 * first instance it is given and ignores later ones, while getPreferences returns null until
 * setPreferences has been called.
 */
package se.dravedex.core.data;

import android.content.SharedPreferences;

public class NZPreferences {

    public static String DRAVEDEX_PREFERENCES = "EA_PREFS";
    
    private static NZPreferences sm_preferences;
    
    public static NZPreferences setPreferences (SharedPreferences prefs) {
        if(sm_preferences == null) {
            sm_preferences = new NZPreferences(prefs);
        }
        
        return sm_preferences;
    }
    
    
    public static NZPreferences getPreferences () {
        return sm_preferences;
    }
    
    
    private NZPreferences (SharedPreferences prefs) {
        m_sharedPrefs = prefs;
    }
    
    
    private SharedPreferences m_sharedPrefs;
    
    
    
    public SharedPreferences get () {
        return m_sharedPrefs;
    }
}
