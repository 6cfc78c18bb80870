package com.welroro.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * All settings for the WelroRo application go in here. This object works as a singleton.
 */
public class Settings
{
    /**
     * These defaults stay in effect until loadSettings finds a row.
     */
    private static String      unitSystem  = "meters";
    private static SessionsOpenHelper soh  = null;
    private static String      sound       = "off";
    private static boolean     fullscreen  = false;

    /** Initializes Settings singleton. MUST be called once, otherwise NPE */
    public static void init(SessionsOpenHelper soh){
        Settings.soh = soh;
    }

    /** persists Settings DB will store settings in a database */
    public static void saveSettings(){
        try
        {
            // Without init, the exception raised here is caught and printed. The update has no
            // WHERE clause, so every settings row gets the same values, and with no row nothing is
            // stored. Fullscreen is never persisted.
            SQLiteDatabase db = soh.getWritableDatabase();
            String update = "UPDATE settings SET unitsystem=?, sound=?";
            db.execSQL(update, new Object[]{String.valueOf(unitSystem), String.valueOf(sound)});
            db.close();
        }
        catch (Exception e)
        {
            //TODO: Catch block swallows error
            e.printStackTrace();
        }
    }

    public static void loadSettings()
    {
        try
        {
            SQLiteDatabase db = soh.getReadableDatabase();
            String query = "SELECT * from settings";
            Cursor c = db.rawQuery(query, null);

            // Only the first row is read. With no row, the current values are kept.
            if (c.moveToFirst())
            {
                unitSystem = c.getString(c.getColumnIndex("unitsystem"));
                sound = c.getString(c.getColumnIndex("sound"));
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {
            //TODO: Catch block swallows error
            e.printStackTrace();
        }
    }

    public static String getUnitSystem()
    {
        return unitSystem;
    }

    public static void setUnitSystem(String unitSystem)
    {
        Settings.unitSystem = unitSystem;
    }

    public static String getSound()
    {
        return sound;
    }

    public static void setSound(String sound)
    {
        Settings.sound = sound;
    }

    public static boolean isFullscreen()
    {
        return fullscreen;
    }

    public static void setFullscreen(boolean fullscreen)
    {
        Settings.fullscreen = fullscreen;
    }
}
