/*
 * Base for FrameLayout panels. When built with a BaseActivity context, it keeps that activity and
 * calls its onBaseReady. Otherwise getBaseActivity returns null. Subclasses supply setupViews.
 */
package com.briviro.asep.radar.live.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements AppView {

    private BaseActivity baseActivity;

    public BaseFrameView(Context context) {
        super(context);
        this.attachActivity(context);
    }

    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = ((BaseActivity)context);
            baseActivity.onBaseReady();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract void setupViews();
}
