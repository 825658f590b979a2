/*
 * Lets the user pick one of two upload modes, stored in Preferences under KEY_UPLOAD_MODE. The
 * mode is read once when the activity is constructed, initView builds the screen and marks the
 * matching row, and UploadModeClickListener saves a tapped row's mode and moves the mark. onResume
 * and onPause report to Analytics with the current user id.
 */
package com.youku.paike.setting;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.settings.Preferences;
import com.youku.paike.users.UserSession;

public class Activity_More_Upload extends BaseActivity {

    View firstUploadOption, secondUploadOption;

    ImageView firstUploadCheck, secondUploadCheck;

    /**
     * Read at construction, before initView runs; 0 selects the first row and any other value the
     * second.
     */
    private int uploadMode = Preferences.getUploadMode();

    @Override
    public void initView() {
        // The no-title feature must be requested before setContentView, otherwise the window
        // refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_upload);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.settings_uploading);

        View topSeparator = findViewById(R.id.title_corner_l);
        topSeparator.setVisibility(View.GONE);

        View actionButton = findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);

        firstUploadOption = findViewById(R.id.first_upload_option);
        secondUploadOption = findViewById(R.id.second_upload_option);

        firstUploadCheck = (ImageView) findViewById(R.id.first_upload_check);
        secondUploadCheck = (ImageView) findViewById(R.id.second_upload_check);

        // Example: a stored mode of 1, or any other non-zero value, marks only the second row.
        if (uploadMode == 0) {
            firstUploadCheck.setSelected(true);
        } else {
            secondUploadCheck.setSelected(true);
        }

        UploadModeClickListener uploadModeListener = new UploadModeClickListener(this);
        firstUploadOption.setOnClickListener(uploadModeListener);
        secondUploadOption.setOnClickListener(uploadModeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record for this screen with the user's id.
        Analytics.onPageEnd(this, UserSession.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the settings-ul event each time the screen comes to the front.
        Analytics.onEvent(this, "settings-ul", UserSession.getUserId());
    }

    /** Stores the upload mode of the tapped row (0 Wi-Fi only, 1 any network) and moves the check. */
    static class UploadModeClickListener implements View.OnClickListener {
        private final Activity_More_Upload mActivity;

        UploadModeClickListener(Activity_More_Upload activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            Activity_More_Upload upload = mActivity;
            // Any view other than the first row yields mode 1.
            int mode = v == upload.firstUploadOption ? 0 : 1;
            // Saved before the marks move, so the stored mode and the marked row always match
            // after a tap.
            Preferences.save(Preferences.KEY_UPLOAD_MODE, mode);
            upload.uploadMode = mode;
            upload.firstUploadCheck.setSelected(mode == 0);
            upload.secondUploadCheck.setSelected(mode != 0);
        }
    }
}
