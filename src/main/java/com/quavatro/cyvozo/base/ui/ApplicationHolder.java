/*
 * Static holder for the Application instance; init and setApplication both store it in a volatile
 * field, and getApplication returns null until one of them runs.
 */
package com.quavatro.cyvozo.base.ui;

import android.app.Application;

public final class ApplicationHolder {
	private volatile static Application application ;

	public static void init(Application application) {
		setApplication(application);
	}

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }

    public static Application getApplication() {
        return application;
    }
}
