package com.sybevik.jianshu.novel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.novel.fragment.NovelMainFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.pay.PayResultListener;

/**
 * The novel (serial book) screen: holds a NovelMainFragment for the notebook passed in, and hands
 * it the results of the chapter, edit and pay screens it opened.
 */
public class NovelMainActivity extends BaseJianShuActivity {

    private static final String KEY_NOTEBOOK_NORMAL = "KEY_NOTEBOOK_NORMAL";
    private static final String KEY_FROM = "KEY_FROM";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_HAS_MALE_POP_TIP_DIALOG = "KEY_HAS_MALE_POP_TIP_DIALOG";

    private NovelMainFragment fragment;

    public static void launch(Context context, Notebook notebook, String from) {
        context.startActivity(intent(context, notebook, from));
    }

    public static void startNovel(Activity activity, Notebook notebook, String from) {
        launch(activity, notebook, from);
    }

    public static void startNovelForResult(Activity activity, Notebook notebook, String from, int requestCode) {
        activity.startActivityForResult(intent(activity, notebook, from), requestCode);
    }

    public static void startNovelWithSource(Activity activity, Notebook notebook, String from, int requestCode,
                                            String title, boolean hasMalePopTipDialog) {
        Intent intent = intent(activity, notebook, from);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_HAS_MALE_POP_TIP_DIALOG, hasMalePopTipDialog);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent intent(Context context, Notebook notebook, String from) {
        Intent intent = new Intent(context, NovelMainActivity.class);
        intent.putExtra(KEY_NOTEBOOK_NORMAL, notebook);
        intent.putExtra(KEY_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        Notebook notebook = (Notebook) getIntent().getSerializableExtra(KEY_NOTEBOOK_NORMAL);
        if (notebook == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            Fragment old = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (old != null) {
                getSupportFragmentManager().beginTransaction().remove(old).commit();
            }
        }
        fragment = new NovelMainFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_NOTEBOOK_NORMAL, notebook);
        fragment.setArguments(args);
        addFragment(com.sybevik.jianshu.R.id.container, fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment == null) {
            return;
        }
        switch (requestCode) {
            case 1003:
                if (resultCode == RESULT_OK && data != null) {
                    NovelOrNoteBookSubscribeRB subscribeBacked = (NovelOrNoteBookSubscribeRB) data.getSerializableExtra("KEY_NOVEL_X5DETAIL_BUNDLE");
                    fragment.checkSubscribeChanged(subscribeBacked);
                    break;
                }
                fragment.refreshCatalog();
                fragment.refreshData(true, false, false);
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    fragment.refreshData(true, true, false);
                }
                break;
            default:
                break;
        }
        fragment.getPayHelper().handleActivityResult(requestCode, resultCode, data, new PayResultListener(this) {
            @Override
            public void onPaySuccess(String payType, BuyRespModel model) {
                super.onPaySuccess(payType, model);
                fragment.refreshData(true, true, false);
            }
        });
    }
}
