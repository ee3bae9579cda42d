/*
 * Stores byte files in a bravator folder, on external storage when it is mounted and otherwise
 * under the app's files directory, and prunes that folder. saveFile, loadFile and touchFile choose
 * the location on each call by checking the storage state. A file written while storage was
 * unmounted is therefore not found once storage is mounted again. Reads and touches set a file's
 * modification time to now, and trimCache uses that time to decide which files to keep.
 */
package com.bravator.sdk.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileCache {

  
  /**
   * Relative to the external storage root; the slashes let it be joined directly with a file name.
   */
  private static String root_dir = "/bravator/";
  /**
   * Appended to the app's files directory for internal storage.
   */
  private static String internal_root_directory = "/bravator/";
  
  /**
   * Static, so it stays set for the life of the loaded class; it is set even when nothing was
   * deleted.
   */
  private static boolean dirty = false;
  
  // once per run: when too many files are cached, deletes the older ones that are more than a day old
  public static void trimCache(Context context){
		    	if(!dirty){
		      
		        	File dir = null;
		        	int maxFile = 0;
		        	// External storage allows 200 entries before pruning, internal storage 50.
		        	if(Environment.getExternalStorageState().equals(
		        			Environment.MEDIA_MOUNTED)) {       				
		        		
		                dir = new File(Environment.getExternalStorageDirectory(), root_dir);          		
		                
		                maxFile = 200;
		                
		        	}else {
		        		
		        		dir = new File(getFilePath(context, ""));
		        		
		        		maxFile = 50;
		        	}
		      
		        	if(dir.exists()){
		        		File[] fileLsts = dir.listFiles();
		        		int numFile = fileLsts.length;
		        		long currentTime = System.currentTimeMillis();
		        		if(numFile>maxFile){
		        			List<Long> fileDate = new ArrayList<Long>();		        		
		        			
		        			for(int i = 0; i<numFile; i++){
		        				fileDate.add(fileLsts[i].lastModified());     				
		        			} 
		        			
		        			// Newest first, so index k holds the (k+1)th most recent modification
		        			// time.
		        			Collections.sort(fileDate, Collections.reverseOrder());   			
		        			
		        			// Example: with a limit of 200 and 250 entries, the marker is the
		        			// 101st newest time, so only entries older than it become candidates
		        			// and about the 100 newest are kept.
		        			long removeDateMarker = fileDate.get((int)(maxFile*0.5f)); 
		        			
		        			
		            		for(int i = 0; i<numFile; i++){
		            			File eachFile = fileLsts[i];
		            			if(eachFile.lastModified()<removeDateMarker){
		            				// 86,400,000 ms is one day; candidates touched within the last
		            				// day survive even when they are older than the marker.
		            				if(currentTime - eachFile.lastModified()> 1000*60*60*24) deleteRecursively(eachFile);
		            			}
		            		}
		        			
		        		}
		        		
		        	}
		        	dirty = true;
		        }

  	}
  
  
  
  
  /**
   * Writes data in full, replacing any existing file; I/O errors are printed and not rethrown.
   */
  public static void saveFile(Context context, String name, byte[] data){
	    if(Environment.getExternalStorageState().equals(
	        Environment.MEDIA_MOUNTED)) {
	    	
	    	File dir = new File(Environment.getExternalStorageDirectory(), root_dir);
	     	
	      dir.mkdirs();
	
	      String filename = root_dir + name;
	      
	      File file = new File(Environment.getExternalStorageDirectory(), filename);
	      try {
	        FileOutputStream fos = new FileOutputStream(file);
	        try {
	          fos.write(data);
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
        	// getFilePath returns an absolute path and creates files/bravator/ if needed, so the
        	// write goes through a File in that folder.
        	String des = getFilePath(context, name);
        	FileOutputStream fos;
        	if(des.contains("\\")||des.contains("/")){
        		File f = new File(des);
        		fos = new FileOutputStream(f);
        	}
        	else
        		fos = context.openFileOutput(des, Context.MODE_PRIVATE); 
        	
        	try {
        		fos.write(data);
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
   
  /**
   * Empties directories depth first before deleting them, since File.delete does not remove a
   * non-empty directory.
   */
  private static void deleteRecursively(File root) {
	  
	    if (root.isDirectory()) {
	        String[] children = root.list();
	        for (int i = 0; i < children.length; i++) {
	            File f = new File(root, children[i]);
	            if (f.isDirectory()){
	            	deleteRecursively(f);
	            	}
	            else {
	            	f.delete();
	            }
	        }
	    }
	    root.delete();
  }   
  
  
  /**
   * Returns whether the file exists and refreshes its modification time so trimCache keeps it; any
   * exception yields false.
   */
  public static boolean touchFile(String filepath, Context context){
	  	boolean exist = false;
	  	try {
			    if(Environment.getExternalStorageState().equals(
			        Environment.MEDIA_MOUNTED)) {
			    	
			    	File file = new File(Environment.getExternalStorageDirectory(), root_dir+filepath);
			    	if(file!=null) {
			    		file.setLastModified(System.currentTimeMillis());
			    		if(file.exists()) exist =true;
			    	}
			    }else{
			    	if(filepath.contains("\\")||filepath.contains("/")){
			    		File f = new File(filepath);
			    		if(f!=null) {
			    			f.setLastModified(System.currentTimeMillis());
			    			if(f.exists()) exist =true;
			    		}
			    	}else{
			    		// saveFile writes plain names below the bravator folder
			    		FileInputStream fis = new FileInputStream(getFilePath(context, filepath));  
			    		int dataExist =0;
			    		if (fis!=null){dataExist = fis.available(); fis.close();} 
			    		
			    		// An existing internal file that is empty counts as absent.
			    		if(dataExist>0) exist = true;
			    	}
			    }  	  		
	  	}catch(Exception e) {
	  	}
	  	  
	  	  return exist;
  }

  
  /**
   * Returns null when the file is missing.
   */
  public static byte[] loadFile(Context context, String name) {
    byte[] retVal;
    if(Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      retVal = readExternalFile(root_dir + name);
    } else {
      retVal = readInternalFile(context, getFilePath(context, name));
    }

    return retVal;

  }
  
  private static byte[] readExternalFile(String fileName) {
	    File file = new File(Environment.getExternalStorageDirectory(), fileName);

	    FileInputStream fis;

	    byte[] data = null;

	    try {
	      if(file.exists()) {
	        fis = new FileInputStream(file);
	        try {
	          // available() is taken as the full file size, and one read call fills the buffer.
	          int size = fis.available();
	          data = new byte[size];

	          fis.read(data);
	        } finally {
	          fis.close();
	        }
	        
	        // Reading counts as use and moves the file to the newest end for trimCache.
	        file.setLastModified(System.currentTimeMillis());
	      }
	    } catch(FileNotFoundException e) {
	      e.printStackTrace();
	    } catch(IOException e) {
	      e.printStackTrace();
	    }

	    return data;
  }
  
  
  /**
   * Builds files/bravator/ plus the name, creating the folder as a side effect so callers can
   * write without mkdirs.
   */
  private static String getFilePath(Context context, String fileName) {
	    String ret = context.getFilesDir().getAbsolutePath()+internal_root_directory;
	    File filesDirectory = new File(ret);
	    if(!filesDirectory.exists()) filesDirectory.mkdirs();

	    ret = ret+fileName;
	    return ret;
  }
  
  
  private static byte[] readInternalFile(Context context, String fileName) {
	    byte[] data =null;
	    FileInputStream fis;

	    try {
	    	// Absolute paths, such as those getFilePath returns, are opened directly and get their
	    	// timestamp refreshed; bare names go through openFileInput in the files root.
	    	if(fileName.contains("\\")||fileName.contains("/")){
	    		File f = new File(fileName);
	    		fis = new FileInputStream(f);
	    		f.setLastModified(System.currentTimeMillis());
	    		data = new byte[fis.available()];
	    	}
	    	else{

	    		fis = context.openFileInput(fileName);  

	      
	    		int size = fis.available();
	    		data = new byte[size];
	    	}
	    	
	    	try {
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
  
}
