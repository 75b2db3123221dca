/*
 * Builds a popup with copy, delete and forward buttons for a chat message. It sizes itself to its
 * content and closes when the user touches outside it. Each button's listener is built with this
 * popup, so it can read the popup's context and messageStore and dismiss it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

public final class MessageOptionsPopup extends PopupWindow
{

    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;
    public Context context;
    /**
     * Shared ContactChecker instance; DeleteClickListener deletes messages through it.
     */
    ContactChecker messageStore;
    public View contentView;

    public MessageOptionsPopup(Context context)
    {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(contentView);
        messageStore = ContactChecker.getInstance(this.context);
        copyButton = contentView.findViewById(R.id.im_popup_me_copy_textview);
        deleteButton = contentView.findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = contentView.findViewById(R.id.im_popup_me_forward_textview);
        // WRAP_CONTENT, so the popup sizes to its buttons.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touch, focus and a non-null background are set together. PopupWindow relies on a
        // background drawable to dismiss on an outside touch on older Android versions.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        copyButton.setOnClickListener(new CopyClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
    }
}
