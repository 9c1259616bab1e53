/*
 * Stand-in for com.google.zxing.activity.CaptureActivity, the camera QR scanner of an Android zxing
 * module (not served on Maven Central; a camera is a device this machine lacks). Instead of scanning,
 * the user types the code's text: OK returns RESULT_OK with the String extra "result" = the text,
 * Cancel (or Back) returns RESULT_CANCELED with no data.
 */
package com.google.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.vivancut1.R;

/**
 * Asks for the text a scan would have read.
 */
public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_standin);
        final EditText text = findViewById(R.id.et_capture_text);
        findViewById(R.id.bt_capture_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", text.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.bt_capture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
