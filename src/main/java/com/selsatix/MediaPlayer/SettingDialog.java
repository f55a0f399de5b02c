/*
 * A settings dialog with four tabs and a brightness slider. findView binds the views, switches
 * automatic screen brightness off and sets the slider from the current system brightness, then
 * attaches the tab and slider listeners. Picking a tab shows its matching layout and hides the
 * other three. Moving the slider sends its value as text, with type 0, to the listener.
 */
package com.selsatix.MediaPlayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.example.mycmsproject.R;

public class SettingDialog extends Dialog {
    private Context mContext;
    private RadioGroup tab_group;
    private RadioButton subtitle_rb, frame_rb, color_rb, definition_rb;
    private SeekBar light_Seekbar;
    private View subtitleLayout, frame_layout, colorLayout, definitionLayout;
    private int subtitle_id, frame_id;
    int width, heigh;
    private ICustomDialogEventListener mListener;
    private static final String TAG = "haha";


    public SettingDialog(Context context) {
        super(context);
        mContext = context;
    }

    public SettingDialog(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dialog);
        findView();
    }

    private void findView() {
        tab_group = (RadioGroup) findViewById(R.id.tab_group);
        subtitle_rb = (RadioButton) findViewById(R.id.subtitle_rb);
        frame_rb = (RadioButton) findViewById(R.id.frame_rb);
        color_rb = (RadioButton) findViewById(R.id.color_rb);
        definition_rb = (RadioButton) findViewById(R.id.definition_rb);
        light_Seekbar = (SeekBar) findViewById(R.id.light_Seekbar);
        // 255 is the top of the system brightness value, so slider progress maps one to one onto
        // it.
        light_Seekbar.setMax(255);
        // Runs before the listeners are attached at the end of findView, so the initial
        // setProgress does not reach mListener.
        screenBrightness_check();
        subtitleLayout = findViewById(R.id.subtitleLayout);
        frame_layout = findViewById(R.id.frame_layout);
        colorLayout = findViewById(R.id.colorLayout);
        definitionLayout = findViewById(R.id.definitionLayout);

        tab_group.setOnCheckedChangeListener(listen);
        light_Seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    private void screenBrightness_check() {
        //如果是自动调整亮度则关闭
        try {
            // Only automatic mode is changed to manual; if the mode setting is missing, the
            // exception is printed and the brightness read below still runs.
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        //获取屏幕亮度值并改变SeekBar的位置
        int intScreenBrightness = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        // The read falls back to 255 when the setting is absent, which places the slider at its
        // maximum.
        light_Seekbar.setProgress(intScreenBrightness);
    }

    /**
     * Uses getCheckedRadioButtonId instead of checkedId. Each case makes exactly one of the four
     * layouts visible, and an unknown id leaves visibility unchanged.
     */
    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int id = group.getCheckedRadioButtonId();
            switch (id) {
                case R.id.subtitle_rb:
                    subtitleLayout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                    colorLayout.setVisibility(View.GONE);
                    definitionLayout.setVisibility(View.GONE);
                    break;

                case R.id.frame_rb:
                    frame_layout.setVisibility(View.VISIBLE);
                    subtitleLayout.setVisibility(View.GONE);
                    colorLayout.setVisibility(View.GONE);
                    definitionLayout.setVisibility(View.GONE);
                    break;

                case R.id.color_rb:
                    colorLayout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                    subtitleLayout.setVisibility(View.GONE);
                    definitionLayout.setVisibility(View.GONE);
                    break;
                case R.id.definition_rb:
                    definitionLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    frame_layout.setVisibility(View.GONE);
                    subtitleLayout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reports every progress change, whether it comes from a touch or from setProgress, because
     * fromUser is not checked.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (mListener != null) {
                // Progress is sent as a decimal string, so 128 becomes "128", with type 0. Nothing
                // in this class applies the value to the window or to the system setting.
                mListener.getText(seekBar.getProgress()+"",0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }

    //定义 回调接口
    public interface ICustomDialogEventListener{
        /**
         * The int type lets a receiver tell events apart; this dialog only ever sends 0, for
         * brightness.
         */
        public void getText(String text,int type);
    }
}
