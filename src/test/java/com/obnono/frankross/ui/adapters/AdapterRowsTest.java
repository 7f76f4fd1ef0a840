package com.obnono.frankross.ui.adapters;

import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.ui.viewmodels.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

    private RecyclerView show(BaseListAdapter adapter) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void accountRows() {
        List<BaseListAdapter.ListItem> items = new ArrayList<>();
        UserInformation user = new UserInformation();
        user.name = "asha rao"; user.email = "a@b.c"; user.phoneNumber = "9876543210"; user.id = "7";
        items.add(user);
        items.add(new BorderItem(1));
        items.add(new TitleItem("Saved addresses"));
        AccountAdapter.AddressItem a = new AccountAdapter.AddressItem();
        a.name = "asha"; a.fullAddress = "1 Main Rd"; a.mobileNumber = "9876543210";
        items.add(a);
        items.add(new SpaceItem(20));
        items.add(new SeparatorItem(8));
        AccountAdapter.AddAddressItem add = new AccountAdapter.AddAddressItem();
        add.text = "Add address";
        items.add(add);
        RecyclerView rv = show(new AccountAdapter(items));
        assertEquals(7, rv.getChildCount());
        List<String> t = new ArrayList<>();
        texts(rv, t);
        System.out.println(t);
        assertTrue(t.contains("Saved addresses"));
        assertTrue(t.contains("Add address"));
        assertEquals(20, rv.getChildAt(4).getHeight());
    }

    @Test
    public void homeAndCheckoutRows() {
        List<BaseListAdapter.ListItem> items = new ArrayList<>();
        items.add(new SearchItem());
        RecommendationItem rec = new RecommendationItem();
        rec.title = "Recommended";
        HomeFeaturedAdapter.HomeFeaturedProductData p = new HomeFeaturedAdapter.HomeFeaturedProductData();
        p.productName = "Crocin";
        rec.items.add(p);
        HomeSectionItem all = new HomeSectionItem();
        all.title = "View all";
        rec.items.add(all);
        items.add(rec);
        HomeAdapter.FeaturedProductsItem featured = new HomeAdapter.FeaturedProductsItem();
        featured.items.add(p);
        items.add(featured);
        items.add(new HomeAdapter.DeliveryStatusItem());
        items.add(new ShowcaseItem());
        RecyclerView rv = show(new HomeAdapter(items));
        assertEquals(5, rv.getChildCount());
        List<String> t = new ArrayList<>();
        texts(rv, t);
        System.out.println(t);
        assertTrue(t.contains("Recommended"));

        List<BaseListAdapter.ListItem> pay = new ArrayList<>();
        pay.add(new TitleItem("Payment summary"));
        PaymentSummaryItem sum = new PaymentSummaryItem();
        sum.title = "Amount payable"; sum.amount = 120.5;
        pay.add(sum);
        rv = show(new CheckoutPaymentAdapter(pay));
        t.clear();
        texts(rv, t);
        System.out.println(t);
        assertTrue(t.contains("Amount payable"));
    }

    @Test
    public void pharmaDetailTabs() {
        ProductDetails d = new ProductDetails();
        d.setProductName("Dolo 650");
        d.getMedicineDetails().setActiveIngredient("Paracetamol");
        d.getMedicineDetails().setWhyPrescribe("Fever");
        List<BaseListAdapter.ListItem> items = new ArrayList<>();
        ProductDetailAdapter2 adapter = new ProductDetailAdapter2(items);
        adapter.setData(ProductDetailAdapter2.getBasicInfoItemList(d));
        RecyclerView rv = show(adapter);
        List<String> t = new ArrayList<>();
        texts(rv, t);
        System.out.println(t);
        assertTrue(t.contains("Paracetamol"));
        adapter.setData(ProductDetailAdapter2.getMoreInfoItemList(d));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        t.clear();
        texts(rv, t);
        System.out.println(t);
        assertTrue(t.contains("Fever"));
    }
}
