/*
 * One class parses both FAQ replies. In buildUiItems the topics become FaqAdapter.HelpTopicItem
 * rows and the questions become TopQueryItem rows.
 */
package com.obnono.frankross.api.model.faq;

import com.obnono.frankross.api.model.FaqModels;
import com.obnono.frankross.api.model.NameIdItem;
import com.obnono.frankross.api.model.UiListSource;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.FaqAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ reply, {"topics":[…],"faqs":[…]}: the home reply fills the topics and its top questions, a
 * topic reply fills the questions.
 */
public class FaqData implements UiListSource {
    @SerializedName("topics")
    private List<NameIdItem> topics = new ArrayList<>();

    @SerializedName("faqs")
    private List<FaqModels.FaqItem> faqItems = new ArrayList<>();

    /**
     * Rows are appended here and never cleared. ApiRequest calls buildUiItems once per parsed
     * reply, so each reply gets a single set of rows.
     */
    private List<ListItem> uiItems = new ArrayList<>();

    public List<FaqModels.FaqItem> getFaqItems() {
        return faqItems;
    }

    public List<ListItem> getUiItems() {
        return uiItems;
    }

    /**
     * The help topics first, then the questions.
     */
    @Override
    public void buildUiItems() {
        // When a key is missing, its list keeps the empty initializer and the matching loop adds
        // nothing. A topic reply with no "topics" key and 3 faqs therefore yields exactly 3
        // question rows.
        for (NameIdItem topic : topics) {
            FaqAdapter.HelpTopicItem item = new FaqAdapter.HelpTopicItem();
            item.id = topic.getId();
            item.title = topic.getName();
            uiItems.add(item);
        }
        // The question and answer text are copied as they are, one row per FAQ, in server order.
        for (FaqModels.FaqItem faq : faqItems) {
            FaqAdapter.TopQueryItem item = new FaqAdapter.TopQueryItem();
            item.question = faq.getQuestion();
            item.answer = faq.getAnswer();
            uiItems.add(item);
        }
    }
}
