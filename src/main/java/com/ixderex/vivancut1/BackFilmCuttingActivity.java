package com.ixderex.vivancut1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Back-film cut (type 2, "-B" models of phones). The statics, gates and cut flow are those of the
 * front-film screen; the outline editor returns here (IS_BACK_MAIN_POSITION 1), and one control
 * opens the picture-on-back-film screen for the same model.
 */
public class BackFilmCuttingActivity extends OtherFilmCuttingActivity {

	public BackFilmCuttingActivity() {
		editPosition = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View bt_back_pic = findViewById(R.id.bt_back_pic);
		bt_back_pic.setVisibility(View.VISIBLE);
		bt_back_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BackFilmCuttingActivity.this, CustomPicPrintServerActivity.class));
			}
		});
	}
}
