/*
 * Subclasses get the click callback and two fields that nothing here assigns, so each subclass
 * must set inflater and rootView itself before use.
 */
package app.login;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 支付界面的基类：持有布局填充器和根视图，点击由子类处理
 */
public abstract class ChargeBaseView implements View.OnClickListener {
    public LayoutInflater inflater;
    public View rootView;
}
