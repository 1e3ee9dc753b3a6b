/*
 * Keeps key/value preferences in memory as one JSON object, loaded from a file in the library
 * folder and written back in the background. The constructors build the file name from an optional
 * group, load it through reload, then start a daemon timer that calls flush every ten seconds.
 * Every read and write locks on the instance, and each mutator sets a dirty flag that flush clears
 * only after the file is written or deleted. Dates are kept as doubles through iOSTime, and null
 * or empty string values remove their key.
 */
package com.dordanor.Content;

import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.iOSTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent preferences, stored as JSON in the library folder.
 */
public class UserPrefs
{
   /**
    * Serves as both the first delay and the period of the auto-flush timer, so a change reaches
    * disk roughly ten seconds after it is made while the timer runs.
    */
   private static final long FLUSH_DELAY_MS = 10000; // Flush prefs to disk, not more than that, how often
   public static final String LOCAL_PREFS_ALBUMS_SORT = "AlbumsSort";
   private final File mFile;
   private JSONObject mJSONObject;
   private Timer mFlushTimer;
   /**
    * Set by every mutator, even when the JSON put threw; cleared only by a successful write or
    * delete, so a failed flush is retried on the next tick.
    */
   private boolean mDirty;
   
   UserPrefs( Library library )
   {
      this( library, null );
   }
   
   UserPrefs( Library library, String prefsGroup )
   {
      // For example, a null group gives "DefaultPrefs.json" and the group "Albums" gives
      // "AlbumsPrefs.json".
      mFile = new File( library.getPath(), (prefsGroup == null ? "Default" : prefsGroup) + "Prefs.json" );
      reload();
      startAutoFlush();
   }
   
   public void clear()
   {
      synchronized( this )
      {
         // Leaving an empty object makes the next flush delete the file rather than write an empty
         // JSON object.
         mJSONObject = new JSONObject();
         mDirty = true;
      }
   }
   
   public boolean contains( String key )
   {
      synchronized( this )
      {
         return mJSONObject.has( key );
      }
   }

   /**
    * Flush file to disk; an empty prefs object deletes the file
    */
   public void flush()
   {
      synchronized( this )
      {
         if( mJSONObject != null && mDirty )
         {
            if( mJSONObject.length() == 0 )
            {
               // File.delete returns false when the file does not exist, so in that case mDirty
               // stays set and each later tick tries the delete again.
               if( mFile.delete() )
               {
                  mDirty = false;
               }
            }
            else if( FileUtils.storeString( mJSONObject.toString(), mFile ) )
            {
               mDirty = false;
            }
         }
      }
   }

   public boolean getBoolean( String key )
   {
      return getBoolean( key, false );
   }

   public boolean getBoolean( String key, boolean defaultValue )
   {
      synchronized( this )
      {
         return mJSONObject.optBoolean( key, defaultValue );
      }
   }

   public Date getDate(String key)
   {
      return getDate( key, null );
   }

   public Date getDate(String key, Date defaultValue)
   {
      synchronized( this )
      {
         // The default applies only when the key is absent; a present value that is not numeric
         // makes optDouble return NaN, which is still passed to dateFromDouble.
         if( mJSONObject.has( key ) )
         {
            return iOSTime.dateFromDouble( mJSONObject.optDouble( key ) );
         }
      }
      return defaultValue;
   }

   public String getDateString( String key )
   {
      Date date = getDate( key );
      if( date != null )
      {
         // Formats with the default locale's short date and time style.
         return SimpleDateFormat.getInstance().format( date );
      }
      return null;
   }

   public double getDouble( String key )
   {
      return getDouble( key, 0 );
   }

   public double getDouble( String key, double defaultValue )
   {
      synchronized( this )
      {
         return mJSONObject.optDouble( key, defaultValue );
      }
   }

   public float getFloat( String key )
   {
      return getFloat( key, 0 );
   }

   public float getFloat( String key, float defaultValue )
   {
      // Floats have no storage of their own; the double value is read and narrowed.
      return (float) getDouble( key, defaultValue );
   }
   
   public int getInt( String key )
   {
      return getInt( key, 0 );
   }

   public int getInt( String key, int defaultValue )
   {
      synchronized( this )
      {
         // optInt converts numbers, so a stored 2.9 reads back as 2.
         return mJSONObject.optInt( key, defaultValue );
      }
   }

   public JSONObject getJSONObject( String key )
   {
      synchronized( this )
      {
         return mJSONObject.optJSONObject( key );
      }
   }

   public long getLong( String key )
   {
      return getLong( key, 0 );
   }

   public long getLong( String key, long defaultValue )
   {
      synchronized( this )
      {
         return mJSONObject.optLong( key, defaultValue );
      }
   }

   public String getString( String key )
   {
      return getString( key, null );
   }

   public String getString( String key, String defaultValue )
   {
      synchronized( this )
      {
         // A non-string value comes back as its text form; the default is used only when the key
         // is missing.
         return mJSONObject.optString( key, defaultValue );
      }
   }

   public boolean hasKey( String key )
   {
      synchronized( this )
      {
         return mJSONObject.has( key );
      }
   }

   public int increment( String key )
   {
      return increment( key, 1 );
   }

   public int increment( String key, int amount )
   {
      synchronized( this )
      {
         // getInt takes the same monitor again, which Java's reentrant locks allow; doing the
         // read, add and write under one lock keeps concurrent increments from losing counts. A
         // missing key counts as 0, so increment on it returns the amount.
         int value = getInt( key ) + amount;
         put(key, value);
         return value;
      }
   }

   public void put( String key, double value )
   {
      synchronized( this )
      {
         try
         {
            mJSONObject.put( key, value );
         }
         catch( Exception exception )
         {
         }
         // JSONObject rejects NaN and infinite doubles; that exception is swallowed, but the prefs
         // are still marked dirty.
         mDirty = true;
      }
   }

   
   public void put( String key, int value )
   {
      synchronized( this )
      {
         try
         {
            mJSONObject.put( key, value );
         }
         catch( Exception exception )
         {
         }
         mDirty = true;
      }
   }

   
   public void put( String key, long value )
   {
      synchronized( this )
      {
         try
         {
            mJSONObject.put( key, value );
         }
         catch( Exception exception )
         {
         }
         mDirty = true;
      }
   }
   
   public void put( String key, Object value )
   {
      // Sends the value to the typed overload for its runtime class; any other class, Long
      // included, reaches the exception below.
      if( value instanceof String )
      {
         put( key, (String) value );
      }
      else if( value instanceof Integer )
      {
         put( key, (int) value );
      }
      else if( value instanceof Float )
      {
         // There is no float overload, so the float widens to double and is stored as a double.
         put( key, (float) value );
      }
      else if( value instanceof Double )
      {
         put( key, (double) value );
      }
      else if( value instanceof Boolean )
      {
         put( key, (boolean) value );
      }
      else if( value instanceof Date )
      {
         put( key, (Date) value );
      }
      else if( value instanceof JSONObject )
      {
         put( key, (JSONObject) value );
      }
      else if( value == null )
      {
         // A null value removes the key and marks the prefs dirty.
         remove( key );
      }
      else
      {
         throw new RuntimeException( "Unsupported prefs type: " + value.getClass().getName() );
      }
   }

   public void put( String key, String value )
   {
      // An empty string is stored as null, which removes the key
      if( value != null && value.length() <= 0 )
      {
         value = null;
      }
      synchronized( this )
      {
         try
         {
            mJSONObject.put( key, value );
         }
         catch( Exception exception )
         {
         }
         mDirty = true;
      }
   }

   public void put( String key, Date value )
   {
      // Stored as a double so getDate can convert it back.
      put( key, iOSTime.dateToDouble( value ) );
   }

   public void put( String key, JSONObject value )
   {
      synchronized( this )
      {
         try
         {
            mJSONObject.put( key, value );
         }
         catch( Exception exception )
         {
         }
         mDirty = true;
      }
   }

   public void put( String key, boolean value )
   {
      synchronized( this )
      {
         try
         {
            mJSONObject.put( key, value );
         }
         catch( Exception exception )
         {
         }
         mDirty = true;
      }
   }

   /**
    * Load from disk
    */
   public void reload()
   {
      synchronized( this )
      {
         try
         {
            // A missing or unparsable file yields an empty object. Unsaved in-memory changes are
            // replaced, but mDirty is left as it was.
            mJSONObject = new JSONObject( FileUtils.loadString( mFile.getAbsolutePath() ) );
         }
         catch( Exception exception )
         {
            mJSONObject = new JSONObject();
         }
      }
   }
   
   public void remove( String key )
   {
      synchronized( this )
      {
         mJSONObject.remove( key );
         mDirty = true;
      }
   }
   
   public void startAutoFlush()
   {
      synchronized( this )
      {
         if( mFlushTimer == null )
         {
            // A daemon timer thread does not keep the JVM alive; the null check makes repeated
            // calls harmless.
            mFlushTimer = new Timer( true );
            mFlushTimer.schedule( new TimerTask() { @Override public void run() { flush(); } }, FLUSH_DELAY_MS, FLUSH_DELAY_MS );
         }
      }
   }

   public void stopAutoFlush()
   {
      synchronized( this )
      {
         if( mFlushTimer != null )
         {
            // Cancelling does not flush, so pending changes are written only if flush is called
            // afterwards.
            mFlushTimer.cancel();
            mFlushTimer = null;
         }
      }
   }

   @Override
   public String toString()
   {
      try
      {
         if( mJSONObject != null )
         {
            // Pretty-prints the JSON with an indent of three spaces per level.
            return mJSONObject.toString( 3 );
         }
         return "No Json object";
      }
      catch( JSONException exception )
      {
         return "Error in Json: " + exception.getMessage();
      }
   }
   
   /**
    * Each constant carries the label returned by getDisplayText.
    */
   public enum SortMethod
   {
      SORT_YEAR( "Date" ),
      SORT_TIME( "Created" ),
      SORT_NAME( "Title" );
      
      private final String mDisplayText;
      
      private SortMethod( String displayText )
      {
         mDisplayText = displayText;
      }
      
      public String getDisplayText()
      {
         return mDisplayText;
      }
   }
}
