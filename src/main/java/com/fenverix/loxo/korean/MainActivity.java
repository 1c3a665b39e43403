/*
 * Copies the database files bundled under the www/data assets into the app's databases folder on
 * start, then loads the Cordova launch page. onCreate stores the package name before the copy,
 * because prepareDatabase builds the destination path from it. copyFileOrDir copies each missing
 * asset through copyFile, then removes outdated database files with removeOldFiles.
 */
package com.fenverix.loxo.korean;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * removeOldFiles keeps database files whose names contain this string; it deletes other
     * .sqlite and .db files unless they are one of the two user files below.
     */
    public static final String DB_VERSION = "2.2.0";
    public static final String user_data = "userdata.sqlite";
    public static final String userinfo_data = "userinfo.sqlite";
	public static String packageName = ""; 
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must be set before prepareDatabase runs, since the destination path is built from it.
        packageName = getPackageName(); 
        
        prepareDatabase();
        
        // Runs only after the copy finishes, so the page starts with the database files in place.
        super.loadUrl(launchUrl);
    }

    
    public void prepareDatabase(){
    	Log.w("tag", "prepareDatabase");
		//copy database from asset to data
    	String src = "www/data";
    	String dest = "/data/data/"+ packageName +"/databases/";
		copyFileOrDir(src, dest);
	}

    
	public void copyFileOrDir(String path, String dest){
	    AssetManager assetManager = this.getAssets();
	    String assets[] = null;
	    try {
	        assets = assetManager.list(path);
	        Log.w("tag", "assets.length: "+ assets.length);
	        if (assets.length > 0) {
	            File dir = new File(dest);
	            if(!dir.exists()) dir.mkdir();
	            for (int i = 0; i < assets.length; ++i) {
	            	Log.w("tag", "assets[i]: "+ assets[i]);
	                
	            	File dbFile = getDatabasePath(assets[i]);        	
		        	// Files that already exist are skipped, so a database already on the device is
		        	// never overwritten by the bundled copy.
		        	if (!dbFile.exists()) {	        	
		        		copyFile(path + "/" + assets[i], dest);
		            } else {
		            	Log.w("tag", "dbFile.exists()");
		            }
	          }
	            
	            removeOldFiles(dir);
	        } 
	    } catch (IOException ex) {
	        Log.e("tag", "I/O Exception", ex);
	    }

	}

	private void removeOldFiles(File databasesFolder) {
        if(databasesFolder.isDirectory()) {
        	for (File oldDatabase : databasesFolder.listFiles()) {
                // With DB_VERSION "2.2.0", "dict_2.2.0.sqlite" is kept, while "dict_2.1.0.sqlite"
                // falls through to deletion.
                if (oldDatabase.getName().contains(DB_VERSION)  || oldDatabase.getName().equals(user_data) || oldDatabase.getName().equals(userinfo_data)) {
                	continue;
                }
                
                if (oldDatabase.getName().endsWith(".sqlite") || oldDatabase.getName().endsWith(".db")) {
                    oldDatabase.delete();
                }
            }
        }
    }
	    
	private void copyFile(String filename, String dest) {
		Log.w("tag", "copyFile: "+ filename +" to: "+ dest);
	    AssetManager assetManager = this.getAssets();

	    InputStream in = null;
	    OutputStream out = null;
	    // Keeps only the last path segment, so "www/data/a.sqlite" with dest ".../databases/"
	    // becomes ".../databases/a.sqlite".
	    String newFileName = dest + (filename.contains("/") ? filename.substring(filename.lastIndexOf("/")+1) : filename);
	    try {
	      in = assetManager.open(filename);
	      out = new FileOutputStream(newFileName);

	      byte[] buffer = new byte[1024];
	      int read;
	      while ((read = in.read(buffer)) != -1) {
	        out.write(buffer, 0, read);
	      }
	      in.close();
	      out.flush();
	      out.close();
	    } catch (Exception e) {
	      Log.e("tag", e.getMessage());
	      try { in.close(); out.close(); } catch (Exception x) {}
	      // Deletes the partly written file, so the next start finds it missing and copies it
	      // again.
	      new File(newFileName).delete();
	    }

	}
}
