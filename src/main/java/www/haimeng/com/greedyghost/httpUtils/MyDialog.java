/*
 * Shows a loading dialog inflated from loading_dialog with a transparent background and a
 * caller-supplied tip text. It keeps the dialog in a field so that a later dissMissDialog call can
 * close it.
 */
package www.haimeng.com.greedyghost.httpUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.haimeng.com.greedyghost.R;

public class MyDialog {
    //定义一个全局变量
    private Dialog loadingDialog;

    public void showDialog(Context context, String str, boolean cancle){
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        v.setBackgroundColor(context.getResources().getColor(R.color.trans));
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);//提示文字
        tipTextView.setText(str);//设置加载信息
        // Either value of cancle yields the same dialog, which closes on back press and on an
        // outside touch.
        if (cancle) {
            loadingDialog = new Dialog(context, R.style.loading_dialog);
            //点击空白处退出
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.show();
        } else {
            loadingDialog = new Dialog(context, R.style.loading_dialog);
            //点击空白处退出
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.show();
        }
    }
    public void dissMissDialog(){
        // Does nothing if showDialog was never called or the dialog is already closed, so repeated
        // calls are harmless.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
