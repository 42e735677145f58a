/*
 * Shows a shop screen with an expandable list of purchasable items, in either a general mode or a
 * single-purchase mode that is opened for a given activity and schedule item. Loading goes through
 * the presenter, which answers with onDataLoaded or onPreEntryPurchaseLoaded; both fill the
 * balance header and rebuild mNomenclatureInfoList, the flat list of groups that ShopAdapter
 * reads. Row buttons route through ShopItemViewHolder to either a direct purchase or a
 * confirmation dialog. Dialog results come back through the listener methods, with the values they
 * need carried in a params Bundle. mExpandedGroup tracks the open group so that only one item
 * group is expanded at a time.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.NomenclatureType;
import com.elsanor.mobifitnessdemo.database.ShoppingItem;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.PromptDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.ReplenishmentDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListActivity extends BaseMvpActivity<ShoppingListPresenter> implements AlertDialogFragment.AlertDialogListener, PromptDialogFragment.PromptDialogListener {
    /**
     * Intent extra keys; the schedule item and trainer keys are also reused as keys inside the
     * active service dialog's params.
     */
    private static final String EXTRA_IS_SINGLE_PURCHASE = "EXTRA_IS_SINGLE_PURCHASE";
    private static final String EXTRA_CLUB_ID = "club_id";
    private static final String EXTRA_SCHEDULE_ITEM_ID = "EXTRA_SCHEDULE_ITEM_ID";
    private static final String EXTRA_TRAINER_ID = "EXTRA_TRAINER_ID";
    private static final String EXTRA_ACTIVITY_ID = "EXTRA_ACTIVITY_ID";

    /**
     * Used only inside dialog params bundles, and read back in onPositiveButtonClicked.
     */
    private static final String PARAM_DEBIT_AMOUNT = "PARAM_DEBIT_AMOUNT";
    private static final String PARAM_EXTERNAL_ID = "PARAM_EXTERNAL_ID";

    /**
     * Package-private so the view binder can assign them.
     */
    View mTitleContainer;
    View mReplenishmentContainer;
    ExpandableListView mSkuListView;
    TextView mBalanceTitleView;
    TextView mBalanceValueView;

    /**
     * Groups in display order: an optional active services group, then for each type a header
     * group followed by one group per nomenclature.
     */
    private List<NomenclatureInfo> mNomenclatureInfoList = new ArrayList<>();
    private ViewStateSwitcher mStateSwitcher;
    private ShopAdapter mAdapter;
    private long mClubId;
    private boolean mIsSinglePurchase;
    /**
     * Position of the tracked expanded group, or -1 when none is tracked.
     */
    private int mExpandedGroup = -1;
    /**
     * Null in general mode; replaced on every fill.
     */
    private List<ActiveService> mActiveServices;

    /**
     * General mode: only the club id is set, so the single-purchase flag reads as false.
     */
    public static Intent getBasicIntent(final Context context, final long clubId) {
        return new Intent(context, ShoppingListActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId);
    }

    /**
     * Single-purchase mode. The trainer id is added only when given, because
     * onActiveServicePurchase checks whether its key is present.
     */
    public static Intent getPurchasePreEntryIntent(final Context context, final long clubId, long activityId, long scheduleItemId, Long trainerId) {
        Intent intent = new Intent(context, ShoppingListActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId)
                .putExtra(EXTRA_ACTIVITY_ID, activityId)
                .putExtra(EXTRA_SCHEDULE_ITEM_ID, scheduleItemId)
                .putExtra(EXTRA_IS_SINGLE_PURCHASE, true);
        if (trainerId != null) {
            intent.putExtra(EXTRA_TRAINER_ID, trainerId);
        }

        return intent;
    }

    @Override
    protected ShoppingListPresenter createPresenter() {
        return new ShoppingListPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the base setup is passed the inverse of this flag.
        mIsSinglePurchase = getIntent() != null && getIntent().getBooleanExtra(EXTRA_IS_SINGLE_PURCHASE, false);
        super.onCreate(savedInstanceState, R.layout.activity_shopping_list, NavigationFragment.NavigationItem.SHOPPING_ONLINE, !mIsSinglePurchase);
        // Runs before the null check; with no intent it falls back to the stored default club.
        getClubId(getIntent());
        if (getIntent() == null) {
            finish();
            return;
        }
        if (mIsSinglePurchase) {
            getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.activity_label_choice_payment);
        }
        // The error view's retry action restarts loading through loadDataOnResume.
        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.container, true);
        ViewStateSwitcher.addStandardErrorView(mStateSwitcher, this::loadDataOnResume);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The up arrow, which shows a close icon in single-purchase mode, behaves like back.
            case android.R.id.home:
                onBackPressed();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    protected void applyStyle(final ColorSettings settings) {
        super.applyStyle(settings);
        mTitleContainer.setBackgroundColor(settings.getPrimaryColor());
    }

    @Override
    protected void loadDataOnResume() {
        // Shows the loading state and dismisses any wait dialog left by onPurchaseFinished before
        // asking the presenter; the activity id defaults to 0 if the extra is missing.
        mStateSwitcher.switchToLoading(false);
        dismissLoadingDialog();
        if (mIsSinglePurchase) {
            getPresenter().preparePreEntryPurchase(getIntent().getLongExtra(EXTRA_ACTIVITY_ID, 0), mClubId);
        } else {
            getPresenter().loadData(mClubId);
        }
    }

    private void getClubId(final Intent intent) {
        // The intent extra wins; the stored default club id is used when there is no intent or the
        // extra is absent.
        mClubId = intent == null ? Prefs.getLong(R.string.pref_default_club_id) : intent.getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id));
    }

    public void onPreEntryPurchaseLoaded(final List<ActiveService> activeServices, List<Nomenclature> nomenclatures) {
        fillHeader();
        fillNomenclatures(activeServices, nomenclatures);
        mStateSwitcher.switchToMain(true);
    }

    public void onDataLoaded(final List<Nomenclature> nomenclatures) {
        fillHeader();
        fillNomenclatures(null, nomenclatures);
        mStateSwitcher.switchToMain(true);
    }

    private void fillHeader() {
        final AccountSettings settings = AccountSettingsService.getInstance().getSettingsFromDbSync();
        // The balance header and the replenish button are both hidden when replenishment is
        // disabled or the customer is not logged in.
        if (!Config.isBalanceReplenishmentEnabled() || !settings.getCustomer().isLoggedIn()) {
            mTitleContainer.setVisibility(View.GONE);
            mReplenishmentContainer.setVisibility(View.GONE);
        } else {
            // A null balance counts as unknown: the title and value switch to the unknown texts
            // instead of a formatted amount.
            final boolean hasBalance = settings.getCustomer().getAccountBalance() != null;
            mBalanceTitleView.setText(hasBalance ? R.string.account_balance_title : R.string.account_balance_unknown_title);
            // The value template depends on whether the device runs Lollipop or later.
            mBalanceValueView.setText(hasBalance ? getString(Config.hasLollipop() ? R.string.schedule_item_info_price_template : R.string.amount_template,
                    Utils.getHumanReadableCurrency(settings.getCustomer().getAccountBalance())) : getString(R.string.account_balance_unknown));
            ((TextView) mReplenishmentContainer.findViewById(R.id.text)).setText(R.string.account_balance_replenish);
            mReplenishmentContainer.setOnClickListener(v -> showReplenishmentDialog());
        }
    }

    private void fillNomenclatures(List<ActiveService> activeServices, final List<Nomenclature> nomenclatures) {
        mActiveServices = activeServices;
        // The adapter and the group listeners are created only on the first fill.
        if (mAdapter == null) {
            mAdapter = new ShopAdapter();
            mSkuListView.setAdapter(mAdapter);
            mSkuListView.setGroupIndicator(null);
            // Opening a group collapses the previously tracked one.
            mSkuListView.setOnGroupExpandListener(this::collapseIfExpanded);
            mSkuListView.setOnGroupCollapseListener(groupPosition -> mExpandedGroup = -1);
        } else {
            // On later fills the open group is collapsed before the rebuild, and the collapse
            // listener then resets mExpandedGroup to -1.
            if (mExpandedGroup != -1) {
                mSkuListView.collapseGroup(mExpandedGroup);
            }
        }

        mNomenclatureInfoList.clear();

        // Active services become group 0, flagged as both type and service, so the group has the
        // header layout yet still lists its items.
        if (mActiveServices != null && !mActiveServices.isEmpty()) {
            mNomenclatureInfoList.add(new NomenclatureInfo(
                    getString(R.string.active_services_header),
                    Stream.of(mActiveServices)
                            .map(v -> (ShoppingItem) v)
                            .collect(Collectors.toList()),
                    true,
                    true)
            );
        }

        // A new header starts whenever the type id differs from the previous nomenclature's, so
        // each type gets one header only if the input is ordered by type. For example,
        // nomenclatures of types A, A, B give the groups header A, item, item, header B, item.
        NomenclatureType lastType = null;

        for (Nomenclature nomenclature : nomenclatures) {
            if (lastType == null || nomenclature.getType().getId() != lastType.getId()) {
                lastType = nomenclature.getType();
                // Header groups get an empty list, and getChildrenCount reports 0 for them in any
                // case.
                mNomenclatureInfoList.add(new NomenclatureInfo(lastType.getTitle(), new ArrayList<>(0), true, false));
            }
            mNomenclatureInfoList.add(
                    new NomenclatureInfo(
                            nomenclature.getTitle(),
                            Stream.of(nomenclature.getSkuList())
                                    .map(v -> (ShoppingItem) v)
                                    .collect(Collectors.toList()),
                            false,
                            false
                    )
            );
        }
        // Needed after every rebuild because the adapter reads mNomenclatureInfoList directly.
        mAdapter.notifyDataSetChanged();
        if (mExpandedGroup != -1) {
            mSkuListView.expandGroup(mExpandedGroup);
        }

        if (mActiveServices != null && !mActiveServices.isEmpty()) {
            // The active services group is always opened. The expand listener then receives
            // position 0, which collapseIfExpanded ignores, so the tracked group is left alone.
            mSkuListView.expandGroup(0);
        }
    }

    // Keeps a single group expanded; the active services group at position 0 is not tracked.
    final void collapseIfExpanded(final int groupPosition) {
        // Passes for every position unless active services exist and the position is 0. For
        // example, with group 3 open and the user opening group 5, group 3 is collapsed (its
        // listener sets -1) and then 5 is tracked.
        if (mActiveServices == null || mActiveServices.isEmpty() || groupPosition != 0) {
            if (mExpandedGroup != -1) {
                mSkuListView.collapseGroup(mExpandedGroup);
            }
            mExpandedGroup = groupPosition;
        }
    }

    /**
     * The entered amount comes back through onPromptDialogPositive under DIALOG_REPLENISH.
     */
    private void showReplenishmentDialog() {
        new ReplenishmentDialogFragment.ReplenishmentDialogBuilder(getActivity())
                .setRequestCode(DIALOG_REPLENISH)
                .setMessage(R.string.enter_replenish_amount)
                .setPositiveButtonText(R.string.replenish)
                .setNegativeButtonText(R.string.cancel)
                .build().show(getSupportFragmentManager(), null);
    }

    /**
     * Hands the SKU to the presenter together with the current club.
     */
    private void onPurchase(final Sku item) {
        getPresenter().initPurchase(mClubId, item);
    }

    /**
     * Packs the ids that the reserve call needs into the dialog params. The schedule item id
     * defaults to 0, and the trainer id is copied only when the intent carried it.
     */
    private void onActiveServicePurchase(final ActiveService item) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_EXTERNAL_ID, item.getExternalId());
        bundle.putLong(EXTRA_SCHEDULE_ITEM_ID, getIntent().getLongExtra(EXTRA_SCHEDULE_ITEM_ID, 0));
        if (getIntent().getExtras().containsKey(EXTRA_TRAINER_ID)) {
            bundle.putLong(EXTRA_TRAINER_ID, getIntent().getLongExtra(EXTRA_TRAINER_ID, 0));
        }
        new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setRequestCode(DIALOG_ACTIVE_SERVICE_PURCHASE)
                .setParams(bundle)
                .setMessage(getString(R.string.dialog_active_service_purchase_message_template, item.getTitle()))
                .setPositiveButtonText(R.string.confirm)
                .setNegativeButtonText(R.string.cancel)
                .build().show(getSupportFragmentManager(), null);
    }

    /**
     * Only single-purchase mode reacts: it shows a wait dialog and reloads after 3000 ms, and
     * loadDataOnResume then dismisses that dialog.
     */
    public void onPurchaseFinished() {
        if (mIsSinglePurchase) {
            showLoadingDialog(getString(R.string.active_service_message_wait_for_update));
            final Handler handler = new Handler();
            handler.postDelayed(this::loadDataOnResume, 3000);
        }
    }

    /**
     * Reports success to the calling screen and closes this one.
     */
    public void onCreateReserveFinished() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPromptDialogPositive(int requestCode, String inputValue, Bundle bundle) {
        if (requestCode == DIALOG_REPLENISH) {
            // Only the replenish prompt is handled here; the entered text is parsed into the float
            // amount passed to the presenter.
            getPresenter().replenishBalance(Float.parseFloat(inputValue));
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        // Each dialog's params bundle carries back the values these calls need.
        if (requestCode == DIALOG_DEBIT) {
            getPresenter().debit(params.getString(PARAM_EXTERNAL_ID), params.getFloat(PARAM_DEBIT_AMOUNT));
        } else if (requestCode == DIALOG_ACTIVE_SERVICE_PURCHASE) {
            getPresenter().createReserve(params.getLong(EXTRA_SCHEDULE_ITEM_ID), params.getString(PARAM_EXTERNAL_ID));
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {

    }

    /**
     * Reads mNomenclatureInfoList on every call, so the list must only change together with a
     * notifyDataSetChanged call.
     */
    private class ShopAdapter extends BaseExpandableListAdapter {
        /**
         * Both indicators are tinted once with the hint color and shared by all item rows.
         */
        private Drawable mExpandedIndicator;
        private Drawable mCollapsedIndicator;

        public ShopAdapter() {
            mExpandedIndicator = ViewUtils.getTintedDrawable(getActivity(),
                    R.drawable.expandable_item_indicator_expanded,
                    ThemeUtils.hintColor(getActivity()));

            mCollapsedIndicator = ViewUtils.getTintedDrawable(getActivity(),
                    R.drawable.expandable_item_indicator_collapsed,
                    ThemeUtils.hintColor(getActivity()));
        }

        @Override
        public int getGroupCount() {
            return mNomenclatureInfoList.size();
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            // Plain type headers have no children; item groups and the active services group
            // (isType with isService) show their items. For example, a header gives 0 and a
            // nomenclature with 3 SKUs gives 3.
            return (!getGroup(groupPosition).isService && getGroup(groupPosition).isType) ? 0 : getGroup(groupPosition).items.size();
        }

        @Override
        public NomenclatureInfo getGroup(final int groupPosition) {
            return mNomenclatureInfoList.get(groupPosition);
        }

        @Override
        public ShoppingItem getChild(final int groupPosition, final int childPosition) {
            return getGroup(groupPosition).items.get(childPosition);
        }

        @Override
        public long getGroupId(final int groupPosition) {
            // Ids are just positions, which shift when the list is rebuilt, so hasStableIds
            // reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            return getGroup(groupPosition).items.get(childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
            // Maps the ordinal from getGroupType back to the enum. Because getGroupTypeCount
            // declares both kinds, a recycled convertView always has the layout of its own kind.
            final GroupType groupType = GroupType.values()[getGroupType(groupPosition)];
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        groupType.equals(GroupType.TYPE) ? R.layout.item_shop_nomenclature_type :
                                R.layout.item_shop_nomenclature_item, parent, false);
            }

            final NomenclatureInfo group = getGroup(groupPosition);

            final TextView title = (TextView) convertView.findViewById(R.id.text);
            title.setText(group.title);

            // Headers take the accent color; item groups show an expanded or collapsed arrow
            // according to isExpanded.
            if (groupType.equals(GroupType.TYPE)) {
                title.setTextColor(Prefs.getColorSettings().getAccentColor());
            } else if (groupType.equals(GroupType.ITEM)) {
                ((ImageView) convertView.findViewById(R.id.expandedIndicator)).setImageDrawable(groupType.equals(GroupType.TYPE) ? null
                        : isExpanded ? mExpandedIndicator : mCollapsedIndicator);
                convertView.invalidate();
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildType childType = ChildType.values()[getChildType(groupPosition, childPosition)];

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_item, parent, false);
                // The service flag is fixed when the holder is created. Child types keep service
                // rows and SKU rows in separate recycling pools, so a reused holder's flag still
                // matches its row.
                convertView.setTag(new ShopItemViewHolder(convertView, ChildType.SERVICE.equals(childType)));
            }
            final ShopItemViewHolder shopItemViewHolder = (ShopItemViewHolder) convertView.getTag();
            // The holder keeps the bound item so the button purchases the row that is currently
            // shown.
            shopItemViewHolder.item = getChild(groupPosition, childPosition);

            shopItemViewHolder.title.setText(shopItemViewHolder.item.getTitle());
            // Made visible again because a recycled service row may have hidden it.
            shopItemViewHolder.price.setVisibility(View.VISIBLE);

            // Services show their amount, or no price line if it is null; SKUs show a formatted
            // price.
            if (ChildType.SERVICE.equals(childType)) {
                if (shopItemViewHolder.item.getAmount() != null) {
                    shopItemViewHolder.price.setText(getString(R.string.shop_list_item_service_template, shopItemViewHolder.item.getAmount()));
                } else {
                    shopItemViewHolder.price.setVisibility(View.GONE);
                }
            } else {
                shopItemViewHolder.price.setText(getString(R.string.shop_list_item_price_template,
                        Utils.getHumanReadableCurrency(shopItemViewHolder.item.getPrice())));
            }
            shopItemViewHolder.button.setText(ChildType.SERVICE.equals(childType) ?
                    R.string.select :
                    R.string.purchase);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            // Rows are not selectable; actions go only through the row button.
            return false;
        }

        @Override
        public int getGroupTypeCount() {
            return GroupType.values().length;
        }

        @Override
        public int getChildTypeCount() {
            return ChildType.values().length;
        }

        @Override
        public int getChildType(final int groupPosition, final int childPosition) {
            // Children of the active services group are service rows; every other child is a SKU
            // row.
            return getGroup(groupPosition).isService ? ChildType.SERVICE.ordinal() : ChildType.SKU.ordinal();
        }

        @Override
        public int getGroupType(final int groupPosition) {
            return getGroup(groupPosition).isType ? GroupType.TYPE.ordinal() : GroupType.ITEM.ordinal();
        }
    }

    /**
     * The ordinals serve as view type numbers, so the order of the constants defines those
     * numbers.
     */
    private enum ChildType {SERVICE, SKU}

    private enum GroupType {TYPE, ITEM}

    /**
     * One group of the list. isType alone marks a type header, isType together with isService
     * marks the active services group, and neither flag marks a nomenclature with SKUs.
     */
    private class NomenclatureInfo {
        public final String title;
        public final boolean isType;
        public final boolean isService;
        public List<ShoppingItem> items;


        private NomenclatureInfo(final String title, final List<ShoppingItem> items, final boolean isType, final boolean isService) {
            this.title = title;
            this.items = items;
            this.isType = isType;
            this.isService = isService;
        }
    }

    /**
     * ButterKnife.inject binds the row's views and routes the button click to onPurchase.
     */
    public class ShopItemViewHolder {

        TextView title;
        TextView price;
        TextView button;
        ShoppingItem item;
        boolean isService;

        public ShopItemViewHolder(final View v, final boolean isService) {
            ButterKnife.inject(this, v);
            v.setTag(this);
            this.isService = isService;
        }

        public void onPurchase() {
            // The flag comes from the group kind, so service rows hold ActiveService items and all
            // other rows hold Sku items, which makes each cast match.
            if (isService) {
                ShoppingListActivity.this.onActiveServicePurchase((ActiveService) item);
            } else {
                ShoppingListActivity.this.onPurchase((Sku) item);
            }
        }
    }

    /**
     * Asks for confirmation before paying from the balance. The id and price ride in the params
     * and return through onPositiveButtonClicked as a debit. The message shows the price truncated
     * to an int, so 199.9 reads as 199, while the full float is debited.
     */
    public void askIfCanDebitFromBalance(Sku item) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_EXTERNAL_ID, item.getExternalId());
        bundle.putFloat(PARAM_DEBIT_AMOUNT, item.getPrice());
        new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setRequestCode(DIALOG_DEBIT)
                .setParams(bundle)
                .setMessage(getString(R.string.dialog_debit_from_balance_message_template, (int)item.getPrice()))
                .setPositiveButtonText(R.string.confirm)
                .setNegativeButtonText(R.string.cancel)
                .build().show(getSupportFragmentManager(), null);
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
        // Shows the error view, whose retry reloads the data.
        mStateSwitcher.switchToError(true);
    }

    /**
     * After a debit it shows loading and reloads after 2000 ms. It reloads pre-entry data only for
     * a single-purchase screen still in the foreground; otherwise, including a backgrounded
     * single-purchase screen, it loads the general list.
     */
    public void onDebitSuccess() {
        showSnackbar(R.string.purchase_snackbar_success);
        mStateSwitcher.switchToLoading(true);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if(isInForeground() && mIsSinglePurchase) {
                getPresenter().preparePreEntryPurchase(getIntent().getLongExtra(EXTRA_ACTIVITY_ID, 0), mClubId);
            } else {
                getPresenter().loadData(mClubId);
            }
        }, 2000);
    }
}
