/*
 * Lets the signed-in user change their nickname. onCreate fills the field with the session
 * nickname and brings up the keyboard after a short delay. The save button runs submitNickName,
 * which checks the text and, if it differs from the original, posts it to the profile API.
 * NickNameSaveCallback turns the network result into a message on callbackHandler. On the main
 * thread, that handler dismisses the progress dialog and then either stores the new name in the
 * session and closes the screen, or shows the error. The submitting flag, set when the request
 * starts and cleared when its result arrives, makes the save button ignore taps in between.
 */
package com.youku.paike.main.space;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpPostTask;
import com.youku.framework.HttpRequestListener;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.InputUtils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitySpaceEditNickName extends BaseActivity {
   /**
    * Session nickname when the screen opened; submitNickName skips the request when the text still
    * equals it.
    */
   String originalNickName = "";
   /**
    * The text last read from the field by submitNickName; the success path stores this value in
    * the session.
    */
   String nickName = "";
   String pendingNickName = "";
   private final int minLength = 4;
   private final int maxLength = 5;
   /**
    * Runs the delayed keyboard and close tasks on the main thread.
    */
   Handler handler = new MainHandler(this);
   /**
    * Receives the save result from NickNameSaveCallback and handles it on the main looper,
    * whatever thread sends it.
    */
   public Handler callbackHandler = new CallbackHandler(this);
   TextView titleView;
   TextView confirmView;
   EditText nickNameEdit;
   ProgressDialog progressDialog;
   /**
    * True from the request's onStart until CallbackHandler handles its result; SaveClickListener
    * ignores taps while it is set.
    */
   boolean submitting;


   /**
    * Each failed check shows a toast and stops; only a valid, changed nickname is sent.
    */
   static void submitNickName(ActivitySpaceEditNickName activity) {
      activity.nickName = activity.nickNameEdit.getText().toString();
      if(activity.nickName.equals("")) {
         Youku.showToast(activity.getString(R.string.space_nickname_empty));
      } else if(!InputUtils.isValidNickName(activity.nickName)) {
         Youku.showToast(activity.getString(R.string.space_nickname_invalid));
      } else {
         // CJK characters count twice toward the length limits
         Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(activity.nickName);
         int cjkCount = 0;
         while(matcher.find()) {
            ++cjkCount;
         }

         int length = activity.nickName.length();
         // Weighted length: characters in the range count 2, others count 1. Example: two Latin
         // letters plus two such characters give 2 + 2*2 = 6, which passes both limits. Sixteen
         // such characters give 32 and are too long.
         if(cjkCount * 2 + (length - cjkCount) > 30) {
            Youku.showToast(activity.getString(R.string.space_nickname_too_long));
         } else if(length - cjkCount + cjkCount * 2 < 4) {
            Youku.showToast(activity.getString(R.string.space_nickname_too_short));
         } else if(!activity.nickName.equals(activity.originalNickName)) {
            // The body is a single form field. URLEncoder escapes spaces and non-ASCII text so the
            // server reads the nickname as one value.
            String params = "&nickname=" + URLEncoder.encode(activity.nickName);
            String uid = UserSession.getUid();
            String url = ApiConfig.apiDomain + "v1/users/" + uid + "/profile/nickname";
            String body = "" + params;
            NickNameSaveCallback callback = new NickNameSaveCallback(activity);
            new HttpPostTask(url, body, callback).send();
            // Shown once the request is sent; CallbackHandler dismisses it whatever the outcome.
            activity.progressDialog.show();
         } else {
            // An unchanged name needs no request: the keyboard is hidden and the screen closes 100
            // ms later.
            InputUtils.hideSoftInput(activity);
            activity.handler.postDelayed(new CloseTask(activity), 100L);
         }
      }
   }

   static boolean clearSubmitting(ActivitySpaceEditNickName activity) {
      activity.submitting = false;
      // Always returns false; the value is not used.
      return false;
   }

   static void saveNickNameToSession(ActivitySpaceEditNickName activity) {
      UserSession.setNickName(activity.nickName);
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   public void initView() {}

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.setContentView(R.layout.space_activity_edit_nickname);
      this.titleView = (TextView)super.findViewById(R.id.space_title_text);
      this.titleView.setText(R.string.space_nickname_title);
      this.confirmView = (TextView)super.findViewById(R.id.space_title_right_text);
      this.confirmView.setText(R.string.space_save);
      this.confirmView.setVisibility(View.VISIBLE);
      this.confirmView.setOnClickListener(new SaveClickListener(this));
      this.nickNameEdit = (EditText)super.findViewById(R.id.space_nickname_edit);
      ShowKeyboardTask showKeyboardTask = new ShowKeyboardTask(this);
      // ShowKeyboardTask runs 200 ms later and focuses the field.
      this.handler.postDelayed(showKeyboardTask, 200L);
      this.progressDialog = DialogUtils.createProgressDialog(this);
      this.progressDialog.setMessage(super.getString(R.string.space_submitting));
      this.progressDialog.setCancelable(true);
      if(!TextUtils.isEmpty(UserSession.getNickName())) {
         this.nickNameEdit.setText(UserSession.getNickName());
         // Puts the cursor at the end of the prefilled text.
         Selection.setSelection(this.nickNameEdit.getText(), this.nickNameEdit.length());
      }

      // When the session has no nickname, any valid text counts as a change in submitNickName.
      this.originalNickName = UserSession.getNickName();
   }

   /** 主线程上的 Handler，延时弹出键盘、延时关闭界面都投到这里 */
   static class MainHandler extends Handler {
      final ActivitySpaceEditNickName activity;

      MainHandler(ActivitySpaceEditNickName activity) {
         super(Looper.getMainLooper());
         this.activity = activity;
      }
   }

   /**
    * 保存昵称的结果：MSG_SAVED 时把新昵称存进登录会话，提示后收起键盘关闭界面；
    * MSG_FAILED 时提示失败（obj 是服务器给的说明，没有时用默认的），可以再次提交。
    */
   static class CallbackHandler extends Handler {
      static final int MSG_SAVED = 1;
      static final int MSG_FAILED = 2;
      final ActivitySpaceEditNickName activity;

      CallbackHandler(ActivitySpaceEditNickName activity) {
         super(Looper.getMainLooper());
         this.activity = activity;
      }

      @Override
      public void handleMessage(Message msg) {
         // Any result first closes the progress dialog, if it is still shown.
         if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
         }
         switch(msg.what) {
         case MSG_SAVED:
            // Both outcomes clear submitting, so the save button responds again.
            clearSubmitting(activity);
            saveNickNameToSession(activity);
            Youku.showToast(activity.getString(R.string.space_nickname_saved));
            InputUtils.hideSoftInput(activity);
            // The screen closes 100 ms after the keyboard-hide request.
            activity.handler.postDelayed(new CloseTask(activity), 100L);
            break;
         case MSG_FAILED:
            clearSubmitting(activity);
            // Uses the server's desc when it is a non-empty String, otherwise the default failure
            // text.
            String text = msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj) ? (String)msg.obj
                  : activity.getString(R.string.space_nickname_failed);
            Youku.showToast(text);
            break;
         default:
            break;
         }
      }
   }

   /** 提交昵称的请求回调：发出时标记正在提交，结果交给 callbackHandler */
   static class NickNameSaveCallback extends HttpRequestListener {
      final ActivitySpaceEditNickName activity;

      NickNameSaveCallback(ActivitySpaceEditNickName activity) {
         this.activity = activity;
      }

      @Override
      public void onStart() {
         // Marks the request as in flight, so SaveClickListener drops further taps.
         activity.submitting = true;
      }

      @Override
      public void onSuccess(HttpRequestTask task) {
         activity.callbackHandler.sendEmptyMessage(CallbackHandler.MSG_SAVED);
      }

      @Override
      public void onFailed(HttpRequestTask task, Exception exception) {
         // optString with a null fallback yields null when the response has no desc;
         // CallbackHandler then shows its default text.
         String desc = task.getJson() == null ? null : task.getJson().optString("desc", null);
         activity.callbackHandler.obtainMessage(CallbackHandler.MSG_FAILED, desc).sendToTarget();
      }
   }

   /** 关闭界面 */
   static class CloseTask implements Runnable {
      final ActivitySpaceEditNickName activity;

      CloseTask(ActivitySpaceEditNickName activity) {
         this.activity = activity;
      }

      @Override
      public void run() {
         activity.finish();
      }
   }

   /** 标题栏的保存：正在提交时不再提交 */
   static class SaveClickListener implements View.OnClickListener {
      final ActivitySpaceEditNickName activity;

      SaveClickListener(ActivitySpaceEditNickName activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View v) {
         if(!activity.submitting) {
            submitNickName(activity);
         }
      }
   }

   /** 让昵称输入框获得焦点并弹出键盘 */
   static class ShowKeyboardTask implements Runnable {
      final ActivitySpaceEditNickName activity;

      ShowKeyboardTask(ActivitySpaceEditNickName activity) {
         this.activity = activity;
      }

      @Override
      public void run() {
         // Runs 200 ms after onCreate, so the screen may already be closing; in that case the
         // field and keyboard are left alone.
         if(activity.isFinishing()) {
            return;
         }
         activity.nickNameEdit.requestFocus();
         InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         if(imm != null) {
            imm.showSoftInput(activity.nickNameEdit, InputMethodManager.SHOW_IMPLICIT);
         }
      }
   }
}
