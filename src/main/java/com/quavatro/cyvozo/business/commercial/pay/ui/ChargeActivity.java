/*
 * Hosts the charge screen. It reads the enter_type and charge_type extras from the launching
 * intent, shows the charge layout, and places a ChargeFragment built from those two values into
 * the fragment container. The title bar's back button goes through the normal back handling, and
 * destruction is reported to DMGT.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galleza.common.ui.widget.IkTitleBar;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class ChargeActivity extends OnePageSwipebackActivity {

    @Override
    protected void initContent() {

        Intent intent = getIntent();
        String extra = intent.getStringExtra("enter_type");
        String charge_type = intent.getStringExtra("charge_type");

        setContentView(R.layout.activity_charge);

        final IkTitleBar mTitileBar = findViewById(com.wellara.chorus.R.id.title_bar);

        mTitileBar.setNavListener(view -> onNavBackClicked(view));

        final FragmentManager fm = this.getSupportFragmentManager();
        final FragmentTransaction bra = fm.beginTransaction();
        ChargeFragment chargeFragment = ChargeFragment.newInstance(extra, charge_type);
        bra.replace(R.id.fragment, chargeFragment, "charge_fragment");
        // The commit runs now rather than being queued, so the fragment is attached before
        // initContent returns; state loss is tolerated if the activity state was already saved.
        bra.commitNowAllowingStateLoss();

    }

    private void onNavBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DMGT.onActivityDestroyed(this);
    }


}
