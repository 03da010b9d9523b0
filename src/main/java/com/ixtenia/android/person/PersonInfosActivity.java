/*
 * Lets the user view and edit personal details through one of two frames, picked from the stored
 * mother status: "2" shows alreadyFrame and any other value shows pregnantFrame. The mother_status
 * field records which frame is active. Submit clicks and activity results are sent only to that
 * frame. When the active frame reports a status change through onChange, the other frame is
 * swapped in and the entered name is carried across. Leaving the screen either reopens
 * MainContentActivity with a refresh flag or just finishes, depending on the INTENT_TYPE extra.
 */
package com.ixtenia.android.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.http.HttpInteractive;
import com.umeng.analytics.MobclickAgent;

public class PersonInfosActivity extends BaseActivity implements View.OnClickListener {

    ImageView backView;
    TextView descView;
    HttpInteractive httpInteractive;
    private String mother_status;
    String userName = null;
    int intentType;
    //已分娩
    private AlreadyFrame alreadyFrame;
    //备孕和怀孕
    private PregnantFrame pregnantFrame;

    /**
     * Status 1 switches only when alreadyFrame is showing ("2"), and status 2 only when
     * pregnantFrame is showing ("1"), so a repeated report of the current status does nothing.
     */
    OnStatusChange onChange = new OnStatusChange() {
        @Override
        public void OnStatusChangeListen(int status) {
            if (status == 1 && "2".equals(mother_status)) {
                setContentView(pregnantFrame.getView());
                pregnantFrame.setHttpClient(httpInteractive);
                // The name is read from the frame being left, and set on the new frame after
                // loadUserInfo and clearData, so it survives the clear.
                userName = alreadyFrame.getName();
                pregnantFrame.loadUserInfo();
                pregnantFrame.clearData();
                pregnantFrame.setName(userName);
                pregnantFrame.setOnStatusChange(onChange);
                // mother_status changes before the date selection opens, so any result or submit
                // that follows reaches the new frame.
                mother_status = "1";
                pregnantFrame.duedateSelect();
            }
            if (status == 2 && "1".equals(mother_status)) {
                setContentView(alreadyFrame.getView());
                alreadyFrame.setHttpClient(httpInteractive);
                userName = pregnantFrame.getName();
                alreadyFrame.loadUserInfo();
                alreadyFrame.clearData();
                alreadyFrame.setName(userName);
                alreadyFrame.setOnStatusChange(onChange);
                mother_status = "2";
                alreadyFrame.birthdaySelect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title has to be requested before setContentView; setFeatureInt and the title
        // view lookups below only work after the content view is in place.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        httpInteractive = HttpInteractive.getInstance(this);

        intentType = getIntent().getIntExtra("INTENT_TYPE", 0);

        alreadyFrame = new AlreadyFrame(this,intentType);
        pregnantFrame = new PregnantFrame(this,intentType);

        // A stored value other than 2, for example 0, shows pregnantFrame but keeps its own
        // string, so no "1" or "2" check in this class matches it.
        mother_status = uUtils.getMother_status()+"";
        if ("2".equals(mother_status)) {
            setContentView(alreadyFrame.getView());
            alreadyFrame.setHttpClient(httpInteractive);
            alreadyFrame.loadUserInfo();
            alreadyFrame.setOnStatusChange(onChange);
        } else {
            setContentView(pregnantFrame.getView());
            pregnantFrame.setHttpClient(httpInteractive);
            pregnantFrame.loadUserInfo();
            pregnantFrame.setOnStatusChange(onChange);
        }

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        backView = (ImageView) findViewById(R.id.title_back);
        descView = (TextView) findViewById(R.id.title_desc);

        backView.setImageResource(R.drawable.title_back_red);

        descView.setText(getResources().getString(R.string.person_my_info));
        backView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            //判断是否返回个人中心
            if(intentType == 1){
                // With INTENT_TYPE 1, PersonFragment.NEED_REFRESH is raised before reopening
                // MainContentActivity; other values just close this screen.
                PersonFragment.NEED_REFRESH = true;
                Intent intent = new Intent(PersonInfosActivity.this, MainContentActivity.class);
                startActivity(intent);
                finish();
            }else{
                finish();
            }

        }

        // Submit goes only to the frame that mother_status marks as active, and neither frame is
        // called for any other value.
        if (v.getId() == R.id.title_opera || v.getId() == R.id.right_opt) {
            if ("1".equals(mother_status)) {
                pregnantFrame.comitInfos();
            }
            if ("2".equals(mother_status)){
                alreadyFrame.comitInfos();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so the frames only ever see RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        if ("1".equals(mother_status)) {
            pregnantFrame.onActivityResult(requestCode, resultCode, data);
        }

        if ("2".equals(mother_status)) {
            alreadyFrame.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onBackPressed() {
        //判断是否返回个人中心
        if(intentType == 1){
            // Follows the same INTENT_TYPE rule as the title back button, so the hardware back key
            // and the title arrow behave alike.
            PersonFragment.NEED_REFRESH = true;
            Intent intent = new Intent(PersonInfosActivity.this, MainContentActivity.class);
            startActivity(intent);
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Both frame references are dropped before the superclass teardown, so nothing here keeps
        // them alive after destruction.
        pregnantFrame = null;
        alreadyFrame = null;
        super.onDestroy();
    }
}
