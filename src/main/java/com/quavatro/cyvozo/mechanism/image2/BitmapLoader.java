/*
 * Turns image bytes into Bitmaps, either from an InputStream or by fetching an http(s) URL with
 * HttpURLConnection. readBitmap buffers the whole stream in memory and hands the bytes to
 * decodeStream. decodeStream reads the dimensions first and picks a power-of-two sample size so
 * the decoded bitmap fits a target width and height. downloadSampledBitmap feeds a connection's
 * stream into that path, while downloadBitmap decodes the network stream directly at full size.
 * Failures come back as a null result rather than an exception.
 */
package com.quavatro.cyvozo.mechanism.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.facebook.imageutils.BitmapUtil;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {

	private static final String TAG = BitmapLoader.class.getSimpleName();
	
	/**
	 * Returns null when reading throws IOException or when decodeStream cannot decode the bytes.
	 * The byte buffer is always closed; inStream is closed only if closeStream is set. targetSize
	 * holds the width in first and the height in second.
	 */
	public static Bitmap readBitmap(InputStream inStream , boolean closeStream ,
	            Pair<Integer , Integer> targetSize){
		ByteArrayOutputStream baos = null;
		Bitmap srcBmp = null;
		try{
			baos = new ByteArrayOutputStream(32 * 1024);
			int size ;
			// Each call reads into its own buffer.
			byte[] buffer = new byte[BUFFER.length];
			// A read count of zero or -1 ends the loop.
			while ((size = inStream.read(buffer)) > 0) {
				baos.write(buffer, 0, size);
	        }
			baos.flush();
			srcBmp = decodeStream(baos.toByteArray(), targetSize);
		}catch(IOException e){
			srcBmp = null;
		} finally {
			if(closeStream){
				IoUtils.closeQuietly(inStream);
			}
			IoUtils.closeQuietly(baos);
		}
		return srcBmp;
	}

	public static Bitmap downloadSampledBitmap(String url , boolean closeStream ,
												   Pair<Integer , Integer> targetSize){
		Bitmap srcBmp = null;
		HttpURLConnection connection = null;
		InputStream inStream = null;
		URL ims = null;
		try{
			ims = new URL(url);
			connection = (HttpURLConnection) ims.openConnection();
			// Five-second connect and read timeouts, as in downloadBitmap.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			inStream = connection.getInputStream();
			// The finally block below closes inStream and disconnects even when closeStream is
			// false, so the stream never outlives this call.
			srcBmp = readBitmap(inStream, closeStream, targetSize);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		} finally {
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			if(connection != null) {
				connection.disconnect();
			}
		}
		return srcBmp;
	}

	/**
	 * No sampling is applied, so the bitmap keeps the image's full dimensions. Returns null on a
	 * malformed URL, an I/O error or a body that cannot be decoded.
	 */
	public static Bitmap downloadBitmap(String url){
		Bitmap srcBmp = null;
		HttpURLConnection connection = null;
		InputStream inStream = null;
		URL ims = null;
		try{
			ims = new URL(url);
			connection = (HttpURLConnection) ims.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			inStream = connection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			srcBmp = BitmapFactory.decodeStream(inStream, null, options);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		} finally {
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
		return srcBmp;
	}
	
	public static boolean isBitmapAvailable(Bitmap bitmap){
		AppLogger.log("isBitmapAvailable:bitmap:" + bitmap);
		return bitmap != null
				&& !"".equals(bitmap)
				&& !bitmap.isRecycled();
	}
	
	/**
	 * Only its length is read: readBitmap sizes each call's own 2048-byte buffer from it.
	 */
	private final static byte[] BUFFER = new byte[2048];

	private static Bitmap decodeStream(byte[] data  , Pair<Integer , Integer> targetSize) {
		// Only the header is parsed here, so the full image is decoded just once, with the chosen
		// sample size; a null result means nothing is decoded.
		Pair<Integer , Integer> imageDimension = BitmapUtil.decodeDimensions(data);
		if(imageDimension == null)
			return null;
		int imageWidth = imageDimension.first;
		int imageHeight = imageDimension.second;
		int inSampleSize = 1;
		// halve until the image fits the target size
		while ((imageWidth / inSampleSize) > targetSize.first
			|| (imageHeight / inSampleSize) > targetSize.second) {
            inSampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = inSampleSize ;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap srcBmp = null;
		try{
			srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch(OutOfMemoryError oom){
			srcBmp = null;
		}
		return srcBmp;
	}

}
