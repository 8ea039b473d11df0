/*
 * Builds a comment bar: an input field, an emoji toggle button, a send button and an emoji grid.
 * onCreateView inflates the layout, wires the buttons and fills the grid with emojis from
 * EmojiTable plus a delete cell. Grid taps call InputHelper to insert or delete in the input
 * field. The toggle button swaps between the emoji grid and the soft keyboard, and gaining focus
 * or tapping the field hides the grid. Send and toggle clicks are passed to the host activity when
 * it implements OnSendClickListener.
 */
package www.haimeng.com.greedyghost.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import www.haimeng.com.greedyghost.R;

/**
 * 评论栏：输入框、表情按钮、发送按钮和表情面板。
 * 宿主Activity实现OnSendClickListener即可收到发送和表情按钮的点击。
 */
public class KJEmojiFragment extends Fragment implements View.OnClickListener, OnEmojiClickListener {

    private OnSendClickListener listener;
    private EditText editText;
    private ImageView image_flag;
    private View text_send;
    private GridView gridView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves listener null, and then send and
        // toggle clicks are not reported.
        if (activity instanceof OnSendClickListener) {
            listener = (OnSendClickListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji_bar, container, false);
        editText = (EditText) view.findViewById(R.id.emoji_edit_input);
        image_flag = (ImageView) view.findViewById(R.id.emoji_btn_flag);
        text_send = view.findViewById(R.id.emoji_btn_send);
        gridView = (GridView) view.findViewById(R.id.emoji_grid);

        image_flag.setOnClickListener(this);
        text_send.setOnClickListener(this);
        editText.setOnClickListener(this);
        // Whenever the field gains focus the grid closes, so the grid and the keyboard are not
        // shown together.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideEmojiPanel();
                }
            }
        });

        gridView.setNumColumns(KJEmojiConfig.COLUMNS);
        // 表情表只有一页（不超过COUNT_IN_PAGE个），面板显示第一页加删除键
        List<Emojicon> all = EmojiTable.getAll();
        // The page is copied from the read-only table list, and the adapter and the click handler
        // share it.
        final List<Emojicon> page = new ArrayList<>(all.subList(0, Math.min(all.size(), KJEmojiConfig.COUNT_IN_PAGE)));
        gridView.setAdapter(new EmojiGridAdapter(getActivity(), page));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the emojis belong to the trailing delete cell.
                if (position < page.size()) {
                    onEmojiClick(page.get(position));
                } else {
                    onDeleteButtonClick(view);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == text_send) {
            if (listener != null) {
                // Passes the live Editable rather than a copy, so the host reads the current text.
                listener.onClickSendButton(editText.getText());
            }
        } else if (v == image_flag) {
            // The toggle swaps input modes: an open grid closes and the keyboard opens, otherwise
            // the keyboard closes first and the grid appears.
            if (isShowEmojiKeyBoard()) {
                hideEmojiPanel();
                showSoftKeyboard();
            } else {
                hideSoftKeyboard();
                gridView.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onClickFlagButton();
            }
        } else if (v == editText) {
            hideEmojiPanel();
        }
    }

    @Override
    public void onEmojiClick(Emojicon emoji) {
        InputHelper.input(editText, emoji);
    }

    @Override
    public void onDeleteButtonClick(View view) {
        InputHelper.backspace(editText);
    }

    /**
     * 表情面板是否显示
     */
    public boolean isShowEmojiKeyBoard() {
        return gridView != null && gridView.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏表情面板和软键盘
     */
    public void hideAllKeyBoard() {
        hideEmojiPanel();
        hideSoftKeyboard();
    }

    public EditText getEditText() {
        return editText;
    }

    private void hideEmojiPanel() {
        if (gridView != null) {
            gridView.setVisibility(View.GONE);
        }
    }

    private void showSoftKeyboard() {
        if (editText == null || getActivity() == null) {
            return;
        }
        editText.requestFocus();
        // Shows the keyboard only after the field has requested focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    private void hideSoftKeyboard() {
        if (editText == null || getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token; the call is skipped when there is no activity.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 一页表情，最后一格是删除键
     */
    private static class EmojiGridAdapter extends BaseAdapter {
        private Context context;
        private List<Emojicon> emojis;
        private int itemHeight;

        EmojiGridAdapter(Context context, List<Emojicon> emojis) {
            this.context = context;
            this.emojis = emojis;
            // Cells are 40 dp tall, converted to pixels at the current density.
            this.itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        }

        @Override
        public int getCount() {
            // One more cell than there are emojis; the extra cell is the delete key.
            return emojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < emojis.size() ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled ImageView keeps its size and padding; only new views are set up.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Padding is an eighth of the cell height, for example 5 px on a 40 px cell.
                int padding = itemHeight / 8;
                imageView.setPadding(padding, padding, padding, padding);
            }
            if (position < emojis.size()) {
                imageView.setImageResource(emojis.get(position).getResId());
                // The emoji's text form serves as the content description.
                imageView.setContentDescription(emojis.get(position).getValue());
            } else {
                imageView.setImageResource(KJEmojiConfig.DELETE_EMOJI_ID);
                imageView.setContentDescription("删除");
            }
            return imageView;
        }
    }
}
