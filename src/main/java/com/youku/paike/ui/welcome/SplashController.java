/*
 * Splash view that shows the app version and later fades out and detaches itself. hide allows
 * hiding and starts doHide, which does its work at most once because mHidding and mHidden block
 * repeat calls. It waits for idle, then fades the view; the fade's end callback detaches the
 * controller, sets mHidden and runs the runnables queued by runWhenHidden. Until hide has been
 * called, back presses do not hide the splash.
 */
package com.youku.paike.ui.welcome;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.app.ui.gesture.IdleRunnable;
import com.app.ui.sys.CurrentThread;
import com.app.ui.sys.MainThread;
import com.app.ui.utils.UiUtils;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;

import java.util.LinkedList;

public class SplashController extends Controller {

    private boolean mHidden = false;
    private boolean mHidding = false;
    private boolean mCanHide = false;
    
    private final LinkedList<Runnable> mOnHiddenRunList = new LinkedList<Runnable>();
    
    public SplashController(ManagedContextBase mumContext) {
        super(mumContext);        
        setContentView(R.layout.splash__splash_view);
        TextView versionView = (TextView)findViewById(R.id.splash__splash_view__version);
        versionView.setText("V " + PaiKeEnv.get().getAppVersion());
    }
    
    /**
     * Displays nothing itself: it posts onFinish to the main thread after 300 ms, unless hiding
     * has started or finished.
     */
    public void show(Runnable onFinish){
        if(mHidding || mHidden) return;
        MainThread.runLater(onFinish, 300);
    }
    
    public void hide() {
        mCanHide = true;
        doHide(500);
    }

    private void doHide(final int duration) {
        if(mHidding || mHidden) return;
        mHidding = true;
        IdleRunnable doHide = new IdleRunnable() {            
            @Override
            public boolean idleRun() {
                getContentView().setVisibility(View.INVISIBLE);
                UiUtils.fadeView(getContentView(), 1, 0, duration, false, new AccelerateInterpolator(), new Runnable() {
                    @Override
                    public void run() {
                        requestDetach();
                        mHidding = false;
                        mHidden = true;
                        for(Runnable each: mOnHiddenRunList) {
                            each.run();
                        }
                        // Cleared after running so each queued runnable runs once; later ones run
                        // at once since mHidden is now true.
                        mOnHiddenRunList.clear();
                    }
                });
                return false;
            }
        };
        CurrentThread.runOnIdle(doHide, duration);        
    }
    
    public void runWhenHidden(Runnable runnable){
        if(mHidden){
            if(runnable != null) runnable.run();
        }else{
            if(runnable != null) mOnHiddenRunList.add(runnable);
        }
    }

    @Override
    protected boolean onBack() {
        // Before hide() the back press is ignored here and true is returned; afterwards it repeats
        // the 500 ms hide, which the state flags reduce to a no-op once hiding has begun.
        if(mCanHide) doHide(500);        
        return true;
    }    

}
