/*
 * Empty subclass of the JPush JCommonService; all of its behaviour comes from the library.
 */
package com.quavatro.cyvozo.push.platform.jpush;

import cn.jpush.android.service.JCommonService;

public class InkeJCommonService extends JCommonService {
}
