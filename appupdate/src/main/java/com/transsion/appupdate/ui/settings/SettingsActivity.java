/*
 * Shows the auto-update switch on a screen with a title and a back button. The switch starts from
 * the stored AUTO_UPDATE preference and writes each change straight back through SpUtil, so
 * leaving the screen needs no save step.
 */
package com.transsion.appupdate.ui.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.utils.Constants;
import com.transsion.commonlib.util.SpUtil;

@Deprecated
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightNavBar();
        setContentView(R.layout.activity_settings);
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText(R.string.settings);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        Switch sw = findViewById(R.id.sw_setting_auto);
                // Defaults to on until the user turns it off.
                sw.setChecked(SpUtil.getSP().getBoolean(Constants.AUTO_UPDATE, true));
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> SpUtil.getSP().putBoolean(Constants.AUTO_UPDATE, isChecked));
    }

    /**
     * The light navigation bar flag exists only from API 26, so older versions keep the default
     * bar. The flag is OR-ed in so that visibility flags already set stay in place.
     */
    private void setLightNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
