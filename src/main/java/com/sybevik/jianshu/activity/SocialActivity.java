/*
 * A screen that looks up a list view and keeps the user object passed by its caller.
 */
package com.sybevik.jianshu.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.BaseActivity2;
import com.obrovan.haruki.R;

public class SocialActivity extends BaseActivity2{
	
	private UserRB user;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentLayout(R.layout.activity_social);
		readUser();
		initViews();
		
		
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView)findViewById(R.id.listview_social);
	}
	
	private void readUser(){
		// Cast from the key_data extra: a missing extra gives null, and an object of another type
		// throws ClassCastException.
		user = (UserRB)getIntent().getSerializableExtra("key_data");
	}
	
	

}
