/*
 * A ListView adapter for coupons. Each row is inflated by resource name and reused through a
 * ViewHolder kept in the view's tag. Amount, name and minimum spend are written into it, and the
 * amount's color shows whether the coupon is usable. The list is used as given, so it must be
 * non-null.
 */
package app.sdk.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wancms.sdk.domain.DeductionInfo;
import com.wancms.sdk.util.MResource;

import java.util.List;

/**
 * 抵扣券列表：金额、名称和使用条件；不可用（av 不为 "1"）的券显示为灰色
 */
public class DeductionAdapter extends BaseAdapter {
    public Context context;
    public List<DeductionInfo> list;

    public DeductionAdapter(Context context, List<DeductionInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_item_deduction"), null);
            holder = new ViewHolder();
            holder.moneyText = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_money"));
            holder.nameText = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_name"));
            holder.conditionText = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_condition"));
            convertView.setTag(holder);
        } else {
            // A reused row keeps its old texts and color until the lines below overwrite them.
            holder = (ViewHolder) convertView.getTag();
        }
        DeductionInfo info = list.get(position);
        // A coupon money of 10 gives "10元".
        holder.moneyText.setText(info.getCoupon_money() + "元");
        holder.nameText.setText(info.getName());
        // A min money of 50 gives "满50元可用".
        holder.conditionText.setText("满" + info.getMin_money() + "元可用");
        // Only "1" means usable. Any other av, including null, gives grey, because
        // "1".equals(null) is false.
        int color = "1".equals(info.getAv()) ? 0xFFFF5500 : 0xFF999999;
        // The color is set on every call, not only for new rows, so a reused row doesn't keep the
        // color of an earlier coupon.
        holder.moneyText.setTextColor(color);
        return convertView;
    }

    public static class ViewHolder {
        public TextView moneyText;
        public TextView nameText;
        public TextView conditionText;
    }
}
