/*
 * Manages a draggable floating logo placed over the host activity through its WindowManager,
 * together with a bottom drop zone for hiding the logo and a one-off scrolling marquee banner. A
 * single static instance is built by init, and the static entry points forward to it only once it
 * exists, so init must run first. Touches move the logo within screen limits and show the drop
 * zone during a drag. On release the logo snaps to the nearest edge through a Scroller stepped by
 * handler messages, or the touch counts as a click, or a hide dialog opens. The last position and
 * docked edge are saved through SPUtils so setFloatLocation can restore them. Network calls fetch
 * the red-point hints and the marquee text, and each red-point click is reported before the hints
 * are fetched again.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.PlayTimeHelper;
import com.teltario.sdk.common.helper.RepeatHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.ClickUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.data.FloatRedPoint;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.data.Marquee;
import com.teltario.sdk.dialog.PayLimitHelper;
import com.teltario.sdk.dialog.legacy.DialogListener;
import com.teltario.sdk.dialog.legacy.HideDialog;
import com.teltario.sdk.dialog.legacy.NoticeDialog;
import com.teltario.sdk.dialog.loginqueue.LoginQueueDialogHelper;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.personal.modifypassword.ModifyPasswordContainerFragment;
import com.teltario.sdk.view.main.welfare.WelfareContainerFragment;
import com.teltario.sdk.widget.FloatHintTextView;
import com.teltario.sdk.widget.marquee.MarqueeText;
import com.teltario.sdk.widget.marquee.OneAndDoubleClickListener;

import java.util.Arrays;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class TeltarioFloat {

    /**
     * Message codes for mHandler. LOWER_LOGO dims the logo and queues HIDE_LOGO one second later,
     * HIDE_LOGO dims it further and tucks it half off screen, and ANIMATOR advances one frame of
     * the edge snap.
     */
    private static final int LOWER_LOGO = 0x100;
    private static final int HIDE_LOGO = 0x101;
    private static final int ANIMATOR = 0x102;
    /**
     * Keys for the saved x, the saved y and the docked edge. The edge key holds one of the three
     * FLOAT_POSITION values, or nothing before the first drag and after resetFloatLocation.
     */
    private static final String FLOAT_LAST_X_KEY = "lastX";
    private static final String FLOAT_LAST_Y_KEY = "lastY";
    private static final String FLOAT_ORIENTATION_KEY = "orientation";
    private static final String FLOAT_POSITION_TOP = "top";
    private static final String FLOAT_POSITION_LEFT = "left";
    private static final String FLOAT_POSITION_RIGHT = "right";
    /**
     * The host activity. Views are inflated with its application context, but they are placed
     * through this activity's WindowManager.
     */
    private final Activity mContext;
    private final WindowManager mWindowManager;
    /**
     * Window params of the logo. With START|TOP gravity, x and y are pixel offsets of its top-left
     * corner, and the touch code keeps them within 0..mLimitWidth and 0..mLimitHeight.
     */
    private WindowManager.LayoutParams mLogoParams;
    private WindowManager.LayoutParams mBottomParams;
    private View mBottomHide;
    private View mFloatLogo;
    /**
     * Set when a view is added and cleared when it is removed. They are checked alongside
     * isAttachedToWindow so that addView and removeView are not repeated for the same view.
     */
    private boolean mHasAddBottom = false;
    private boolean mHasAddLogo = false;
    /**
     * True while a drag is in progress. The ANIMATOR loop does not reschedule itself while it is
     * set, so a snap in progress stops when a new drag starts.
     */
    private boolean isMoving;
    private ImageView mIvBottomHide;
    private TextView mTvBottomHide;
    /**
     * Whether the last move left the logo over the drop zone. hideBottomHide turns this into the
     * hide dialog when the finger lifts.
     */
    private boolean mIsSelected;
    /**
     * The red dot and three hint bubbles. updateRedPointParam shows at most one bubble at a time,
     * the one that suits the docked edge.
     */
    private View mLogoRedDot;
    private FloatHintTextView mLogoMessageRightHint;
    private FloatHintTextView mLogoMessageTopHint;
    private FloatHintTextView mLogoMessageLeftHint;

    /**
     * Serves only as an interpolation clock along its x axis. The ANIMATOR handler copies currX
     * into either the logo's x or its y, depending on the saved edge.
     */
    private final Scroller mScroller;
    /**
     * Screen size in pixels. The limits are the screen size minus the logo size, which is the
     * largest x or y that keeps the logo fully on screen. For example, a 1080 px width with a 132
     * px logo gives mLimitWidth 948.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * A dragged logo whose y is greater than this value, and within mLimitHeight, counts as over
     * the drop zone (together with the x test in the move handler).
     */
    private int mHideTop;
    private final int mLogoSize;
    private int mLimitWidth;
    private int mLimitHeight;
    private RelativeLayout mLogoContainer;
    /**
     * A non-null mMarqueeLayout makes doShowMarquee do nothing, so at most one banner exists at a
     * time. Each path that removes the banner sets the layout back to null.
     */
    private boolean mHasAddMarquee = false;
    private LinearLayout mMarqueeLayout;
    /**
     * The instance that the static methods forward to. Each init call replaces it.
     */
    private static TeltarioFloat mTeltarioFloat;

    /**
     * Runs on the main looper so that the window updates and view alpha changes it makes happen on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOWER_LOGO:
                    // Dropping any other queued LOWER_LOGO messages first keeps the 1000 ms
                    // countdown to HIDE_LOGO from running twice when several paths send
                    // LOWER_LOGO.
                    removeMessages(LOWER_LOGO);
                    ViewCompat.setAlpha(mLogoContainer, 0.8f);
                    sendEmptyMessageDelayed(HIDE_LOGO, 1000);
                    break;
                case HIDE_LOGO:
                    // hideLogo either starts the tuck animation or, when the logo is not on an
                    // edge, queues another ANIMATOR step.
                    removeMessages(HIDE_LOGO);
                    ViewCompat.setAlpha(mLogoContainer, 0.5f);
                    hideLogo();
                    break;
                case ANIMATOR:
                    // computeScrollOffset returns false once the scroll has finished, which ends
                    // the loop. The edge read here is saved by the ACTION_UP handler right after
                    // it posts the animator, before any of these messages can run.
                    if (mScroller.computeScrollOffset()) {
                        int value = mScroller.getCurrX();
                        String orientation = SPUtils.getString(FLOAT_ORIENTATION_KEY);
                        if (FLOAT_POSITION_TOP.equals(orientation)) {
                            mLogoParams.y = value;
                            if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                                mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
                            }

                            // Reaching 0 or the limit means the logo has arrived at its edge, so
                            // the fade starts. Otherwise the next frame is queued about 16 ms
                            // later, roughly 60 frames a second.
                            if (value == 0 || value == mLimitHeight) {
                                sendEmptyMessage(LOWER_LOGO);
                            } else {
                                // While a drag is under way the chain stops. The new release
                                // starts a fresh snap if it needs one.
                                if (!isMoving) {
                                    sendEmptyMessageDelayed(ANIMATOR, 16);
                                }
                            }
                        } else {
                            mLogoParams.x = value;
                            if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                                mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
                            }
                            if (value == 0 || value == mLimitWidth) {
                                sendEmptyMessage(LOWER_LOGO);
                            } else {
                                if (!isMoving) {
                                    sendEmptyMessageDelayed(ANIMATOR, 16);
                                }
                            }
                        }

                    }
                    break;
            }
        }
    };

    /**
     * The order matters here. mLogoSize must be set before setScreenConfig, which subtracts it
     * from the limits, and the limits must exist before initLogo calls setFloatLocation and
     * initView sizes the drop zone.
     */
    private TeltarioFloat(Activity context) {
        mContext = context;
        // 44 dp in pixels, for example 132 px at density 3.
        mLogoSize = DisplayUtils.dip2px(mContext, 44);
        // A null config makes setScreenConfig read the real display metrics of the activity.
        setScreenConfig(null);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
        initLogo();
        initView();
    }


    /**
     * Builds a new instance, including its views and params. Every static method below does
     * nothing until this has run.
     */
    public static void init(Activity activity) {
        mTeltarioFloat = new TeltarioFloat(activity);
    }

    /**
     * The host forwards its configuration changes here so that the limits, the drop zone and the
     * logo position follow a rotation.
     */
    public static void configurationChanged(Configuration newConfig) {
        if (mTeltarioFloat != null)
            mTeltarioFloat.onConfigurationChanged(newConfig);
    }

    public static void pay(Activity activity, JSONObject request) {
        if (mTeltarioFloat != null)
            mTeltarioFloat.doPay(activity, request);
    }

    /**
     * Entry point for the session start: it records play time, fetches the marquee and shows the
     * logo.
     */
    public static void add() {
        if (mTeltarioFloat != null)
            mTeltarioFloat.addFloat();
    }

    public static void show() {
        if (mTeltarioFloat != null)
            mTeltarioFloat.showFloat();
    }

    public static void hide() {
        if (mTeltarioFloat != null)
            mTeltarioFloat.hideFloat();
    }

    /**
     * Tucks the logo half its size past the edge it is docked on, using a fill-after
     * TranslateAnimation. This happens only when the logo is more than one logo size away from
     * both ends of that edge. For example, on the top edge with mLimitWidth 948 and logo 132, x
     * must lie between 132 and 816. Because y == 0 is tested first, a top-left corner counts as
     * top.
     */
    private void hideLogo() {
        if (mLogoParams.y == 0) {
            if (mLogoParams.x > mLogoSize && mLogoParams.x < mLimitWidth - mLogoSize) {
                // A negative y translation slides the logo upward, off the top edge.
                TranslateAnimation mHiddenAction = new TranslateAnimation(0.0F, 0.0F,
                        0.0F, -mLogoSize / 2f);
                mHiddenAction.setFillAfter(true);
                mHiddenAction.setDuration(500);
                mLogoContainer.startAnimation(mHiddenAction);
            }
        } else if (mLogoParams.x == 0) {
            if (mLogoParams.y > mLogoSize && mLogoParams.y < mLimitHeight - mLogoSize) {
                // A negative x translation slides the logo off the left edge.
                TranslateAnimation mHiddenAction = new TranslateAnimation(0.0F, -mLogoSize / 2f,
                        0.0F, 0.0F);
                mHiddenAction.setFillAfter(true);
                mHiddenAction.setDuration(500);
                mLogoContainer.startAnimation(mHiddenAction);
            }

        } else if (mLogoParams.x == mLimitWidth) {
            if (mLogoParams.y > mLogoSize && mLogoParams.y < mLimitHeight - mLogoSize) {
                // A positive x translation slides the logo off the right edge.
                TranslateAnimation mHiddenAction = new TranslateAnimation(0.0F, mLogoSize / 2f,
                        0.0F, 0.0F);
                mHiddenAction.setFillAfter(true);
                mHiddenAction.setDuration(500);
                mLogoContainer.startAnimation(mHiddenAction);
            }
        } else {
            // The logo is not on an edge, so another ANIMATOR step is queued. It continues a snap
            // that has not finished and does nothing once the Scroller is done.
            mHandler.sendEmptyMessageDelayed(ANIMATOR, 16);
        }

    }

    /**
     * Inflates the logo, sets up its window params at the saved position and wires the attach and
     * touch listeners that drive dragging, snapping and clicks.
     */
    private void initLogo() {
        mFloatLogo = View.inflate(mContext.getApplicationContext(), ResUtils.getLayout(mContext, "teltario_float_logo"), null);
        mLogoContainer = mFloatLogo.findViewById(ResUtils.getId(mContext, "teltario_float_logo_container"));
        mLogoRedDot = mFloatLogo.findViewById(ResUtils.getId((mContext), "teltario_float_logo_red_dot"));

        mLogoMessageRightHint = mFloatLogo.findViewById(ResUtils.getId(mContext, "teltario_float_message_hint_right"));
        mLogoMessageLeftHint = mFloatLogo.findViewById(ResUtils.getId(mContext, "teltario_float_message_hint_left"));
        mLogoMessageTopHint = mFloatLogo.findViewById(ResUtils.getId(mContext, "teltario_float_message_hint_top"));

        mLogoParams = new WindowManager.LayoutParams();
        mLogoParams.format = PixelFormat.RGBA_8888;
        mLogoParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mLogoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Top-left gravity is what makes x and y absolute screen offsets, which the clamping and
        // edge tests rely on.
        mLogoParams.gravity = Gravity.START | Gravity.TOP;
        setFloatLocation();
        mLogoParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLogoParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Keeps mHasAddLogo in step with the real attach state, including removals made outside
        // this class's own addView and removeView calls.
        mFloatLogo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mHasAddLogo = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHasAddLogo = false;
            }
        });
        mFloatLogo.setOnTouchListener(new View.OnTouchListener() {
            // intervalX and intervalY hold the previous raw pointer position for per-event deltas.
            // startX and startY hold the down position for the 10 px click threshold.
            private int intervalX;
            private int intervalY;
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because the window moves under the finger, so
                // view-relative coordinates would shift with every layout update.
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        intervalX = moveX;
                        intervalY = moveY;
                        startX = moveX;
                        startY = moveY;
                        // A touch cancels any pending fade and restores full opacity. The
                        // zero-length fill-after animation replaces the tuck animation, which puts
                        // the logo back in its untranslated spot.
                        mHandler.removeMessages(LOWER_LOGO);
                        mHandler.removeMessages(HIDE_LOGO);
                        ViewCompat.setAlpha(mLogoContainer, 1.0f);
                        TranslateAnimation mHiddenAction1 = new TranslateAnimation(0.0F, 0.0F,
                                0.0F, 0.0F);
                        mHiddenAction1.setFillAfter(true);
                        mHiddenAction1.setDuration(0);
                        mLogoContainer.startAnimation(mHiddenAction1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move more than 10 px from the down point in either axis shows the drop
                        // zone. showBottomHide ignores repeat calls.
                        if (Math.abs(moveX - startX) > 10 || Math.abs(moveY - startY) > 10) {
                            showBottomHide();
                        }
                        isMoving = true;
                        // Adds the movement since the last event, then clamps the result to the
                        // screen. For example, x 900 plus an 80 px move gives 980, which is
                        // clamped to 948.
                        mLogoParams.x += moveX - intervalX;
                        mLogoParams.y += moveY - intervalY;
                        if (mLogoParams.x < 0) {
                            mLogoParams.x = 0;
                        }
                        if (mLogoParams.x > mLimitWidth) {
                            mLogoParams.x = mLimitWidth;
                        }
                        if (mLogoParams.y < 0) {
                            mLogoParams.y = 0;
                        }
                        if (mLogoParams.y > mLimitHeight) {
                            mLogoParams.y = mLimitHeight;
                        }
                        //判断是否移入隐藏区域
                        if (mLogoParams.x > mScreenWidth / 2 - (DisplayUtils.dip2px(mContext, 50) + mLogoSize)
                                && mLogoParams.x < mScreenWidth / 2 + DisplayUtils.dip2px(mContext, 50)
                                && mLogoParams.y > mHideTop
                                && mLogoParams.y <= mLimitHeight) {
                            // The zone test accepts an x between the centre minus (50 dp + logo)
                            // and the centre plus 50 dp. For example, at 1080 px wide and density
                            // 3 that is the range 258 to 690. The y must also be above mHideTop.
                            updateBottomHide(true);
                        } else {
                            updateBottomHide(false);
                        }
                        // While the logo is not attached, only the params change.
                        if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                            mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
                        }
                        // The current position becomes the reference for the next delta, so the
                        // movement is not added twice.
                        intervalX = moveX;
                        intervalY = moveY;
                        // Move events are consumed so the view does not handle them as well.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 存储最后的位置
                        SPUtils.setInt(FLOAT_LAST_X_KEY, mLogoParams.x);
                        SPUtils.setInt(FLOAT_LAST_Y_KEY, mLogoParams.y);
                        // Clearing isMoving lets the ANIMATOR loop run again. hideBottomHide
                        // removes the zone and opens the hide dialog if the logo was released over
                        // it.
                        isMoving = false;
                        hideBottomHide();
                        String orientation = null;
                        // The logo was released away from every edge, so it snaps to the nearest
                        // of top, left and right (the bottom is never chosen). On equal distances
                        // top wins, then right. For example, x=300 and y=500 with limit 948 gives
                        // distances 500, 300 and 648, so the logo goes left from x 300 to 0.
                        if (mLogoParams.y != 0 && mLogoParams.x != 0 && mLogoParams.x != mLimitWidth) {


                            int top = mLogoParams.y;
                            int left = mLogoParams.x;
                            int right = mLimitWidth - mLogoParams.x;

                            int[] ints = {top, left, right};
                            Arrays.sort(ints);

                            int start;
                            int end;

                            if (ints[0] == top) {
                                orientation = FLOAT_POSITION_TOP;
                                start = mLogoParams.y;
                                end = 0;
                            } else if (ints[0] == right) {
                                orientation = FLOAT_POSITION_RIGHT;
                                start = mLogoParams.x;
                                end = mLimitWidth;
                            } else {
                                orientation = FLOAT_POSITION_LEFT;
                                start = mLogoParams.x;
                                end = 0;
                            }
                            // updateRedPointParam must run before the new edge is saved, because
                            // it compares the new edge with the saved one. When the visible bubble
                            // changes it returns true, which delays the snap by 200 ms and
                            // stretches it to 600 ms.
                            animator(start, end, updateRedPointParam(orientation));

                            SPUtils.setString(FLOAT_ORIENTATION_KEY, orientation);
                            // A release that needs a snap is never taken as a click. The
                            // LOWER_LOGO fade is sent later by the ANIMATOR loop when the logo
                            // arrives.
                            return true;
                        }
                        // The logo is already on an edge, so the edge is read from the
                        // coordinates, with top taking priority over left and right.
                        if (mLogoParams.y == 0) {
                            orientation = FLOAT_POSITION_TOP;
                        } else if (mLogoParams.x == 0) {
                            orientation = FLOAT_POSITION_LEFT;
                        } else if (mLogoParams.x == mLimitWidth) {
                            orientation = FLOAT_POSITION_RIGHT;
                        }
                        if (!TextUtils.isEmpty(orientation)) {
                            updateRedPointParam(orientation);
                            SPUtils.setString(FLOAT_ORIENTATION_KEY, orientation);
                        }
                        // A click needs the finger to stay within 10 px of the down point on both
                        // axes and to pass the ClickUtils double-click check. Any other release
                        // only starts the fade.
                        if (!(Math.abs(moveX - startX) > 10 || Math.abs(moveY - startY) > 10)
                                && !ClickUtils.isFastDoubleClick()) {
                            handleLogoClickAction();

                        } else {
                            mHandler.sendEmptyMessage(LOWER_LOGO);
                        }
                        break;
                    // A cancelled gesture fades the logo and removes the zone without saving the
                    // position or snapping it.
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.sendEmptyMessage(LOWER_LOGO);
                        hideBottomHide();
                        isMoving = false;
                        break;
                }
                // DOWN, UP without a snap, and CANCEL return false here, so the view's own
                // onTouchEvent still sees them.
                return false;
            }
        });
    }

    /**
     * The visible hint decides the target page, and its text (without the line breaks of the
     * vertical top bubble) is matched exactly against fixed strings. Any other text follows the link of the FloatRedPoint stored in the tag, or opens
     * the main dialog when there is none. The click is reported before navigating.
     */
    private void handleLogoClickAction() {
        hideBottomHide();
        TextView textView = null;
        if (mLogoMessageTopHint.getVisibility() == View.VISIBLE) {
            textView = mLogoMessageTopHint;
        } else if (mLogoMessageLeftHint.getVisibility() == View.VISIBLE) {
            textView = mLogoMessageLeftHint;
        } else if (mLogoMessageRightHint.getVisibility() == View.VISIBLE) {
            textView = mLogoMessageRightHint;
        }
        // The visible bubble is passed so its tag can supply the event type. The report is sent
        // before navigation, and on success it fetches the red points again.
        postClickRedPointsEvent(textView);
        if (textView != null) {
            // Removing the line breaks undoes the one-character-per-line text that getRedPoints
            // builds for the top bubble, so all three bubbles compare equal.
            switch (textView.getText().toString().replace("\n", "")) {
                case "有礼包可领":
                    MainFragmentHelper.getInstance().addFragmentToMainStack(mContext, mContext.getFragmentManager(), WelfareContainerFragment.getInstance("libao"));
                    break;
                case "有代金券可领":
                    MainFragmentHelper.getInstance().addFragmentToMainStack(mContext, mContext.getFragmentManager(), WelfareContainerFragment.getInstance("voucher"));
                    break;
                case "有返利可申请":
                    MainFragmentHelper.getInstance().addFragmentToMainStack(mContext, mContext.getFragmentManager(), WelfareContainerFragment.getInstance("rebate"));
                    break;
                case "修改密码":
                    MainFragmentHelper.getInstance().addFragmentToMainStack(mContext, mContext.getFragmentManager(), ModifyPasswordContainerFragment.getPasswordHintInstance());
                    break;
                default:
                    Link link = null;
                    Object tag = textView.getTag();
                    if (tag instanceof FloatRedPoint) {
                        link = ((FloatRedPoint) tag).getLink();
                    }
                    if (link != null) {
                        DirectHelper.directToSpecificPage(mContext, link);
                    } else
                        MainFragmentHelper.getInstance().showMainDialog(mContext);
                    break;
            }
        } else
            MainFragmentHelper.getInstance().showMainDialog(mContext);
    }

    /**
     * Recomputes the screen size and limits from the new configuration and resizes the drop zone
     * for the new orientation. It then applies the saved edge again, so a right-docked logo moves
     * to the new right limit. For example, portrait at 2340 px high gives a 351 px zone and
     * mHideTop 1989 - 66 = 1923.
     */
    private void onConfigurationChanged(Configuration newConfig) {
        setScreenConfig(newConfig);
        if (mBottomParams != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mBottomParams.height = mScreenHeight * 15 / 100;
                mHideTop = (mScreenHeight * 85 / 100) - mLogoSize / 2;
            } else {
                // In landscape the zone is taller in proportion. For example, at 1080 px high the
                // zone is 280 px and mHideTop is 799 - 88 = 711.
                mBottomParams.height = mScreenHeight * 26 / 100;
                mHideTop = (mScreenHeight * 74 / 100) - mLogoSize * 2 / 3;
            }
        }
        setFloatLocation();
    }

    /**
     * Sets the screen size, then derives the limits from it. With a configuration, its dp width
     * and height are converted to pixels. Without one, the full physical display size from
     * getRealMetrics is used.
     */
    private void setScreenConfig(Configuration configuration) {
        if (configuration != null) {
            mScreenWidth = DisplayUtils.dip2px(Config.applicationContext, configuration.screenWidthDp);
            mScreenHeight = DisplayUtils.dip2px(Config.applicationContext, configuration.screenHeightDp);
        } else {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            mScreenWidth = realDisplayMetrics.widthPixels;
            mScreenHeight = realDisplayMetrics.heightPixels;
        }
        mLimitWidth = mScreenWidth - mLogoSize;
        mLimitHeight = mScreenHeight - mLogoSize;
    }

    /**
     * Places the logo from the saved edge. Top uses the saved x with y 0, left and right use the
     * saved y with x at 0 or the current mLimitWidth. With no saved edge the logo goes on the
     * left, vertically near the middle. For example, mLimitHeight 2208 at density 3 gives y = 1104
     * - 54 = 1050.
     */
    private void setFloatLocation() {
        if (mLogoParams != null) {
            String orientation = SPUtils.getString(FLOAT_ORIENTATION_KEY, "");
            switch (orientation) {
                case FLOAT_POSITION_TOP:
                    mLogoParams.y = 0;
                    mLogoParams.x = SPUtils.getInt(FLOAT_LAST_X_KEY);
                    break;
                case FLOAT_POSITION_LEFT:
                    mLogoParams.x = 0;
                    mLogoParams.y = SPUtils.getInt(FLOAT_LAST_Y_KEY);
                    break;
                case FLOAT_POSITION_RIGHT:
                    mLogoParams.x = mLimitWidth;
                    mLogoParams.y = SPUtils.getInt(FLOAT_LAST_Y_KEY);
                    break;
                default:
                    mLogoParams.x = 0;
                    mLogoParams.y = mLimitHeight / 2 - DisplayUtils.dip2px(mContext, 36) / 2;
                    break;
            }
            // When the logo is not attached, the new params take effect at the next addView in
            // showFloat.
            if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                mWindowManager.updateViewLayout(mFloatLogo, mLogoParams);
            }

        }
    }

    /**
     * Forgets the saved position and edge, so the logo returns to the default left-middle spot. It
     * runs after the user confirms hiding the logo.
     */
    private void resetFloatLocation() {
        SPUtils.remove(FLOAT_LAST_X_KEY);
        SPUtils.remove(FLOAT_LAST_Y_KEY);
        SPUtils.remove(FLOAT_ORIENTATION_KEY);
        setFloatLocation();
    }

    /**
     * Removes the drop zone and reports any removal error instead of throwing it. A logo that was
     * released over the zone then opens the hide dialog, and the selection is cleared so the
     * dialog opens only once.
     */
    private void hideBottomHide() {
        if (ViewCompat.isAttachedToWindow(mBottomHide) || mHasAddBottom) {
            try {
                mWindowManager.removeView(mBottomHide);
            } catch (Exception e) {
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
            mHasAddBottom = false;
        }
        if (mIsSelected) {
            showHideDialog();
            mIsSelected = false;
        }
    }

    /**
     * Adds the drop zone once per drag, since the move handler calls this on every event past the
     * threshold.
     */
    private void showBottomHide() {
        if (!ViewCompat.isAttachedToWindow(mBottomHide) && !mHasAddBottom) {
            mWindowManager.addView(mBottomHide, mBottomParams);
            mHasAddBottom = true;
        }
    }

    /**
     * Builds the drop zone as a full-width panel at the bottom, 15 percent of the screen height in
     * portrait and 26 percent in landscape. mHideTop sits a little above the zone's top edge, by
     * half the logo size in portrait and two-thirds of it in landscape. Any error is reported, not
     * thrown.
     */
    private void initView() {
        try {
            mBottomHide = View.inflate(mContext.getApplicationContext(),
                    ResUtils.getLayout(mContext, "teltario_bottom_hide"), null);
            mIvBottomHide = mBottomHide.findViewById(ResUtils.getId(mContext, "teltario_hide_icon"));
            mTvBottomHide = mBottomHide.findViewById(ResUtils.getId(mContext, "teltario_hide_text"));
            mBottomParams = new WindowManager.LayoutParams();
            mBottomParams.format = PixelFormat.RGBA_8888;
            mBottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            mBottomParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mBottomParams.gravity = Gravity.BOTTOM;
            mBottomParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mBottomParams.height = mScreenHeight * 15 / 100;
                mHideTop = (mScreenHeight * 85 / 100) - mLogoSize / 2;
            } else {
                mBottomParams.height = mScreenHeight * 26 / 100;
                mHideTop = (mScreenHeight * 74 / 100) - mLogoSize * 2 / 3;
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    /**
     * Starts the edge snap, after 200 ms when a bubble switch needs a relayout and at once
     * otherwise. It runs 600 or 400 ms and uses only the Scroller's x axis. For example, start 300
     * and end 0 scroll by -300, and the ANIMATOR loop copies each value to the right coordinate.
     */
    private void animator(final int start, final int end, final boolean waitingLogoMessageReLayout) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int duration = waitingLogoMessageReLayout ? 600 : 400;
                mScroller.startScroll(start, 0, end - start, 0, duration);
                mHandler.sendEmptyMessageDelayed(ANIMATOR, 16);
            }
        }, waitingLogoMessageReLayout ? 200 : 0);
    }

    /**
     * Swaps the zone's icon and text colour to match the selection and records it for
     * hideBottomHide. The window is refreshed only while the zone is attached.
     */
    private void updateBottomHide(boolean isSelected) {
        if (isSelected) {
            mIvBottomHide.setBackgroundResource(ResUtils.getDrawable(mContext, "beier_icon_hide_selected"));
            mTvBottomHide.setTextColor(mContext.getResources().getColor(ResUtils.getColor(mContext, "teltario_color_219BFD")));
        } else {
            mIvBottomHide.setBackgroundResource(ResUtils.getDrawable(mContext, "beier_icon_hide_normal"));
            mTvBottomHide.setTextColor(Color.WHITE);
        }
        mIsSelected = isSelected;
        if (ViewCompat.isAttachedToWindow(mBottomHide) && mHasAddBottom) {
            mWindowManager.updateViewLayout(mBottomHide, mBottomParams);
        }
    }

    /**
     * Hands the payment request to PayLimitHelper, which decides whether and how to continue.
     */
    private void doPay(Activity activity, JSONObject request) {
        PayLimitHelper.checkPayLimit(activity, request);
    }


    /**
     * Begins a session: it records play time and sends its start event, shows queued login
     * dialogs, fetches the marquee and shows the logo.
     */
    private synchronized void addFloat() {
        PlayTimeHelper.getInstance().recordPlayTime();
        PlayTimeHelper.getInstance().sendRecordPlayTimeEvent("start", 0);
        LoginQueueDialogHelper.showLoginQueueDialogs(mContext);
        getMarquee();
        showFloat();
    }

    /**
     * Requests the marquee with the current access token. RepeatHelper decides from the marquee's
     * id and repeat value whether it is shown this time.
     */
    private void getMarquee() {
        RetrofitUtils.getApi().marquee(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<Marquee>() {
            @Override
            public void onMainThreadSuccess(Call<Marquee> call, Marquee marquee) {
                super.onMainThreadSuccess(call, marquee);
                if (RepeatHelper.isPass(marquee.getId(), marquee.getRepeat())) {
                    doShowMarquee(mContext, marquee);
                }
            }
        });
    }

    /**
     * Fetches red-point state only for a logged-in user. It sets the dot's visibility, fills the
     * bubbles and then lays them out for the saved edge, which defaults to left.
     */
    private void getRedPoints() {
        if (UserManager.getSingleton().isLoggedIn()) {
            RetrofitUtils.getApi().getRedPoints(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<FloatRedPoint>() {

                @Override
                public void onSuccess(Call<FloatRedPoint> call, FloatRedPoint floatRedPoint) {
                    super.onSuccess(call, floatRedPoint);

                    if (floatRedPoint.isRedPoint())
                        mLogoRedDot.setVisibility(View.VISIBLE);
                    else
                        mLogoRedDot.setVisibility(View.GONE);
                    String redPointContent = floatRedPoint.getRedPointContent();
                    // With no content, the bubbles are cleared and hidden. Empty right-bubble text
                    // later makes updateRedPointParam skip bubble handling and makes
                    // postClickRedPointsEvent rely on the dot.
                    if (TextUtils.isEmpty(redPointContent)) {
                        mLogoMessageTopHint.setText(redPointContent);
                        mLogoMessageRightHint.setText(redPointContent);
                        mLogoMessageLeftHint.setText(redPointContent);
                        mLogoMessageRightHint.setVisibility(View.GONE);
                        mLogoMessageLeftHint.setVisibility(View.GONE);
                        mLogoMessageTopHint.setVisibility(View.GONE);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        // The top bubble gets one character per line. For example, "abc" becomes
                        // "a\nb\nc", with no break after the last character.
                        for (int i = 0; i < redPointContent.length(); i++) {
                            builder.append(redPointContent.charAt(i));
                            if (i != redPointContent.length() - 1)
                                builder.append("\n");
                        }
                        // Each bubble keeps the response in its tag so a click can read its link
                        // and type.
                        mLogoMessageTopHint.setTag(floatRedPoint);
                        mLogoMessageRightHint.setTag(floatRedPoint);
                        mLogoMessageLeftHint.setTag(floatRedPoint);
                        mLogoMessageTopHint.setText(builder);
                        mLogoMessageRightHint.setText(redPointContent);
                        mLogoMessageLeftHint.setText(redPointContent);
                        mLogoMessageRightHint.updateTrianglePath(FloatHintTextView.TrianglePath.LEFT);
                        mLogoMessageLeftHint.updateTrianglePath(FloatHintTextView.TrianglePath.RIGHT);
                        mLogoMessageTopHint.updateTrianglePath(FloatHintTextView.TrianglePath.TOP);


                    }
                    // Bubble visibility is settled here for the current edge. The return value is
                    // not needed because no snap is in progress.
                    updateRedPointParam(SPUtils.getString(FLOAT_ORIENTATION_KEY, FLOAT_POSITION_LEFT));

                }
            });
        }

    }

    /**
     * Reports a red-point click with the right bubble's text, which all three bubbles share
     * without the top bubble's line breaks. If that text is empty and the dot is hidden, nothing
     * is sent. The type from the clicked bubble's tag is added when present. A successful post
     * fetches the red points again, so the dot and bubbles follow the server state.
     */
    private void postClickRedPointsEvent(@Nullable View clickedView) {
        String redPointContent = "";
        if (!TextUtils.isEmpty(mLogoMessageRightHint.getText()))
            redPointContent = mLogoMessageRightHint.getText().toString();
        else if (mLogoRedDot.getVisibility() != View.VISIBLE) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("red_point_content", redPointContent);
        if (clickedView != null) {
            Object tag = clickedView.getTag();
            if (tag instanceof FloatRedPoint) {
                String type = ((FloatRedPoint) tag).getType();
                if (!TextUtils.isEmpty(type))
                    map.put("type", type);
            }
        }
        JSONObject jsonObject = new JSONObject(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        RetrofitUtils.getApi().postClickRedPointsEvent(UserManager.getSingleton().getAccessToken(), body).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                super.onSuccess(call, responseBody);
                getRedPoints();
            }
        });


    }

    /**
     * Moves the 8 dp dot to a corner that suits the edge: bottom-end for top, left for right, and
     * right otherwise. When hint text exists it shows the matching bubble. It returns true only
     * when hint text exists and the edge differs from the saved one, which defaults to left. For
     * example, saved left and new right returns true.
     */
    private boolean updateRedPointParam(String orientation) {
        boolean logoReLayout = false;
        if (TextUtils.isEmpty(orientation))
            ExceptionHelper.throwExceptionInDebug("floatPosition is null");
        else {
            ViewGroup.LayoutParams layoutParams = mLogoRedDot.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                if (mLogoRedDot.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(mContext, 8), DisplayUtils.dip2px(mContext, 8));
                    switch (orientation) {
                        case FLOAT_POSITION_TOP:
                            lp.rightMargin = DisplayUtils.dip2px(mContext, 6);
                            lp.bottomMargin = DisplayUtils.dip2px(mContext, 4);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                            break;
                        case FLOAT_POSITION_RIGHT:
                            lp.leftMargin = DisplayUtils.dip2px(mContext, 6);
                            lp.topMargin = DisplayUtils.dip2px(mContext, 4);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        default:
                            lp.rightMargin = DisplayUtils.dip2px(mContext, 6);
                            lp.topMargin = DisplayUtils.dip2px(mContext, 4);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                    }
                    mLogoRedDot.setLayoutParams(lp);
                }
                if (!TextUtils.isEmpty(mLogoMessageRightHint.getText())) {
                    switch (orientation) {
                        case FLOAT_POSITION_TOP:
                            mLogoMessageRightHint.setVisibility(View.GONE);
                            mLogoMessageTopHint.setVisibility(View.VISIBLE);
                            mLogoMessageLeftHint.setVisibility(View.GONE);
                            break;
                        case FLOAT_POSITION_RIGHT:
                            mLogoMessageRightHint.setVisibility(View.GONE);
                            mLogoMessageLeftHint.setVisibility(View.VISIBLE);
                            mLogoMessageTopHint.setVisibility(View.GONE);
                            break;
                        default:
                            mLogoMessageRightHint.setVisibility(View.VISIBLE);
                            mLogoMessageLeftHint.setVisibility(View.GONE);
                            mLogoMessageTopHint.setVisibility(View.GONE);
                            break;
                    }
                    logoReLayout = !SPUtils.getString(FLOAT_ORIENTATION_KEY, FLOAT_POSITION_LEFT).equals(orientation);
                }
            } else {
                ExceptionHelper.throwExceptionInDebug("mLogoRedDot layoutParams must be RelativeLayout LayoutParams");
            }
        }
        return logoReLayout;
    }

    /**
     * Removes the logo, and the marquee with it, only when the logo is attached. Errors are
     * reported instead of thrown.
     */
    public synchronized void hideFloat() {
        try {
            if (ViewCompat.isAttachedToWindow(mFloatLogo) && mHasAddLogo) {
                mWindowManager.removeView(mFloatLogo);

                if (mMarqueeLayout != null && ViewCompat.isAttachedToWindow(mMarqueeLayout)) {
                    mWindowManager.removeView(mMarqueeLayout);
                }
                // Clearing the reference lets a later doShowMarquee build a new banner.
                mMarqueeLayout = null;
                mHasAddMarquee = false;
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }


    /**
     * Does nothing for a logged-out user. Otherwise each call refreshes the red points, adds the
     * logo if it is not already added, and starts the dim-then-tuck sequence.
     */
    public synchronized void showFloat() {
        try {
            if (UserManager.getSingleton().isLoggedIn()) {
                getRedPoints();
                if (!ViewCompat.isAttachedToWindow(mFloatLogo) && !mHasAddLogo) {
                    mWindowManager.addView(mFloatLogo, mLogoParams);
                    mHasAddLogo = true;
                }
                mHandler.sendEmptyMessage(LOWER_LOGO);
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    /**
     * Confirming removes the logo and the marquee and clears the saved location, so the next
     * showFloat places the logo at the default spot. Cancelling only closes the dialog.
     */
    private void showHideDialog() {
        final HideDialog hideDialog = HideDialog.newInstance(mContext);
        hideDialog.setDialogListener(new DialogListener() {
            @Override
            public void onConfirm() {
                hideFloat();
                hideDialog.dismiss();
                resetFloatLocation();
            }

            @Override
            public void onCancel() {
                hideDialog.dismiss();
            }
        });
        hideDialog.show();
    }

    /**
     * Builds and adds the marquee banner only when none exists. It is horizontally centred, 290 dp
     * wide and placed 7 percent of the display height from the top. For example, a 2340 px display
     * gives y 163. The banner removes itself when the text reports a count of 3, or after a double
     * tap opens the full notice.
     */
    public void doShowMarquee(final Activity activity, final Marquee marquee) {
        if (mMarqueeLayout == null) {
            // The run of spaces placed before the content forms part of the scrolling text.
            String mMarqueeContent = "                                                                                     " + marquee.getContent();
            WindowManager.LayoutParams marqueeParams = new WindowManager.LayoutParams();
            marqueeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            marqueeParams.format = PixelFormat.TRANSLUCENT;
            marqueeParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            marqueeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            marqueeParams.width = DisplayUtils.dip2px(activity, 290);
            marqueeParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            marqueeParams.x = 0;
            marqueeParams.y = mWindowManager.getDefaultDisplay().getHeight() * 7 / 100;
            mMarqueeLayout = (LinearLayout) View.inflate(activity, ResUtils.getLayout(activity, "beier_marquee"), null);
            MarqueeText mMarqueeTv = mMarqueeLayout.findViewById(ResUtils.getId(activity, "beier_marquee_tv"));
            mMarqueeTv.setText(mMarqueeContent);
            mMarqueeTv.setSpeed(3);
            mMarqueeTv.setBlur(false);
            mMarqueeTv.setListener(new MarqueeText.OnFrequencyListener() {
                @Override
                public void onFrequency(int frequency) {
                    // Each removal path checks the attach state and the flag, then clears both the
                    // flag and the reference, so the banner is removed once and can be rebuilt
                    // later.
                    if (frequency == 3 && mMarqueeLayout != null && ViewCompat.isAttachedToWindow(mMarqueeLayout) && mHasAddMarquee) {
                        mWindowManager.removeView(mMarqueeLayout);
                        mHasAddMarquee = false;
                        mMarqueeLayout = null;
                    }
                }
            });
            mMarqueeLayout.setOnTouchListener(new OneAndDoubleClickListener(new OneAndDoubleClickListener.ClickCallBack() {
                @Override
                public void oneClick() {
                    // A single tap only shows a toast. The notice opens on a double tap.
                    Toast.makeText(activity, "双击打开内容", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doubleClick() {
                    final NoticeDialog dialog = NoticeDialog.newInstance(activity, marquee.getTitle(), marquee.getContent());
                    dialog.show();
                    if (ViewCompat.isAttachedToWindow(mMarqueeLayout) && mHasAddMarquee) {
                        mWindowManager.removeView(mMarqueeLayout);
                        mHasAddMarquee = false;
                        mMarqueeLayout = null;
                    }
                }
            }));
            // The layout was just created, so this guard adds the banner exactly once.
            if (!ViewCompat.isAttachedToWindow(mMarqueeLayout) && !mHasAddMarquee) {
                mWindowManager.addView(mMarqueeLayout, marqueeParams);
                mHasAddMarquee = true;
            }
        }
    }

}
