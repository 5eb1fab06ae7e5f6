/*
 * Keeps an on-disk cache of downloaded emoji packages under the app's emoji directory, plus a
 * fixed table of built-in small emojis mapped to drawable resources. On class load it scans each
 * numeric subdirectory that has a map.txt, parses that JSON and the userset.dat subscriber list
 * into CachedPackage records, and keeps them in a shared list guarded by synchronized blocks on
 * the "EmojiCache" literal. Subscribing either adds the user to a package that is already cached,
 * or downloads the package zip, unzips it into a directory named by the package id, writes a
 * one-user userset and loads the result. A FileObserver on the directory triggers a delayed rescan
 * that drops entries whose directories have disappeared, and removing a package's last user
 * deletes its directory.
 */
package com.garvolio.oops.emoji;

import android.os.FileObserver;
import android.os.Handler;
import android.util.Log;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.download.DownloadPool;
import com.garvolio.infrastructure.download.DownloadTask;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiInfo;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.PackageList;
import com.garvolio.oops.emoji.model.SmallEmojiInfo;
import com.facebook.common.logging.FLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class EmojiCache {
  /**
   * Root of the cache: each package lives in cacheDir/<id>/ and its download goes to
   * cacheDir/<id>.zip.
   */
  private static String      cacheDir;
  /**
   * Shared package list; the code here reads and changes it inside synchronized blocks on the
   * "EmojiCache" literal.
   */
  private static List<CachedPackage> packages;
  /**
   * Held in a static field so the started observer stays referenced for the life of the class.
   */
  private static CacheWatcher		watcher;
  /**
   * Bound to the Looper of the thread that first loads EmojiCache, so that thread must have a
   * Looper; it is used only for the watcher's delayed rescan.
   */
  private static Handler	uiHandler;
  /**
   * Last uid passed to getPackages; while it is still 0, a rescan does not call
   * EmojiManager.resetLocal.
   */
  private static int uid;

  /**
   * LinkedHashMap keeps insertion order, so smallEmojis follows the order of the 46 puts in
   * initSmallEmojis.
   */
  private static final HashMap<String, Integer> emojiResIds = new LinkedHashMap<String, Integer>(46);
  private static List<SmallEmojiInfo> smallEmojis;
  
  /**
   * Two passes (collect, then remove) avoid removing from the list while iterating it; returns
   * true only if at least one package directory was found missing.
   */
  static boolean rescanCache() {

	  FLog.i("EmojiCache", "EmojiManager rescan cache");

		List<CachedPackage> removedList = new ArrayList<CachedPackage>();
		synchronized ("EmojiCache") {
			for (CachedPackage pack : packages) {
				if (!fileExists(cacheDir + "/" + String.valueOf(pack.pkg.id))) {
					removedList.add(pack);
				}
			}

			for (CachedPackage pack : removedList) {
				packages.remove(pack);
			}
		}

		return !removedList.isEmpty();
	}
  
  static {
    // Loads every package from disk, builds the small-emoji table and starts the watcher before
    // uiHandler is assigned.
    initCache();
    uiHandler = new Handler();
  }
  
  /**
   * Watches the cache root for deletions and schedules a rescan when a subdirectory goes away.
   */
  private static final class CacheWatcher extends FileObserver {
	  
	  private final int eventMask;

	public CacheWatcher(String path) {
		// Observes DELETE and DELETE_SELF only.
		super(path, DELETE | DELETE_SELF);
		// IN_ISDIR | DELETE
		this.eventMask = 0x40000000 | DELETE;
	}
	  
	@Override
	public void onEvent(int event, String path) {
		// Events can arrive with no path; those are ignored.
		if (StringUtils.isBlank(path)) {
			return;
		}
		Object[] args = {event, path};
		LogHub.disableTrees();
		switch (event) {
		case DELETE:
			if (!path.endsWith(".zip")) {
				LogHub.disableTrees();
			}
			break;
		// a package directory was deleted
		case 0x40000000 | DELETE:
			LogHub.disableTrees();
			// Clearing pending messages before posting means a burst of directory deletions leads
			// to one rescan: three package directories deleted 100 ms apart give a single rescan
			// about 500 ms after the third.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The manager's local state is reset only when something was actually removed
					// and a uid has been recorded.
					if (rescanCache()) {
						if (uid != 0) {
							EmojiManager.resetLocal();
						}
					}
				}
			}, 500);
			break;
		default:
			break;
		}
		
	}
  
  }
  
  /**
   * Directory names must parse as ints; a non-numeric name throws NumberFormatException, which is
   * caught so that entry is skipped. loadPackage returns null when userset.dat is missing, so such
   * directories are also skipped.
   */
  private static void initCache() {
	    String paths = AppRuntime.getStoragePaths().emojiDir;
	    ensureDir(paths);
	    EmojiCache.cacheDir = paths;
	    packages = new ArrayList<CachedPackage>();
	    File cache = new File(cacheDir);
	    File[] listOfFiles = cache.listFiles();
	    if (listOfFiles != null) {
	      for (File file : listOfFiles) {
	        // 得到的单个文件夹
	        if (file.isDirectory() && fileExists(file.getPath() + "/map.txt")) {
	          try {
	            final CachedPackage cachedPkg = loadPackage(Integer.parseInt(file.getName()), file.getPath());
	            if (cachedPkg != null) {
	              packages.add(cachedPkg);
	            }
	          } catch (Exception e) {
	            e.printStackTrace();
	          }
	        }
	      }
	    }
	    initSmallEmojis();
	    // Watching begins only after the initial scan, so the scan itself is not seen as an event.
	    watcher = new CacheWatcher(cacheDir);
	    watcher.startWatching();
	  }

  /**
   * Finds the package from the name's prefix, then scans its emojis for an exact name match. For
   * "emhappy_01" the package name is "happy". Returns null when the name has no usable prefix, no
   * cached package has that name, or no emoji matches.
   */
  public static String getGifUrl(String name) {
    String pkgName = parsePackageId(name);
    if (pkgName == null) {
      return null;
    }
    final CachedPackage pkg = findPackageByName(pkgName);
    if (pkg == null) {
      return null;
    }
    EmojiInfo emoji = null;
    for (EmojiInfo my : pkg.pkg.emojiList) {
      if (my.name.equals(name)) {
        emoji = my;
        break;
      }
    }
    if (emoji != null) {
      return emoji.gifUrl;
    }
    return null;
  }
  
  /**
   * Stores uid for the watcher, then returns builtin packages plus those whose userIds hold uid as
   * a decimal string; total always equals the number of packages added.
   */
  public static PackageList getPackages(int uid) {
	EmojiCache.uid = uid;
    final PackageList list = new PackageList();
    list.total = 0;
    list.packages = new ArrayList<EmojiPackage>();
    synchronized ("EmojiCache") {
      for (CachedPackage pkg : packages) {
        if (!pkg.pkg.builtin && !pkg.userIds.contains(String.valueOf(uid))) {
          continue;
        }
        list.packages.add(pkg.pkg);
        list.total++;
      }
    }
    return list;
  }
  
  /**
   * A missing path is a no-op; an existing non-directory throws IllegalArgumentException. Child
   * failures do not stop the loop: each entry is attempted, the last IOException is rethrown
   * afterwards, and the directory itself is deleted only when every child went.
   */
  private static void deleteRecursively(File file) throws IOException {
      if (file.exists()) {
		  if (!file.exists()) {
			  throw new IllegalArgumentException(file + " does not exist");
		  } else if (!file.isDirectory()) {
			  throw new IllegalArgumentException(file + " is not a directory");
		  } else {
			  File[] entries = file.listFiles();
			  if(entries == null) {
				  throw new IOException("Failed to list contents of " + file);
			  } else {
				  IOException exception = null;
				  File[] entries2 = entries;
				  int len = entries.length;

				  for(int i = 0; i < len; ++i) {
					  File entry = entries2[i];
					  try {
						  if (entry.isDirectory()) {
							  deleteRecursively(entry);
						  } else {
							  boolean exists = entry.exists();
							  if (!entry.delete()) {
								  if (!exists) {
									  throw new FileNotFoundException("File does not exist: " + entry);
								  }

								  throw new IOException("Unable to delete file: " + entry);
							  }
						  }
					  } catch (IOException e) {
						  exception = e;
					  }
				  }

				  if (exception != null) {
					  throw exception;
				  } else if (!file.delete()) {
					  throw new IOException("Unable to delete directory " + file + ".");
				  }
			  }
		  }
	  }
  }

  //是否需要清除表情包
  public static void removeUserFromPackage(int pkgid, int uid) {
    // userset.dat is rewritten before the emptiness check, and when the last user leaves the
    // directory is deleted. The list entry is removed even if that deletion threw.
    final CachedPackage pkg = findPackageById(pkgid);
    if (pkg != null) {
      pkg.userIds.remove(String.valueOf(uid));
      saveUserSet(pkg);
      if (pkg.userIds.isEmpty()) {
        String dir = cacheDir + "/" + String.valueOf(pkg.pkg.id);
  	    try {
			deleteRecursively(new File(dir));
		} catch (IOException e) {
			e.printStackTrace();
		} 
        synchronized ("EmojiCache") {
          packages.remove(pkg);
        }
      }
    }
  }
  
  /**
   * Writes user0..userN-1 and count, skipping nulls so indices stay contiguous. For userIds
   * {"7","12"} this gives two user keys plus count=2, in the set's iteration order. The file is
   * overwritten.
   */
  private static void saveUserSet(CachedPackage pkg) {
    String path = cacheDir + "/" + String.valueOf(pkg.pkg.id) + "/userset.dat";
    Properties prop = new Properties();
    int count = 0;
    for (String uid : pkg.userIds) {
      if (uid == null) {
        continue;
      }
      prop.setProperty("user" + count, uid);
      count++;
    }
    prop.setProperty("count", String.valueOf(count));
    saveProperties(path, prop);
  }

  // the package name is the text from index 2 up to the first '_'
  private static String parsePackageId(String name) {
    // A '_' at index 2 or earlier, or no '_' at all, yields null: "ab_x" has pos 2, so it returns
    // null.
    final int pos = name.indexOf('_');
    if (2 < pos) {
      return name.substring(2, pos);
    }
    return null;
  }
  
  /**
   * Returns the first match or null. equals is called on the argument, so it must be non-null,
   * while a cached package's name may be null when its map had no faces.
   */
  private static CachedPackage findPackageByName(String name) {
    CachedPackage pkg = null;
    synchronized ("EmojiCache") {
      for (CachedPackage my : packages) {
        if (name.equals(my.pkg.name)) {
          pkg = my;
          break;
        }
      }
    }
    return pkg;
  }
  
  private static CachedPackage findPackageById(int id) {
    CachedPackage pkg = null;
    synchronized ("EmojiCache") {
      for (CachedPackage my : packages) {
        if (my.pkg.id == id) {
          pkg = my;
          break;
        }
      }
    }
    return pkg;
  }

	/**
	 * A cached package is attached to the manager's uid, saved and reported at once, and gets a
	 * listener that always reports 100 percent and status 0 with no-op controls. Otherwise a
	 * download is started and the returned listener drives that task.
	 */
	public static EmojiManager.DownloadListener subscribePackage(
			final EmojiPackage pkg, final EmojiManager manager,
			final EmojiManager.ProgressCallback callback) {
		EmojiManager.DownloadListener listener = null;
		CachedPackage cachedPkg = findPackageById(pkg.id);

		if (cachedPkg != null) { // 缓存中有
			cachedPkg.userIds.add(String.valueOf(manager.getUid()));
			saveUserSet(cachedPkg);
			manager.addUserPackage(cachedPkg.pkg);
			if (callback != null) {
				callback.onProgress(pkg.id);
			}
			listener = new EmojiManager.DownloadListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError() {
				}

				@Override
				public int getPercent() {
					return 100;
				}

				@Override
				public int getStatus() {
					return 0;
				}
			};
		} else {
			// The zip sits beside the package directories and is deleted by installPackage after
			// extraction.
			final String toPath = cacheDir + "/" + String.valueOf(pkg.id) + ".zip";
			final DownloadTask.DownloadListener dlListener = new DownloadTask.DownloadListener() {

				@Override
				public void onProgress(long down, long total) {
				}

				@Override
				public void onFinish(final DownloadTask task) {
					// The code treats state 0 as a finished download and installs it, and state 4
					// as a failure and only logs it; other states are ignored.
					final int code = task.getState();
					FLog.d("EmojiCache", "downloadPackage response: " + code);

					switch (code) {
					case 0:
						Log.d("EmojiCache", "download ok--" + task.getPath());
						// Runs inside the download callback; a null result (failed unzip) is not
						// added, but the callback is still notified.
						final CachedPackage cachedPkg = installPackage(pkg, toPath, manager.getUid());
						if (cachedPkg != null) {
							synchronized ("EmojiCache") {
								packages.add(cachedPkg);
							}
							manager.addUserPackage(cachedPkg.pkg);
						}
						if (callback != null) {
							callback.onProgress(pkg.id);
						}
						break;
					case 4:
						Log.d("EmojiCache", "download failed--" + task.getPath() + " failcause:" , task.getError());
						if (callback != null) {
							task.getError().getMessage();
						}
						break;
					default:
						break;
					}

				}
			};

			// May be null if task creation threw, which is why every listener method below checks
			// for null.
			final DownloadTask downloadTask = downloadFile(pkg.downUrl, toPath, dlListener);

			// Start and cancel map to resume and pause on the task, and error removes it from the
			// pool; with no task the status is 4, the same value onFinish handles as a failure.
			listener = new EmojiManager.DownloadListener() {
				@Override
				public void onStart() {
					if (downloadTask != null) {
						downloadTask.resume();
					}
				}

				@Override
				public void onCancel() {
					if (downloadTask != null) {
						downloadTask.pause();
					}
				}

				@Override
				public void onError() {
					if (downloadTask != null) {
						DownloadPool.getInstance().removeTask(downloadTask);
					}
				}

				@Override
				public int getPercent() {
					return downloadTask == null ? 0 : downloadTask.getPercent();
				}

				@Override
				public int getStatus() {
					return downloadTask == null ? 4 : downloadTask.getState();
				}
			};
		}
		return listener;
	}
  
  /**
   * Any stale file at dstPath is deleted first so the task writes fresh. Exceptions are printed
   * and swallowed, so a throw from create returns null.
   */
  public static DownloadTask downloadFile(String url, String dstPath, DownloadTask.DownloadListener listener) {
    DownloadTask downloadTask = null;
    try {
      if (fileExists(dstPath)) {
        deleteFile(dstPath);
      }
      downloadTask = DownloadTask.create(url, dstPath);
      downloadTask.setListener(listener);
      downloadTask.resume();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return downloadTask;
  }
  
  /**
   * The zip is deleted in the finally block whether or not unzip succeeded. The new userset holds
   * only uid, and the package is re-read from disk, so apart from id its fields come from map.txt
   * rather than from pkg.
   */
  private static CachedPackage installPackage(EmojiPackage pkg, String zipPath, int uid) {
    String dir = cacheDir + "/" + String.valueOf(pkg.id);
    try {
      unzip(zipPath, dir);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      deleteFile(zipPath);
    }
    Properties prop = new Properties();
    prop.setProperty("user0", String.valueOf(uid));
    prop.setProperty("count", "1");
    saveProperties(dir + "/userset.dat", prop);
    return loadPackage(pkg.id, dir);
  }

  /**
   * Reads count and then user0..user(count-1), skipping missing keys. A missing file yields no
   * users because loadProperties returns an empty set. A non-numeric count throws
   * NumberFormatException, which loadPackage catches.
   */
  private static void loadUserSet(CachedPackage pkg, String dir) {
    final String path = dir + "/" + "userset.dat";
    Properties prop = loadProperties(path);
    String scount = prop.getProperty("count");
    if (scount != null) {
      final int count = Integer.parseInt(scount);
      for (int i = 0; i < count; i++) {
        final String uid = prop.getProperty("user" + i);
        if (uid != null) {
          pkg.userIds.add(uid);
        }
      }
    }
  }
  
  /**
   * Returns null only when map.txt or userset.dat is missing. Otherwise it returns a package
   * marked downloaded even if parsing failed, possibly with an empty emoji list and a null name.
   */
  private static CachedPackage loadPackage(int cacheId, String dir) {
    final String mapFile = dir + "/" + "map.txt";
    final String userset = dir + "/" + "userset.dat";
    CachedPackage pkg = null;
    if (!fileExists(mapFile) || !fileExists(userset)) {
      return pkg;
    }
    pkg = new CachedPackage();
    pkg.pkg = new EmojiPackage();
    pkg.pkg.emojiList = new ArrayList<EmojiInfo>();
    pkg.pkg.id = cacheId;
    pkg.pkg.downloaded = true;
    pkg.userIds = new HashSet<String>();
    try {
      try {
        FileInputStream in = new FileInputStream(mapFile);
        final PanelMap map = parseMapFile(in);
        in.close();
        if (map.faces != null) {
          fillEmojiPackage(pkg.pkg, map, dir + "/");
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      loadUserSet(pkg, dir);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return pkg;
  }

  /**
   * Each entry's canonical target is checked against the destination before anything is written.
   * An outside entry closes the zip and throws IOException, leaving earlier extracted files in
   * place. Data is copied through a 1 KB buffer.
   */
  private static void unzip(String filePath, String desDir) throws IOException {
    final ZipFile zipFile = new ZipFile(filePath);
    final Enumeration<?> emu = zipFile.entries();
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    BufferedInputStream bis = null;
    desDir = desDir + "/";
    ensureDir(desDir);
    // The canonical form resolves "..", so entry paths are compared against the resolved
    // destination.
    final String basePath = new File(desDir).getCanonicalPath();
    while (emu.hasMoreElements()) {
      final ZipEntry entry = (ZipEntry) emu.nextElement();
      final String name = entry.getName();
      String desFileName = desDir + name;
      if (!isInsideDir(basePath, new File(desFileName))) {
        zipFile.close();
        throw new IOException("Zip entry outside target directory: " + name);
      }
      if (entry.isDirectory()) {
        FLog.d("EmojiCache", "正在创建解压目录 - " + name);
        ensureDir(desFileName);
        continue;
      } else {
        FLog.d("EmojiCache", "正在创建解压文件 - " + name);
      }
      // desDir ends with "/", so lastIndexOf always finds a separator and the entry's parent
      // directories are created before the file is opened.
      String fileDir = desFileName.substring(0, desFileName.lastIndexOf("/"));
      ensureDir(fileDir);
      fos = new FileOutputStream(desFileName);
      bos = new BufferedOutputStream(fos);
      InputStream is = zipFile.getInputStream(entry);
      bis = new BufferedInputStream(is);
      int c;
      byte[] buf = new byte[1024];
      while ((c = bis.read(buf)) != -1) {
        bos.write(buf, 0, c);
      }
      bos.close();
      fos.close();
      bis.close();
      is.close();
    }
    zipFile.close();
  }

  /**
   * The separator is appended before startsWith, so base "/d/emoji/7" rejects "/d/emoji/70/x";
   * only "/d/emoji/7" itself or paths under "/d/emoji/7/" pass.
   */
  private static boolean isInsideDir(String basePath, File file) throws IOException {
    final String path = file.getCanonicalPath();
    return path.equals(basePath) || path.startsWith(basePath + File.separator);
  }

  public static boolean fileExists(String path) {
    final File f = new File(path);
    return f.exists();
  }

  /**
   * The result of delete is ignored; a missing or locked file fails silently.
   */
  public static void deleteFile(String path) {
    final File f = new File(path);
    f.delete();
  }
  
  /**
   * The result of mkdirs is not checked.
   */
  private static void ensureDir(String path) {
    File f = new File(path);
    if (!f.exists()) {
      f.mkdirs();
    }
  }

  /**
   * Any failure, including a missing file, returns an empty Properties, so callers see absent keys
   * rather than an exception.
   */
  private static Properties loadProperties(String path) {
    Properties prop = new Properties();
    try {
      FileInputStream in = new FileInputStream(path);
      prop.load(in);
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return prop;
  }

  /**
   * Opens with append=false, so the file is replaced; errors are printed and swallowed.
   */
  private static void saveProperties(String path, Properties prop) {
    try {
      FileOutputStream stream = new FileOutputStream(path, false);
      prop.store(stream, "");
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static List<SmallEmojiInfo> getSmallEmojis() {
	return smallEmojis;
  }
  
  /**
   * Keys include the "#(" and ")" wrapper; unknown names return -1.
   */
  public static int getSmallEmojiResId(String name){
	  Integer val = emojiResIds.get(name);
	  if(val == null) {
		  return -1;
	  } else {
		  return val.intValue();
	  }
  }
  
  /**
   * Fills emojiResIds in display order, then builds one SmallEmojiInfo per entry in that same
   * order.
   */
  private static void initSmallEmojis() {
    emojiResIds.put("#(扮酷)", R.drawable.b_01);
    emojiResIds.put("#(哈哈)", R.drawable.a_14);
    emojiResIds.put("#(微笑)", R.drawable.a_10);
    emojiResIds.put("#(财迷)", R.drawable.b_14);
    emojiResIds.put("#(大哭)", R.drawable.b_06);
    emojiResIds.put("#(跌眼)", R.drawable.b_09);
    emojiResIds.put("#(发怒)", R.drawable.b_02);
    emojiResIds.put("#(愤怒)", R.drawable.b_18);
    emojiResIds.put("#(尴尬)", R.drawable.a_05);
    emojiResIds.put("#(害羞)", R.drawable.a_12);
    emojiResIds.put("#(坏笑)", R.drawable.a_01);
    emojiResIds.put("#(惊恐)", R.drawable.b_16);
    emojiResIds.put("#(巨汗)", R.drawable.b_20);
    emojiResIds.put("#(可爱)", R.drawable.b_17);
    emojiResIds.put("#(流泪)", R.drawable.a_04);
    emojiResIds.put("#(哦也)", R.drawable.b_22);
    emojiResIds.put("#(失落)", R.drawable.b_19);
    emojiResIds.put("#(吐舌)", R.drawable.b_12);
    emojiResIds.put("#(哇哦)", R.drawable.b_08);
    emojiResIds.put("#(小样)", R.drawable.a_08);
    emojiResIds.put("#(哟哟)", R.drawable.b_23);
    emojiResIds.put("#(找砍)", R.drawable.a_02);
    emojiResIds.put("#(呲牙)", R.drawable.a_03);
    emojiResIds.put("#(色色)", R.drawable.a_06);
    emojiResIds.put("#(什么)", R.drawable.a_07);
    emojiResIds.put("#(不屑)", R.drawable.a_09);
    emojiResIds.put("#(摇滚)", R.drawable.a_11);
    emojiResIds.put("#(难过)", R.drawable.a_13);
    emojiResIds.put("#(惊讶)", R.drawable.a_15);
    emojiResIds.put("#(魔鬼)", R.drawable.a_16);
    emojiResIds.put("#(发呆)", R.drawable.a_17);
    emojiResIds.put("#(急眼)", R.drawable.a_18);
    emojiResIds.put("#(疑问)", R.drawable.a_19);
    emojiResIds.put("#(白眼)", R.drawable.a_20);
    emojiResIds.put("#(炸弹)", R.drawable.a_21);
    emojiResIds.put("#(板砖)", R.drawable.a_22);
    emojiResIds.put("#(受伤)", R.drawable.a_23);
    emojiResIds.put("#(傻笑)", R.drawable.b_03);
    emojiResIds.put("#(侧目)", R.drawable.b_04);
    emojiResIds.put("#(大嘴)", R.drawable.b_05);
    emojiResIds.put("#(骷髅)", R.drawable.b_07);
    emojiResIds.put("#(羞涩)", R.drawable.b_10);
    emojiResIds.put("#(口水)", R.drawable.b_11);
    emojiResIds.put("#(龅牙)", R.drawable.b_13);
    emojiResIds.put("#(流汗)", R.drawable.b_15);
    emojiResIds.put("#(超人)", R.drawable.b_21);
    final Iterator<Map.Entry<String, Integer>> it = emojiResIds.entrySet().iterator();
    smallEmojis = new ArrayList<SmallEmojiInfo>(emojiResIds.size());
    while (it.hasNext()) {
      Map.Entry<String, Integer> entry = it.next();
      String key = entry.getKey();
      Integer resId = entry.getValue();
      final SmallEmojiInfo info = new SmallEmojiInfo();
      info.name = key;
      info.resId = resId;
      smallEmojis.add(info);
    }
  }

  /**
   * urlPrefix is the package directory with a trailing slash, so the URLs are local paths:
   * "/x/emoji/5/" + "a.png". The package name comes from the first emoji via parsePackageId
   * ("emhappy_01" gives "happy"), which is what getGifUrl later matches, and it stays unset when
   * there are no faces.
   */
  private static void fillEmojiPackage(EmojiPackage pkg, PanelMap map, String urlPrefix) {
    for (FaceEntry entry : map.faces) {
      final EmojiInfo emoji = new EmojiInfo();
	  emoji.name = entry.name;
      emoji.picUrl = urlPrefix + entry.picPath;
      emoji.gifUrl = urlPrefix + entry.gifPath;
      pkg.emojiList.add(emoji);
    }
    pkg.coverUrl = urlPrefix + map.panel;
    pkg.desc = map.desc;
    if (pkg.emojiList.size() > 0) {
      pkg.name = parsePackageId(pkg.emojiList.get(0).name);
    }
  }

  /**
   * Parsed contents of map.txt: cover path, description and face entries.
   */
  static final class PanelMap {
    String        panel;
    String        desc;
    List<FaceEntry>    faces;
  }
  
  /**
   * pic and gif paths are relative to the package directory.
   */
  static final class FaceEntry {
    public String name;
    public String picPath;
    public String gifPath;
  }
  
  /**
   * userIds holds uids as decimal strings, matching the userset.dat values.
   */
  static final class CachedPackage {
    EmojiPackage         pkg;
    Set<String>          userIds;
  }

  /**
   * Lines are joined without separators before tokenizing. The root must be an object with panel,
   * desc and face; a missing key throws, which is caught, so a partial map returns with only the
   * faces parsed before the failure.
   */
  private static PanelMap parseMapFile(InputStream stream) {
    PanelMap list = new PanelMap();
    list.faces = new ArrayList<EmojiCache.FaceEntry>();
    try {
      BufferedReader bf = new BufferedReader(new InputStreamReader(stream));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = bf.readLine()) != null) {
        sb.append(line);
      }
      final JSONTokener jsonParser = new JSONTokener(sb.toString());
      final JSONObject root = (JSONObject) jsonParser.nextValue();
      list.panel = root.getString("panel");
      list.desc = root.getString("desc");
      final JSONArray faces = root.getJSONArray("face");
      if (faces != null) {
        final int count = faces.length();
        for (int i = 0; i < count; i++) {
          final JSONObject face = (JSONObject) faces.get(i);
          FaceEntry entry = new FaceEntry();
          entry.name = face.getString("name");
          entry.picPath = face.getString("pic");
          entry.gifPath = face.getString("gif");
          list.faces.add(entry);
        }
      }
      bf.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return list;
  }
}
