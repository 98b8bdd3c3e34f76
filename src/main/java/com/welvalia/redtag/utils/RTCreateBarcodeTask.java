/*
 * Builds a CODE_128 barcode bitmap on a background thread from the number given to the
 * constructor. The finished bitmap goes to the BarCodeScanner callback on the UI thread.
 */
package com.welvalia.redtag.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class RTCreateBarcodeTask extends AsyncTask<String, Void, Bitmap> {

	private String barcodeNumber;
	private BarCodeScanner barCodeScanner;
	private Context context;

	public interface BarCodeScanner {
		public void getBarcode(Bitmap bitmap);
	}

	public RTCreateBarcodeTask(Context context, String barcodeNumber, BarCodeScanner barCodeScanner) {
		this.context = context;
		this.barcodeNumber = barcodeNumber;
		this.barCodeScanner = barCodeScanner;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// Runs on the main thread, so the callback may update views. It must accept a null bitmap.
		barCodeScanner.getBarcode(bitmap);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			// Requests a 500 by 500 image. If encoding throws WriterException, the trace is
			// printed and null is returned to onPostExecute.
			bitmap = RTBarcodeUtils.encode(barcodeNumber, BarcodeFormat.CODE_128, 500, 500);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
