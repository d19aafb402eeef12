/*
 * Shows the church's giving needs as a refreshable list, lets the user type a gift amount per
 * need, keeps a running total in the title and pay button, and starts a payment through a merchant
 * that suits the chosen recurrence periods. Loading is chained: setUserProfile or
 * onNotifyDataChanged calls updateGives, which fetches merchants to build recurrentOptions and
 * then calls loadGives. loadGives fills the adapter, and loadPaymentsIfNeed copies amounts saved
 * in the profile's pay store back onto the gives. updatePayment sums the amounts and writes them
 * back to that store, so the profile's pay store is the state shared across reloads. The pay
 * button gathers positive amounts and calls pay, which filters merchants and then calls
 * payWithSystem, where the server either returns a payment URL or sends back corrected amounts.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CCorrectPay;
import com.smart.data.CGive;
import com.smart.data.CPayStore;
import com.smart.data.CPayment;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.data.Merchant;
import com.smart.data.Recurrent;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.cells.UIGiveCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MerchantDialog;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.ViewExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.RoboGuice;

public class UIGiveView extends UINotificationLinearLayout implements UINavigation.INavigationListener,
        UIGiveCell.OnGiveItemPanelClickListener, TextWatcher,
        UINotificationLinearLayout.IKeyboardNotificationListener, CObserver.IGiveObserver {

    /**
     * Cap passed to prepareListBegin/prepareListEnd for NEXT and PREV loads; every load in this
     * class uses DEFAULT, which replaces the whole list and ignores it.
     */
    private static int MAX_ITEMS_COUNT = 100;

    @Inject
    private UserService mUserService;
    @Inject
    private WallService mWallService;
    private ImageFetcher mImageFetcher;
    private UINavigation mNavigation = null;
    private PullToRefreshListView mListGives;
    private Button mBtnPay;
    private CUserProfile mUserProfile = null;
    private TextView mTxtPlaceholder = null;
    private TextView mTxtGiveTitle = null;
    private IGiveActionsListener mGiveActionsListener = null;
    private UITextEdit mEditPrice = null;
    /**
     * The give whose price button was tapped last; afterTextChanged writes each edit of mEditPrice
     * into it.
     */
    private CGive mGiveSelected = null;
    private List<Merchant> mSupportedMerchant = null;
    /**
     * Recurrence period names gathered from the merchants, with "One-time" at index 0; cells
     * render it, and supportReccurentOptions indexes it by a payment's selected period. It keeps
     * its previous value when no merchant lists any option.
     */
    private String[] recurrentOptions = null;

    private CGiveAdapter mAdapter;

    /**
     * Host callbacks; OnGiveItemPanelClick ignores every cell button, including like and price,
     * while no listener is set.
     */
    public interface IGiveActionsListener {
        void OnNavigationItemClick(View v);

        void OnCheckIn(CUserProfile profile, CGive give);

        void OnCommentItemClick(CUserProfile profile, CGive give);
    }

    public UIGiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the @Inject service fields; every service call below depends on this having run in
        // the constructor.
        RoboGuice.getInjector(getContext()).injectMembers(this);
    }

    /**
     * The reload always runs, and loadMerchants reads the church id from the profile, so the
     * profile passed in must not be null.
     */
    public void setUserProfile(CUserProfile p) {
        mUserProfile = p;
        if (mTxtGiveTitle != null && mUserProfile != null) {
            mTxtGiveTitle.setText(mUserProfile.getChurchName());
        }
        updateGives();
    }

    public void setGiveActionsListener(IGiveActionsListener l) {
        mGiveActionsListener = l;
    }

    public void updateGives() {
        // Merchants are loaded first so that recurrentOptions is built before the gives arrive and
        // the cells draw; loadGives follows whether or not the merchant call succeeds.
        loadMerchants();
    }

    @Override
    protected void onFinishInflate() {
        // Views and listeners are wired before super.onFinishInflate; the image fetcher created
        // here is handed to every cell when it binds.
        setKeyboardNotificationListener(this);
        mImageFetcher = ImageFetcher.setupCache(getContext());
        mNavigation = (UINavigation) findViewById(R.id.navigation);
        mNavigation.setNavigationListener(this);
        mEditPrice = (UITextEdit) findViewById(R.id.editPrice);
        mTxtGiveTitle = (TextView) findViewById(R.id.txtGiveTitle);
        mListGives = (PullToRefreshListView) findViewById(R.id.listGives);
        mTxtPlaceholder = (TextView) findViewById(R.id.txtPlaceholder);
        mEditPrice.addTextChangedListener(this);
        mListGives.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The needs come whole, not by page, so a pull reloads and replaces them.
                loadGives(mUserProfile, UIWallView.LoadedParam.DEFAULT);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadGives(mUserProfile, UIWallView.LoadedParam.DEFAULT);
            }
        });
        mBtnPay = (Button) findViewById(R.id.btnPay);
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only gives whose price parses to a positive integer part are sent. For example
                // "25.75" parses to 25.75, intValue gives 25, so it is included with the original
                // "25.75" as its amount; "" throws ParseException and is skipped, and "12abc"
                // parses as 12 because NumberFormat reads only the leading number.
                if (mUserProfile != null && mAdapter.getItems() != null) {
                    List<CCorrectPay> list = new ArrayList<CCorrectPay>();
                    for (CGive g : mAdapter.getItems()) {
                        String number = g.getPrice();
                        if (number != null) {
                            try {
                                Number numberFormat = NumberFormat.getNumberInstance(Locale.US).parse(number);
                                int pay = numberFormat.intValue();
                                if (pay > 0) {
                                    CCorrectPay p = new CCorrectPay();
                                    // The need id is sent as a string key; payWithSystem matches
                                    // the server's corrections back to gives by parsing this key.
                                    p.setKey(String.valueOf(g.getNeed().getId()));
                                    p.setAmount(number);
                                    p.setSelectedPeriod(g.getSelectedPeriod());
                                    p.setPeriodKey(g.getPeriodKey());
                                    p.setExpiredDate(g.getExpiredDate());
                                    list.add(p);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs even when nothing qualified; pay shows the "enter your Gift amount"
                    // prompt for an empty list.
                    pay(mUserProfile, list);
                }
            }
        });
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers for give notifications only while attached, so onNotifyDataChanged reloads
        // only a visible view.
        CObserver.getInstance().addObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
        // Dropping the pay store on detach means the amounts typed here are not restored by
        // loadPaymentsIfNeed the next time gives load for this profile.
        if (mUserProfile != null) {
            mUserProfile.setPayStore(null);
        }
        CObserver.getInstance().removeObserver(this);
        super.onDetachedFromWindow();
    }

    private void loadMerchants() {

        mUserService.getSupportedMerchantAsync(mUserProfile.getChurchId(), new AsyncCallback<List<Merchant>>() {

            @Override
            public void onSuccess(List<Merchant> result) {
                mSupportedMerchant = result;

                // The map serves only as a seen-set for removing duplicate names, and keys keeps
                // their first-seen order. Example: merchant A offers [Weekly, Monthly] and B
                // offers [Monthly, Yearly], giving keys [Weekly, Monthly, Yearly] and then
                // ["One-time", Weekly, Monthly, Yearly] after the insert at index 0.
                HashMap<String, Integer> options = new HashMap<String, Integer>();
                List<String> keys = new ArrayList<String>();

                for (Merchant m : result) {
                    if (m.getOptions() == null) {
                        continue;
                    }

                    for (Recurrent r : m.getOptions()) {
                        if (options.get(r.getName()) != null) {
                            continue;
                        }

                        options.put(r.getName(), 0);
                        keys.add(r.getName());
                    }
                }

                if (keys.size() > 0) {
                    keys.add(0, "One-time");

                    recurrentOptions = new String[keys.size()];

                    int cnt = keys.size();
                    for (int i = 0; i < cnt; i++)
                        recurrentOptions[i] = keys.get(i);
                }

                // Gives are loaded in both outcomes, so the list still appears when the merchant
                // request fails.
                loadGives(mUserProfile, UIWallView.LoadedParam.DEFAULT);
            }

            @Override
            public void onFailed(Exception e) {
                CUtils.processError(getContext(), e, false);
                loadGives(mUserProfile, UIWallView.LoadedParam.DEFAULT);
            }
        });
    }

    private void loadGives(final CUserProfile profile, final UIWallView.LoadedParam loadedParam) {
        // With no profile nothing is requested and the list is left as it is.
        if (profile == null || loadedParam == null) {
            return;
        }

        mUserService.getGivesAsync(profile.getChurchId(), new AsyncCallback<List<CGive>>() {

            @Override
            public void onSuccess(List<CGive> result) {
                if (mAdapter != null) {
                    // NEXT and PREV merge the result with the existing items under
                    // MAX_ITEMS_COUNT, and any other value replaces the items. loadPaymentsIfNeed
                    // must run after the items are in place because it matches saved amounts to
                    // them by need id.
                    if (loadedParam == UIWallView.LoadedParam.NEXT) {
                        mAdapter.prepareListBegin(result, MAX_ITEMS_COUNT);
                    } else if (loadedParam == UIWallView.LoadedParam.PREV) {
                        mAdapter.prepareListEnd(result, MAX_ITEMS_COUNT);
                    } else {
                        mAdapter.setItems(result);
                    }
                    loadPaymentsIfNeed();
                    mAdapter.notifyDataSetChanged();

                } else {
                    // The first successful load creates the adapter and attaches it with a
                    // fade-in. mAdapter is assigned before loadPaymentsIfNeed, which reaches
                    // updatePayment and dereferences mAdapter.
                    mAdapter = new CGiveAdapter(getContext(), result);
                    mListGives.setAdapter(mAdapter);
                    mListGives.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                    loadPaymentsIfNeed();
                }
                // The pull-to-refresh indicator is ended on success and on failure alike.
                if (mListGives.isRefreshing()) {
                    mListGives.onRefreshComplete();
                }
                // An empty or missing list shows the placeholder and hides both the list and the
                // pay button.
                needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
            }

            @Override
            public void onFailed(Exception e) {
                if (mListGives.isRefreshing()) {
                    mListGives.onRefreshComplete();
                }
                needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
            }
        });
    }

    private void needVisiblePlaceholder(boolean need) {
        mTxtPlaceholder.setVisibility(need ? View.VISIBLE : View.GONE);
        mListGives.setVisibility(need ? View.GONE : View.VISIBLE);
        mBtnPay.setVisibility(need ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwards the navigation click and then forgets the stored amounts, but only when a host
     * listener is set.
     */
    @Override
    public void onItemClick(UINavigation navigation, View v) {
        if (mGiveActionsListener != null) {
            mGiveActionsListener.OnNavigationItemClick(v);
            mUserProfile.setPayStore(null);
        }
    }

    @Override
    public void OnGiveItemPanelClick(CGive give, View v) {
        if (mGiveActionsListener != null) {
            switch (v.getId()) {
                case R.id.btnCheckIn:
                    checkIn(mUserProfile, give);
                    break;
                case R.id.btnComment:
                    createPost(mUserProfile, give);
                    break;
                case R.id.btnFollow:
                    likeGive(mUserProfile, give);
                    break;
                case R.id.btnPrice:
                    // The selection is set before setText because setText fires afterTextChanged,
                    // which writes the text back into mGiveSelected; the cursor is then moved to
                    // the end of the existing price.
                    mGiveSelected = give;
                    if (mGiveSelected != null) {
                        mEditPrice.setText(mGiveSelected.getPrice());
                        if (mGiveSelected.getPrice() != null) {
                            mEditPrice.setSelection(mGiveSelected.getPrice().length());
                        }
                    }
                    ViewExtensions.requestKeyboard(mEditPrice);
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only text that Integer.parseInt accepts is kept as the price. Example: "40" is stored as
        // "40", while "12.5", "" or "3000000000" (past int range) clear the price to "" and reset
        // the title to "Give". The total is then recomputed in both cases.
        if (mGiveSelected != null) {
            try {
                String text = (s != null ? s.toString() : "");
                Integer.parseInt(text);
                mGiveSelected.setPrice(text);
            } catch (NumberFormatException e) {
                mGiveSelected.setPrice("");
                mNavigation.setTitle("Give");
            }
            updatePayment();
        }
    }

    @Override
    public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
        // DONE on the custom keyboard panel closes the soft keyboard, which leads to
        // OnSoftKeyboardHide.
        if (action == UIKeyboardPanel.KeyboardAction.DONE) {
            hideSoftKeyboard();
        }
    }

    @Override
    public void OnSoftKeyboardShow() {
        // The pay button is hidden while typing and brought back in OnSoftKeyboardHide.
        mBtnPay.setVisibility(View.GONE);
    }

    @Override
    public void OnSoftKeyboardHide() {
        // Acts only when the button is hidden: it refreshes the rows with the edited amounts,
        // recomputes the total, and shows the pay button again.
        if (mAdapter != null && mBtnPay.getVisibility() == View.GONE) {
            mAdapter.notifyDataSetChanged();
            updatePayment();
            mBtnPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the integer part of each positive price and uses the first non-empty give symbol as the
     * currency sign. Example: prices "10", "abc" and "5" give a total of 15 because "abc" fails to
     * parse, and with no symbol the total is shown as "$15.00". The title reads "Total gift:
     * $15.00" and the button "Give Now $15.00"; with a total of 0 the title falls back to "Give"
     * but the button still shows the amount. The store and the rows are refreshed after each
     * recompute.
     */
    public void updatePayment() {
        if (mAdapter.getItems() != null) {
            int feeAmount = 0;
            String symbol = null;
            for (CGive g : mAdapter.getItems()) {
                String number = g.getPrice();

                if (symbol == null && g.getSymbol() != null && g.getSymbol().length() > 0) {
                    symbol = g.getSymbol();
                }

                if (number != null) {
                    try {
                        Number numberFormat = NumberFormat.getNumberInstance(Locale.US).parse(number);
                        int pay = numberFormat.intValue();
                        if (pay > 0) {
                            feeAmount += pay;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            String amount;

            if (symbol != null && symbol.length() > 0) {
                // Keeps the US currency pattern, with grouping and two decimals, and swaps only
                // the symbol, so a symbol S and a total of 1500 format as "S1,500.00".
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
                DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                symbols.setCurrencySymbol(symbol);
                formatter.setDecimalFormatSymbols(symbols);
                amount = formatter.format(feeAmount);
            } else {
                amount = NumberFormat.getCurrencyInstance(Locale.US).format(feeAmount);
            }

            if (feeAmount != 0) {
                mNavigation.setTitle("Total gift: " + amount);
            } else {
                mNavigation.setTitle("Give");
            }
            mBtnPay.setText("Give Now " + amount);

            savePaymentsIfNeed();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every price to "0", which parses to 0, so these gives drop out of later totals and out
     * of the pay store.
     */
    private void clearPayments() {
        if (mAdapter != null && mAdapter.getItems() != null) {
            for (CGive give : mAdapter.getItems()) {
                give.setPrice("0");
            }
        }
    }

    private void payWithSystem(final CUserProfile profile, final UILeftPanel.SupportModule module, final Merchant merchant,
                               final List<CCorrectPay> payments) {
        mUserService.payAsync(profile.getChurchId(), module, merchant, payments, new AsyncCallback<CPayment>() {
            @Override
            public void onSuccess(CPayment result) {
                // On a valid result the payment URL for the chosen module is opened, and the
                // title, button, store and amounts are all reset, so nothing is restored on the
                // next load.
                if (result.isValid(false)) {
                    CUtils.openUrl(getContext(), result.getPaymentUrl(module));
                    mNavigation.setTitle("Give");
                    mBtnPay.setText("Give");
                    mUserProfile.setPayStore(null);
                    clearPayments();
                    System.gc();
                } else {
                    // An invalid result that carries payments holds the server's corrected
                    // amounts. Each give takes the first correction whose key equals its need id,
                    // and only positive corrected amounts are counted and stored. Example: need 7
                    // at "500" and need 9 at "20", with a correction only for key "7" set to
                    // "300", leave need 7 at "300" and a total of 300. Need 9 still shows "20" but
                    // is neither counted nor stored.
                    if (result.getPayments() != null && !result.getPayments().isEmpty() && mAdapter != null && mAdapter.getItems() != null) {
                        // The server returned corrected amounts: apply them to the gives and store them
                        int feeAmount = 0;
                        String symbol = null;
                        List<CPayStore> list = new ArrayList<CPayStore>();
                        for (CGive oldGive : mAdapter.getItems()) {

                            if (symbol == null && oldGive.getSymbol() != null && oldGive.getSymbol().length() > 0) {
                                symbol = oldGive.getSymbol();
                            }

                            for (CCorrectPay pay : result.getPayments()) {
                                if (oldGive.getNeed().getId() == Integer.parseInt(pay.getKey())) {
                                    oldGive.setPrice(pay.getAmount());

                                    String number = pay.getAmount();

                                    try {
                                        Number numberFormat = NumberFormat.getNumberInstance(Locale.US).parse(number);
                                        int p = numberFormat.intValue();
                                        if (p > 0) {
                                            feeAmount += p;

                                            CPayStore payStore = new CPayStore();
                                            payStore.setId(oldGive.getNeed().getId());
                                            payStore.setPay(String.valueOf(p));
                                            payStore.setExpiredDate(oldGive.getExpiredDate());
                                            payStore.setPeriodKey(oldGive.getPeriodKey());
                                            payStore.setSelectedPeriod(oldGive.getSelectedPeriod());
                                            list.add(payStore);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }

                        String amount;

                        if (symbol != null && symbol.length() > 0) {
                            DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
                            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                            symbols.setCurrencySymbol(symbol);
                            formatter.setDecimalFormatSymbols(symbols);
                            amount = formatter.format(feeAmount);
                        } else {
                            amount = NumberFormat.getCurrencyInstance(Locale.US).format(feeAmount);
                        }

                        mBtnPay.setText("Give Now " + amount);

                        if (feeAmount != 0) {
                            mNavigation.setTitle("Total gift: " + amount);
                        } else {
                            mNavigation.setTitle("Give");
                            mBtnPay.setText("Give");
                        }
                        mAdapter.notifyDataSetChanged();

                        // Once the user has been told about the recalculation, the corrected
                        // amounts become the pay store, so a reload shows them again.
                        new AlertDialog(
                                getContext(),
                                "",
                                "Your total gift is a bit more than your Church wants to gather for certain needs. To make it easier, we have recalculated the amounts that fit. Please close this popup to check and continue with your Gift again. Please also make sure your total Gift is not more than $100,000.0 as we don't process gifts above that.\r\n\r\nThank you again for your gift!")
                                .showFullscreen();

                        mUserProfile.setPayStore(list);
                    } else {
                        // An invalid result without corrections drops the store and resets the
                        // button, while the prices shown on the gives are left as they were.
                        mUserProfile.setPayStore(null);
                        mBtnPay.setText("Give");
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // On failure the amounts and the store are left untouched, so the user can try
                // again.
                CUtils.processError(getContext(), e, false);
            }
        });
    }

    public UILeftPanel.SupportModule convertToMerchant(int position) {
        // Matches the merchant name at the given position, ignoring case, against each module's
        // enum name or short name; any unmatched name falls back to MERCHANT_DIRECT_CONNECT. Only
        // the single-merchant path uses this, while the dialog path asks
        // MerchantDialog.getMerchant.
        if (mSupportedMerchant.get(position).getName().equalsIgnoreCase(UILeftPanel.SupportModule.MERCHANT_DIRECT_CONNECT.name())
                || mSupportedMerchant.get(position).getName().equalsIgnoreCase(UILeftPanel.SupportModule.MERCHANT_DIRECT_CONNECT.shortName())) {
            return UILeftPanel.SupportModule.MERCHANT_DIRECT_CONNECT;
        } else if (mSupportedMerchant.get(position).getName().equalsIgnoreCase(UILeftPanel.SupportModule.MERCHANT_FIRST_AMERICAN.name())
                || mSupportedMerchant.get(position).getName().equalsIgnoreCase(UILeftPanel.SupportModule.MERCHANT_FIRST_AMERICAN.shortName())) {
            return UILeftPanel.SupportModule.MERCHANT_FIRST_AMERICAN;
        } else if (mSupportedMerchant.get(position).getName().equalsIgnoreCase(UILeftPanel.SupportModule.MERCHANT_PAYPAL.name())
                || mSupportedMerchant.get(position).getName().equalsIgnoreCase(UILeftPanel.SupportModule.MERCHANT_PAYPAL.shortName())) {
            return UILeftPanel.SupportModule.MERCHANT_PAYPAL;
        }

        return UILeftPanel.SupportModule.MERCHANT_DIRECT_CONNECT;
    }

    private boolean supportReccurentOptions(List<CCorrectPay> payments, List<Merchant> merchants) {
        // Keeps each merchant that supports the period name of every payment, where the selected
        // period indexes recurrentOptions. Example: periods [0, 2] with options ["One-time",
        // "Weekly", "Monthly"] require both "One-time" and "Monthly". When recurrentOptions is
        // null every merchant passes. As a side effect, mSupportedMerchant is replaced by the
        // filtered list.
        List<Merchant> supportedMerchant = new ArrayList<Merchant>();

        for (Merchant m : merchants) {
            boolean isValid = true;
            for (CCorrectPay p : payments) {
                if (recurrentOptions != null) {
                    if (!m.isSupportOption(recurrentOptions[p.getSelectedPeriod()])) {
                        isValid = false;
                    }
                }
            }
            if (isValid) {
                supportedMerchant.add(m);
            }
        }
        mSupportedMerchant = supportedMerchant;
        return supportedMerchant.size() > 0;
    }

    private void pay(final CUserProfile profile, final List<CCorrectPay> payments) {
        if (profile != null && payments != null && !payments.isEmpty()) {
            // Merchants are fetched again at pay time instead of reusing the list from
            // loadMerchants, and then filtered against the payments' periods.
            mUserService.getSupportedMerchantAsync(mUserProfile.getChurchId(), new AsyncCallback<List<Merchant>>() {
                @Override
                public void onSuccess(List<Merchant> result) {
                    mSupportedMerchant = result;
                    if (mSupportedMerchant != null) {
                        if (supportReccurentOptions(payments, result)) {
                            // After a successful filter the list is non-empty, so one merchant
                            // pays directly and more than one opens a chooser.
                            if (mSupportedMerchant.size() == 1) {
                                payWithSystem(profile, convertToMerchant(0), mSupportedMerchant.get(0), payments);
                            } else if (mSupportedMerchant.size() > 0) {
                                new MerchantDialog(getContext(), R.string.payment_system, mSupportedMerchant) {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The dialog was built from the same filtered list, so its
                                        // position indexes mSupportedMerchant directly.
                                        payWithSystem(profile, getMerchant(position), mSupportedMerchant.get(position), payments);
                                        super.onItemClick(parent, view, position, id);
                                    }
                                }.showFullscreen();
                            }
                        } else {
                            new AlertDialog(
                                    getContext(),
                                    "",
                                    "We cannot find the available merchant right now to complete your recurring donation. Please try again later")
                                    .showFullscreen();
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    CUtils.processError(getContext(), e, false);
                }
            });

        } else {
            new AlertDialog(getContext(), "",
                    "Please enter your Gift amount into the field \"My Gift\" of the need you'd like to give to")
                    .showFullscreen();
        }
    }

    /**
     * Stores the integer part of each positive price, so "25.75" is saved as "25", together with
     * its period, expiry and one-time-message flag. Because updatePayment calls this after every
     * recompute, the store always mirrors the current amounts.
     */
    private void savePaymentsIfNeed() {
        if (mAdapter.getItems() != null) {
            List<CPayStore> list = new ArrayList<CPayStore>();
            for (CGive g : mAdapter.getItems()) {
                String number = g.getPrice();
                if (number != null) {
                    try {
                        Number numberFormat = NumberFormat.getNumberInstance(Locale.US).parse(number);
                        int pay = numberFormat.intValue();
                        if (pay > 0) {
                            CPayStore p = new CPayStore();
                            p.setId(g.getNeed().getId());
                            p.setPay(String.valueOf(pay));
                            p.setSelectedPeriod(g.getSelectedPeriod());
                            p.setPeriodKey(g.getPeriodKey());
                            p.setOneShowMessage(g.isOneShowMessage());
                            p.setExpiredDate(g.getExpiredDate());

                            list.add(p);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            mUserProfile.setPayStore(list);
        } else {
            mUserProfile.setPayStore(null);
        }
    }

    private void loadPaymentsIfNeed() {
        // Restores the saved amount, period, expiry and flag onto freshly loaded gives by need id,
        // with the first match winning. With no gives or nothing stored, the store is cleared and
        // the button reset. After a restore, updatePayment saves again, which drops entries for
        // needs that are no longer listed.
        List<CPayStore> list = mUserProfile.getPayStore();
        if (mAdapter.getItems() == null || mAdapter.getItems().isEmpty() || list == null || list.isEmpty()) {
            mUserProfile.setPayStore(null);
            mBtnPay.setText("Give");
        } else {
            for (CGive g : mAdapter.getItems()) {
                for (CPayStore p : list) {
                    if (g.getNeed().getId() == p.getId()) {
                        g.setPrice(p.getPay());
                        g.setSelectedPeriod(p.getSelectedPeriod());
                        g.setPeriodKey(p.getPeriodKey());
                        g.setOneShowMessage(p.isOneShowMessage());
                        g.setExpiredDate(p.getExpiredDate());
                        break;
                    }
                }
            }
            updatePayment();
        }
    }

    private void likeGive(CUserProfile profile, final CGive give) {
        if (profile == null || give == null) {
            return;
        }
        // Sends the opposite of the current liked state for the need's wall post, then copies the
        // social fields from the returned row into the give and redraws.
        mWallService.likeAsync(profile.getChurchId(), give.getNeed().getCreateWallPostId(), !give.isLikedByMe(),
                new AsyncCallback<CWallRow>() {

                    @Override
                    public void onSuccess(CWallRow result) {
                        give.updateSocialFields(result);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        CUtils.processError(getContext(), e, false);
                    }
                });
    }

    /**
     * Check-in and comment are handled by the host through the listener; without a profile or give
     * they do nothing.
     */
    private void checkIn(CUserProfile profile, CGive give) {
        if (profile == null || give == null) {
            return;
        }
        if (mGiveActionsListener != null) {
            mGiveActionsListener.OnCheckIn(profile, give);
        }
    }

    private void createPost(CUserProfile profile, CGive give) {
        if (profile == null || give == null) {
            return;
        }
        if (mGiveActionsListener != null) {
            mGiveActionsListener.OnCommentItemClick(profile, give);
        }
    }

    @Override
    public void onNotifyDataChanged() {
        // The image cache is closed and recreated before the reload so that cells bind with a
        // fresh fetcher.
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
            mImageFetcher = null;
        }
        mImageFetcher = ImageFetcher.setupCache(getContext());

        updateGives();
    }

    /**
     * These two notifications are accepted but have no effect on this view.
     */
    @Override
    public void onForbidden() {
    }

    @Override
    public void onWaitApproved() {
    }

    /**
     * Binds gives to recycled UIGiveCell rows. The click listener is set only when a cell is
     * inflated, since a recycled cell keeps it, while recurrentOptions and the image fetcher are
     * passed on every bind so they follow reloads.
     */
    private class CGiveAdapter extends CBaseAdapter<CGive> {

        public CGiveAdapter(Context context, List<CGive> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_give, null);
                ((UIGiveCell) convertView).setOnGiveItemPanelClickListener(UIGiveView.this);
            }
            ((UIGiveCell) (convertView)).show((CGive) getItem(position), recurrentOptions, mImageFetcher);
            return convertView;
        }
    }

}
