/*
 * Builds a QR code bitmap for a string off the UI thread and writes it to a file through QRCache,
 * keyed by the data, color code and size so that QRCache.checkCache can find it later. Nothing is
 * reported back to the caller, and failures are only logged.
 */
package com.ixvorix.stvv.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

public class QRGenerateAsync extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String qrData;
	private int colorCode;
	private int qrCodeDimension;

	public QRGenerateAsync(Context context,String qrData,int colorCode,int qrCodeDimension) {
		this.context = context;
		this.qrData = qrData;
		this.colorCode = colorCode;
		this.qrCodeDimension = qrCodeDimension;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null,
					"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),
					qrCodeDimension);

			// Color code 1 gives red and 2 gives green; any other value keeps the encoder's
			// default color, but that value still becomes part of the cache file name.
			if(colorCode==1)
				qrCodeEncoder.setForegroundColor(Color.RED);
			else if(colorCode==2)
				qrCodeEncoder.setForegroundColor(Color.GREEN);

			qrCodeEncoder.setMargin(0);
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			if(bitmap!=null){
				QRCache qrCache = new QRCache();
				qrCache.addToCache(context, qrData, colorCode,qrCodeDimension, bitmap);
			}
		} catch (Exception e) {
			Log.e("SC_FOR",
					"QRGenerateAsync: " + e.getMessage());
		}


		return null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Void result) {

	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

}
