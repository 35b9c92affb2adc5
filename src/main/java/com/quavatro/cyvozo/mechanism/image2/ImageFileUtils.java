/*
 * Saves bitmaps to files and registers image files with the Android media store so other apps can
 * use them. addToGallery chains insertImage with sendScanBroadcast. insertImage writes a
 * MediaStore row with size, name, timestamps and the rotation from getExifRotation, and
 * sendScanBroadcast asks the media scanner to scan files under external storage. saveBitmap goes
 * through toFileOrNull and prepareFile, which replaces any existing file and creates parent
 * directories before compressing. getCameraDir finds or creates the camera folder on external
 * storage. Failure is reported as false, null or 0 rather than thrown.
 */
package com.quavatro.cyvozo.mechanism.image2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileUtils {
	
	/**
	 * 存储到系统相册中
	 * @param context
	 * @param imagePath
	 */
	public static void addToGallery(Context context, String imagePath){
		// Blank paths and missing files are ignored without any signal to the caller.
		if(TextUtils.isEmpty(imagePath) || !ImageFileUtils.fileExists(imagePath)){
			return;
		}
		ImageFileUtils.insertImage(context, imagePath);
		ImageFileUtils.sendScanBroadcast(context, imagePath);
	}
	
	/**
	 * 本地文件存储到媒体库中，让文件可以被其它软件使用
	 * @param context
	 * @param filePath
	 * @return 入库后的Uri，失败返回null。
	 */
	public static Uri insertImage(Context context,String filePath){
			File file = new File(filePath);
			if(!file.exists()){
				return null;
			}
			ContentResolver cr = context.getContentResolver();
			int orientation = ImageFileUtils.getExifRotation(filePath);
			long now = System.currentTimeMillis();
			long size = file.length();
			String name = file.getName();
			ContentValues values = new ContentValues(7);
			// DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are in seconds,
			// hence now/1000; for example 12345678 ms becomes 12345 s.
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
			values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now/1000);
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now/1000);
			values.put(MediaStore.Images.ImageColumns.DATA, filePath);
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
			// Stored in degrees (0, 90, 180 or 270), the same values getExifRotation returns.
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
			values.put(MediaStore.Images.ImageColumns.SIZE, size);
			try {
				return cr != null ? cr.insert
			              (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
						  : null;
			} catch (Throwable e) {
				return null;
			}
	}
	
	public static void sendScanBroadcast(Context context,String filePath){
		File file = new File(filePath);
		if(!file.exists())
			return;
		Uri localUri = Uri.fromFile(file);
		// only files on external storage are scanned
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard==null)
			return;
		String sdcard_path = sdcard.getPath();
		if(sdcard_path==null)
			return;
		// This is a plain string prefix test, so filePath must start with exactly the path text
		// the storage directory reports.
		if(!filePath.startsWith(sdcard_path))
			return;
		if(context!=null)
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
	}
	
	/**
     * 将 Bitmap 存到指定路径的文件。
     * @param path 图片路径
     */
    public static boolean saveBitmap(Bitmap b , String path , Bitmap.CompressFormat compressFormat , boolean clearSrc){
    	// A null or whitespace-only path becomes a null File, which makes the save return false.
    	return saveBitmap(b, toFileOrNull(path), compressFormat, clearSrc);
	}
    /**
     * 将 Bitmap 存为文件。
     * @param b			Bitmap
     * @param file		File
     * @param format	Bitmap.CompressFormat
     * @param recycle	是否回收bmp
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap b , File file ,
            Bitmap.CompressFormat format , boolean recycle){
		// A null bitmap, or one with zero width or height, is rejected before any file is touched.
		if(isBitmapEmpty(b))
			return false;
		if(prepareFile(file)){
			boolean result = false;
			OutputStream outStream = null;
			try {
				outStream = new BufferedOutputStream(
								new FileOutputStream(file));
				// Quality 100 is the maximum; lossless formats such as PNG ignore this value.
				result = b.compress(format, 100, outStream);
				// Recycling happens only after compress has returned, whether or not it reported
				// success.
				if(recycle && !b.isRecycled()){
					b.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(outStream!=null){
					try{
						outStream.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}else{
			return false;
		}
	}
    
   
    private static boolean isBitmapEmpty(Bitmap b){
		return	b == null 
				|| b.getWidth() == 0
				|| b.getHeight() == 0;
	}
    
    /**
     * Any existing file is deleted first, so each save starts from an empty file. Returns false if
     * the delete, the directory creation or createNewFile fails.
     */
    private static boolean prepareFile(File file){
		if(file==null)
			return false;
		if(file.exists()){
			if(!file.delete()){
				return false;
			}
		}
		if(!ensureDirectory(file.getParentFile())){
			return false;
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
    
    private static boolean ensureDirectory(File dir){
		if(dir==null)
			return false;
		// A path that exists as a regular file counts as failure rather than being replaced.
		if(dir.exists()){
			return dir.isDirectory();
		}else{
			return dir.mkdirs();
		}
	}
    
    public static String getCameraDir() {
		File sdcard = Environment.getExternalStorageDirectory();
		// Returns null when external storage is not mounted or the camera directory cannot be
		// created.
		if(sdcard==null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		String path = sdcard.getAbsolutePath() + "/DCIM/Camera";
		String sManufacturer = Build.MANUFACTURER;
		// Meizu devices may keep photos in /Camera
		if(sManufacturer != null && sManufacturer.toLowerCase().contains("meizu")) {
			String cpath = sdcard.getAbsolutePath() + "/Camera";
			File cfile = new File(cpath);
			if(cfile.exists()) {
				path = cpath;
			}
		}
		File camera = new File(path);
		if(!camera.exists()) {
			if(!camera.mkdirs()) {
				return null;
			}
		}
		return path;
	}
    public static boolean fileExists(String path){
		File file = toFileOrNull(path);
		return file !=null && file.exists();
	}
	private static File toFileOrNull(String path){
		return isBlank(path)?
				null
				:new File(path);

	}
	/**
	 * Strings made only of whitespace count as blank, so "  " gives true, as does null.
	 */
	private static boolean isBlank(String str){
		if (str == null) {
			return true;
		}
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 获取图片EXIF旋转角度.
	 * @param uri 文件路径，须以.jpg、.img、.ing或.dat结尾
	 * @return >0 顺时针旋转角度，==0 没有旋转。
	 */
	public static int getExifRotation(String uri){
		if (uri==null) {
			return 0;
		}
		// Paths with any other extension skip the EXIF read and report 0.
		if(!(uri.toLowerCase().endsWith(".jpg")
				|| uri.toLowerCase().endsWith(".img")
				|| uri.toLowerCase().endsWith(".ing")
				|| uri.toLowerCase().endsWith(".dat"))) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(uri);
			String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (orientation != null && orientation.length()>0){
				int num = Integer.parseInt(orientation);
				// Normal, flipped and transposed orientations fall through to 0. So does a
				// non-numeric tag, whose NumberFormatException is swallowed below.
				if (num==ExifInterface.ORIENTATION_ROTATE_180){
					return 180;
				}else if (num==ExifInterface.ORIENTATION_ROTATE_90){
						return 90;
				}else if (num==ExifInterface.ORIENTATION_ROTATE_270){
					return 270;
				}
			}
		} catch (Exception ex) {
		}
		return 0;
	}
	
}
