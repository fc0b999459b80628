/*
 * Turns the monitor's array of reasons into a list of checkable rows of up to two lines. The count
 * and the items come from LauncherUninstallMonitor.getReasonIds. Each row's checkbox reflects the
 * monitor's selected flag at the same position, so the flags must cover every reason index. Rows
 * are built in code and reused whenever the list hands back a CheckedTextView.
 * ReasonItemClickListener flips a flag and calls notifyDataSetChanged, which makes getView redraw
 * the checkbox.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.qihoo360.launcher.deviceadmin.LauncherUninstallMonitor;

public class ReasonAdapter extends BaseAdapter {
    final LauncherUninstallMonitor monitor;
    private final Context context;

    public ReasonAdapter(LauncherUninstallMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public int getCount() {
        return LauncherUninstallMonitor.getReasonIds(monitor).length;
    }

    @Override
    public Object getItem(int position) {
        return LauncherUninstallMonitor.getReasonIds(monitor)[position];
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView itemView;
        // A recycled view of any other type is ignored and a new row is built, so null and foreign
        // views are handled the same way.
        if (convertView == null || !(convertView instanceof CheckedTextView)) {
            itemView = new CheckedTextView(context);
            final AbsListView.LayoutParams lytParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    DeviceUtils.dipToPx(context, 52.0F));
            itemView.setLayoutParams(lytParams);
            itemView.setMaxLines(2);
            itemView.setTextAppearance(context, android.R.style.TextAppearance_Large);
            itemView.setTextSize(16);
            // Vertical padding is 10 pixels, or 0 on small screens. The horizontal padding of 20
            // and the drawable padding of 10 are raw pixels, not dp; only the 52 row height is
            // converted.
            final int padding = DeviceUtils.isSmallScreen(context) ? 0 : 10;
            itemView.setPadding(20, padding, 20, padding);
            itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            itemView.setCompoundDrawablePadding(10);
        } else
            itemView = (CheckedTextView) convertView;

        boolean isChecked = LauncherUninstallMonitor.getSelectedFlags(monitor).get(position);
        Drawable d;
        if (isChecked) {
            d = context.getResources().getDrawable(android.R.drawable.checkbox_on_background);
        } else {
            d = context.getResources().getDrawable(android.R.drawable.checkbox_off_background);
        }
        // The bounds must be set here because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws with whatever bounds the drawable already
        // has.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        itemView.setCompoundDrawables(null, null, d, null);
        itemView.setSelected(!isChecked);
        itemView.setText(LauncherUninstallMonitor.getReasonIds(monitor)[position]);
        return itemView;
    }
}
