/*
 * Shows a consent screen that rescales display density, adds a centred age and registration notice
 * near the bottom, and blocks the Back key. Agreeing stores a true flag under "agreedPrivacy" in
 * private shared preferences and moves on to MainActivity, while quitting ends the whole process.
 * The five text links each open an external page through an implicit view intent. setCustomDensity
 * runs before setContentView so the layout inflates with the overridden metrics, and it saves the
 * system density in static fields that ShowAgeLimitTxt later reads to undo the override for its
 * text size.
 */
package com.elnotro.learnpinyin;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyActivity extends Activity  implements View.OnClickListener{
    /**
     * The device's own density and scaledDensity, read before any override; their ratio carries
     * the user's font scale into the overridden metrics.
     */
    private static float sComponentDensity;
    private static float sComponentScaleDensity;
    /**
     * Guards the one-time capture and callback registration, and is shared by every instance in
     * the process.
     */
    private static boolean inited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomDensity(this, 360);//使手机实际高度重映射为360，便于界面布局
        CommonUtil.HideBottomUIMenu(this);
        setContentView(R.layout.privacy_layout);
        this.findViewById(R.id.txt_use).setOnClickListener(this);
        this.findViewById(R.id.txt_privacy).setOnClickListener(this);
        this.findViewById(R.id.txt_childprivacy).setOnClickListener(this);
        this.findViewById(R.id.txt_selfinfo).setOnClickListener(this);
        this.findViewById(R.id.txt_thirdinfo).setOnClickListener(this);

        this.findViewById(R.id.btn_quit).setOnClickListener(this);
        this.findViewById(R.id.btn_agree).setOnClickListener(this);

        ShowAgeLimitTxt();
    }

    public void onClick(View view) {
        int viewid = view.getId();

        if( viewid == R.id.btn_agree )
        {//用户同意了隐私，保存标记，并跳转到主画面
            SharedPreferences share = getSharedPreferences("agreedPrivacy", MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();// 取得编辑器
            edit.putBoolean("agreedPrivacy", true);
            // commit writes synchronously, so the flag is stored before MainActivity starts.
            edit.commit();// 提交修改
            Intent intent = new Intent( this, MainActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so Back in MainActivity does not
            // return here.
            finish();
        }
        else if( viewid == R.id.btn_quit )
        {//用户不同意隐私，关闭程序
            // finishAffinity closes this task's activities, then System.exit(0) ends the process
            // as well.
            finishAffinity();
            System.exit( 0 );
        }
        else if( viewid == R.id.txt_use)
        {
            String sUrl = "https://server.example/udc/app/pla/?pt=Agreement&app=xuepinyin";
            StartActionView( sUrl );
        }
        else if( viewid == R.id.txt_privacy)
        {
            String sUrl = "https://server.example/udc/app/pla/?pt=GetPrivacyPage&app=xuepinyin";
            StartActionView( sUrl );
        }
        else if( viewid == R.id.txt_childprivacy)
        {
            String sUrl = "https://server.example/udc/app/pla/?pt=GetChildPrivacyPage&app=xuepinyin";
            StartActionView( sUrl );
        }
        else if( viewid == R.id.txt_selfinfo)
        {
            String sUrl = "https://server.example/udc/app/pla/?pt=GetPersonalInfoPage&app=xuepinyin";
            StartActionView( sUrl );
        }
        else if( viewid == R.id.txt_thirdinfo)
        {
            String sUrl = "https://server.example/udc/app/pla/?pt=GetThildSharePage&app=xuepinyin";
            StartActionView( sUrl );
        }
    }

    /**
     * Left empty so Back cannot dismiss the screen; the user must pick agree or quit.
     */
    @Override
    public void onBackPressed() {
        //不能返回
    }

    public void StartActionView( String sUrl )
    {
        // An implicit VIEW intent lets whichever app handles the URL show the page; if none
        // resolves, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse( sUrl );
        intent.setData(content_url);
        this.startActivity(intent);
    }

    /**
     * 修改手机densities参数，其原理是重映射手机的屏幕高度到设计图尺寸，这样可以使很多控件的位置关系在布局层面更加便于处理。
     *
     * @param activity       需要处理的Activity
     * @param vHeight        设计图的高
     */
    public static void setCustomDensity(Activity activity, int vHeight) {
        //获取显示坐标等信息
        final DisplayMetrics appDisplayMetrics = activity.getResources().getDisplayMetrics();

        // Only the first call captures densities and registers the callback; the static values
        // still hold the system density because they are read before any override.
        if (!inited) {
            inited = true;
            //获取像素密度比
            sComponentDensity = appDisplayMetrics.density;
            sComponentScaleDensity = appDisplayMetrics.scaledDensity;
            final Context appContext = activity.getApplicationContext();
            ComponentCallbacks mComponentCallbacks = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // A font-scale change refreshes the saved scaled density so the next call
                    // keeps the user's text size.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        sComponentScaleDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
                    }
                }
                @Override
                public void onLowMemory() {
                }
            };
            appContext.registerComponentCallbacks(mComponentCallbacks);
        }
        // heightPixels / vHeight is integer division, so the factor is truncated: a 1080 px height
        // at vHeight 360 gives 3 and densityDpi 480, and 1920 gives 5.
        final int targetDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * (appDisplayMetrics.heightPixels / vHeight));
        final float targetDensityF = appDisplayMetrics.heightPixels / vHeight;
        // Keeps the system scaledDensity/density ratio: at factor 3 with system values 2.75 and
        // 3.3, the scaled density becomes 3.6.
        final float targetScaledDensity = targetDensityF * (sComponentScaleDensity / sComponentDensity);
        // The factor is always a whole number here, so heights of 1800 px or more (factor 5 or
        // above) leave the metrics untouched.
        if (targetDensityF < 4.70f) //密度过大时不修改
        {
            // Writes straight into the Resources DisplayMetrics, so later dp and sp conversions in
            // this activity use the new values.
            appDisplayMetrics.density = targetDensityF;
            appDisplayMetrics.scaledDensity = targetScaledDensity;
            appDisplayMetrics.densityDpi = targetDensity;
        }
    }

    private void ShowAgeLimitTxt() {
        FrameLayout parentLayout = findViewById(R.id.privacyLayout);

        // 获取屏幕的绝对长和宽
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);

        //缩放因子
        float densityScale = windowSize.x / 1920.0f;
        // Screen width over 1920, clamped to 1..1.5: a width of 1080 gives 1, 2400 gives 1.25 and
        // 3200 gives 1.5.
        densityScale = densityScale < 1.0f ? 1.0f : densityScale > 1.5f ? 1.5f : densityScale;
        // System density over current density cancels the override: with 3.0 over an overridden 3
        // the factor stays 1.25, and the text is 15 dip.
        densityScale = densityScale * (sComponentDensity / getResources().getDisplayMetrics().density);

        // 使用View
        final TextView ageLimitTextView = new TextView(this);
        LinearLayout.LayoutParams nativeWidgetLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ageLimitTextView.setLayoutParams(nativeWidgetLinearLayoutParams);
        ageLimitTextView.setText("建议年龄：6+  APP备案号：闽ICP备18022759号-4A");
        ageLimitTextView.setTextColor(Color.BLACK);//黑色
        ageLimitTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * densityScale);
        // Deferred until the view is attached, so the measured size can set margins that centre it
        // horizontally with its bottom 40 px above the window bottom.
        ageLimitTextView.post(new Runnable() {
            @Override
            public void run() {
                final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                ageLimitTextView.measure(widthMeasureSpec, heightMeasureSpec);
                int w = ageLimitTextView.getMeasuredWidth();
                int h = ageLimitTextView.getMeasuredHeight();
                LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(w, h);
                // Example: in a 1080 x 2340 window, a 400 x 50 text gets a left margin of 340 and
                // a top margin of 2250.
                newLayoutParams.setMargins((windowSize.x / 2) - (w / 2), windowSize.y - (h) - 40, (windowSize.x / 2) - (w / 2), 40);
                ageLimitTextView.setLayoutParams(newLayoutParams);
                parentLayout.removeView(ageLimitTextView);
                parentLayout.addView(ageLimitTextView);
            }
        });
        // Added with wrap-content size first; the posted runnable then replaces its parameters and
        // re-adds it.
        parentLayout.addView(ageLimitTextView);
    }
}
