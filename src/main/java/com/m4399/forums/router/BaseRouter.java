/*
 * Opens activities by route name. Each open overload fills in the missing arguments (no extras,
 * present as true, request code 0) and ends in one call to the parent ActivityRouter, then adds a
 * left-push slide when presenting from an Activity. openActivity is a separate launcher that
 * builds the intent itself and lets the caller choose flags, request code and animations.
 */
package com.m4399.forums.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forumslib.router.ActivityRouter;
import com.m4399.forumslib.router.IntentFlagsProvider;
import com.m4399.forumslib.router.RouteOpener;

public class BaseRouter extends ActivityRouter implements RouteOpener {
    @Override
    public void open(String routeName, Context context) {
        open(routeName, null, context, true);
    }

    @Override
    public void open(String routeName, Bundle information, Context context) {
        open(routeName, information, context, true);
    }

    @Override
    public void open(String routeName, Context context, boolean isPresent) {
        open(routeName, null, context, isPresent);
    }

    @Override
    public void open(String routeName, Bundle information, Context context, boolean isPresent) {
        open(routeName, information, context, isPresent, 0);
    }

    /**
     * The slide is applied after the parent call returns, and only for an Activity context,
     * because overridePendingTransition exists only on Activity.
     */
    @Override
    public void open(String routeName, Bundle information, Context context, boolean isPresent, int code) {
        super.open(routeName, information, context, code);
        if(isPresent && context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.m4399_navigtor_push_left_in, R.anim.m4399_navigtor_push_left_out);
        }
    }

    @Override
    public void open(String routeName, Bundle information, Context context, int code) {
        open(routeName, information, context, true, code);
    }

    public void openActivity(String routeName, Bundle information, Context context, boolean isPresent, Integer code, IntentFlagsProvider flagsProvider, int enterAnim, int exitAnim) {
        // A null or empty route name returns silently, while a null context with a valid name
        // throws RouterException.
        if(routeName != null && !"".equals(routeName)) {
            if(context == null) {
                throw new ActivityRouter.RouterException("You need to supply a context for Router " + this.toString());
            } else {
                this.checkRoute(routeName);
                Intent newIntent = this.buildIntent(context, routeName);
                // When buildIntent yields null, nothing is launched and no error is raised.
                if(newIntent == null) {
                    return;
                }

                if(information != null) {
                    newIntent.putExtras(information);
                }

                if(flagsProvider != null) {
                    int[] flags = flagsProvider.getFlags();
                    if(flags != null) {
                        for(int flag : flags) {
                            newIntent.addFlags(flag);
                        }
                    }
                }

                if(context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // A null code starts the activity without expecting a result; any non-null
                    // value, zero included, goes through startActivityForResult.
                    if(code != null) {
                        activity.startActivityForResult(newIntent, code.intValue());
                    } else {
                        activity.startActivity(newIntent);
                    }

                    if(isPresent) {
                        activity.overridePendingTransition(enterAnim, exitAnim);
                    }
                } else {
                    // When starting from a non-Activity context, the platform needs
                    // FLAG_ACTIVITY_NEW_TASK, which has to come from flagsProvider; no animation
                    // is applied on this path.
                    context.startActivity(newIntent);
                }

            }
        }
    }
}
