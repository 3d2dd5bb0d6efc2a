/*
 * Abstract full-screen splash that plays the drawables lanbebex_splash_0, lanbebex_splash_1 and so
 * on, one after another, each fading in and out, and then calls onSplashStop. A subclass supplies
 * the background colour and decides in onSplashStop what comes next. onCreate removes the title
 * bar and goes full screen before startSplash builds the views. Each image's animation-end
 * listener starts the next image, and after the last image, or when there are none, the chain ends
 * in onSplashStop.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class LanbeBexSplashActivity extends Activity {
    /**
     * Drawable ids in play order. Each startSplash call clears and refills the list.
     */
    private List<Integer> resources = new ArrayList<Integer>();
    /**
     * True while an image is animating. A second chain started during that time, for example by
     * onActivityResult, stops at its first step.
     */
    private boolean inAnimation = false;
    private RelativeLayout layout;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content is set, so it comes before startSplash
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startSplash();
    }

    /**
     * Images are the drawables lanbebex_splash_0, lanbebex_splash_1 and so on, taken in order up
     * to the first missing index. If lanbebex_splash_0 is absent, onSplashStop runs at once.
     */
    public void startSplash() {
        int pos = 0;
        // getIdentifier returns 0 for a missing name, so with no lanbebex_splash_0 the splash ends
        // before any view is built.
        if (getResources().getIdentifier("lanbebex_splash_0", "drawable", getPackageName()) == 0) {
            onSplashStop();
            return;
        }

        resources.clear();
        // Collects ids until the first missing index. For example, with _0, _1 and _3 present,
        // only _0 and _1 play.
        while (true) {
            int resId = getResources().getIdentifier("lanbebex_splash_" + pos,  "drawable", getPackageName());
            if (resId == 0) {
                break;
            }
            resources.add(resId);
            ++pos;
        }
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        // The layout stays invisible until the first animation starts, and it is hidden again
        // between images.
        layout.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, imageParams);

        setContentView(layout, layoutParams);

        startAnimationFrom(0);
    }

    public void stopSplash() {
        onSplashStop();
    }

    /**
     * One cycle lasts 2000 ms: a 500 ms fade in, the image held fully visible until 1500 ms, then
     * a 500 ms fade out. AnimationSet(false) lets each fade keep its own interpolator.
     */
    private static Animation getAnimation() {
        Animation inAnim = new AlphaAnimation(0, 1);
        inAnim.setInterpolator(new DecelerateInterpolator());
        inAnim.setDuration(500);
        Animation outAnim = new AlphaAnimation(1, 0);
        outAnim.setInterpolator(new AccelerateInterpolator());
        outAnim.setStartOffset(1500);
        outAnim.setDuration(500);
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(inAnim);
        animSet.addAnimation(outAnim);
        return animSet;
    }

    private void startAnimationFrom(final int index) {
        if (resources.size() > index) {
            // If another image is already animating, this call returns and the chain already
            // running continues.
            if (inAnimation) {
                return;
            }
            inAnimation = true;
            imageView.setImageResource(resources.get(index));
            Animation animation = getAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The image is hidden and the flag cleared before the recursive call, so the
                    // next index passes the inAnimation guard.
                    layout.setVisibility(View.INVISIBLE);
                    inAnimation = false;
                    startAnimationFrom(index + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            layout.startAnimation(animation);
            layout.setVisibility(View.VISIBLE);
        } else {
            // Reached once index equals the number of images, which ends the chain.
            onSplashStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result restarts the splash from the first image.
        startSplash();
    }

    public abstract int getBackgroundColor();
    public abstract void onSplashStop();
}
