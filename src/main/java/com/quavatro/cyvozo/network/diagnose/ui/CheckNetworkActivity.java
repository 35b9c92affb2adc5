/*
 * Screen that runs a network diagnosis from the "config" intent extra and streams its log into a
 * scrolling text view. The presenter reports through the LogListener callbacks: onOutput appends
 * text, and onSummary or onError end the run by building a report from the shown log plus the
 * final info, enabling the copy button and saving the report to a file on a background executor.
 * Without the extra nothing starts and the copy button stays disabled. The presenter is stopped
 * and released on finish or destroy, whichever comes first.
 */
package com.quavatro.cyvozo.network.diagnose.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.galleza.common.ui.display.DisplayUtil;
import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.network.diagnose.R;
import com.quavatro.cyvozo.network.diagnose.callback.DiagnoseCallbacks;
import com.quavatro.cyvozo.network.diagnose.inspect.NetworkDiagnosePresenter;
import com.quavatro.cyvozo.network.diagnose.tools.NetworkUtils;

@ActivityConfig(translucentStatusBar = true, lightStatusBar = true, fitSystemWindow = true)
public class CheckNetworkActivity extends OnePageSwipebackActivity implements DiagnoseCallbacks.LogListener {
    private Button copyButton;
    /**
     * Holds the whole log so far; the text view is refilled from it on every output.
     */
    private StringBuilder resultBuilder = new StringBuilder();
    private TextView resultView;
    private ScrollView scrollView;
    private DiagnoseCallbacks.DiagnoseController presenter;
    /**
     * Set once a summary or error arrives; until then the copy click does nothing.
     */
    public boolean diagnosisDone = false;
    /** The diagnosis text with the summary or error info, set in showReport; the copy click copies it. */
    private String report;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_network_diagnose);
        // -1 is the colour int 0xFFFFFFFF, opaque white.
        DisplayUtil.setStatusBarColor(this, -1);
        initViews();
        // Views must be bound first, because the presenter's callbacks write to resultView,
        // scrollView and copyButton.
        startDiagnosis();
    }

    private void initViews() {
        initBackButton();
        initScrollView();
        initResultView();
        initCopyButton();
    }

    private void initCopyButton() {
        this.copyButton = (Button) findViewById(R.id.copy_checkinfo);
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckNetworkActivity.this.diagnosisDone) {
                    ToastUtils.show("已将诊断信息拷贝到粘贴板");
                    NetworkUtils.copyToClipboard(CheckNetworkActivity.this.report);
                }
            }
        });
        // Kept disabled until showReport, so copying before a report exists is blocked by both the
        // button state and the diagnosisDone check.
        this.copyButton.setEnabled(false);
    }

    private void initResultView() {
        this.resultView = (TextView) findViewById(R.id.check_result);
        this.resultView.setMovementMethod(new ScrollingMovementMethod());
    }

    private void initScrollView() {
        this.scrollView = (ScrollView) findViewById(R.id.check_network_scroll);
    }

    private void initBackButton() {
        FrameLayout backContainer = (FrameLayout) findViewById(R.id.back_container);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNetworkActivity.this.finish();
            }
        });
    }

    private void startDiagnosis() {
        String config = getIntent().getStringExtra("config");
        if (config == null) {
            return;
        }
        this.presenter = new NetworkDiagnosePresenter();
        // The listener is attached before start is called, so callbacks raised during start reach
        // this activity.
        this.presenter.setListener(this);
        this.presenter.start(config);
    }

    @Override
    public void onOutput(String text) {
        // Empty chunks are skipped; every other chunk redraws the full accumulated text and then
        // scrolls so the newest output is shown.
        if (!StringUtils.isEmpty(text)) {
            this.resultBuilder.append(text);
            this.resultView.setText(this.resultBuilder.toString());
            this.scrollView.fullScroll(130);
        }
    }

    @Override
    public void onSummary(String info) {
        // Both endings show their own toast and then share showReport.
        ToastUtils.show("诊断完成");
        showReport(info);
    }

    @Override
    public void onError(String info) {
        ToastUtils.show("诊断过程出现了一点小问题");
        showReport(info);
    }

    private void showReport(String info) {
        this.diagnosisDone = true;
        this.copyButton.setEnabled(true);
        this.copyButton.setText("复制诊断报告");
        // The report snapshots the text shown at this moment, a newline and the final info; it is
        // kept in the field for the copy button and in a final local for the background save.
        final String report = this.report = this.resultView.getText().toString() + "\n" + info;
        // Each call creates a new single-thread executor to write the file off the main thread;
        // since saveReport overwrites one fixed file, a later report replaces an earlier one.
        ShadowExecutors.newOptimizedSingleThreadExecutor("\u200bcom.quavatro.cyvozo.network.diagnose.ui.CheckNetworkActivity").execute(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.saveReport(report);
            }
        });
    }

    @Override
    public void finish() {
        // Both finish and onDestroy stop the presenter; nulling it makes whichever runs second
        // skip the stop.
        if (this.presenter != null) {
            this.presenter.stop();
            this.presenter = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (this.presenter != null) {
            this.presenter.stop();
            this.presenter = null;
        }
        super.onDestroy();
    }



    @Override
    protected void initContent() {
    }
}
