/*
 * Keeps one preferences section as a JSONObject loaded from <prefix>Prefs.json in the Prefs
 * directory. It serves typed reads with defaults and typed writes that mark the section dirty, and
 * it writes the object back on flush. Reads, writes and flush lock the instance. The constructor
 * loads the file, then starts a daemon timer that runs an IndexedTimerTask for this section every
 * 10 seconds. save and commit are both aliases of flush.
 */
package unnamed;

import com.dordanor.Core.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrefsSection {

   /**
    * Set by each write, even one whose put threw; cleared only after the file is deleted or stored
    * successfully.
    */
   public boolean dirty;

   public JSONObject json;

   /**
    * Null until scheduleAutoSave creates it.
    */
   public Timer saveTimer;

   public final File file;

   public final boolean contains(String key) {
      synchronized (this) {
         return this.json.has(key);
      }
   }

   /**
    * Does nothing when nothing changed. An empty object deletes the file instead of writing "{}".
    * If the delete or store fails, dirty stays true so the next flush tries again.
    */
   public final void flush() {
      synchronized (this) {
         if(this.json != null && this.dirty) {

            if(this.json.length() == 0) {
               if(this.file.delete()) {
                  dirty = false;
               }

            } else if(FileUtils.storeString(this.json.toString(), this.file)) {
               this.dirty = false;
            }
         }
      }
   }

   public final boolean getBoolean(String key, boolean defaultValue) {
      synchronized (this) {
        return this.json.optBoolean(key, defaultValue);
      }
   }

   public final Date getDate(String key, Date defaultValue) {
      synchronized (this) {
        if(!this.json.has(key)) {
           return defaultValue;
        } else {
            // Dates are stored as doubles through ReferenceDateClock. An absent key returns the default
            // without conversion.
            return ReferenceDateClock.toDate(this.json.optDouble(key));
        }
      }
   }

   /**
    * Default comes first and key second here, unlike getBoolean and getString; getInt, putDouble,
    * putInt and putLong follow the same order.
    */
   public final double getDouble(double defaultValue, String key) {
      synchronized (this) {
        return this.json.optDouble(key, defaultValue);
      }
   }

   public final int getOldAccountPopupCount() {
      // Returns 0 when the key is absent or its value cannot be read as an int.
      return this.getInt(0, "OldAccountPopupCount");
   }

   public final int getInt(int defaultValue, String key) {
      synchronized (this) {
         return this.json.optInt(key, defaultValue);
      }
   }

   public final JSONObject getOldAccountInfo() {
      synchronized (this) {
        return this.json.optJSONObject("OldAccountInfo");
      }
   }

   public final long getLong(String key, long defaultValue) {
      synchronized (this) {
        return this.json.optLong(key, defaultValue);
      }
   }

   public final String getString(String key, String defaultValue) {
      synchronized (this) {
         return this.json.optString(key, defaultValue);
      }
   }

   public final void putDouble(double value, String key) {
      synchronized (this) {
         try {
            // JSONObject.put throws for NaN or infinite doubles. The exception is swallowed, so
            // the old value stays, but dirty is still set.
            this.json.put(key, value);
         } catch (Exception e) {
         }

         this.dirty = true;

      }
   }

   public final void putInt(int value, String key) {
      synchronized (this) {

         try {
            this.json.put(key, value);
         } catch (Exception e) {
         }

         this.dirty = true;
      }
   }

   public final void putLong(long value, String key) {
      synchronized (this) {
         try {
            this.json.put(key, value);
         } catch (Exception e) {
         }

         this.dirty = true;
      }
   }

   /**
    * Dispatches on the runtime type. Float is widened to double, and Date is stored as a double
    * from ReferenceDateClock.fromDate.
    */
   public final void put(String key, Object value) {
      if(value instanceof String) {
         this.putString(key, (String)value);
      } else if(value instanceof Integer) {
         this.putInt((Integer)value, key);
      } else if(value instanceof Float) {
          putDouble((Float)value, key);
      } else if(value instanceof Double) {
          this.putDouble((Double)value, key);
      } else if(value instanceof Boolean) {
         this.putBoolean(key, (Boolean)value);
      } else if(value instanceof Date) {
          putDouble(ReferenceDateClock.fromDate((Date)value), key);
      } else if(value instanceof JSONObject) {
         synchronized (this) {
            try {
               this.json.put(key, (JSONObject)value);
            } catch(Exception e) {
            }

            this.dirty = true;
         }
      } else if(value == null) {
         // A null value deletes the key rather than storing JSON null.
         this.remove(key);
      } else {
          // Other types are only logged; nothing is stored and dirty is unchanged.
          TextInputLogger.log("Unsupported prefs type: " + value.getClass().getName());
      }

   }

   public final void putString(String key, String value) {
      // Null and empty strings both reach put(key, null), which org.json treats as removing the
      // key, so an empty string reads back as the default.
      if(value != null && value.length() > 0) {
         synchronized (this) {
            try {
               this.json.put(key, value);
            } catch (Exception e) {
            }

            this.dirty = true;
         }
      } else {
         synchronized (this) {
            try {
               this.json.put(key, null);
            } catch(Exception e) {
            }

            this.dirty = true;
         }
      }

   }

   public final void putBoolean(String key, boolean value) {
      synchronized (this) {
         try {
            this.json.put(key, value);
         } catch (Exception e) {
         }

         this.dirty = true;

      }
   }

    public final void remove(String key) {
        synchronized (this) {
            this.json.remove(key);
            this.dirty = true;
        }
    }

   public final void scheduleAutoSave() {
      synchronized (this) {
         // The null check limits each instance to one timer however often this runs; the timer is
         // a daemon, so it does not keep the process alive.
         if(this.saveTimer == null) {
            this.saveTimer = new Timer(true);
            // First run after 10000 ms, then every 10000 ms.
            this.saveTimer.schedule(new IndexedTimerTask(3, this), 10000, 10000);
         }
      }
   }

    public PrefsSection(Prefs prefs, String prefix) {
        // A null prefix gives the file name DefaultPrefs.json.
        prefix = prefix == null ? "Default" : prefix;
        this.file = new File(prefs.getDirectory(), prefix + "Prefs.json");

      synchronized (this) {
         try {
            // A missing, unreadable or malformed file falls back to an empty object, so json is
            // set once construction finishes.
            this.json = new JSONObject(FileUtils.loadString(this.file.getAbsolutePath()));
         } catch (Exception e) {
            this.json = new JSONObject();
         }

      }

      this.scheduleAutoSave();
   }

   public final String toString() {
      String what = null;
      try {
         if (this.json != null) {
            // Pretty-prints with an indent of 3 spaces.
            what = this.json.toString(3);
         }
      }
      catch (JSONException e)
      {
         what = "Error in Json: " + e.getMessage();
      }
      if (what == null) what = "No Json object";
      return what;
   }


    public final void save() {
        flush();
    }

    public final void commit() {
        flush();
    }
}
