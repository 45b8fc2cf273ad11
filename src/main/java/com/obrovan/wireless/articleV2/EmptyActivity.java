/*
 * Inflates the activity_empty layout, which holds a frame with id mAdsLayout, and reads no intent
 * extras.
 */
package com.obrovan.wireless.articleV2;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovan.article.R;

public class EmptyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        FrameLayout mAdsLayout = findViewById(R.id.mAdsLayout);
        initLayout();
    }

    private void initLayout() {
    }
}
