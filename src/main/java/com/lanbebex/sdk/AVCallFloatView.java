/*
 * Floating ball view that lives in its own window and is moved by rewriting the shared
 * WindowManager.LayoutParams. A release within the touch slop counts as a tap and opens
 * FWMiddleBridgeActivity. A longer drag starts AnchorAnimRunnable, which steps the window to the
 * left or right edge every 16 ms. An idle timer, started by setParams and restarted on each
 * release, swaps the image to ball_off and slides the content half out of view toward the nearer
 * side. setParams must be called before any touch, since every position update writes into
 * mParams.
 */
package com.lanbebex.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

public class AVCallFloatView extends FrameLayout {
    /**
     * Idle time in milliseconds before the ball dims and slides half away.
     */
    private static final int TIME_FLOATWINDOW = 6 * 1000;
    private static final String TAG = "AVCallFloatView";
    /**
     * Touch point inside the view at ACTION_DOWN; subtracted from the raw position so the grabbed
     * point stays under the finger.
     */
    private float xInView;
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    /**
     * Raw screen position at ACTION_DOWN, compared on release with the last raw position to tell a
     * tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private ImageView mImageViewFloat;
    /**
     * True while the edge animation runs; onTouchEvent consumes and ignores every event until the
     * final step clears it.
     */
    private boolean isAnchoring = false;
    /**
     * Checked by each animation step; when false the step stops without updating the window or
     * posting itself again, and isAnchoring is left true.
     */
    private boolean isShowing = false;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams mParams = null;
    private View mFloatView;

    public AVCallFloatView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Shifts only the drawn content, not the window, by distance pixels over 100 ms; fillAfter
     * keeps it shifted, and distance 0 brings it back.
     */
    private void translateAnim(View target, float distance) {
        TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        target.startAnimation(animation);
    }

    private void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mFloatView = LayoutInflater.from(context)
                .inflate(ResId.getResId("layout", "lanbebex_float_window_layout"), null);
        mImageViewFloat = (ImageView) mFloatView.findViewById(ResId.getResId("id", "float_image"));
        addView(mFloatView);
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
        // Starts the idle timer, so the ball dims 6 s after being placed unless a touch cancels
        // the timer first.
        mHandler.postDelayed(timingFloatWindowRunnable, TIME_FLOATWINDOW);
    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnchoring) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Undoes any half-hidden shift and cancels the pending idle timer so the ball
                // stays fully visible during the touch.
                translateAnim(mFloatView, 0);
                mHandler.removeCallbacks(timingFloatWindowRunnable);
                mImageViewFloat.setImageResource(ResId.getResId("drawable","ball_on"));
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                mImageViewFloat.setImageResource(ResId.getResId("drawable","ball_on"));
                updateViewPosition();
                break;

            case MotionEvent.ACTION_UP:
                mImageViewFloat.setImageResource(ResId.getResId("drawable","ball_on"));
                mHandler.postDelayed(timingFloatWindowRunnable, TIME_FLOATWINDOW);
                // Both axes must stay within the scaled touch slop for a tap; with a slop of 16
                // px, a 20 px horizontal move counts as a drag.
                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext())
                        .getScaledTouchSlop()
                        && Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration
                        .get(getContext()).getScaledTouchSlop()) {
                    getContext().startActivity(new Intent(getContext(), FWMiddleBridgeActivity.class));
                } else {
                    anchorToSide();
                }
                break;

            default:
                break;
        }
        return true;
    }

    public void onDestroy() {
        mHandler.removeCallbacks(timingFloatWindowRunnable);
        mHandler = null;
    }

    /**
     * Picks the horizontal target by the view's center: a center in the right half moves to x
     * equal to the screen width, and any other center moves to x 0. With screen width 1080, view
     * width 100 and x 700, the center is 750, so moveX is 380. FIX_MARGIN is 0, so y changes only
     * when the view is above the top or past the bottom edge.
     */
    private void anchorToSide() {
        isAnchoring = true;
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        int screenWidth = outSize.x;
        int screenHeight = outSize.y;
        // 靠近左边还是靠近右边
        int centerx = mParams.x + getWidth() / 2;
        final int FIX_MARGIN = dp2px(0);
        int moveX = 0;
        int moveY = 0;
        if (centerx <= getWidth() / 2) {
            moveX = -mParams.x; // 向左移动到左边界
        } else if (centerx > screenWidth / 2) {
            if (centerx < screenWidth - getWidth() / 2) {
                moveX = screenWidth - (mParams.x);
            } else {
                moveX = screenWidth - (mParams.x);// 向右移动到右边界
            }
        } else {
            moveX = -mParams.x; // 向左移动到左边界
        }
        // 靠近顶部还是靠近底部
        if (mParams.y < FIX_MARGIN) {
            moveY = -mParams.y; // 向上移动到上边界
        } else if (mParams.y + getHeight() + FIX_MARGIN >= screenHeight) {
            moveY = screenHeight - FIX_MARGIN - mParams.y - getHeight(); // 向下移动到下边界
        }
        float distanceRatio = 0;
        // 横向与纵向移动使用不同的时长系数
        float durationFactor;
        // The longer move sets the duration: 380 of 1080 px horizontally gives 380 / 1080 × 600,
        // about 211 ms; vertical moves use the factor 900 instead.
        if (Math.abs(moveX) > Math.abs(moveY)) {
            distanceRatio = (float) moveX / (float) screenWidth;
            durationFactor = 600;
        } else {
            distanceRatio = (float) moveY / (float) screenHeight;
            durationFactor = 900;
        }
        int animationTime = Math.abs((int) (distanceRatio * durationFactor));
        long currentStartTime = System.currentTimeMillis();

        post(new AnchorAnimRunnable(animationTime, moveX, moveY, currentStartTime,
                screenWidth, screenHeight));

    }


    /**
     * Runs when the idle timer fires: shows ball_off and slides the content by half of its width
     * plus 10 dp. It slides left if the window's x is in the left half of the display and right
     * otherwise. A 100 px view at density 2 shifts by (100 + 20) / 2 = 60 px.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mImageViewFloat.setImageResource(ResId.getResId("drawable","ball_off"));
            if(mParams.x < windowManager.getDefaultDisplay().getWidth() / 2){
                translateAnim(mFloatView, -(mFloatView.getWidth()+ LTUtil.dip2px(getContext(), 10)) / 2);
            }else{
                translateAnim(mFloatView,  (mFloatView.getWidth()+ LTUtil.dip2px(getContext(), 10)) / 2);
            }
            return true;
        }
    });

    Runnable timingFloatWindowRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Snapshots the start position from mParams when created; each run places the window at the
     * start plus the distance scaled by an accelerate-decelerate curve of the elapsed fraction.
     */
    private class AnchorAnimRunnable implements Runnable {
        private int startX;
        private int startY;
        private int xDistance;
        private int yDistance;
        private int screenWidth;
        private int screenHeight;

        private long currentStartTime;
        private int animTime;
        private Interpolator interpolator;

        public AnchorAnimRunnable(int animTime, int xDistance, int yDistance,
                                  long currentStartTime, int screenWidth, int screenHeight) {
            super();
            this.animTime = animTime;
            this.currentStartTime = currentStartTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.xDistance = xDistance;
            this.yDistance = yDistance;
            startX = mParams.x;
            startY = mParams.y;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        @Override
        public void run() {
            // Checked first, so an animTime of 0 finishes on the first run without dividing by
            // zero. The final step snaps x to 0 or the screen width by the current x and keeps the
            // last interpolated y.
            if (System.currentTimeMillis() >= currentStartTime + animTime) {
                isAnchoring = false;
                if (mParams.x <= screenWidth / 2) {
                    mParams.x = 0;
                } else {
                    mParams.x = screenWidth;
                }
                windowManager.updateViewLayout(AVCallFloatView.this, mParams);
                return;
            }
            float elapsedTime = System.currentTimeMillis() - currentStartTime;
            float ratio = elapsedTime / animTime;
            float interpolationRatio = interpolator.getInterpolation(ratio);
            int xoffset = (int) (xDistance * interpolationRatio);
            int yoffset = (int) (yDistance * interpolationRatio);

            mParams.x = startX + xoffset;
            mParams.y = startY + yoffset;
            if(isShowing != true){
                return ;
            }
            windowManager.updateViewLayout(AVCallFloatView.this, mParams);
            // Reposts itself about 60 times a second until animTime has passed.
            AVCallFloatView.this.postDelayed(AnchorAnimRunnable.this, 16);
        }
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 gives 27 px.
     */
    public int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void updateViewPosition() {
        // No clamping is applied, so the window follows the finger wherever it goes.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }
}
