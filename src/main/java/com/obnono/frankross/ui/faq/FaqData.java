/*
 * Shows the questions of one FAQ topic as an animated expandable list, each question a group whose
 * one child is its answer. newInstance stores the title and topic id as arguments, and onCreate
 * reads them and makes the adapter. onViewCreated then wires the list, sets the toolbar and asks
 * eventManager for the topic. The reply is turned into groups and handed to the adapter, and the
 * empty text shows when there are none. The fragment also supplies the toolbar's back icon and
 * title, and the plain row and holder classes the adapter uses.
 */
package com.obnono.frankross.ui.faq;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.FaqModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.FaqExpandableListAdapter;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.AnimatedExpandableListView;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one FAQ topic; a tapped question opens its answer. Also holds the rows and view
 * holders of {@link FaqExpandableListAdapter}.
 */
public class FaqData extends ErrorHandlingFragment implements ToolbarConfig {

    private String title;
    private long faqTopicId;
    private FaqExpandableListAdapter adapter;
    private AnimatedExpandableListView listView;
    private RobotoTextView emptyViewText;

    public static FaqData newInstance(String title, long faqTopicId) {
        FaqData faqData = new FaqData();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putLong("faqTopicId", faqTopicId);
        faqData.setArguments(bundle);
        return faqData;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the title stays null and the topic id 0.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            faqTopicId = getArguments().getLong("faqTopicId");
        }
        // The adapter is made once per fragment, not per view, so a recreated view is given the
        // same adapter again.
        adapter = new FaqExpandableListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.faq_data_list_view);
        emptyViewText = (RobotoTextView) view.findViewById(R.id.faq_data_empty_view_tv);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    listView.animateCollapseGroup(groupPosition);
                } else {
                    listView.animateExpandGroup(groupPosition);
                }
                // Returning true marks the click handled, so the list does not also toggle the
                // group itself without the fade.
                return true;
            }
        });
        toolbarListener.setToolbarConfig(this);
        loadQuestions();
    }

    private void loadQuestions() {
        fragmentListener.showProgress();
        eventManager.fetchFaqTopic(faqTopicId, new ApiRequestManager.FaqTopicResultNotifier() {
            @Override
            public void onFaqTopicReceived(List<FaqModels.FaqItem> faqTopic) {
                fragmentListener.hideProgress();
                List<FaqGroup> groups = new ArrayList<>();
                // A null reply is treated like an empty one: no groups, and the empty text is
                // visible.
                if (faqTopic != null) {
                    for (FaqModels.FaqItem faqItem : faqTopic) {
                        FaqChild answer = new FaqChild();
                        answer.text = faqItem.getAnswer();
                        FaqGroup question = new FaqGroup();
                        question.title = faqItem.getQuestion();
                        // Example: a topic of three items gives three groups, each with its answer
                        // as child 0, so each expansion shows one row.
                        question.children.add(answer);
                        groups.add(question);
                    }
                }
                adapter.setItems(groups);
                // The list shows the new groups only after notifyDataSetChanged, which must follow
                // setItems.
                adapter.notifyDataSetChanged();
                emptyViewText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, this, this);
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }

    /**
     * A question and, as its one child, the answer.
     */
    public static class FaqGroup {
        public String title;
        /**
         * Sized for the single answer that loadQuestions adds.
         */
        public List<FaqChild> children = new ArrayList<>(1);
    }

    public static class FaqChild {
        public String text;
    }

    public static class FaqGroupHolder {
        public RobotoTextView titleText;
        public ImageView expandIcon;
        public LinearLayout container;
        public View border;
    }

    public static class FaqChildHolder {
        public RobotoTextView textView;
        public LinearLayout container;
    }
}
