package app.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ibm.security.identify.R;

public final class DialogTextColorListener implements DialogInterface.OnShowListener {

    public final androidx.appcompat.app.e_2 dialog;
    public final Context context;

    public DialogTextColorListener(androidx.appcompat.app.e_2 dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        TextView textView = this.dialog.a.o;
        Context context = this.context;
        Object obj = r.a_2.a;
        textView.setTextColor(context.getColor(R.color.colorPrimary));
        this.dialog.a.s.setTextColor(this.context.getColor(R.color.colorPrimary));
    }
}
