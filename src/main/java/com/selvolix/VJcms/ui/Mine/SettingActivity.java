/*
 * Shows a settings screen with two tappable rows. Feedback opens the Feedback activity. Logout
 * writes LoginStatus "false" to the private userInfo preferences, clears App's login flag, posts
 * "1" on the default EventBus and finishes the screen, in that order. The stored flag and the
 * in-memory flag are both set before the event goes out, so subscribers reacting to it already see
 * the logged-out state.
 */
package com.selvolix.VJcms.ui.Mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.mycmsproject.R;
import com.selsatix.VJcms.UpLoad.App;

import de.greenrobot.event.EventBus;

public class SettingActivity extends Activity implements View.OnClickListener {
    private LinearLayout layout_feedback, layout_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        layout_feedback = (LinearLayout) findViewById(R.id.layout_feedback);
        layout_logout = (LinearLayout) findViewById(R.id.layout_logout);
        layout_feedback.setOnClickListener(this);
        layout_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_feedback:
            startActivity(new Intent(this, Feedback.class));
            break;
        case R.id.layout_logout:
            SharedPreferences.Editor editor = getSharedPreferences("userInfo",
                    Activity.MODE_PRIVATE).edit();
            editor.putString("LoginStatus", "false");
            // commit writes synchronously, so the preference already reads "false" when the event
            // is posted.
            editor.commit();
            ((App) getApplication()).setLogin(false);
            EventBus.getDefault().post("1");
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Has the public View-parameter signature that a layout onClick attribute needs; it only
     * closes the screen.
     */
    public void back(View v) {
        finish();
    }
}
