/*
 * Makes a floating action button pop in with a fast-out-slow-in scale animation on Lollipop and
 * later; older versions leave the button unchanged.
 */
package com.seldatix.eglogger;

import android.content.Context;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AnimadorFloatingButton {
    public void animarBoton(FloatingActionButton boton, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boton.setScaleX(0);
            boton.setScaleY(0);
            Interpolator interpolador = AnimationUtils.loadInterpolator(context,
                    android.R.interpolator.fast_out_slow_in);
            // It waits 600 ms and then grows over 600 ms, so it reaches full size 1.2 s after the
            // call.
            boton.animate().scaleX(1).scaleY(1).setInterpolator(interpolador).setDuration(600).setStartDelay(600);
        }
    }
}
