/*
 * Derives, from an accompaniment model, where the file is stored and where it is fetched from:
 * file names, the root and secondary directories, the .tmp path used while downloading, and the
 * download URL. Every method except getAccoDir and getRootDir checks isValid first, and returns an
 * empty string or false when the model, its track or its audio is null.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;

public class AccoFileUtil {

	/**
	 * 伴奏存放的整路径
	 */
	public static String getFilePath(AccoModel model){
		if(!isValid(model)){
			return "";
		}
		// Unlike getAccoDir, no separator is added here between the root and the name.
		return getRootDir() + getFileName(model);
	}

	/**
	 * 伴奏在伴奏目录下的整路径
	 */
	public static String getAccoFilePath(AccoModel model){
		if(!isValid(model)){
			return "";
		}
		return getAccoDir() + getFileName(model);
	}

	public static String getAccoDir() {
		String dir = StorageDirs.getAccompV2Dir();
		File accoDir = new File(dir);
		if (!accoDir.exists()) {
			accoDir.mkdirs();
		}
		return accoDir.getAbsolutePath() + File.separator;
	}

	/**
	 * 伴奏存放的根路径
	 */
	public static String getRootDir(){
		return StorageDirs.getAccompDir();
	}

	public static String getTempFilePath(AccoModel model){
		if(!isValid(model)){
			return "";
		}
		// Built from getFilePath, so it equals the root joined with getTempFileName, the pair that
		// the downloader renames between.
		String tempPath = getFilePath(model);
		if(TextUtils.isEmpty(tempPath)){
			return "";
		}
        tempPath += ".tmp";
		return tempPath;
	}

	public static String getFileName(AccoModel model){
		if(!isValid(model)){
			return "";
		}

		// The name is the decimal hashCode of the raw URL plus the track id, so it may begin with
		// a minus sign and changes once new_url is set.
		return (getRawUrl(model) + model.track.id).hashCode() + "";
	}

	public static String getTempFileName(AccoModel model){
		if(!isValid(model)){
			return "";
		}
		return getFileName(model) + ".tmp";
	}

	public static String getDownloadUrl(AccoModel model){
		if(!isValid(model)){
			return "";
		}
        // A full URL is used as is; otherwise the raw path is joined to a base URL resolved
        // through UrlHostResolver.
        if(model.track.audio.has_full_url){
            return getRawUrl(model);
        }

		String baseUrl = UrlHostResolver.instance.resolveUrl("M4aik_HOST/m4a_64");
		if (StringUtils.isEmptyString(baseUrl)){
			return "";
		}

		String raw = getRawUrl(model);
		if (TextUtils.isEmpty(raw)) {
			return "";
		}

        // Joins with one separator: base "h/" with raw "/a" gives "h/a", and base "h" with raw "a"
        // gives "h", then File.separator, then "a".
        return baseUrl.endsWith("/") ? baseUrl + (raw.startsWith("/") && raw.length() > 1 ? raw.substring(1) : raw) : (raw.startsWith("/") ? baseUrl + raw : baseUrl + File.separator + raw);
	}

	public static String getRawUrl(AccoModel model) {
		if(!isValid(model)){
			return "";
		}
		// new_url wins whenever it is non-empty.
		return StringUtils.isEmptyString(model.track.audio.new_url) ? model.track.audio.url : model.track.audio.new_url;
	}

	public static boolean hasNewUrl(AccoModel model) {
		if(!isValid(model)){
			return false;
		}
		return !StringUtils.isEmptyString(model.track.audio.new_url);
	}

	public static boolean isValid(AccoModel model) {
		if(model == null || model.track == null || model.track.audio == null){
			return false;
		}
		return true;
	}

	public static boolean isFileDownloaded(AccoModel model){
		String path = getFilePath(model);
		if(TextUtils.isEmpty(path)){
			return false;
		}

		File file = new File(path);
		return file.exists() && file.isFile();
	}

}
