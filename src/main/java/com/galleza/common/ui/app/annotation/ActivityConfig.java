package com.galleza.common.ui.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Window settings of an activity, read by IkCompatActivity in onCreate. Several names mean the
 * same setting (the screens were written with different names for it):
 * status bar drawn over the content: immersive, immersiveStatusBar, enableImmersive, transparentStatusBar,
 * statusBarTransparent; translucent status bar: translucent, translucentStatusBar, translucentStatus,
 * statusBarTranslucent; dark status-bar icons: lightStatusBar, darkStatusBar, darkStatusBarIcons,
 * darkStatusBarText, darkStatusBarFont, statusBarDarkText, statusBarDarkFont; content fits the system
 * windows: fitsSystemWindows, fitsSystemWindow, fitSystemWindow, autoSetContentLayoutPaddingStatus;
 * portrait: portraitOnly, lockOrientation. The other flags are markers that the window does not use.
 */
@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityConfig {
    boolean enabled() default true;

    boolean fullScreen() default false;

    boolean hideTitle() default false;

    boolean keepScreenOn() default false;

    boolean immersive() default false;

    boolean immersiveStatusBar() default false;

    boolean enableImmersive() default false;

    boolean transparentStatusBar() default false;

    boolean statusBarTransparent() default false;

    boolean translucent() default false;

    boolean translucentStatusBar() default false;

    boolean translucentStatus() default false;

    boolean statusBarTranslucent() default false;

    boolean lightStatusBar() default false;

    boolean darkStatusBar() default false;

    boolean darkStatusBarIcons() default false;

    boolean darkStatusBarText() default false;

    boolean darkStatusBarFont() default false;

    boolean statusBarDarkText() default false;

    boolean statusBarDarkFont() default false;

    boolean fitsSystemWindows() default false;

    boolean fitsSystemWindow() default false;

    boolean fitSystemWindow() default false;

    boolean autoSetContentLayoutPaddingStatus() default false;

    boolean portraitOnly() default false;

    boolean lockOrientation() default false;

    boolean swipeBack() default false;

    boolean slideBack() default false;

    boolean useTitleBar() default false;

    boolean showTitleBar() default false;

    boolean needLogin() default false;

    boolean isNetworkActivity() default false;

    boolean applyTheme() default false;

    boolean applyStatusBar() default false;

    boolean firstOption() default false;

    boolean thirdOption() default false;

    boolean fourthOption() default false;
}
