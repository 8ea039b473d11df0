/*
 * Callback interface that receives the Editable when send is clicked, and a separate flag-button
 * click.
 */
package www.haimeng.com.greedyghost.emoji;

import android.text.Editable;

public interface OnSendClickListener {

	void onClickSendButton(Editable edittext);

	void onClickFlagButton();

}
