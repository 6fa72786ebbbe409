/*
 * Builds a dialog fragment whose title, message, list or custom view and up to two buttons are set
 * through setters before showing, then applied to the inflated custom_dialog layout when its view
 * is created. The setters only store fields. onCreateView reads them through bindTitle,
 * bindContent and bindButtons, so a change made after the view exists shows only when the view is
 * created again. The item setters store a SimpleAdapter and a listener, which bindContent turns
 * into a ListView that replaces any custom view. onViewCreated then sizes and positions the
 * window, and showSafely falls back to a state-loss commit when a normal show throws.
 */
package com.calvevan.lslx.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.tordatro.calvevan.libs.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomDialog extends DialogFragment {

    /**
     * Host activity captured in onAttach; the content tap listener uses it to reach the input
     * method service.
     */
    private Context context;
    /**
     * Called once from onViewCreated with the root view, after all bindings and the background
     * have been applied.
     */
    private ViewCallback viewCallback;

    private Drawable icon;
    private String title;
    private String subtitle;
    /**
     * Colour string for Color.parseColor, applied to the title divider only when the title panel
     * is shown.
     */
    private String dividerColor;
    /**
     * Left at 0, which equals Gravity.NO_GRAVITY, the layout's own gravity is kept; the one value
     * serves both title and subtitle.
     */
    private int titleGravity;

    private String message;
    private int messageGravity;

    private String confirmText;
    private View.OnClickListener confirmListener;
    private String cancelText;
    private View.OnClickListener cancelListener;

    private View customView;
    /**
     * Set by the three item setters; bindContent wraps it in a ListView together with
     * itemClickListener.
     */
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Read in onCreateDialog and onCreateView, so it must be set before the dialog is created;
     * setCancelable writes it too.
     */
    boolean cancelable = true;
    /**
     * Pixels taken from the arguments; 0 leaves the window's y untouched.
     */
    private int yOffset = 0;

    public static final String MOVE_UP_SPACE_KEY = "key:dialog:moveup:space";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Touch-outside cancelling follows the flag as it stands when the dialog is built.
        dlg.setCanceledOnTouchOutside(cancelable);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before onCreateDialog runs, which is why it sits here; with
        // no window title, the layout's own title panel is the only header.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.customDialogFragment);

        // 如果dialog距离自己的计算位置需要往上推，那么实在bundle带过来的
        Bundle args = getArguments();
        if (args != null) {
            yOffset = args.getInt(MOVE_UP_SPACE_KEY, 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.custom_dialog, container, false);

        // Only a cancelable dialog closes on a tap of the outer container;
        // dismissAllowingStateLoss does not throw if the host state was already saved.
        if (cancelable) {
            // outside
            dialogView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomDialog.this.dismissAllowingStateLoss();
                }
            });
        }
        // inside
        dialogView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap inside the content hides the soft keyboard when the input method is
                // active.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });

        // 自定义界面属性
        bindTitle(dialogView);
        bindContent(dialogView);
        bindButtons(dialogView);

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // 自定义布局
        view.setBackgroundResource(R.drawable.shape_custom_dialog_bg);

        // The callback sees the fully bound view, so it can adjust children before the window is
        // sized.
        if (viewCallback != null) {
            viewCallback.onViewReady(view);
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixed width of 270 dp converted to pixels for the screen density; the height wraps the
        // content.
        layoutParams.width = DensityUtils.dp2px(getActivity(), 270.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Only a nonzero offset is written, so without the argument the window keeps the y it
        // already had.
        if (yOffset != 0) {
            layoutParams.y = yOffset;
        }
        window.setAttributes(layoutParams);

        // The keyboard starts hidden, and when it opens the window resizes rather than being
        // covered.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any exception from the base dismissal is swallowed, so a late dismiss does not crash the
        // host.
        try {
            super.onDismiss(dialog);
        } catch (Exception ignored) {
        }
    }

    //---------------------安全的展示对话框（来自DialogFragment）-----------------------------------------

    public void showSafely(FragmentManager fm) {
        // Flushing queued transactions first lets isAdded see an add that is still pending, so a
        // repeated call does not add the fragment twice.
        fm.executePendingTransactions();
        try {
            if (!isAdded()) {
                // show commits normally, which throws once the host has saved its state; the catch
                // then retries with commitAllowingStateLoss under the same tag, unless the
                // fragment was added meanwhile.
                super.show(fm, "dialog");
            }
        } catch (Exception e) {
            if (!isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, "dialog");
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // The field is kept for onCreateDialog and onCreateView; call this before showing for it
        // to take effect.
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    //----------------------------自定义方法------------------------------------------------------

    public static interface ViewCallback {
        /**
         * Receives the root view of the dialog content, not the Dialog object.
         */
        void onViewReady(View dialog);
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setIconResource(int iconResource) {
        // Resolves the drawable through the fragment's resources, so the fragment must already be
        // attached.
        setIcon(getResources().getDrawable(iconResource));
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
    }

    public void setDividerColor(String colorValue) {
        this.dividerColor = colorValue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    /**
     * Has no effect when an item setter has also stored an adapter, because bindContent then
     * replaces it with a ListView.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * Builds one row map per item, and the row whose index equals checkedItem is marked checked:
     * for items A, B, C and checkedItem 1 only B is, and -1 checks none. Both keys target
     * android.R.id.text1; SimpleAdapter writes the title as text and, if that view is Checkable,
     * the Boolean as its checked state.
     */
    public void setSingleChoiceItems(Context mContext, String[] items, int checkedItem, AdapterView.OnItemClickListener listener) {

        final String[] keys = new String[]{"title", "isChecked"};
        final int[] to = new int[]{android.R.id.text1, android.R.id.text1};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(items.length);

        int i = 0;
        for (final String item : items) {
            final boolean checked = (i++ == checkedItem);
            data.add(new HashMap<String, Object>() {
                {
                    put(keys[0], item);
                    put(keys[1], checked);
                }
            });
        }
        adapter = new SimpleAdapter(mContext, data, R.layout.custom_dialog_singlechoice, keys, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        // Kept until bindContent passes it to the ListView, where it runs before the dialog
        // dismisses itself.
        itemClickListener = listener;

    }

    /**
     * Pairs items[i] with contents[i] as text1 and text2 of each row; unequal array lengths throw
     * before any row is built.
     */
    public void setTwoLineItems(Context mContext, String[] items, String[] contents, AdapterView.OnItemClickListener listener) {
        final String[] keys = new String[]{"title", "content"};
        final int[] to = new int[]{android.R.id.text1, android.R.id.text2};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(items.length);

        if (items.length != contents.length) {
            throw new IllegalArgumentException("items length must be equal values length");
        }

        int i = 0;
        for (final String item : items) {
            final String value = contents[i++];
            data.add(new HashMap<String, Object>() {
                {
                    put(keys[0], item);
                    put(keys[1], value);
                }
            });
        }
        adapter = new SimpleAdapter(mContext, data, R.layout.custom_dialog_item_2, keys, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        itemClickListener = listener;
    }

    /**
     * One row per string, bound to text1 of the custom_dialog_item layout.
     */
    public void setItems(Context mContext, String[] items, AdapterView.OnItemClickListener listener) {

        final String[] keys = new String[]{"title"};
        final int[] to = new int[]{android.R.id.text1};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(items.length);

        for (String item : items) {
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put(keys[0], item);
            data.add(obj);
        }

        adapter = new SimpleAdapter(mContext, data, R.layout.custom_dialog_item, keys, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        itemClickListener = listener;
    }

    /**
     * Wraps the adapter in a ListView built from getActivity(), so it expects the fragment to be
     * attached, as it is when bindContent calls it. The list becomes customView and fills the
     * content panel.
     */
    public void setAdapter(ListAdapter adapter, final AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(getActivity());
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each item click reports to the listener first, if any, then closes the dialog,
                // so the listener cannot keep it open.
                if (listener != null) {
                    listener.onItemClick(adapterView, view, i, l);
                }
                CustomDialog.this.dismiss();
            }
        });
        customView = listView;
    }

    /**
     * Either a text or a listener alone shows the button; with a null text the layout's own label
     * stays.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmText = text;
        confirmListener = listener;
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    private void bindTitle(View dialog) {
        RelativeLayout titleContainer = (RelativeLayout) dialog.findViewById(R.id.title_panel);

        View divider = dialog.findViewById(R.id.title_divider);
        // The panel and its divider hide only when all three parts are null; an empty string still
        // counts as present.
        if (icon == null && title == null && subtitle == null) {
            titleContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);

            ImageView iconView = (ImageView) dialog.findViewById(R.id.icon);
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                // NO_GRAVITY means unset, so the layout's gravity is left as it is.
                if (titleGravity != Gravity.NO_GRAVITY) {
                    titleView.setGravity(titleGravity);
                }
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView subtitleView = (TextView) dialog.findViewById(R.id.subtitle);
            if (subtitle != null) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
                if (titleGravity != Gravity.NO_GRAVITY) {
                    subtitleView.setGravity(titleGravity);
                }
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // Parsing happens here during view creation, so a string parseColor cannot read throws
            // from onCreateView.
            if (dividerColor != null) {
                divider.setBackgroundColor(Color.parseColor(dividerColor));
            }
        }

    }

    private void bindContent(View dialog) {
        FrameLayout customPanel = (FrameLayout) dialog.findViewById(R.id.content_panel);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            if (messageGravity != Gravity.NO_GRAVITY) {
                messageView.setGravity(messageGravity);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Item setters win over setCustomView: each view creation builds a new ListView from the
        // adapter and assigns it to customView.
        if (adapter != null) {
            setAdapter(adapter, itemClickListener);
        }
        if (customView != null && customPanel != null) {
            // Shown again, the view still sits in the panel of the dialog's previous view.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customPanel.addView(customView);
        }

    }

    private void bindButtons(View dialog) {
        View buttonPanel = dialog.findViewById(R.id.button_panel);
        View buttonDivider = dialog.findViewById(R.id.button_panel_divider);
        View betweenDivider = dialog.findViewById(R.id.button_divider);

        // Each helper returns 1 when its button is shown, so the sum counts visible buttons: 0
        // hides the whole panel, 1 hides only the divider between buttons, 2 shows both dividers.
        switch (bindConfirmButton(dialog, confirmText, confirmListener) + bindCancelButton(dialog, cancelText, cancelListener)) {
            case 0:
                buttonPanel.setVisibility(View.GONE);
                buttonDivider.setVisibility(View.GONE);
                break;
            case 1:
                buttonPanel.setVisibility(View.VISIBLE);
                buttonDivider.setVisibility(View.VISIBLE);
                betweenDivider.setVisibility(View.GONE);
                break;
            case 2:
                buttonPanel.setVisibility(View.VISIBLE);
                buttonDivider.setVisibility(View.VISIBLE);
                betweenDivider.setVisibility(View.VISIBLE);
                break;
        }

    }

    private int bindConfirmButton(View dialog, String text, final View.OnClickListener listener) {
        // A missing view counts as no button, which keeps the sum in bindButtons right.
        if (dialog == null) return 0;

        TextView t = (TextView) dialog.findViewById(R.id.btn_confirm);
        if (text == null && listener == null) {
            t.setVisibility(View.GONE);
            return 0;
        }

        t.setVisibility(View.VISIBLE);
        if (text != null) {
            t.setText(text);
        }
        // A click runs the listener, if any, then dismisses in every case.
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                CustomDialog.this.dismiss();
            }
        });

        return 1;
    }

    private int bindCancelButton(View dialog, String text, final View.OnClickListener listener) {
        if (dialog == null) return 0;
        TextView t = (TextView) dialog.findViewById(R.id.btn_cancel);
        if (text == null && listener == null) {
            t.setVisibility(View.GONE);
            return 0;
        }

        t.setVisibility(View.VISIBLE);
        if (text != null) {
            t.setText(text);
        }
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                CustomDialog.this.dismiss();
            }
        });
        return 1;
    }

}
