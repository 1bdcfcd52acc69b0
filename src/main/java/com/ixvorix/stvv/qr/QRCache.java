package com.ixvorix.stvv.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRCache {
	
	public QRCache(){
		// Intentional
	}
	/**
	 * Returns a file Uri only when a cached image exists for this key, size and color; otherwise
	 * returns null.
	 */
	public Uri checkCache(Context context, String key,int qrCodeColor,int qrCodeDimension){
		// The file name is the encoded key plus size and color. For example, "abc" at 300 with
		// color 1 gives "abc_300_1"; "a/b" gives "a%2Fb_300_1", one file in the cache folder.
		key = Uri.encode(key)+"_"+qrCodeDimension+"_"+qrCodeColor;
		Uri uri = null;
		File file = new File(context.getCacheDir(), key);
		if(file.exists()) {
			uri = Uri.fromFile(file);
		}
		return uri;
	}
	
	/**
	 * Writes the PNG under the same name checkCache builds, so both must form the key the same
	 * way.
	 */
	public boolean addToCache(Context context, String key, int qrCodeColor,int qrCodeDimension, Bitmap bmp){
		
		key = Uri.encode(key)+"_"+qrCodeDimension+"_"+qrCodeColor;
		File file = new File(context.getCacheDir(), key);
		
		boolean status = true;
		
		try {
			FileOutputStream fos = new FileOutputStream(file);
			
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("SC_FOR", "QRCache: "+e.getMessage());
			status = false;
		} catch (IOException e) {
			Log.e("SC_FOR", "QRCache: "+e.getMessage());
			status = false;
		}catch(Exception e){
			Log.e("SC_FOR", "QRCache: "+e.getMessage());
			status = false;
		}
		
		return status;
	}

}
