package com.youku.paike.main.space;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpPostTask;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.InputUtils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitySpaceEditNickName extends BaseActivity {
   String originalNickName = "";
   String nickName = "";
   String pendingNickName = "";
   private final int minLength = 4;
   private final int maxLength = 5;
   Handler handler = new MainHandler(this);
   public Handler callbackHandler = new CallbackHandler(this);
   TextView titleView;
   TextView confirmView;
   EditText nickNameEdit;
   ProgressDialog progressDialog;
   boolean submitting;


   static void submitNickName(ActivitySpaceEditNickName activity) {
      activity.nickName = activity.nickNameEdit.getText().toString();
      // Empty input gets its own message before the format check runs.
      if(activity.nickName.equals("")) {
         Youku.showToast(activity.getString(2131493196));
      } else if(!InputUtils.isValidNickName(activity.nickName)) {
         Youku.showToast(activity.getString(2131493197));
      } else {
         // CJK characters count twice toward the length limits
         Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(activity.nickName);
         int cjkCount = 0;
         while(matcher.find()) {
            ++cjkCount;
         }

         int length = activity.nickName.length();
         // Weighted length counts each CJK character as 2. For example, "ab" plus 2 CJK characters
         // gives 2 + 4 = 6. Accepted range is 4 to 30. The minLength and maxLength fields are not
         // read here.
         if(cjkCount * 2 + (length - cjkCount) > 30) {
            Youku.showToast(activity.getString(2131493199));
         } else if(length - cjkCount + cjkCount * 2 < 4) {
            Youku.showToast(activity.getString(2131493198));
         } else if(!activity.nickName.equals(activity.originalNickName)) {
            String params = "&nickname=" + URLEncoder.encode(activity.nickName);
            String uid = UserSession.getUid();
            String url = ApiConfig.apiDomain + "v1/users/" + uid + "/profile/nickname";
            String body = "" + params;
            NickNameSaveCallback callback = new NickNameSaveCallback(activity);
            new HttpPostTask(url, body, callback).send();
            // The dialog is cancelable, so the user can dismiss it before the callback arrives.
            activity.progressDialog.show();
         } else {
            // An unchanged name sends no request; the screen closes 100 ms after hiding the
            // keyboard.
            InputUtils.hideSoftInput(activity);
            activity.handler.postDelayed(new CloseTask(activity), 100L);
         }
      }
   }

   /**
    * Always returns false after clearing the flag.
    */
   static boolean clearSubmitting(ActivitySpaceEditNickName activity) {
      activity.submitting = false;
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
      super.setContentView(2130903184);
      this.titleView = (TextView)super.findViewById(2131297108);
      this.titleView.setText(2131493237);
      this.confirmView = (TextView)super.findViewById(2131297110);
      this.confirmView.setText(2131493323);
      this.confirmView.setVisibility(0);
      this.confirmView.setOnClickListener(new SaveClickListener(this));
      this.nickNameEdit = (EditText)super.findViewById(2131297135);
      ShowKeyboardTask showKeyboardTask = new ShowKeyboardTask(this);
      // The keyboard is shown 200 ms after creation instead of immediately.
      this.handler.postDelayed(showKeyboardTask, 200L);
      this.progressDialog = DialogUtils.createProgressDialog(this);
      this.progressDialog.setMessage(super.getString(2131493016));
      this.progressDialog.setCancelable(true);
      if(!TextUtils.isEmpty(UserSession.getNickName())) {
         this.nickNameEdit.setText(UserSession.getNickName());
         // Puts the caret after the prefilled nickname.
         Selection.setSelection(this.nickNameEdit.getText(), this.nickNameEdit.length());
      }

      this.originalNickName = UserSession.getNickName();
   }
}
