/*
 * Reuses the consultation form for a chosen expert by renaming the incoming intent extra before
 * the form reads it.
 */
package com.ixtenia.android.expert;

import android.os.Bundle;

import com.ixtenia.android.experts.AngelConsultActivity;

/**
 * 向专家咨询（ExpertIntroduceActivity 的"我要向他咨询"）：同一张咨询表单，
 * 专家 id 由 experts_id 传入，表单读取的是 id
 */
public class ExpertAdvisoryActivity extends AngelConsultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because the parent reads the id during its own
		// onCreate; a missing experts_id becomes id 0.
		getIntent().putExtra("id", getIntent().getIntExtra("experts_id", 0));
		super.onCreate(savedInstanceState);
	}
}
