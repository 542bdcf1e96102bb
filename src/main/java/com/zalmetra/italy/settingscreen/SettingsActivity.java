package com.zalmetra.italy.settingscreen;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.settings.SettingsFacade;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Weather unit choice. The radio buttons are laid out in Request.Units order (US, SI, CA, UK,
 * AUTO), so a button's position in the group is the stored unit index. Started for result by
 * ActivityStarter.startSettingsActivity; RESULT_OK tells the forecast screen to reload.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    @Bean
    protected SettingsFacade settingsFacade;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.unit_group)
    protected RadioGroup unitGroup;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.settings_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Checked in code rather than by a listener, so showing the stored unit sets no result.
        ((RadioButton) unitGroup.getChildAt(settingsFacade.getWeatherUnitIndex())).setChecked(true);
    }

    /**
     * Only a user's pick stores the unit and sets RESULT_OK, so leaving without a pick does not
     * make the forecast reload.
     */
    @Click({R.id.unit_us, R.id.unit_si, R.id.unit_ca, R.id.unit_uk, R.id.unit_auto})
    protected void onUnitClicked(View view) {
        settingsFacade.setWeatherUnit(Request.Units.values()[unitGroup.indexOfChild(view)]);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Billing callbacks do nothing on this screen.
     */
    @Override
    public void onBillingSetupFinished() {

    }

    @Override
    public void onPurchaseUpdated() {

    }
}
