/*
 * Lets SDK fragments open another screen, close the flow or go back, without knowing their host
 * activity's class.
 */
package cn.m4399.common.controller;

import cn.m4399.common.controller.fragment.BaseFragment;

/**
 * The activity that holds the SDK fragments; fragments move between screens and close the flow
 * through it.
 */
public interface FragmentHost {

    void showFragment(BaseFragment fragment, int flags);

    void dismiss();

    void onBackPressed();
}
