/*
 * Shows a full-screen splash image in a dialog, animates it in, holds it until the game signals,
 * then animates it out and dismisses it. onCreate starts a scale-and-fade-in animation. When that
 * set ends, a new thread runs fadeOutSplash1, which blocks on cancelLatch until startFadeOut
 * releases it or 10 seconds pass, then posts the fade-out to the UI thread. The GCActivity's
 * mSplashScreen field is the shared handle: startFadeOut finds the dialog through it, and both the
 * fade-out end and onStop dismiss through it and clear it.
 */
package com.jalririx;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GCSplashScreen extends Dialog
{
    /**
     * app_icon_layout is the layout resource, splash1_view_id is the ImageView id inside it, and
     * fade_in_ms is the alpha fade-in length in milliseconds.
     */
    public GCSplashScreen(Context context,
                          int app_icon_layout,
                          int splash1_view_id,
                          int fade_in_ms)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mLayoutResId = app_icon_layout;
        mSplash1ViewId = splash1_view_id;
        mFadeInMs = fade_in_ms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Animation End Handler.
        Animation.AnimationListener nextSplash = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The wait in fadeOutSplash1 can last up to 10 seconds, so it runs on its own
                // thread rather than blocking the UI thread that delivered this callback.
                Thread t = new Thread( new Runnable() {    // with a latch.
                    public void run() {
                        fadeOutSplash1();
                    }
                });
                t.start();
            }

            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}
        };

        // Set the splash layout.
        setContentView(mLayoutResId);

        mSplash1ImageView = findViewById(mSplash1ViewId);

        mSplash1ImageView.setScaleType(ImageView .ScaleType.CENTER_CROP);
        mSplash1ImageView.setVisibility(View.VISIBLE);

        // false lets each child keep its own interpolator and duration, and the set ends when its
        // longest child does; with fade_in_ms of 500, for example, the listener fires after the
        // 3000 ms scale.
        AnimationSet animationSet = new AnimationSet( false );

        // Grows from 95% to 105% about the view's centre; the fade-out later starts at 1.05, so
        // there is no visible jump between the two animations.
        Animation scale_in = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation fade_in = new AlphaAnimation(0.0f, 1.0f);

        scale_in.setInterpolator( new LinearInterpolator() );
        scale_in.setStartOffset(0L);
        scale_in.setDuration( 3000 );

        fade_in.setInterpolator( new LinearInterpolator() );
        fade_in.setStartOffset(0);
        fade_in.setDuration( mFadeInMs );

        animationSet.addAnimation( scale_in );
        animationSet.addAnimation( fade_in );

        animationSet.setAnimationListener( nextSplash ); // Start fadeOutSplash1() once the fade-in ends.

        animationSet.setFillAfter( true ); // Don't Reset Opacity to 0 after animation.
        animationSet.setFillEnabled( true );

        mSplash1ImageView.startAnimation( animationSet );

        setCancelable(false);  // Dont exit splash when user clicks back/exit button..
        GCActivity.setImmersiveMode(getWindow());
    }

    @Override
    protected void onStop() {
        final GCActivity act = (GCActivity)UnityPlayer.currentActivity;
        // Clearing the activity's handle after dismissing means startFadeOut and the fade-out end
        // no longer find this dialog.
        if (act.mSplashScreen != null) {
            act.mSplashScreen.dismiss();
            act.mSplashScreen = null;
        }
        super.onStop();
    }

    private void fadeOutSplash1()
    {
        Animation.AnimationListener nextSplash = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                final GCActivity act = (GCActivity)UnityPlayer.currentActivity;
                if (act.mSplashScreen != null) {
                    act.mSplashScreen.dismiss();
                    act.mSplashScreen = null;
                }
            }

            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}
        };

        // Wait until startFadeOut() is called, or 10 seconds, whichever comes first.
        try {
            // A timeout and an interrupt both fall through to the fade-out, so the splash still
            // leaves; if startFadeOut ran before this wait began, await returns at once.
            cancelLatch.await( 10000, TimeUnit.MILLISECONDS);
        } catch( InterruptedException e ) {
        }

        // Animations must start on the UI thread, so the fade-out is posted there from this worker
        // thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mSplash1ImageView != null) {
                    float s1_from_scale_x = 1.05f;
                    float s1_from_scale_y = 1.05f;
                    float s1_to_scale_x = 1.25f;
                    float s1_to_scale_y = 1.25f;
                    float s1_from_alpha = 1.0f;
                    float s1_to_alpha = 0.0f;

                    // true makes the accelerate interpolator and mFadeOutMs apply to both the
                    // scale and the fade.
                    AnimationSet animationSet = new AnimationSet(true);

                    Animation scale_out = new ScaleAnimation(s1_from_scale_x,
                            s1_to_scale_x,
                            s1_from_scale_y,
                            s1_to_scale_y,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f);
                    Animation fade_out = new AlphaAnimation(s1_from_alpha, s1_to_alpha);

                    animationSet.setInterpolator(new AccelerateInterpolator());
                    // mFadeOutMs is 750 unless startFadeOut set it before releasing the latch; the
                    // countDown-then-await ordering makes that write visible on this thread.
                    animationSet.setDuration(mFadeOutMs);
                    animationSet.setStartOffset(0L);
                    animationSet.setAnimationListener(nextSplash);

                    animationSet.addAnimation(scale_out);
                    animationSet.addAnimation(fade_out);

                    mSplash1ImageView.startAnimation(animationSet);
                }
            }
        });
    }

    // Starts fading out the splash screen.
    public static void startFadeOut(int fade_out_ms)
    {
        // Does nothing when no splash is showing; the latch releases only once, so later calls can
        // only change mFadeOutMs before the fade-out reads it.
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
        final GCSplashScreen splashScreen = act.mSplashScreen;
        if (splashScreen != null) {
            splashScreen.mFadeOutMs = fade_out_ms;
            splashScreen.cancelLatch.countDown();
        }
    }

    private static final String TAG = "GCSplashScreen";
    private int mLayoutResId = 0;
    private int mSplash1ViewId = 0;
    private ImageView mSplash1ImageView = null;
    private int mFadeInMs = 0;
    private int mFadeOutMs = 750;
    /**
     * Single-count latch released by startFadeOut, which fadeOutSplash1 waits on.
     */
    private final CountDownLatch cancelLatch = new CountDownLatch( 1 );
}
