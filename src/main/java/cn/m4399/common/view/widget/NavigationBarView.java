/*
 * Title bar that inflates its own layout and shows a settable title and a close button labelled
 * from resources. A tap on the button goes to the registered NavigationListener's onClose; with no
 * listener set, the tap does nothing.
 */
package cn.m4399.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.common.util.ResourceUtil;

public class NavigationBarView extends LinearLayout {

    private NavigationListener listener = null;
    private TextView titleView = null;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children to this bar, so the title and
        // button are found inside it.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("m4399loginsdk_view_navigation_bar"),this);

        titleView = (TextView) view.findViewById(ResourceUtil.getId("navigation_title"));

        Button button = (Button) view.findViewById(ResourceUtil.getId("navigation_btn"));
        button.setText(ResourceUtil.getString("m4399loginsdk_close"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClose();
            }
        });

    }

    /**
     * titleView is bound in initView, which the constructor runs, so this works right after
     * construction.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }


    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    public interface NavigationListener {
        public void onClose();
    }
}
