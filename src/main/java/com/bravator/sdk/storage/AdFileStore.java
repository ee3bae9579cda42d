/*
 * Persists the ad cache and ad config as JSON files plus one file per ad image, in a bravator
 * folder on external storage when mounted or in the app's files directory otherwise, and extracts
 * ad archives from zip streams. saveAds writes image files named by ad id and position, then
 * writes the JSON. loadAds reads the JSON back and reattaches images by listing files whose names
 * start with each ad id. Every read and write picks its location from the storage state at the
 * time of the call, and failures are logged or printed rather than thrown.
 */
package com.bravator.sdk.storage;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.util.json.JsonHelper;
import com.bravator.sdk.core.log.ErrorLogger;
import com.bravator.sdk.model.AdConfig;
import com.bravator.sdk.model.AdCache;
import com.bravator.sdk.model.AdInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AdFileStore {

  private static JsonHelper jsonHelper = new JsonHelper();
  /**
   * Holds the JSON of the whole AdCache; images are kept in separate files.
   */
  private static String ads_file_name = "ads.wq";
  private static String root_dir = "/bravator/";
  /**
   * Holds the JSON of the AdConfig.
   */
  private static String config_file_name = "cc.wq";

  /**
   * Returns a new empty AdCache when the file is missing or an exception is thrown.
   */
  public static AdCache loadAds(Context context) {

    AdCache adCache = new AdCache();
    try {
      byte[] admetaFile = readFile(context, ads_file_name);

      if(admetaFile != null) {
        String content = new String(admetaFile);

        adCache = JsonHelper.forAdCache().fromJson(content,
            AdCache.class);
        if(adCache != null) {
          for(AdInfo ad : (List<AdInfo>) adCache.getAds()) {
            // Images are found by name prefix, matching the id-plus-index names saveAds writes, in
            // the order the directory listing returns them.
            List<String> ads_impressions = listFiles(context, ad.getId());

            // Starts each ad with an empty list so only image files read from disk are attached;
            // zero-length files are skipped.
            ad.setImages(new ArrayList<byte[]>());
            for(String impFile : ads_impressions) {
              byte[] impData = readFile(context, impFile);
              if(impData.length > 0) {
                ad.addImage(impData);
              }
            }
          }

          return adCache;
        }
      }
    } catch(Exception e) {
      ErrorLogger.log(e);
    }

    return adCache;
  }

  public static void saveAds(Context context, AdCache adCache) {
    try {     //support external storage
      for(AdInfo ad : (List<AdInfo>) adCache.getAds()) {
          // Every ad's current index is reset to 0 before the cache is serialized.
          ad.setCurrentIndex(0);
        try {
          if(ad.getImages() != null) {
            // Holds the ad's monitor while iterating its images, excluding other code that
            // synchronizes on the same ad.
            synchronized(ad) {
              int index = 0;
              for( byte[] toWrite : (List<byte[]>) ad.getImages()) {
                // Example: an ad with id "42" and two images writes 420.cache and 421.cache.
                writeFile(context, ad.getId() + index++ + ".cache", toWrite);
              }
             
            }
          }
        } catch(Exception e) {
          // An error on one ad is logged and the loop moves on to the next.
          ErrorLogger.log(e);
        }
      }

      // The JSON is written only after the image files and uses JsonHelper.standard(), while
      // loadAds decodes with JsonHelper.forAdCache().
      String toWrite = JsonHelper.standard().toJson(adCache);
      writeFile(context, ads_file_name, toWrite.getBytes());
    } catch(Exception e) {
      ErrorLogger.log(e);
    }
  }

  public static void saveConfig(Context context, AdConfig adConfig) {
    try {
      // Nothing is written for a null config or one without entries, which leaves any earlier file
      // in place.
      if(adConfig != null && adConfig.getEntries().length > 0) {
        String toPersist = JsonHelper.standard().toJson(adConfig);
        writeFile(context, config_file_name, toPersist.getBytes());
      }
    } catch(Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * External writes go to /bravator/ under the storage root; internal writes use openFileOutput,
   * which puts the file directly in the app's files directory, not in a bravator subfolder.
   */
  private static void writeFile(Context context, String fileName, byte[] toPersist) {
    if(Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      File dir = new File(Environment.getExternalStorageDirectory(), root_dir);

      dir.mkdirs();

      String filename = root_dir + fileName;

      File file = new File(Environment.getExternalStorageDirectory(), filename);
      try {
        FileOutputStream fos = new FileOutputStream(file);
        try {
          fos.write(toPersist);
        } finally {
          fos.close();
        }
      } catch(FileNotFoundException e) {
        e.printStackTrace();
      } catch(IOException e) {
        e.printStackTrace();
      }
    } else {
      try {

        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
          fos.write(toPersist);
        } finally {
          fos.close();
        }

      } catch(FileNotFoundException e) {
        e.printStackTrace();
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  // extracts a zip stream below the given path prefix
  public static  void unzip(InputStream in, String ZipPathString)
	{

	   try 
	    {
	         BufferedInputStream Buff=new BufferedInputStream(in);
	         ZipInputStream Zin=new ZipInputStream(Buff);

	         ZipEntry entry = null;
	         byte[] buffer = new byte[4096];
	         int readSize = 0;
	         
	         try {
	         while ((entry = Zin.getNextEntry()) != null)
	         { 
	             // skip entries that would escape the target path
	             if (entry.getName().contains(".."))
	             {
	                 Zin.closeEntry();
	                 continue;
	             }
	         	// The prefix is joined directly with the entry name, so it must end with a
	         	// separator.
	         	File temp = new File(ZipPathString + entry.getName());
	             
	             if (!entry.isDirectory()) 
	             { 
	                 File dir=temp.getParentFile();
	                 if (!dir.exists())
	                 {
	                     dir.mkdirs();
	                 }

	                 FileOutputStream Out=new FileOutputStream(temp);
	                 try {
	                 // Copies the current entry in 4096-byte chunks until the stream reports its
	                 // end.
	                 while ((readSize = Zin.read(buffer)) > 0)
	                 {
	                   Out.write(buffer, 0, readSize);
	                 }
	                 } finally {
	                 Out.close();
	                 }
	             }
	             else
	             {
	                temp.mkdirs();
	             }
	             
	             Zin.closeEntry();
	            
	         }
	         } finally {
	         Zin.close();
	         }
	    } 
	    catch (IOException e) 
	    {      
	         // An IOException ends extraction; entries already written stay on disk.
	         e.printStackTrace();
	     }

	}
  

  /**
   * Deletes every file whose name starts with the prefix from the current storage location.
   */
  public static void deleteMatching(String prefix, Context context) {
    List<String> files = listFiles(context, prefix);

    File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
        ? new File(Environment.getExternalStorageDirectory(), root_dir) : context.getFilesDir();
    for(String file : files) {
      new File(dir, file).delete();
    }
  }

  /**
   * Returns bare file names, not paths; callers resolve them against the same location themselves.
   */
  private static List listFiles(Context context, String prefix) {
    List<String> fileNames = null;

    if(Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {

      fileNames = new ArrayList<String>();
      File dir = new File(Environment.getExternalStorageDirectory(), root_dir);

      // null while the folder has not been created yet
      String[] files = dir.list();
      for(String f : files != null ? files : new String[0]) {
        if(f.startsWith(prefix)) {
          fileNames.add(f);
        }
      }
    } else {
      fileNames = listInternalFiles(context, prefix);
    }

    return fileNames;
  }

  private static List listInternalFiles(Context context, String prefix) {
    List<String> fileNames = new ArrayList<String>();
    String[] files = context.fileList();
    for(String f : files) {
      if(f.startsWith(prefix)) {
        fileNames.add(f);
      }
    }
    return fileNames;
  }

  /**
   * Both branches return null when the file is missing.
   */
  private static byte[] readFile(Context context, String fileName) {
    byte[] retVal;
    if(Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      retVal = readExternalFile(root_dir + fileName);
    } else {
      retVal = readInternalFile(context, fileName);
    }

    return retVal;

  }

  private static byte[] readInternalFile(Context context, String fileName) {
    byte[] data = null;
    FileInputStream fis;

    try {
      fis = context.openFileInput(fileName);
      try {
        // The size from available() is used as the whole file length and filled by a single read.
        int size = fis.available();

        data = new byte[size];

        fis.read(data);
      } finally {
        fis.close();
      }

    } catch(FileNotFoundException e) {
      e.printStackTrace();
    } catch(IOException e) {
      e.printStackTrace();
    }
    return data;
  }

  private static byte[] readExternalFile(String fileName) {
    File file = new File(Environment.getExternalStorageDirectory(), fileName);

    FileInputStream fis;

    byte[] data = null;

    try {
      if(file.exists()) {
        fis = new FileInputStream(file);
        try {
          int size = fis.available();

          data = new byte[size];

          fis.read(data);
        } finally {
          fis.close();
        }
      }
    } catch(FileNotFoundException e) {
      e.printStackTrace();
    } catch(IOException e) {
      e.printStackTrace();
    }

    return data;
  }

  /**
   * Falls back to a new AdConfig when the file is missing or decoding throws.
   */
  public static AdConfig loadConfig(Context context) {
    AdConfig ret = new AdConfig();
    try {
      byte[] admetaFile = readFile(context, config_file_name);
      if(admetaFile != null) {
        String toDecode = new String(admetaFile);

        ret = JsonHelper.standard().fromJson(toDecode, AdConfig.class);
      }
    } catch(Exception e) {
      ErrorLogger.log(e);
    }
    return ret;
  }
}
