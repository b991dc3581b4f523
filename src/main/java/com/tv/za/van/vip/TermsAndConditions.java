/*
 * Shows the localized terms text in a scroll view, with a title and a back button that finishes
 * the activity. After the title's first layout, the weights of a spacer layout and the scroll view
 * are rebalanced. The spacer's share then matches the title's left offset on screen.
 */
package com.tv.za.van.vip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;

public class TermsAndConditions extends BaseActivity {
	
	TextView termsText = null;
	Button backButton = null;
	TextView termsTitle  = null;
	ImageView logoView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		logoView = findViewById(R.id.vipLogo);
		termsText = (TextView) findViewById(R.id.txtTerms);
		termsText.setText(Localizer.translate("terms.text"));
		termsText.setTypeface(AppState.getPrimaryFont());
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(Localizer.translate("login.title"));
		backButton.setTypeface(AppState.getPrimaryFont());
		termsTitle  = (TextView) findViewById(R.id.txtTermsTitle);
		termsTitle.setText(Localizer.translate("terms.breadcrumb"));
		termsTitle.setTypeface(AppState.getPrimaryFont());
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				TermsAndConditions.this.finish();
				
			}
		});
		final LinearLayout dummyLayout = (LinearLayout) findViewById(R.id.dummyLinearLayout);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		final LinearLayout breadCrumb = (LinearLayout)findViewById(R.id.homeBreadCrumb);

		termsTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on the first call so the weights are adjusted only once, even though
                // setting new layout params lays the views out again.
                view.removeOnLayoutChangeListener(this);
                LinearLayout.LayoutParams linearParam2 = (LinearLayout.LayoutParams)breadCrumb.getLayoutParams();
                // Left offset of the title text, counting its padding and the breadcrumb margin,
                // as a share of screen width times 10; e.g. 192 px on a 1920 px wide screen gives
                // 1.0.
                float breadCrumbWeight = (left + termsTitle.getPaddingLeft() + linearParam2.leftMargin) * 10f / AppState.getScreenWidth();

                LinearLayout.LayoutParams dummyParam = (LinearLayout.LayoutParams)dummyLayout.getLayoutParams();
                LinearLayout.LayoutParams scrollParam = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                // The two weights keep their combined total, so only the split between spacer and
                // scroll view changes; e.g. a total of 10 with 1.0 to the spacer leaves 9.0 for
                // the scroll view.
                float dummySum = dummyParam.weight + scrollParam.weight;
                dummyParam.weight = breadCrumbWeight;
                dummyLayout.setLayoutParams(dummyParam);
                scrollParam.weight = dummySum - breadCrumbWeight;
                scrollView.setLayoutParams(scrollParam);
            }
        });

		logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                logoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        DisplayHelpers.adjustLayoutScale(this);
	}

}
