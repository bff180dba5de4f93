/*
 * Runs login through the game box app. For schema type 1 it starts the OAUTH action intent once
 * the activity exists, passing the client id as both client and game id, and shows a progress
 * dialog meanwhile. The returned result becomes a LoginResult: code 2 when RESULT_OK parses,
 * otherwise code 259. That result is handed to the session's validate listener and the host is
 * dismissed. While paused, the activity is hidden with a fade.
 */
package cn.m4399.operate.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.util.ToastUtil;
import cn.m4399.common.SdkLogger;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.core.LoginResult;
import cn.m4399.operate.core.Session;
import cn.m4399.operate.controller.FragmentSchema;

public class GboxOauthFragment extends BaseFragment {
    /**
     * Non-null only between show and dismiss; dismissProgressDialog does not check for null, so
     * callers test isProgressShowing first.
     */
    private Dialog progressDialog;

    private void showProgressDialog() {
        // Any earlier dialog is closed first, so only one progress dialog is open at a time.
        if (isProgressShowing()) {
            dismissProgressDialog();
        }
        if (isActivityAlive()) {
            try {
                progressDialog = new Dialog(getActivity(), ResourceUtil.getStyle("m4399ActivityStyle"));
                progressDialog.setContentView(ResourceUtil.getLayout("m4399loginsdk_com_dialog_progress_no_nav"));
                progressDialog.show();
                final ImageView imageView = (ImageView) progressDialog.findViewById(ResourceUtil.getId("com_pgd_ring"));
                // The ring animation starts from a pre-draw callback once the view is laid out;
                // the listener stays registered and returns true, so each draw still proceeds.
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        ((AnimationDrawable) imageView.getDrawable()).start();
                        return true;
                    }
                });
            } catch (Exception e) {
                SdkLogger.info("ERROR: show progress dialog failed before open gbox oauth: %s" +
                        e.getMessage());
            }
        }
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private void startGbox(Fragment fragment) {
        try {
            String clientId = OperateCenter.getInstance().getConfig().getClientID();
            Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");
            intent.putExtra("client_id", clientId);
            intent.putExtra("game_id", clientId);

            // Request code 0; the result arrives in onActivityResult, which does not look at the
            // code.
            fragment.startActivityForResult(intent, 0);
        } catch (Exception e) {
            // When the intent cannot be started (e.g. ActivityNotFoundException) a toast is shown
            // and the dialog closed, but the host stays open.
            ToastUtil.show(getActivity().getApplicationContext(), ResourceUtil.getString("m4399loginsdk_gbox_failure"));
            if (isProgressShowing()) {
                dismissProgressDialog();
            }
            SdkLogger.info("start game box failure");
            e.printStackTrace();
        }
    }

    @Override
    protected void readArguments() {
        // Precondition: arguments must hold a FragmentSchema under "schema", or this throws.
        FragmentSchema schema = (FragmentSchema) getArguments().getSerializable("schema");
        schemaType = schema.getType();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only schema type 1 launches the game box; other types just show the progress view.
        if (schemaType == 1) {
            startGbox(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isProgressShowing()) {
            dismissProgressDialog();
        }

        // The code-2 result is prepared up front and kept only on a RESULT_OK whose intent parses.
        LoginResult result = new LoginResult(2, ResourceUtil.getMessage("m4399loginsdk_login_success_gbox"));

        switch (resultCode) {
        case Activity.RESULT_OK:
            // The activity is hidden before the listener is told, so the host does not flash back
            // before dismissal.
            getActivity().setVisible(false);

            boolean success = result.parseIntent(data);
            if (success) {
                OperateCenter.ValidateListener listener = Session.getInstance().getValidateListener();
                if (listener != null) {
                    listener.onValidateFinished(result);
                }

                // Returns so the listener below is not called a second time.
                host.dismiss();
                return;
            }
            // falling through

        case Activity.RESULT_CANCELED:
        default:
            // Cancel, an OK whose result could not be parsed, or any other result code all
            // report code 259.
            result = new LoginResult(259,
                    ResourceUtil.getMessage("m4399loginsdk_login_failure_gbox_oauth_no_result"));
            break;
        }

        OperateCenter.ValidateListener listener = Session.getInstance().getValidateListener();
        if (listener != null) {
            listener.onValidateFinished(result);
        }

        host.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayout("m4399loginsdk_com_dialog_progress"), container, false);

        // The activity theme is changed after the view is inflated, and the dialog opens at once.
        getActivity().setTheme(ResourceUtil.getStyle("m4399ActivityStyle"));
        showProgressDialog();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host reference once the fragment is destroyed.
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fades and hides the activity whenever the fragment pauses, e.g. while the game box app
        // is in front.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().setVisible(false);
    }
}
