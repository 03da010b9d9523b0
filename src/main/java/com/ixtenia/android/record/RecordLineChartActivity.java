/*
 * Shows the weight chart by loading the intent's url into a WebView with JavaScript enabled, under
 * a custom title bar. It reports resume and pause to the Umeng MobclickAgent analytics.
 */
package com.ixtenia.android.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.umeng.analytics.MobclickAgent;

public class RecordLineChartActivity extends Activity  {
    private ImageView backView;
    private TextView descView;
    private WebView wb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_record_line_chart);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled") 
    void initViews() {
        descView = (TextView) findViewById(R.id.title_desc);
        backView = (ImageView) findViewById(R.id.title_back);
        backView.setImageResource(R.drawable.left_return_btn);
        descView.setText(getString(R.string.weight_analysis));

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Only this back icon destroys the WebView before finishing; leaving the screen
            	// any other way finishes without that call.
            	wb.destroy();
                finish();
            }
        });
        wb = (WebView) findViewById(R.id.wb);
		wb.getSettings().setJavaScriptEnabled(true);
		// The url comes unchanged from RecordAnalysisActivity, which only starts this screen when
		// it is non-empty.
		wb.loadUrl(getIntent().getStringExtra("url"));
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Paired with onPause so the analytics session covers just the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPause(this);
    }
}
