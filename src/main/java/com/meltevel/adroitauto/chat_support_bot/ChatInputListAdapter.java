/*
 * Shows the bot's template questions, decoded from a JSON list stored in preferences, as tappable
 * rows and hands each tap to the owning chat activity. A row with a subquery opens a bottom-sheet
 * input dialog, which is subject to a request limit when the employee id is empty. A row with FAQ
 * items loads those items, and any other row sends its own value as a message. The dialog created
 * here stays in a field, so the activity can close it through closeDialog. Whether a row gets a
 * click listener depends on the shared waiting flag at the moment the row is bound.
 */
package com.meltevel.adroitauto.chat_support_bot;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

class ChatInputListAdapter extends RecyclerView.Adapter<ChatInputListAdapter.ChatInputHolder> {


    /**
     * The owning activity: its maxFalseCalls field is written on tap, and its sendMessage,
     * loadFaqs and botResponseDialog methods receive the tapped template.
     */
    private ChatSupportActivity mContext;
    private ArrayList<ChatTemplateData> chatTemplateList;
    /**
     * Holds only the most recently built dialog, because each userInputDialog call replaces it.
     */
    private BottomSheetDialog useInputDialog;

    public ChatInputListAdapter(ChatSupportActivity mContext) {
        this.mContext = mContext;
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ChatTemplateData objects. If the stored JSON decodes to null, getItemCount reports zero
        // rows.
        Type type = new TypeToken<ArrayList<ChatTemplateData>>() {
        }.getType();
        chatTemplateList = new Gson().fromJson(Pref.getIn().getBotQuestions(), type);
    }

    @NonNull
    @Override
    public ChatInputListAdapter.ChatInputHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faqlist_item,
                parent, false);

        return new ChatInputListAdapter.ChatInputHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInputListAdapter.ChatInputHolder holder,
                                 @SuppressLint("RecyclerView") int position) {


        // The listener below captures this bind-time position, which the SuppressLint annotation
        // allows, and reads the list at that index when the row is tapped.
        holder.tvQuestion.setText(chatTemplateList.get(position).getTitle());
        // The flag is read at bind time, not at click time, so rows bound while waiting get no
        // listener.
        if (!AppConstants.isWaitingForBotResponse) {
            holder.tvQuestion.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (chatTemplateList.get(position).getSubquery() != null) {
                        // A positive maximum is copied to the activity, and zero or a negative
                        // value becomes -1. For example, a maximum of 0 gives -1, and the check
                        // below then always opens the dialog.
                        mContext.maxFalseCalls = chatTemplateList.get(position).getSubquery().getMaxRequestCount() > 0 ?
                                chatTemplateList.get(position).getSubquery().getMaxRequestCount() : -1;
                        // An empty employee id means the request limit applies, unless the maximum
                        // is -1. With max 3 and 3 or more used, the limit_exceeded response is shown
                        // instead of the dialog.
                        if (Pref.getIn().getEmp_id().equals("")) {
                            // The remaining count is the maximum minus the used count. For
                            // example, with a maximum of 5 and 2 used, 3 is greater than 0, so the
                            // dialog opens.
                            if (mContext.maxFalseCalls <= 0 || (chatTemplateList.get(position).getSubquery().getMaxRequestCount() -
                                    Pref.getIn().getChatBotResponseCount()) > 0) {
                                userInputDialog(chatTemplateList.get(position));
                            } else {
                                mContext.botResponseDialog("limit_exceeded");
                            }
                        } else {
                            userInputDialog(chatTemplateList.get(position));
                        }
                    } else if (chatTemplateList.get(position).getFaqItems() != null) {
                        mContext.loadFaqs(chatTemplateList.get(position));
                    } else {
                        mContext.sendMessage(chatTemplateList.get(position), chatTemplateList.get(position).getValue());
                    }

                }
            });
        } else {
            holder.tvQuestion.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return chatTemplateList != null ? chatTemplateList.size() : 0;
    }

    public class ChatInputHolder extends RecyclerView.ViewHolder {

        private TextView tvQuestion;

        public ChatInputHolder(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
        }
    }

    /**
     * Does nothing if no dialog has been built yet or the current one is already hidden.
     */
    public void closeDialog() {
        if (useInputDialog != null && useInputDialog.isShowing()) {
            useInputDialog.dismiss();
        }
    }

    /**
     * Builds a new expanded sheet on every call, which the user can neither drag nor cancel from
     * outside. It expects the template to have a non-null subquery, which the only caller checks
     * first. Any exception thrown while building or showing the sheet is caught here.
     */
    private void userInputDialog(ChatTemplateData chatTemplateData) {
        try {
            LocaleManager.setLocale(mContext);
            useInputDialog = new BottomSheetDialog(mContext, R.style.CloseBottomSheetDialogTheme);
            useInputDialog.setDismissWithAnimation(true);
            useInputDialog.setContentView(R.layout.case_image_info_popup);
            useInputDialog.getBehavior().setDraggable(false);
            useInputDialog.setCancelable(false);
            useInputDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            MaterialButton okButton = useInputDialog.findViewById(R.id.btnOk);
            EditText userInput = useInputDialog.findViewById(R.id.foldername);
            // The AllCaps filter turns typed letters into upper case, so the text sent to the
            // activity is upper case.
            userInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            TextInputLayout error = useInputDialog.findViewById(R.id.error);
            error.setHint(mContext.getString(R.string.please_enter));
            TextView inputTitle = useInputDialog.findViewById(R.id.title);
            inputTitle.setText(chatTemplateData.getSubquery().getTitle());
            TextView noteTitle = useInputDialog.findViewById(R.id.note_title);

            if (Pref.getIn().getEmp_id().equals("")) {
                noteTitle.setVisibility(View.VISIBLE);
                // Shows how many checks are left. For example, a maximum of 3 with 1 used shows 2
                // between the two strings.
                noteTitle.setText(mContext.getString(R.string.case_status_check_limit) +
                        (chatTemplateData.getSubquery().getMaxRequestCount() -
                                Pref.getIn().getChatBotResponseCount()) +
                        mContext.getString(R.string.times_in_24h));
            } else {
                noteTitle.setVisibility(View.GONE);
            }

            TextView cancelButton = useInputDialog.findViewById(R.id.btnCancel);
            okButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {

                    // Empty or whitespace-only input sets an error and leaves the sheet open.
                    // Otherwise the trimmed text is sent, and the sheet is dismissed afterwards.
                    if (userInput.getText().toString().trim().length() == 0) {
                        error.setError(mContext.getString(R.string.pls_enter_valid_input));
                    } else {
                        mContext.sendMessage(chatTemplateData, userInput.getText().toString().trim());
                        useInputDialog.dismiss();
                    }
                }
            });
            cancelButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    useInputDialog.dismiss();
                }
            });


            // Showing a dialog on a finishing activity can fail with a window token error, so the
            // sheet is skipped in that case and when it is already showing.
            if (!mContext.isFinishing() && !useInputDialog.isShowing()) {
                useInputDialog.show();
            }
        } catch (Exception e) {
            String errorMessage = "userInputDialog: Error=" + e.getLocalizedMessage();
        }
    }
}
