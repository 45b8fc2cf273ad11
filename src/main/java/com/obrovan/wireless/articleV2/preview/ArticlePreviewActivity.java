/*
 * Shows a preview of a private note in a WebView, with actions that depend on the launch mode:
 * publish, edit, share and schedule, or permanent delete and restore in recycle-bin mode. The
 * presenter is started in onCreate and reports back through the ArticlePreviewView callbacks.
 * onArticleLoaded stores the preview model, shows any scheduled time and renders the HTML through
 * a template. A JavaScript bridge links the page to native code: sharing pulls the content and
 * cover images through chained callbacks, and audio play status moves between the page and an
 * audio service reached over BusinessBus under a per-article tag. The screen closes after a
 * successful publish, on any PageJumpEvent, or when the editor returns with request code 2170.
 */
package com.obrovan.wireless.articleV2.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent;
import com.sybevik.jianshu.common.rxjava.events.PageJumpEvent;
import com.sybevik.jianshu.common.rxjava.events.RefreshArticleListEvent;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.obrovan.article.R;
import com.obrovan.jshulib.schedulepost.SchedulePostPopupWindow;
import com.obrovan.wireless.articleV2.template.ArticleTemplateManager;
import com.obrovan.wireless.articleV2.widgets.CustomWebView;
import com.obrovan.wireless.tracker.EventTracker;
import com.sybevik.jianshu.ui.articleV2.preview.jsbridge.ArticlePreviewJsBridge;
import com.sybevik.jianshu.ui.articleV2.preview.jsbridge.ArticlePreviewJsContract;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.DateFormatUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ArticlePreviewActivity extends BaseJianShuActivity implements ArticlePreviewView,
												   CustomWebView.PageListener,
												   View.OnClickListener,
												   ArticlePreviewJsContract {


	/**
	 * Shown while the page renders and hidden in onPageFinished.
	 */
	private View loadingView;
	private CustomWebView  webView;
	private View           shareView;
	private View           saveView;
	private ArticlePreviewPresenter2 presenter;
	private ProgressDialog progressDialog;
	private Disposable     busSubscription;
	/**
	 * Null until onArticleLoaded runs. publishNote, the share flow and the audio handlers all read
	 * it.
	 */
	private ArticlePreviewRB articlePreview;
	/**
	 * Comes from the "articleId" extra and is 0 when the extra is absent.
	 */
	private long             articleId;
	/**
	 * 1001 is the default when no mode extra is given. Only 1002 and 1003 change the layout and
	 * the click behaviour.
	 */
	private int              pageMode;
	private View             rootView;
	private View             scheduleRootView;
	private TextView         scheduleTimeText;
	/**
	 * -1 means no schedule is set. It is a boxed Long, so the popup compares it with equals, while
	 * plain comparisons unbox it.
	 */
	private Long             scheduledTime = -1L;
	private View             changeTimeView;
	/**
	 * Package-private so that ShareContentCallback can make further JavaScript calls through it.
	 */
	ArticlePreviewJsBridge jsBridge;

	/**
	 * Reached only in recycle-bin mode. Confirming asks the presenter to delete the note for good,
	 * and cancelling does nothing.
	 */
	private void showDeleteConfirm(String noteTitle) {
		DialogUtils.showConfirmDialog(this, getString(R.string.delete_complete), getString(R.string.whether_to_delete_note, noteTitle), getString(R.string.que_ding), getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {

			@Override
			public void onPositiveClicked() {
				presenter.deleteNoteInRecycleBinComplete(articleId);
			}
		}, DialogUtils.createEmptyNegativeCallback());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_preview);
		articleId = getIntent().getLongExtra("articleId", 0);
		pageMode = getIntent().getIntExtra("KEY_INDEX", 1001);
		loadingView = findViewById(R.id.frame_loading);
		rootView = findViewById(R.id.ll_rootView);
		shareView = findViewById(R.id.action_share_picture);
		scheduleTimeText = (TextView)findViewById(R.id.tv_schedule_time);
		saveView = findViewById(R.id.action_save_picture);
		scheduleRootView = findViewById(R.id.rl_schedule_root);
		changeTimeView = findViewById(R.id.tv_change_time);

		shareView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		changeTimeView.setOnClickListener(this);
		// The publish button is wired in every mode, but recycle-bin mode hides it just below.
		findViewById(R.id.tv_action_public).setOnClickListener(this);

		// 1002: recycle bin mode, 1003: paid note setting mode
		if (pageMode == 1002){
			findViewById(R.id.tv_action_public).setVisibility(View.GONE);
			TextView tvLeftAction = (TextView) findViewById(R.id.tv_action_left);
			TextView tvRightAction = (TextView) findViewById(R.id.tv_action_right);
			tvLeftAction.setText(getString(R.string.delete_complete));
			tvLeftAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_gray_delete_forever,0,0,0);
			tvRightAction.setText(getString(R.string.restore_note));
			tvRightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_gray_recovery,0,0,0);
		}else if (pageMode == 1003){
			TextView pub = (TextView) findViewById(R.id.tv_action_public);
			pub.setText(getString(R.string.publish_note_and_update_setting));
		}
		webView = (CustomWebView) findViewById(R.id.wv_article_detail);
		webView.setOnPageFinishedListener(this);
		// The activity acts as both the view and the JS contract passed to the bridge. The bridge
		// has to exist before it is registered on the WebView.
		jsBridge = new ArticlePreviewJsBridge(this, new Handler(), this, webView);
		// Exposes the bridge under the shared bridge name so the page script can call native
		// methods.
		webView.addJavascriptInterface(jsBridge, JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
		webView.setJsBridge(jsBridge);
		// Created after the WebView and bridge are ready, because onArticleLoaded renders into
		// webView.
		presenter = new ArticlePreviewPresenter2(articleId, this);
		presenter.start();
		// Without this subscription the screen would stay open when another page posts a
		// PageJumpEvent.
		subscribeFinishEvent();
		ArticleTemplateManager.getInstance().checkTemplateUpdate();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Left empty on purpose: the presenter is built directly in onCreate rather than injected.
	 */
	@Override
	public void setPresenter(ArticlePreviewPresenter presenter) {

	}

	@Override
	public void onChangeAudioPlayStatus(int status) {
		// Assumes the article has already loaded. If the article has no audio, the page request is
		// ignored.
		final AudioModel audio = articlePreview.getAudio();
		if (audio == null) {
			return;
		}
		audio.setAudioPrivate(true);
		// Registers the audio listeners under this article's tag so that later status changes are
		// pushed back to the page.
		registerAudioListeners(jsBridge);
		Boolean result = (Boolean) BusinessBus.post(this, "audio/is_current_play_audio", audio);
		// If this article's audio is the current track, status 2 resumes playback, 3 pauses it,
		// and any other value does nothing. Otherwise an audio check runs with the file size, and
		// only a "play" answer starts the single track and opens the global player window.
		if (result) {
			if (2 == status) {
				BusinessBus.post(this, "audio/play");
			} else if (3 == status) {
				BusinessBus.post(this, "audio/pause");
			}
		} else {
			BusinessBus.postByCallback(this, "audio/check", new BusinessBusObject.AsyncCallResultListener() {
				@Override
				public void asyncCallResult(String eventName, Object... postParams) {
					switch (eventName) {
						case "play":
							BusinessBus.post(ArticlePreviewActivity.this, "audio/play_single_song", audio);
							openGlobalAudioPlayWindow();
							break;
						default:
							break;
					}
				}
			}, audio.getFilesize());
		}
	}

	@Override
	public void showProgress() {
		// Does not show a dialog on an activity that is already closing.
		if (isFinishing()) {
			return;
		}
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			// Created lazily. hideProgress nulls the field, so the next call builds a new dialog.
			progressDialog = new ProgressDialog(this, false, null);
			progressDialog.show();
		}
	}

	@Override
	public void hideProgress() {
		if (isFinishing()) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void finishWithResult() {
		// Tells the caller that started this screen for a result that the action succeeded.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3002: the edited note was published, 3003: publishing was cancelled
		if (requestCode == 2170 && resultCode == 3002) {
			EventBus.getInstance().post(new RefreshArticleListEvent());
			BusinessBus.post(this, "editor/CallPublishNoteShareActivity", data.getLongExtra("editor_below_19_extra_note_id",-1));
			finish();

		}else if (requestCode == 2170 && resultCode == 3003){
			EventBus.getInstance().post(new RefreshArticleListEvent());
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle so the WebView pauses and resumes its page processing along with
		// the screen.
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * Any PageJumpEvent closes this screen. The handle is kept so onDestroy can unsubscribe.
	 */
	private void subscribeFinishEvent() {
		busSubscription =
				EventBus.getInstance().subscribeByType(PageJumpEvent.class, new SafeConsumer<PageJumpEvent>() {
					@Override
					public void consume(PageJumpEvent o) {
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (busSubscription != null) {
			EventBus.getInstance().unsubscribe(busSubscription);
		}
		if (webView != null) {
			// The WebView is detached from its parent and its children before destroy, so a
			// destroyed view is never left in the hierarchy.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) parent.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		// Uses the same per-article tag as registration, so only this article's listeners are
		// removed.
		unregisterAudioListeners();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * The request code 2170 used here is the one onActivityResult matches, and type becomes
	 * pageMode.
	 */
	public static void start(Activity activity, long articleId, int type) {
		Intent intent = new Intent(activity, ArticlePreviewActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("KEY_INDEX", type);
		activity.startActivityForResult(intent, 2170);
	}

	@Override
	public void onLoadEmpty() {

	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int id = v.getId();
		// In recycle-bin mode the save button restores the note. Otherwise it opens the editor, on
		// a separate path for devices older than API 19.
		if (id == R.id.action_save_picture) {
			if (pageMode == 1002){
				presenter.restoreNoteFromRecycleBin(articleId);
			}else {
				EventTracker.trackEventAndLog(this,"private_note_preview_page_edit");
				if (DeviceUiUtils.isAtLeastKitKat()){
					BusinessBus.post(this, "editor/launch_for_public_private_article", 3,articleId);
				} else {
					BusinessBus.post(this, "editor/launch_for_result_below_v19", articleId, true);
				}
			}
		} else if (id == R.id.action_share_picture) {
			// In recycle-bin mode the share button asks to delete the note, using the loaded
			// title. In both modes nothing happens until the preview has loaded.
			if (pageMode == 1002){
				if (presenter.getPreview() != null) {
					showDeleteConfirm(presenter.getPreview().title);
				}
			}else {
				EventTracker.trackEventAndLog(this,"private_note_preview_page_share");
				ArticlePreviewRB preview = presenter.getPreview();
				if (preview != null)
					shareArticle(preview);
			}
		} else if (id == R.id.tv_change_time) {
			showSchedulePopup();
		} else if (id == R.id.tv_action_public) {
			// With a schedule pending, the user must confirm an immediate publish. Confirming
			// clears the local schedule and banner first, and cancelling leaves everything as it
			// was.
			if (scheduledTime != -1L) {
				DialogUtils.showConfirmDialog(this, getString(R.string.publish_article_instantly), getString(R.string.publish_article_attention), getString(R.string.que_ren), getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {
					@Override
					public void onPositiveClicked() {
						setScheduleTime(-1L);
						publishNote();
					}
				}, new DialogUtils.NegativeCallback() {
					@Override
					public void onNegativeCallback() {

					}
				});
			} else {
				publishNote();
			}
		}
		// Runs for every click, including ids that match none of the branches.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onPublishFinished(long noteId, boolean success) {
		// When success is false nothing happens and the preview stays open.
		if (success){
			// Refreshes lists, signals that the note became public, shows a toast, opens the share
			// screen for the note id, and then closes.
			EventBus.getInstance().post(new RefreshArticleListEvent());
			EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC));
			SafeToast.showShort(this, getString(R.string.send_note_success));
			BusinessBus.post(this, "editor/CallPublishNoteShareActivity", noteId);

			finish();
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * 当前正在预览的私密文章的audioTag
	 */
	private String getAudioTag() {
		// Appends the article id to TAG so each previewed article registers and unregisters its
		// audio listeners under its own key.
		return TAG + articleId;
	}

	private void publishNote() {
		// Paid-setting mode opens the paid-note settings web page for the loaded article, and does
		// nothing before the article loads.
		if (pageMode == 1003){
			if (articlePreview == null) {
				return;
			}
			BusinessBus.post(this,"mainApps/start_h5",ApiUrls.paidNoteSettingUrl(String.valueOf(articlePreview.id)));
		}else {
			EventTracker.trackEventAndLog(this, "private_note_preview_page_publish");
			// A paid notebook needs an extra confirmation, because publishing there cannot be
			// undone. When the preview or its notebook is unknown, the state update goes ahead
			// directly.
			if (articlePreview != null && articlePreview.notebook != null){
				boolean is_paid_book = articlePreview.notebook.is_paid_book;
				String notebookName = articlePreview.notebook.name;
				if (is_paid_book) {
					DialogUtils.showConfirmDialog(this,"", "确认将该文章发布到付费连载《"+notebookName+"》中？\n付费连载内的文章一旦发布不可删除，转为私密或移出文集。",
							"确认发布", "取消", new DialogUtils.PositiveCallback() {
								@Override
								public void onPositiveClicked() {
									presenter.updateNoteState(articleId);
								}
							}, DialogUtils.createEmptyNegativeCallback());
				} else {
					presenter.updateNoteState(articleId);
				}
			}else {
				presenter.updateNoteState(articleId);
			}
		}
	}

	private void submitSchedule(){
		// Sends scheduledTime, formatted as a time string, for this article. bindUntilDestroy ties
		// the request to the activity's lifetime. On success it shows the server message, if there
		// is one, and refreshes the article list.
		HttpClientManager.getApiService().setSchedulePublishTime(articleId, DateFormatUtil.formatTime(scheduledTime)).compose(HttpClientManager.wrapResponse()).compose(bindUntilDestroy())
				.subscribe(new BaseResponseObserver<ResponseBean>() {
					@Override
					public void onSuccess(ResponseBean data) {
						if (data != null){
							SafeToast.showShort(ArticlePreviewActivity.this, data.message);
						}
						EventBus.getInstance().post(new RefreshArticleListEvent());
					}
				});
	}


	private void showSchedulePopup() {
		SchedulePostPopupWindow schedulePostPopupWindow = new SchedulePostPopupWindow(this);
		// The popup opens on the current value, which is -1 when nothing is scheduled.
		schedulePostPopupWindow.setTimeStamp(scheduledTime);
		schedulePostPopupWindow.setMOnSubmitClickListener(new Function1<Long, Unit>() {
			@Override
			public Unit invoke(Long timeStamp) {
				// Submits only when the chosen time differs, so confirming an unchanged time sends
				// no request.
				if (!timeStamp.equals(scheduledTime)) {
					setScheduleTime(timeStamp);
					submitSchedule();
				}
				return null;
			}
		});
		schedulePostPopupWindow.showWindow(rootView);
	}

	private void showScheduleTime(ArticlePreviewRB articlePreviewRB) {
		if (articlePreviewRB != null){
			// Parses the server's schedule string, and the result decides whether the banner is
			// shown.
			setScheduleTime(DateFormatUtil.parseTime(articlePreviewRB.schedule_publish_at));
		}
	}

	private void shareArticle(ArticlePreviewRB preview) {
		ShareArticleModel articleModel = new ShareArticleModel();
		// The share model is built from the loaded preview and the current user's nickname.
		articleModel.setNoteId(preview.id);
		articleModel.setType("note");
		articleModel.setPic_type("note");
		articleModel.setNote_title(preview.title);
		articleModel.setPublish_at(preview.content_updated_at);
		articleModel.setNote_author(UserSessionManager.getInstance().getNickname());

		// Starts the share chain: getContentHtml goes to ShareContentCallback, then
		// getAllCoverImgs goes to CoverImageCallback, which opens the share screen.
		jsBridge.callJavascript("getContentHtml", new ShareContentCallback(this, articleModel));
	}

	@Override
	public void onArticleLoaded(String content, ArticlePreviewRB articlePreview) {
		// Stored before rendering, because the page's audio and share calls read this model.
		this.articlePreview = articlePreview;
		showScheduleTime(articlePreview);
		String baseUrl = ApiHost.WEB_BASE_URL;
		// Wraps the raw content in the private-note template. The web base URL makes relative
		// resources in the page resolve against the site host.
		String htmlContent = ArticleTemplateManager.getInstance().renderPrivateNotePreview(this, content);
		webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", null);
		JSHookAop.loadDataWithBaseURL(webView, baseUrl, htmlContent, "text/html", "utf-8", null);
	}

	/**
	 * Handles two events. PlayStatusChanged carries an int status, and AudioChanged carries the
	 * new AudioModel. All other events are ignored.
	 */
	private void registerAudioListeners(final AbsJsBridge jsBridge) {
		BusinessBus.postByCallback(this, "audio/set_audiochange_listeners", new BusinessBusObject.AsyncCallResultListener() {
			@Override
			public void asyncCallResult(String eventName, Object... postParams) {
				switch (eventName) {
					case "PlayStatusChanged":
						int status = (int) postParams[0];
						handleAudioStatus(status, jsBridge);
						break;
					case "AudioChanged":
						AudioModel audioModel = (AudioModel) postParams[0];
						handleAudioChanged(audioModel, jsBridge);
						break;
					default:
						break;
				}
			}
		}, getAudioTag());
	}

	private void unregisterAudioListeners() {
		BusinessBus.post(this, "audio/unregister_listeners", getAudioTag());
	}

	private void handleAudioStatus(int status, AbsJsBridge jsBridge) {
		// Statuses 2001 and 2002 are never forwarded to the page.
		if (status == 2002 || status == 2001) {
			return;
		}
		notifyAudioStatus(jsBridge, status);
	}

	private void handleAudioChanged(AudioModel audioModel, AbsJsBridge jsBridge) {
		// When a different track becomes current, the page is sent status 0 for this article's
		// audio.
		if (audioModel.id != articlePreview.getAudio().id) {
			notifyAudioStatus(jsBridge, 0);
		}
	}

	private void notifyAudioStatus(final AbsJsBridge jsBridge, final int status) {
		if (jsBridge == null || ActivityUtils.isActivityFinished(this)) {
			return;
		}
		// Status 0 is always sent. Any other status goes to the page only while this article's
		// audio is the current track. The page receives a map such as {"status": 3}.
		if (status == 0 || (Boolean) BusinessBus.post(this, "audio/is_current_play_audio", articlePreview.getAudio())) {
			HashMap<String, Integer> data = new HashMap<>();
			data.put("status", status);
			jsBridge.callJavascript("changeAudioPlayStatus", data, null);
		}
	}

	private void setScheduleTime(long scheduleTime) {
		this.scheduledTime = scheduleTime;
		// The banner is visible only for a real time, but its text is reformatted on every call,
		// including for -1.
		scheduleRootView.setVisibility(scheduleTime != -1L ? View.VISIBLE : View.GONE);
		scheduleTimeText.setText("文章已设定" + SchedulePostPopupWindow.Companion.getRegularPostFormater(1002).format(scheduledTime) + "发布");
	}
}
