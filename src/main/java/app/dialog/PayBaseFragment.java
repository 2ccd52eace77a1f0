/*
 * Base fragment holding the payment state its subclasses share: the channel id (default "0"), the
 * original and payable amounts, a context and three text views. Its onCreateView only returns the
 * default.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PayBaseFragment extends Fragment {

    public String channelId = "0";
    public TextView titleView, priceView, backView;
    public Context context;
    public double money, payMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
