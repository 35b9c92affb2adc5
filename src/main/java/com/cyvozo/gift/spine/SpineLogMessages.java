/*
 * Builds log text for numbered steps of SVGA playback and of resource download. Each label is the
 * step number, an arrow, and a fixed phrase; the detail variants append caller text.
 */
package com.cyvozo.gift.spine;

public class SpineLogMessages {
    /**
     * Steps 0 to 9 have phrases; any other number yields only the number and the arrow, so 12
     * gives "12-->".
     */
    public static String spineStepLabel(int step) {
        String message = step + "-->";
        switch (step) {
            case 0: {
                message += "play";
                break;
            }
            case 1: {
                message += "event.filePath == null";
                break;
            }
            case 2: {
                message += "FileNotFoundException io异常";
                break;
            }
            case 3: {
                message += "InkeSVGAParser onComplete ";
                break;
            }
            case 4: {
                message += "InkeSVGAParser onError";
                break;
            }
            case 5: {
                message += "svga giftStart：";
                break;
            }
            case 6: {
                message += "SVGADrawable 头像加载完成：";
                break;
            }
            case 7: {
                message += "startAnimation:";
                break;
            }
            case 8: {
                message += "onErrorReturn:";
                break;
            }
            case 9: {
                message += "playSVGAEnd";
                break;
            }
            default:
                break;
        }
        return message;
    }

    /**
     * Steps 1 to 9 have phrases; 0 or any other unlisted number yields only the prefix, so 0 gives
     * "0-->".
     */
    public static String downloadStepLabel(int step) {
        String message = step + "-->";
        switch (step) {
            case 1: {
                message += "senseList.size() == null";
                break;
            }
            case 2: {
                message += "downloadZipFileFromNet start";
                break;
            }
            case 3: {
                message += "文件是否存在：";
                break;
            }
            case 4: {
                message += "开始下载拼接参数:";
                break;
            }
            case 5: {
                message += "下载完成：";
                break;
            }
            case 6: {
                message += "zip 文件：";
                break;
            }
            case 7: {
                message += "file exists:";
                break;
            }
            case 8: {
                message += "解压是否成功:";
                break;
            }
            case 9: {
                message += "onErrorReturn";
                break;

            }
            default:
                break;
        }
        return message;
    }

    /**
     * Appends the detail after "--", so step 2 with detail "x" gives "2-->downloadZipFileFromNet
     * start--x"; a null detail is printed as "null".
     */
    public static String downloadStepDetail(int step, String detail) {
        return downloadStepLabel(step) + "--" + detail;
    }

    /**
     * Same as the one-detail form, with the second detail added after "---".
     */
    public static String downloadStepDetail(int step, String detail, String detail2) {
        return downloadStepLabel(step) + "--" + detail + "---" + detail2;
    }
}
