/*
 * Merges the three window annotations of the runtime class into one set of switches and applies
 * them to the window before super.onCreate, so they are in place before any subclass sets its
 * content. Every annotation can only turn a setting on. Settings that need the content view
 * (fitsSystemWindows) are kept in a field and applied later in onContentChanged, once the layout
 * exists.
 */
package com.galleza.common.ui.app;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.galleza.common.ui.app.annotation.ScreenStyle;
import com.galleza.common.ui.app.annotation.StatusBarConfig;

/**
 * Base activity that applies the window settings named by the class's ActivityConfig, ScreenStyle
 * or StatusBarConfig annotation: full screen, keep screen on, status bar over the content or
 * translucent, dark status-bar icons, portrait only, and fitsSystemWindows on the content view.
 */
public class IkCompatActivity extends FragmentActivity {

    /**
     * Set in applyWindowConfig during onCreate and read in onContentChanged, which runs after each
     * setContentView.
     */
    private boolean fitsSystemWindows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and so before the subclass's setContentView, because
        // requestWindowFeature throws once content has been added.
        applyWindowConfig();
        super.onCreate(savedInstanceState);
    }

    private void applyWindowConfig() {
        boolean fullScreen = false;
        boolean hideTitle = false;
        boolean keepScreenOn = false;
        boolean overStatusBar = false;
        boolean translucentStatus = false;
        boolean darkIcons = false;
        boolean portrait = false;
        // The annotations are @Inherited, so a subclass with no annotation of its own picks up its
        // superclass's.
        ActivityConfig config = getClass().getAnnotation(ActivityConfig.class);
        // With enabled false only this annotation is skipped; ScreenStyle and StatusBarConfig
        // below still apply.
        if (config != null && config.enabled()) {
            fullScreen = config.fullScreen();
            hideTitle = config.hideTitle();
            keepScreenOn = config.keepScreenOn();
            // Any one of the alias flags is enough, e.g. only statusBarTransparent = true still
            // gives overStatusBar = true.
            overStatusBar = config.immersive() || config.immersiveStatusBar() || config.enableImmersive()
                    || config.transparentStatusBar() || config.statusBarTransparent();
            translucentStatus = config.translucent() || config.translucentStatusBar()
                    || config.translucentStatus() || config.statusBarTranslucent();
            darkIcons = config.lightStatusBar() || config.darkStatusBar() || config.darkStatusBarIcons()
                    || config.darkStatusBarText() || config.darkStatusBarFont()
                    || config.statusBarDarkText() || config.statusBarDarkFont();
            fitsSystemWindows = config.fitsSystemWindows() || config.fitsSystemWindow()
                    || config.fitSystemWindow() || config.autoSetContentLayoutPaddingStatus();
            portrait = config.portraitOnly() || config.lockOrientation();
        }
        ScreenStyle style = getClass().getAnnotation(ScreenStyle.class);
        if (style != null) {
            // ORed in, so ScreenStyle can add a setting but never clear one; immersive here with
            // ActivityConfig immersive false still gives true.
            overStatusBar |= style.immersive();
            darkIcons |= style.lightStatusBar();
            fitsSystemWindows |= style.fitsSystemWindows();
        }
        StatusBarConfig statusBar = getClass().getAnnotation(StatusBarConfig.class);
        if (statusBar != null) {
            overStatusBar |= statusBar.immersive();
            translucentStatus |= statusBar.translucent();
            darkIcons |= statusBar.lightMode();
        }

        Window window = getWindow();
        if (hideTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Starts from the decor's current flags so bits set elsewhere are kept when the new ones
        // are written back.
        int uiFlags = window.getDecorView().getSystemUiVisibility();
        // Drawing over the status bar wins over translucency: with both set, the translucent flag
        // is cleared and not re-added.
        if (overStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lays the content out under the status bar; LAYOUT_STABLE keeps the
            // insets the same when bars show or hide.
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else if (translucentStatus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (darkIcons) {
            // A light status bar means the system draws the icons dark.
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Applied to the first child of android.R.id.content, which is the root view passed to
        // setContentView; an empty content frame is skipped.
        if (fitsSystemWindows) {
            ViewGroup content = findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }
}
