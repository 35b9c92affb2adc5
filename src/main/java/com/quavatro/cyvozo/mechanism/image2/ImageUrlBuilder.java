/*
 * Builds URLs for an image-scaling service that takes the source image as an encoded url parameter
 * plus w, h, s (quality), o and t. resolveUrl first makes relative image paths absolute using a
 * configured host. The scale service host comes from UrlHostResolver in most builders, but from
 * ServiceInfoManager config in buildScaleUrlWithHost. Sizes are either given by the caller or
 * taken as half the display width, and t follows the per-user image_webp switch.
 */
package com.quavatro.cyvozo.mechanism.image2;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUrlBuilder {
	
	public final static String TAG = ImageUrlBuilder.class.getSimpleName();
	
	/**
	 * A null or empty url yields "", and an absolute http or https url is returned unchanged.
	 * Anything else is appended to the configured image host.
	 */
	public static String resolveUrl(String url) {
		String ret = "";
		if(!TextUtils.isEmpty(url)) {
			if(url.startsWith("http://") || url.startsWith("https://")) {
				ret = url;
			} else {
				ret = ServiceInfoManager.getInstance().getConfigValue("Img2ik_HOST/") + url;
			}
		}
		return ret;
	}
	
	public static String getThumbUrl(String url) {
		return getHalfScreenUrl(url, 80);
	}
	
	public static String getScaleImageHost() {
		String ret = UrlHostResolver.INSTANCE.resolveUrl("ImageScale_HOST/imageproxy2/dimgm/scaleImage?");
		return ret;
	}
	
	/**
	 * Width and height are both half the screen width; for example, a 1080-pixel-wide display
	 * gives w=540&h=540.
	 */
	public static String getHalfScreenUrl(String url, int quality) {
		return buildScaleUrlWithHost(url, ContextUtils.getDisplayMetrics().widthPixels / 2, ContextUtils.getDisplayMetrics().widthPixels / 2, quality, 0);
	}
	
	/**
	 * 按指定大小web端裁剪
	 * @param url
	 * @param width
	 * @param height
	 * @return
	 */
	public static String getSizedUrl(String url, int width, int height) {
		return buildScaleUrlWithHost(url, width, height, 80, 0);
	}
	
	public static String getWidthUrl(String url, int widthPixels) {
		return buildScaleUrl(url, widthPixels, 80, 0);
	}
	
	/**
	 * Unlike the other builders, this adds no t parameter. If encoding fails, it returns the
	 * resolved url without the scale host.
	 */
	private static String buildUrl(String url, int width, int height, int quality, int o) {
		String ret = resolveUrl(url);
		try { 
			ret = URLEncoder.encode(ret,"UTF-8");
			ret = getScaleImageHost() + "w=" + width + "&h=" + height + "&s=" + quality + "&c=0&o=" + o + "&url=" + ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Passes o=1, where the other sized builders pass 0.
	 */
	public static String getCropUrl(String url) {
		String ret = buildUrl(url, ContextUtils.getDisplayMetrics().widthPixels / 2, ContextUtils.getDisplayMetrics().widthPixels / 2, 80, 1);
		return ret;
	}
		
	/**
	 * Only a width is sent, with no h parameter, and cut is passed through as o.
	 */
	public static String buildScaleUrl(String url, int widthPixels, int quality, int cut) {
		String ret = resolveUrl(url);
		String imgScaleHost;
		try {
			ret = URLEncoder.encode(ret, "UTF-8");
			imgScaleHost = getScaleImageHost();
			StringBuilder sb = new StringBuilder();
			sb.append(imgScaleHost).append("w=").append(widthPixels).append("&s=").append(quality).append("&c=0&o=").append(cut).append("&t=");
			if (isWebpEnabled()) {
				sb.append(1);
			} else {
				sb.append(0);
			}
			sb.append("&url=").append(ret);
			ret = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String buildScaleUrlWithHost(String url, int width, int height, int quality, int o) {
		String ret = resolveUrl(url);
		String imgScaleHost;
		try {
			ret = URLEncoder.encode(ret, "UTF-8");
			// The scale host here is read from ServiceInfoManager config instead of through
			// getScaleImageHost.
			imgScaleHost = ServiceInfoManager.getInstance().getConfigValue("ImageScale_HOST/imageproxy2/dimgm/scaleImage?");
			StringBuilder sb = new StringBuilder(imgScaleHost);
			sb.append("w=").append(width).append("&h=").append(height).append("&s=").append(quality).append("&c=0&o=").append(o).append("&t=");
			if (isWebpEnabled()) {
				sb.append(1);
			} else {
				sb.append(0);
			}
			sb.append("&url=").append(ret);
			ret = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Evaluated for the current user's uid on every build, so each url reflects the switch at that
	 * moment.
	 */
	private static boolean isWebpEnabled() {
        return ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().getUid() , "image_webp");
    }
	
	/**
	 * 400x400裁剪，已是缩放服务地址或非http地址时原样返回
	 * @param url
	 * @return
	 */
	public static String getSquareUrl(String url) {
		String ret = url;
		// The prefix check against getScaleImageHost keeps an already-scaled url from being
		// wrapped twice. The raw url, not resolveUrl's result, is what gets encoded.
		if(!TextUtils.isEmpty(url) && url.startsWith("http") && !url.startsWith(getScaleImageHost())) {
			StringBuilder qbox = new StringBuilder().append(getScaleImageHost())
					.append("w=400&h=400")
					.append("&s=100")
					.append("&t=4")
					.append("&url=");
			try {
				qbox.append(URLEncoder.encode(url,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return url;
			}
			ret = 	qbox.toString();
		}
		return ret;
	}
}
