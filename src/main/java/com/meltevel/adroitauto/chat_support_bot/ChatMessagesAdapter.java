/*
 * Renders a chat transcript in a RecyclerView. Each message's sender string picks a user bubble or
 * a bot bubble, and a bot bubble can also show a link image, an expandable FAQ list and a list of
 * chat inputs. The list from setData is read directly by getItemCount and the bind step. For
 * YouTube links the image becomes a video thumbnail that opens VideoActivity with the extracted
 * id. The inner FaqAdapter parses a JSON template, keeps the entries for the stored language and
 * lets one entry at a time be expanded, while closeDialog forwards to the input adapter of the
 * latest bot row.
 */
package com.meltevel.adroitauto.chat_support_bot;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.VideoActivity;
import com.meltevel.adroitauto.customviews.ExpandLayout.ExpandableLayout;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;

import java.util.List;

public class ChatMessagesAdapter extends RecyclerView.Adapter {
    /**
     * The activity serves as context for Glide, for the nested lists' layout managers, for colors
     * and for starting VideoActivity with its slide transition.
     */
    protected ChatSupportActivity mContext;
    /**
     * Until setData runs this is null, and getItemCount reports zero rows.
     */
    private List<MessageModal> messageModalArrayList;
    /**
     * Holds only the most recently created input adapter. It is replaced each time a bot message
     * in the last position is bound, and it is the only one closeDialog can reach.
     */
    private ChatInputListAdapter chatInputListAdapter;

    public ChatMessagesAdapter(ChatSupportActivity context) {
        this.mContext = context;
    }

    /**
     * The list is stored as given and no notify call is made here, so the caller has to trigger a
     * refresh after setting or changing it.
     */
    public void setData(List<MessageModal> messageModalArrayList) {
        this.messageModalArrayList = messageModalArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // "user" maps to 0, "bot" and "bot_faq" share 1, and any other sender gives -1. These
        // numbers must stay in step with the cases in onCreateViewHolder.
        switch (messageModalArrayList.get(position).getSender()) {
            case "user":
                return 0;
            case "bot":
            case "bot_faq":
                return 1;
            default:
                return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates user_chat and type 1 inflates bot_chat, matching getItemViewType.
        switch (viewType) {
            case 0:
                View userView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_chat, parent, false);
                return new UserViewHolder(userView);
            case 1:
                View botView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bot_chat, parent, false);
                return new BotViewHolder(botView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageModal modal = messageModalArrayList.get(position);
        // The switch is on the sender rather than the view type. The casts below hold because both
        // switches use the same sender-to-layout mapping.
        switch (modal.getSender()) {
            case "user":
                ((UserViewHolder) holder).userTV.setText(modal.getMessage());
                break;
            case "bot":
            case "bot_faq":
                String thumbnailImgUrl = "";
                // An empty link hides the image. Any other link shows the image and loads it
                // below.
                if (!modal.getLink().equals("")) {
                    thumbnailImgUrl = modal.getLink();
                    ((BotViewHolder) holder).botResponseImage.setVisibility(View.VISIBLE);
                    final String videoId;
                    ((BotViewHolder) holder).botResponseImage.setOnClickListener(null);
                    if (thumbnailImgUrl.contains("youtube")) {
                        try {
                            // The text after the first "v=", up to any "&", becomes the id:
                            // "watch?v=abc123" gives "abc123". A link with no "v=" throws here, so it keeps its own
                            // link as the image and gets no click handler on this bind.
                            videoId = thumbnailImgUrl.split("v=")[1].split("&")[0];
                            // The id replaces the page link with the hqdefault still image of that
                            // video, so Glide loads a picture rather than a web page.
                            thumbnailImgUrl = "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";

                            ((BotViewHolder) holder).botResponseImage.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    Intent intent = new Intent(mContext, VideoActivity.class);
                                    // The "url" extra carries the bare video id, not the full
                                    // link.
                                    intent.putExtra("url", videoId);
                                    mContext.startActivity(intent);
                                    mContext.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                                }
                            });
                        } catch (Exception e) {
                            new StringBuilder().append("onBindViewHolder: error").append(e.getLocalizedMessage());
                        }
                    }
                    // Loads either the original link or the derived thumbnail. The app logo shows
                    // until the load finishes, and the image is cropped to fill and rounded with a
                    // radius of 12.
                    Glide.with(mContext)
                            .load(thumbnailImgUrl)
                            .placeholder(R.drawable.img_app_logo)
                            .transform(new CenterCrop(), new RoundedCorners(12))
                            .into(((BotViewHolder) holder).botResponseImage);
                } else {
                    ((BotViewHolder) holder).botResponseImage.setVisibility(View.GONE);
                }

                // Bot text is parsed as HTML, so tags in replies render as formatting. API 24 and
                // up use the compact mode, and older versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((BotViewHolder) holder).botTV.setText(Html.fromHtml(modal.getMessage(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ((BotViewHolder) holder).botTV.setText(Html.fromHtml(modal.getMessage()));
                }

                if (modal.getSender().equals("bot_faq")) {
                    ((BotViewHolder) holder).rvFaqs.setVisibility(View.VISIBLE);
                    // A new FaqAdapter is built on every bind, so the JSON is parsed again and any
                    // expanded row returns to closed.
                    FaqAdapter faqAdapter = new FaqAdapter(((BotViewHolder) holder).rvFaqs, modal.getFaqs());
                    LinearLayoutManager llm = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    ((BotViewHolder) holder).rvFaqs.setLayoutManager(llm);
                    ((BotViewHolder) holder).rvFaqs.setAdapter(faqAdapter);
                } else {
                    ((BotViewHolder) holder).rvFaqs.setVisibility(View.GONE);
                }


                // Only the final row shows input choices, and every earlier bot row hides them.
                // When a message is appended, the former last row shows its inputs until it is
                // bound again. If the last message is from the user, no inputs are shown.
                if (position == messageModalArrayList.size() - 1) {
                    ((BotViewHolder) holder).rvChatInputs.setVisibility(View.VISIBLE);
                    chatInputListAdapter = new ChatInputListAdapter(mContext);
                    LinearLayoutManager llm = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    ((BotViewHolder) holder).rvChatInputs.setLayoutManager(llm);
                    ((BotViewHolder) holder).rvChatInputs.setAdapter(chatInputListAdapter);
                } else {
                    ((BotViewHolder) holder).rvChatInputs.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The list is null before setData is called.
        if (messageModalArrayList == null) {
            return 0;
        } else {
            return messageModalArrayList.size();
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView userTV;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            userTV = itemView.findViewById(R.id.tvUser);
        }
    }

    public static class BotViewHolder extends RecyclerView.ViewHolder {
        TextView botTV;
        RecyclerView rvFaqs;
        RecyclerView rvChatInputs;
        ImageView botResponseImage;

        public BotViewHolder(@NonNull View itemView) {
            super(itemView);
            botTV = itemView.findViewById(R.id.tvBot);
            rvFaqs = itemView.findViewById(R.id.rvfaqs);
            rvChatInputs = itemView.findViewById(R.id.rvChatInputs);
            botResponseImage = itemView.findViewById(R.id.bot_response_img);
        }
    }

    public void closeDialog() {
        // Does nothing until a bot message has been bound in the last position.
        if (chatInputListAdapter != null) {
            chatInputListAdapter.closeDialog();
        }
    }

    public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {
        /**
         * -1 marks that no row is expanded. Adapter positions start at 0, so -1 never matches a
         * real row.
         */
        private static final int UNSELECTED = -1;
        /**
         * Kept so that onClick can look up the holder of the previously expanded row.
         */
        private RecyclerView recyclerView;
        private int selectedItem = UNSELECTED;
        private List<QueAnsItem> queAnsItemList;

        /**
         * The faqs string is JSON for ChatTemplateData. The first FaqItems whose lang equals the
         * stored preference supplies the entries. If none matches, the list stays null and no rows
         * appear.
         */
        public FaqAdapter(RecyclerView rvFaq, String faqs) {
            this.recyclerView = rvFaq;
            ChatTemplateData faqData = new Gson().fromJson(faqs, ChatTemplateData.class);
            for (FaqItems items : faqData.getFaqItems()) {
                if (items.getLang().equals(Pref.getIn().getLang())) {
                    this.queAnsItemList = items.getQueAns();
                    break;
                }
            }

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_layout_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int itemPosition) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            if (queAnsItemList == null) {
                return 0;
            } else {
                return queAnsItemList.size();
            }
        }

        private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
            TextView tvFaqTitle;
            TextView tvFaqMessage;
            ImageView imgOpenClose;
            ConstraintLayout ll_faq_item;
            ExpandableLayout expandableLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_faq_item = itemView.findViewById(R.id.ll_faq_item);
                tvFaqTitle = itemView.findViewById(R.id.tvFaqTitle);
                tvFaqMessage = itemView.findViewById(R.id.tvFaqMessage);
                imgOpenClose = itemView.findViewById(R.id.imgOpenClose);

                expandableLayout = itemView.findViewById(R.id.expandable_layout);
                expandableLayout.setInterpolator(new OvershootInterpolator());
                expandableLayout.setOnExpansionUpdateListener(this);

                ll_faq_item.setOnClickListener(this);
            }

            public void bind() {
                // The position is read from the holder itself, because bind does not receive the
                // position argument.
                int position = getAdapterPosition();
                boolean isSelected = position == selectedItem;

                tvFaqTitle.setText(queAnsItemList.get(position).getQue());
                tvFaqMessage.setText(queAnsItemList.get(position).getAns());

                tvFaqTitle.setTextSize(12);
                tvFaqMessage.setTextSize(12);

                // Expansion is applied without animation so recycled holders snap to their state.
                // The icon, background and title color are then set to the closed style.
                ll_faq_item.setSelected(isSelected);
                expandableLayout.setExpanded(isSelected, false);
                imgOpenClose.setImageResource(R.drawable.ic_faq_open);

                ll_faq_item.setBackgroundResource(R.drawable.faq_bg);
                tvFaqTitle.setTextColor(mContext.getResources().getColor(R.color.txt_black));
            }

            @Override
            public void onClick(View view) {
                // Closes the previously expanded row if it is still on screen. With no selection
                // the lookup uses -1 and returns null. A row that has scrolled off has no holder
                // and is drawn from selectedItem when it is bound again.
                MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (holder != null) {
                    holder.imgOpenClose.setImageResource(R.drawable.ic_faq_open);
                    holder.ll_faq_item.setBackgroundResource(R.drawable.faq_bg);
                    holder.tvFaqTitle.setTextColor(mContext.getResources().getColor(R.color.txt_black));
                    holder.ll_faq_item.setSelected(false);
                    holder.expandableLayout.collapse();
                }
                int position = getAdapterPosition();
                // Example: with row 2 open, tapping row 2 collapses it above and clears the
                // selection. Tapping row 3 instead closes row 2, opens row 3 and stores 3.
                if (position == selectedItem) {
                    selectedItem = UNSELECTED;
                } else {
                    tvFaqTitle.setSelected(true);
                    expandableLayout.expand();
                    selectedItem = position;
                    imgOpenClose.setImageResource(R.drawable.ic_faq_close);
                    ll_faq_item.setBackgroundResource(R.drawable.edittext_box_background);
                    tvFaqTitle.setTextColor(mContext.getResources().getColor(R.color.primary));
                }

            }

            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // state 2: the layout is expanding
                if (state == ExpandableLayout.EXPANDING) {
                    // While a row opens, the FAQ list scrolls to it so the answer moves into view.
                    recyclerView.smoothScrollToPosition(getAdapterPosition());
                }
            }
        }
    }

}
