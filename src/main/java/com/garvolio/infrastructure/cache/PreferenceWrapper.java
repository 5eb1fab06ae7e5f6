/*
 * Keeps each value in one private SharedPreferences file and, for the save helpers, also in a
 * cache file named after the key, so readers can fall back to the file. Writers stage changes in a
 * single editor shared under lock, and nothing reaches the preferences until commit runs. saveInt
 * and putLong commit and then copy the value's text into the file cache; readInt, getLong and
 * getDecodedString read that file when the preference is zero or blank. postSave does the same for
 * strings on a background looper, URL-encoding them so getDecodedString can reverse it. init must
 * run before getInstance or postSave.
 */
package com.garvolio.infrastructure.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.LooperThread;
import com.garvolio.infrastructure.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

public final class PreferenceWrapper {

  private static PreferenceWrapper instance = null;
  private static Handler handler;
  private static Object lock = new Object();
  private Context context;
  /**
   * Pending edit batch shared by every put method; created lazily under lock and cleared only
   * after a successful commit, so a failed commit keeps the staged changes for the next one.
   */
  private SharedPreferences.Editor editor = null;

  private PreferenceWrapper(Context context) {
    this.context = context;
  }

  /**
   * Only the first call creates the instance and handler; later calls, even with another context,
   * change nothing. The application context is kept rather than the one passed in.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new PreferenceWrapper(context.getApplicationContext());
      // Saves a URL-encoded value both to the preferences and to the file cache on a background thread.
      handler = new Handler(new LooperThread("Save Sdcard").getLooper()) {
        @Override
        public final void handleMessage(Message message) {
          super.handleMessage(message);
          // The message holds [key, value]; a null value is saved as an empty string and others
          // are URL-encoded, e.g. "a b" becomes "a+b", which getDecodedString turns back into "a
          // b".
          String[] keyValue = (String[]) message.obj;
          try {
            if (keyValue == null) {
              return;
            }
            String encoded;
            if (keyValue[1] == null) {
              encoded = "";
            } else {
              encoded = URLEncoder.encode(keyValue[1], "UTF-8");
            }
            // The preference is committed first, then the same encoded text is written as UTF-8
            // over the key's cache file.
            instance.putString(keyValue[0], encoded);
            instance.commit();
            instance.writeBytes(keyValue[0], String.valueOf(encoded).getBytes("UTF-8"), false);
          } catch (UnsupportedEncodingException ignored) {
            LogHub.enableTrees();
          }
        }
      };
    }
  }

  /**
   * Throws IllegalAccessError until init has run.
   */
  public static synchronized PreferenceWrapper getInstance() {
    if (instance == null) {
      throw new IllegalAccessError("PreferenceWrapper not be init!");
    }
    return instance;
  }

  private SharedPreferences getPrefs() {
    // Mode 0 keeps the file private to the app; each call looks up the same named file.
    return context.getSharedPreferences("fans_share_preference", 0);
  }

  /**
   * Returns false when nothing is staged or the commit fails.
   */
  public final boolean commit() {
    boolean committed = false;
    try {
      synchronized (lock) {
        if (this.editor != null) {
          committed = this.editor.commit();
          if (committed) {
            this.editor = null;
          }
        }
      }
    } catch (Exception e) {
      LogHub.disableTrees();
    }
    return committed;
  }

  /**
   * With fromPrefs it returns the stored string or null; otherwise it reads the whole cache file
   * for the key and decodes it with the platform default charset, giving null if the file is
   * absent or unreadable.
   */
  public final String readString(String key, boolean fromPrefs) {
    if ((key == null) || (this.context == null)) {
      return null;
    }
    if (fromPrefs) {
      return getPrefs().getString(key, null);
    }
    // File cache entries are named after the key's hash code.
    File file = new File(AppRuntime.getStoragePaths().cacheDir.concat("/").concat(String.valueOf(key.hashCode())));
    if (!file.exists()) {
      return null;
    }
    FileInputStream input = null;
    ByteArrayOutputStream output = null;
    try {
      input = new FileInputStream(file);
      byte[] buffer = new byte[4096];
      output = new ByteArrayOutputStream();
      int len;
      while ((len = input.read(buffer)) != -1) {
        output.write(buffer, 0, len);
        output.flush();
      }
      return new String(output.toByteArray());
    } catch (FileNotFoundException e) {
      LogHub.disableTrees();
      return null;
    } catch (IOException e) {
      LogHub.disableTrees();
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          LogHub.disableTrees();
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          LogHub.disableTrees();
        }
      }
    }
  }

  /**
   * With toPrefs the bytes are decoded as UTF-8 and only staged, so the caller must commit;
   * otherwise they replace the key's cache file, created if needed, but only when the cache
   * directory already exists.
   */
  public final boolean writeBytes(String key, byte[] data, boolean toPrefs) {
    boolean success = true;
    if (key == null) {
      success = false;
    } else if (toPrefs) {
      if (this.context != null) {
        synchronized (lock) {
          if (this.editor == null) {
            this.editor = getPrefs().edit();
          }
          try {
            this.editor.putString(key, new String(data, "utf-8"));
          } catch (Exception e) {
            LogHub.disableTrees();
            success = false;
          }
        }
      }
    } else {
      File dir = new File(AppRuntime.getStoragePaths().cacheDir);
      if (dir.exists()) {
        File file = new File(dir.getAbsolutePath().concat("/").concat(String.valueOf(key.hashCode())));
        if (!file.exists()) {
          try {
            file.createNewFile();
          } catch (IOException e) {
            LogHub.disableTrees();
            return false;
          }
        }
        FileOutputStream output = null;
        try {
          output = new FileOutputStream(file, false);
          output.write(data);
          output.flush();
        } catch (Exception e) {
          LogHub.disableTrees();
          return false;
        } finally {
          if (output != null) {
            try {
              output.close();
            } catch (IOException e) {
              LogHub.disableTrees();
            }
          }
        }
      }
    }
    return success;
  }

  public final boolean getBoolean(String key, boolean defaultValue) {
    if (this.context != null) {
      return getPrefs().getBoolean(key, defaultValue);
    }
    return defaultValue;
  }

  public final int getInt(String key, int defaultValue) {
    if (this.context != null) {
      return getPrefs().getInt(key, defaultValue);
    }
    return defaultValue;
  }

  /**
   * Blank stored values count as missing, so a saved "  " returns defaultValue.
   */
  public final String getString(String key, String defaultValue) {
    String result = defaultValue;
    if (this.context != null) {
      String stored = getPrefs().getString(key, defaultValue);
      if (!StringUtils.isBlank(stored)) {
        result = stored;
      }
    }
    return result;
  }

  /**
   * The put methods only stage the change; it is not persisted until commit is called.
   */
  public final boolean putBoolean(String key, boolean value) {
    if (this.context != null) {
      synchronized (lock) {
        if (this.editor == null) {
          this.editor = getPrefs().edit();
        }
        this.editor.putBoolean(key, value);
        return true;
      }
    }
    return false;
  }

  public final boolean putInt(String key, int value) {
    if (this.context != null) {
      synchronized (lock) {
        if (this.editor == null) {
          this.editor = getPrefs().edit();
        }
        this.editor.putInt(key, value);
        return true;
      }
    }
    return false;
  }

  public final void putString(String key, String value) {
    if (this.context != null) {
      synchronized (lock) {
        if (this.editor == null) {
          this.editor = getPrefs().edit();
        }
        this.editor.putString(key, value);
      }
    }
  }

  /**
   * Scans the committed keys, removes each one starting with prefix and commits at once; returns
   * true only when at least one key matched.
   */
  public final boolean removeByPrefix(String prefix) {
    if (StringUtils.isBlank(prefix)) {
      return false;
    }
    try {
      if (this.context != null) {
        synchronized (lock) {
          if (this.editor == null) {
            this.editor = getPrefs().edit();
          }
          Iterator<String> iterator = getPrefs().getAll().keySet().iterator();
          boolean removed = false;
          while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(prefix)) {
              this.editor.remove(key);
              removed = true;
            }
          }
          if (removed) {
            this.editor.commit();
            return true;
          }
        }
      }
    } catch (Exception e) {
      LogHub.enableTrees();
    }
    return false;
  }

  /**
   * Removes only the cache file; any preference under the key stays.
   */
  public static boolean deleteFile(String key) {
    String path = new File(AppRuntime.getStoragePaths().cacheDir).getAbsolutePath().concat("/").concat(String.valueOf(key.hashCode()));
    File file = new File(path);
    if (file.exists()) {
      return file.delete();
    }
    return false;
  }

  /**
   * A null value throws NullPointerException on unboxing. The value is committed and its decimal
   * text, e.g. "42", mirrored to the cache file.
   */
  public final void putLong(String key, Long value) {
    long longValue = value;
    if (this.context != null) {
      synchronized (lock) {
        if (this.editor == null) {
          this.editor = getPrefs().edit();
        }
        this.editor.putLong(key, longValue);
      }
    }
    commit();
    writeBytes(key, String.valueOf(value).getBytes(), false);
  }

  /**
   * A stored 0 counts as missing: the cache file is then trimmed and parsed, so " 42\n" yields 42,
   * while absent or unparsable text leaves 0.
   */
  public final Long getLong(String key) {
    long value;
    try {
      if (this.context == null) {
        value = 0L;
      } else {
        value = getPrefs().getLong(key, 0L);
      }
    } catch (Exception e) {
      value = 0L;
      LogHub.enableTrees();
    }
    if (value == 0L) {
      try {
        String cached = readString(key, false);
        if ((cached != null) && (cached.length() > 0)) {
          value = Long.parseLong(cached.trim());
        }
      } catch (Exception e) {
        LogHub.enableTrees();
      }
    }
    return value;
  }

  /**
   * Same two-store save as putLong, for ints.
   */
  public final void saveInt(String key, int value) {
    putInt(key, value);
    commit();
    writeBytes(key, String.valueOf(value).getBytes(), false);
  }

  /**
   * As in getLong, a zero from the preferences triggers a parse of the cache file.
   */
  public final int readInt(String key) {
    int value = 0;
    try {
      value = getInt(key, 0);
    } catch (Exception e) {
      LogHub.enableTrees();
    }
    if (value == 0) {
      try {
        String cached = readString(key, false);
        if ((cached != null) && (cached.length() > 0)) {
          value = Integer.parseInt(cached.trim());
        }
      } catch (Exception e) {
        LogHub.enableTrees();
      }
    }
    return value;
  }

  /**
   * Queues the save on the background looper and returns at once; a read made right after may
   * still see the old value.
   */
  public static void postSave(String key, String value) {
    handler.sendMessage(handler.obtainMessage(0, new String[]{key, value}));
  }

  /**
   * Reads the preference, falls back to the trimmed cache file when blank, then URL-decodes any
   * non-blank text; an empty result means neither store had a value.
   */
  public final String getDecodedString(String key) {
    String value;
    try {
      value = getString(key, "");
    } catch (Exception e) {
      value = "";
      LogHub.enableTrees();
    }
    try {
      if (StringUtils.isBlank(value)) {
        String cached = readString(key, false);
        if ((cached != null) && (cached.length() > 0)) {
          value = cached.trim();
        }
      }
    } catch (Exception e) {
      LogHub.enableTrees();
    }
    if (StringUtils.isNotBlank(value)) {
      try {
        value = URLDecoder.decode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        LogHub.enableTrees();
      }
    }
    return value;
  }
}
