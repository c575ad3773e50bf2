/*
 * Shows the sign-in ways other than the current one as centred text rows in a RecyclerView. The
 * list comes from LoginPlatformRegistry at construction and again on each selectLoginType. A tap
 * reports that row's LoginType to the listener given to setPlatformSelectListener.
 */
package loginui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import login.LoginPlatformRegistry;

/** The platform bar's items: one button per other sign-in way. */
public class LoginPlatformAdapter extends RecyclerView.Adapter<LoginPlatformAdapter.Holder> {

    public interface PlatformSelectListener {
        void onPlatformSelect(LoginType type);
    }

    private final Context context;
    private List<LoginType> types;
    private PlatformSelectListener listener;

    public LoginPlatformAdapter(Context context, LoginType current) {
        this.context = context;
        this.types = LoginPlatformRegistry.getLoginTypes(current);
    }

    public void setPlatformSelectListener(PlatformSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the ways other than the given one, which is the page now up. */
    public void selectLoginType(LoginType current) {
        types = LoginPlatformRegistry.getLoginTypes(current);
        // The whole list is swapped, so every row is rebound rather than only the changed ones.
        notifyDataSetChanged();
    }

    /**
     * UMVerifyLogin and PlatformPhone share the local-number label. Any type not matched here,
     * null included, falls through to the phone-number label.
     */
    public static String getName(LoginType type) {
        if (type == LoginType.ThirdPlatformWeixin) {
            return "微信";
        } else if (type == LoginType.ThirdPlatformQQ) {
            return "QQ";
        } else if (type == LoginType.TikTok) {
            return "抖音";
        } else if (type == LoginType.UMVerifyLogin || type == LoginType.PlatformPhone) {
            return "本机号码";
        }
        return "手机号";
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#FF333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The same 10 dp value, converted to pixels, pads all four sides, so the row's tap area is
        // larger than its text.
        int padding = Util.dipToPixel2(10);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The type is captured per bind. A recycled holder gets a new click listener each time it
        // is bound, so a tap always reports the row now shown.
        final LoginType type = types.get(position);
        holder.textView.setText(getName(type));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives taps. With none set, taps do nothing.
                if (listener != null) {
                    listener.onPlatformSelect(type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return types == null ? 0 : types.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public Holder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
