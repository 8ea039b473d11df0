/*
 * Callback interface that receives a chosen Emojicon or a click on a delete-button View.
 */
package www.haimeng.com.greedyghost.emoji;

import android.view.View;

public interface OnEmojiClickListener {

	void onEmojiClick(Emojicon emoji);

	void onDeleteButtonClick(View view);

}
