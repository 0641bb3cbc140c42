/*
 * Shows four toggle switches for message categories and keeps their states in preferences through
 * PreferenceUtilsFactory. onCreate binds the views and listeners, then setData either loads the
 * saved states into the toggles or, on the first visit, copies the layout's default states into
 * the shared ToggleStatus. Each toggle change is recorded in that ToggleStatus by
 * onCheckedChanged, and onStop writes all four values back, so preferences only change when the
 * screen stops.
 */
package fm.taolue.letu.my;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.PreferenceUtilsFactory;

/**
 * @describe 消息设置
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView        img_Back;
    private ToggleButton     tButton_Program;
    private ToggleButton     tButton_Article;
    private ToggleButton     tButton_Activity;
    private ToggleButton     tButton_Illegal;
    /**
     * Preference keys: HAS_SET_PUSH marks that the category flags have been saved at least once,
     * and each of the other keys holds one flag.
     */
    public static final String HAS_SET_PUSH = "has_set_push";
    public static final String S_PROGRAM = "s_program";
    public static final String S_ARTICAL = "s_article";
    public static final String S_ACTIVITIES = "s_activities";
    public static final String S_ILLEGAL = "s_illegal";
    /**
     * Working copy of the four switch states, filled by setData and onCheckedChanged and read by
     * onStop; onStop writes its four flags to preferences.
     */
    private ToggleStatus status = new ToggleStatus();
    /**
     * Read once in setData and checked again in onStop; false means no flags were stored yet, so
     * reading them would only yield defaults.
     */
    private boolean hasSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        initView();
        setData();
    }
    
    private void initView() {
        img_Back = (ImageView) findViewById(R.id.img_Back_mSetting);
        img_Back.setOnClickListener(this);
        
        tButton_Program = (ToggleButton) findViewById(R.id.tButton_Program);
        tButton_Article = (ToggleButton) findViewById(R.id.tButton_Article);
        tButton_Activity = (ToggleButton) findViewById(R.id.tButton_Activity);
        tButton_Illegal = (ToggleButton) findViewById(R.id.tButton_Illegal);
        
        tButton_Program.setOnCheckedChangeListener(this);
        tButton_Article.setOnCheckedChangeListener(this);
        tButton_Activity.setOnCheckedChangeListener(this);
        tButton_Illegal.setOnCheckedChangeListener(this);
    }

    private void setData() {
        hasSet = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean(HAS_SET_PUSH);
        // With nothing saved yet, the stored flags are ignored and the toggles keep their layout
        // states, which are captured so onStop saves them as the first values.
        if(!hasSet){
            getStatus();
        }else{
            status.program = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean(S_PROGRAM);
            status.article = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean(S_ARTICAL);
            status.activities = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean(S_ACTIVITIES);
            status.illegal = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean(S_ILLEGAL);

            // setChecked fires the listeners attached in initView only when a state actually
            // changes, and status already holds the loaded values either way.
            setToggButonStatus(status);
        }
    }
    
    private void setToggButonStatus(ToggleStatus data) {
        tButton_Program.setChecked(data.program);
        tButton_Article.setChecked(data.article);
        tButton_Activity.setChecked(data.activities);
        tButton_Illegal.setChecked(data.illegal);
    }
    
    /**
     * Captures the toggles' current checked states into status without touching preferences.
     */
    private void getStatus() {
        status.program = tButton_Program.isChecked();
        status.article = tButton_Article.isChecked();
        status.activities = tButton_Activity.isChecked();
        status.illegal = tButton_Illegal.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_Back_mSetting:
            finishActivity();
            break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle is identified by view id; any other id is ignored.
        switch (buttonView.getId()) {
        case R.id.tButton_Program:
            status.setProgram(isChecked);
            break;

        case R.id.tButton_Article:
            status.setArticle(isChecked);
            break;
        case R.id.tButton_Activity:
            status.setActivities(isChecked);
            break;
        case R.id.tButton_Illegal:
            status.setIllegal(isChecked);
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The marker is written only when it was absent at creation, while the four flags are
        // saved on every stop, including when the screen is merely hidden.
        if(!hasSet){
            PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean(HAS_SET_PUSH, true);
        }
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean(S_PROGRAM, status.program);
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean(S_ARTICAL, status.article);
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean(S_ACTIVITIES, status.activities);
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean(S_ILLEGAL, status.illegal);
    }
}
